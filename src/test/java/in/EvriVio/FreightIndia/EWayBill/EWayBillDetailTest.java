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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSession;

/** One e-way bill (UpdatedEWayBillDetailActivity, and the older EWayBillDetailActivity) and its actions. */
@RunWith(RobolectricTestRunner.class)
public class EWayBillDetailTest {
    private static final TimeZone DEVICE_ZONE = TimeZone.getDefault();

    @After
    public void restoreClock() {
        TimeZone.setDefault(DEVICE_ZONE);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The bill as a list row opens it: expired mode, no extension. */
    private static UpdatedEWayBillDetailActivity bill(String number) throws Exception {
        Intent intent = new Intent().putExtra("EWayBillNumber", number).putExtra("isExpired", true).putExtra("isExtend", false)
                .putExtra("CompanyId", Store.find("ewayCompanies", "Gstin", "27AAPFU0939F1ZV").get("Id").toString());
        UpdatedEWayBillDetailActivity detail = Robolectric.buildActivity(UpdatedEWayBillDetailActivity.class, intent).setup().get();
        TestSession.settle();
        return detail;
    }

    private static Dialog confirm(Activity screen, int button) {
        screen.findViewById(button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aBillFromTheListShowsItsDetailVehiclesAndQrCodeAndIsShared() throws Exception {
        signIn();
        EWayBillActivity summary = summary();
        summary.findViewById(R.id.sectionExpiringToday).performClick();
        RecyclerView rows = rows(next(summary, ExpiringTodayEWayBill.class));
        rows.getChildAt(0).findViewById(R.id.card).performClick();
        UpdatedEWayBillDetailActivity detail = next((Activity) rows.getContext(), UpdatedEWayBillDetailActivity.class);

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
        signIn();
        UpdatedEWayBillDetailActivity detail = bill("331000000101");
        Dialog dialog = confirm(detail, R.id.btnStopEWayBil);
        assertEquals(detail.getString(R.string.are_you_sure_want_to_stop_this_bill) + " 331000000101 ?", ((TextView) dialog.findViewById(R.id.title_msg)).getText().toString());
        dialog.findViewById(R.id.btnOk).performClick();
        TestSession.settle();
        assertTrue(Store.find("ewayBills", "ewaybill_no", "331000000101").getBoolean("manually_stopped"));
        assertEquals("EWay Bill 331000000101 stopped successfully", toast());
        assertTrue(detail.isFinishing());

        UpdatedEWayBillDetailActivity stopped = bill("331000000104");
        confirm(stopped, R.id.btnStopEWayBil).findViewById(R.id.btnOk).performClick();
        TestSession.settle();
        assertEquals("E-Way Bill 331000000104 is already stopped", toast());
        assertFalse(stopped.isFinishing());
    }

    @Test
    public void aBillIsExtendedByHandFromFivePmOn() throws Exception {
        signIn();
        clockAt(10);
        assertEquals(View.GONE, bill("331000000101").findViewById(R.id.btnManuallyExtend).getVisibility());

        clockAt(18);
        UpdatedEWayBillDetailActivity detail = bill("331000000101");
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
        signIn();
        UpdatedEWayBillDetailActivity detail = bill("331000000101");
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
    public void anUnknownBillShowsTheServersMessage() throws Exception {
        signIn();
        UpdatedEWayBillDetailActivity detail = bill("331099999999");
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("E-Way Bill 331099999999 not found", ((TextView) error.findViewById(R.id.dialog_info)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.dataLL).getVisibility());
        error.findViewById(R.id.dialog_cancel).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void theOlderBillScreenShowsItsExtrasAndStopsTheBill() throws Exception {
        signIn();
        Intent intent = new Intent().putExtra("EWayBillNumber", "331000000102").putExtra("ConsignorName", "Ravi Roadlines")
                .putExtra("ConsigneeName", "null").putExtra("isExpired", false).putExtra("isExtend", true);
        EWayBillDetailActivity detail = Robolectric.buildActivity(EWayBillDetailActivity.class, intent).setup().get();
        assertEquals("Ravi Roadlines", text(detail, R.id.consignor_name));
        assertEquals("Not Available", text(detail, R.id.consignee_name));

        confirm(detail, R.id.btnStopEWayBil).findViewById(R.id.btnOk).performClick();
        TestSession.settle();
        assertTrue(Store.find("ewayBills", "ewaybill_no", "331000000102").getBoolean("manually_stopped"));
        assertEquals("EWay Bill 331000000102 stopped successfully", toast());
        assertTrue(detail.isFinishing());
    }
}
