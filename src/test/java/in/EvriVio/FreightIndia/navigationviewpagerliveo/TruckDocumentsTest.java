package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.idleUntil;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.Store;

import in.EvriVio.FreightIndia.Documents.ShowAgreement;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.fragments.ManageTruckTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSession;

/** A truck's documents, as ManageTruck's documents button opens them, and adding one. */
@RunWith(RobolectricTestRunner.class)
public class TruckDocumentsTest {

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
    }

    @After
    public void closeScreens() throws InterruptedException {
        TestSession.closeScreens();
    }

    /** The truck's documents, as its ManageTruck row opens them. */
    private static ShowTruckDocumentActivity documentsOf(String vehicleNo) throws Exception {
        return TestSession.start(ShowTruckDocumentActivity.class, ManageTruckTest.rowOpens(vehicleNo, R.id.documents));
    }

    private static AddTruckDocuments addTo(ShowTruckDocumentActivity documents) {
        documents.findViewById(R.id.fab_add).performClick();
        return TestSession.start(AddTruckDocuments.class, shadowOf(documents).getNextStartedActivityForResult().intent);
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Taps the row's label, picks a photo from the gallery and waits until the row holds it. */
    private static void photo(AddTruckDocuments screen, int labelId) throws Exception {
        screen.findViewById(labelId).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File photo = new File(screen.getCacheDir(), "rc-photo.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TextView label = screen.findViewById(labelId);
        idleUntil(() -> label.getText().toString().endsWith(".jpg"));
    }

    /** The text of the latest toast, which ToastFactory draws in a view of its own. */
    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(app.ui.IdResources.adt_toast_text)).getText().toString();
    }

    @Test
    public void listsTheTrucksDocumentsAndAddsOne() throws Exception {
        ShowTruckDocumentActivity documents = documentsOf("MH12AB1234");
        RecyclerView list = documents.findViewById(R.id.documentRecyclerView);
        // Under Robolectric the first answer can come before the first frame, whose posted
        // showLoading then empties the list again: the user pulls to refresh.
        idleUntil(() -> list.getAdapter() != null);
        documents.onRefresh();
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        View insurance = list.getChildAt(1);
        assertEquals("Insurance", ((TextView) insurance.findViewById(R.id.docName)).getText().toString());
        assertEquals(documents.getString(R.string.pending), ((TextView) insurance.findViewById(R.id.status)).getText().toString());
        assertEquals("30-Jun-2027", ((TextView) insurance.findViewById(R.id.renewalDt)).getText().toString());
        insurance.findViewById(R.id.viewDocument).performClick();
        Intent viewer = shadowOf(documents).getNextStartedActivity();
        assertEquals(ShowAgreement.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringExtra("ImageURL").endsWith("/Uploads/TruckDocuments/TD_1_3.pdf"));

        AddTruckDocuments screen = addTo(documents);
        idleUntil(() -> screen.findViewById(R.id.RCLL).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.permitLL).getVisibility());

        photo(screen, R.id.showPermit);
        touch(screen.findViewById(R.id.datePermit));
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        LocalDate renewal = LocalDate.now().plusYears(1);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(renewal.getYear(), renewal.getMonthValue() - 1, renewal.getDayOfMonth());
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(renewal.getDayOfMonth() + "/" + renewal.getMonthValue() + "/" + renewal.getYear(),
                ((TextView) screen.findViewById(R.id.datePermit)).getText().toString());
        screen.findViewById(R.id.submitPermit).performClick();
        idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        JSONArray stored = Store.table("truckDocuments");
        JSONObject permit = stored.getJSONObject(stored.length() - 1);
        assertEquals(2, permit.getInt("DocumentTypeId"));
        assertEquals(1, permit.getInt("TruckId"));
        assertEquals(renewal + "T00:00:00", permit.getString("RenewalDt"));
        assertEquals(0, permit.getInt("Status"));

        shadowOf(documents).receiveResult(screen.getIntent(), Activity.RESULT_OK, null);
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void submitNeedsBothPhotoAndRenewalDate() throws Exception {
        AddTruckDocuments screen = addTo(documentsOf("MH14CD5678"));
        TestSession.settle();
        screen.findViewById(R.id.submitRC).performClick();
        assertEquals(screen.getString(R.string.please_select_date_and_document), toastText());
        photo(screen, R.id.showRC);
        screen.findViewById(R.id.submitRC).performClick();
        assertEquals(screen.getString(R.string.please_enter_date_of_renewal), toastText());
        assertNull(Store.lastRequest("addTruckDocuments"));
    }
}
