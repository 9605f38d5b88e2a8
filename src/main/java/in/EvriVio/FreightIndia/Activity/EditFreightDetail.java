package in.EvriVio.FreightIndia.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import toast.ToastHelper;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import dialog.AlertDialogBuilder;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Objects;
import org.json.JSONException;
import org.json.JSONObject;

import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;

import transporter.TransporterPickerDialog;
import transporter.Transporter;

/**
 * Screen that edits one freight detail and posts it. Weight, truck type, both applicable dates and
 * at least one transporter must be set before anything is sent.
 */
public class EditFreightDetail extends FragmentActivity {

    ProgressDialog progressDialog;
    TransporterPickerDialog helper;

    TextView multiSelectErrorView, weightError,dateLabel,toLabel,fromLabel;
    /**
     * Static error views stay referenced after the activity finishes.
     */
    static TextView applicableForError,applicableToError;
    TextView prefTransView;

    ImageButton imageButton;

    MaterialAutoCompleteTextView autoCompleteField,toCityField;

    MaterialEditText contractNoField,valueField,remarksField;

    Spinner freightForSpinner,weightSpinner,truckTypeSpinner,materialSpinner,statusSpinner;

    Button secondButton,addMoreButton;

    ArrayList<Integer> cityIds = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<>();
    int materialIndex=0;
    int destinationId=0;
    ArrayList<String> materialNames = new ArrayList<>();
    ArrayList<String> materialIds = new ArrayList<>();
    ArrayList<String> weightNames = new ArrayList<>();
    ArrayList<String> weightIds = new ArrayList<>();
    ArrayList<String> truckTypeNames = new ArrayList<>();
    ArrayList<String> truckTypeIds = new ArrayList<>();
    int loadQuantity = 0;
    /**
     * Static, so these fields are shared by all instances of this screen.
     */
    static EditText applicableForEdit,applicableToEdit;
    int minLength = 0;
    int maxLength = 0;
    public static long applicableToMinDate;

    ArrayList<Transporter> transporters = new ArrayList<>();
    ArrayList<Integer> freightIds = new ArrayList<>();
    int loadState=0;

    /**
     * Static, so these values are shared by all instances and outlive any one activity. Both are
     * sent in the request as they stand.
     */
    static String applicableForValue,applicableToValue;

    static {
        // Runs once when the class is initialised. If the library is missing, UnsatisfiedLinkError
        // is thrown then.
        System.loadLibrary("native-lib");
    }

    private void sendFreightDetail(){
        // One ProgressDialog is created and then reused across retries.
        if (progressDialog == null){
            progressDialog = new ProgressDialog(this);
        }

        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!isFinishing()) {
            progressDialog.show();
        }
        String customerId = AppUtil.prefs.getLoginId();
        String id = AppUtil.prefs.getUserId();
        // FreightId must arrive as a string extra holding an int. A missing extra throws
        // NullPointerException and a non-numeric one throws NumberFormatException, after the
        // progress dialog is already shown.
        int freightId = Integer.parseInt(Objects.requireNonNull(getIntent().getStringExtra("FreightId")));
        // A missing DetailId is sent as 0.
        int detailId = getIntent().getIntExtra("DetailId",0);
        String customerName = AppUtil.prefs.getLoginId();
        String contractNo = null;
        // The literal text "null" counts as empty, so contractNo is then sent as null.
        if (!Objects.requireNonNull(contractNoField.getText()).toString().isEmpty() && !contractNoField.getText().toString().equals("null")) {
            contractNo = contractNoField.getText().toString().trim();
        }
        String culQuantity = null;
        // A zero quantity is sent as null rather than "0".
        if (loadQuantity != 0){
            culQuantity = String.valueOf(loadQuantity);
        }
        // The selected spinner position, not an entry of materialIds, is sent as culId.
        int culId = materialSpinner.getSelectedItemPosition();
        int culValue = 0 ;
        // Only the part before the first dot is sent, so "1250.75" becomes 1250. That part must
        // parse as an int.
        if (!Objects.requireNonNull(valueField.getText()).toString().isEmpty() && !valueField.getText().toString().equals("null")){
            String s = valueField.getText().toString().trim();
            String[] s1 = s.split("\\.");
            culValue = Integer.parseInt(s1[0]);
        }
        boolean isActive = false;
        // Status position 0 means active; any other position sends inactive.
        if (statusSpinner.getSelectedItemPosition() == 0){
            isActive = true;
        }
        String remarks = remarksField.getText().toString().trim();
        ApiRequestBuilder builder = new ApiRequestBuilder();
        // freightIds goes out as the list's string form, e.g. "[3, 7]".
        JsonObject object = builder.buildFreightRateUpdateRequest(customerId,id,freightId,detailId,customerName,
                contractNo,materialIndex,destinationId,culQuantity,minLength,maxLength,culId,culValue,applicableForValue,
                applicableToValue, isActive,remarks,freightIds.toString(),true);
        ApiService service = ApiClient.getClient().create(ApiService.class);
        (service.postRequest(ConfigForAPIURL.addFreightDetailForCustomer,object)).enqueue(new ApiCallback<JsonObject>() {
            @Override
            public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {
                // The dialog is dismissed before any outcome is handled, so toasts and retry
                // dialogs never appear under it.
                if (!isFinishing() && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                JsonObject object = response.body();
                // Only HTTP 200 is decrypted. Any other code gets a retry dialog titled with the
                // status text and code.
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder builder = new ApiRequestBuilder();
                        JSONObject jsonObject = builder.decryptResponse(object);
                        if (jsonObject.getBoolean("IsValid")) {
                            // An unauthorised user is logged out, and finishAffinity closes every
                            // activity in this task. The server message is still shown as a toast.
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                if (jsonObject.getBoolean("IsSaved")) {
                                    ToastHelper.makeText(EditFreightDetail.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    ToastHelper.makeText(EditFreightDetail.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                AppUtil.logoutUser(EditFreightDetail.this);
                                ToastHelper.makeText(EditFreightDetail.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        } else {
                            ToastHelper.makeText(EditFreightDetail.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Dialog dialog = new Dialog(EditFreightDetail.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView dialog_info = dialog.findViewById(R.id.dialog_info);
                    TextView dialog_Title = dialog.findViewById(R.id.header);
                    dialog_Title.setText(response.message()+" - "+response.code());
                    dialog_info.setText(getString(R.string.error_msg));
                    Button dialog_ok = dialog.findViewById(R.id.dialog_ok);
                    // Retry calls sendFreightDetail again, which rereads the current form fields
                    // instead of resending the earlier body.
                    dialog_ok.setOnClickListener(view -> {
                        sendFreightDetail();
                        dialog.dismiss();
                    });
                    Button dialog_cancel = dialog.findViewById(R.id.dialog_cancel);
                    // Cancel closes every activity in the task, not just this screen.
                    dialog_cancel.setOnClickListener(view -> finishAffinity());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(ApiCall<JsonObject> call, Throwable t) {
                if (!isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // SocketTimeoutException is itself an IOException, so it must be tested before the
                // IOException branch or it would get the plain connection title. The NoConnectionError check
                // also stays ahead of that branch so it keeps its own dialog.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder alertDialog = new AlertDialogBuilder(EditFreightDetail.this, 1);
                    alertDialog.setTitleText("Connection Timeout");
                    alertDialog.setContentText(getString(R.string.error_msg));
                    alertDialog.setConfirmText(getString(R.string.ok));
                    alertDialog.setCancelText(getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setCancelClickListener(alert -> finishAffinity());
                    alertDialog.setConfirmClickListener(alert -> {
                        sendFreightDetail();
                        alertDialog.dismissDialog();
                    });
                    alertDialog.show();
                } else if (t instanceof NoConnectionError) {
                    AlertDialogBuilder alertDialog = new AlertDialogBuilder(EditFreightDetail.this, 1);
                    alertDialog.setTitleText("Check your internet connection");
                    alertDialog.setContentText(getString(R.string.error_msg));
                    alertDialog.setConfirmText(getString(R.string.ok));
                    alertDialog.setCancelText(getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setCancelClickListener(alert -> finishAffinity());
                    alertDialog.setConfirmClickListener(alert -> {
                        sendFreightDetail();
                        alertDialog.dismissDialog();
                    });
                    alertDialog.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder alertDialog = new AlertDialogBuilder(EditFreightDetail.this, 1);
                    alertDialog.setTitleText("Check your internet connection");
                    alertDialog.setContentText(getString(R.string.error_msg));
                    alertDialog.setConfirmText(getString(R.string.ok));
                    alertDialog.setCancelText(getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setCancelClickListener(alert -> finishAffinity());
                    alertDialog.setConfirmClickListener(alert -> {
                        sendFreightDetail();
                        alertDialog.dismissDialog();
                    });
                    alertDialog.show();
                } else {
                    // A cancelled call shows no dialog, only a log line.
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder alertDialog = new AlertDialogBuilder(EditFreightDetail.this, 1);
                        alertDialog.setTitleText("Network Error : " + t.getLocalizedMessage());
                        alertDialog.setContentText(getString(R.string.error_msg));
                        alertDialog.setConfirmText(getString(R.string.ok));
                        alertDialog.setCancelText(getString(R.string.cancel));
                        alertDialog.showCancelButton(true);
                        alertDialog.setCancelClickListener(alert -> finishAffinity());
                        alertDialog.setConfirmClickListener(alert -> {
                            sendFreightDetail();
                            alertDialog.dismissDialog();
                        });
                        alertDialog.show();
                    }
                }
            }
        });
    }
    /**
     * Checks every field except the two autocomplete fields. All checks run, so every error shows
     * at once, and focus ends on the last failing field in check order. focusView is set whenever
     * cancel is set, so requestFocus never gets null.
     */
    private void validateForSend(){
        //all edittext fields are validated here if they are valid or not
        boolean cancel = false;
        View focusView = null;
        // Position 0 counts as no weight, and minLength must also be non-zero. Once shown, this
        // error is not hidden again here.
        if (weightSpinner.getSelectedItemPosition() == 0 || minLength == 0) {
            weightError.setVisibility(View.VISIBLE);
            weightError.setText(getString(R.string.provide_weight));
            focusView = weightSpinner;
            cancel = true;
        }
        if (TextUtils.isEmpty(applicableForEdit.getText().toString())){
            applicableForError.setVisibility(View.VISIBLE);
            applicableForError.setText(getString(R.string.please_select_applicable_date_from));
            applicableForError.setTextSize(12);
            focusView = applicableForEdit;
            cancel = true;
        } else if (!TextUtils.isEmpty(applicableForEdit.getText().toString())){
            applicableForError.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(applicableToEdit.getText().toString())){
            applicableToError.setVisibility(View.VISIBLE);
            applicableToError.setText(getString(R.string.please_select_applicable_date_to));
            applicableToError.setTextSize(12);
            focusView = applicableToEdit;
            cancel = true;
        } else if (!TextUtils.isEmpty(applicableToEdit.getText().toString())){
            applicableToError.setVisibility(View.GONE);
        }
        // The truck type error is written into fromLabel. Like the weight error, it is never
        // hidden here.
        if (truckTypeSpinner.getSelectedItemPosition() == 0 || maxLength == 0) {
            fromLabel.setVisibility(View.VISIBLE);
            fromLabel.setText(getString(R.string.provide_truck_type));
            focusView = truckTypeSpinner;
            cancel = true;
        }
        // At least one transporter id must be chosen.
        if (freightIds.size() == 0){
            multiSelectErrorView.setVisibility(View.VISIBLE);
            multiSelectErrorView.setText(getString(R.string.please_select_atleast_one_transporter));
            focusView = prefTransView;
            cancel = true;
        } else {
            multiSelectErrorView.setVisibility(View.GONE);
        }
        if (cancel){
            // There was an error; don't attempt submit and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // all the fields are valid
            sendFreightDetail();

        }
    }

    /**
     * Same checks as validateForSend, plus the destination and the material autocomplete, then
     * calls submitFreightDetail.
     */
    private void validateForSubmit(){
        //all edittext fields are validated here if they are valid or not
        boolean cancel = false;
        View focusView = null;
        if (weightSpinner.getSelectedItemPosition() == 0 || minLength == 0) {
            weightError.setVisibility(View.VISIBLE);
            weightError.setText(getString(R.string.provide_weight));
            focusView = weightSpinner;
            cancel = true;
        }
        if (TextUtils.isEmpty(applicableForEdit.getText().toString())){
            applicableForError.setVisibility(View.VISIBLE);
            applicableForError.setText(R.string.provide_date);
            applicableForError.setTextSize(12);
            focusView = applicableForEdit;
            cancel = true;
        } else if (!TextUtils.isEmpty(applicableForEdit.getText().toString())){
            applicableForError.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(applicableToEdit.getText().toString())){
            applicableToError.setVisibility(View.VISIBLE);
            applicableToError.setText(R.string.provide_date);
            applicableToError.setTextSize(12);
            focusView = applicableToEdit;
            cancel = true;
        } else if (!TextUtils.isEmpty(applicableToEdit.getText().toString())){
            applicableToError.setVisibility(View.GONE);
        }
        if (truckTypeSpinner.getSelectedItemPosition() == 0 || maxLength == 0) {
            fromLabel.setVisibility(View.VISIBLE);
            fromLabel.setText(getString(R.string.provide_truck_type));
            focusView = truckTypeSpinner;
            cancel = true;
        }
        if (freightIds.size() == 0){
            multiSelectErrorView.setVisibility(View.VISIBLE);
            multiSelectErrorView.setText(getString(R.string.please_select_atleast_one_transporter));
            focusView = prefTransView;
            cancel = true;
        } else {
            multiSelectErrorView.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(toCityField.getText().toString())){
            toCityField.setError(getString(R.string.invalid_city));
            focusView = toCityField;
            cancel = true;
        } else if (destinationId == 0){
            toCityField.setError(getString(R.string.invalid_city));
            focusView = toCityField;
            cancel = true;
        }
        if (TextUtils.isEmpty(autoCompleteField.getText().toString())){
            autoCompleteField.setError(getString(R.string.invalid_city));
            focusView = autoCompleteField;
            cancel = true;
        } else if (materialIndex == 0){
            autoCompleteField.setError(getString(R.string.invalid_city));
            focusView = autoCompleteField;
            cancel = true;
        }
        if (cancel){
            // There was an error; don't attempt submit and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // all the fields are valid
            submitFreightDetail();

        }
    }
}
