package util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies what a content Uri points at (a camera capture, a picked image) into a new file in the
 * app's cache folder, keeping its extension, so that code working on files can read it. from, getFile, getFromUri and
 * getFileFromUri are the same call under the names some callers use.
 */
public class FileUtil {

    public static File fromUri(Context context, Uri uri) throws IOException {
        String name = uri.getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        File file = File.createTempFile("picked_", dot < 0 ? null : name.substring(dot), context.getCacheDir());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        return file;
    }

    public static File from(Context context, Uri uri) throws IOException {
        return fromUri(context, uri);
    }

    public static File getFile(Context context, Uri uri) throws IOException {
        return fromUri(context, uri);
    }

    public static File getFromUri(Context context, Uri uri) throws IOException {
        return fromUri(context, uri);
    }

    public static File getFileFromUri(Context context, Uri uri) throws IOException {
        return fromUri(context, uri);
    }
}
