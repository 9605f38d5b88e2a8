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

import toast.ToastHelper;

import transporter.Transporter;
import transporter.TransporterPickerDialog;

public class AddFreight extends FragmentActivity {

    static {
        // Runs once, when the class is first initialised; if the library cannot be loaded, the
        // class fails to initialise.
        System.loadLibrary("native-lib");
    }

    public static long lastClickTime;
    /**
     * These fields are static, so their values outlive a single instance and are shared by all
     * instances of this activity.
     */
    static EditText edtDateFrom, edtDateTo;
    static TextView tvDateFrom_Error, tvDateTo_Error;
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
     * 0 means no city is selected; validateFreightForm rejects 0 for either end.
     */
    int mSourceCityId = 0;
    int mDestinationCityId = 0;
    ArrayList<String> loadTypes = new ArrayList<String>();
    ArrayList<String> loadTypeID = new ArrayList<String>();
    ArrayList<String> ratePer = new ArrayList<String>();
    ArrayList<String> ratePerID = new ArrayList<String>();
    ArrayList<String> weightUnits = new ArrayList<String>();
    ArrayList<String> weightUnitID = new ArrayList<String>();
    int mloadTypeID = 0;
    int mWeightUnitId = 0;
    int mTruckTypeId = 0;
    ArrayList<Transporter> selectedTransporter = new ArrayList<>();
    /**
     * An empty list fails both validators, so at least one transporter id must be present before
     * submitting.
     */
    ArrayList<Integer> transporterIDS = new ArrayList<>();
    TransporterPickerDialog tpd;
    /**
     * 0 until the first successful save, then the id returned by the server.
     */
    int mFreightId = 0;

    /**
     * Sends the whole freight form to the server, then on success keeps the returned freight id
     * and locks part of the form.
     */
    private void submitFreight() {

        // One ProgressDialog is kept per activity and reused by every request, so overlapping
        // requests share the same dialog.
        if (pd == null) {
            pd = new ProgressDialog(AddFreight.this);
        }
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.please_wait_colon));
        // Showing a dialog on a finishing activity can throw a window token error, so show is
        // skipped then.
        if (!isFinishing()) {
            pd.show();
        }

        String UserId = AppUtil.prefs.getLoginId();
        String authToken = AppUtil.prefs.getLastLoginTime();
        String LoginId = AppUtil.prefs.getLoginId();
        // Empty text or the literal "null" becomes null; the check runs before trimming, so text
        // of only spaces is sent as an empty string.
        String customerFreightNo = (!Objects.requireNonNull(edtCustomerFreightNo.getText()).toString().isEmpty() &&
                !edtCustomerFreightNo.getText().toString().equals("null"))
                ? edtCustomerFreightNo.getText().toString().trim() : null;
        // An id of 0 means no material was chosen and is sent as null.
        String loadTypePK = (mloadTypeID == 0) ? null : String.valueOf(mloadTypeID);
        int rateTypePosition = spinnerRateTypePer.getSelectedItemPosition();
        // Keeps only the digits before the first dot, so "1250.75" becomes 1250; empty text or the
        // literal "null" gives 0.
        int wheelerQty = (!Objects.requireNonNull(edtFreightRate.getText()).toString().isEmpty() &&
                !edtFreightRate.getText().toString().equals("null"))
                ? Integer.parseInt(edtFreightRate.getText().toString().trim().split("\\.")[0]) : 0;

        // Position 0 of the payment mode spinner turns auto-reply on; any other position turns it
        // off.
        boolean isAutoReply = spinnerPaymentMode.getSelectedItemPosition() == 0;
        String remark = Objects.requireNonNull(edtRemark.getText()).toString().trim();

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        JsonObject requestJson =
                apiRequestBuilder.buildFreightUpdateRequest(
                        UserId, authToken, mFreightId, LoginId,
                        customerFreightNo, mSourceCityId, mDestinationCityId,
                        loadTypePK, mWeightUnitId, mTruckTypeId, rateTypePosition,
                        wheelerQty, strDateFrom, strDateTo, isAutoReply,
                        remark, transporterIDS.toString(), false
                );
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = service.request(ConfigForAPIURL.addFreightDetailForCustomer, requestJson);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The dialog is dismissed before the body is read, so it closes on every outcome,
                // including a JSONException.
                if (!isFinishing() && pd.isShowing()) {
                    pd.dismiss();
                }
                JsonObject responseBody = response.body();
                // Only code 200 is decrypted and read; any other code, including other 2xx codes,
                // goes to the error dialog.
                if (response.code() == 200) {
                    JSONObject jsonResObj = null;
                    try {
                        jsonResObj = new ApiRequestBuilder().decryptResponse(responseBody);
                        // A response is acted on only when IsValid and IsAuthorisedUser are both
                        // true; each flag is read before the next one is consulted.
                        if (jsonResObj.getBoolean("IsValid")) {
                            if (jsonResObj.getBoolean("IsAuthorisedUser")) {
                                if (jsonResObj.getBoolean("IsSaved")) {
                                    ToastHelper.makeText(AddFreight.this, jsonResObj.getString("Message"),
                                            1).show();
                                    // Later submissions pass this id to buildFreightUpdateRequest
                                    // instead of 0, so a second submit goes out with the saved
                                    // freight's id.
                                    mFreightId = jsonResObj.getInt("FreightId");
                                    spinnerLoadType.setSelection(0);
                                    spinnerWeightUnit.setSelection(0);
                                    spinnerCity.setSelection(0);
                                    spinnerDestinationCity.setSelection(0);
                                    // After the first save, the freight number, payment mode,
                                    // dates and transporter list are locked, while route,
                                    // material, weight unit, rate and rate type are reset for the
                                    // next entry.
                                    edtCustomerFreightNo.setEnabled(false);
                                    // Disabled fields keep black text so the saved freight number
                                    // stays readable.
                                    edtCustomerFreightNo.setTextColor(Color.BLACK);
                                    spinnerPaymentMode.setEnabled(false);
                                    edtDateFrom.setEnabled(false);
                                    edtDateTo.setEnabled(false);
                                    tvInitial_Transporter_List.setEnabled(false);
                                    edtFreightRate.setText("");
                                    spinnerRateTypePer.setSelection(0);

                                } else {
                                    ToastHelper.makeText(AddFreight.this, jsonResObj.getString("Message"),
                                            1).show();
                                }
                            } else {
                                // A user the server no longer authorises is logged out and every
                                // activity in the task is closed, not just this screen.
                                AppUtil.logoutUser(AddFreight.this);
                                ToastHelper.makeText(AddFreight.this, jsonResObj.getString("Message"), 0).show();
                                finishAffinity();
                            }
                        } else {
                            ToastHelper.makeText(AddFreight.this, jsonResObj.getString("Message"),
                                    1).show();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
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
                            // The Cancel-labelled button retries the same submission, which
                            // rereads every field; the OK-labelled button closes every activity in
                            // the task.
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
                // SocketTimeoutException is itself an IOException, so this branch must stay ahead
                // of the IOException branch or timeouts would get the generic connection title.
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
                    // A cancelled call shows no dialog and offers no retry; only a log line is
                    // written.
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
     * Checks route, weight unit, truck type, both dates and the transporter selection, shows an
     * error next to each failing field, then either focuses the last failing field or submits.
     */
    private void validateFreightFields() {
        boolean focusView = false;
        View focus = null;
        // Each failing check replaces focus, so focus ends on the last failing field in this
        // order: source city, destination city, weight unit, truck type, date from, date to,
        // transporters.
        if (spinnerCity.getSelectedItemPosition() == 0) {
            tvCity_Error.setVisibility(View.VISIBLE);
            tvCity_Error.setText(getText(R.string.invalid_city));
            tvCity_Error.setTextColor(Color.parseColor("#CC0000"));
            focus = spinnerCity;
            focusView = true;
        } else {
            tvCity_Error.setVisibility(View.GONE);
        }
        if (spinnerDestinationCity.getSelectedItemPosition() == 0) {
            tvDestinationCity_Error.setVisibility(View.VISIBLE);
            tvDestinationCity_Error.setText(getText(R.string.invalid_city));
            tvDestinationCity_Error.setTextColor(Color.parseColor("#CC0000"));
            focus = spinnerDestinationCity;
            focusView = true;
        } else {
            tvDestinationCity_Error.setVisibility(View.GONE);
        }
        // Both the spinner position and the stored id must be non-zero; either being 0 counts as
        // not chosen.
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

        if (TextUtils.isEmpty(edtDateFrom.getText().toString())) {
            tvDateFrom_Error.setVisibility(View.VISIBLE);
            tvDateFrom_Error.setText(getString(R.string.please_select_applicable_date_from));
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
        if (transporterIDS.size() == 0) {
            tvTransporterList_Error.setVisibility(View.VISIBLE);
            tvTransporterList_Error.setText(getString(R.string.please_select_atleast_one_transporter));
            focus = tvInitial_Transporter_List;
            focusView = true;
        } else {
            tvTransporterList_Error.setVisibility(View.GONE);
        }
        // Submission happens only when every check above passed; otherwise nothing is sent.
        if (focusView) {
            focus.requestFocus();
        } else {
            submitFreight();
        }
    }

    /**
     * Same checks as validateFreightFields, but also requires non-zero city ids and a remark, and
     * on success calls submitFreightForm instead of submitFreight.
     */
    private void validateFreightForm() {

        boolean focusView = false;
        // Starts on spinnerCity so focus is never null, even when only the remark fails.
        View focus = spinnerCity;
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
            edtRemark.setError(getString(R.string.provide_remark));
            // A bad remark sends focus to the source city spinner, not the remark field; the
            // remark shows its own error text.
            focus = spinnerCity;
            focusView = true;
        } else if (!edtRemark.getText().toString().trim().matches("^[a-zA-Z0-9'.\\s]{2,50}")) {
            edtRemark.setError(getString(R.string.please_enter_minimum_two_characters));
            focus = spinnerCity;
            focusView = true;
        }

        if (focusView) {
            focus.requestFocus();
        } else {
            submitFreightForm();
        }
    }

    /**
     * Fetches the material list and rebuilds the load type lists, with a placeholder at index 0,
     * before populateMaterials runs.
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
                        if (jsonResObj.getBoolean("IsValid")) {
                            if (jsonResObj.getBoolean("IsAuthorisedUser")) {
                                // getString also returns the JSON text of a nested array, so this
                                // parses whether "Materials" comes as an array or as a string
                                // holding one.
                                JSONArray jaStates = new JSONArray(jsonResObj.getString("Materials"));
                                // New lists replace the old ones, so a retry does not duplicate
                                // entries.
                                loadTypes = new ArrayList<String>();
                                loadTypeID = new ArrayList<String>();
                                // Index 0 is a placeholder with id "0", so position 0 means
                                // nothing chosen; the validators rely on that position check.
                                loadTypes.add(getString(R.string.select_material));
                                loadTypeID.add("0");
                                // loadTypes and loadTypeID are filled in step, so the same index
                                // gives a material's name and its id.
                                for (int iCtr = 0; iCtr < jaStates.length(); iCtr++) {
                                    JSONObject joUser = jaStates.getJSONObject(iCtr);
                                    loadTypes.add(joUser.getString("Name"));
                                    loadTypeID.add(joUser.getString("Id"));
                                }
                                populateMaterials();

                            } else {
                                AppUtil.logoutUser(AddFreight.this);
                                ToastHelper.makeText(AddFreight.this, jsonResObj.getString("Message"), 0).show();
                                finishAffinity();
                            }
                        } else {
                            ToastHelper.makeText(AddFreight.this, jsonResObj.getString("Message"),
                                    1).show();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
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
                            // Retry reissues the whole request, and the progress dialog is shown
                            // again.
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

}
