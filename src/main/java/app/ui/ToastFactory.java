/*
 * Builds custom Android toasts from one inflated layout, with an optional icon, text color and
 * tinted background. makeToast does the work: it adjusts the text color against the tint, hides
 * the icon or sizes and tints it, applies font settings, and picks the background. The error,
 * success and warning helpers each pass a preset icon and tint, and derive the text color from the
 * tint through resolveTint. The static settings hideIcon, tintIcon, iconSizePx, textSizeSp,
 * customTypeface and customBackground are read on every makeToast call.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import util.ColorUtils;
import util.DrawableUtils;

public class ToastFactory {

    /**
     * The base colors are parsed from hex strings once, when the class is loaded.
     */
    private static final int neutralColor = Color.parseColor("#454545");
    private static final int whiteColor = Color.parseColor("#FFFFFF");

    private static final int errorColor = Color.parseColor("#F44336");
    private static final int successColor = Color.parseColor("#4CAF50");
    private static final int warningColor = Color.parseColor("#FFEB3B");

    /**
     * Tints are boxed so that null can mean no tint: resolveTint falls back to its default when
     * the tint is null, and makeToast then leaves the background untinted.
     */
    private static Integer neutralTint = neutralColor;
    private static Integer whiteTint = whiteColor;
    private static Integer errorTint = errorColor;
    private static Integer successTint = successColor;
    private static Integer warningTint = warningColor;

    private static Drawable iconDrawable = null;
    private static Drawable backgroundDrawable = null;
    private static Drawable hintDrawable = null;

    private static boolean hideIcon = false;
    private static boolean tintIcon = true;
    /**
     * A value of -1 in iconSizePx or textSizeSp keeps the size set by the toast layout.
     */
    private static int iconSizePx = -1;
    private static int textSizeSp = -1;
    private static Typeface customTypeface = null;
    private static Drawable customBackground = null;

    /**
     * A null textColor leaves the layout's text color in place and the icon untinted, and a null
     * tintColor leaves the background untinted. Duration is passed straight to Toast.setDuration.
     */
    public static Toast makeToast(Context context, CharSequence text, Drawable icon, Integer textColor, Integer tintColor, int duration) {
        // A finishing activity falls back to the application context
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                context = context.getApplicationContext();
            }
        }

        // The text color is passed through ColorUtils.adjustForBackground against the tint only
        // when both colors are given; the adjusted value also tints the icon below.
        if (textColor != null && tintColor != null) {
            textColor = ColorUtils.adjustForBackground(textColor, tintColor);
        }

        Toast toast = new Toast(context);
        // A throwaway LinearLayout serves as the parent so the root view gets layout params, while
        // attachToRoot false keeps the view unattached until it is handed to setView.
        View layout = LayoutInflater.from(context).inflate(LayoutResources.adt_layout_toast, new LinearLayout(context), false);

        ImageView iconImageView = (ImageView) layout.findViewById(IdResources.adt_toast_icon);
        TextView textView = (TextView) layout.findViewById(IdResources.adt_toast_text);

        if (hideIcon || icon == null) {
            iconImageView.setVisibility(View.GONE);
        } else {
            if (iconSizePx != -1) {
                iconImageView.getLayoutParams().width = iconSizePx;
                iconImageView.getLayoutParams().height = iconSizePx;
                iconImageView.requestLayout();
            }

            if (tintIcon && textColor != null) {
                iconImageView.setColorFilter(textColor);
            } else {
                // The filter is cleared when icon tinting is off or there is no text color, so the
                // icon shows in its own colors.
                iconImageView.clearColorFilter();
            }

            iconImageView.setImageDrawable(icon);

        }

        if (customTypeface != null) {
            textView.setTypeface(customTypeface);
        }

        if (textSizeSp != -1) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        }

        if (textColor != null) {
            textView.setTextColor(textColor);
        }

        textView.setText(text);

        if (customBackground != null) {
            if (tintColor != null) {
                // MULTIPLY tinting combines the tint with the drawable's own colors, so white
                // areas of the background take exactly the tint color.
                DrawableUtils.setBackground(layout, DrawableUtils.tint(customBackground, tintColor, PorterDuff.Mode.MULTIPLY));
            } else {
                DrawableUtils.setBackground(layout, customBackground);
            }
        } else {
            if (tintColor != null) {
                // Without a custom background, the default toast drawable is used and tinted the
                // same way.
                DrawableUtils.setBackground(layout, DrawableUtils.tint(ContextCompat.getDrawable(context, DrawableResources.adt_toast_background), tintColor, PorterDuff.Mode.MULTIPLY));
            } else {
                DrawableUtils.setBackground(layout, ContextCompat.getDrawable(context, DrawableResources.adt_toast_background));
            }
        }

        toast.setDuration(duration);
        toast.setView(layout);
        return toast;
    }

    /**
     * The text color is the one ColorUtils.textColorFor picks for errorTint; if errorTint were
     * null, whiteTint would be used instead and the background would stay untinted.
     */
    public static Toast makeErrorToast(Context context, CharSequence text, int duration){
        return makeToast(context,text,ContextCompat.getDrawable(context, DrawableResources.adt_ic_error),
                resolveTint(errorTint,whiteTint),errorTint,duration);
    }

    public static Toast makeSuccessToast(Context context, CharSequence text, int duration){
        return makeToast(context,text,ContextCompat.getDrawable(context, DrawableResources.adt_ic_success),
                resolveTint(successTint,whiteTint),successTint,duration);
    }

    public static Toast makeWarningToast(Context context, CharSequence text, int duration){
        return makeToast(context,text,ContextCompat.getDrawable(context, DrawableResources.adt_ic_warning),
                resolveTint(warningTint,whiteTint),warningTint,duration);
    }

    /**
     * Example: with successTint non-null the result is ColorUtils.textColorFor(successTint); with
     * a null tint the result is defaultTint, which may itself be null.
     */
    private static Integer resolveTint(Integer tint,Integer defaultTint){
        return tint!=null ? ColorUtils.textColorFor(tint) : defaultTint;
    }
}
