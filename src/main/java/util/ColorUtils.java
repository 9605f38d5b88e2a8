package util;

import android.graphics.Color;

/**
 * Picks readable text colors for a background color: white on dark colors, black on light ones.
 */
public class ColorUtils {

    public static Integer textColorFor(Integer background) {
        return isDark(background) ? Color.WHITE : Color.BLACK;
    }

    /** Keeps textColor unless it is as dark or as light as the background. */
    public static Integer adjustForBackground(Integer textColor, Integer background) {
        return isDark(textColor) == isDark(background) ? textColorFor(background) : textColor;
    }

    private static boolean isDark(int color) {
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance < 128;
    }
}
