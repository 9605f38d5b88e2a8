package model;

/**
 * One FASTag toll passage of a vehicle as the tracking reply lists it, under the reply's own key
 * names: the vehicle number, the toll plaza, when its reader read the tag and the plaza's
 * "latitude,longitude".
 */
public class TollPassage {
    public String vehicleRegNo;
    public String tollPlazaName;
    public String readerReadTime;
    public String tollPlazaGeocode;
}
