package in.EvriVio.FreightIndia.EWayBill;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apiserver.Store;

import app.ui.IdResources;

import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSession;

/** The E-Way Bill tests' start: transporter 101 signed in, with the e-way login of its GSTIN. */
final class EWayBillSession {
    private EWayBillSession() {
    }

    static void signIn() throws Exception {
        TestSession.signIn(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD);
        Store.add("ewayCompanies", new JSONObject().put("LoginId", 101).put("UserName", "ravi_ewb")
                .put("Password", "Ewb@2026").put("Gstin", "27AAPFU0939F1ZV").put("CompanyName", "Ravi Roadlines"));
    }

    /** The summary (or, without a package, the promo) as the main screen's E-Way Bill tile opens it. */
    static <T extends Activity> T fromTile(Class<T> type) throws InterruptedException {
        NavigationDrawer main = TestSession.mainScreen();
        main.findViewById(R.id.rlWayBill).performClick();
        TestSession.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return next(main, type);
    }

    static EWayBillActivity summary() throws InterruptedException {
        return fromTile(EWayBillActivity.class);
    }

    /** The screen that the activity started, started as Android would, once its answer is in. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = TestSession.start(type, intent);
        TestSession.settle();
        return screen;
    }

    /**
     * The list's rows, laid out. Under Robolectric the first answer can arrive before the first
     * frame, whose posted reset empties the list again: the user pulls to refresh.
     */
    static RecyclerView rows(Activity list) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
        TestSession.settle();
        return laidOut(list.findViewById(R.id.e_way_bill_listView));
    }

    static RecyclerView laidOut(RecyclerView rows) {
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 30000);
        return rows;
    }

    /** The bill numbers the list shows, top down. */
    static List<String> numbers(RecyclerView rows) {
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            numbers.add(((TextView) rows.getChildAt(i).findViewById(R.id.e_way_bill_number)).getText().toString());
        }
        return numbers;
    }

    /** The latest toast's text, plain or drawn in ToastFactory's own view. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : toast.getView() == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) toast.getView().findViewById(IdResources.adt_toast_text)).getText().toString();
    }

    /** Moves the device's clock to that hour of the day now (its time zone), as the user could. */
    static void clockAt(int hour) {
        int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
    }
}
