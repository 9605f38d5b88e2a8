package in.EvriVio.FreightIndia.Documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.idleUntil;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;


import apiserver.Store;

import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.utils.ViewImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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

/** KYC documents of a logged-in truck operator (seed user 101) against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ManageKYCDocumentsTest {
    private ManageKYCDocuments screen;

    @After
    public void closeScreens() throws InterruptedException {
        TestSession.closeScreens();
    }

    @Before
    public void setUp() throws Exception {
        TestSession.signIn(TestSession.TRANSPORTER, TestSession.TRANSPORTER_PASSWORD);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
    }

    private GridView grid(int id) {
        return screen.findViewById(id);
    }

    private View row(int gridId, int position) {
        GridView grid = grid(gridId);
        return grid.getAdapter().getView(position, null, grid);
    }

    /** Opens the screen from the main screen's menu. */
    private void open() throws InterruptedException {
        NavigationDrawer main = TestSession.mainScreen();
        TestSession.menu(main, R.id.nav_kyc_documents);
        Intent kyc = shadowOf(main).getNextStartedActivity();
        assertEquals(ManageKYCDocuments.class.getName(), kyc.getComponent().getClassName());
        screen = TestSession.start(ManageKYCDocuments.class, kyc);
        idleUntil(() -> grid(R.id.submittedDocuments).getAdapter() != null);
    }

    private static String documentName(View row) {
        return ((TextView) row.findViewById(R.id.documentName)).getText().toString();
    }

    @Test
    public void listsDocumentsAndUploadsAMissingOne() throws Exception {
        open();
        assertEquals(2, grid(R.id.mandatoryDocuments).getAdapter().getCount());
        assertEquals(1, grid(R.id.nonMandatoryDocuments).getAdapter().getCount());
        assertEquals(2, grid(R.id.submittedDocuments).getAdapter().getCount());
        View pan = row(R.id.submittedDocuments, 0);
        assertEquals("PAN Card", documentName(pan));
        assertEquals(screen.getString(R.string.verified), ((TextView) pan.findViewById(R.id.documentStatus)).getText().toString());
        assertEquals(View.GONE, pan.findViewById(R.id.deleteDocument).getVisibility());

        View proof = row(R.id.mandatoryDocuments, 1);
        assertTrue(documentName(proof).startsWith("Business Proof"));
        proof.findViewById(R.id.showDocument).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(0);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        try (OutputStream out = new FileOutputStream(new File(screen.getFilesDir(), "Freight India/path/image.jpg"))) {
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        idleUntil(() -> ((TextView) row(R.id.mandatoryDocuments, 1).findViewById(R.id.showDocument)).getText().toString().equals("Business Proof.jpg"));

        row(R.id.mandatoryDocuments, 1).findViewById(R.id.submitDocument).performClick();
        idleUntil(() -> "Business Proof uploaded successfully".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject stored = Store.find("documents", "DocumentNameId", 18);
        assertEquals(101, stored.getInt("LoginId"));
        assertTrue(stored.getString("Path").startsWith("~/Uploads/Documents/TruckOperator/DOC_101_"));
    }

    @Test
    public void submitWithoutFileAsksForOne() throws Exception {
        open();
        row(R.id.nonMandatoryDocuments, 0).findViewById(R.id.submitDocument).performClick();
        assertEquals(screen.getString(R.string.first_choose_file), ShadowToast.getTextOfLatestToast());
        assertNull(Store.lastRequest("userUploadDocument"));
    }

    @Test
    public void deletesARejectedDocument() throws Exception {
        open();
        View aadhaar = row(R.id.submittedDocuments, 1);
        assertEquals(screen.getString(R.string.rejected), ((TextView) aadhaar.findViewById(R.id.documentStatus)).getText().toString());
        aadhaar.findViewById(R.id.deleteDocument).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnYes).performClick();
        idleUntil(() -> "Document deleted successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Store.find("documents", "Id", 2));
    }

    @Test
    public void eachFileTypeOpensItsViewer() throws Exception {
        ByteArrayOutputStream docx = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(docx)) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write("<w:document><w:body><w:p><w:r><w:t>Lease &amp; terms</w:t></w:r></w:p><w:p><w:r><w:t>Signed</w:t></w:r></w:p></w:body></w:document>".getBytes("UTF-8"));
        }
        Store.add("documents", new JSONObject().put("LoginId", 101).put("DocumentNameId", 3).put("Status", 0)
                .put("Path", "~/Uploads/Documents/Transporters/DOC_101_gst.docx")
                .put("FileByteArray", Base64.getEncoder().encodeToString(docx.toByteArray())));
        Store.add("documents", new JSONObject().put("LoginId", 101).put("DocumentNameId", 18).put("Status", 0)
                .put("Path", "~/Uploads/Documents/Transporters/DOC_101_proof.pdf").put("FileByteArray", "JVBERi0="));
        open();

        row(R.id.submittedDocuments, 0).findViewById(R.id.viewDocumentImage).performClick();
        Intent image = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewImage.class.getName(), image.getComponent().getClassName());
        assertEquals(ConfigForAPIURL.liveUrlKey + "Uploads/Documents/Transporters/DOC_101_pan.png", image.getStringExtra("ImageURL"));

        row(R.id.submittedDocuments, 3).findViewById(R.id.viewDocumentImage).performClick();
        assertEquals(ShowAgreement.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        row(R.id.submittedDocuments, 2).findViewById(R.id.viewDocumentImage).performClick();
        Intent word = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShowDocxFile.class.getName(), word.getComponent().getClassName());
        ShowDocxFile viewer = TestSession.start(ShowDocxFile.class, word);
        TextView text = viewer.findViewById(R.id.documentText);
        idleUntil(() -> text.getText().length() > 0);
        assertEquals("Lease & terms\nSigned", text.getText().toString());
    }
}
