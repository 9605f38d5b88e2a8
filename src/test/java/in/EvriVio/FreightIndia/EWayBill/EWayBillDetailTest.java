package in.EvriVio.FreightIndia.EWayBill;

import static in.EvriVio.FreightIndia.EWayBill.EWayBillSession.clockAt;
import static in.EvriVio.FreightIndia.EWayBill.EWayBillSession.next;
import static in.EvriVio.FreightIndia.EWayBill.EWayBillSession.rows;
import static in.EvriVio.FreightIndia.EWayBill.EWayBillSession.signIn;
import static in.EvriVio.FreightIndia.EWayBill.EWayBillSession.summary;
import static in.EvriVio.FreightIndia.EWayBill.EWayBillSession.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.Store;

import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.R;

import java.io.File;
import java.time.LocalDate;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSession;

/** One e-way bill as a list row opens it (UpdatedEWayBillDetailActivity; the older, unopened EWayBillDetailActivity) and its actions. */
@RunWith(RobolectricTestRunner.class)
public class EWayBillDetailTest {
    private static final TimeZone DEVICE_ZONE = TimeZone.getDefault();

    @After
    public void restoreClock() throws InterruptedException {
        TimeZone.setDefault(DEVICE_ZONE);
        TestSession.closeScreens();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The expiring-today bills (331000000101, 331000000102) as the summary's tile lists them. */
    private static RecyclerView expiringToday() throws Exception {
        signIn();
        EWayBillActivity summary = summary();
        summary.findViewById(R.id.sectionExpiringToday).performClick();
        return rows(next(summary, ExpiringTodayEWayBill.class));
    }

    /** The bill of the row as a tap opens it. */
    private static UpdatedEWayBillDetailActivity bill(RecyclerView rows, int row) throws Exception {
        rows.getChildAt(row).findViewById(R.id.card).performClick();
        return next((Activity) rows.getContext(), UpdatedEWayBillDetailActivity.class);
    }

    private static Dialog confirm(Activity screen, int button) {
        screen.findViewById(button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aBillFromTheListShowsItsDetailVehiclesAndQrCodeAndIsShared() throws Exception {
        UpdatedEWayBillDetailActivity detail = bill(expiringToday(), 0);

        assertEquals("331000000101", text(detail, R.id.tv_e_way_bill_number));
        assertEquals("27AAPFU0939F1ZV - Ravi Roadlines", text(detail, R.id.tv_generated_by));
        assertEquals("7208 - Steel coils(+1)", text(detail, R.id.tv_hsn_code));
        RecyclerView vehicles = detail.findViewById(R.id.rycVehicleDetails);
        assertEquals(2, vehicles.getAdapter().getItemCount());
        assertEquals("Lonavala", detail.vehicleDetailsList.get(0).from);
        assertEquals(384, ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.e_way_bill_qr_code)).getDrawable()).getBitmap().getWidth());
        View screen = detail.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        detail.findViewById(R.id.img_share).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("in.EvriVio.FreightIndia.provider", image.getAuthority());
        assertTrue(new File(detail.getFilesDir(), "EWay Bill.jpg").length() > 0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.header).getVisibility());
    }

    @Test
    public void aBillIsStoppedOnceOnly() throws Exception {
        RecyclerView rows = expiringToday();
        UpdatedEWayBillDetailActivity detail = bill(rows, 0);
        Dialog dialog = confirm(detail, R.id.btnStopEWayBil);
        assertEquals(detail.getString(R.string.are_you_sure_want_to_stop_this_bill) + " 331000000101 ?", ((TextView) dialog.findViewById(R.id.title_msg)).getText().toString());
        dialog.findViewById(R.id.btnOk).performClick();
        TestSession.settle();
        assertTrue(Store.find("ewayBills", "ewaybill_no", "331000000101").getBoolean("manually_stopped"));
        assertEquals("EWay Bill 331000000101 stopped successfully", toast());
        assertTrue(detail.isFinishing());

        UpdatedEWayBillDetailActivity stopped = bill(rows, 0); // the list not yet refreshed
        confirm(stopped, R.id.btnStopEWayBil).findViewById(R.id.btnOk).performClick();
        TestSession.settle();
        assertEquals("E-Way Bill 331000000101 is already stopped", toast());
        assertFalse(stopped.isFinishing());
    }

    @Test
    public void aBillIsExtendedByHandFromFivePmOn() throws Exception {
        RecyclerView rows = expiringToday();
        clockAt(10);
        assertEquals(View.GONE, bill(rows, 0).findViewById(R.id.btnManuallyExtend).getVisibility());

        clockAt(18);
        UpdatedEWayBillDetailActivity detail = bill(rows, 0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnManuallyExtend).getVisibility());
        confirm(detail, R.id.btnManuallyExtend).findViewById(R.id.btnOk).performClick();
        TestSession.settle();
        JSONObject bill = Store.find("ewayBills", "ewaybill_no", "331000000101");
        assertEquals(1, bill.getInt("extended_times"));
        String validUpto = LocalDate.now().plusDays(1) + " 23:59:00";
        assertEquals(validUpto, bill.getString("valid_upto"));
        assertEquals("E-Way Bill 331000000101 extended up to " + validUpto, toast());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void theVehicleIsChangedOnceTheFormIsValid() throws Exception {
        UpdatedEWayBillDetailActivity detail = bill(expiringToday(), 0);
        Dialog form = confirm(detail, R.id.btnUpdateVehicle);
        assertEquals("LR-5561", ((TextView) form.findViewById(R.id.transportDocumentNumber)).getText().toString());
        MaterialEditText vehicle = form.findViewById(R.id.vehicleNo);
        form.findViewById(R.id.btnOk).performClick();
        assertEquals(detail.getString(R.string.please_provide_vehicle_number), vehicle.getError().toString());
        assertNotNull(((MaterialEditText) form.findViewById(R.id.placeOfConsignor)).getError());

        vehicle.setText("MH12 XY 9876");
        ((MaterialEditText) form.findViewById(R.id.placeOfConsignor)).setText("Lonavala");
        ((MaterialEditText) form.findViewById(R.id.stateOfConsignor)).setText("Maharashtra");
        form.findViewById(R.id.btnOk).performClick();
        assertEquals(detail.getString(R.string.please_provide_valid_vehicle_number), vehicle.getError().toString());

        vehicle.setText("MH12XY9876");
        form.findViewById(R.id.btnOk).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure, you want to update vehicle no MH12XY9876 on E-Way Bill no 331000000101",
                ((TextView) sure.findViewById(R.id.title_msg)).getText().toString());
        sure.findViewById(R.id.btnOk).performClick();
        TestSession.settle();
        assertEquals("Vehicle No updated successfully on E-Way Bill No. 331000000101", toast());
        JSONObject latest = Store.find("ewayBills", "ewaybill_no", "331000000101").getJSONArray("vehicles").getJSONObject(0);
        assertEquals("MH12XY9876", latest.getString("vehicle_number"));
        assertEquals("LR-5561", latest.getString("transporter_document_number"));
    }

    @Test
    public void aBillWithoutVehicleOpensTheVehicleFormEmpty() throws Exception {
        RecyclerView rows = expiringToday();
        Store.find("ewayBills", "ewaybill_no", "331000000101").put("vehicles", new JSONArray());
        UpdatedEWayBillDetailActivity detail = bill(rows, 0);
        assertEquals(0, ((RecyclerView) detail.findViewById(R.id.rycVehicleDetails)).getAdapter().getItemCount());
        Dialog form = confirm(detail, R.id.btnUpdateVehicle);
        assertTrue(form.isShowing());
        assertEquals("", ((TextView) form.findViewById(R.id.transportDocumentNumber)).getText().toString());
    }

    @Test
    public void aBillGoneFromTheServerShowsItsMessage() throws Exception {
        RecyclerView rows = expiringToday();
        Store.find("ewayBills", "ewaybill_no", "331000000101").put("ewaybill_no", "331099999999");
        UpdatedEWayBillDetailActivity detail = bill(rows, 0);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("E-Way Bill 331000000101 not found", ((TextView) error.findViewById(R.id.dialog_info)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.dataLL).getVisibility());
        error.findViewById(R.id.dialog_cancel).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void theOlderBillScreenShowsItsExtrasAndStopsTheBill() throws Exception {
        signIn();
        Intent intent = new Intent().putExtra("EWayBillNumber", "331000000102").putExtra("ConsignorName", "Ravi Roadlines")
                .putExtra("ConsigneeName", "null").putExtra("isExpired", false).putExtra("isExtend", true);
        EWayBillDetailActivity detail = TestSession.start(EWayBillDetailActivity.class, intent);
        assertEquals("Ravi Roadlines", text(detail, R.id.consignor_name));
        assertEquals("Not Available", text(detail, R.id.consignee_name));

        confirm(detail, R.id.btnStopEWayBil).findViewById(R.id.btnOk).performClick();
        TestSession.settle();
        assertTrue(Store.find("ewayBills", "ewaybill_no", "331000000102").getBoolean("manually_stopped"));
        assertEquals("EWay Bill 331000000102 stopped successfully", toast());
        assertTrue(detail.isFinishing());
    }
}
