/*
 * Runs one online payment for the amount and package named in the launching intent. onCreate reads
 * the intent and, when no email is stored, asks for one first; updateEmail sends it, and
 * EmailUpdateCallback then calls requestOrder. requestOrder gets an order id, and initiatePayment
 * hashes the payment fields and sends them. CouponsLaunchCallback then opens PWECouponsActivity
 * through resultLauncher. onPaymentResult receives that screen's outcome, and verifyPayment
 * reports it to the server, where TransactionStatusCallback may set RESULT_OK and close the
 * activity. All requests share the one progressDialog field: the request methods show it and the
 * callbacks dismiss it.
 */
package in.EvriVio.FreightIndia.ManageWallet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import app.session.DigestUtil;
import app.session.PrefsManager;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EasebuzzOnlinePaymentActivity extends AppCompatActivity {

    /**
     * packageName and totalAmount come from the intent extras read in onCreate and feed both the
     * hash and the payment request. packageId goes to the server with the payment report and falls
     * back to the string 0.
     */
    String packageName,totalAmount,packageId="0";
  /**
   * One progress dialog is reused for every request. Each request method creates it on first use
   * and shows it, and the callbacks in this package dismiss it, so they rely on it being non-null
   * when they run.
   */
  ProgressDialog progressDialog;
    /**
     * Set in onCreate. CouponsLaunchCallback launches the coupons screen through it, and
     * onPaymentResult receives what that screen returns.
     */
    ActivityResultLauncher<Intent> resultLauncher;
    final int successCode=200;

    static {
        // Loads the native library once, when the class is first initialized, before any instance
        // exists. If the library cannot be found, UnsatisfiedLinkError is thrown and the activity
        // class fails to load.
        System.loadLibrary("native-lib");
    }


    /**
     * Sends the entered email for the logged-in user and session, with a non-cancelable progress
     * dialog up until EmailUpdateCallback handles the reply. That callback's retry buttons call
     * this method again with the same email.
     */
    final void updateEmail(String email){
        if(progressDialog ==null){
            progressDialog =new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        progressDialog.show();

        JsonObject apiRequest =new ApiRequestBuilder().buildEmailCheckRequest(AppUtil.prefs.getLoginId(),
                AppUtil.prefs.getLastLoginTime(),email);
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> apiCall =apiService.postRequest(ConfigForAPIURL.updateEmail,apiRequest);

        apiCall.enqueue(new EmailUpdateCallback(this,email));
    }

    /**
     * Asks the server for an order id before any payment starts. The reply decides between going
     * on to initiatePayment, logging out, or showing an error whose retry calls this method again.
     */
    final void requestOrder(){
        if(progressDialog ==null){
            progressDialog =new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait...");
        // The show is skipped while the activity is finishing, since its window may already be
        // going away. The callbacks still test isShowing before they dismiss.
        if(!isFinishing())
         progressDialog.show();

        String ownerId=AppUtil.prefs.getLoginId();
        String _sessionId=AppUtil.prefs.getLastLoginTime();

        ApiRequestBuilder objReqParam = new ApiRequestBuilder();
        JsonObject apiRequest = objReqParam.buildRequestTypeRequest(ownerId, _sessionId, 0, ConfigForAPIURL.requestById);

        ApiService apiService =ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> apiCall =apiService.postRequest(ConfigForAPIURL.addAutoPaymentId,apiRequest);

        apiCall.enqueue(new Callback<JsonObject>() {
            // Transport failures get the same type-based dialogs as the separate callback classes,
            // with the listeners written inline. Every retry here calls requestOrder, so a new
            // order id is requested.
            @Override
            public void onFailure(Call<JsonObject> arg0, Throwable t) {
                if(!isFinishing() && progressDialog.isShowing()) progressDialog.dismiss();
                // The timeout test comes before the IOException test because
                // SocketTimeoutException is itself an IOException.
                if(t instanceof SocketTimeoutException){
                    final AlertDialogBuilder alertDialog =new AlertDialogBuilder(EasebuzzOnlinePaymentActivity.this, 1);
                    alertDialog.setTitleText("Connection Timeout");
                    alertDialog.setMessage(getString(R.string.error_msg));
                    alertDialog.setPositiveButton(getString(R.string.ok));
                    alertDialog.setNegativeButton(getString(R.string.cancel));
                    alertDialog.setCancelButtonVisible(true);
                    AlertDialogBuilder.DialogButtonListener l1=new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // finishAffinity closes this activity and the activities below it in
                            // the task that share its affinity.
                            finishAffinity();
                        }
                    };
                    AlertDialogBuilder.DialogButtonListener l2=new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // Retry enqueues a brand-new order request and then closes this
                            // dialog, leaving the progress dialog shown by requestOrder in its
                            // place.
                            requestOrder();
                            alertDialog.closeDialog();
                        }
                    };
                    alertDialog.setPositiveListener(l1);
                    alertDialog.setNegativeListener(l2);
                    alertDialog.show();
                }
                else if(t instanceof NoConnectionError){
                    final AlertDialogBuilder alertDialog =new AlertDialogBuilder(EasebuzzOnlinePaymentActivity.this, 1);
                    alertDialog.setTitleText("Check your internet connection");
                    alertDialog.setMessage(getString(R.string.internet_error_msg));
                    alertDialog.setPositiveButton(getString(R.string.ok));
                    alertDialog.setNegativeButton(getString(R.string.cancel));
                    alertDialog.setCancelButtonVisible(true);
                    AlertDialogBuilder.DialogButtonListener l1=new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    };
                    AlertDialogBuilder.DialogButtonListener l2=new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            requestOrder();
                            alertDialog.closeDialog();
                        }
                    };
                    alertDialog.setPositiveListener(l1);
                    alertDialog.setNegativeListener(l2);
                    alertDialog.show();
                }
                else if(t instanceof IOException){
                    final AlertDialogBuilder alertDialog =new AlertDialogBuilder(EasebuzzOnlinePaymentActivity.this, 1);
                    alertDialog.setTitleText("Check your internet connection");
                    alertDialog.setMessage(getString(R.string.internet_error_msg));
                    alertDialog.setPositiveButton(getString(R.string.ok));
                    alertDialog.setNegativeButton(getString(R.string.cancel));
                    alertDialog.setCancelButtonVisible(true);
                    AlertDialogBuilder.DialogButtonListener l1=new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    };
                    AlertDialogBuilder.DialogButtonListener l2=new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            requestOrder();
                            alertDialog.closeDialog();
                        }
                    };
                    alertDialog.setPositiveListener(l1);
                    alertDialog.setNegativeListener(l2);
                    alertDialog.show();
                }
                else if(arg0.isCanceled()){
                    // A cancelled call whose throwable is none of the types above is only logged,
                    // and no dialog is shown.
                    System.out.println("Call was cancelled forcefully");
                }
                else {
                    // The localized message is copied into the title. A null message becomes the
                    // text null.
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    final AlertDialogBuilder alertDialog =new AlertDialogBuilder(EasebuzzOnlinePaymentActivity.this, 1);
                    alertDialog.setTitleText("Network Error : " + t.getLocalizedMessage());
                    alertDialog.setMessage(getString(R.string.error_msg));
                    alertDialog.setPositiveButton(getString(R.string.ok));
                    alertDialog.setNegativeButton(getString(R.string.cancel));
                    alertDialog.setCancelButtonVisible(true);
                    AlertDialogBuilder.DialogButtonListener l1=new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    };
                    AlertDialogBuilder.DialogButtonListener l2=new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            requestOrder();
                            alertDialog.closeDialog();
                        }
                    };
                    alertDialog.setPositiveListener(l1);
                    alertDialog.setNegativeListener(l2);
                    alertDialog.show();
                }
            }

            // Runs for every HTTP reply. Only code 200 is decoded; anything else gets the
            // server-error dialog.
            @Override
            public void onResponse(Call<JsonObject> arg0, Response<JsonObject> arg1) {
                if(!isFinishing() && progressDialog.isShowing()) progressDialog.dismiss();

                JsonObject obj =arg1.body();

                if(arg1.code()== 200){
                    try{
                        // decryptResponse turns the body into a JSONObject. IsValid and then
                        // IsAuthorisedUser decide the branch, and a missing field throws
                        // JSONException into the catch below.
                        JSONObject ObjResp = new ApiRequestBuilder().decryptResponse(obj);
                        if(ObjResp.getBoolean("IsValid")) {
                            if (ObjResp.getBoolean("IsAuthorisedUser")) {
                                String orderId =ObjResp.getString("OrderId");
                                // The order id is saved in preferences as well as passed on,
                                // because verifyPayment falls back to the saved value when the
                                // payment response has no txnid.
                                AppUtil.prefs.setOrderId(orderId);
                                // The amount sent is totalAmount from the launching intent, not a
                                // value from the server reply.
                                initiatePayment(orderId,totalAmount);

                            } else {
                                // An unauthorised user is logged out, shown the server message,
                                // and finished together with the same-affinity activities below.
                                AppUtil.logoutUser(EasebuzzOnlinePaymentActivity.this);
                                Toast.makeText(EasebuzzOnlinePaymentActivity.this, ObjResp.getString("Message"), Toast.LENGTH_LONG).show();
                                finishAffinity();
                            }
                        }
                        else{
                            // When IsValid is false, the message is only shown. The activity stays
                            // open with no dialog and no retry.
                            Toast.makeText(EasebuzzOnlinePaymentActivity.this, ObjResp.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (JSONException e) {
                        // A reply that does not parse is only printed. The activity stays open
                        // with the progress dialog already dismissed.
                        e.printStackTrace();
                    }
                }
                else{
                    final AlertDialogBuilder alertDialog =new AlertDialogBuilder(EasebuzzOnlinePaymentActivity.this, 1);
                    // The title is the reason phrase and the code, for example Service Unavailable
                    // - 503.
                    alertDialog.setTitleText(arg1.message()+" - "+arg1.code());
                    alertDialog.setMessage(getString(R.string.error_msg));
                    alertDialog.setPositiveButton(getString(R.string.ok));
                    alertDialog.setNegativeButton(getString(R.string.cancel));
                    alertDialog.setCancelButtonVisible(true);
                    AlertDialogBuilder.DialogButtonListener l1=new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // For a server error, the positive button closes just this activity,
                            // while the transport-failure dialogs use finishAffinity.
                            finish();
                        }
                    };
                    AlertDialogBuilder.DialogButtonListener l2=new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // Retry sends a new order request, then closes the error dialog.
                            requestOrder();
                            alertDialog.closeDialog();
                        }
                    };
                    alertDialog.setPositiveListener(l1);
                    alertDialog.setNegativeListener(l2);
                    alertDialog.show();
                }
            }
        });
    }

    /**
     * Builds the payment report from the JSON the coupons screen returned and posts it to
     * saveOnlinePayment. TransactionStatusCallback keeps the same JSONObject, so its retry buttons
     * can call this method again and rebuild the same request.
     */
    final void verifyPayment(JSONObject response){

        if(progressDialog ==null){
            progressDialog =new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        JsonObject apiRequest =null;

        try{
        String ownerId=AppUtil.prefs.getLoginId();
        String ownerId1=AppUtil.prefs.getLoginId();
        String _sessionId=AppUtil.prefs.getLastLoginTime();

        // trans_id starts as the order id saved by requestOrder and is replaced by txnid when the
        // response has one.
        String trans_id=AppUtil.prefs.getOrderId();
        // Optional fields stay null when their key is missing. has is tested before each
        // getString, because getString throws JSONException on a missing key.
        String easepayId=null;
        if(response.has("txnid")){
            trans_id=response.getString("txnid");
        }
        if(response.has("easepayid")) {
            easepayId = response.getString("easepayid");
        }

        String payment_amount=null;
        if(response.has("amount")){
           payment_amount=response.getString("amount");
        }

        // The currency is fixed as INR rather than read from the response.
        String payment_source="INR";

        // With no status key, the payment is reported as failed, and that also brings in the error
        // fields below.
        String payment_status="failed";
        if(response.has("status")){
            payment_status=response.getString("status");
        }


        String bank_ref_num=null;
        // An empty bank_ref_num is sent as null rather than as an empty string.
        if(response.has("bank_ref_num") && !response.getString("bank_ref_num").isEmpty()){
            bank_ref_num=response.getString("bank_ref_num");
        }

        String bankcode=response.optString("hash", null);
        String mode=null;
        if(response.has("mode")){
            mode=response.getString("mode");
        }

        String PG_TYPE=response.optString("error_Message", null);

        String card_type =null;
        if(response.has("card_type")){
            card_type=response.getString("card_type");
        }

        String billing_email =response.optString("email", null);
        String billing_tel=response.optString("phone", null);
        String error=null;
        String error_Message=null;
        // matches tests the whole string, so only the exact lowercase text success clears the
        // error fields. Success or success_pending takes the else branch and copies error and
        // error_Message from the response.
        if(payment_status.matches("success")){
            error=null;
            error_Message=null;
        }
        else{
            error=response.optString("error", null);
            error_Message=response.optString("error_Message", null);
        }

        String key=response.optString("key", null);
        // The app's own name from resources is sent as cname.
        String cname =getString(R.string.app_name);
        String hash=response.optString("hash", null);

        String offer_key=null;
        if(response.has("mode")) {
            offer_key = response.getString("mode");
        }

        String mobile_txn_id=null;
        if(response.has("gatewayName")){
            mobile_txn_id=response.getString("gatewayName");
        }
        String mobile_status=null;
        if(response.has("card_type")){
            mobile_status=response.getString("card_type");
        }
        String added_on=null;
        if(response.has("addedon")){
            added_on=response.getString("addedon");
        }

        ApiRequestBuilder objReqParam = new ApiRequestBuilder();
        // Both owner arguments carry the same login id. packageId is the 0 fallback when the
        // intent named no package.
        apiRequest = objReqParam.buildPaymentNotificationRequest(
                ownerId,
                _sessionId,
                AppUtil.StatusCodes.statusIdle,
                trans_id,easepayId,payment_amount,payment_source,payment_status,bank_ref_num,bankcode,mode,PG_TYPE,
                card_type,
                billing_email,
                billing_tel,error,error_Message,key,cname,hash,
                offer_key,mobile_txn_id,mobile_status,added_on,
                ownerId1,PG_TYPE,ConfigForAPIURL.requestById,packageId,false);
    }
    catch (Exception e){
        e.printStackTrace();
    }

        ApiService apiService =ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> apiCall =apiService.postRequest(ConfigForAPIURL.saveOnlinePayment,apiRequest);

        // The callback gets the original response, so a retry rebuilds the report from it rather
        // than from saved state.
        apiCall.enqueue(new TransactionStatusCallback(EasebuzzOnlinePaymentActivity.this,response));
    }

    /**
     * Receives the coupons screen's result through resultLauncher. When the result has no data
     * Intent, nothing is done.
     */
    private void onPaymentResult(ActivityResult result){
        Intent data=result.getData();
        if (data != null) {
            String result1 = data.getStringExtra("result");
            // The result txn_session_timeout only shows a toast, and no report is sent for it.
            if (result1.equals("txn_session_timeout")) {
                Toast.makeText(this,"Transaction time out. Please try again.", Toast.LENGTH_SHORT).show();
            } else {
                // Any other result is expected to carry the payment JSON in payment_response. If
                // that text does not parse, the exception is caught and verifyPayment is not
                // called.
                String result_data = data.getStringExtra("payment_response");
                try {
                    JSONObject jsonObj = new JSONObject(result_data);
                    verifyPayment(jsonObj);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Checks the email typed into the update dialog and starts updateEmail. On empty or invalid
     * input the field shows an error and the dialog stays open.
     */
    private void onEmailSubmit(MaterialEditText emailEdit,Dialog dialog,View v){
        String email=emailEdit.getText().toString().trim();
        if(TextUtils.isEmpty(email)){
            emailEdit.setError(getString(R.string.please_provide_email_address));
        }
        else if(!emailEdit.getText().toString().matches("^[a-zA-Z0-9_%+-]+(\\.[a-zA-Z0-9_%+-]+)*@[a-zA-Z0-9-]+(?:\\.[a-zA-Z0-9-]+)*$")){
            emailEdit.setError(getString(R.string.invalid_email));
        }
        else {
            updateEmail(emailEdit.getText().toString().trim());
            // The dialog is dismissed only on valid input, after the trimmed address has been
            // handed to updateEmail.
            dialog.dismiss();
        }
    }

    /**
     * Creates the payment on the server for an order id and an amount. requestedAmount must parse
     * as a float, so a null or non-numeric TotalAmount extra throws NumberFormatException before
     * any request is sent. The reply goes to CouponsLaunchCallback, which keeps both arguments for
     * retries.
     */
    final void initiatePayment(String orderId,String requestedAmount){
        if(progressDialog ==null){
            progressDialog =new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait...");
       if(!isFinishing())
           progressDialog.show();

        // The full name is trimmed once, so the same text goes into both the hashed string and the
        // request.
        String name =AppUtil.prefs.getFullName().trim();

        // Pipe-separated payment fields that are hashed into the request
        String salt= DigestUtil.apiUrl +
                "|"+orderId
                + "|"+Float.parseFloat(requestedAmount)
                + "|"+ packageName
                + "|"+ name
                + "|"+ AppUtil.prefs.getEmail()
                + "|||||||||||"
                + DigestUtil.apiKey;
        // The string joins apiUrl, order id, amount, package name, name and email with pipes, then
        // eleven more pipes (ten empty fields), then apiKey. The amount is the parsed float, so a
        // TotalAmount of 500 appears as 500.0 here and in createPayment. The string is hashed with
        // the algorithm name SHA-512.
        String generatedHash=DigestUtil.hash("SHA-512",salt);

      // The request carries the same parsed amount, package name, name and email as the hashed
      // string, plus the user id, two return addresses and the hash.
      Call<JsonObject> requestData = ApiClient.getInstance().create(ApiService.class).createPayment(orderId,DigestUtil.apiUrl,Float.parseFloat(requestedAmount),packageName,name,AppUtil.prefs.getEmail(),AppUtil.prefs.getUserId(), "https://payments.example/",  "https://payments.example/", generatedHash);
        requestData.enqueue(new CouponsLaunchCallback(EasebuzzOnlinePaymentActivity.this,orderId,requestedAmount));
    }

    /**
     * Cancel in the email dialog closes the activity without sending any request.
     */
    private void onEmailCancel(View v){
        finish();
    }
    /**
     * Reads the intent, registers resultLauncher, and then either starts the order request or asks
     * for an email first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_payment_activity);
        // AppUtil.prefs is a static shared across the app. It is created here only when nothing
        // has set it yet, because requestOrder and the other methods read from it.
        if(AppUtil.prefs ==null)
            AppUtil.prefs =new PrefsManager(this);

        packageId =getIntent().getStringExtra("PackageId");
        // A wallet recharge sends no PackageId: "0" is no package (the report then carries null).
        if(packageId ==null)
            packageId ="0";
        // TotalAmount and PackageName may be absent. initiatePayment later parses TotalAmount as a
        // float.
        totalAmount =getIntent().getStringExtra("TotalAmount");
        packageName = getIntent().getStringExtra("PackageName");

        // Registration happens in onCreate because the activity-result API requires registering
        // before the activity is started. A later call throws IllegalStateException.
        resultLauncher =registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),result -> {onPaymentResult(result);});

        // A stored email lets the flow go straight to requestOrder. An empty one shows the update
        // dialog, whose OK path reaches requestOrder through updateEmail and EmailUpdateCallback.
        if(!AppUtil.prefs.getEmail().isEmpty()) {
            requestOrder();
        }
        else{
            final Dialog dialog=new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.update_email_dialog);
            final MaterialEditText emailEdit =dialog.findViewById(R.id.emailIdEdit);
            Button okButton =dialog.findViewById(R.id.dialog_ok);
            okButton.setOnClickListener(v -> {onEmailSubmit(emailEdit,dialog,v);});
            Button cancelButton=dialog.findViewById(R.id.dialog_cancel);
            cancelButton.setOnClickListener(v -> {onEmailCancel(v);});
            // Touching outside or pressing back does not dismiss the dialog, so the user has to
            // choose OK or Cancel.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }


}
