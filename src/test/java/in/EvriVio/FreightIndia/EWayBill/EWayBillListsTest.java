package in.EvriVio.FreightIndia.EWayBill;

import static in.EvriVio.FreightIndia.EWayBill.EWayBillSession.laidOut;
import static in.EvriVio.FreightIndia.EWayBill.EWayBillSession.next;
import static in.EvriVio.FreightIndia.EWayBill.EWayBillSession.numbers;
import static in.EvriVio.FreightIndia.EWayBill.EWayBillSession.rows;
import static in.EvriVio.FreightIndia.EWayBill.EWayBillSession.signIn;
import static in.EvriVio.FreightIndia.EWayBill.EWayBillSession.summary;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.Store;

import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.R;

import java.time.LocalDate;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSession;

import static org.robolectric.Shadows.shadowOf;

/** The e-way bill lists opened from the summary's tiles: their bills, filters and paging. */
@RunWith(RobolectricTestRunner.class)
public class EWayBillListsTest {
    @After
    public void closeScreens() throws InterruptedException {
        TestSession.closeScreens();
    }

    private static <T extends Activity> T open(EWayBillActivity summary, int tile, Class<T> list) throws InterruptedException {
        summary.findViewById(tile).performClick();
        return next(summary, list);
    }

    private static String title(Activity list) {
        return ((TextView) list.findViewById(R.id.headerTitle)).getText().toString();
    }

    @Test
    public void expiringTodayListsTheBillsFiltersThemAndOpensOne() throws Exception {
        signIn();
        ExpiringTodayEWayBill list = open(summary(), R.id.sectionExpiringToday, ExpiringTodayEWayBill.class);
        RecyclerView rows = rows(list);
        assertEquals("Expiring today (2)", title(list));
        assertEquals(Arrays.asList("331000000101", "331000000102"), numbers(rows));

        list.findViewById(R.id.e_way_bill_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        MaterialEditText vehicle = filter.findViewById(R.id.truck_number_filter);
        vehicle.setText("MH14-CD");
        filter.findViewById(R.id.btnSearch).performClick();
        assertEquals(list.getString(R.string.please_enter_valid_vehicle_number), vehicle.getError().toString());
        vehicle.setText("MH14CD5678");
        ((MaterialEditText) filter.findViewById(R.id.eWay_bill_amount_filter)).setText("48200.00");
        filter.findViewById(R.id.btnSearch).performClick();
        TestSession.settle();
        assertEquals(Arrays.asList("331000000102"), numbers(laidOut(rows)));

        rows.getChildAt(0).findViewById(R.id.card).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals("331000000102", detail.getStringExtra("EWayBillNumber"));
        assertTrue(detail.getBooleanExtra("isExpired", false));
    }

    @Test
    public void aLongListLoadsItsNextPageOnScroll() throws Exception {
        signIn();
        JSONObject bill = Store.find("ewayBills", "ewaybill_no", "331000000101");
        for (int i = 10; i < 35; i++) {
            Store.add("ewayBills", new JSONObject(bill.toString()).put("id", 100 + i).put("ewaybill_no", "3310000002" + i)
                    .put("ewb_date", "today-2 08:" + i + ":00"));
        }
        ExpiringTodayEWayBill list = open(summary(), R.id.sectionExpiringToday, ExpiringTodayEWayBill.class);
        RecyclerView rows = rows(list);
        assertEquals("Expiring today (27)", title(list));
        assertEquals(20, rows.getAdapter().getItemCount());

        rows.layout(0, 0, 1000, 2000);
        rows.scrollBy(0, 100000);
        TestSession.settle();
        assertEquals(2, Store.lastRequest("eWayDetailsFetchFromDB").getInt("PageSize"));
        assertEquals(27, rows.getAdapter().getItemCount());

        list.onRefresh();
        TestSession.settle();
        assertEquals(1, Store.lastRequest("eWayDetailsFetchFromDB").getInt("PageSize"));
        assertEquals(20, rows.getAdapter().getItemCount());
    }

    @Test
    public void eachOtherListShowsItsBills() throws Exception {
        signIn();
        EWayBillActivity summary = summary();
        assertEquals(Arrays.asList("331000000103"), numbers(rows(open(summary, R.id.sectionExtendedToday, ExtendTodayEWayBill.class))));
        assertEquals(Arrays.asList("331000000104"), numbers(rows(open(summary, R.id.sectionManuallyStopped, ManuallyStoppedEWayBill.class))));
        assertEquals(Arrays.asList("331000000105", "331000000106"),
                numbers(rows(open(summary, R.id.sectionExpiredLastWeek, ExpiredLastWeekEWayBill.class))));
    }

    /** The date picker that a touch on the field opens. */
    private static DatePickerDialog picker(View field) {
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(View field, LocalDate day) {
        DatePickerDialog picker = picker(field);
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void generatedBillsAreListedForTheChosenDays() throws Exception {
        signIn();
        GeneratedEWayBill list = open(summary(), R.id.sectionGeneratedEWayBillCount, GeneratedEWayBill.class);
        RecyclerView rows = rows(list);
        assertEquals(list.getString(R.string.generated_eway_bill_count) + " (1)", title(list));
        assertEquals(Arrays.asList("331000000107"), numbers(rows));

        list.findViewById(R.id.e_way_bill_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        pick(filter.findViewById(R.id.generatedFromDate), LocalDate.now().minusDays(8));
        pick(filter.findViewById(R.id.generatedToDate), LocalDate.now().minusDays(1));
        filter.findViewById(R.id.btnSearch).performClick();
        TestSession.settle();
        assertEquals(Arrays.asList("331000000101", "331000000102", "331000000104", "331000000103", "331000000105", "331000000106"),
                numbers(laidOut(rows)));
    }

    @Test
    public void theGeneratedCountPopupCountsTheBillsOfTheDays() throws Exception {
        signIn();
        Intent intent = new Intent().putExtra("CompanyId", Store.find("ewayCompanies", "Gstin", "27AAPFU0939F1ZV").get("Id").toString());
        GeneratedEWayBillCount count = TestSession.start(GeneratedEWayBillCount.class, intent);
        count.findViewById(R.id.btnGetCount).performClick();
        TestSession.settle();
        String today = LocalDate.now().toString();
        String[] ymd = today.split("-");
        String slash = ymd[2] + "/" + ymd[1] + "/" + ymd[0];
        assertEquals(count.getString(R.string.total_e_way_bill_generated_from) + " " + slash + " " + count.getString(R.string.to) + " "
                + slash + " " + count.getString(R.string.is) + " 1.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.countMessage)).getText().toString());

        picker(count.findViewById(R.id.generatedFromDate)).cancel(); // opening it clears the to-date
        count.findViewById(R.id.btnGetCount).performClick();
        TextView error = count.findViewById(R.id.generatedToDateError);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(count.getString(R.string.please_select_generated_to_date), error.getText().toString());
    }
}
