package app.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.idleUntil;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import apiserver.Store;

import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.Activity.PanCardViewExampleActivity;
import in.EvriVio.FreightIndia.Activity.UploadDocumentActivity;
import in.EvriVio.FreightIndia.Activity.YourPanCardDocumentActivity;
import in.EvriVio.FreightIndia.Activity.YourSelfieDocumentActivity;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.EaseBuzzRegistrationPayment;
import in.EvriVio.FreightIndia.LoginActivity;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.RegisterFormActivity;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSession;

/**
 * Sign-up as the login screen opens it for a new number (RegisterFormActivity -> RegisterFragment
 * -> a role form), and the document steps the sign-up leads to, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private Application app;
    private RegisterFormActivity activity;

    @After
    public void closeScreens() throws InterruptedException {
        TestSession.closeScreens();
    }

    @Before
    public void setUp() throws Exception {
        app = TestSession.begin();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
    }

    private Intent nextStarted() throws InterruptedException {
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The screen the activity starts next, started as Android would. */
    private <T extends Activity> T next(Class<T> type) throws InterruptedException {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return TestSession.start(type, intent);
    }

    /** The login screen with the number typed in. */
    private LoginActivity login(String mobile) {
        LoginActivity login = TestSession.start(LoginActivity.class, null);
        ((TextView) login.findViewById(R.id.userName)).setText(mobile);
        return login;
    }

    /** The join screen as the login screen opens it for a new number, then the role's form. */
    private void open(String mobile, int roleButton) throws InterruptedException {
        login(mobile);
        activity = next(RegisterFormActivity.class);
        activity.findViewById(roleButton).performClick();
        idleUntil(() -> activity.findViewById(R.id.createAccount) != null);
    }

    private void type(int id, String text) {
        ((MaterialEditText) activity.findViewById(id)).setText(text);
    }

    /** Picks the first real entry of each level of the location chain, each loaded from the stand-in. */
    private void pickPlace(int... spinners) throws InterruptedException {
        for (int id : spinners) {
            Spinner spinner = activity.findViewById(id);
            idleUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
            spinner.setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Intent submit() throws InterruptedException {
        activity.findViewById(R.id.createAccount).performClick();
        return nextStarted();
    }

    /** The customer form for 9000000001, filled in. */
    private void customerForm() throws InterruptedException {
        open("9000000001", R.id.reg1);
        type(R.id.CfirstName, "Asha");
        type(R.id.Cemail_id, "asha@example.com");
        type(R.id.Caddress1, "12 Station Road");
        pickPlace(R.id.CspinnerState, R.id.CspinnerDistrict, R.id.CspinnerCity, R.id.CspinnerArea);
        ((CheckBox) activity.findViewById(R.id.CcheckBox)).setChecked(true);
    }

    @Test
    public void customerSignsUpWithAReferralCodeAndCanLogIn() throws Exception {
        customerForm();
        assertEquals("9000000001", ((MaterialEditText) activity.findViewById(R.id.CmobileNo)).getText().toString());
        type(R.id.referralCode, "NOSUCHCODE");
        activity.findViewById(R.id.btnApplyReferral).performClick();
        idleUntil(() -> "Invalid referral code".equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.referralCode, "RAVI101");
        activity.findViewById(R.id.btnApplyReferral).performClick();
        idleUntil(() -> activity.getString(R.string.refer_code_apply_successfully).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(UploadDocumentActivity.class.getName(), submit().getComponent().getClassName());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("sent to your mobile/email by sms/mail"));
        JSONObject user = Store.find("users", "UserName", "9000000001");
        assertEquals(4, user.getInt("MemberRoleId"));
        assertEquals("1", user.getString("AreaId"));
        assertEquals(1, user.getInt("ReferCodeId"));
        assertEquals(String.valueOf(user.get("Id")), AppUtil.prefs.getTempLoginId());

        // The new, unpaid account logs in and meets the registration payment.
        LoginActivity login = login("9000000001");
        idleUntil(() -> login.findViewById(R.id.passwordLL).getVisibility() == View.VISIBLE);
        ((TextView) login.findViewById(R.id.password)).setText(user.getString("Password"));
        login.findViewById(R.id.login).performClick();
        assertEquals(EaseBuzzRegistrationPayment.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void companyFormsSignUpWithTheirRole() throws Exception {
        open("9000000002", R.id.reg2);
        fillCompany("9000000002", "AAAPL1234C", R.id.temail_id, "road@example.com");
        submit();
        assertRole("9000000002", false, false, false, ALL_SERVICES);

        open("9000000004", R.id.reg4);
        fillCompany("9000000004", "AAAPL1234E", R.id.temail_id, "supply@example.com");
        submit();
        assertRole("9000000004", false, true, false, ALL_SERVICES);

        open("9000000005", R.id.reg5);
        MaterialEditText pan = activity.findViewById(R.id.tpanNo);
        pan.setText("AAAPL1234C");
        idleUntil(() -> pan.getText().length() == 0);
        assertEquals(activity.getString(R.string.pan_no_exist), ShadowToast.getTextOfLatestToast());
        fillCompany("9000000005", "AAAPL1234F", 0, null);
        submit();
        assertRole("9000000005", false, false, true, ALL_SERVICES);

        open("9000000003", R.id.reg3);
        ((Spinner) activity.findViewById(R.id.spinnerOperatorType)).setSelection(1);
        type(R.id.pfirst_name, "Vijay");
        type(R.id.pmobile_no, "9000000003");
        type(R.id.pemail_id, "owner@example.com");
        type(R.id.ppan_no, "AAAPL1234D");
        type(R.id.paddress1, "Plot 4, Ring Road");
        pickPlace(R.id.pspinnerState, R.id.pspinnerDistrict, R.id.pspinnerCity, R.id.pspinnerArea);
        ((CheckBox) activity.findViewById(R.id.chFTS)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.pcheckBox)).setChecked(true);
        submit();
        assertRole("9000000003", true, false, false, "[Full Truck Service]");
        assertEquals(0, Store.find("users", "UserName", "9000000003").getInt("OperatorType"));
    }

    private void fillCompany(String mobile, String pan, int emailId, String email) throws InterruptedException {
        type(R.id.transporter_name, "Sharma Logistics");
        type(R.id.tfirst_name, "Ravi");
        type(R.id.tmobile_no, mobile);
        if (email != null) {
            type(emailId, email);
        }
        type(R.id.tpanNo, pan);
        type(R.id.taddress1, "Plot 7, MIDC");
        pickPlace(R.id.tspinnerState, R.id.tspinnerDistrict, R.id.tspinnerCity, R.id.tspinnerArea);
        ((CheckBox) activity.findViewById(R.id.chAll)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.tcheckBox)).setChecked(true);
    }

    private static final String ALL_SERVICES = "[Full Truck Service,Part Load Service,Courier Services]";

    private static void assertRole(String mobile, boolean operator, boolean supplier, boolean vendor, String services) throws Exception {
        JSONObject user = Store.find("users", "UserName", mobile);
        assertNotNull(mobile, user);
        assertEquals(2, user.getInt("MemberRoleId"));
        assertEquals(operator, user.getBoolean("IsTruckOperator"));
        assertEquals(supplier, user.getBoolean("IsTruckSupplier"));
        assertEquals(vendor, user.getBoolean("IsVendor"));
        assertEquals(services, user.getString("TransporterCategoryService"));
    }

    @Test
    public void emptyFormShowsItsMessagesAndSendsNothing() throws Exception {
        open("9000000001", R.id.reg1);
        activity.findViewById(R.id.createAccount).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.provide_first_name), ((MaterialEditText) activity.findViewById(R.id.CfirstName)).getError());
        TextView termsError = activity.findViewById(R.id.cCheckBoxError);
        assertEquals(View.VISIBLE, termsError.getVisibility());
        assertEquals(activity.getString(R.string.agree_to_condition), termsError.getText().toString());
        assertNull(Store.lastRequest("addCustomer"));
    }

    @Test
    public void registeredMobileAndEmailAreClearedWhenChecked() throws Exception {
        open("9000000001", R.id.reg1);
        MaterialEditText mobile = activity.findViewById(R.id.CmobileNo);
        mobile.setText("9876543210");
        idleUntil(() -> mobile.getText().length() == 0);
        assertEquals(activity.getString(R.string.mobile_no_exist), ShadowToast.getTextOfLatestToast());

        MaterialEditText email = activity.findViewById(R.id.Cemail_id);
        email.requestFocus();
        email.setText("meera@example.com");
        activity.findViewById(R.id.Caddress1).requestFocus();
        idleUntil(() -> email.getText().length() == 0);
        assertEquals(activity.getString(R.string.Email_ID_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedAreaListStopsTheSignUp() throws Exception {
        Store.table("areas").put(new JSONObject().put("CityId", 1)); // a broken row: Pune's areas answer 500
        open("9000000001", R.id.reg1);
        type(R.id.CfirstName, "Asha");
        type(R.id.Cemail_id, "asha@example.com");
        type(R.id.Caddress1, "12 Station Road");
        pickPlace(R.id.CspinnerState, R.id.CspinnerDistrict, R.id.CspinnerCity);
        ((CheckBox) activity.findViewById(R.id.CcheckBox)).setChecked(true);
        TestSession.settle();
        activity.findViewById(R.id.createAccount).performClick();
        TestSession.settle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.cAreaError).getVisibility());
        assertNull(Store.lastRequest("addCustomer"));
    }

    @Test
    public void anotherStateWhoseDistrictsFailSendsNoStaleArea() throws Exception {
        customerForm();
        Store.table("districts").put(new JSONObject().put("StateId", 2)); // a broken row: Gujarat's districts answer 500
        ((Spinner) activity.findViewById(R.id.CspinnerState)).setSelection(2);
        TestSession.settle();
        activity.findViewById(R.id.createAccount).performClick();
        TestSession.settle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.cDistrictError).getVisibility());
        assertNull(Store.lastRequest("addCustomer"));
    }

    @Test
    public void aFailedAreaListStopsTheCompanySignUps() throws Exception {
        Store.table("areas").put(new JSONObject().put("CityId", 1)); // a broken row: Pune's areas answer 500
        for (int form : new int[] {R.id.reg2, R.id.reg4, R.id.reg5}) { // transporter, truck supplier, vendor
            open("9000000002", form);
            type(R.id.transporter_name, "Sharma Logistics");
            type(R.id.tfirst_name, "Ravi");
            type(R.id.tpanNo, "AAAPL1234C");
            type(R.id.taddress1, "Plot 7, MIDC");
            pickPlace(R.id.tspinnerState, R.id.tspinnerDistrict, R.id.tspinnerCity);
            ((CheckBox) activity.findViewById(R.id.chAll)).setChecked(true);
            ((CheckBox) activity.findViewById(R.id.tcheckBox)).setChecked(true);
            activity.findViewById(R.id.createAccount).performClick();
            TestSession.settle();

            assertEquals(View.VISIBLE, activity.findViewById(R.id.areaError).getVisibility());
        }
        assertNull(Store.lastRequest("addTransporter"));
    }

    @Test
    public void leavingTheFormBeforeItsAnswersArriveIsNoCrash() throws Exception {
        open("9000000001", R.id.reg1);
        type(R.id.CmobileNo, "9876543210"); // a registered number: the check answers "exists"
        activity.getOnBackPressedDispatcher().onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        TestSession.settle(); // the answers arrive on the form the user left
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("C"));
    }

    /** The document hub that the customer's sign-up opens. */
    private UploadDocumentActivity documentHub() throws InterruptedException {
        customerForm();
        activity.findViewById(R.id.createAccount).performClick();
        return next(UploadDocumentActivity.class);
    }

    /** Taps the capture image, lets the "camera" write its photo where the screen asked. */
    private static void capture(Activity screen, int captureId) throws Exception {
        screen.findViewById(captureId).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (OutputStream out = new FileOutputStream(new File(screen.getFilesDir(), "Freight India/path/image.jpg"))) {
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        LinearLayout preview = screen.findViewById(R.id.POD_Container);
        idleUntil(() -> preview.getChildCount() == 1);
    }

    /** Confirms the closing popup of the document steps, which leads to the login. */
    private void confirmPopup() throws InterruptedException {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.radioGroup) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        ((RadioButton) ((RadioGroup) popup.findViewById(R.id.radioGroup)).getChildAt(0)).setChecked(true);
        popup.findViewById(R.id.ok_button).performClick();
        popup.dismiss();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void documentStepsUploadThePhotosThenLeadToLogin() throws Exception {
        documentHub().findViewById(R.id.upload_pancard).performClick();
        YourPanCardDocumentActivity pan = next(YourPanCardDocumentActivity.class);
        capture(pan, R.id.capture_pancard);
        pan.findViewById(R.id.save_and_proceed).performClick();
        YourSelfieDocumentActivity selfie = next(YourSelfieDocumentActivity.class);
        capture(selfie, R.id.captured_selfie);
        selfie.findViewById(R.id.save_and_proceed).performClick();
        confirmPopup();

        JSONArray documents = Store.table("documents");
        Object id = Store.find("users", "UserName", "9000000001").get("Id");
        for (int i : new int[] {0, 1}) {
            JSONObject document = documents.getJSONObject(documents.length() - 2 + i);
            assertEquals(1 - i, document.getInt("DocumentNameId"));
            assertTrue(document.getString("Path").startsWith("~/Uploads/Documents/Registration Document/DOC_" + id + "_"));
            assertEquals(0, document.getInt("Status"));
        }
    }

    @Test
    public void aStepSavedWithoutPhotoShowsTheErrorAndItsExampleOpens() throws Exception {
        documentHub().findViewById(R.id.upload_pancard).performClick();
        YourPanCardDocumentActivity pan = next(YourPanCardDocumentActivity.class);
        pan.findViewById(R.id.save_and_proceed).performClick();
        assertEquals(View.VISIBLE, pan.findViewById(R.id.pancardError).getVisibility());
        assertNull(Store.lastRequest("userUploadDocument"));

        TextView declaration = pan.findViewById(R.id.chkTxt);
        ((Spanned) declaration.getText()).getSpans(0, declaration.length(), ClickableSpan.class)[0].onClick(declaration);
        next(PanCardViewExampleActivity.class);
    }

    @Test
    public void skipLeadsToLogin() throws Exception {
        documentHub().findViewById(R.id.skip_button).performClick();
        confirmPopup();
        assertNull(Store.lastRequest("userUploadDocument"));
    }
}
