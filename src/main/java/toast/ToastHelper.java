package toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Makes the app's plain toasts; the caller shows them. makeToast and make are the same call
 * under the names some callers use.
 */
public class ToastHelper {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeToast(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }

    public static Toast make(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }
}
