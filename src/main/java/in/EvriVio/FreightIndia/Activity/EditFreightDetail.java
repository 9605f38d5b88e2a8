/*
 * Edits one freight rate line: the form is filled from intent extras, city, material, weight,
 * truck type and transporter lists are loaded from the API, and the edited line is posted back.
 * onCreate binds the views and starts the loads. Each list reply fills a pair of parallel name and
 * id lists headed by a placeholder with id "0", sets the spinner and preselects the extra's name.
 * Selection listeners turn spinner positions into ids kept in int fields, and the weight choice
 * drives a second request for truck types. Both buttons validate those fields and post one update
 * request, while the static date fields are shared with the two static date picker fragments.
 */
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import transporter.TransporterPickerDialog;
import transporter.Transporter;
import org.json.JSONArray;
import android.app.DialogFragment;
import android.content.Context;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.DatePicker;
import app.session.PrefsManager;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * All form state lives in instance and static fields that the network callbacks and listeners
 * write directly, so the order in which the loads finish decides what the spinners show.
 */
public class EditFreightDetail extends FragmentActivity {

    /**
     * Created lazily by whichever of loadMaterials, loadTruckTypes, sendFreightDetail or
     * submitFreightDetail runs first, then reused by the others. Each caller sets it
     * non-cancelable and sets its own message before showing it. The title set by loadMaterials
     * stays on the shared dialog for later uses, since no other method sets a title.
     */
    ProgressDialog progressDialog;
    /**
     * Transporter picker, assigned only in loadTransporters2 after the transporter list has
     * loaded; until then it is null, so opening the picker depends on that load having succeeded.
     */
    TransporterPickerDialog helper;

    /**
     * fromLabel is bound to the materialTypeError view but receives the truck type error from both
     * validators; toLabel is bound to truckTypeError and dateLabel to freightForError.
     */
    TextView multiSelectErrorView, weightError,dateLabel,toLabel,fromLabel;
    /**
     * Static because the date picker fragments are static nested classes with no implicit
     * reference to this activity instance, and they hide these error views after a date is picked.
     */
    static TextView applicableForError,applicableToError;
    TextView prefTransView;

    ImageButton imageButton;

    MaterialAutoCompleteTextView autoCompleteField,toCityField;

    MaterialEditText contractNoField,valueField,remarksField;

    Spinner freightForSpinner,weightSpinner,truckTypeSpinner,materialSpinner,statusSpinner;

    Button secondButton,addMoreButton;

    /**
     * cityIds and cityNames are parallel: the id at index i belongs to the name at index i.
     * loadInitialData appends to both, and the adapter shared by the two city fields wraps
     * cityNames itself.
     */
    ArrayList<Integer> cityIds = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<>();
    /**
     * Holds the id of the origin city (the FromCity extra), not a material. It is set by
     * loadInitialData and onOriginItemSelected; 0 means the city is unknown, and validateForSubmit
     * rejects that.
     */
    int materialIndex=0;
    /**
     * Id of the destination city (the ToCity extra), following the same rules as materialIndex.
     */
    int destinationId=0;
    /**
     * Each name list and its id list are rebuilt together by their load method, with a placeholder
     * name and id "0" at index 0. Spinner position i therefore maps to the id at index i in the
     * matching id list, for the material, weight and truck type pairs alike.
     */
    ArrayList<String> materialNames = new ArrayList<>();
    ArrayList<String> materialIds = new ArrayList<>();
    ArrayList<String> weightNames = new ArrayList<>();
    ArrayList<String> weightIds = new ArrayList<>();
    ArrayList<String> truckTypeNames = new ArrayList<>();
    ArrayList<String> truckTypeIds = new ArrayList<>();
    /**
     * Id of the selected material, parsed from materialIds; it is 0 while the placeholder is
     * selected. Both send methods pass it as a string, or as null when it is 0.
     */
    int loadQuantity = 0;
    /**
     * Static for the same reason as the error views. The pickers write the display text here, and
     * the value actually sent is kept in applicableForValue and applicableToValue.
     */
    static EditText applicableForEdit,applicableToEdit;
    /**
     * Id of the selected weight, parsed from weightIds. A value of 0 clears the truck type
     * spinner, and it is passed to the truck type request as the filter.
     */
    int minLength = 0;
    /**
     * Id of the selected truck type, parsed from truckTypeIds; it is 0 while the placeholder is
     * selected.
     */
    int maxLength = 0;
    /**
     * Earliest selectable date of the end date picker, in epoch milliseconds. It is set when a
     * start date is picked and stays 0 until then. Being static, it keeps its value across
     * instances of this screen.
     */
    public static long applicableToMinDate;

    /**
     * Filled from the transporter reply. Entries whose ids appear in the transporterIds extra are
     * flagged selected before the picker is built over this list.
     */
    ArrayList<Transporter> transporters = new ArrayList<>();
    /**
     * Ids of the chosen transporters. It is sent in its toString form, such as "[4, 9]", and both
     * validators require at least one entry.
     */
    ArrayList<Integer> freightIds = new ArrayList<>();
    /**
     * Freight id parsed from the FreightId extra in loadInitialData. submitFreightDetail sends
     * this value, while sendFreightDetail parses the same extra again.
     */
    int loadState=0;

    /**
     * Dates in the form sent to the API, "M d yyyy": month 3, day 5 becomes "3 5" followed by the
     * year. When onCreate cannot parse the extra, this holds the raw extra text instead.
     */
    static String applicableForValue,applicableToValue;

    static {
        // Runs once, when the class is initialised and before any instance exists.
        // System.loadLibrary throws UnsatisfiedLinkError if the named library cannot be found, and
        // that stops the class from loading.
        System.loadLibrary("native-lib");
    }

    /**
     * Posts the form as an update of the FreightId/DetailId line and is called from
     * validateForSend after its checks pass. Every value is read at call time, so a retry started
     * from one of the error dialogs below resends the form's current state, not a stored request.
     */
    private void sendFreightDetail(){
        if (progressDialog == null){
            progressDialog = new ProgressDialog(this);
        }

        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // Showing a dialog on a finishing activity can fail with a window error, hence the guard.
        // The same check protects each dismiss in the callbacks.
        if (!isFinishing()) {
            progressDialog.show();
        }
        // The first two identity values come from saved preferences: the login id and the stored
        // last login time.
        String customerId = AppUtil.prefs.getLoginId();
        String id = AppUtil.prefs.getLastLoginTime();
        // requireNonNull throws if the FreightId extra is missing, and parseInt throws
        // NumberFormatException on non-numeric text, so this path needs that extra as a decimal
        // string.
        int freightId = Integer.parseInt(Objects.requireNonNull(getIntent().getStringExtra("FreightId")));
        // DetailId arrives as an int extra and falls back to 0 when it is absent.
        int detailId = getIntent().getIntExtra("DetailId",0);
        // The login id is passed a second time, in the customer name slot of the builder.
        String customerName = AppUtil.prefs.getLoginId();
        String contractNo = null;
        // The field is disabled and holds the ContractNo extra, or an empty string when that extra
        // was NA. Empty text and the literal text "null" both leave contractNo as null.
        if (!Objects.requireNonNull(contractNoField.getText()).toString().isEmpty() && !contractNoField.getText().toString().equals("null")) {
            contractNo = contractNoField.getText().toString().trim();
        }
        String culQuantity = null;
        // A material id of 0 means the placeholder is selected, so the quantity slot is sent as
        // null rather than "0".
        if (loadQuantity != 0){
            culQuantity = String.valueOf(loadQuantity);
        }
        // The freight-for spinner's position is sent, not an id. onCreate preselects it from the
        // FreightFor extra, which is also a position.
        int culId = freightForSpinner.getSelectedItemPosition();
        int culValue = 0 ;
        // Only the whole-number part is sent, so "1250.75" becomes 1250.
        if (!Objects.requireNonNull(valueField.getText()).toString().isEmpty() && !valueField.getText().toString().equals("null")){
            String s = valueField.getText().toString().trim();
            // parseDouble throws NumberFormatException on text such as "12a", and nothing here
            // catches it.
            culValue = (int) Double.parseDouble(s);
        }
        boolean isActive = false;
        // Status position 0 means active, which matches onCreate: it selects position 0 when the
        // IsActive extra is true.
        if (statusSpinner.getSelectedItemPosition() == 0){
            isActive = true;
        }
        // remarksField is disabled in onCreate, so this is the Remark extra's text, trimmed.
        String remarks = remarksField.getText().toString().trim();
        ApiRequestBuilder builder = new ApiRequestBuilder();
        // Arguments are positional. After the contract fields come the origin and destination city
        // ids, the quantity string, the weight id held in minLength, the truck type id held in
        // maxLength, the freight-for position and the rate. Next are both dates, the active flag,
        // remarks and the transporter id list as a bracketed string, followed by a final true.
        JsonObject object = builder.buildFreightRateUpdateRequest(customerId,id,freightId,detailId,customerName,
                contractNo,materialIndex,destinationId,culQuantity,minLength,maxLength,culId,culValue,applicableForValue,
                applicableToValue, isActive,remarks,freightIds.toString(),true);
        // Sent to addFreightDetailForCustomer through postRequest; submitFreightDetail posts to
        // the same endpoint through postJson.
        ApiService service = ApiClient.getClient().create(ApiService.class);
        (service.postRequest(ConfigForAPIURL.addFreightDetailForCustomer,object)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!isFinishing() && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // The body is used only inside the 200 branch; any other code goes to the retry
                // dialog instead.
                JsonObject object = response.body();
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder builder = new ApiRequestBuilder();
                        // decryptResponse yields the reply as a JSONObject, and the flags are
                        // checked in the order IsValid, IsAuthorisedUser, IsSaved. A missing key
                        // throws JSONException, which is only logged; the form stays open with the
                        // progress dialog already dismissed.
                        JSONObject jsonObject = builder.decryptResponse(object);
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                // Only a saved reply closes the screen. An unsaved one shows the
                                // server message and keeps the form for another try.
                                if (jsonObject.getBoolean("IsSaved")) {
                                    Toast.makeText(EditFreightDetail.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    Toast.makeText(EditFreightDetail.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // An unauthorised user is logged out, and finishAffinity then
                                // closes every activity in this task, so the toast is shown just
                                // before the screen goes.
                                AppUtil.logoutUser(EditFreightDetail.this);
                                Toast.makeText(EditFreightDetail.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        } else {
                            Toast.makeText(EditFreightDetail.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Non-200 codes get a dialog titled with the HTTP message and code, such as
                    // "Not Found - 404". OK resends the current form, Cancel closes the whole
                    // task, and neither a touch outside nor back can dismiss it.
                    Dialog dialog = new Dialog(EditFreightDetail.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView dialog_info = dialog.findViewById(R.id.dialog_info);
                    TextView dialog_Title = dialog.findViewById(R.id.header);
                    dialog_Title.setText(response.message()+" - "+response.code());
                    dialog_info.setText(getString(R.string.error_msg));
                    Button dialog_ok = dialog.findViewById(R.id.dialog_ok);
                    dialog_ok.setOnClickListener(view -> {
                        sendFreightDetail();
                        dialog.dismiss();
                    });
                    Button dialog_cancel = dialog.findViewById(R.id.dialog_cancel);
                    dialog_cancel.setOnClickListener(view -> finishAffinity());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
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
                    // A cancelled call is only logged, with no dialog and no retry; the progress
                    // dialog was already dismissed above.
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
     * Checks what the Add More path needs (weight, both dates, truck type and at least one
     * transporter) and calls sendFreightDetail only when all of them pass. Each failing check sets
     * cancel and overwrites focusView, so focus lands on the last failing field in check order.
     * For example, with both dates empty and no transporter chosen, focus goes to prefTransView.
     */
    private void validateForSend(){
        //all edittext fields are validated here if they are valid or not
        boolean cancel = false;
        View focusView = null;
        // A weight passes only when a real entry is selected and its parsed id is non-zero.
        if (weightSpinner.getSelectedItemPosition() == 0 || minLength == 0) {
            weightError.setVisibility(View.VISIBLE);
            weightError.setText(getString(R.string.provide_weight));
            focusView = weightSpinner;
            cancel = true;
        }
        // The text checked is the display text, which onCreate fills from the date extras, so a
        // prefilled date passes without the picker ever being opened.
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
        // The truck type message is written into fromLabel, the view bound to materialTypeError in
        // onCreate.
        if (truckTypeSpinner.getSelectedItemPosition() == 0 || maxLength == 0) {
            fromLabel.setVisibility(View.VISIBLE);
            fromLabel.setText(getString(R.string.provide_truck_type));
            focusView = truckTypeSpinner;
            cancel = true;
        }
        // freightIds starts from the transporterIds extra and is replaced by each picker
        // selection, so emptying the selection fails this check.
        if (freightIds.size() == 0){
            multiSelectErrorView.setVisibility(View.VISIBLE);
            multiSelectErrorView.setText(getString(R.string.please_select_atleast_one_transporter));
            focusView = prefTransView;
            cancel = true;
        } else {
            multiSelectErrorView.setVisibility(View.GONE);
        }
        // Every branch that sets cancel also sets focusView, so focusView is non-null whenever
        // cancel is true.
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
     * Runs the same checks as validateForSend, using provide_date for the date messages, adds both
     * cities, and then calls submitFreightDetail. The city fields are disabled, so their ids come
     * only from the lookup in loadInitialData. If that lookup failed or a name was missing from
     * the list, the id is 0 and submission stops here with the invalid city message.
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
        // An empty destination text and an unknown destination id of 0 are reported with the same
        // message.
        if (TextUtils.isEmpty(toCityField.getText().toString())){
            toCityField.setError(getString(R.string.invalid_city));
            focusView = toCityField;
            cancel = true;
        } else if (destinationId == 0){
            toCityField.setError(getString(R.string.invalid_city));
            focusView = toCityField;
            cancel = true;
        }
        // autoCompleteField is the origin city and materialIndex holds its id. This check runs
        // last, so an origin error takes the focus over any earlier failure.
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
    /**
     * Second references to the rate and remarks views, set by chained assignment in onCreate.
     * submitFreightDetail reads these, while sendFreightDetail reads valueField and remarksField,
     * which are the same objects.
     */
    MaterialEditText fieldTwo, fieldThree;
    static TextView headerLabel;
    static EditText searchEditText;

    // Fetches the material list and fills the material spinner; the first entry is the "select" placeholder with id "0".
    private void loadMaterials() {
        // Reuses the shared progress dialog and is the only caller that gives it a title.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setTitle(getString(R.string.download_file));
        progressDialog.setMessage(getString(R.string.please_wait_colon));

        if (!isFinishing()) {
            progressDialog.show();
        }
        String mrn = AppUtil.prefs.getLoginId();
        String otp = AppUtil.prefs.getLastLoginTime();
        // The login id and the stored last login time identify the caller in the material request.
        JsonObject loadTypesObj = new ApiRequestBuilder().buildLoadTypeRequest(mrn, otp, false);

        ApiClient.getClient()
                .create(ApiService.class)
                .post(ConfigForAPIURL.materials, loadTypesObj)
                .enqueue(new Callback<JsonObject>() {

                    // Chooses a dialog by the failure's type. In every dialog, OK restarts
                    // loadMaterials and Cancel closes the whole task with finishAffinity, so the
                    // user either retries or leaves the app.
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (!isFinishing()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }

                        if (t instanceof SocketTimeoutException) {
                            final AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                            alert.setTitleText("Connection Timeout");
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    loadMaterials();
                                    // The retry is started before the alert is dismissed; the new
                                    // request shows the progress dialog again.
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        } else if (t instanceof NoConnectionError) {
                            final AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                            alert.setTitleText("Check your internet connection");
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    loadMaterials();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        } else if (t instanceof IOException) {
                            final AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                            alert.setTitleText("Check your internet connection");
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    loadMaterials();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        } else if (call.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        } else {
                            System.out.println("Network Error :: " + t.getLocalizedMessage());
                            final AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                            alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    loadMaterials();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        }
                    }

                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (!isFinishing()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        JsonObject obj = response.body();
                        if (response.code() == 200) {
                            try {
                                JSONObject mainObj = new ApiRequestBuilder().decryptResponse(obj);

                                if (mainObj.getBoolean("IsValid")) {
                                    if (mainObj.getBoolean("IsAuthorisedUser")) {
                                        // The Materials value is read as a string and parsed into
                                        // an array. Each element must carry Name and Id, or a
                                        // JSONException ends parsing and is only logged.
                                        JSONArray allMaterial = new JSONArray(mainObj.getString("Materials"));
                                        // New lists are created, then the placeholder name with id
                                        // "0" goes to index 0 so positions line up. For one
                                        // element with Name Steel and Id 12, the lists become
                                        // [select, Steel] and ["0", "12"].
                                        materialNames = new ArrayList<>();
                                        materialIds = new ArrayList<>();
                                        materialNames.add(getString(R.string.select_material));
                                        materialIds.add("0");
                                        for (int i = 0; i < allMaterial.length(); i++) {
                                            JSONObject jsonObject = allMaterial.getJSONObject(i);
                                            materialNames.add(jsonObject.getString("Name"));
                                            materialIds.add(jsonObject.getString("Id"));
                                        }
                                        // Builds the adapter over the new name list and preselects
                                        // the MaterialName extra, which lets the selection
                                        // listener set loadQuantity from the matching id.
                                        populateMaterialSpinner();
                                    } else {
                                        AppUtil.logoutUser(EditFreightDetail.this);
                                        Toast.makeText(EditFreightDetail.this, mainObj.getString("Message"), Toast.LENGTH_SHORT).show();
                                        finishAffinity();
                                    }
                                } else {
                                    Toast.makeText(EditFreightDetail.this, mainObj.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A non-200 reply gets the same retry-or-close dialog as the send
                            // paths, here retrying loadMaterials.
                            final Dialog dialog = new Dialog(EditFreightDetail.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_demo);
                            TextView info = dialog.findViewById(R.id.dialog_info);
                            TextView header = dialog.findViewById(R.id.header);
                            header.setText(response.message() + " - " + response.code());
                            info.setText(getString(R.string.error_msg));
                            Button proceed = dialog.findViewById(R.id.dialog_ok);
                            proceed.setOnClickListener(v -> {
                                loadMaterials();
                                dialog.dismiss();
                            });
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            Button cancel = dialog.findViewById(R.id.dialog_cancel);
                            cancel.setOnClickListener(v -> finishAffinity());
                            dialog.show();
                        }
                    }

                });
    }

    // Fetches the transporter list; retries or closes the app on failure.
    private void loadTransporters() {

        // No progress dialog is shown for this request, so neither callback has one to dismiss.
        String mrn = AppUtil.prefs.getLoginId();
        String otp = AppUtil.prefs.getLastLoginTime();
        JsonObject transportObj = new ApiRequestBuilder().buildProfileCheckRequest(mrn, otp);

        // The reply is expected to list Id and Name pairs under AllTransporterData.
        ApiClient.getClient()
                .create(ApiService.class)
                .post(ConfigForAPIURL.allAssignTransporterByLoginId, transportObj)
                .enqueue(new Callback<JsonObject>() {

                    // Same retry-or-close dialogs as the other loads; OK restarts
                    // loadTransporters.
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (t instanceof SocketTimeoutException) {
                            final AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                            alert.setTitleText("Connection Timeout");
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    loadTransporters();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        } else if (t instanceof NoConnectionError) {
                            final AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                            alert.setTitleText("Check your internet connection");
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    loadTransporters();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        } else if (t instanceof IOException) {
                            final AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                            alert.setTitleText("Check your internet connection");
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    loadTransporters();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        } else if (call.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        } else {
                            System.out.println("Network Error :: " + t.getLocalizedMessage());
                            final AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                            alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    loadTransporters();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        }
                    }

                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        JsonObject obj = response.body();
                        if (response.code() == 200) {
                            try {

                                // The list is replaced before parsing, so each successful reply
                                // starts from an empty list instead of appending to an earlier
                                // one.
                                transporters = new ArrayList<>();

                                JSONObject mainObj = new ApiRequestBuilder().decryptResponse(obj);
                                if (mainObj.getBoolean("IsValid")) {
                                    if (mainObj.getBoolean("IsAuthorisedUser")) {
                                        JSONArray allTransporter = new JSONArray(mainObj.getString("AllTransporterData"));
                                        for (int i = 0; i < allTransporter.length(); i++) {
                                            JSONObject transporterJsObj = allTransporter.getJSONObject(i);
                                            // getInt throws if an Id is not numeric; the
                                            // JSONException ends parsing and is logged, and the
                                            // picker is not built.
                                            transporters.add(new Transporter(transporterJsObj.getInt("Id"), transporterJsObj.getString("Name")));
                                        }
                                        // Preselection and the picker need the complete list, so
                                        // they are built only after every element has been parsed.
                                        loadTransporters2();
                                    } else {
                                        AppUtil.logoutUser(EditFreightDetail.this);
                                        Toast.makeText(EditFreightDetail.this, mainObj.getString("Message"), Toast.LENGTH_SHORT).show();
                                        finishAffinity();
                                    }
                                } else {
                                    Toast.makeText(EditFreightDetail.this, mainObj.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            final Dialog dialog = new Dialog(EditFreightDetail.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_demo);
                            TextView info = dialog.findViewById(R.id.dialog_info);
                            TextView header = dialog.findViewById(R.id.header);
                            header.setText(response.message() + " - " + response.code());
                            info.setText(getString(R.string.error_msg));

                            Button proceed = dialog.findViewById(R.id.dialog_ok);
                            proceed.setOnClickListener(v -> {
                                loadTransporters();
                                dialog.dismiss();
                            });
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            Button cancel = dialog.findViewById(R.id.dialog_cancel);
                            cancel.setOnClickListener(v -> finishAffinity());
                            dialog.show();
                        }
                    }

                });
    }
    static TextView headerView;

    /**
     * Requests the truck types for the weight id held in minLength, so a weight must already be
     * chosen; the weight listener calls it for each non-zero weight. Like loadWeights, it sends
     * the stored user id where the other loads send the last login time.
     */
    private void loadTruckTypes() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!isFinishing()) {
            progressDialog.show();
        }

        String apiKey = AppUtil.prefs.getLoginId();
        String userId = AppUtil.prefs.getUserId();

        // minLength is read when the request is built, so a retry from an error dialog uses
        // whichever weight is selected at that moment.
        JsonObject params = new ApiRequestBuilder().buildWeightRequest(apiKey, userId, minLength);

        ApiClient.getClient().create(ApiService.class).post(ConfigForAPIURL.truckTypesByWeightId, params)
                .enqueue(new Callback<JsonObject>() {
                    // Dismisses the shared progress dialog, then offers the same retry-or-close
                    // choices as the other loads, retrying loadTruckTypes.
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {

                        if (!isFinishing() && progressDialog.isShowing())
                            progressDialog.dismiss();
                        if (t instanceof SocketTimeoutException) {

                            AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                            alert.setTitleText("Connection Timeout");
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadTruckTypes();
                                    alert.dismissDialog();
                                }
                            });
                            alert.show();
                        } else if (t instanceof NoConnectionError) {

                            AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                            alert.setTitleText("Check your internet connection");
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadTruckTypes();
                                    alert.dismissDialog();
                                }
                            });
                            alert.show();
                        } else if (t instanceof IOException) {
                            AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                            alert.setTitleText("Check your internet connection");
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {

                                    loadTruckTypes();
                                    alert.dismissDialog();
                                }
                            });
                            alert.show();
                        } else {
                            if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                //Generic error handling
                                System.out.println("Network Error :: " + t.getLocalizedMessage());
                                AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                                alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                                alert.setContentText(getString(R.string.error_msg));
                                alert.setConfirmText(getString(R.string.ok));
                                alert.setCancelText(getString(R.string.cancel));
                                alert.showCancelButton(true);
                                alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        finishAffinity();
                                    }
                                });
                                alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        loadTruckTypes();
                                        alert.dismissDialog();
                                    }
                                });
                                alert.show();
                            }
                        }
                    }

                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (!isFinishing() && progressDialog.isShowing())
                            progressDialog.dismiss();

                        JsonObject result = response.body();
                        int code = response.code();
                        if (code == 200) {
                            try {
                                JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(result);
                                if (jsonObject.getBoolean("IsValid")) {
                                    if (jsonObject.getBoolean("IsAuthorisedUser")) {

                                        // The list is rebuilt with the select placeholder and id
                                        // "0" first, which matches the truck type listener's
                                        // mapping of position 0 to a maxLength of 0.
                                        JSONArray dataArray = new JSONArray(jsonObject.getString("TruckTypes"));
                                        truckTypeNames = new ArrayList<>();
                                        truckTypeIds = new ArrayList<>();
                                        truckTypeNames.add(getString(R.string.select_truck_type));
                                        truckTypeIds.add("0");

                                        for (int i = 0; i < dataArray.length(); i++) {
                                            JSONObject destObj = dataArray.getJSONObject(i);
                                            truckTypeNames.add(destObj.getString("Name"));
                                            truckTypeIds.add(destObj.getString("Id"));
                                        }
                                        // Preselects the TruckTypeName extra by looking its name
                                        // up in the freshly built list.
                                        populateTruckTypeSpinner();
                                    } else {
                                        AppUtil.logoutUser(EditFreightDetail.this);
                                        Toast.makeText(EditFreightDetail.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                        finishAffinity();
                                    }
                                } else {
                                    Toast.makeText(EditFreightDetail.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {

                            final Dialog dialog = new Dialog(EditFreightDetail.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_demo);
                            TextView errorMsg = (TextView) dialog.findViewById(R.id.dialog_info);
                            TextView headerText = (TextView) dialog.findViewById(R.id.header);
                            headerText.setText(response.message() + " - " + response.code());
                            errorMsg.setText(getString(R.string.error_msg));
                            Button retry = (Button) dialog.findViewById(R.id.dialog_ok);
                            retry.setOnClickListener(view -> {
                                loadTruckTypes();
                                dialog.dismiss();
                            });
                            Button exit = (Button) dialog.findViewById(R.id.dialog_cancel);
                            exit.setOnClickListener(view -> finishAffinity());
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.show();
                        }

                    }
                });
    }

    /**
     * Loads the weight list without a progress dialog. A successful reply feeds
     * populateWeightSpinner, whose preselection starts the truck type chain through the weight
     * listener.
     */
    private void loadWeights() {
        String apiKey = AppUtil.prefs.getLoginId();
        String userId = AppUtil.prefs.getUserId();

        JsonObject params = new ApiRequestBuilder().buildLoadTypeUpdateRequest(apiKey, userId, false);

        ApiClient.getClient().create(ApiService.class).post(ConfigForAPIURL.weights, params)
                .enqueue(new Callback<JsonObject>() {
                    // No progress dialog to dismiss here, because loadWeights shows none. The
                    // dialogs retry loadWeights or close the task.
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {


                        if (t instanceof SocketTimeoutException) {

                            AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                            alert.setTitleText("Connection Timeout");
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadWeights();
                                    alert.dismissDialog();
                                }
                            });
                            alert.show();
                        } else if (t instanceof NoConnectionError) {

                            AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                            alert.setTitleText("Check your internet connection");
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadWeights();
                                    alert.dismissDialog();
                                }
                            });
                            alert.show();
                        } else if (t instanceof IOException) {
                            AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                            alert.setTitleText("Check your internet connection");
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadWeights();
                                    alert.dismissDialog();
                                }
                            });
                            alert.show();
                        } else {
                            if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                //Generic error handling
                                System.out.println("Network Error :: " + t.getLocalizedMessage());
                                AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                                alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                                alert.setContentText(getString(R.string.error_msg));
                                alert.setConfirmText(getString(R.string.ok));
                                alert.setCancelText(getString(R.string.cancel));
                                alert.showCancelButton(true);
                                alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        finishAffinity();
                                    }
                                });
                                alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        loadWeights();
                                        alert.dismissDialog();
                                    }
                                });
                                alert.show();
                            }
                        }
                    }

                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                        JsonObject result = response.body();
                        int code = response.code();
                        if (code == 200) {
                            try {
                                JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(result);
                                if (jsonObject.getBoolean("IsValid")) {
                                    if (jsonObject.getBoolean("IsAuthorisedUser")) {

                                        // Parsed like the other lists, placeholder first, so
                                        // position 0 parses to a minLength of 0 in the weight
                                        // listener.
                                        JSONArray dataArray = new JSONArray(jsonObject.getString("Weights"));
                                        weightNames = new ArrayList<>();
                                        weightIds = new ArrayList<>();

                                        weightNames.add(getString(R.string.select_weight));
                                        weightIds.add("0");
                                        for (int i = 0; i < dataArray.length(); i++) {
                                            JSONObject destObj = dataArray.getJSONObject(i);
                                            weightNames.add(destObj.getString("Name"));
                                            weightIds.add(destObj.getString("Id"));
                                        }
                                        populateWeightSpinner();
                                    } else {
                                        AppUtil.logoutUser(EditFreightDetail.this);
                                        Toast.makeText(EditFreightDetail.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                        finishAffinity();
                                    }
                                } else {
                                    Toast.makeText(EditFreightDetail.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {

                            final Dialog dialog = new Dialog(EditFreightDetail.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_demo);
                            TextView errorMsg = (TextView) dialog.findViewById(R.id.dialog_info);
                            TextView headerText = (TextView) dialog.findViewById(R.id.header);
                            headerText.setText(response.message() + " - " + response.code());
                            errorMsg.setText(getString(R.string.error_msg));
                            Button retry = (Button) dialog.findViewById(R.id.dialog_ok);
                            retry.setOnClickListener(view -> {
                                loadWeights();
                                dialog.dismiss();
                            });
                            Button exit = (Button) dialog.findViewById(R.id.dialog_cancel);
                            exit.setOnClickListener(view -> finishAffinity());
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.show();
                        }

                    }

                });
    }

    /**
     * Maps a picked origin name back to its id by looking it up in cityNames and stores the id in
     * materialIndex. A duplicated name resolves to the id of its first occurrence. The soft
     * keyboard is then hidden through the window token of the currently focused view.
     */
    private void onOriginItemSelected(AdapterView parent, View view, int position, long id) {
        String cityName = (String) parent.getItemAtPosition(position);
        int index = cityNames.indexOf(cityName);
        materialIndex = cityIds.get(index);
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Performs the same lookup for the destination and stores the id in destinationId; a
     * duplicated name again resolves to its first occurrence.
     */
    private void onDestinationItemSelected(AdapterView parent, View view, int position, long id) {
        String cityName = (String) parent.getItemAtPosition(position);
        int index = cityNames.indexOf(cityName);
        destinationId = cityIds.get(index);
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Opens the start date picker only on finger lift, so one tap opens one picker. Returning
     * false leaves the touch to the EditText's own handling. The error hint is hidden on every
     * touch event, including the down event.
     */
    private boolean onApplicableForTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            showApplicableForPicker();
        }
        applicableForError.setVisibility(View.GONE);
        return false;
    }

    /**
     * Same handling for the end date field, opening the end date picker on finger lift.
     */
    private boolean onApplicableToTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            showApplicableToPicker();
        }
        applicableToError.setVisibility(View.GONE);
        return false;
    }

    /**
     * Hides the transporter error and opens the picker; helper is assigned only in
     * loadTransporters2.
     */
    private void onMultiSelectErrorClicked(View v) {
        multiSelectErrorView.setVisibility(View.GONE);
        helper.show(getSupportFragmentManager(), "multiSelectDialog");
    }

    /**
     * Uses the platform fragment manager because the date picker fragments extend
     * android.app.DialogFragment, while the transporter picker is shown through the support
     * manager.
     */
    private void showApplicableForPicker() {
        DialogFragment newFragment = new ApplicableForPickerFragment();
        newFragment.show(getFragmentManager(), "Date Picker");
    }

    private void showApplicableToPicker() {
        DialogFragment newFragment = new ApplicableToPickerFragment();
        newFragment.show(getFragmentManager(), "Date Picker");
    }

    /**
     * The MaterialName extra is looked up only when it is present, non-empty and not the text
     * "null"; otherwise the spinner stays on whatever the adapter selects first.
     */
    private void populateMaterialSpinner() {
        ArrayAdapter<String> materialAdapter = new ArrayAdapter<>(this, R.layout.custom_spinner, materialNames);
        materialSpinner.setAdapter(materialAdapter);
        if (!(getIntent().getStringExtra("MaterialName") == null || getIntent().getStringExtra("MaterialName").isEmpty() || getIntent().getStringExtra("MaterialName").equals("null")))
            materialSpinner.setSelection(materialNames.indexOf(getIntent().getStringExtra("MaterialName")));
    }

    /**
     * The TruckTypeName extra is looked up directly, without the presence check the material
     * spinner uses.
     */
    private void populateTruckTypeSpinner() {
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, R.layout.custom_spinner, truckTypeNames);
        truckTypeSpinner.setAdapter(typeAdapter);
        truckTypeSpinner.setSelection(truckTypeNames.indexOf(getIntent().getStringExtra("TruckTypeName")));
    }

    /**
     * Preselecting the WeightName extra lets the weight listener set minLength and load the truck
     * types for that weight.
     */
    private void populateWeightSpinner() {
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, R.layout.custom_spinner, weightNames);
        weightSpinner.setAdapter(typeAdapter);
        weightSpinner.setSelection(weightNames.indexOf(getIntent().getStringExtra("WeightName")));
    }

    /**
     * Applies the edited line's current transporters to the loaded list, then builds the picker.
     * The transporterIds extra is a JSON array of ints: each id is appended to freightIds, and the
     * first transporter with that id is flagged selected. The transporterNames extra is a JSON
     * array of names joined for the label, so ["A","B"] shows "A, B". A JSONException from either
     * extra skips the rest of the try block, but the picker is still built.
     */
    private void loadTransporters2() {
        JSONArray freightIdsArray, transporterNameIdsArray;
        String transporterNames = null;
        try {
            // Mark the transporters already chosen for this freight as selected
            freightIdsArray = new JSONArray(getIntent().getStringExtra("transporterIds"));
            for (int i = 0; i < freightIdsArray.length(); i++) {
                freightIds.add(freightIdsArray.getInt(i));
                for (int x = 0; x < transporters.size(); x++) {
                    if (transporters.get(x).getId() == freightIdsArray.getInt(i)) {
                        transporters.get(x).setSelected(Boolean.TRUE);
                        break;
                    }
                }
            }
            transporterNameIdsArray = new JSONArray(getIntent().getStringExtra("transporterNames"));
            for (int i = 0; i < transporterNameIdsArray.length(); i++) {
                // The first name starts the string, and each later name is prefixed with a comma
                // and a space.
                if (transporterNames != null)
                    transporterNames = transporterNames + ", " + transporterNameIdsArray.getString(i);
                else
                    transporterNames = transporterNameIdsArray.getString(i);
            }
            // When the names array is empty, the label keeps the text it already had.
            if (transporterNames != null) prefTransView.setText(transporterNames);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Minimum 0 and maximum equal to the list size allow picking none or all entries. The ids
        // gathered above become the initial selection.
        helper = new TransporterPickerDialog()
                .setTitle(getString(R.string.preferred_transporter))
                .setTitleSize(25.0F).setDoneLabel(getString(R.string.done))
                .setCancelLabel(getString(R.string.cancel))
                .setMinSelection(0)
                .setMaxSelection(transporters.size())
                .setSelectedIds(freightIds)
                .setItems(transporters)
                .setSelectionListener(new TransporterPickerDialog.SelectionListener() {

                    @Override
                    public void onSelectionChanged(ArrayList<Integer> selectedList, ArrayList<String> list2, String string) {
                        // Replaces freightIds with the picked ids. The label is set inside the
                        // loop, so an empty pick leaves freightIds empty while the label keeps its
                        // previous text.
                        freightIds = new ArrayList<>();
                        for (int i = 0; i < selectedList.size(); i++) {
                            freightIds.add(selectedList.get(i));
                            prefTransView.setText(string);
                        }
                    }

                    // Cancelling the picker changes nothing here.
                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Posts the form as an update through postJson and is called from validateForSubmit. It
     * matches sendFreightDetail except for three values: the freight id comes from loadState, the
     * customer slot carries the stored user id instead of the login id, and the final flag is the
     * local isActive, which is always true.
     */
    private void submitFreightDetail() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!isFinishing()) progressDialog.show();
        String loginId = AppUtil.prefs.getLoginId();
        // role holds the stored last login time, the same value sendFreightDetail passes in its
        // second slot.
        String role = AppUtil.prefs.getLastLoginTime();
        String saveFreightFor = AppUtil.prefs.getUserId();
        String contractNo = null;
        int offeredRate, deliveryPreference;
        boolean isOpen;
        String remarks;
        // Empty text and the text "null" both leave contractNo as null, as in sendFreightDetail.
        if (!contractNoField.getText().toString().isEmpty() && !contractNoField.getText().toString().equals("null"))
            contractNo = contractNoField.getText().toString().trim();
        String requiredTonnage = null;

        // As in sendFreightDetail, the placeholder material id of 0 sends a null quantity.
        if (loadQuantity != 0) requiredTonnage = String.valueOf(loadQuantity);
        deliveryPreference = freightForSpinner.getSelectedItemPosition();
        // Only the whole-number part of the offered rate is sent
        if (!fieldTwo.getText().toString().isEmpty() && !fieldTwo.getText().toString().equals("null"))
            offeredRate = (int) Double.parseDouble(fieldTwo.getText().toString().trim());
        else
            offeredRate = 0;
        // Position 0 of the status spinner, which onCreate disables, maps to open.
        isOpen = statusSpinner.getSelectedItemPosition() == 0;
        remarks = fieldThree.getText().toString().trim();
        // freightIds in toString form, such as "[4, 9]", is what the builder receives.
        String preferredTrans = freightIds.toString();
        boolean isActive = true;
        // DetailId is read from the intent again, falling back to 0 when absent.
        JsonObject object = new ApiRequestBuilder().buildFreightRateUpdateRequest(loginId, role, loadState, getIntent().getIntExtra("DetailId", 0), saveFreightFor, contractNo, materialIndex, destinationId, requiredTonnage, minLength, maxLength, deliveryPreference, offeredRate, applicableForValue, applicableToValue, isOpen, remarks, preferredTrans, isActive);
        ApiClient.getClient().create(ApiService.class).postJson(ConfigForAPIURL.addFreightDetailForCustomer,
                object).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!isFinishing() && progressDialog.isShowing()) progressDialog.dismiss();
                JsonObject jsonObject = response.body();
                if (response.code() == 200) {
                    try {
                        JSONObject decryptedObject = new ApiRequestBuilder().decryptResponse(jsonObject);
                        if (decryptedObject.getBoolean("IsValid")) {
                            if (decryptedObject.getBoolean("IsAuthorisedUser")) {
                                // A saved reply shows the server message in a long toast and
                                // returns to the previous screen.
                                if (decryptedObject.getBoolean("IsSaved")) {
                                    Toast.makeText(EditFreightDetail.this, decryptedObject.getString("Message"), Toast.LENGTH_LONG).show();
                                    finish();
                                } else {
                                    Toast.makeText(EditFreightDetail.this, decryptedObject.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                AppUtil.logoutUser(EditFreightDetail.this);
                                Toast.makeText(EditFreightDetail.this, decryptedObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        } else {
                            Toast.makeText(EditFreightDetail.this, decryptedObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    final Dialog dialog = new Dialog(EditFreightDetail.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView text = dialog.findViewById(R.id.dialog_info);
                    TextView header = dialog.findViewById(R.id.header);
                    header.setText(response.message() + " - " + response.code());
                    text.setText(getString(R.string.error_msg));
                    Button dialogOk = dialog.findViewById(R.id.dialog_ok);
                    // Retry and cancel run through onRetry and onDialogCancel, private helpers of
                    // this callback object.
                    dialogOk.setOnClickListener(view -> onRetry(dialog, view));
                    Button dialogCancel = dialog.findViewById(R.id.dialog_cancel);
                    dialogCancel.setOnClickListener(view -> onDialogCancel(view));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            // Every failure dialog retries submitFreightDetail itself, so a retry reads the form
            // again rather than resending the first request.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable error) {
                if (!isFinishing() && progressDialog.isShowing()) progressDialog.dismiss();
                if (error instanceof SocketTimeoutException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                    // Set dialog title and message
                    alert.setTitleText("Connection Timeout");
                    alert.setContentText(getString(R.string.error_msg));
                    // Set positive button (OK)
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    // Customize Option Buttons
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            submitFreightDetail();
                            alert.dismissAlert();
                        }
                    });
                    // Display dialog
                    alert.show();
                } else if (error instanceof NoConnectionError) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                    // Set dialog title and message
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(getString(R.string.error_msg));
                    // Set positive button (OK)
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    // Customize Option Buttons
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            submitFreightDetail();
                            alert.dismissAlert();
                        }
                    });
                    // Display dialog
                    alert.show();
                } else if (error instanceof IOException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                    // Set dialog title and message
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(getString(R.string.error_msg));
                    // Set positive button (OK)
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    // Customize Option Buttons
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            submitFreightDetail();
                            alert.dismissAlert();
                        }
                    });
                    // Display dialog
                    alert.show();
                } else if (!call.isCanceled()) {
                    System.out.println("Network Error :: " + error.getLocalizedMessage());
                    AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                    // Set dialog title and message
                    alert.setTitleText("Network Error : " + error.getLocalizedMessage());
                    alert.setContentText(getString(R.string.error_msg));
                    // Set positive button (OK)
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    // Customize Option Buttons
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            submitFreightDetail();
                            alert.dismissAlert();
                        }
                    });
                    // Display dialog
                    alert.show();
                } else {
                    System.out.println("Call was cancelled forcefully");
                }
            }

            // Starts a fresh submit with the form's current values, then closes the error dialog.
            private void onRetry(Dialog dialog, View view) {
                submitFreightDetail();
                dialog.dismiss();
            }

            private void onDialogCancel(View view) {
                finishAffinity();
            }
        });
    }
    /**
     * Binds the form, fills it from the intent extras and starts the list loads. ContractNo,
     * FreightId and FreightFor are dereferenced or parsed directly, so a missing one throws while
     * the screen opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.edit_freight_detail);
        // The shared preferences holder is created if it is still null, before loadInitialData and
        // the loads below read it.
        if (AppUtil.prefs == null)
        {
            AppUtil.prefs = new PrefsManager(this);
        }
        // Started before any view is bound. It only writes the city lists and the two city ids,
        // which the city fields' adapter and validateForSubmit read later.
        loadInitialData();
        //1. Contract No
        contractNoField = findViewById(R.id.contractNo);
        // matches with "NA" is true only for exactly NA, which is shown as empty. The field is
        // read-only either way.
        if(getIntent().getStringExtra("ContractNo").matches("NA"))
        {
            contractNoField.setText("");
        } else
        {
            contractNoField.setText(getIntent().getStringExtra("ContractNo"));
        }
        contractNoField.setEnabled(false);
        contractNoField.setTextColor(Color.BLACK);
        //2. Rate.
        fieldTwo = valueField = findViewById(R.id.rate);
        // The rate field is not disabled here. Its text, cut to an integer, becomes the sent rate.
        fieldTwo.setText(getIntent().getStringExtra("Amount"));
        //3. Remarks.
        fieldThree = remarksField = findViewById(R.id.remark);
        fieldThree.setText(getIntent().getStringExtra("Remark"));
        fieldThree.setEnabled(false);
        fieldThree.setTextColor(Color.BLACK);
        //Header Icon.
        imageButton = findViewById(R.id.btnImage);
        imageButton.setOnClickListener(view -> closeActivity(view));
        //4. City auto complete.
        autoCompleteField = (MaterialAutoCompleteTextView) findViewById(R.id.from);
        autoCompleteField.setText(getIntent().getStringExtra("FromCity"));
        autoCompleteField.setEnabled(false);
        autoCompleteField.setTextColor(Color.BLACK);
        // One adapter serves both city fields, and it wraps the same cityNames list that
        // loadInitialData fills.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_expandable_list_item_1, cityNames);
        autoCompleteField.setThreshold(0);
        autoCompleteField.setAdapter(arrayAdapter);
        autoCompleteField.setOnItemClickListener((adapterView, view, i, l) -> onOriginItemSelected(adapterView, view, i, l));
        //5. Destination auto complete view.
        toCityField = (MaterialAutoCompleteTextView) findViewById(R.id.to);
        toCityField.setText(getIntent().getStringExtra("ToCity"));
        toCityField.setEnabled(false);
        toCityField.setTextColor(Color.BLACK);
        toCityField.setThreshold(0);
        toCityField.setAdapter(arrayAdapter);
        toCityField.setOnItemClickListener((adapterView, view, i, l) -> onDestinationItemSelected(adapterView, view, i, l));
        //6. Type of material spinner.
        materialSpinner = (Spinner) findViewById(R.id.materialTypeSpinner);
        // fromLabel takes the materialTypeError view, and both validators write the truck type
        // error into it.
        fromLabel = (TextView) findViewById(R.id.materialTypeError);
        //7. weight spinner.
        weightSpinner = (Spinner) findViewById(R.id.weightSpinner);
        weightError = (TextView) findViewById(R.id.weightError);
        //8. Type of truck spinner.
        truckTypeSpinner = (Spinner) findViewById(R.id.truckTypeSpinner);
        toLabel = (TextView) findViewById(R.id.truckTypeError);
        // Both requests are started before the selection listeners are attached. The listeners
        // read the id lists that those replies fill.
        loadMaterials();
        loadWeights();
        //9. Material spinner listener.
        materialSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the id list built alongside the names, so the placeholder
                // gives 0. Picking the second entry, with id "12", sets loadQuantity to 12.
                loadQuantity = Integer.parseInt(materialIds.get(i));
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        //10. Weight spinner listener.
        weightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Takes the weight id for position i. A real weight triggers a truck type load
                // filtered by it, while the placeholder removes the truck type spinner's adapter.
                minLength = Integer.parseInt(weightIds.get(i));
                if (minLength != 0) {
                    loadTruckTypes();
                } else {
                    truckTypeSpinner.setAdapter(null);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        //11. Type of truck spinner listener.
        truckTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the placeholder and sets maxLength to 0; any other position parses
                // its id, so "7" gives 7.
                if (i != 0) {
                    maxLength = Integer.parseInt(truckTypeIds.get(i));
                } else
                {
                    maxLength = 0;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        //12. Freight for spinner.
        freightForSpinner = (Spinner) findViewById(R.id.freightForSpinner);
        // FreightFor carries a spinner position as text; "1" selects the second entry. Both send
        // methods read that same position back.
        freightForSpinner.setSelection(Integer.parseInt(Objects.requireNonNull(getIntent().getStringExtra("FreightFor"))));
        dateLabel = (TextView) findViewById(R.id.freightForError);
        //13. Status spinner.
        statusSpinner = (Spinner) findViewById(R.id.statusSpinner);
        // true maps to position 0 and false to 1, which is consistent with the send methods
        // treating position 0 as active.
        int isActive = getIntent().getBooleanExtra("IsActive",false) ? 0 : 1;
        statusSpinner.setSelection(isActive);
        statusSpinner.setEnabled(false);
        //14. Applicable for.
        applicableForEdit = (EditText) findViewById(R.id.applicableFor);
        String start = getIntent().getStringExtra("ApplicableFromDate");
        // The extra is parsed with the pattern yyyy-MM-dd'T'HH:mm in the default locale and time
        // zone. A parse failure leaves startDate null, and both the display text and the sent
        // value fall back to the raw extra.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        Date startDate = null;
        Date endDate = null;
        try {
            startDate = dateFormat.parse(start);
            Calendar mydate = Calendar.getInstance();
            mydate.setTime(startDate);
            startDate = mydate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Display form dd MMM yyyy, sent form M d yyyy. In an English locale, month 3 and day 5
        // show as "05 Mar" plus the year and are sent as "3 5" plus the year.
        dateFormat = new SimpleDateFormat("dd MMM yyyy");
        DateFormat newDateFormat = new SimpleDateFormat("M d yyyy");
        applicableForEdit.setText(startDate != null ? dateFormat.format(startDate) : start);
        applicableForValue = startDate != null ? newDateFormat.format(startDate) : start;
        applicableForError = (TextView) findViewById(R.id.applicableForError);
        applicableForEdit.setOnTouchListener((view,motionEvent) -> onApplicableForTouch(view, motionEvent));
        //15. Applicable to.
        applicableToEdit = (EditText) findViewById(R.id.applicableTo);
        // The end date reuses start as its input variable and follows the same parse and fallback
        // steps.
        start = getIntent().getStringExtra("ApplicableToDate");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        try {
            endDate = dateFormat.parse(start);
            Calendar mydate = Calendar.getInstance();
            mydate.setTime(endDate);
            endDate = mydate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dateFormat = new SimpleDateFormat("dd MMM yyyy");
        newDateFormat = new SimpleDateFormat("M d yyyy");
        applicableToEdit.setText(endDate != null ? dateFormat.format(endDate) : start);
        applicableToValue = endDate != null ? newDateFormat.format(endDate) : start;
        applicableToError = (TextView) findViewById(R.id.applicableToError);
        applicableToEdit.setOnTouchListener((view,motionEvent) -> onApplicableToTouch(view, motionEvent));
        //15. Preferred transporter.
        loadTransporters();
        prefTransView =  findViewById(R.id.prefTransSpinner);
        // The label is disabled and shown in black, so it reads like plain text.
        prefTransView.setEnabled(false);
        prefTransView.setTextColor(Color.BLACK);
        multiSelectErrorView = (TextView) findViewById(R.id.prefTransError);
        prefTransView.setOnClickListener(view -> onMultiSelectErrorClicked(view));
        //16. Add More & submit buttons.
        addMoreButton = (Button) findViewById(R.id.btnAddMore);
        // Add More runs the shorter validation and posts through sendFreightDetail. Submit also
        // checks the cities and posts through submitFreightDetail.
        addMoreButton.setOnClickListener(view -> onAddMoreClicked(view));
        secondButton = (Button) findViewById(R.id.btnSubmit);
        secondButton.setOnClickListener(view -> onSubmitClicked(view));
    }

    /**
     * The contract this line belongs to (FreightId) and the ids of its two cities: the city list
     * is loaded (the districts, the one full place list the API serves) and the FromCity and ToCity
     * extras are looked up in it, as a pick from the city fields would.
     */
    private void loadInitialData() {
        // parseInt of the FreightId extra throws on missing or non-numeric text. The parsed id is
        // kept in loadState for submitFreightDetail.
        loadState = Integer.parseInt(Objects.requireNonNull(getIntent().getStringExtra("FreightId")));
        JsonObject request = new ApiRequestBuilder().buildCheckRequest(AppUtil.prefs.getLoginId(), AppUtil.prefs.getLastLoginTime());
        ApiClient.getClient().create(ApiService.class).post(ConfigForAPIURL.districts, request).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    // The HTTP code is not checked here. A reply that cannot be decrypted or lacks
                    // Districts ends in the catch below, with a toast and both city ids left at 0.
                    JSONObject reply = new ApiRequestBuilder().decryptResponse(response.body());
                    JSONArray cities = new JSONArray(reply.getString("Districts"));
                    // Cities are appended to the same lists that the city fields' adapter wraps.
                    for (int i = 0; i < cities.length(); i++) {
                        cityNames.add(cities.getJSONObject(i).getString("Name"));
                        cityIds.add(cities.getJSONObject(i).getInt("Id"));
                    }
                    int from = cityNames.indexOf(getIntent().getStringExtra("FromCity"));
                    int to = cityNames.indexOf(getIntent().getStringExtra("ToCity"));
                    // indexOf gives -1 when the extra's name is not in the list, and that maps to
                    // id 0 so validateForSubmit reports the city. A duplicated name maps to the id
                    // of its first occurrence.
                    materialIndex = from < 0 ? 0 : cityIds.get(from);
                    destinationId = to < 0 ? 0 : cityIds.get(to);
                } catch (JSONException | RuntimeException e) {
                    Toast.makeText(EditFreightDetail.this, getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // After a failed request both city ids stay 0, and no retry is offered. Submit
                // then stops at the city checks, while Add More, which does not check cities, can
                // still post.
                Toast.makeText(EditFreightDetail.this, getString(R.string.error_msg), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Finishes only this activity, whereas the cancel paths of the error dialogs close the whole
     * task.
     */
    private void closeActivity(View view)
    {
        finish();
    }

    private void onAddMoreClicked(View view)
    {
        validateForSend();
    }

    private void onSubmitClicked(View view)
    {
        validateForSubmit();
    }

    /**
     * A static nested fragment, so it reaches the form only through the activity's static fields;
     * the platform can recreate it through its no-argument constructor.
     */
    public static class ApplicableForPickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // The picker opens at today's date, not at the date already in the field.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), 5, this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            // month arrives zero-based from the picker, and the ++ inside the set call makes it
            // one-based for the text below; March arrives as 2 and is written as 3.
            java.util.Calendar mDate= Calendar.getInstance();
            mDate.setTimeInMillis(0);
            mDate.set(year, ++month, day, 0, 0, 0);
            java.util.Date dNew= mDate.getTime();
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);
            df.format(dNew);

            applicableForError.setVisibility(View.GONE);
            // The sent form is written into the field and read back into applicableForValue before
            // the display form replaces it, so these calls must stay in this order. Day 5 of March
            // gives "3 5" plus the year as the value and "5/3/" plus the year on screen.
            applicableForEdit.setText(month + " " + day + " " + year);
            applicableForValue = applicableForEdit.getText().toString();
            applicableForEdit.setText(day + "/" + month + "/" + year);

            // The chosen start date becomes the earliest date of the "applicable to" picker
            String dateString = applicableForValue;
            DateFormat formatter ;
            Date dateObject = null ;
            // Parsing the sent form back with the same pattern yields midnight of the chosen day
            // in the default time zone. That instant becomes the earliest day the end picker
            // allows.
            formatter = new SimpleDateFormat("M d yyyy");
            try {
                dateObject = formatter.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            applicableToMinDate = dateObject.getTime();
            // The end date field is enabled once a start date has been picked.
            applicableToEdit.setEnabled(true);
        }
    }

    // Fragment class to show date picker
    public static class ApplicableToPickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        /**
         * Opens at today, with the earliest selectable date taken from applicableToMinDate. While
         * that is still 0, the lower bound is the epoch, so no recent date is excluded.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), 5, this, year, month, day);
            dialog.getDatePicker().setMinDate(applicableToMinDate);
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            java.util.Calendar mDate= Calendar.getInstance();
            mDate.setTimeInMillis(0);
            mDate.set(year, ++month, day, 0, 0, 0);
            java.util.Date dNew= mDate.getTime();
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);
            df.format(dNew);

            // Uses the same write, read back, overwrite order as the start picker.
            // applicableToValue ends in "M d yyyy" form and the field in day/month/year form;
            // applicableToMinDate is left unchanged.
            applicableToError.setVisibility(View.GONE);
            applicableToEdit.setText(month + " " + day + " " + year);
            applicableToValue = applicableToEdit.getText().toString();
            applicableToEdit.setText(day + "/" + month + "/" + year);
        }
    }
}
