package app.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static in.EvriVio.FreightIndia.Activity.TruckMapsTest.map;
import static testsupport.TestSession.idleUntil;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import apiserver.Store;

import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.Activity.ViewLastLocationOnMap;
import in.EvriVio.FreightIndia.Activity.ViewLiveLocationOnMap;
import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSession;

/** Job 7, from the main screen's menu: live location of consenting phones, the allowed and the pending tab. */
@RunWith(RobolectricTestRunner.class)
public class LiveLocationTest {
    private NavigationDrawer main;
    private ViewPager pager;

    @After
    public void tearDown() throws Exception {
        TestSession.closeScreens();
    }

    @Before
    public void setUp() throws Exception {
        TestSession.signIn(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD);
        main = TestSession.mainScreen();
        pager = TestSession.menu(main, R.id.nav_live_location).requireView().findViewById(R.id.viewPager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1800);
        shadowOf(main).clearNextStartedActivities();
    }

    /**
     * The list of the tab shown, once it holds the given number of rows. The first answer can come
     * before the first frame, whose posted clear empties the list again: the user pulls to refresh.
     */
    private RecyclerView list(int rows) throws InterruptedException {
        View page = pager.getChildAt(pager.getCurrentItem() == 0 ? 0 : pager.getChildCount() - 1);
        RecyclerView list = page.findViewById(R.id.manage_plant_page_listView);
        idleUntil(() -> list.getAdapter() != null);
        for (androidx.fragment.app.Fragment tab : TestSession.content(main).getChildFragmentManager().getFragments()) {
            if (tab.getView() == page) ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) tab).onRefresh();
        }
        idleUntil(() -> list.getAdapter().getItemCount() == rows);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void allowedPhoneShowsItsLastAndLivePositionForACredit() throws Exception {
        RecyclerView allowed = list(1);
        View row = allowed.getChildAt(0);
        assertEquals("9000000001", ((TextView) row.findViewById(R.id.mobileNo)).getText().toString());
        // the header and the package check count the same credits
        assertEquals("50", ((TextView) pager.getChildAt(0).findViewById(R.id.totalCredit)).getText().toString());
        assertEquals("50", TestSession.text(TestSession.clickForDialog(pager.getChildAt(0).findViewById(R.id.checkCredit)), R.id.totalCredit));

        row.findViewById(R.id.btnShowLastLocation).performClick();
        ViewLastLocationOnMap last = TestSession.start(ViewLastLocationOnMap.class, shadowOf(main).getNextStartedActivity());
        idleUntil(() -> map(last).split("\n").length == 2);
        assertTrue(map(last), map(last).contains("(18.75000, 73.40000)"));

        row.findViewById(R.id.btnShowLiveLocation).performClick();
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        ViewLiveLocationOnMap live = TestSession.start(ViewLiveLocationOnMap.class, shadowOf(main).getNextStartedActivity());
        assertEquals("MH12AB1234  (18.90000, 73.32000)\n", map(live));
        assertEquals("49", Store.find("users", "Id", 101).getString("Credit"));
    }

    @Test
    public void addANumber() throws Exception {
        list(1);
        main.findViewById(R.id.addMobileNo).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((TextView) add.findViewById(R.id.personName)).setText("Ramesh Kale");
        MaterialEditText mobile = add.findViewById(R.id.mobileNo);
        mobile.setText("12345");
        ((TextView) add.findViewById(R.id.vP1)).setText("MH");
        ((TextView) add.findViewById(R.id.vP2)).setText("15");
        ((TextView) add.findViewById(R.id.vP3)).setText("GH4321");
        add.findViewById(R.id.buttonSubmit).performClick();
        assertTrue(mobile.getError() != null);
        assertFalse(Store.lastRequest("accessTokenCheck") != null);

        mobile.setText("9822055555");
        add.findViewById(R.id.buttonSubmit).performClick();
        idleUntil(() -> Store.find("consents", "MobileNo", "9822055555") != null);
        assertEquals("PENDING", Store.find("consents", "MobileNo", "9822055555").getString("ConsentStatus"));

        // The pending tab lists it after the seeded pending number.
        pager.setCurrentItem(1);
        RecyclerView pending = list(2);
        assertEquals("9000000002", ((TextView) pending.getChildAt(0).findViewById(R.id.mobileNo)).getText().toString());
        assertEquals("9822055555", ((TextView) pending.getChildAt(1).findViewById(R.id.mobileNo)).getText().toString());
        assertEquals("PENDING", ((TextView) pending.getChildAt(1).findViewById(R.id.consent)).getText().toString());
    }

    @Test
    public void deleteAnAllowedNumber() throws Exception {
        RecyclerView allowed = list(1);
        allowed.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        idleUntil(() -> !Store.find("consents", "Id", 701).optBoolean("IsActive", true));
        idleUntil(() -> allowed.getAdapter().getItemCount() == 0);
    }
}
