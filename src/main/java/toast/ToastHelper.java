package toast;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * The app's toast: a Toast that hands its view, duration and show to the toast it wraps.
 * makeText wraps a plain text toast; makeToast and make are the same call under the names some
 * callers use. app.ui.ToastFactory wraps its styled toasts in it too.
 */
public class ToastHelper extends Toast {

    private final Toast base;

    public ToastHelper(Context context, Toast base) {
        super(context);
        this.base = base;
    }

    public static ToastHelper makeText(Context context, CharSequence text, int duration) {
        return new ToastHelper(context, Toast.makeText(context, text, duration));
    }

    public static ToastHelper makeToast(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }

    public static ToastHelper make(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }

    @Override
    public void show() {
        base.show();
    }

    @Override
    public void cancel() {
        base.cancel();
    }

    @Override
    public void setView(View view) {
        base.setView(view);
    }

    @Override
    public View getView() {
        return base.getView();
    }

    @Override
    public void setDuration(int duration) {
        base.setDuration(duration);
    }

    @Override
    public int getDuration() {
        return base.getDuration();
    }
}
