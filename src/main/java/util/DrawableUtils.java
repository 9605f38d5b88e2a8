package util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Small helpers for drawables shown as view backgrounds.
 */
public class DrawableUtils {

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /** Tints a copy of the drawable, so other users of the same resource keep their color. */
    public static Drawable tint(Drawable drawable, int color, PorterDuff.Mode mode) {
        Drawable tinted = drawable.mutate();
        tinted.setColorFilter(color, mode);
        return tinted;
    }
}
