package compress;

import java.io.File;

/**
 * Hears how an ImageCompressor run goes: onStart at once, then onSuccess with the compressed
 * file or onError, both on the main thread.
 */
public interface CompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
