package in.EvriVio.FreightIndia.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.idleUntil;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;


import apiserver.Store;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.LoginActivity;
import in.EvriVio.FreightIndia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSession;

/** The document steps that follow a sign-up (UploadDocumentActivity and the Your*DocumentActivity screens). */
@RunWith(RobolectricTestRunner.class)
public class KycUploadTest {

    @After
    public void closeScreens() throws InterruptedException {
        TestSession.closeScreens();
    }

    @Before
    public void setUp() throws Exception {
        TestSession.begin();
        // As after a sign-up: the new account's id, no session yet (seed user 103 has not logged in).
        AppUtil.prefs.setTempLoginId("103");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
    }


    private static Intent started(Activity from, Class<?> type) throws InterruptedException {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Follows the activity's next start, as Android would. */
    private <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        return TestSession.start(type, started(from, type));
    }

    /** Taps the capture image, lets the "camera" write its photo where the screen asked, returns it. */
    private static void capture(Activity screen, int captureId) throws Exception {
        screen.findViewById(captureId).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(screen.getFilesDir(), "Freight India/path/image.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        LinearLayout preview = screen.findViewById(R.id.POD_Container);
        idleUntil(() -> preview.getChildCount() == 1);
    }

    private static JSONArray documentsOf(int loginId) throws Exception {
        JSONArray all = Store.table("documents");
        JSONArray mine = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("LoginId") == loginId) {
                mine.put(all.getJSONObject(i));
            }
        }
        return mine;
    }

    /** Confirms the closing popup of the document steps. */
    private static void confirmPopup() throws InterruptedException {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.radioGroup) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        ((RadioButton) ((RadioGroup) popup.findViewById(R.id.radioGroup)).getChildAt(0)).setChecked(true);
        popup.findViewById(R.id.ok_button).performClick();
        popup.dismiss();
    }

    @Test
    public void documentStepsUploadThePhotosThenLeadToLogin() throws Exception {
        UploadDocumentActivity hub = TestSession.start(UploadDocumentActivity.class, null);
        hub.findViewById(R.id.upload_pancard).performClick();
        YourPanCardDocumentActivity pan = next(hub, YourPanCardDocumentActivity.class);
        capture(pan, R.id.capture_pancard);
        pan.findViewById(R.id.save_and_proceed).performClick();

        YourSelfieDocumentActivity selfie = next(pan, YourSelfieDocumentActivity.class);
        capture(selfie, R.id.captured_selfie);
        selfie.findViewById(R.id.save_and_proceed).performClick();
        confirmPopup();
        started(selfie, LoginActivity.class);

        hub = TestSession.start(UploadDocumentActivity.class, null);
        hub.findViewById(R.id.upload_business_id).performClick();
        YourBusinessProofDocumentActivity proof = next(hub, YourBusinessProofDocumentActivity.class);
        capture(proof, R.id.capture_business_id);
        proof.findViewById(R.id.save_and_proceed).performClick();
        confirmPopup();
        started(proof, LoginActivity.class);

        JSONArray documents = documentsOf(103);
        assertEquals(3, documents.length());
        int[] types = {1, 0, 18};
        for (int i = 0; i < 3; i++) {
            JSONObject document = documents.getJSONObject(i);
            assertEquals(types[i], document.getInt("DocumentNameId"));
            assertTrue(document.getString("Path").startsWith("~/Uploads/Documents/Registration Document/DOC_103_"));
            assertEquals(0, document.getInt("Status"));
        }
    }

    @Test
    public void saveWithoutPhotoShowsTheErrorAndExampleOpens() throws Exception {
        YourPanCardDocumentActivity pan = TestSession.start(YourPanCardDocumentActivity.class, null);
        pan.findViewById(R.id.save_and_proceed).performClick();
        assertEquals(View.VISIBLE, pan.findViewById(R.id.pancardError).getVisibility());
        assertNull(Store.lastRequest("userUploadDocument"));

        TextView declaration = pan.findViewById(R.id.chkTxt);
        ClickableSpan[] links = ((Spanned) declaration.getText()).getSpans(0, declaration.length(), ClickableSpan.class);
        links[0].onClick(declaration);
        next(pan, PanCardViewExampleActivity.class);
    }

    @Test
    public void skipLeadsToLogin() throws Exception {
        UploadDocumentActivity hub = TestSession.start(UploadDocumentActivity.class, null);
        hub.findViewById(R.id.skip_button).performClick();
        confirmPopup();
        started(hub, LoginActivity.class);
        assertEquals(0, documentsOf(103).length());
    }
}
