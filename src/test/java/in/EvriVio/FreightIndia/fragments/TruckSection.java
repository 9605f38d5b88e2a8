package in.EvriVio.FreightIndia.fragments;


import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import apiserver.Store;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import testsupport.TestSession;

/**
 * The truck tests' start: the seeded transporter's session as a login leaves it, and an activity
 * with R.id.content_frame, where the main screen puts its sections (9 ManageTruck, 10
 * ManageTruckDocuments).
 */
public class TruckSection extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(R.id.content_frame);
        setContentView(frame);
    }

    /** Signs in seeded transporter 101 (fresh records) and returns its user record. */
    public static JSONObject signIn() throws Exception {
        TestSession.begin();
        JSONObject user = Store.signIn("9876543210");
        AppUtil.prefs.setLoginId(user.get("Id").toString());
        AppUtil.prefs.setLastLoginTime(user.getString("ApiSecret"));
        AppUtil.prefs.setRollId(user.getInt("MemberRoleId"));
        return user;
    }

    /** Opens the section's fragment in content_frame, as the main screen does. */
    public static TruckSection open(Fragment section) {
        TruckSection host = Robolectric.buildActivity(TruckSection.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, section).commitNow();
        return host;
    }

    /** Runs the main looper (where API answers arrive) until the condition holds, up to 10 s. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        TestSession.idleUntil(condition);
    }
}
