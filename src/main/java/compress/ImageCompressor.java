package compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shrinks an image file before it is uploaded: load(context, file).setLevel(level).compress(listener).
 * The image is scaled down by powers of two until its longer side is at most 1280 px and written
 * as a JPEG in the cache folder, at quality 90 less 10 per level (60 at level 3, the level the app
 * uses). The work runs off the main thread. with/compress(context, file), setGear/setQuality and
 * launch/setListener/setCompressListener/compressToFile are the same calls under the names some
 * callers use.
 */
public class ImageCompressor {

    private static final int MAX_SIDE = 1280;
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private final Context context;
    private final File source;
    private int level = 1;

    private ImageCompressor(Context context, File source) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.source = source;
    }

    public static ImageCompressor load(Context context, File file) {
        return new ImageCompressor(context, file);
    }

    public static ImageCompressor with(Context context, File file) {
        return load(context, file);
    }

    public static ImageCompressor compress(Context context, File file) {
        return load(context, file);
    }

    public ImageCompressor setLevel(int level) {
        this.level = level;
        return this;
    }

    public ImageCompressor setGear(int level) {
        return setLevel(level);
    }

    public ImageCompressor setQuality(int level) {
        return setLevel(level);
    }

    public void compress(final CompressListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        listener.onStart();
        WORKER.execute(() -> {
            try {
                final File result = compressNow();
                main.post(() -> listener.onSuccess(result));
            } catch (final IOException | RuntimeException e) {
                main.post(() -> listener.onError(e));
            }
        });
    }

    public void launch(CompressListener listener) {
        compress(listener);
    }

    public void setListener(CompressListener listener) {
        compress(listener);
    }

    public void setCompressListener(CompressListener listener) {
        compress(listener);
    }

    public void compressToFile(CompressListener listener) {
        compress(listener);
    }

    private File compressNow() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not an image: " + source);
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + source);
        }
        File target = new File(context.getCacheDir(), "compressed_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(10, 90 - 10 * level), out);
        } finally {
            bitmap.recycle();
        }
        return target;
    }
}
