package in.EvriVio.FreightIndia.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.NetworkChangeReceiver;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.fragments.Splash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import testsupport.TestSession;

/** The screens the start path opens that were missing: permissions, no internet. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSession.begin();
    }

    private Intent nextStarted() throws InterruptedException {
        TestSession.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent.getComponent() != null ? intent : nextStarted();
    }

    @Test
    public void permissionsAnswerEndsTheFirstRun() throws Exception {
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        permissions.findViewById(R.id.getStart).performClick();
        String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        assertFalse(AppUtil.prefs.getIsFirstTimeUser());
        permissions.onRequestPermissionsResult(10, asked, new int[asked.length]);
        assertTrue(AppUtil.prefs.getIsFirstTimeUser());
        assertEquals(Splash.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void permissionsGrantedBeforeAlsoEndTheFirstRun() throws Exception {
        String[] all = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.CAMERA", "android.permission.READ_PHONE_STATE"};
        shadowOf(app).grantPermissions(all);
        Robolectric.buildActivity(PermissionsActivity.class).setup().get().findViewById(R.id.getStart).performClick();
        assertEquals(Splash.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(AppUtil.prefs.getIsFirstTimeUser());
    }

    @Test
    public void lostConnectionCoversTheAppUntilItIsBack() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new NetworkChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent offline = nextStarted();
        assertFalse(offline.getBooleanExtra("IsConnected", true));
        assertEquals(1, offline.getIntExtra("Type", 0));

        NoInternetActivity screen = Robolectric.buildActivity(NoInternetActivity.class, offline).setup().get();
        screen.findViewById(R.id.btnRetry).performClick();
        assertFalse(screen.isFinishing());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        screen.findViewById(R.id.btnRetry).performClick();
        assertTrue(screen.isFinishing());

        new NetworkChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Robolectric.buildActivity(NoInternetActivity.class, nextStarted()).setup().get().isFinishing());
    }
}
