package session;

/**
 * One image of a purchase-order trip as ViewFullPOTripDetail lists it: the shown name, the server
 * path of the file and the image's id.
 */
public class ImageItem {
    private final String name;
    private final String path;
    private final int id;

    public ImageItem(String name, String path, int id) {
        this.name = name;
        this.path = path;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getId() {
        return id;
    }
}
