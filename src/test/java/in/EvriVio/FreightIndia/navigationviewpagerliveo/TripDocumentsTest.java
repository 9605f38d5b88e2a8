package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static in.EvriVio.FreightIndia.navigationviewpagerliveo.SpecialLoadTrucksTest.open;
import static testsupport.TestSession.idleUntil;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apiserver.Store;

import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSession;

/** Job 2: a trip's images, uploaded from a My trips row and listed by its documents button. */
@RunWith(RobolectricTestRunner.class)
public class TripDocumentsTest {

    @After
    public void tearDown() throws Exception {
        TestSession.closeScreens();
    }

    @Test
    public void driverPhotoIsUploadedAndListed() throws Exception {
        NavigationDrawer main = MyTripTest.open();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES);
        MyTripTest.row(main, "MT1201").findViewById(R.id.addDoc).performClick();
        AddTruckDocumentForMyTrip upload = open(AddTruckDocumentForMyTrip.class);
        upload.findViewById(R.id.truckDetailsSave).performClick();
        assertEquals(upload.getString(R.string.upload_atleast_one_document), ShadowToast.getTextOfLatestToast());
        assertNull(Store.lastRequest("addTruckForLoadPostQuotationSpecialCustomer"));

        upload.findViewById(R.id.addPhoto).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1); // from the gallery
        Intent gallery = shadowOf(upload).getNextStartedActivityForResult().intent;
        File photo = new File(upload.getCacheDir(), "driver.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImageView thumbnail = upload.findViewById(R.id.addPhoto);
        android.graphics.drawable.Drawable placeholder = thumbnail.getDrawable();
        shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        idleUntil(() -> thumbnail.getDrawable() != placeholder);
        upload.findViewById(R.id.truckDetailsSave).performClick();
        idleUntil(upload::isFinishing);
        assertEquals("1 document(s) uploaded", ShadowToast.getTextOfLatestToast());
        JSONArray stored = Store.table("tripDocuments");
        JSONObject added = stored.getJSONObject(stored.length() - 1);
        assertEquals("Driver Image", added.getString("Name"));
        assertEquals(501, added.getInt("TruckId"));

        MyTripTest.row(main, "MT1201").findViewById(R.id.viewDocument).performClick();
        ViewTruckDocumentsForSpactialCustomer documents = open(ViewTruckDocumentsForSpactialCustomer.class);
        RecyclerView list = documents.findViewById(R.id.loadboardListView);
        // The first answer can come before the first frame, whose posted startRefresh empties the
        // list again: the user pulls to refresh.
        idleUntil(() -> list.getAdapter() != null);
        documents.onRefresh();
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        assertEquals("DRIVER IMAGE", ((TextView) list.getChildAt(1).findViewById(R.id.docName)).getText().toString());
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.addedByName)).getText().toString().contains("Ravi Roadlines"));
    }
}
