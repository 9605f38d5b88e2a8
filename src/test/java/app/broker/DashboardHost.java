package app.broker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import apiserver.Store;

import cn.pedant.SweetAlert.SweetAlertDialog;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSession;

/**
 * The dashboards' tests: a signed-in session against the freshly seeded API stand-in, and an
 * activity holding R.id.content_frame, where the main screen puts a role's dashboard.
 */
public class DashboardHost extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(R.id.content_frame);
        setContentView(frame);
    }

    /** The seeded user's session, as a login leaves it in AppUtil.prefs. */
    public static JSONObject signIn(String mobile) throws Exception {
        TestSession.begin();
        JSONObject user = Store.signIn(mobile);
        AppUtil.prefs.setLoginId(user.get("Id").toString());
        AppUtil.prefs.setLastLoginTime(user.getString("ApiSecret"));
        AppUtil.prefs.setRollId(user.getInt("MemberRoleId"));
        AppUtil.prefs.setEmail(user.getString("Email"));
        return user;
    }

    /** A host showing the dashboard in content_frame. */
    public static DashboardHost show(Fragment dashboard) {
        DashboardHost host = Robolectric.buildActivity(DashboardHost.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, dashboard).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    public Fragment content() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Runs the main looper (where the API's answers arrive) until the condition holds, up to 10 s. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        TestSession.idleUntil(condition);
    }

    /** Clicks the view and waits until a new dialog is showing. */
    public static Dialog clickForDialog(View view) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != before && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The title of an error alert (a SweetAlertDialog). */
    public static String alertTitle(Dialog alert) {
        return text(alert, cn.pedant.SweetAlert.R.id.title_text);
    }

    public static View confirmButton(Dialog alert) {
        return ((SweetAlertDialog) alert).findViewById(cn.pedant.SweetAlert.R.id.confirm_button);
    }

    public static View cancelButton(Dialog alert) {
        return ((SweetAlertDialog) alert).findViewById(cn.pedant.SweetAlert.R.id.cancel_button);
    }
}
