package in.EvriVio.FreightIndia.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.idleUntil;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSession;

/** All truck documents of the transporter, filtered, downloaded, as the main screen's menu entry opens them. */
@RunWith(RobolectricTestRunner.class)
public class ManageTruckDocumentsTest {

    @After
    public void closeScreens() throws InterruptedException {
        TestSession.closeScreens();
    }

    @Test
    public void listsFiltersAndDownloadsTheDocuments() throws Exception {
        TestSession.signIn(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        NavigationDrawer host = TestSession.mainScreen();
        TestSession.menu(host, R.id.nav_truck_documents);
        RecyclerView list = host.findViewById(R.id.loadboardListView);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        host.findViewById(R.id.fab_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((Spinner) filter.findViewById(R.id.verificationStatusSpinner)).setSelection(1);
        filter.findViewById(R.id.btnSearch).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("MH12AB1234", ((TextView) list.getChildAt(0).findViewById(R.id.vehicleNo)).getText().toString());
        assertEquals(host.getString(R.string.pending), ((TextView) list.getChildAt(0).findViewById(R.id.status)).getText().toString());

        list.getChildAt(0).findViewById(R.id.downloadDoc).performClick();
        DownloadManager downloads = (DownloadManager) host.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertTrue(shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString().endsWith("/Uploads/TruckDocuments/TD_1_3.pdf"));

        host.findViewById(R.id.fab_filter).performClick();
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.docNameSpinner)).setSelection(1);
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.verificationStatusSpinner)).setSelection(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        idleUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1
                && host.getString(R.string.verified).equals(((TextView) list.getChildAt(0).findViewById(R.id.status)).getText().toString()));
    }
}
