package in.EvriVio.FreightIndia.ManageWallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.Store;

import com.google.android.material.navigation.NavigationView;

import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSession;

/** The wallet and package tests' way in: the main screen's menu, and screens started from there. */
public final class WalletScreens {
    private WalletScreens() {
    }

    /**
     * Starts the screen. The stand-in's answers wait until it is set up, so its first frame (where
     * these screens post the reset of their lists) comes before the first answer, as on a device.
     */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        synchronized (Store.class) {
            return Robolectric.buildActivity(screen, intent).setup().get();
        }
    }

    /** Picks the item in the main screen's menu and starts the screen it opens. */
    public static <T extends Activity> T fromMenu(int itemId, Class<T> screen) {
        NavigationDrawer main = Robolectric.buildActivity(NavigationDrawer.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** Lets the requests still under way (a list's next page) end before the next test's records. */
    public static void settle() throws InterruptedException {
        TestSession.idleUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** Lays the list out on a tall screen, so that its rows exist as views. */
    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }
}
