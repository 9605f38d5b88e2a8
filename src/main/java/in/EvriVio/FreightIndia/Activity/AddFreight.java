package in.EvriVio.FreightIndia.Activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.SearchableSpinner.SearchableSpinner;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import dialog.AlertDialogBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import transporter.Transporter;
import transporter.TransporterPickerDialog;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Toast;
import app.session.PrefsManager;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A FragmentActivity is needed because the transporter picker is shown through
 * getSupportFragmentManager; the two date pickers use the platform fragment manager instead.
 */
public class AddFreight extends FragmentActivity {

    static {
        // Runs once, when the class is first initialised and before any instance exists; if the
        // library cannot be loaded, UnsatisfiedLinkError propagates and the activity cannot start.
        System.loadLibrary("native-lib");
    }

    public static long lastClickTime;
    /**
     * bindFormNames points these at the same views as applicableForEdit and applicableToEdit,
     * which the date pickers write; both validators read the text shown in them.
     */
    static EditText edtDateFrom, edtDateTo;
    static TextView tvDateFrom_Error, tvDateTo_Error;
    /**
     * The date texts sent with an add-more save. useFormValues copies them from applicableForText
     * and applicableToText, which hold the "M d yyyy" form, such as "3 5 yyyy" for day 5 of
     * zero-based month 2.
     */
    static String strDateFrom, strDateTo;

    ImageButton add_rlWheelerService_tc;
    Button btnSubmitFreight, btnTransporterAdd;
    MaterialEditText edtCustomerFreightNo, edtFreightRate, edtRemark;
    TextView tvUserName;
    TextView tvCity_Error;
    TextView tvDestinationCity_Error, tvVolumetricWeight_Error, tvTruckType_Error;
    TextView tvPaymentTerms_Error, tvTransporterList_Error;
    SearchableSpinner spinnerCity, spinnerDestinationCity;
    Spinner spinnerLoadType, spinnerWeightUnit, spinnerWheelerType;
    Spinner spinnerRateTypePer, spinnerPaymentMode;

    TextView tvInitial_Transporter_List;
    ProgressDialog pd;
    ArrayList<Integer> cityId = new ArrayList<>();
    ArrayList<String> cityName = new ArrayList<>();
    /**
     * Copies of fromCityId and destinationCityId made by useFormValues and sent by submitFreight;
     * 0 means no city, and validateFreightForm rejects it.
     */
    int mSourceCityId = 0;
    int mDestinationCityId = 0;
    /**
     * Material names and their ids as strings, index-aligned; loadMaterials puts the placeholder
     * with id "0" at index 0, and the material listener reads loadTypeID at the selected position.
     */
    ArrayList<String> loadTypes = new ArrayList<String>();
    ArrayList<String> loadTypeID = new ArrayList<String>();
    ArrayList<String> ratePer = new ArrayList<String>();
    ArrayList<String> ratePerID = new ArrayList<String>();
    ArrayList<String> weightUnits = new ArrayList<String>();
    ArrayList<String> weightUnitID = new ArrayList<String>();
    /**
     * Copies of materialId, weightId and truckTypeId made by useFormValues; submitFreight sends a
     * material id of 0 as null.
     */
    int mloadTypeID = 0;
    int mWeightUnitId = 0;
    int mTruckTypeId = 0;
    ArrayList<Transporter> selectedTransporter = new ArrayList<>();
    /**
     * The ids sent as the transporter list; useFormValues makes this the same list object as
     * selectedTransporterIds, and both validators require it to be non-empty.
     */
    ArrayList<Integer> transporterIDS = new ArrayList<>();
    TransporterPickerDialog tpd;
    /**
     * Stays 0 until an add-more save succeeds, then holds the server's FreightId, so later
     * add-more saves and the final submit (through freightId) send that same id.
     */
    int mFreightId = 0;

    /**
     * Sends the current entry to addFreightDetailForCustomer and, when the server reports it
     * saved, keeps the returned id and resets the per-entry fields for the next entry. Its callers
     * are validateFreightFields, after all checks pass, and the retry buttons of its own error
     * dialogs.
     */
    private void submitFreight() {

        // One progress dialog, created on first use and shared with loadMaterials; it is not
        // cancelable, so it stays up until a callback dismisses it.
        if (pd == null) {
            pd = new ProgressDialog(AddFreight.this);
        }
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.please_wait_colon));
        // Skipped while the activity is finishing, when there is no screen left to show it on.
        if (!isFinishing()) {
            pd.show();
        }

        // The login id is sent both as the user id and as the id of the one adding the freight,
        // and the last login time is sent in the token position.
        String UserId = AppUtil.prefs.getLoginId();
        String authToken = AppUtil.prefs.getLastLoginTime();
        String LoginId = AppUtil.prefs.getLoginId();
        // Empty text or the literal text "null" becomes null; anything else is trimmed, so
        // whitespace-only text is sent as an empty string, not null.
        String customerFreightNo = (!Objects.requireNonNull(edtCustomerFreightNo.getText()).toString().isEmpty() &&
                !edtCustomerFreightNo.getText().toString().equals("null"))
                ? edtCustomerFreightNo.getText().toString().trim() : null;
        // Material is optional: id 0, the placeholder, is sent as null, any other id as its
        // decimal string, so 12 becomes "12".
        String loadTypePK = (mloadTypeID == 0) ? null : String.valueOf(mloadTypeID);
        // The raw spinner position is sent, so reordering the spinner_freight_for array changes
        // the value sent for the same choice.
        int rateTypePosition = spinnerRateTypePer.getSelectedItemPosition();
        // The rate is parsed as a double and truncated toward zero by the cast, so "1250.75" is
        // sent as 1250; empty text or "null" gives 0, and text that parseDouble rejects throws
        // NumberFormatException.
        int wheelerQty = (!Objects.requireNonNull(edtFreightRate.getText()).toString().isEmpty() &&
                !edtFreightRate.getText().toString().equals("null"))
                ? (int) Double.parseDouble(edtFreightRate.getText().toString().trim()) : 0;

        // Position 0 of the owner spinner, which bindFormNames names spinnerPaymentMode, is sent
        // as true; any other position is sent as false.
        boolean isAutoReply = spinnerPaymentMode.getSelectedItemPosition() == 0;
        String remark = Objects.requireNonNull(edtRemark.getText()).toString().trim();

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        // The transporter ids go as ArrayList.toString text, so ids 3 and 7 become "[3, 7]"; the
        // final false is passed to the builder unchanged.
        JsonObject requestJson =
                apiRequestBuilder.buildFreightUpdateRequest(
                        UserId, authToken, mFreightId, LoginId,
                        customerFreightNo, mSourceCityId, mDestinationCityId,
                        loadTypePK, mWeightUnitId, mTruckTypeId, rateTypePosition,
                        wheelerQty, strDateFrom, strDateTo, isAutoReply,
                        remark, transporterIDS.toString(), false
                );
        // The call runs asynchronously, and Retrofit on Android delivers both callbacks on the
        // main thread, which lets them update views directly.
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = service.request(ConfigForAPIURL.addFreightDetailForCustomer, requestJson);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The progress dialog is dismissed before any branch, so every reply, good or bad,
                // frees the screen.
                if (!isFinishing() && pd.isShowing()) {
                    pd.dismiss();
                }
                JsonObject responseBody = response.body();
                // Only HTTP 200 is decoded. The decrypted body is checked in three steps, IsValid,
                // then IsAuthorisedUser, then IsSaved, and each false step shows or acts on the
                // server's Message.
                if (response.code() == 200) {
                    JSONObject jsonResObj = null;
                    try {
                        jsonResObj = new ApiRequestBuilder().decryptResponse(responseBody);
                        if (jsonResObj.getBoolean("IsValid")) {
                            if (jsonResObj.getBoolean("IsAuthorisedUser")) {
                                if (jsonResObj.getBoolean("IsSaved")) {
                                    Toast.makeText(AddFreight.this, jsonResObj.getString("Message"),
                                            Toast.LENGTH_LONG).show();
                                    // The id is stored after the toast; if FreightId is missing,
                                    // getInt throws JSONException, which is only printed, and
                                    // mFreightId keeps its old value.
                                    mFreightId = jsonResObj.getInt("FreightId");
                                    // Setting a position runs the spinner listeners when it
                                    // changes: the weight listener shows its error and sets
                                    // weightId to 0, the destination listener sets
                                    // destinationCityId to 0, and the source listener ignores
                                    // position 0, so fromCityId keeps the last city while
                                    // validation goes by the spinner position.
                                    spinnerLoadType.setSelection(0);
                                    spinnerWeightUnit.setSelection(0);
                                    spinnerCity.setSelection(0);
                                    spinnerDestinationCity.setSelection(0);
                                    // The header fields shared by all entries of this freight are
                                    // disabled: customer freight number, owner choice, both dates
                                    // and the transporter view, whose click listener then no
                                    // longer fires.
                                    edtCustomerFreightNo.setEnabled(false);
                                    edtCustomerFreightNo.setTextColor(Color.BLACK);
                                    spinnerPaymentMode.setEnabled(false);
                                    edtDateFrom.setEnabled(false);
                                    edtDateTo.setEnabled(false);
                                    tvInitial_Transporter_List.setEnabled(false);
                                    // The rate and freight-for choice are cleared for the next
                                    // entry; the material spinner above is reset as well.
                                    edtFreightRate.setText("");
                                    spinnerRateTypePer.setSelection(0);

                                } else {
                                    Toast.makeText(AddFreight.this, jsonResObj.getString("Message"),
                                            Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // An unauthorised session logs the user out and finishes this
                                // activity and the ones below it in the task that share its
                                // affinity.
                                AppUtil.logoutUser(AddFreight.this);
                                Toast.makeText(AddFreight.this, jsonResObj.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        } else {
                            Toast.makeText(AddFreight.this, jsonResObj.getString("Message"),
                                    Toast.LENGTH_LONG).show();

                        }

                    } catch (JSONException e) {
                        // A body that cannot be read or lacks a key is only printed; the progress
                        // dialog is already gone and nothing else is shown.
                        e.printStackTrace();
                    }

                } else {
                    // Any code other than 200 opens a dialog titled with the HTTP message and
                    // code, such as "Not Found - 404". In this method the positive button finishes
                    // the task's activities and the negative button resends.
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(AddFreight.this, 1);
                    alertDialogBuilder.setTitle(response.message() + " - " + response.code());
                    alertDialogBuilder.setMessage(getString(R.string.error_msg));
                    alertDialogBuilder.setPositiveButton(AddFreight.this.getString(R.string.ok));
                    alertDialogBuilder.setNegativeButton(AddFreight.this.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // The retry reads the text fields again but reuses the ids already
                            // copied by useFormValues, and it does not validate again.
                            submitFreight();
                            alertDialogBuilder.dismissDialog();
                        }
                    });
                    alertDialogBuilder.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!isFinishing() && pd.isShowing()) {
                    pd.dismiss();
                }
                // Each failure type gets its own title, timeout, NoConnectionError, other
                // IOException or anything else, with the same two buttons as the HTTP error
                // dialog.
                if (t instanceof SocketTimeoutException) {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(AddFreight.this, 1);
                    alert.setTitle("Connection Timeout");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            submitFreight();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof NoConnectionError) {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(AddFreight.this, 1);
                    alert.setTitle("Check your internet connection");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            submitFreight();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                }  else if (t instanceof IOException) {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(AddFreight.this, 1);
                    alert.setTitle("Check your internet connection");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            submitFreight();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                }  else {
                    // A call cancelled on purpose is only logged; any other throwable shows its
                    // localized message in the dialog title.
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        final AlertDialogBuilder alert = new AlertDialogBuilder(AddFreight.this, 1);
                        alert.setTitle("Network Error : " + t.getLocalizedMessage());
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveButton(getString(R.string.ok));
                        alert.setNegativeButton(getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                submitFreight();
                                alert.dismissDialog();
                            }
                        });
                        alert.show();
                    }
                }

            }
        });
    }

    /**
     * Checks the fields that each add-more entry needs and calls submitFreight only when every
     * check passes. All checks run, so every failing field shows its error at once; the remark is
     * not checked here.
     */
    private void validateFreightFields() {
        boolean focusView = false;
        View focus = null;
        // Each failing check replaces focus, so focus ends on the last failing field in this
        // order: source city, destination city, weight unit, truck type, date from, date to,
        // transporters. A city spinner at -1 has no list (the city list did not load), so it
        // counts as not chosen, like the placeholder at 0.
        if (spinnerCity.getSelectedItemPosition() <= 0) {
            tvCity_Error.setVisibility(View.VISIBLE);
            tvCity_Error.setText(getText(R.string.invalid_city));
            tvCity_Error.setTextColor(Color.parseColor("#CC0000"));
            focus = spinnerCity;
            focusView = true;
        } else {
            tvCity_Error.setVisibility(View.GONE);
        }
        if (spinnerDestinationCity.getSelectedItemPosition() <= 0) {
            tvDestinationCity_Error.setVisibility(View.VISIBLE);
            tvDestinationCity_Error.setText(getText(R.string.invalid_city));
            tvDestinationCity_Error.setTextColor(Color.parseColor("#CC0000"));
            focus = spinnerDestinationCity;
            focusView = true;
        } else {
            tvDestinationCity_Error.setVisibility(View.GONE);
        }
        // A weight or truck type passes only when its spinner is past the placeholder and the id
        // copied by useFormValues is non-zero.
        if (spinnerWeightUnit.getSelectedItemPosition() == 0 || mWeightUnitId == 0) {
            tvVolumetricWeight_Error.setVisibility(View.VISIBLE);
            tvVolumetricWeight_Error.setText(getString(R.string.provide_weight));
            focus = spinnerWeightUnit;
            focusView = true;
        } else {
            tvVolumetricWeight_Error.setVisibility(View.GONE);
        }
        if (spinnerWheelerType.getSelectedItemPosition() == 0 || mTruckTypeId == 0) {
            tvTruckType_Error.setVisibility(View.VISIBLE);
            tvTruckType_Error.setText(getString(R.string.provide_truck_type));
            focus = spinnerWheelerType;
            focusView = true;
        } else {
            tvTruckType_Error.setVisibility(View.GONE);
        }

        // The dates are checked by the text shown in the fields, not by strDateFrom or strDateTo.
        if (TextUtils.isEmpty(edtDateFrom.getText().toString())) {
            tvDateFrom_Error.setVisibility(View.VISIBLE);
            tvDateFrom_Error.setText(getString(R.string.please_select_applicable_date_from));
            // setTextSize with a bare number is in scaled pixels.
            tvDateFrom_Error.setTextSize(12);
            focus = edtDateFrom;
            focusView = true;
        } else if (!TextUtils.isEmpty(edtDateFrom.getText().toString())) {
            tvDateFrom_Error.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(edtDateTo.getText().toString())) {
            tvDateTo_Error.setVisibility(View.VISIBLE);
            tvDateTo_Error.setText(getString(R.string.please_select_applicable_date_to));
            tvDateTo_Error.setTextSize(12);
            focus = edtDateTo;
            focusView = true;
        } else if (!TextUtils.isEmpty(edtDateTo.getText().toString())) {
            tvDateTo_Error.setVisibility(View.GONE);
        }
        // Transporters are required, so an empty list fails, whether none were picked or the
        // picker never loaded.
        if (transporterIDS.size() == 0) {
            tvTransporterList_Error.setVisibility(View.VISIBLE);
            tvTransporterList_Error.setText(getString(R.string.please_select_atleast_one_transporter));
            focus = tvInitial_Transporter_List;
            focusView = true;
        } else {
            tvTransporterList_Error.setVisibility(View.GONE);
        }
        // focus is non-null here, because each failing check sets it in the same step that sets
        // focusView.
        if (focusView) {
            focus.requestFocus();
        } else {
            submitFreight();
        }
    }

    /**
     * Checks the whole form before the final submit and calls submitFreight2 only when all checks
     * pass. It repeats the add-more checks with its own messages, requires both a position and an
     * id for each city, and also checks the remark.
     */
    private void validateFreightForm() {

        boolean focusView = false;
        // Starts at the source city, so the remark checks, which do not move focus to the remark
        // field, still have a target.
        View focus = spinnerCity;
        // A city needs both a position past the placeholder and a non-zero id. A spinner with an
        // empty list reports -1, which passes the position test but still fails on the id, since
        // no city was chosen.
        if (spinnerCity.getSelectedItemPosition() == 0 || mSourceCityId == 0) {
            tvCity_Error.setVisibility(View.VISIBLE);
            tvCity_Error.setText(getText(R.string.source_city1));
            tvCity_Error.setTextColor(Color.parseColor("#CC0000"));
            focus = spinnerCity;
            focusView = true;
        } else {
            tvCity_Error.setVisibility(View.GONE);
        }
        if (spinnerDestinationCity.getSelectedItemPosition() == 0 || mDestinationCityId == 0) {
            tvDestinationCity_Error.setVisibility(View.VISIBLE);
            tvDestinationCity_Error.setText(getText(R.string.destination_city1));
            tvDestinationCity_Error.setTextColor(Color.parseColor("#CC0000"));
            focus = spinnerDestinationCity;
            focusView = true;
        } else {
            tvDestinationCity_Error.setVisibility(View.GONE);
        }
        if (spinnerWeightUnit.getSelectedItemPosition() == 0 || mWeightUnitId == 0) {
            tvVolumetricWeight_Error.setVisibility(View.VISIBLE);
            tvVolumetricWeight_Error.setText(getString(R.string.provide_weight));
            focus = spinnerWeightUnit;
            focusView = true;
        } else {
            tvVolumetricWeight_Error.setVisibility(View.GONE);
        }
        if (spinnerWheelerType.getSelectedItemPosition() == 0 || mTruckTypeId == 0) {
            tvTruckType_Error.setVisibility(View.VISIBLE);
            tvTruckType_Error.setText(getString(R.string.provide_truck_type));
            focus = spinnerWheelerType;
            focusView = true;
        } else {
            tvTruckType_Error.setVisibility(View.GONE);
        }
        // setText with a resource id looks up the string, so both dates share the provide_date
        // message here.
        if (TextUtils.isEmpty(edtDateFrom.getText().toString())) {
            tvDateFrom_Error.setVisibility(View.VISIBLE);
            tvDateFrom_Error.setText(R.string.provide_date);
            tvDateFrom_Error.setTextSize(12);
            focus = edtDateFrom;
            focusView = true;
        } else if (!TextUtils.isEmpty(edtDateFrom.getText().toString())) {
            tvDateFrom_Error.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(edtDateTo.getText().toString())) {
            tvDateTo_Error.setVisibility(View.VISIBLE);
            tvDateTo_Error.setText(R.string.provide_date);
            tvDateTo_Error.setTextSize(12);
            focus = edtDateTo;
            focusView = true;
        } else if (!TextUtils.isEmpty(edtDateTo.getText().toString())) {
            tvDateTo_Error.setVisibility(View.GONE);
        }
        if (transporterIDS.size() == 0) {
            tvTransporterList_Error.setVisibility(View.VISIBLE);
            tvTransporterList_Error.setText(getString(R.string.please_select_atleast_one_transporter));
            focus = tvInitial_Transporter_List;
            focusView = true;
        } else {
            tvTransporterList_Error.setVisibility(View.GONE);
        }

        // Remark: 2 to 50 letters, digits, apostrophes, dots or whitespace
        if (TextUtils.isEmpty(edtRemark.getText().toString().trim())) {
            // The remark error is shown on the field itself, while focus goes to the source city
            // spinner.
            edtRemark.setError(getString(R.string.provide_remark));
            focus = spinnerCity;
            focusView = true;
        } else if (!edtRemark.getText().toString().trim().matches("^[a-zA-Z0-9'.\\s]{2,50}")) {
            edtRemark.setError(getString(R.string.please_enter_minimum_two_characters));
            focus = spinnerCity;
            focusView = true;
        }

        // Passing leads to submitFreight2, which reads the form fields directly rather than the
        // copies made by useFormValues.
        if (focusView) {
            focus.requestFocus();
        } else {
            submitFreight2();
        }
    }

    /**
     * Fetches the material list and fills the material spinner through populateMaterials. It
     * shares the pd progress dialog with submitFreight, and each error dialog offers a retry that
     * calls this method again.
     */
    private void loadMaterials() {
        if (pd == null) {
            pd = new ProgressDialog(AddFreight.this);
        }
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.please_wait_colon));
        if (!isFinishing()) {
            pd.show();
        }

        String UserId = AppUtil.prefs.getLoginId();
        String authToken = AppUtil.prefs.getLastLoginTime();

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        // The final false is passed to the builder unchanged; the login id and last login time go
        // with it as in every other request.
        JsonObject requestJson = apiRequestBuilder.buildLoadTypeRequest(UserId, authToken, false);
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = service.request(ConfigForAPIURL.materials, requestJson);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!isFinishing() && pd.isShowing()) {
                    pd.dismiss();
                }
                JsonObject responseBody = response.body();
                if (response.code() == 200) {
                    JSONObject jsonResObj = null;
                    try {
                        jsonResObj = new ApiRequestBuilder().decryptResponse(responseBody);
                        // The same three-step check as the save, without IsSaved: IsValid, then
                        // IsAuthorisedUser.
                        if (jsonResObj.getBoolean("IsValid")) {
                            if (jsonResObj.getBoolean("IsAuthorisedUser")) {
                                // Materials is read as a string and parsed into a JSONArray.
                                JSONArray jaStates = new JSONArray(jsonResObj.getString("Materials"));
                                // New lists are built rather than cleared, and populateMaterials
                                // then builds a fresh adapter over them; the placeholder with id
                                // "0" at index 0 maps to materialId 0, which is sent as no
                                // material.
                                loadTypes = new ArrayList<String>();
                                loadTypeID = new ArrayList<String>();
                                loadTypes.add(getString(R.string.select_material));
                                loadTypeID.add("0");
                                // Each entry needs Name and Id; a missing key throws
                                // JSONException, which skips populateMaterials, so the spinner
                                // keeps its earlier adapter.
                                for (int iCtr = 0; iCtr < jaStates.length(); iCtr++) {
                                    JSONObject joUser = jaStates.getJSONObject(iCtr);
                                    loadTypes.add(joUser.getString("Name"));
                                    loadTypeID.add(joUser.getString("Id"));
                                }
                                populateMaterials();

                            } else {
                                AppUtil.logoutUser(AddFreight.this);
                                Toast.makeText(AddFreight.this, jsonResObj.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        } else {
                            Toast.makeText(AddFreight.this, jsonResObj.getString("Message"),
                                    Toast.LENGTH_LONG).show();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Non-200 replies open the same dialog as in submitFreight: the positive
                    // button finishes the task's activities and the negative button reloads.
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(AddFreight.this, 1);
                    alertDialogBuilder.setTitle(response.message() + " - " + response.code());
                    alertDialogBuilder.setMessage(getString(R.string.error_msg));
                    alertDialogBuilder.setPositiveButton(AddFreight.this.getString(R.string.ok));
                    alertDialogBuilder.setNegativeButton(AddFreight.this.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadMaterials();
                            alertDialogBuilder.dismissDialog();
                        }
                    });
                    alertDialogBuilder.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!isFinishing() && pd.isShowing()) {
                    pd.dismiss();
                }
                if (t instanceof SocketTimeoutException) {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(AddFreight.this, 1);
                    alert.setTitle("Connection Timeout");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadMaterials();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof NoConnectionError) {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(AddFreight.this, 1);
                    alert.setTitle("Check your internet connection");
                    // Connection errors here use internet_error_msg as the message, while the
                    // timeout and the catch-all cases use error_msg.
                    alert.setMessage(getString(R.string.internet_error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadMaterials();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof IOException) {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(AddFreight.this, 1);
                    alert.setTitle("Check your internet connection");
                    alert.setMessage(getString(R.string.internet_error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadMaterials();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else {
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        final AlertDialogBuilder alert = new AlertDialogBuilder(AddFreight.this, 1);
                        alert.setTitle("Network Error : " + t.getLocalizedMessage());
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveButton(getString(R.string.ok));
                        alert.setNegativeButton(getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadMaterials();
                                alert.dismissDialog();
                            }
                        });
                        alert.show();
                    }
                }

            }
        });
    }

    /**
     * Start of the chosen from day, set by ApplicableForPickerFragment and used as the earliest
     * day the to picker offers; it is static so that static fragment can write it.
     */
    public static long fromDateMillis;
    /**
     * Progress dialog for loadTruckTypes and submitFreight2, separate from pd.
     */
    ProgressDialog progressDialog;
    static EditText applicableToField;
    Spinner loadTypeSpinner, ownerSpinner, truckTypeSpinner, weightSpinner;
    SearchableSpinner fromCitySpinner, destinationCitySpinner;
    /**
     * The transporter picker; it stays null until loadTransporters succeeds, so taps on the
     * transporter view only hide its error until then.
     */
    TransporterPickerDialog listAdapter;
    MaterialEditText remarkField, contractNoField;
    static TextView applicableForErrorView, applicableToErrorView;
    ImageButton imageButton;
    TextView freightForError, preferredTransporterError, materialError;
    /**
     * The from date in "M d yyyy" form, written by the from picker and parsed back there to get
     * fromDateMillis.
     */
    static String applicableForText;
    int fromCityId = 0, destinationCityId = 0;
    /**
     * Weight names and ids, index-aligned, with the placeholder and "0" at index 0; filled by
     * loadWeights.
     */
    ArrayList<String> weightLabels = new ArrayList<>(), weightIds =new ArrayList<>();
    /**
     * Truck-type names and their ids, index-aligned in the same way; filled by loadTruckTypes for
     * the current weightId.
     */
    ArrayList<String> truckTypeNames = new ArrayList<>();
    ArrayList<String> truckTypeIds=new ArrayList<>();
    /**
     * Id of the chosen weight; loadTruckTypes sends it as the filter, and populateWeights selects
     * it again when the weights reload.
     */
    int weightId = 0;
    /**
     * Transporters offered by the picker, replaced on each successful load.
     */
    ArrayList<Transporter> transporterList = new ArrayList<>();
    /**
     * Ids chosen in the picker. onSelected replaces this with a new list each time, so a reference
     * taken earlier, such as transporterIDS, keeps the old ids until useFormValues runs again.
     */
    ArrayList<Integer> selectedTransporterIds = new ArrayList<>();
    /**
     * Fetches the transporters assigned to this login and builds the picker from them. No progress
     * dialog is shown, so the form can be filled while it loads, and its error dialogs call this
     * method again.
     */
    private void loadTransporters() {
        String userId =  AppUtil.prefs.getUserId();
        String userSessionToken =  AppUtil.prefs.getLastLoginTime();
        // This request uses getUserId for the user, while the save requests use getLoginId.
        JsonObject postBody = new ApiRequestBuilder().buildProfileCheckRequest(userId, userSessionToken);
        ApiClient.getInstance().create(ApiService.class).postRequest(ConfigForAPIURL.allAssignTransporterByLoginId,postBody)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject>call, Response<JsonObject>response) {

                        JsonObject jsonObject=response.body();
                        if (response.code()==200)
                        {
                            try {
                                JSONObject val;
                                // The list is replaced before decoding, so a reply that fails
                                // part-way leaves it holding only the entries read so far.
                                transporterList = new ArrayList<>();
                                ApiRequestBuilder apiRequestBuilder=new ApiRequestBuilder();
                                val=apiRequestBuilder.decryptResponse(jsonObject);
                                if (val.getBoolean("IsValid")) {
                                    if (val.getBoolean("IsAuthorisedUser")) {
                                        JSONArray array = new JSONArray(val.getString("AllTransporterData"));
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject object = array.getJSONObject(i);
                                            // getInt throws JSONException for an entry without a
                                            // numeric Id, which ends the loop before
                                            // setupTransporterDialog runs, so no new picker is
                                            // built.
                                            Transporter st = new Transporter(Integer.valueOf(object.getInt("Id")), object.getString("Name"));
                                            transporterList.add(st);
                                        }
                                        // The picker is built only after the whole list has been
                                        // read.
                                        setupTransporterDialog();
                                    }
                                    else {
                                        AppUtil.logoutUser(AddFreight.this);
                                        Toast.makeText(AddFreight.this, val.getString("Message"), Toast.LENGTH_SHORT).show();
                                        finishAffinity();
                                    }
                                }
                                else
                                    Toast.makeText(AddFreight.this,val.getString("Message"),Toast.LENGTH_LONG).show();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            // OK retries the request, cancel closes the app
                            AlertDialogBuilder alertDialogBuilder=new AlertDialogBuilder(AddFreight.this, 1);
                            alertDialogBuilder.setTitleText(response.message()+" - "+response.code());
                            alertDialogBuilder.setContentText(getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(getString(R.string.ok));
                            alertDialogBuilder.setCancelText(getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadTransporters();
                                    alertDialogBuilder.dismissDialog();
                                }
                            });
                            alertDialogBuilder.show();
                        }
                    }
                    @Override
                    public void onFailure(Call<JsonObject>call, Throwable throwable) {
                        // Branch order matters. SocketTimeoutException extends IOException, so it
                        // must be tested before the general IOException case below. NoConnectionError is also
                        // tested ahead of that case.
                        if(throwable instanceof SocketTimeoutException){
                            AlertDialogBuilder alertDialogBuilder=new AlertDialogBuilder(AddFreight.this, 1);
                            alertDialogBuilder.setTitleText("Connection Timeout");
                            alertDialogBuilder.setContentText(getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(getString(R.string.ok));
                            alertDialogBuilder.setCancelText(getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadTransporters();
                                    alertDialogBuilder.dismissDialog();
                                }
                            });
                            alertDialogBuilder.show();
                        }else if (throwable instanceof NoConnectionError){
                            AlertDialogBuilder alertDialogBuilder=new AlertDialogBuilder(AddFreight.this, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setContentText(getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(getString(R.string.ok));
                            alertDialogBuilder.setCancelText(getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadTransporters();
                                    alertDialogBuilder.dismissDialog();
                                }
                            });
                            alertDialogBuilder.show();
                        }else if(throwable instanceof IOException){
                            AlertDialogBuilder alertDialogBuilder=new AlertDialogBuilder(AddFreight.this, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setContentText(getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(getString(R.string.ok));
                            alertDialogBuilder.setCancelText(getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadTransporters();
                                    alertDialogBuilder.dismissDialog();
                                }
                            });
                            alertDialogBuilder.show();
                        }else {
                            if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                                AlertDialogBuilder alertDialogBuilder=new AlertDialogBuilder(AddFreight.this, 1);
                                alertDialogBuilder.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                                alertDialogBuilder.setContentText(getString(R.string.error_msg));
                                alertDialogBuilder.setConfirmText(getString(R.string.ok));
                                alertDialogBuilder.setCancelText(getString(R.string.cancel));
                                alertDialogBuilder.showCancelButton(true);
                                alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        finishAffinity();
                                    }
                                });
                                alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        loadTransporters();
                                        alertDialogBuilder.dismissDialog();
                                    }
                                });
                                alertDialogBuilder.show();
                            }
                        }
                    }

                });

    }



    /**
     * Fetches the truck types that match weightId and fills the truck-type spinner. The weight
     * listener calls it each time a real weight is picked, and its retry buttons call it again
     * with whatever weightId is by then.
     */
    private void loadTruckTypes() {
        if(progressDialog == null){
            progressDialog=new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if(!isFinishing()){
            progressDialog.show();
        }
        String userId=  AppUtil.prefs.getUserId();
        String userSessionToken=  AppUtil.prefs.getLastLoginTime();
        // weightId is read when the request is built, so a weight picked while this call is in
        // flight starts its own load.
        JsonObject postBody = new ApiRequestBuilder().buildWeightRequest(userId, userSessionToken, weightId);

        ApiClient.getInstance().create(ApiService.class).postRequest(ConfigForAPIURL.truckTypesByWeightId,postBody)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject>call, Response<JsonObject>response) {
                        // Without braces this check governs only the nested if, which is the whole
                        // dismissal.
                        if (!isFinishing())
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }

                        JsonObject jsonObject=response.body();
                        if (response.code()==200)
                        {
                            try {
                                JSONObject val;
                                ApiRequestBuilder apiRequestBuilder =new ApiRequestBuilder();
                                val = apiRequestBuilder.decryptResponse(jsonObject);
                                if (val.getBoolean("IsValid")) {
                                    if (val.getBoolean("IsAuthorisedUser")) {
                                        // TruckTypes arrives as a string and is parsed into a
                                        // JSONArray.
                                        JSONArray array = new JSONArray(val.getString("TruckTypes"));
                                        // Fresh lists are built, with the placeholder and id "0"
                                        // first, so index 0 maps to truckTypeId 0, which both
                                        // validators reject.
                                        truckTypeNames = new ArrayList<>();
                                        truckTypeIds = new ArrayList<>();
                                        truckTypeNames.add(getString(R.string.select_truck_type));
                                        truckTypeIds.add("0");
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject object = array.getJSONObject(i);
                                            truckTypeNames.add(object.getString("Name"));
                                            truckTypeIds.add(object.getString("Id"));
                                        }
                                        // populateTruckTypes sets a new adapter over these lists,
                                        // which puts the selection at index 0, the placeholder.
                                        populateTruckTypes();
                                    }
                                    else {
                                        AppUtil.logoutUser(AddFreight.this);
                                        Toast.makeText(AddFreight.this, val.getString("Message"), Toast.LENGTH_SHORT).show();
                                        finishAffinity();
                                    }
                                }
                                else
                                    Toast.makeText(AddFreight.this,val.getString("Message"),Toast.LENGTH_LONG).show();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            // The same buttons as in the transporter load: confirm reloads the
                            // truck types for the current weightId, cancel finishes the task's
                            // activities.
                            AlertDialogBuilder alertDialogBuilder=new AlertDialogBuilder(AddFreight.this, 1);
                            alertDialogBuilder.setTitleText(response.message()+" - "+response.code());
                            alertDialogBuilder.setContentText(getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(getString(R.string.ok));
                            alertDialogBuilder.setCancelText(getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadTruckTypes();
                                    alertDialogBuilder.dismissDialog();
                                }
                            });
                            alertDialogBuilder.show();
                        }
                    }
                    @Override
                    public void onFailure(Call<JsonObject>call, Throwable throwable) {
                        // The progress dialog is dismissed on failure too, before the error dialog
                        // is chosen.
                        if (!isFinishing())
                            if(progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }

                        if(throwable instanceof SocketTimeoutException){
                            AlertDialogBuilder alertDialogBuilder=new AlertDialogBuilder(AddFreight.this, 1);
                            alertDialogBuilder.setTitleText("Connection Timeout");
                            alertDialogBuilder.setContentText(getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(getString(R.string.ok));
                            alertDialogBuilder.setCancelText(getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadTruckTypes();
                                    alertDialogBuilder.dismissDialog();
                                }
                            });
                            alertDialogBuilder.show();
                        }else if (throwable instanceof NoConnectionError){
                            AlertDialogBuilder alertDialogBuilder=new AlertDialogBuilder(AddFreight.this, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setContentText(getString(R.string.internet_error_msg));
                            alertDialogBuilder.setConfirmText(getString(R.string.ok));
                            alertDialogBuilder.setCancelText(getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadTruckTypes();
                                    alertDialogBuilder.dismissDialog();
                                }
                            });
                            alertDialogBuilder.show();
                        }else if(throwable instanceof IOException){
                            AlertDialogBuilder alertDialogBuilder=new AlertDialogBuilder(AddFreight.this, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setContentText(getString(R.string.internet_error_msg));
                            alertDialogBuilder.setConfirmText(getString(R.string.ok));
                            alertDialogBuilder.setCancelText(getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadTruckTypes();
                                    alertDialogBuilder.dismissDialog();
                                }
                            });
                            alertDialogBuilder.show();
                        }else {
                            if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                                AlertDialogBuilder alertDialogBuilder=new AlertDialogBuilder(AddFreight.this, 1);
                                alertDialogBuilder.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                                alertDialogBuilder.setContentText(getString(R.string.error_msg));
                                alertDialogBuilder.setConfirmText(getString(R.string.ok));
                                alertDialogBuilder.setCancelText(getString(R.string.cancel));
                                alertDialogBuilder.showCancelButton(true);
                                alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        finishAffinity();
                                    }
                                });
                                alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        loadTruckTypes();
                                        alertDialogBuilder.dismissDialog();
                                    }
                                });
                                alertDialogBuilder.show();
                            }
                        }
                    }

                });

    }

    /**
     * Fetches the weight list and fills the weight spinner through populateWeights; no progress
     * dialog is shown, and the retry buttons call this method again.
     */
    private void loadWeights() {
        String userId=  AppUtil.prefs.getUserId();
        String userSessionToken=  AppUtil.prefs.getLastLoginTime();
        JsonObject postBody = new ApiRequestBuilder().buildLoadTypeUpdateRequest(userId, userSessionToken, false);
        ApiClient.getInstance().create(ApiService.class).postRequest(ConfigForAPIURL.weights,postBody)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject>call, Response<JsonObject>response) {

                        JsonObject jsonObject=response.body();
                        if (response.code()==200)
                        {
                            try {
                                JSONObject val;
                                ApiRequestBuilder apiRequestBuilder=new ApiRequestBuilder();
                                val=apiRequestBuilder.decryptResponse(jsonObject);
                                if (val.getBoolean("IsValid")) {
                                    if (val.getBoolean("IsAuthorisedUser")) {
                                        // Weights arrives as a string and is parsed into a
                                        // JSONArray; the lists are then rebuilt with the
                                        // placeholder and id "0" first.
                                        JSONArray array = new JSONArray(val.getString("Weights"));
                                        weightLabels = new ArrayList<>();
                                        weightIds = new ArrayList<>();
                                        weightLabels.add(getString(R.string.select_weight));
                                        weightIds.add("0");
                                        for (int i =0; i<array.length(); i++) {
                                            JSONObject object = array.getJSONObject(i);
                                            weightLabels.add(object.getString("Name"));
                                            weightIds.add(object.getString("Id"));
                                        }
                                        // populateWeights re-selects weightId if one is set, so a
                                        // reload keeps the user's weight.
                                        populateWeights();
                                    }
                                    else {
                                        AppUtil.logoutUser(AddFreight.this);
                                        Toast.makeText(AddFreight.this, val.getString("Message"), Toast.LENGTH_SHORT).show();
                                        finishAffinity();
                                    }
                                }
                                else
                                    Toast.makeText(AddFreight.this,val.getString("Message"),Toast.LENGTH_LONG).show();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            // Confirm reloads the weights; cancel finishes this activity and those
                            // below it that share its affinity.
                            AlertDialogBuilder alertDialogBuilder=new AlertDialogBuilder(AddFreight.this, 1);
                            alertDialogBuilder.setTitleText(response.message()+" - "+response.code());
                            alertDialogBuilder.setContentText(getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(getString(R.string.ok));
                            alertDialogBuilder.setCancelText(getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadWeights();
                                    alertDialogBuilder.dismissDialog();
                                }
                            });
                            alertDialogBuilder.show();
                        }
                    }
                    @Override
                    public void onFailure(Call<JsonObject>call, Throwable throwable) {
                        if(throwable instanceof SocketTimeoutException){
                            AlertDialogBuilder alertDialogBuilder=new AlertDialogBuilder(AddFreight.this, 1);
                            alertDialogBuilder.setTitleText("Connection Timeout");
                            alertDialogBuilder.setContentText(getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(getString(R.string.ok));
                            alertDialogBuilder.setCancelText(getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadWeights();
                                    alertDialogBuilder.dismissDialog();
                                }
                            });
                            alertDialogBuilder.show();
                        }else if (throwable instanceof NoConnectionError){
                            AlertDialogBuilder alertDialogBuilder=new AlertDialogBuilder(AddFreight.this, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setContentText(getString(R.string.internet_error_msg));
                            alertDialogBuilder.setConfirmText(getString(R.string.ok));
                            alertDialogBuilder.setCancelText(getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadWeights();
                                    alertDialogBuilder.dismissDialog();
                                }
                            });
                            alertDialogBuilder.show();
                        }else if(throwable instanceof IOException){
                            AlertDialogBuilder alertDialogBuilder=new AlertDialogBuilder(AddFreight.this, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setContentText(getString(R.string.internet_error_msg));
                            alertDialogBuilder.setConfirmText(getString(R.string.ok));
                            alertDialogBuilder.setCancelText(getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadWeights();
                                    alertDialogBuilder.dismissDialog();
                                }
                            });
                            alertDialogBuilder.show();
                        }else {
                            if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                                AlertDialogBuilder alertDialogBuilder=new AlertDialogBuilder(AddFreight.this, 1);
                                alertDialogBuilder.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                                alertDialogBuilder.setContentText(getString(R.string.error_msg));
                                alertDialogBuilder.setConfirmText(getString(R.string.ok));
                                alertDialogBuilder.setCancelText(getString(R.string.cancel));
                                alertDialogBuilder.showCancelButton(true);
                                alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        finishAffinity();
                                    }
                                });
                                alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        loadWeights();
                                        alertDialogBuilder.dismissDialog();
                                    }
                                });
                                alertDialogBuilder.show();
                            }
                        }
                    }

                });
    }
    MaterialEditText rateField;
    /**
     * resetButton holds the btnSubmit view, whose click runs the final submit.
     */
    Button addMoreButton, resetButton;
    Spinner freightForSpinner;
    /**
     * Static so the static picker fragments, which hold no reference to this activity, can write
     * them.
     */
    static EditText applicableForEdit, applicableToEdit;
    TextView preferredTransporterView;
    TextView sourceCityError, destinationCityError, weightError, truckTypeError;

    // Data lists
    ArrayList<Integer> cityIds = new ArrayList<>();
    /**
     * City names with the placeholder at index 0, index-aligned with cityIds; both city spinners
     * display this list.
     */
    ArrayList<String> cityNames = new ArrayList<>();

    ArrayList<String> materialNames = new ArrayList<>();
    ArrayList<String> materialIds = new ArrayList<>();
    ArrayList<String> sourceCityNames = new ArrayList<>();
    ArrayList<String> destinationCityNames = new ArrayList<>();
    /**
     * materialId is set from loadTypeID at the selected position, truckTypeId from truckTypeIds at
     * the selected position; for both the placeholder gives 0.
     */
    int materialId = 0, truckTypeId = 0;
    /**
     * The to date in "M d yyyy" form, written by the to picker; static for the same reason as the
     * date views.
     */
    static String applicableToText;
    /**
     * Copy of mFreightId made by useFormValues; submitFreight2 sends it, so a final submit after
     * add-more saves names the freight those saves created.
     */
    int freightId = 0;

    /**
     * Builds the form, starts the lookup loads and wires the listeners. loadTransporters starts
     * before any view is found, but its callback is queued on the main thread and cannot run
     * before onCreate returns, so the views exist by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtil.setLocale(this);

        // Inflate the Add Freight layout
        setContentView(R.layout.add_freight);

        // Initialize preference manager if not already done
        if (AppUtil.prefs == null) {
            // Created here if no earlier screen did, since every request below reads the login id
            // and token from it.
            AppUtil.prefs = new PrefsManager(this);
        }

        loadTransporters();

        // Initialize EditText fields
        contractNoField = findViewById(R.id.contractNo);
        rateField = findViewById(R.id.rate);
        remarkField = findViewById(R.id.remark);

        // Error text views for city selection
        sourceCityError = findViewById(R.id.sourcecityIdError);
        destinationCityError = findViewById(R.id.destinationcityIdError);

        // Back button
        imageButton = findViewById(R.id.btnImage);
        imageButton.setOnClickListener(this::onBackButtonClick);

        // Source city (FROM)
        fromCitySpinner = findViewById(R.id.from);
        fromCitySpinner.setTitle("Select City");
        fromCitySpinner.setPositiveButton("Select");
        // One adapter serves both city spinners over cityNames, which is empty until the city load
        // in bindFormNames gives both spinners a new adapter.
        ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(this, R.layout.custom_spinner, cityNames);
        cityAdapter.setDropDownViewResource(R.layout.custom_spinner);
        fromCitySpinner.setAdapter(cityAdapter);
        fromCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // The placeholder is ignored, so going back to it keeps the last chosen
                // fromCityId.
                if (pos > 0) {
                    sourceCityError.setVisibility(View.GONE);
                    fromCityId = cityIds.get(pos);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Destination city (TO)
        destinationCitySpinner = findViewById(R.id.to);
        destinationCitySpinner.setTitle("Select City");
        destinationCitySpinner.setPositiveButton("Select");
        destinationCitySpinner.setAdapter(cityAdapter);
        destinationCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Every position is taken here, unlike the source listener, so the placeholder
                // sets destinationCityId to 0.
                destinationCityError.setVisibility(View.GONE);
                destinationCityId = cityIds.get(pos);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Load type (Material) dropdown
        loadTypeSpinner = findViewById(R.id.materialTypeSpinner);
        materialError = findViewById(R.id.materialTypeError);

        // Weight dropdown
        weightSpinner = findViewById(R.id.weightSpinner);
        weightError = findViewById(R.id.weightError);

        // Truck type dropdown
        truckTypeSpinner = findViewById(R.id.truckTypeSpinner);
        truckTypeError = findViewById(R.id.truckTypeError);

        // Load material list
        loadMaterials();

        // Load weight list
        loadWeights();

        // MaterialType (material/load type) selection
        loadTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // The adapter is set only by populateMaterials, after loadTypeID is filled, so pos
                // indexes the list the adapter was built from; ids must be integer strings for
                // parseInt.
                materialId = Integer.parseInt(loadTypeID.get(pos));
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Weight selection -> filter truck types
        weightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // A real weight stores its id and reloads the truck types; the placeholder shows
                // the weight error and sets weightId to 0, leaving the truck-type spinner as it
                // is.
                if (pos > 0) {
                    weightError.setVisibility(View.GONE);
                    weightId = Integer.parseInt(weightIds.get(pos));
                    if (weightId != 0) {
                        loadTruckTypes();
                    } else {
                        // A weight whose id is "0" clears the truck-type spinner instead of
                        // loading.
                        truckTypeSpinner.setAdapter(null);
                    }
                } else {
                    weightError.setVisibility(View.VISIBLE);
                    weightId = 0;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // TruckType dropdown selection
        truckTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // onItemSelected passes a real position, which is never negative, so this branch
                // runs; the placeholder maps to id 0.
                if (pos >= 0) {
                    truckTypeError.setVisibility(View.GONE);
                    truckTypeId = Integer.parseInt(truckTypeIds.get(pos));
                } else {
                    truckTypeError.setVisibility(View.VISIBLE);
                    truckTypeId = 0;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Freight for dropdown
        freightForSpinner = findViewById(R.id.freightForSpinner);
        freightForError = findViewById(R.id.freightForError);

        // Owner dropdown
        ownerSpinner = findViewById(R.id.statusSpinner);

        // Applicable dates
        applicableForEdit = findViewById(R.id.applicableFor);
        applicableToEdit = findViewById(R.id.applicableTo);
        applicableForErrorView = findViewById(R.id.applicableForError);
        // The handlers return false, so the touch still reaches the field's own handling.
        applicableForEdit.setOnTouchListener((v, e) -> onApplicableFromTouch(v, e));

        applicableToErrorView = findViewById(R.id.applicableToError);
        // The to field stays disabled until a from date is picked; ApplicableForPickerFragment
        // enables it, and a disabled view does not get touch events.
        applicableToEdit.setEnabled(false);
        applicableToEdit.setOnTouchListener((v, e) -> onApplicableToTouch(v, e));

        // Load freight-for types
        loadFreightForTypes();

        // Preferred transporter popup
        preferredTransporterView = findViewById(R.id.prefTransSpinner);
        preferredTransporterError = findViewById(R.id.prefTransError);
        // Opens the transporter picker if one has been built.
        preferredTransporterView.setOnClickListener(this::onPreferredTransporterClick);

        // Add more
        addMoreButton = findViewById(R.id.btnAddMore);
        addMoreButton.setOnClickListener(this::onAddMoreClick);

        // Submit button
        resetButton = findViewById(R.id.btnSubmit);
        // The final submit copies the form choices with useFormValues first, since
        // validateFreightForm reads those copies and transporterIDS must pick up the latest
        // selection.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                useFormValues();
                validateFreightForm();
            }
        });
        // Called last, after every view it aliases has been found.
        bindFormNames();
    }

    // Back button handler
    /**
     * Binds the form under the names the add-more and submit checks use for it, and loads the
     * city list of the two city spinners.
     */
    private void bindFormNames() {
        // Each pair then refers to the same object, so text, errors or state set through one name
        // show on the view found under the other.
        edtCustomerFreightNo = contractNoField;
        edtFreightRate = rateField;
        edtRemark = remarkField;
        spinnerCity = fromCitySpinner;
        spinnerDestinationCity = destinationCitySpinner;
        spinnerLoadType = loadTypeSpinner;
        spinnerWeightUnit = weightSpinner;
        spinnerWheelerType = truckTypeSpinner;
        spinnerRateTypePer = freightForSpinner;
        spinnerPaymentMode = ownerSpinner;
        edtDateFrom = applicableForEdit;
        edtDateTo = applicableToEdit;
        tvCity_Error = sourceCityError;
        tvDestinationCity_Error = destinationCityError;
        tvVolumetricWeight_Error = weightError;
        tvTruckType_Error = truckTypeError;
        tvDateFrom_Error = applicableForErrorView;
        tvDateTo_Error = applicableToErrorView;
        tvInitial_Transporter_List = preferredTransporterView;
        tvTransporterList_Error = preferredTransporterError;
        // Uses the login id and last login time; this load checks neither IsValid nor
        // IsAuthorisedUser and offers no retry dialog.
        JsonObject request = new ApiRequestBuilder().buildCheckRequest(AppUtil.prefs.getLoginId(), AppUtil.prefs.getLastLoginTime());
        ApiClient.getClient().create(ApiService.class).post(ConfigForAPIURL.districts, request).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    // Districts is read as a string and parsed into a JSONArray; any JSONException
                    // or RuntimeException raised while decoding ends in the toast below.
                    JSONArray cities = new JSONArray(new ApiRequestBuilder().decryptResponse(response.body()).getString("Districts"));
                    // The lists are cleared in place, so cityNames and cityIds stay index-aligned
                    // with the placeholder and id 0 at index 0, as the city listeners expect.
                    cityNames.clear();
                    cityIds.clear();
                    cityNames.add(getString(R.string.select_city));
                    cityIds.add(0);
                    for (int i = 0; i < cities.length(); i++) {
                        cityNames.add(cities.getJSONObject(i).getString("Name"));
                        cityIds.add(cities.getJSONObject(i).getInt("Id"));
                    }
                    ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(AddFreight.this, R.layout.custom_spinner, cityNames);
                    // Both spinners get the same new adapter, which moves each back to index 0.
                    fromCitySpinner.setAdapter(cityAdapter);
                    destinationCitySpinner.setAdapter(cityAdapter);
                } catch (JSONException | RuntimeException e) {
                    Toast.makeText(AddFreight.this, getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(AddFreight.this, getString(R.string.error_msg), Toast.LENGTH_LONG).show();
            }
        });
    }

    /** Hands the choices made in the form to the add-more and submit requests. */
    private void useFormValues() {
        // Must run before either validator. They read these copies, and onSelected replaces
        // selectedTransporterIds with a new list, so without this transporterIDS would keep the
        // ids from before the latest selection.
        mSourceCityId = fromCityId;
        mDestinationCityId = destinationCityId;
        mloadTypeID = materialId;
        mWeightUnitId = weightId;
        mTruckTypeId = truckTypeId;
        transporterIDS = selectedTransporterIds;
        // The copied date texts are the "M d yyyy" forms, not the d/M/yyyy text shown in the
        // fields.
        strDateFrom = applicableForText;
        strDateTo = applicableToText;
        freightId = mFreightId;
    }

    /** The freight-for choices (full or part truck load). */
    private void loadFreightForTypes() {
        // submitFreight and submitFreight2 send the position chosen here, so its value depends on
        // the order of spinner_freight_for.
        freightForSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.custom_spinner, getResources().getStringArray(R.array.spinner_freight_for)));
    }

    private void onBackButtonClick(View view) {
        // Only this activity finishes, unlike the finishAffinity of the error dialogs.
        finish();
    }

    // Add more button handler
    private void onAddMoreClick(View view) {
        // Add more runs the same copy step as the submit button, then the add-more checks, which
        // end in submitFreight.
        useFormValues();
        validateFreightFields();
    }

    // Applicable From date touch handler
    private boolean onApplicableFromTouch(View view, MotionEvent event) {
        // Touching the from field clears any to date, so a to date picked against an earlier from
        // date is not kept; this runs on every touch event, not only on release.
        if (!applicableToEdit.getText().toString().isEmpty()) {
            applicableToEdit.setText("");
        }
        // The picker opens only on ACTION_UP, so one tap opens it once.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            showApplicableFromPicker();
        }
        applicableForErrorView.setVisibility(View.GONE);
        return false;
    }

    // Applicable To date touch handler
    private boolean onApplicableToTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            showApplicableToPicker();
        }
        applicableToErrorView.setVisibility(View.GONE);
        return false;
    }

    // Preferred transporter dropdown click
    private void onPreferredTransporterClick(View view) {
        preferredTransporterError.setVisibility(View.GONE);
        // Before loadTransporters succeeds there is no picker, so the tap only hides the error.
        if (listAdapter != null) {
            listAdapter.showPicker(getSupportFragmentManager(), "multiSelectDialog");
        }
    }

    // Open DatePicker for Applicable From
    private void showApplicableFromPicker() {
        // The date pickers are platform DialogFragments, so they are shown with
        // getFragmentManager, not the support manager.
        DialogFragment datePicker = new ApplicableForPickerFragment();
        datePicker.show(getFragmentManager(), "Date Picker");
    }

    // Open DatePicker for Applicable To
    private void showApplicableToPicker() {
        DialogFragment datePicker = new ApplicableToPickerFragment();
        datePicker.show(getFragmentManager(), "Date Picker");
    }

    // Fill materials spinner from list
    private void populateMaterials() {
        // A new adapter over the current loadTypes; the spinner shows index 0, the placeholder.
        ArrayAdapter<String> materialAdapter = new ArrayAdapter<>(this, R.layout.custom_spinner, loadTypes);
        loadTypeSpinner.setAdapter(materialAdapter);
    }

    // Fill truck types spinner (list from sourceCityNames)
    private void populateTruckTypes() {
        ArrayAdapter<String> truckTypeAdapter = new ArrayAdapter<>(this, R.layout.custom_spinner, truckTypeNames);
        truckTypeSpinner.setAdapter(truckTypeAdapter);
    }

    // Fill weight spinner
    private void populateWeights() {
        ArrayAdapter<String> weightAdapter = new ArrayAdapter<>(this, R.layout.custom_spinner, weightLabels);
        weightSpinner.setAdapter(weightAdapter);
        // After a reload the earlier weight is found by its id, so if weightId 7 sits at index 3,
        // position 3 is selected again.
        if (weightId != 0) {
            weightSpinner.setSelection(weightIds.indexOf(String.valueOf(weightId)));
        }
    }

    // Setup transporter multi-select dialog
    private void setupTransporterDialog() {
        // Builds the picker over transporterList, allowing anything from none to every
        // transporter, and passes it selectedTransporterIds as it is when the picker is built.
        listAdapter = new TransporterPickerDialog()
                .setTitle(getString(R.string.preferred_transporter))
                .setTitleSize(25.0f)
                .setDoneText(getString(R.string.done))
                .setCancelText(getString(R.string.cancel))
                .setMinSelection(0)
                .setMaxSelection(transporterList.size())
                .setSelectedIds(selectedTransporterIds)
                .setItems(transporterList)
                .setSelectionListener(new TransporterPickerDialog.SelectionListener() {
                    @Override
                    public void onSelected(ArrayList<Integer> selectedIds, ArrayList<String> selectedNames, String selectedArguments) {
                        // A fresh list each time, so the picker's result replaces the earlier
                        // selection instead of adding to it.
                        selectedTransporterIds = new ArrayList<>();
                        for (int i = 0; i < selectedIds.size(); i++) {
                            selectedTransporterIds.add(selectedIds.get(i));
                            // The text is set inside the loop, so it changes only when at least
                            // one id is picked; with none picked the list becomes empty and the
                            // view keeps its earlier text.
                            preferredTransporterView.setText(selectedArguments);
                        }
                    }
                    @Override
                    public void onCancel() {}
                });
    }

    // Submit freight to the API
    private void submitFreight2() {
        // Shares progressDialog with loadTruckTypes; it is not cancelable and is dismissed in both
        // callbacks.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(this.getString(R.string.please_wait_colon));
        if (!this.isFinishing()) progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        String addedBy = AppUtil.prefs.getLoginId();

        String contractNo = null;
        // The same rule as submitFreight: empty text or "null" gives null, anything else the
        // trimmed text.
        if (!TextUtils.isEmpty(Objects.requireNonNull(contractNoField.getText()).toString()) && !contractNoField.getText().toString().equals("null")) {
            contractNo = contractNoField.getText().toString().trim();
        }

        String materialIdStr = null;
        if (materialId != 0) {
            materialIdStr = String.valueOf(materialId);
        }

        int freightForPos = freightForSpinner.getSelectedItemPosition();

        int rateInt = 0;
        // Truncated like submitFreight, so "99.9" is sent as 99; empty text or "null" gives 0.
        if (!Objects.requireNonNull(rateField.getText()).toString().isEmpty() && !rateField.getText().toString().equals("null")) {
            rateInt = (int) Double.parseDouble(rateField.getText().toString().trim());
        }

        // Owner position 0 is sent as true, any other position as false.
        boolean isOwner = ownerSpinner.getSelectedItemPosition() == 0;
        String remark = Objects.requireNonNull(remarkField.getText()).toString().trim();

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        JsonObject jsonObjectData = apiRequestBuilder.buildFreightUpdateRequest(
                loginId,
                lastLoginTime,
                freightId,
                addedBy,
                contractNo,
                fromCityId,
                destinationCityId,
                materialIdStr,
                weightId,
                truckTypeId,
                freightForPos,
                rateInt,
                applicableForText,
                applicableToText,
                isOwner,
                remark,
                selectedTransporterIds.toString(),
                false
        );

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = apiService.call(ConfigForAPIURL.addFreightDetailForCustomer, jsonObjectData);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                if (!AddFreight.this.isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Here the buttons run the other way from submitFreight's: the positive button
                // resends and dismisses, the negative button finishes the task's activities.
                if (throwable instanceof SocketTimeoutException) {
                    final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(AddFreight.this, 1);
                    alertDialogBuilder.setTitle("Connection Timeout");
                    alertDialogBuilder.setMessage(AddFreight.this.getString(R.string.error_msg));
                    alertDialogBuilder.setPositiveButton(AddFreight.this.getString(R.string.ok));
                    alertDialogBuilder.setNegativeButton(AddFreight.this.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            finishAffinity();
                        }
                    });
                    alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alert) {
                            submitFreight2();
                            alertDialogBuilder.dismissDialog();
                        }
                    });
                    alertDialogBuilder.show();
                } else if (throwable instanceof NoConnectionError) {
                    final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(AddFreight.this, 1);
                    alertDialogBuilder.setTitle("Check your internet connection");
                    alertDialogBuilder.setMessage(AddFreight.this.getString(R.string.error_msg));
                    alertDialogBuilder.setPositiveButton(AddFreight.this.getString(R.string.ok));
                    alertDialogBuilder.setNegativeButton(AddFreight.this.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            finishAffinity();
                        }
                    });
                    alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alert) {
                            submitFreight2();
                            alertDialogBuilder.dismissDialog();
                        }
                    });
                    alertDialogBuilder.show();
                } else if (throwable instanceof IOException) {
                    final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(AddFreight.this, 1);
                    alertDialogBuilder.setTitle("Check your internet connection");
                    alertDialogBuilder.setMessage(AddFreight.this.getString(R.string.error_msg));
                    alertDialogBuilder.setPositiveButton(AddFreight.this.getString(R.string.ok));
                    alertDialogBuilder.setNegativeButton(AddFreight.this.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            finishAffinity();
                        }
                    });
                    alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alert) {
                            submitFreight2();
                            alertDialogBuilder.dismissDialog();
                        }
                    });
                    alertDialogBuilder.show();
                } else {
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                        final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(AddFreight.this, 1);
                        alertDialogBuilder.setTitle("Network Error : " + throwable.getLocalizedMessage());
                        alertDialogBuilder.setMessage(AddFreight.this.getString(R.string.error_msg));
                        alertDialogBuilder.setPositiveButton(AddFreight.this.getString(R.string.ok));
                        alertDialogBuilder.setNegativeButton(AddFreight.this.getString(R.string.cancel));
                        alertDialogBuilder.showCancelButton(true);
                        alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                finishAffinity();
                            }
                        });
                        alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alert) {
                                submitFreight2();
                                alertDialogBuilder.dismissDialog();
                            }
                        });
                        alertDialogBuilder.show();
                    }
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!AddFreight.this.isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                JsonObject jsonObject = response.body();
                // The reply is checked with the same three flags as an add-more save.
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder apiRequestBuilder_ = new ApiRequestBuilder();
                        JSONObject object = apiRequestBuilder_.decryptResponse(jsonObject);
                        boolean IsValid = object.getBoolean("IsValid");
                        if (IsValid) {
                            boolean IsAuthorisedUser = object.getBoolean("IsAuthorisedUser");
                            if (IsAuthorisedUser) {
                                boolean IsSaved = object.getBoolean("IsSaved");
                                if (IsSaved) {
                                    // show message that freight got saved
                                    Toast.makeText(AddFreight.this, object.getString("Message"), Toast.LENGTH_LONG).show();
                                    // Unlike an add-more save, a successful submit finishes this
                                    // screen.
                                    finish();
                                } else {
                                    // show message that freight got not saved
                                    Toast.makeText(AddFreight.this, object.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // logout
                                AppUtil.logoutUser(AddFreight.this);
                                Toast.makeText(AddFreight.this, object.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        } else {
                            String invalidateUserMessage = object.getString("Message");
                            Toast.makeText(AddFreight.this, invalidateUserMessage, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    // Non-200 replies use the same button roles as the failures above: positive
                    // resends, negative finishes the task's activities.
                    final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(AddFreight.this, 1);
                    alertDialogBuilder.setTitle(response.message() + " - " + response.code());
                    alertDialogBuilder.setMessage(AddFreight.this.getString(R.string.error_msg));
                    alertDialogBuilder.setPositiveButton(AddFreight.this.getString(R.string.ok));
                    alertDialogBuilder.setNegativeButton(AddFreight.this.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            finishAffinity();
                        }
                    });
                    alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alert) {
                            submitFreight2();
                            alertDialogBuilder.dismissDialog();
                        }
                    });
                    alertDialogBuilder.show();
                }
            }
        });
    }

    // Applicable FROM date picker fragment
    public static class ApplicableForPickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * Opens on today and sets the current instant as the minimum, so earlier days cannot be
         * picked.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int calMonth = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dialog = new DatePickerDialog(
                    getActivity(),
                    AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, calMonth, day);
            dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(0);
            c.set(year, month + 1, day, 0, 0, 0);
            Date chosenDate = c.getTime();
            DateFormat dff = DateFormat.getDateInstance(
                    DateFormat.MEDIUM, Locale.US);
            dff.format(chosenDate);

            applicableForErrorView.setVisibility(View.GONE);
            // The field first holds the "M d yyyy" text, which is copied into applicableForText,
            // and is then rewritten as d/M/yyyy for display; for month 2 and day 5 the stored text
            // is "3 5 yyyy" and the shown text "5/3/yyyy".
            applicableForEdit.setText(month + 1 + " " + day + " " + year);
            applicableForText = applicableForEdit.getText().toString();
            applicableForEdit.setText(day + "/" + (month + 1) + "/" + year);

            String applicableForDateStr = applicableForText;
            Date fromDate = null;
            // The pattern matches the stored text, so parsing gives midnight of the chosen day in
            // the default time zone.
            DateFormat originalFormat = new SimpleDateFormat("M d yyyy");
            try {
                fromDate = originalFormat.parse(applicableForDateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            fromDateMillis = fromDate.getTime();
            // The to field becomes usable only once a from day exists to serve as its minimum.
            applicableToEdit.setEnabled(true);
        }
    }

    // Applicable TO date picker fragment
    public static class ApplicableToPickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int calMonth = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dialog = new DatePickerDialog(
                    getActivity(),
                    AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, calMonth, day);
            // The earliest day offered is the from day, from fromDateMillis, while the picker
            // still opens on today.
            dialog.getDatePicker().setMinDate(fromDateMillis);
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(0);
            c.set(year, month + 1, day, 0, 0, 0);
            Date chosenDate = c.getTime();
            DateFormat dff = DateFormat.getDateInstance(
                    DateFormat.MEDIUM, Locale.US);
            dff.format(chosenDate);

            applicableToErrorView.setVisibility(View.GONE);
            // The same two-step text as the from picker: applicableToText keeps "M d yyyy" and the
            // field shows d/M/yyyy. No millis are kept, since no later picker depends on the to
            // day.
            applicableToEdit.setText(month + 1 + " " + day + " " + year);
            applicableToText = applicableToEdit.getText().toString();
            applicableToEdit.setText(day + "/" + (month + 1) + "/" + year);
        }
    }

}
