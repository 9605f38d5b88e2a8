package app.broker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;

import apiserver.ApiServer;
import apiserver.Store;

import app.session.PrefsManager;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Signs a user in on the API stand-in (the prefs LoginActivity keeps) and shows an account screen in
 * the main screen's content_frame, as its menu entry does.
 */
final class AccountScreens {
    private AccountScreens() {
    }

    static NavigationDrawer open(String userName, Fragment screen) throws Exception {
        ApiServer.startOnce();
        Store.reset();
        JSONObject user = Store.signIn(userName);
        PrefsManager prefs = new PrefsManager(RuntimeEnvironment.getApplication());
        AppUtil.prefs = prefs;
        prefs.setLastLoginTime(user.getString("ApiSecret"));
        prefs.setLoginId(user.get("Id").toString());
        prefs.setUserId(userName);
        prefs.setRollId(user.getInt("MemberRoleId"));
        prefs.setFullName(user.getString("FullName"));
        prefs.setEmail(user.getString("Email"));
        prefs.setMobileNo(userName);
        prefs.setIsVerified(user.getBoolean("IsVerified"));
        prefs.setIsSpacial(user.getBoolean("IsAllowToSpecialCustomer"));
        prefs.setIsShowPref(user.getBoolean("PrefTransLogin"));
        prefs.setIsTruckOperator(user.getBoolean("IsTruckOperator"));
        prefs.setIsTruckSupplier(user.getBoolean("IsTruckSupplier"));
        prefs.setIsVendor(user.getBoolean("IsVendor"));
        NavigationDrawer main = Robolectric.buildActivity(NavigationDrawer.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, screen).commitNow();
        return main;
    }

    /** Lets every request still on its way answer, so none lands in the next test. */
    static void settle() throws InterruptedException {
        Dispatcher requests = ((OkHttpClient) ApiClient.getRetrofit().callFactory()).dispatcher();
        waitFor(() -> requests.runningCallsCount() == 0);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** The list's rows as laid out on screen; waits until there are that many. */
    static List<View> rows(View root, int listId, int count) throws InterruptedException {
        List<View> out = new ArrayList<>();
        waitFor(() -> {
            RecyclerView list = root.findViewById(listId);
            if (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() != count) {
                return false;
            }
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            out.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                out.add(list.getChildAt(i));
            }
            return out.size() == count;
        });
        return out;
    }

    /** The latest shown dialog that holds the view (a form or a confirmation). */
    static Dialog dialogWith(int viewId) throws InterruptedException {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--) {
                if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) {
                    found[0] = shown.get(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the spinner's list from the stand-in, picks the entry with that label and lets the lists it loads arrive. */
    static void pick(Spinner spinner, String label) throws InterruptedException {
        waitFor(() -> spinner.getAdapter() != null && indexOf(spinner, label) >= 0);
        spinner.setSelection(indexOf(spinner, label));
        idle();
        settle();
    }

    private static int indexOf(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                return i;
            }
        }
        return -1;
    }
}
