package app.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSession.idleUntil;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import apiserver.Store;

import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.Activity.UploadDocumentActivity;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.EaseBuzzRegistrationPayment;
import in.EvriVio.FreightIndia.LoginActivity;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.RegisterFormActivity;



import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSession;

/** Sign-up from the join screen (RegisterFormActivity -> RegisterFragment -> a role form) against the API stand-in. */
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
    }

    private Intent nextStarted() throws InterruptedException {
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The join screen as LoginActivity opens it, then the role's form. */
    private void open(Intent join, int roleButton) throws InterruptedException {
        activity = TestSession.start(RegisterFormActivity.class, join);
        activity.findViewById(roleButton).performClick();
        idleUntil(() -> activity.findViewById(R.id.createAccount) != null);
    }

    private void open(int roleButton) throws InterruptedException {
        open(new Intent(app, RegisterFormActivity.class), roleButton);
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

    @Test
    public void customerSignsUpFromTheLoginScreenAndCanLogIn() throws Exception {
        LoginActivity login = TestSession.start(LoginActivity.class, null);
        ((TextView) login.findViewById(R.id.userName)).setText("9000000001");
        open(nextStarted(), R.id.reg1);
        assertEquals("9000000001", ((MaterialEditText) activity.findViewById(R.id.CmobileNo)).getText().toString());
        type(R.id.CfirstName, "Asha");
        type(R.id.Cemail_id, "asha@example.com");
        type(R.id.Caddress1, "12 Station Road");
        pickPlace(R.id.CspinnerState, R.id.CspinnerDistrict, R.id.CspinnerCity, R.id.CspinnerArea);
        ((CheckBox) activity.findViewById(R.id.CcheckBox)).setChecked(true);

        Intent next = submit();

        assertEquals(UploadDocumentActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("sent to your mobile/email by sms/mail"));
        JSONObject user = Store.find("users", "UserName", "9000000001");
        assertEquals(4, user.getInt("MemberRoleId"));
        assertEquals("1", user.getString("AreaId"));
        assertEquals(String.valueOf(user.get("Id")), AppUtil.prefs.getTempLoginId());

        // The new, unpaid account logs in and meets the registration payment.
        login = TestSession.start(LoginActivity.class, null);
        ((TextView) login.findViewById(R.id.userName)).setText("9000000001");
        LoginActivity screen = login;
        idleUntil(() -> screen.findViewById(R.id.passwordLL).getVisibility() == View.VISIBLE);
        ((TextView) login.findViewById(R.id.password)).setText(user.getString("Password"));
        login.findViewById(R.id.login).performClick();
        assertEquals(EaseBuzzRegistrationPayment.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void companyFormsSignUpWithTheirRole() throws Exception {
        open(R.id.reg2);
        fillCompany("9000000002", "AAAPL1234C", R.id.temail_id, "road@example.com");
        submit();
        assertRole("9000000002", false, false, false, ALL_SERVICES);

        open(R.id.reg4);
        fillCompany("9000000004", "AAAPL1234E", R.id.temail_id, "supply@example.com");
        submit();
        assertRole("9000000004", false, true, false, ALL_SERVICES);

        open(R.id.reg5);
        MaterialEditText pan = activity.findViewById(R.id.tpanNo);
        pan.setText("AAAPL1234C");
        idleUntil(() -> pan.getText().length() == 0);
        assertEquals(activity.getString(R.string.pan_no_exist), ShadowToast.getTextOfLatestToast());
        fillCompany("9000000005", "AAAPL1234F", 0, null);
        submit();
        assertRole("9000000005", false, false, true, ALL_SERVICES);

        open(R.id.reg3);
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
        open(R.id.reg1);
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
        open(R.id.reg1);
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
    public void referralCodeIsCheckedAndSentWithTheSignUp() throws Exception {
        open(R.id.reg1);
        type(R.id.referralCode, "NOSUCHCODE");
        activity.findViewById(R.id.btnApplyReferral).performClick();
        idleUntil(() -> "Invalid referral code".equals(ShadowToast.getTextOfLatestToast()));

        type(R.id.referralCode, "RAVI101");
        activity.findViewById(R.id.btnApplyReferral).performClick();
        idleUntil(() -> activity.getString(R.string.refer_code_apply_successfully).equals(ShadowToast.getTextOfLatestToast()));

        type(R.id.CfirstName, "Asha");
        type(R.id.CmobileNo, "9000000001");
        type(R.id.Cemail_id, "asha@example.com");
        type(R.id.Caddress1, "12 Station Road");
        pickPlace(R.id.CspinnerState, R.id.CspinnerDistrict, R.id.CspinnerCity, R.id.CspinnerArea);
        ((CheckBox) activity.findViewById(R.id.CcheckBox)).setChecked(true);
        submit();
        assertEquals(1, Store.lastRequest("addCustomer").getInt("ReferCodeId"));
    }
}
