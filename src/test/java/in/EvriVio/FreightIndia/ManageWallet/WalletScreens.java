package in.EvriVio.FreightIndia.ManageWallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.Store;

import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;

import org.robolectric.Robolectric;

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
    public static <T extends Activity> T fromMenu(int itemId, Class<T> screen) throws InterruptedException {
        NavigationDrawer main = TestSession.mainScreen();
        shadowOf(main).clearNextStartedActivities();
        TestSession.menu(main, itemId);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** Lays the list out on a tall screen, so that its rows exist as views. */
    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }
}
