/*
 * Runs a registration-package payment in three server round trips, all started from onCreate.
 * startRegistration asks the backend for an order id, initiatePayment sends a signed init request
 * to get a checkout access key, and submitPaymentResponse reports the checkout outcome back to the
 * backend. Each step is finished by its own Retrofit callback class, which then calls the next
 * step on this activity: startRegistration, RegistrationCallback, initiatePayment,
 * PaymentInitCallback, the checkout activity, onPaymentResult, submitPaymentResponse and
 * VerificationCallback, in that order. The callbacks share this activity's progressDialog and
 * paymentResultLauncher, and read the logged-in user's data through the shared AppUtil.prefs
 * instance.
 */
package in.EvriVio.FreightIndia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import app.session.DigestUtil;
import app.session.PrefsManager;

import com.google.gson.JsonObject;

import org.json.JSONObject;

public class EaseBuzzRegistrationPayment extends AppCompatActivity {

    // Used to load the 'native-lib' library on application startup.
    static {
        System.loadLibrary("native-lib");
    }

    /**
     * PaymentInitCallback launches the checkout screen through this launcher. Because of that, the
     * checkout result is delivered to onPaymentResult and not to onActivityResult.
     */
    ActivityResultLauncher<Intent> paymentResultLauncher;
    /**
     * A single dialog is shared by every step and dismissed by the callbacks. It is created on
     * first use, and each step resets its message and cancelable flag before showing it.
     */
    ProgressDialog progressDialog;
    /**
     * This field is static, so it outlives any one instance and all instances of this activity
     * share it. onCreate overwrites it from the intent extra, which is null if the extra is
     * absent, and submitPaymentResponse later sends it as the package id in the payment
     * notification.
     */
    private static String packageId="0";

    /**
     * Sends the payment init request for an order id the backend has already issued. On success,
     * PaymentInitCallback opens checkout with the returned access key. Its retry buttons call this
     * method again with the same three arguments.
     */
    final void initiatePayment(String orderId, String amount, String packageNameMob) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait...");
        // Showing the dialog is skipped once the activity is finishing, because retry buttons in
        // the callbacks can call this method again at any time.
        if (!this.isFinishing()) {
            progressDialog.show();
        }

        String username = AppUtil.prefs.getFullName().trim();
        String apiUrl = DigestUtil.apiUrl;
        // The amount is parsed as a float, so both the hashed string and the request carry its
        // float text. For example, "100" becomes 100.0 and appears as "100.0" in the string below.
        // A null or non-numeric amount throws here.
        float payAmount = Float.parseFloat(amount);
        String productCode = packageNameMob;
        String email = AppUtil.prefs.getEmail();
        // empty fields between email and the trailing key are the ten unused udf values
        String strRequest = apiUrl
                + "|" + orderId + "|" + payAmount
                + "|" + productCode
                + "|" + username
                + "|" + email
                + "|||||" +
                "||||||" +
                DigestUtil.apiKey;

        // The SHA-512 digest of the pipe-joined string is sent with the request. Every value in
        // that string must therefore match the fields passed to postPaymentInit, in the same order
        // and format. Changing one without the other changes the digest.
        ApiService apiService = ApiClient.getInstance().createService(ApiService.class);
        apiService.postPaymentInit(
                orderId, apiUrl, payAmount, productCode, username,
                AppUtil.prefs.getEmail(),
                AppUtil.prefs.getUserId(),
                "https://payments.example/",
                "https://payments.example/",
                DigestUtil.hash("SHA-512", strRequest)
        ).enqueue(new PaymentInitCallback(this, orderId, amount, packageNameMob));
    }

    /**
     * Reports the checkout outcome to the saveOnlinePayment endpoint, and VerificationCallback
     * handles the reply. That callback's retry buttons pass the same JSON object back in, so the
     * request is rebuilt from scratch on each attempt.
     */
    final void submitPaymentResponse(JSONObject jsonResult) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        JsonObject requestData = null;
        try {
            String loginId = AppUtil.prefs.getLoginId();
            String deviceId = AppUtil.prefs.getLoginId();
            String lastLoginTime = AppUtil.prefs.getLastLoginTime();

            // extract various json parameters here
            String orderId = jsonResult.has("txnid") ? jsonResult.getString("txnid") : AppUtil.prefs.getOrderId();

            // Missing keys become null, with two exceptions. The order id above falls back to the
            // id RegistrationCallback stored in prefs, and the status below defaults to "failed".
            String easyPayId = jsonResult.has("easepayid") ? jsonResult.getString("easepayid") : null;
            String txnAmount = jsonResult.has("amount") ? jsonResult.getString("amount") : null;
            String status = jsonResult.has("status") ? jsonResult.getString("status") : "failed";
            String bankRefNum = jsonResult.has("bank_ref_num") && !jsonResult.getString("bank_ref_num").isEmpty()
                    ? jsonResult.getString("bank_ref_num") : null;
            String hash = jsonResult.optString("hash", null);
            String mode = jsonResult.has("mode") ? jsonResult.getString("mode") : null;
            String errormsgstatus = jsonResult.optString("error_Message", null);
            String cardType = jsonResult.has("card_type") ? jsonResult.getString("card_type") : null;
            String email = jsonResult.optString("email", null);
            String phone = jsonResult.optString("phone", null);
            String error, error_message;
            // The error fields are sent only when the status is not a success; a success status
            // nulls both, even if the response carries error text. String.matches must match the
            // whole string, so "Success" or "success " takes the else branch.
            if (status.matches("success")) {
                error = null;
                error_message = null;
            } else {
                error = jsonResult.optString("error", null);
                error_message = jsonResult.optString("error_Message", null);
            }
            String salt_key = jsonResult.optString("key", null);
            String key_seq = getString(R.string.app_name);
            String hash_seq = jsonResult.optString("hash", null);
            String payMode = jsonResult.has("mode") ? jsonResult.getString("mode") : null;
            String gatewayName = jsonResult.has("gatewayName") ? jsonResult.getString("gatewayName") : null;
            String cardType2 = cardType;
            String addedon = jsonResult.has("addedon") ? jsonResult.getString("addedon") : null;

            // startRegistration sends 0 as the serial number, but this request carries the done
            // status code.
            int SrNo = AppUtil.StatusCodes.statusDone;
            String IsReInitiate = ConfigForAPIURL.requestById;
            // This is the package id captured from the intent in onCreate.
            String IsPackageId = packageId;
            boolean IsEaseBuzz = true;

            ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
            // The argument order must follow the builder's parameter list exactly. Most of the
            // arguments are Strings, so a swapped pair would still compile.
            requestData = requestBuilder.buildPaymentNotificationRequest(
                    loginId,
                    lastLoginTime,
                    SrNo,
                    orderId,
                    easyPayId,
                    txnAmount,
                    "INR",
                    status,
                    bankRefNum,
                    hash,
                    mode,
                    errormsgstatus,
                    cardType,
                    email,
                    phone,
                    error,
                    error_message,
                    salt_key,
                    key_seq,
                    hash_seq,
                    payMode,
                    gatewayName,
                    cardType2,
                    addedon,
                    deviceId,
                    errormsgstatus, // used again for errMsgSrvr as per structure
                    IsReInitiate,
                    IsPackageId,
                    IsEaseBuzz
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiService apiService = ApiClient.getInstance().createService(ApiService.class);
        apiService.post(ConfigForAPIURL.saveOnlinePayment, requestData).enqueue(new VerificationCallback(this, jsonResult));
    }

    /**
     * Receives the checkout activity's result, and does nothing if the result carries no data. A
     * session-timeout result only shows a toast, so no notification is sent for that order. Any
     * other result is parsed as JSON and reported through submitPaymentResponse.
     */
    private void onPaymentResult(ActivityResult result) {
        Intent data = result.getData();
        if (data != null) {
            if (data.getStringExtra("result").equals("txn_session_timeout")) {
                Toast.makeText(EaseBuzzRegistrationPayment.this, "Transaction time out. Please try again.", Toast.LENGTH_SHORT).show();
            } else {
                String payment_response = data.getStringExtra("payment_response");
                try {
                    JSONObject jsonResult = new JSONObject(payment_response);
                    submitPaymentResponse(jsonResult);
                } catch (Exception e) {
                    // a malformed payment response is ignored
                }
            }
        }
    }

    /**
     * This is the first step of the flow: it asks the backend, through addAutoPaymentId, for an
     * order id. RegistrationCallback stores that id and calls initiatePayment, and its retry
     * buttons call this method again with the same amount and package name.
     */
    final void startRegistration(String paymentAmount, String packageNameMob) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait...");
        if (!this.isFinishing()) {
            progressDialog.show();
        }

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        int SrNo = 0;
        String IsReInitiate = ConfigForAPIURL.requestById;

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        JsonObject request = apiRequestBuilder.buildRequestTypeRequest(
                loginId,
                lastLoginTime,
                SrNo,
                IsReInitiate
        );

        ApiService apiService = ApiClient.getInstance().createService(ApiService.class);
        apiService.post(ConfigForAPIURL.addAutoPaymentId, request).enqueue(
                new RegistrationCallback(this, paymentAmount, packageNameMob)
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easebuzz_registration_payment);

        // Prefs must exist before startRegistration below, because it reads the login id and last
        // login time from them. An existing instance is reused.
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(EaseBuzzRegistrationPayment.this);
        }
        // All three extras are read as Strings, and a missing extra arrives as null.
        String packageNameMob=getIntent().getStringExtra("RegistrationPackageName");
        packageId=getIntent().getStringExtra("RegistrationPackageId");
        String RegistrationPackageAmount=getIntent().getStringExtra("RegistrationPackageAmount");
        // Registration happens during onCreate because AndroidX requires result launchers to be
        // registered before the activity reaches STARTED. It also comes before startRegistration,
        // whose callbacks eventually use the launcher.
        paymentResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onPaymentResult
        );

        // Starts the chain. The amount and package name are carried through every callback, so
        // later steps and retries all receive them.
        startRegistration(RegistrationPackageAmount,packageNameMob);
    }

}
