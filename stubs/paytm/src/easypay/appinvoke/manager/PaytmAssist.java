// Stand-in for the Paytm App Invoke SDK's PaytmAssist (package easypay.appinvoke.manager), which
// no registry here serves: only the member the app calls. AddTruckDetail calls getContext() and
// drops the result; with no Paytm SDK or host app here there is no context to give.
package easypay.appinvoke.manager;

import android.content.Context;

public class PaytmAssist {
    public static Context getContext() {
        return null;
    }
}
