package toast;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * A Toast that hands its view, duration and show to the toast it wraps.
 */
public class WrappedToast extends Toast {

    private final Toast base;

    public WrappedToast(Context context, Toast base) {
        super(context);
        this.base = base;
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
