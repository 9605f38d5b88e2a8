package app.session;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves images the app shares into its own files directory, which the app's FileProvider serves
 * (res/xml/provider_paths.xml).
 */
public class FileSaver {
    private final File directory;

    private FileSaver(Context context) {
        directory = context.getFilesDir();
    }

    public static FileSaver getInstance(Context context) {
        return new FileSaver(context);
    }

    /** Writes the bitmap as a JPEG under the given name; null when it can't be written. */
    public static File saveImageFile(Bitmap bitmap, String name, FileSaver saver) {
        File file = new File(saver.directory, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
