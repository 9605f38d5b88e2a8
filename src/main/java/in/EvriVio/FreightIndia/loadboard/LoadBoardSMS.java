/*
 * Collects a driver's name and mobile number and a vehicle's category, series and number for one
 * load posting. It checks each value against a pattern and then posts them to the server so that
 * an SMS is sent for that posting. The send button calls validateInputs, which either focuses a
 * failing field or calls sendSms; sendSms builds the request from the fields, the stored login id
 * and last login time, and the intent's PostingId, then enqueues it. The response handler decrypts
 * the body and acts on its IsValid, IsAuthorisedUser and IsSend flags. HTTP and network failures
 * open dialogs that either retry sendSms or close every activity in the task.
 */
package in.EvriVio.FreightIndia.loadboard;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.session.PrefsManager;

import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.AppUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Objects;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;
import app.api.ApiService;
import app.api.ApiRequestBuilder;

import dialog.AlertDialogBuilder;

public class LoadBoardSMS extends Activity {

    /**
     * The five input fields, bound in onCreate; validateInputs and sendSms both read them, so
     * onCreate must have run before either is called.
     */
    MaterialEditText Driver,vehicleNumber,vehicleSeries,vehicleCategory,driverNumber;
    Button sendButton,cancelButton;
    RadioGroup driverTypeGroup;
    RadioButton isDriverRadio,notADriverRadio;
    /**
     * True when the "is driver" radio is unchecked; it is set in onCreate and set again in
     * sendSms, and the value from sendSms is the one sent.
     */
    boolean isNotDriver;

    static {
        // Loads the native library once, when the class is first initialised.
        System.loadLibrary("native-lib");
    }

    /**
     * Runs every check even after one fails, so all errors show at once. Each failing check
     * overwrites focusView, so the failing field checked last (in order: driver number, name,
     * vehicle number, series, category) receives focus. sendSms is called only when no check
     * fails.
     */
    void validateInputs(){
        // Clears errors left from an earlier attempt so that only current failures are marked.
        vehicleCategory.setError(null);
        vehicleSeries.setError(null);
        vehicleNumber.setError(null);
        Driver.setError(null);
        driverNumber.setError(null);

        View focusView=null;
        boolean cancelTask = false;

            // Emptiness is tested on trimmed text, but the pattern below is matched on untrimmed
            // text, so a number with surrounding spaces passes this test and fails the next one.
            if (TextUtils.isEmpty(Objects.requireNonNull(driverNumber.getText()).toString().trim())){
                driverNumber.setError(getString(R.string.please_provide_driver_mobile_number));
                focusView=driverNumber;
                cancelTask=true;
            }else {
                // matches requires the whole string to fit: exactly ten digits with the first one
                // 6 to 9. For example, 9876543210 passes, while 5876543210 or an eleven-digit
                // number fails.
                if (!driverNumber.getText().toString().matches("^[6-9][0-9]{9}")){
                    driverNumber.setError(getString(R.string.please_enter_valid_mobile_number));
                    focusView=driverNumber;
                    cancelTask=true;
                }
            }

        if (TextUtils.isEmpty(Objects.requireNonNull(Driver.getText()).toString().trim())){
            Driver.setError(getString(R.string.please_provide_driver_name));
            focusView=Driver;
            cancelTask=true;
        }else {
            // Allows letters, apostrophe, dot and whitespace, 2 to 20 characters in all; "A.
            // Kumar" passes, "A1" and a single letter fail.
            if (!Driver.getText().toString().matches("^[a-zA-Z'.\\s]{2,20}")){
                Driver.setError(getString(R.string.driver_name_must_have_alphabets_only));
                focusView=Driver;
                cancelTask=true;
            }
        }
        // The vehicle number pattern accepts up to two letters followed by exactly four digits, so
        // "AB1234" and "1234" pass while "ABC1234" and "AB123" fail.
        if (TextUtils.isEmpty(Objects.requireNonNull(vehicleNumber.getText()).toString().trim())){
            vehicleNumber.setError(getString(R.string.required));
            focusView=vehicleNumber;
            cancelTask=true;
        }else {
            //Regex for vehicle number
            if (!vehicleNumber.getText().toString().matches("^[A-Za-z]{0,2}[0-9]{4}")){
                vehicleNumber.setError(getString(R.string.invalid));
                focusView=vehicleNumber;
                cancelTask=true;
            }
        }

        // The series pattern allows any run of letters and digits; its * would also accept empty
        // text, but the emptiness check before it already catches that.
        if (TextUtils.isEmpty(Objects.requireNonNull(vehicleSeries.getText()).toString().trim())){
            vehicleSeries.setError(getString(R.string.required));
            focusView=vehicleSeries;
            cancelTask=true;
        }else {
            //Regex for vehicle series
            if (!vehicleSeries.getText().toString().matches("^[a-zA-Z0-9]*$")){
                vehicleSeries.setError(getString(R.string.invalid));
                focusView=vehicleSeries;
                cancelTask=true;
            }
        }

        // The category pattern has no ^ anchor, but matches still needs the whole text to fit.
        // \040 is an octal escape for a space, so only letters and spaces pass: "Open Truck"
        // passes, "20ft" fails.
        if (TextUtils.isEmpty(Objects.requireNonNull(vehicleCategory.getText()).toString().trim())){
            vehicleCategory.setError(getString(R.string.required));
            focusView= vehicleCategory;
            cancelTask=true;
        }else {
            //Regex for vehicle category
            if (!vehicleCategory.getText().toString().matches("[a-zA-Z\040]*$")){
                vehicleCategory.setError(getString(R.string.invalid));
                focusView= vehicleCategory;
                cancelTask=true;
            }
        }

        // focusView is non-null here because every branch that sets cancelTask also sets it.
        if (cancelTask){
            focusView.requestFocus();
        }
        else {
            sendSms();
        }
    }

    /**
     * Reads the fields fresh on every call, including retries from the error dialogs, so each
     * attempt sends whatever the fields hold at that moment.
     */
    private void sendSms() {

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        String postingId = getIntent().getStringExtra("PostingId");
        String driverName = Objects.requireNonNull(Driver.getText()).toString().trim();
        String vehicleSeriesString = Objects.requireNonNull(vehicleCategory.getText()).toString().trim();
        String vehicleCatString = Objects.requireNonNull(vehicleSeries.getText()).toString().trim();
        String vehicleNumberString = Objects.requireNonNull(vehicleNumber.getText()).toString().trim();
        String driverNum = Objects.requireNonNull(driverNumber.getText()).toString().trim();
        // Recomputed so the flag sent matches the radio state at send time rather than when the
        // screen was created.
        isNotDriver= !(isDriverRadio.isChecked());

        JsonObject request = new ApiRequestBuilder()
                .buildDriverAssignRequest(loginId, lastLoginTime, postingId, driverName, vehicleSeriesString, vehicleCatString, vehicleNumberString, isNotDriver, driverNum);

        //Call the web service
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = api.post(ConfigForAPIURL.sendSmsAgainstLoadPost, request);

        // enqueue runs the request off the main thread; Retrofit on Android delivers these
        // callbacks on the main thread, so the Toasts and dialogs in them are shown from that
        // thread.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The body is read before the code check; it is used only in the 200 branch,
                // because a non-2xx response has no parsed body.
                JsonObject responseBodyEncrypted = response.body();
                //Check server code
                if (response.code()==200){
                    // Only status 200 counts as success; any other code, including other 2xx
                    // codes, goes to the retry dialog.
                    JSONObject jsonObject;
                    try {
                        // decryptResponse turns the encrypted body into a JSONObject; getBoolean
                        // and getString throw if a key is missing or has the wrong type.
                        jsonObject= new ApiRequestBuilder().decryptResponse(responseBodyEncrypted);
                        // Response received
                        boolean isValid=jsonObject.getBoolean("IsValid");
                        // IsValid false shows the server Message for longer. When IsValid is true
                        // but the user is not authorised, the user is logged out and all
                        // activities close. When the user is authorised, IsSend true closes this
                        // screen, and IsSend false keeps it open for another try.
                        if (isValid){
                            boolean isAuthorisedUser=jsonObject.getBoolean("IsAuthorisedUser");
                            if(!isAuthorisedUser){
                                AppUtil.logoutUser(LoadBoardSMS.this);
                                Toast.makeText(LoadBoardSMS.this,jsonObject.getString("Message"),Toast.LENGTH_SHORT).show();
                                // finishAffinity closes this activity and those below it in the
                                // same task, so the user is not left on a screen behind the
                                // logout.
                                LoadBoardSMS.this.finishAffinity();
                            }else {
                                boolean isSend=jsonObject.getBoolean("IsSend");
                                if (isSend){
                                    Toast.makeText(LoadBoardSMS.this,jsonObject.getString("Message"),Toast.LENGTH_SHORT).show();
                                    finish();
                                }else {
                                    Toast.makeText(LoadBoardSMS.this,jsonObject.getString("Message"),Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        else {
                            Toast.makeText(LoadBoardSMS.this,jsonObject.getString("Message"),Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception e){
                        // Any exception from decryption or a missing key is only printed; the user
                        // sees no message and the screen stays open.
                        e.printStackTrace();
                    }
                }
                else {
                    // Error
                    final Dialog dialog = new Dialog(LoadBoardSMS.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView info = (TextView) dialog.findViewById(R.id.dialog_info);
                    TextView header = (TextView) dialog.findViewById(R.id.header);
                    // The header shows the status text and code, for example "Not Found - 404".
                    header.setText(response.message()+" - "+response.code());
                    info.setText(getString(R.string.error_msg));
                    Button btnOK =  dialog.findViewById(R.id.dialog_ok);
                    // OK retries with the current field values; Cancel closes every activity in
                    // the task.
                    btnOK.setOnClickListener(v1 -> {
                        sendSms();
                        dialog.dismiss();
                    });

                    Button btnCancel =  dialog.findViewById(R.id.dialog_cancel);
                    btnCancel.setOnClickListener(v1 ->{
                        LoadBoardSMS.this.finishAffinity();
                    });
                    // The dialog can't be dismissed by Back or by an outside touch, so one of its
                    // two buttons must be chosen.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // SocketTimeoutException is itself an IOException, so it must be tested before the
                // IOException branch to get its own message.
                if (t instanceof SocketTimeoutException){
                    // Time Out
                    final AlertDialogBuilder timeoutDialog = new AlertDialogBuilder(LoadBoardSMS.this,1);
                    timeoutDialog.setMessage("Connection Timeout");
                    timeoutDialog.setTitle(getString(R.string.error_msg));
                    timeoutDialog.setPositiveButton(getString(R.string.ok));
                    timeoutDialog.setNegativeButton(getString(R.string.cancel));
                    timeoutDialog.showCancelButton(true);

                    timeoutDialog.setPositiveListener(alert -> {
                        LoadBoardSMS.this.finishAffinity();
                    });
                    timeoutDialog.setNegativeListener(alert -> {
                        sendSms();
                        timeoutDialog.dismissWithAnimation();
                    });
                    timeoutDialog.show();
                } else if (t instanceof NoConnectionError) {
                    // Same dialog as the timeout case except for the message.
                    final AlertDialogBuilder timeoutDialog = new AlertDialogBuilder(LoadBoardSMS.this,1);
                    timeoutDialog.setMessage("Check your internet connection");
                    timeoutDialog.setTitle(getString(R.string.error_msg));
                    timeoutDialog.setPositiveButton(getString(R.string.ok));
                    timeoutDialog.setNegativeButton(getString(R.string.cancel));
                    timeoutDialog.showCancelButton(true);

                    timeoutDialog.setPositiveListener(alert -> {
                        LoadBoardSMS.this.finishAffinity();
                    });
                    timeoutDialog.setNegativeListener(alert -> {
                        sendSms();
                        timeoutDialog.dismissWithAnimation();
                    });
                    timeoutDialog.show();
                }
                else if (t instanceof IOException) {
                    // Any other IOException, such as an unknown host, gets the same connection
                    // message.
                    final AlertDialogBuilder timeoutDialog = new AlertDialogBuilder(LoadBoardSMS.this,1);
                    timeoutDialog.setMessage("Check your internet connection");
                    timeoutDialog.setTitle(getString(R.string.error_msg));
                    timeoutDialog.setPositiveButton(getString(R.string.ok));
                    timeoutDialog.setNegativeButton(getString(R.string.cancel));
                    timeoutDialog.showCancelButton(true);

                    timeoutDialog.setPositiveListener(alert -> {
                        LoadBoardSMS.this.finishAffinity();
                    });
                    timeoutDialog.setNegativeListener(alert -> {
                        sendSms();
                        timeoutDialog.dismissWithAnimation();
                    });
                    timeoutDialog.show();
                }
                else {
                    // A call cancelled through cancel() only logs and shows no dialog.
                    if(call.isCanceled()){
                        System.out.println("Call was cancelled forcefully");
                    }else {
                        //Generic error handling
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        // Failures that are not I/O errors show the throwable's localized message
                        // in the dialog.
                        final AlertDialogBuilder timeoutDialog = new AlertDialogBuilder(LoadBoardSMS.this,1);
                        timeoutDialog.setMessage("Network Error : "+t.getLocalizedMessage());
                        timeoutDialog.setTitle(getString(R.string.error_msg));
                        timeoutDialog.setPositiveButton(getString(R.string.ok));
                        timeoutDialog.setNegativeButton(getString(R.string.cancel));
                        timeoutDialog.showCancelButton(true);

                        timeoutDialog.setPositiveListener(alert ->{
                            LoadBoardSMS.this.finishAffinity();
                        });
                        timeoutDialog.setNegativeListener(alert ->{
                            sendSms();
                            timeoutDialog.dismissWithAnimation();
                        });
                        timeoutDialog.show();
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.load_view_send_sms);
        // prefs is a shared static; it is created here only if no earlier screen created it, and
        // it must exist before getLoginId below and in sendSms.
        if (AppUtil.prefs==null) {
            AppUtil.prefs=new PrefsManager(this);
        }
        Driver=(MaterialEditText)findViewById(R.id.Driver);
        driverNumber=(MaterialEditText)findViewById(R.id.driverNumner);
        vehicleCategory=(MaterialEditText)findViewById(R.id.v1);
        vehicleSeries=(MaterialEditText)findViewById(R.id.v2);
        vehicleNumber=(MaterialEditText)findViewById(R.id.v3);
        driverTypeGroup=(RadioGroup)findViewById(R.id.radioGroup);
        isDriverRadio=(RadioButton)findViewById(R.id.isDriver);
        notADriverRadio=(RadioButton)findViewById(R.id.notADriver);
        sendButton=(Button)findViewById(R.id.loadViewSend);
        cancelButton=(Button)findViewById(R.id.LoadViewCancel);
        // Read when the screen is created and again before each send.
        isNotDriver= !(isDriverRadio.isChecked());
        //Disable sms option if you are the owner of the post
        String titleLoginID=getIntent().getStringExtra("PostingId");
        // String.matches treats myLoginId as a regular expression, so an id without regex
        // metacharacters matches only an identical PostingId. On a match, the send button is
        // removed from the layout and the user cannot send for their own posting.
        String myLoginId=AppUtil.prefs.getLoginId();

        //Disable sms button if your loginId matches with the posting id
        if(titleLoginID.matches(myLoginId)){
            sendButton.setVisibility(View.GONE);
        }

        // Send only validates; sendSms runs from validateInputs once every field passes.
        sendButton.setOnClickListener( v ->{onSendClicked(v);});
        cancelButton.setOnClickListener(v ->{onCancelClicked(v);});
    }

    private void onSendClicked(View v) {
        validateInputs();
    }
    /**
     * Cancel closes this screen without sending anything.
     */
    private void onCancelClicked (View v ){ finish();}
}
