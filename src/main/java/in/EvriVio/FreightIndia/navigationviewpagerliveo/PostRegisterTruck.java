package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import toast.ToastHelper;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import org.json.JSONException;
import org.json.JSONObject;

import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import dialog.AlertDialogBuilder;

/*
 * Form for registering a truck: validation of its fields and submission of the truck details.
 */
public class PostRegisterTruck extends Activity {
    // Views & UI State
    ProgressBar progressBar;
    ImageButton actionButton;
    LinearLayout containerLayout;
    RadioGroup radioGroup;

    // Input Fields
    static TextView dateError;
    MaterialAutoCompleteTextView fromCityInput;
    MaterialAutoCompleteTextView cityInput;
    MaterialEditText companyNameInput,mobileInput,driverName,licenseInput, capacityInput;
    /**
     * Static, so every instance of this activity shares one date field and one submitted date
     * string.
     */
    public static EditText dateEditText;
    Spinner weightSpinner, truckTypeSpinner;
    TextView weightError, daysErrorView,truckTypeError;

    // Checkbox Days of Week
    CheckBox mondayCheckBox, mondayCheckBox2, roadPermitCheckBox, thursdayCheckBox, fridayCheckBox, fridayCheckBox2, saturdayCheckBox;

    // Data Holders
    public static String formattedDate = "";
    int selectedCategory;
    int selectedVehicle;
    /**
     * Zero ids mean no city has been chosen; validateForm rejects either city while its id is
     * still 0.
     */
    int radioSelection = 0;
    int fromCityId = 0;
    int destinationCityId = 0;
    ArrayList<Integer> idList = new ArrayList<>();
    ArrayList<String> weightIds = new ArrayList<>();
    ArrayList<String> weightNames = new ArrayList<>();
    ArrayList<String> truckTypeIds = new ArrayList<>();
    ArrayList<String> truckTypeNames = new ArrayList<>();
    ArrayList<String> nameList = new ArrayList<>();
    JsonArray availableDays = new JsonArray();
    boolean dateRequired = true;
    boolean daysRequired = false;

    static   {
        System.loadLibrary("native-lib");
    }

    /**
     * Opens the date picker on finger lift and returns false, so the touch is never consumed and
     * the field still gets its normal handling.
     */
    private boolean onTouchUp(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            showDatePicker();
            return false;
        }
        return false;
    }

    /**
     * Hides the keyboard before validating, so error messages and the next screen are not covered;
     * a valid form goes straight on to submitTruck.
     */
    private void hideKeyboardAndValidate(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        validateForm();
    }


    /**
     *  Method for populating truck type dropdown
     */
    private void populateTruckTypeSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.custom_spinner, truckTypeNames);
        truckTypeSpinner.setAdapter(adapter);
    }


    /**
     * Method for populating truck weight dropdown
     */
    private void populateWeightSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.custom_spinner, weightNames);
        weightSpinner.setAdapter(adapter);
    }


    /**
     *  Method for posting truck details to server
     */
    private void submitTruck() {
        String org_id = AppUtil.prefs.getLoginId();
        String token = AppUtil.prefs.getLastLoginTime();
        // requireNonNull throws NullPointerException rather than sending a null field.
        String compname = Objects.requireNonNull(companyNameInput.getText()).toString().trim();
        String capacity = Objects.requireNonNull(capacityInput.getText()).toString().trim();
        String license = Objects.requireNonNull(licenseInput.getText()).toString().trim();
        String mobile = Objects.requireNonNull(mobileInput.getText()).toString().trim();
        String drivername = Objects.requireNonNull(driverName.getText()).toString().trim();
        String from = fromCityInput.getText().toString().trim();
        String To = cityInput.getText().toString().trim();
        int lmpid = AppUtil.prefs.getRollId();

        JsonObject encryptedRequest = new ApiRequestBuilder().buildTruckScheduleRequest(org_id,token,compname,capacity,license,mobile,drivername,from,fromCityId,To,destinationCityId,selectedVehicle,formattedDate,selectedCategory,lmpid,radioSelection,availableDays);

        ApiClient.getInstance()
                .create(ApiService.class)
                .postData(ConfigForAPIURL.addTruckPost, encryptedRequest)
                .enqueue(new ApiCallback<JsonObject>() {
                    @Override
                    public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {
                        JsonObject body = response.body();
                        // Only HTTP 200 is decoded; any other status goes to the retry dialog
                        // below.
                        if (response.code() == 200) {
                            try {
                                // The flags are read in order IsValid, IsAuthorisedUser, IsSaved.
                                // A missing key throws JSONException, which is only printed, so
                                // the user sees no message and the form stays as it was.
                                JSONObject json = new ApiRequestBuilder().decryptResponse(body);
                                boolean IsValid = json.getBoolean("IsValid");
                                if (IsValid) {
                                    boolean IsAuthorisedUser = json.getBoolean("IsAuthorisedUser");
                                    if (IsAuthorisedUser) {
                                        boolean IsSaved = json.getBoolean("IsSaved");
                                        if (IsSaved) {
                                            fromCityInput.setText("");
                                            cityInput.setText("");

                                            Date currentdate;
                                            currentdate = Calendar.getInstance().getTime();
                                            SimpleDateFormat date_format = new SimpleDateFormat("d/M/yyyy");
                                            // This local shadows the static field of the same
                                            // name, which is why the next format is assigned
                                            // through the class name.
                                            String formattedDate = date_format.format(currentdate);
                                            dateEditText.setText(formattedDate);

                                            // Resets the submitted date to today in the server's
                                            // "M d yyyy" form, matching the "d/M/yyyy" text just
                                            // shown.
                                            date_format = new SimpleDateFormat("M d yyyy");
                                            PostRegisterTruck.formattedDate = date_format.format(currentdate);
                                            truckTypeSpinner.setSelection(0);
                                            weightSpinner.setSelection(0);
                                            capacityInput.setText("");
                                            licenseInput.setText("");
                                            companyNameInput.setText("");
                                            driverName.setText("");
                                            mobileInput.setText("");
                                            fromCityId = 0;
                                            destinationCityId = 0;
                                            mondayCheckBox.setChecked(false);
                                            mondayCheckBox2.setChecked(false);
                                            roadPermitCheckBox.setChecked(false);
                                            thursdayCheckBox.setChecked(false);
                                            fridayCheckBox.setChecked(false);
                                            fridayCheckBox2.setChecked(false);
                                            saturdayCheckBox.setChecked(false);
                                            ToastHelper.makeText(PostRegisterTruck.this, json.getString("Message"), 1).show();
                                            // The form is cleared first, then the activity closes
                                            // after the success message.
                                            finish();
                                        } else {
                                            ToastHelper.makeText(PostRegisterTruck.this, json.getString("Message"), 1).show();
                                        }
                                    } else {
                                        // An unauthorised session logs out, and finishAffinity
                                        // then closes every activity in this task, not just this
                                        // form.
                                        AppUtil.logoutUser(PostRegisterTruck.this);
                                        ToastHelper.makeText(PostRegisterTruck.this, json.getString("Message"), 0).show();
                                        finishAffinity();
                                    }
                                } else {
                                    ToastHelper.makeText(PostRegisterTruck.this, json.getString("Message"), 1).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            // The dialog cannot be dismissed by back or an outside tap, so the
                            // user must either retry or leave the app.
                            final Dialog dialog = new Dialog(PostRegisterTruck.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_demo);
                            TextView informationTV = dialog.findViewById(R.id.dialog_info);
                            TextView headerTV = dialog.findViewById(R.id.header);
                            headerTV.setText(response.message() + " - " + response.code());
                            informationTV.setText(getString(R.string.error_msg));

                            Button cancelBTN = dialog.findViewById(R.id.dialog_cancel);
                            Button okBTN = dialog.findViewById(R.id.dialog_ok);

                            // if ok button is clicked, retry the submission and close the dialog
                            okBTN.setOnClickListener(v -> {
                                // The retry starts before the dialog is dismissed; a second
                                // failure opens a new dialog.
                                submitTruck();
                                dialog.dismiss();
                            });

                            // if cancel button is clicked, close the app
                            cancelBTN.setOnClickListener(v -> {
                                // Cancel closes the whole task, not just this form.
                                finishAffinity();

                            });
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    }

                    @Override
                    public void onFailure(ApiCall<JsonObject> call, Throwable throwable) {
                        // SocketTimeoutException is an IOException, so it must be tested before
                        // the IOException branch or it would get the generic message.
                        if (throwable instanceof SocketTimeoutException) {
                            final AlertDialogBuilder alert = new AlertDialogBuilder(PostRegisterTruck.this, 1);
                            alert.setTitleText("Connection Timeout");
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                public void onClick(AlertDialogBuilder dialog) {
                                    submitTruck();
                                    alert.dismissWithAnimation();

                                }
                            });
                            alert.show();
                        } else if (throwable instanceof NoConnectionError) {
                            final AlertDialogBuilder alert = new AlertDialogBuilder(PostRegisterTruck.this, 1);
                            alert.setTitleText("Check your internet connection");
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                public void onClick(AlertDialogBuilder dialog) {
                                    submitTruck();
                                    alert.dismissWithAnimation();

                                }
                            });
                            alert.show();
                        } else if (throwable instanceof IOException) {
                            final AlertDialogBuilder alert = new AlertDialogBuilder(PostRegisterTruck.this, 1);
                            alert.setTitleText("Check your internet connection");
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                public void onClick(AlertDialogBuilder dialog) {
                                    submitTruck();
                                    alert.dismissWithAnimation();

                                }
                            });
                            alert.show();
                        } else if (call.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        } else {
                            // Any other failure shows its localized message in the title and
                            // offers the same retry or exit choice.
                            System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                            final AlertDialogBuilder alert = new AlertDialogBuilder(PostRegisterTruck.this, 1);
                            alert.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                public void onClick(AlertDialogBuilder dialog) {
                                    submitTruck();
                                    alert.dismissWithAnimation();

                                }
                            });
                            alert.show();
                        }
                    }
                });
    }

    /**
     * Every check runs, so all failing fields show their errors at once. Each failure overwrites
     * focusView, so focus goes to the last failing check in this order, company name being the
     * last.
     */
    private void validateForm() {
        // Reset errors.
        fromCityInput.setError(null);
        cityInput.setError(null);
        companyNameInput.setError(null);
        capacityInput.setError(null);
        licenseInput.setError(null);
        driverName.setError(null);
        mobileInput.setError(null);
        dateEditText.setError(null);

        View focusView = null;

        boolean cancel = false;
        int pos = weightSpinner.getSelectedItemPosition();
        // Position 0 is the placeholder, so leaving it selected counts as no weight.
        if (pos == 0) {
            weightError.setVisibility(View.VISIBLE);
            weightError.setText(R.string.provide_weight);
            weightError.setTextSize(12);
            focusView = weightSpinner;
            cancel = true;
        }

        int truckType = truckTypeSpinner.getSelectedItemPosition();
        if (truckType == 0) {
            truckTypeError.setVisibility(View.VISIBLE);
            truckTypeError.setText(R.string.provide_truck_type);
            truckTypeError.setTextSize(12);
            focusView = truckTypeSpinner;
            cancel = true;
        }
        // dateRequired starts true, so the date check runs unless something else clears the flag.
        if (dateRequired) {
            if (TextUtils.isEmpty(dateEditText.getText().toString())) {
                dateError.setVisibility(View.VISIBLE);
                dateError.setText(R.string.provide_date);
                dateError.setTextSize(12);
                focusView = dateEditText;
                cancel = true;
            } else if (!TextUtils.isEmpty(dateEditText.getText().toString())) {
                dateError.setVisibility(View.GONE);
            }
        }
        if (TextUtils.isEmpty(cityInput.getText().toString())) {
            cityInput.setError(getText(R.string.provide_loaction));
            cityInput.setErrorColor(Color.parseColor("#CC0000"));
            focusView = cityInput;
            cancel = true;
        } else if (destinationCityId == 0) {
            cityInput.setError(getText(R.string.invalid_city));
            cityInput.setErrorColor(Color.parseColor("#CC0000"));
            focusView = cityInput;
            cancel = true;
        }
        if (TextUtils.isEmpty(fromCityInput.getText().toString())) {
            fromCityInput.setError(getText(R.string.provide_loaction));
            fromCityInput.setErrorColor(Color.parseColor("#CC0000"));
            focusView = fromCityInput;
            cancel = true;
        } else if (fromCityId == 0) {
            fromCityInput.setError(getText(R.string.invalid_city));
            fromCityInput.setErrorColor(Color.parseColor("#CC0000"));
            focusView = fromCityInput;
            cancel = true;
        }

        // The empty test trims, but the pattern below checks the untrimmed text, so leading or
        // trailing spaces fail the pattern.
        if (TextUtils.isEmpty(Objects.requireNonNull(mobileInput.getText()).toString().trim())) {
            mobileInput.setError(getText(R.string.provide_mobile_no));
            mobileInput.setErrorColor(Color.parseColor("#CC0000"));
            focusView = mobileInput;
            cancel = true;
        } else if (!mobileInput.getText().toString().matches("^[6-9][0-9]{9}")) {
            mobileInput.setError(getText(R.string.mobile_no_characters));
            mobileInput.setErrorColor(Color.parseColor("#CC0000"));
            focusView = mobileInput;
            cancel = true;
        }

        if (TextUtils.isEmpty(Objects.requireNonNull(driverName.getText()).toString().trim())) {
            driverName.setError(getText(R.string.provide_driver_name));
            driverName.setErrorColor(Color.parseColor("#CC0000"));
            focusView = driverName;
            cancel = true;
        } else if (!driverName.getText().toString().matches("^[a-zA-Z'.\\s]{2,20}")) {
            driverName.setError(getText(R.string.invalid_driver_name));
            driverName.setErrorColor(Color.parseColor("#CC0000"));
            focusView = driverName;
            cancel = true;
        }

        if (TextUtils.isEmpty(Objects.requireNonNull(licenseInput.getText()).toString().trim())) {
            licenseInput.setError(getText(R.string.required));
            licenseInput.setErrorColor(Color.parseColor("#CC0000"));
            focusView = licenseInput;
            cancel = true;
        } else if (!licenseInput.getText().toString().matches("^[A-Za-z]{0,2}[0-9]{4}")) {
            licenseInput.setError(getText(R.string.invalid));
            licenseInput.setErrorColor(Color.parseColor("#CC0000"));
            focusView = licenseInput;
            cancel = true;
        }

        if (TextUtils.isEmpty(Objects.requireNonNull(capacityInput.getText()).toString().trim())) {
            capacityInput.setError(getText(R.string.required));
            capacityInput.setErrorColor(Color.parseColor("#CC0000"));
            focusView = capacityInput;
            cancel = true;
        } else if (!capacityInput.getText().toString().matches("^[a-zA-Z0-9]*$")) {
            capacityInput.setError(getText(R.string.invalid));
            capacityInput.setErrorColor(Color.parseColor("#CC0000"));
            focusView = capacityInput;
            cancel = true;
        }

        if (TextUtils.isEmpty(Objects.requireNonNull(companyNameInput.getText()).toString().trim())) {
            companyNameInput.setError(getText(R.string.required));
            companyNameInput.setErrorColor(Color.parseColor("#CC0000"));
            focusView = companyNameInput;
            cancel = true;
        } else if (!companyNameInput.getText().toString().matches("[a-zA-Z ]*$")) {
            companyNameInput.setError(getText(R.string.invalid));
            companyNameInput.setErrorColor(Color.parseColor("#CC0000"));
            focusView = companyNameInput;
            cancel = true;
        }

        // daysRequired starts false, so this block is skipped and availableDays is sent as it
        // stands.
        if (daysRequired) {
            if (!mondayCheckBox.isChecked() && !mondayCheckBox2.isChecked() && !roadPermitCheckBox.isChecked() && !thursdayCheckBox.isChecked() && !fridayCheckBox.isChecked() && !fridayCheckBox2.isChecked() && !saturdayCheckBox.isChecked()) {
                daysErrorView.setVisibility(View.VISIBLE);
                daysErrorView.setText(R.string.provide_least_one_day);
                focusView = daysErrorView;
                cancel = true;
            } else {
                // Codes 1 to 7 follow the checkbox order, whatever the checkbox names suggest.
                if (mondayCheckBox.isChecked()) {
                    availableDays.m("1");
                }
                if (mondayCheckBox2.isChecked()) {
                    availableDays.m("2");
                }
                if (roadPermitCheckBox.isChecked()) {
                    availableDays.m("3");
                }
                if (thursdayCheckBox.isChecked()) {
                    availableDays.m("4");
                }
                if (fridayCheckBox.isChecked()) {
                    availableDays.m("5");
                }
                if (fridayCheckBox2.isChecked()) {
                    availableDays.m("6");
                }
                if (saturdayCheckBox.isChecked()) {
                    availableDays.m("7");
                }
            }
        }
        // focusView is non-null here, because every branch that sets cancel also sets focusView.
        if (cancel) {
            // There was an error; don't submit and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            submitTruck();
        }
    }
}
