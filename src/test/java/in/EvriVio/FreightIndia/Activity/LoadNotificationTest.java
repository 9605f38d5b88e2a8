package in.EvriVio.FreightIndia.Activity;

import static in.EvriVio.FreightIndia.loadboard.Screens.open;
import static in.EvriVio.FreightIndia.loadboard.Screens.row;
import static in.EvriVio.FreightIndia.loadboard.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.idleUntil;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import apiserver.Store;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.fragments.AddTruckDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSession;

/** The screens the main screen opens for a tapped notification (Splash's extras). */
@RunWith(RobolectricTestRunner.class)
public class LoadNotificationTest {

    @Before
    public void signIn() throws Exception {
        TestSession.signIn(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD);
    }

    @After
    public void close() throws InterruptedException {
        TestSession.closeScreens();
    }

    /** The notified screen's list, loaded: the push stored the load's id, Splash forwarded its extras. */
    private static <T extends Activity> RecyclerView notified(Class<T> type, int notificationFor, int loadPostId) throws Exception {
        AppUtil.prefs.setNotificationLoadPostId(String.valueOf(loadPostId));
        NavigationDrawer main = TestSession.start(NavigationDrawer.class, new Intent(RuntimeEnvironment.getApplication(),
                NavigationDrawer.class).putExtra("LoadPostId", loadPostId).putExtra("NotificationFor", notificationFor));
        RecyclerView list = open(type, shadowOf(main).getNextStartedActivity()).findViewById(R.id.loadboardListView);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        return list;
    }

    @Test
    public void aNotifiedLoadTakesAQuote() throws Exception {
        View card = row(notified(AddLoadPostNotification.class, 1, 1201), 0);
        ((EditText) card.findViewById(R.id.materialEditText)).setText("12700");
        card.findViewById(R.id.addQuot).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        idleUntil(() -> Store.lastRequest("saveLoadPostQuotationByTransporter") != null);
        TestSession.settle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("12700 Rs/FTL submitted for LS1201"));
    }

    @Test
    public void anAcceptedQuotationNotificationLeadsToSendingATruck() throws Exception {
        RecyclerView list = notified(AcceptQuotationNotification.class, 2, 1203);
        View quote = row(list, 0);
        assertEquals("41000 Rs/FTL", text(quote, R.id.quot));
        // The user leaves the screen and comes back: it is listed once, not once per reload.
        Activity screen = (Activity) list.getContext();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnStop(screen);
        instrumentation.callActivityOnRestart(screen);
        instrumentation.callActivityOnStart(screen);
        instrumentation.callActivityOnResume(screen);
        TestSession.settle();
        assertEquals(1, list.getAdapter().getItemCount());
        quote = row(list, 0);
        quote.findViewById(R.id.addTruck).performClick();
        Intent addTruck = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AddTruckDetail.class.getName(), addTruck.getComponent().getClassName());
        assertEquals("2", addTruck.getStringExtra("LoadPostFreightId"));
    }
}
