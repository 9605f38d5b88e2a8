/*
 * Lets a logged-in user post a truck for registration. onCreate fills the read-only vehicle,
 * driver and mobile fields from the launching intent. It then starts background loads: districts
 * for the two city suggestion fields, weights for the given truck type, and, once a weight is
 * picked, the truck types for that weight. The submit button hides the keyboard and runs
 * validateForm, which marks every bad field and calls submitTruck only when all checks pass;
 * submitTruck posts one request built from the fields, the chosen ids and the date or weekday
 * choice. Each server reply is decrypted and checked for IsValid and IsAuthorisedUser, an
 * unauthorised reply logs the user out, and a network failure offers a dialog that reruns the same
 * call. A radio group switches between a required date, no date, and required weekdays, and a
 * static date picker fragment writes the picked date into static fields that the activity also
 * reads.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import dialog.AlertDialogBuilder;
import android.widget.Toast;
import org.json.JSONArray;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;

/*
 * Form for registering a truck: validation of its fields and submission of the truck details.
 */
public class PostRegisterTruck extends Activity {
    // Views & UI State
    ProgressBar progressBar;
    /**
     * Back button; onCreate binds it to onBackClicked, which only finishes the activity without
     * saving anything.
     */
    ImageButton actionButton;
    LinearLayout containerLayout;
    /**
     * Its three children choose the schedule mode; onRadioOptionChanged acts on the checked
     * child's index within this group, not on its view id.
     */
    RadioGroup radioGroup;

    // Input Fields
    static TextView dateError;
    MaterialAutoCompleteTextView fromCityInput;
    MaterialAutoCompleteTextView cityInput;
    /**
     * onCreate fills companyNameInput, capacityInput and licenseInput with consecutive pieces of
     * the vehicleNo intent extra, and driverName and mobileInput from their own extras. All five
     * are disabled, so their values come only from the intent, yet validateForm still checks each
     * of them.
     */
    MaterialEditText companyNameInput,mobileInput,driverName,licenseInput, capacityInput;
    /**
     * dateEditText, dateError and formattedDate are static so that the static DatePickerFragment
     * can write them without holding a reference to the activity. Being static, they keep the last
     * instance's views and value until the next onCreate assigns them again.
     */
    public static EditText dateEditText;
    /**
     * Both spinners show a placeholder entry at position 0, and validateForm treats position 0 as
     * no choice made.
     */
    Spinner weightSpinner, truckTypeSpinner;
    /**
     * These error labels are shown by validateForm and hidden again by the spinner and checkbox
     * listeners, not by validateForm's reset step.
     */
    TextView weightError, daysErrorView,truckTypeError;

    // Checkbox Days of Week
    CheckBox mondayCheckBox, mondayCheckBox2, roadPermitCheckBox, thursdayCheckBox, fridayCheckBox, fridayCheckBox2, saturdayCheckBox;

    // Data Holders
    public static String formattedDate = "";
    /**
     * Weight id. It starts from the weightId extra, is replaced when a weight is picked, drives
     * loadTruckTypes and is sent with the truck.
     */
    int selectedCategory;
    /**
     * Truck type id. It starts from the truckTypeId extra, drives loadWeights, and is replaced
     * when a truck type above position 0 is picked.
     */
    int selectedVehicle;
    /**
     * Index of the checked radio child (0, 1 or 2), sent unchanged in the request.
     */
    int radioSelection = 0;
    /**
     * City ids use 0 for no suggestion picked since the last edit of the field; validateForm
     * rejects 0 with invalid_city even when the field has text.
     */
    int fromCityId = 0;
    int destinationCityId = 0;
    ArrayList<String> weightIds = new ArrayList<>();
    ArrayList<String> weightNames = new ArrayList<>();
    ArrayList<String> truckTypeIds = new ArrayList<>();
    ArrayList<String> truckTypeNames = new ArrayList<>();
    ArrayList<String> nameList = new ArrayList<>();
    /**
     * Rebuilt at the start of each days check in validateForm, so codes from an earlier failed
     * attempt never carry over into a later request.
     */
    JsonArray availableDays = new JsonArray();
    /**
     * These two flags start matching radio option 0; onRadioOptionChanged changes them and
     * validateForm reads them to decide which schedule check runs.
     */
    boolean dateRequired = true;
    boolean daysRequired = false;

    static   {
        System.loadLibrary("native-lib");
    }

    /**
     * Touch handler for the date field. It opens the picker when the finger lifts and returns
     * false in both branches, so the EditText still gets the event; each completed tap opens a new
     * picker.
     */
    private boolean onTouchUp(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            showDatePicker();
            return false;
        }
        return false;
    }

    /**
     * Submit handler. It hides the soft keyboard using the tapped view's window token so field
     * errors are not covered, then validates, and validation submits only if every check passes.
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
        // Built over truckTypeNameList as it stands when this runs; loadTruckTypes swaps in fresh
        // lists before calling here, so every load binds a new adapter.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.custom_spinner, truckTypeNameList);
        truckTypeSpinner.setAdapter(adapter);
    }


    /**
     * Method for populating truck weight dropdown
     */
    private void populateWeightSpinner() {
        // Same pattern as populateTruckTypeSpinner, over weightNameList, which loadWeights
        // replaces just before calling here.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.custom_spinner, weightNameList);
        weightSpinner.setAdapter(adapter);
    }


    /**
     *  Method for posting truck details to server
     */
    private void submitTruck() {
        // Credentials come from the saved prefs; the value passed as the token is read through
        // getLastLoginTime.
        String org_id = AppUtil.prefs.getLoginId();
        String token = AppUtil.prefs.getLastLoginTime();
        // Values are read when the call starts, so a retry from a failure dialog sends whatever
        // the fields hold at that moment. requireNonNull throws if a field's text is null, and
        // trim drops spaces at both ends.
        String compname = Objects.requireNonNull(companyNameInput.getText()).toString().trim();
        String capacity = Objects.requireNonNull(capacityInput.getText()).toString().trim();
        String license = Objects.requireNonNull(licenseInput.getText()).toString().trim();
        String mobile = Objects.requireNonNull(mobileInput.getText()).toString().trim();
        String drivername = Objects.requireNonNull(driverName.getText()).toString().trim();
        String from = fromCityInput.getText().toString().trim();
        String To = cityInput.getText().toString().trim();
        int lmpid = AppUtil.prefs.getRollId();

        // Packs every field, both city ids, both selected ids, formattedDate, radioSelection and
        // availableDays into one request object. availableDays is whatever the last validateForm
        // built, which is empty unless days mode is on.
        JsonObject encryptedRequest = new ApiRequestBuilder().buildTruckScheduleRequest(org_id,token,compname,capacity,license,mobile,drivername,from,fromCityId,To,destinationCityId,selectedVehicle,formattedDate,selectedCategory,lmpid,radioSelection,availableDays);

        // The post runs asynchronously, and Retrofit on Android delivers these callbacks on the
        // main thread, which is why the handlers below update views and show dialogs directly.
        ApiClient.getInstance()
                .create(ApiService.class)
                .postData(ConfigForAPIURL.addTruckPost, encryptedRequest)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // For a non-2xx reply Retrofit gives a null body, so body is only used
                        // inside the 200 branch.
                        JsonObject body = response.body();
                        if (response.code() == 200) {
                            try {
                                // The decrypted reply is checked in order: IsValid, then
                                // IsAuthorisedUser, then IsSaved. getBoolean throws JSONException
                                // when a key is missing, which ends up in the catch below.
                                JSONObject json = new ApiRequestBuilder().decryptResponse(body);
                                boolean IsValid = json.getBoolean("IsValid");
                                if (IsValid) {
                                    boolean IsAuthorisedUser = json.getBoolean("IsAuthorisedUser");
                                    if (IsAuthorisedUser) {
                                        boolean IsSaved = json.getBoolean("IsSaved");
                                        if (IsSaved) {
                                            // Saved: every field and id is cleared before
                                            // finishing. This matters most for the static date
                                            // field and formattedDate, which outlive this
                                            // instance.
                                            fromCityInput.setText("");
                                            cityInput.setText("");

                                            Date currentdate;
                                            currentdate = Calendar.getInstance().getTime();
                                            SimpleDateFormat date_format = new SimpleDateFormat("d/M/yyyy");
                                            // This local formattedDate shadows the static field,
                                            // so the class-qualified name is needed on the later
                                            // line to reset the value that the request reads.
                                            String formattedDate = date_format.format(currentdate);
                                            dateEditText.setText(formattedDate);

                                            date_format = new SimpleDateFormat("M d yyyy");
                                            PostRegisterTruck.formattedDate = date_format.format(currentdate);
                                            // Selecting position 0 puts both spinners back on
                                            // their placeholders.
                                            truckTypeSpinner.setSelection(0);
                                            weightSpinner.setSelection(0);
                                            capacityInput.setText("");
                                            licenseInput.setText("");
                                            companyNameInput.setText("");
                                            driverName.setText("");
                                            mobileInput.setText("");
                                            // Resetting the ids to zero means any further attempt
                                            // must pick both cities from the suggestions again.
                                            fromCityId = 0;
                                            destinationCityId = 0;
                                            mondayCheckBox.setChecked(false);
                                            mondayCheckBox2.setChecked(false);
                                            roadPermitCheckBox.setChecked(false);
                                            thursdayCheckBox.setChecked(false);
                                            fridayCheckBox.setChecked(false);
                                            fridayCheckBox2.setChecked(false);
                                            saturdayCheckBox.setChecked(false);
                                            Toast.makeText(PostRegisterTruck.this, json.getString("Message"), Toast.LENGTH_LONG).show();
                                            // The toast is shown before finish, and it stays
                                            // visible after the activity closes.
                                            finish();
                                        } else {
                                            Toast.makeText(PostRegisterTruck.this, json.getString("Message"), Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        // Not authorised: logoutUser ends the session, the server
                                        // message is shown, and finishAffinity closes this
                                        // activity together with those below it in the task.
                                        AppUtil.logoutUser(PostRegisterTruck.this);
                                        Toast.makeText(PostRegisterTruck.this, json.getString("Message"), Toast.LENGTH_SHORT).show();
                                        finishAffinity();
                                    }
                                } else {
                                    // IsValid false: only the server message is shown; the form
                                    // keeps its values so the user can try again.
                                    Toast.makeText(PostRegisterTruck.this, json.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                // A reply that cannot be read is only logged; nothing is shown and
                                // the form stays as it was.
                                e.printStackTrace();
                            }

                        } else {
                            // Non-200 reply: a modal dialog that cannot be closed by back or by
                            // touching outside, so the user has to choose retry or leave.
                            final Dialog dialog = new Dialog(PostRegisterTruck.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_demo);
                            TextView informationTV = dialog.findViewById(R.id.dialog_info);
                            TextView headerTV = dialog.findViewById(R.id.header);
                            // The header reads message, dash, code, for example "Internal Server
                            // Error - 500".
                            headerTV.setText(response.message() + " - " + response.code());
                            informationTV.setText(getString(R.string.error_msg));

                            Button cancelBTN = dialog.findViewById(R.id.dialog_cancel);
                            Button okBTN = dialog.findViewById(R.id.dialog_ok);

                            // if ok button is clicked, retry the submission and close the dialog
                            okBTN.setOnClickListener(v -> {
                                // Retry calls submitTruck directly, skipping validateForm, with
                                // the current field values and the last availableDays.
                                submitTruck();
                                dialog.dismiss();
                            });

                            // if cancel button is clicked, close the app
                            cancelBTN.setOnClickListener(v -> {
                                finishAffinity();

                            });
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable throwable) {
                        // SocketTimeoutException is a subtype of IOException, so it has to be
                        // tested before the IOException branch, or the timeout title would never
                        // appear.
                        if (throwable instanceof SocketTimeoutException) {
                            // Every failure branch builds the same two-button alert; confirm
                            // reruns submitTruck and then dismisses the alert, cancel calls
                            // finishAffinity. Only the title differs between branches.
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
                            // Any other throwable: its localized message is logged and also
                            // appended to the alert title.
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
     * Runs every check without stopping early, so all bad fields are marked at once. Each failing
     * check overwrites focusView, so focus ends on the last failing check in code order; for
     * example, if both mobile and company name fail, company name gets the focus. submitTruck runs
     * only when cancel stays false.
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
        // Only the EditText errors are reset here; the spinner, date and days labels are hidden by
        // their own listeners or by the branches below.
        dateEditText.setError(null);

        View focusView = null;

        boolean cancel = false;
        // Position 0 is the placeholder that loadWeights puts first (id "0"), so choosing a weight
        // is required.
        int pos = weightSpinner.getSelectedItemPosition();
        if (pos == 0) {
            weightError.setVisibility(View.VISIBLE);
            weightError.setText(R.string.provide_weight);
            weightError.setTextSize(12);
            focusView = weightSpinner;
            cancel = true;
        }

        // Same rule for the truck type spinner, whose placeholder is added first by
        // loadTruckTypes.
        int truckType = truckTypeSpinner.getSelectedItemPosition();
        if (truckType == 0) {
            truckTypeError.setVisibility(View.VISIBLE);
            truckTypeError.setText(R.string.provide_truck_type);
            truckTypeError.setTextSize(12);
            focusView = truckTypeSpinner;
            cancel = true;
        }
        // The date check runs only in radio option 0. The else branch is just the non-empty case
        // and hides an error left from an earlier attempt.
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
        // Destination: empty text gives provide_loaction; text with no picked id gives
        // invalid_city. For example, typing a full city name by hand without tapping a suggestion
        // leaves the id at 0, so invalid_city is shown.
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
        // Source city follows the same two-step rule, using fromCityId.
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

        // Emptiness is tested on trimmed text, but the pattern check below uses the untrimmed
        // text.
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

        // daysRequired starts false, so this block is skipped and availableDays is sent empty.
        availableDays = new JsonArray();
        // In days mode at least one box must be checked. Otherwise each checked box adds its code
        // in field order; for example, mondayCheckBox2 and fridayCheckBox checked give ["2","5"].
        if (daysRequired) {
            if (!mondayCheckBox.isChecked() && !mondayCheckBox2.isChecked() && !roadPermitCheckBox.isChecked() && !thursdayCheckBox.isChecked() && !fridayCheckBox.isChecked() && !fridayCheckBox2.isChecked() && !saturdayCheckBox.isChecked()) {
                daysErrorView.setVisibility(View.VISIBLE);
                daysErrorView.setText(R.string.provide_least_one_day);
                focusView = daysErrorView;
                cancel = true;
            } else {
                if (mondayCheckBox.isChecked()) {
                    availableDays.add("1");
                }
                if (mondayCheckBox2.isChecked()) {
                    availableDays.add("2");
                }
                if (roadPermitCheckBox.isChecked()) {
                    availableDays.add("3");
                }
                if (thursdayCheckBox.isChecked()) {
                    availableDays.add("4");
                }
                if (fridayCheckBox.isChecked()) {
                    availableDays.add("5");
                }
                if (fridayCheckBox2.isChecked()) {
                    availableDays.add("6");
                }
                if (saturdayCheckBox.isChecked()) {
                    availableDays.add("7");
                }
            }
        }
        if (cancel) {
            // There was an error; don't submit and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Reached only when every check passed; availableDays has just been rebuilt for this
            // request.
            submitTruck();
        }
    }


    TextView dateTextView;
    RadioGroup groupRadio;
    ImageButton backBtn;
    MaterialEditText mobileNumber;
    MaterialEditText licenceNumber;
    MaterialEditText capacity;
    MaterialEditText driverNameField, companyNameField;
    MaterialAutoCompleteTextView cityname;
    Spinner truckWeightSpinner;
    int id;
    int id2;
    /**
     * weightNameList and idList are parallel: loadWeights fills both, placeholder and "0" first,
     * so one spinner position indexes both, and the weight listener reads idList at that position.
     */
    ArrayList<String> weightNameList = new ArrayList<>(), idList = new ArrayList<>();
    /**
     * Parallel truck type names and ids, filled the same way by loadTruckTypes and read by the
     * truck type listener.
     */
    ArrayList<String> truckTypeNameList = new ArrayList<>(), truckTypeIdList = new ArrayList<>();

    /**
     * Asks truckTypesByWeightId for the truck types of selectedCategory. On success it rebuilds
     * the parallel lists and rebinds the spinner; on failure it offers a dialog whose retry calls
     * this method again.
     */
    private void loadTruckTypes() {
        final String uid = AppUtil.prefs.getLoginId();
        final String tok = AppUtil.prefs.getLastLoginTime();
        JsonObject jsonObject = new ApiRequestBuilder()
                .buildWeightRequest(uid, tok, selectedCategory);
        ApiClient.getInstance()
                .getService(ApiService.class)
                .request(ConfigForAPIURL.truckTypesByWeightId, jsonObject)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(final Call<JsonObject> call, final Response<JsonObject> response) {
                        // Read before the status check; Retrofit gives a null body for non-2xx
                        // replies, and the body is only used inside the 200 branch.
                        JsonObject respBody = response.body();
                        if (response.code() == 200) {
                            try {
                                // Same decrypt and IsValid and IsAuthorisedUser sequence as in
                                // submitTruck.
                                JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(respBody);
                                if (jsonObject.getBoolean("IsValid")) {
                                    if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                        // TruckTypes arrives as a string holding a JSON array and
                                        // is parsed a second time here. An entry without Name or
                                        // Id throws and leaves the spinner as it was.
                                        JSONArray weightArray = new JSONArray(jsonObject.getString("TruckTypes"));
                                        // New lists are created instead of clearing the old ones,
                                        // so the previous adapter keeps its own list until the new
                                        // adapter replaces it.
                                        truckTypeNameList = new ArrayList<>();
                                        truckTypeIdList = new ArrayList<>();
                                        truckTypeNameList.add(getString(R.string.select_truck_type));
                                        truckTypeIdList.add("0");
                                        for (int i = 0; i < weightArray.length(); i++) {
                                            JSONObject weightObject = weightArray.getJSONObject(i);
                                            truckTypeNameList.add(weightObject.getString("Name"));
                                            truckTypeIdList.add(weightObject.getString("Id"));
                                        }
                                        populateTruckTypeSpinner();
                                    } else {
                                        AppUtil.logoutUser(PostRegisterTruck.this);
                                        Toast.makeText(PostRegisterTruck.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                        finishAffinity();
                                    }
                                } else {
                                    Toast.makeText(PostRegisterTruck.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            final Dialog dialog = new Dialog(PostRegisterTruck.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_demo);
                            final TextView warning = dialog.findViewById(R.id.dialog_info);
                            final TextView title = dialog.findViewById(R.id.header);
                            StringBuilder buffer = new StringBuilder();
                            buffer.append(response.message());
                            buffer.append(" - ");
                            buffer.append(response.code());
                            title.setText(buffer.toString());
                            warning.setText(getString(R.string.error_msg));
                            final Button info = dialog.findViewById(R.id.dialog_ok);
                            info.setOnClickListener(view -> onOkClicked(dialog, view));
                            final Button cancel = dialog.findViewById(R.id.dialog_cancel);
                            // onOkClicked and onCancelClicked are members of this anonymous
                            // Callback, so this::onCancelClicked refers to the callback rather
                            // than to the activity.
                            cancel.setOnClickListener(this::onCancelClicked);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // dialog type 1: error-style alert
                        if (t instanceof SocketTimeoutException) {
                            // Retry reruns loadTruckTypes with the current selectedCategory;
                            // cancel leaves through finishAffinity, as in every branch below.
                            AlertDialogBuilder builder = new AlertDialogBuilder(PostRegisterTruck.this, 1);
                            builder.setTitle("Connection Timeout");
                            builder.setMessage(getString(R.string.error_msg));
                            builder.setPositiveButton(getString(R.string.ok));
                            builder.setNegativeButton(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setNegativeListener(alertDialog -> finishAffinity());
                            builder.setPositiveListener(alertDialog -> {
                                loadTruckTypes();
                                builder.dismissAnimated();
                            });
                            builder.show();
                        } else if (t instanceof NoConnectionError) {
                            AlertDialogBuilder builder = new AlertDialogBuilder(PostRegisterTruck.this, 1);
                            builder.setTitle("Check your internet connection");
                            builder.setMessage(getString(R.string.error_msg));
                            builder.setPositiveButton(getString(R.string.ok));
                            builder.setNegativeButton(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setNegativeListener(alertDialog -> finishAffinity());
                            builder.setPositiveListener(alertDialog -> {
                                loadTruckTypes();
                                builder.dismissAnimated();
                            });
                            builder.show();
                        } else if (t instanceof IOException) {
                            AlertDialogBuilder builder = new AlertDialogBuilder(PostRegisterTruck.this, 1);
                            builder.setTitle("Check your internet connection");
                            builder.setMessage(getString(R.string.error_msg));
                            builder.setPositiveButton(getString(R.string.ok));
                            builder.setNegativeButton(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setNegativeListener(alertDialog -> finishAffinity());
                            builder.setPositiveListener(alertDialog -> {
                                loadTruckTypes();
                                builder.dismissAnimated();
                            });
                            builder.show();
                        } else if (call.isCanceled()) {
                            // A cancelled call is only logged and shows no dialog.
                            System.out.println("Call was cancelled forcefully");

                        } else {
                            System.out.println("Network Error :: " + t.getLocalizedMessage());
                            AlertDialogBuilder builder = new AlertDialogBuilder(PostRegisterTruck.this, 1);
                            builder.setTitle("Network Error : " + t.getLocalizedMessage());
                            builder.setMessage(getString(R.string.error_msg));
                            builder.setPositiveButton(getString(R.string.ok));
                            builder.setNegativeButton(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setNegativeListener(alertDialog -> finishAffinity());
                            builder.setPositiveListener(alertDialog -> {
                                loadTruckTypes();
                                builder.dismissAnimated();
                            });
                            builder.show();
                        }
                    }

                    // Cancel in the non-200 dialog: closes this activity together with those below
                    // it in the task.
                    private void onCancelClicked(View v) {
                        finishAffinity();
                    }

                    // OK in the non-200 dialog: starts a fresh load first and then closes the
                    // dialog.
                    private void onOkClicked(Dialog dialog, View view) {
                        loadTruckTypes();
                        dialog.dismiss();
                    }

                });

    }

    /**
     * Mirror of loadTruckTypes: it asks weightsByTruckTypeId for the weights of selectedVehicle
     * and fills weightNameList and idList. onCreate calls it once, and failure dialogs call it
     * again on retry.
     */
    private void loadWeights() {
        final String uid = AppUtil.prefs.getLoginId();
        final String tok = AppUtil.prefs.getLastLoginTime();
        JsonObject jsonObject = new ApiRequestBuilder()
                .buildTruckTypeRequest(uid, tok, selectedVehicle);
        ApiClient.getInstance()
                .getService(ApiService.class)
                .request(ConfigForAPIURL.weightsByTruckTypeId, jsonObject)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(final Call<JsonObject> call, final Response<JsonObject> response) {
                        JsonObject respBody = response.body();
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(respBody);
                                if (jsonObject.getBoolean("IsValid")) {
                                    if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                        // Weights is also a string holding a JSON array; each
                                        // entry needs Name and Id, or the whole list is skipped.
                                        JSONArray weightArray = new JSONArray(jsonObject.getString("Weights"));
                                        // Fresh lists again, with the placeholder and id "0" first
                                        // so positions line up with validateForm's position 0
                                        // rule.
                                        weightNameList = new ArrayList<>();
                                        idList = new ArrayList<>();
                                        weightNameList.add(getString(R.string.select_weight));
                                        idList.add("0");
                                        for (int i = 0; i < weightArray.length(); i++) {
                                            JSONObject weightObject = weightArray.getJSONObject(i);
                                            weightNameList.add(weightObject.getString("Name"));
                                            idList.add(weightObject.getString("Id"));
                                        }
                                        populateWeightSpinner();
                                    } else {
                                        AppUtil.logoutUser(PostRegisterTruck.this);
                                        Toast.makeText(PostRegisterTruck.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                        finishAffinity();
                                    }
                                } else {
                                    Toast.makeText(PostRegisterTruck.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            final Dialog dialog = new Dialog(PostRegisterTruck.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_demo);
                            final TextView warning = dialog.findViewById(R.id.dialog_info);
                            final TextView title = dialog.findViewById(R.id.header);
                            StringBuilder buffer = new StringBuilder();
                            buffer.append(response.message());
                            buffer.append(" - ");
                            buffer.append(response.code());
                            title.setText(buffer.toString());
                            warning.setText(getString(R.string.error_msg));
                            final Button info = dialog.findViewById(R.id.dialog_ok);
                            info.setOnClickListener(view -> onOkClicked(dialog, view));
                            final Button cancel = dialog.findViewById(R.id.dialog_cancel);
                            cancel.setOnClickListener(this::onCancelClicked);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // dialog type 1: error-style alert
                        if (t instanceof SocketTimeoutException) {
                            AlertDialogBuilder builder = new AlertDialogBuilder(PostRegisterTruck.this, 1);
                            builder.setTitle("Connection Timeout");
                            builder.setMessage(getString(R.string.error_msg));
                            builder.setPositiveButton(getString(R.string.ok));
                            builder.setNegativeButton(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setNegativeListener(alertDialog -> finishAffinity());
                            builder.setPositiveListener(alertDialog -> {
                                loadWeights();
                                builder.dismissAnimated();
                            });
                            builder.show();
                        } else if (t instanceof NoConnectionError) {
                            AlertDialogBuilder builder = new AlertDialogBuilder(PostRegisterTruck.this, 1);
                            builder.setTitle("Check your internet connection");
                            builder.setMessage(getString(R.string.error_msg));
                            builder.setPositiveButton(getString(R.string.ok));
                            builder.setNegativeButton(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setNegativeListener(alertDialog -> finishAffinity());
                            builder.setPositiveListener(alertDialog -> {
                                loadWeights();
                                builder.dismissAnimated();
                            });
                            builder.show();
                        } else if (t instanceof IOException) {
                            AlertDialogBuilder builder = new AlertDialogBuilder(PostRegisterTruck.this, 1);
                            builder.setTitle("Check your internet connection");
                            builder.setMessage(getString(R.string.error_msg));
                            builder.setPositiveButton(getString(R.string.ok));
                            builder.setNegativeButton(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setNegativeListener(alertDialog -> finishAffinity());
                            builder.setPositiveListener(alertDialog -> {
                                loadWeights();
                                builder.dismissAnimated();
                            });
                            builder.show();
                        } else if (call.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");

                        } else {
                            System.out.println("Network Error :: " + t.getLocalizedMessage());
                            AlertDialogBuilder builder = new AlertDialogBuilder(PostRegisterTruck.this, 1);
                            builder.setTitle("Network Error : " + t.getLocalizedMessage());
                            builder.setMessage(getString(R.string.error_msg));
                            builder.setPositiveButton(getString(R.string.ok));
                            builder.setNegativeButton(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setNegativeListener(alertDialog -> finishAffinity());
                            builder.setPositiveListener(alertDialog -> {
                                loadWeights();
                                builder.dismissAnimated();
                            });
                            builder.show();
                        }
                    }

                    private void onCancelClicked(View v) {
                        finishAffinity();
                    }

                    // Starts a fresh weights load and then closes the non-200 dialog.
                    private void onOkClicked(Dialog dialog, View view) {
                        loadWeights();
                        dialog.dismiss();
                    }

                });

    }


    /**
     * Holds the weekday checkboxes; it is visible only in radio option 2.
     */
    LinearLayout parent;
    /**
     * Parallel lists: the same index is the same district. loadFormData fills them, and the
     * selection handlers look an id up through the name's index in cityNames.
     */
    ArrayList<Integer> cityIds = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<>();


    /**
     * Creates a new fragment for each call and shows it through the platform fragment manager
     * under the tag "Date Picker".
     */
    public void showDatePicker() {

        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "Date Picker");


    }


    /**
     * The case is picked by the checked child's position in radioGroup, so reordering the buttons
     * in the layout changes which mode each button selects. Options 0 and 1 uncheck all seven
     * boxes; option 2 keeps them as they were.
     */
    private void onRadioOptionChanged(RadioGroup group, int selection) {


        View radioButton = radioGroup.findViewById(selection);
        int checkedIndex = radioGroup.indexOfChild(radioButton);
        switch (checkedIndex) {
            case 0:
                // Mode 0: the date field is shown and required, and the weekday panel is hidden.
                dateEditText.setVisibility(View.VISIBLE);
                parent.setVisibility(View.GONE);
                radioSelection = 0;
                dateRequired = true;
                daysRequired = false;
                mondayCheckBox.setChecked(false);
                mondayCheckBox2.setChecked(false);
                roadPermitCheckBox.setChecked(false);
                thursdayCheckBox.setChecked(false);
                fridayCheckBox.setChecked(false);
                fridayCheckBox2.setChecked(false);
                saturdayCheckBox.setChecked(false);

                break;
            case 1:
                // Mode 1: neither date nor days is checked, so the date error is hidden as well.
                dateEditText.setVisibility(View.GONE);
                parent.setVisibility(View.GONE);
                dateError.setVisibility(View.GONE);
                radioSelection = 1;
                dateRequired = false;
                daysRequired = false;

                mondayCheckBox.setChecked(false);
                mondayCheckBox2.setChecked(false);
                roadPermitCheckBox.setChecked(false);
                thursdayCheckBox.setChecked(false);
                fridayCheckBox.setChecked(false);
                fridayCheckBox2.setChecked(false);
                saturdayCheckBox.setChecked(false);
                break;
            case 2:
                // Mode 2: the weekday panel is shown and at least one box becomes required.
                dateEditText.setVisibility(View.GONE);
                parent.setVisibility(View.VISIBLE);
                dateError.setVisibility(View.GONE);
                radioSelection = 2;
                dateRequired = false;
                daysRequired = true;

                break;
        }
    }

    /**
     * Static nested, so it holds no activity reference; it passes its result through the
     * activity's static date fields.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();

            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dateDialog = new DatePickerDialog(getActivity(),
                    DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);
            DatePicker datePicker = dateDialog.getDatePicker();
            // The minimum is taken from c before c is moved forward; reversing these steps would
            // make the allowed range start six days later.
            datePicker.setMinDate(c.getTimeInMillis());
            // Only today and the next six days can be picked
            c.add(Calendar.DAY_OF_MONTH, 6);
            datePicker.setMaxDate(c.getTimeInMillis());
            return dateDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(0);
            c.set(year, month, day, 0, 0, 0);

            // month is zero-based here. The first setText writes the "M d yyyy" form,
            // formattedDate reads it back, and then the field is overwritten with the "d/M/yyyy"
            // display form. For example, month 2 and day 5 give formattedDate "3 5 <year>" and
            // show "5/3/<year>".
            dateEditText.setText((month + 1) + " " + day + " " + year);
            formattedDate = dateEditText.getText().toString();
            month = month + 1;
            dateEditText.setText(day + "/" + month + "/" + year);
            // A date is now present, so any earlier date error is hidden.
            dateError.setVisibility(View.GONE);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.post_register_truck);

        actionButton = (ImageButton) findViewById(R.id.btnImage);
        actionButton.setOnClickListener(this::onBackClicked);
        // load form data


        loadFormData();
        // Both extras are required: a missing one throws NullPointerException and a non-numeric
        // one NumberFormatException, and either stops onCreate. selectedVehicle must be set here
        // before loadWeights runs below.
        selectedCategory = Integer.parseInt(Objects.requireNonNull(getIntent().getStringExtra("weightId")));
        selectedVehicle = Integer.parseInt(Objects.requireNonNull(getIntent().getStringExtra("truckTypeId")));

        dateEditText = (EditText) findViewById(R.id.date);
        final Calendar calendar = Calendar.getInstance();
        // Both date forms start at today, so mode 0 passes the date check without the user opening
        // the picker.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d/M/yyyy");
        String date = dateFormat.format(calendar.getTime());
        dateEditText.setText(date);
        dateFormat = new SimpleDateFormat("M d yyyy");
        formattedDate = dateFormat.format(calendar.getTime());
        daysErrorView = (TextView) findViewById(R.id.truckPostWeekDaysError);
        parent = (LinearLayout) findViewById(R.id.weekDaysLL);

        mondayCheckBox = (CheckBox) findViewById(R.id.chSun);
        mondayCheckBox2 = (CheckBox) findViewById(R.id.chMon);
        roadPermitCheckBox = (CheckBox) findViewById(R.id.chTue);
        thursdayCheckBox = (CheckBox) findViewById(R.id.chWed);
        fridayCheckBox = (CheckBox) findViewById(R.id.chThu);
        fridayCheckBox2 = (CheckBox) findViewById(R.id.chFri);
        saturdayCheckBox = (CheckBox) findViewById(R.id.chSat);
        // Hidden at first, matching the mode 0 defaults of dateRequired and daysRequired.
        parent.setVisibility(View.GONE);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener((group, selectedOption) -> onRadioOptionChanged(group, selectedOption));
        // Each box's listener only hides the day error when the box becomes checked; unchecking
        // never shows the error again, and validateForm shows it when needed.
        mondayCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onSundayChecked(buttonView, isChecked));
        mondayCheckBox2.setOnCheckedChangeListener((buttonView, isChecked) -> onMondayChecked(buttonView, isChecked));
        roadPermitCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onTuesdayChecked(buttonView, isChecked));
        thursdayCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onWednesdayChecked(buttonView, isChecked));
        fridayCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onThursdayChecked(buttonView, isChecked));
        fridayCheckBox2.setOnCheckedChangeListener((buttonView, isChecked) -> onFridayChecked(buttonView, isChecked));
        saturdayCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onSaturdayChecked(buttonView, isChecked));

        dateError = (TextView) findViewById(R.id.truckPostDateError);
        truckTypeError = (TextView) findViewById(R.id.truckPostTruckType);
        weightError = (TextView) findViewById(R.id.truckPostWeight);
        companyNameInput = (MaterialEditText) findViewById(R.id.STATE);
        capacityInput = (MaterialEditText) findViewById(R.id.VNO);
        licenseInput = (MaterialEditText) findViewById(R.id.NO);
        // vehicleNo is split into characters 0 to 2, 2 to 4 and the rest. For example,
        // "AB12CD3456" gives "AB", "12" and "CD3456", which pass the company, capacity and license
        // checks. A missing extra or one shorter than four characters throws.
        companyNameInput.setText(Objects.requireNonNull(getIntent().getStringExtra("vehicleNo")).substring(0, 2));
        companyNameInput.setTextColor(Color.BLACK);
        companyNameInput.setEnabled(false);
        capacityInput.setText(Objects.requireNonNull(getIntent().getStringExtra("vehicleNo")).substring(2, 4));
        capacityInput.setTextColor(Color.BLACK);
        capacityInput.setEnabled(false);
        licenseInput.setText(Objects.requireNonNull(getIntent().getStringExtra("vehicleNo")).substring(4));
        licenseInput.setTextColor(Color.BLACK);
        licenseInput.setEnabled(false);
        //////////Driver////////
        driverName = (MaterialEditText) findViewById(R.id.Driver);
        // A missing extra gives an empty field, since TextView treats null text as empty, and
        // validateForm then rejects it.
        driverName.setText(getIntent().getStringExtra("driverName"));
        driverName.setTextColor(Color.BLACK);
        driverName.setEnabled(false);
        //////////Mobile Number////////
        mobileInput = (MaterialEditText) findViewById(R.id.MNO);
        mobileInput.setText(getIntent().getStringExtra("number"));
        mobileInput.setTextColor(Color.BLACK);
        mobileInput.setEnabled(false);

        weightSpinner = (Spinner) findViewById(R.id.PTWeight);
        // This first weight listener is replaced below, because a Spinner keeps only one
        // item-selected listener.
        weightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                weightError.setVisibility(View.GONE);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        ((Button) findViewById(R.id.TSubmit)).setOnClickListener((view) -> hideKeyboardAndValidate(view));


        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        truckTypeSpinner = (Spinner) findViewById(R.id.truckTypespinner);
        truckTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the placeholder, so the previous selectedVehicle is kept; parseInt
                // throws if the stored id is not an integer.
                if (position > 0) {
                    selectedVehicle = Integer.parseInt(truckTypeIdList.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Truck  Source City
        fromCityInput = (MaterialAutoCompleteTextView) findViewById(R.id.postatruckSourceCity);
        // AutoCompleteTextView treats a threshold of zero or less as 1, so suggestions appear
        // after one typed character.
        fromCityInput.setThreshold(0);
        // One adapter over cityNames is shared by both city fields; loadFormData adds the
        // districts to that list from its callback.
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(this, android.R.layout.simple_expandable_list_item_1, cityNames);
        fromCityInput.setAdapter(adapter);
        fromCityInput.setOnItemClickListener((adapterView, view, position, id) -> onSourceCitySelected(adapterView, view, position, id));
        fromCityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the id. When a suggestion is picked, the text is replaced first
                // and the item click listener runs after it, so the picked id survives, while
                // later typing clears it.
                fromCityId = 0;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //  DestinationCity

        cityInput = (MaterialAutoCompleteTextView) findViewById(R.id.postatruckDestinationCity);
        cityInput.setThreshold(0);

        cityInput.setAdapter(adapter);
        cityInput.setOnItemClickListener((adapterView, view, position, id) -> onDestinationCitySelected(adapterView, view, position, id));
        cityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same clearing rule for the destination id.
                destinationCityId = 0;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Opens the picker on each tap of the date field.
        dateEditText.setOnTouchListener((view, motionEvent) -> onTouchUp(view, motionEvent));
        // Started only after the views are bound, because its callback updates weightSpinner.
        loadWeights();
        // Replaces the first weight listener. Position above 0 records the weight id and fetches
        // its truck types; position 0 removes the truck type adapter so types from an earlier
        // weight are not shown. Exceptions are caught and only logged.
        weightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    if (position > 0) {
                        weightError.setVisibility(View.GONE);
                        selectedCategory = Integer.parseInt(idList.get(position));
                        loadTruckTypes();
                    } else if (position == 0) {
                        truckTypeSpinner.setAdapter(null);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Fills the suggestions of both city fields: cityNames, with cityIds parallel to it, from the
     * full district list.
     */
    private void loadFormData() {
        // Request built from the saved login id and the value read through getLastLoginTime,
        // posted to the districts endpoint.
        JsonObject request = new ApiRequestBuilder().buildCheckRequest(AppUtil.prefs.getLoginId(), AppUtil.prefs.getLastLoginTime());
        ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.districts, request).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    // There is no status check: a null body or an unreadable reply throws, the
                    // catch logs it, and the city lists stay empty, so no suggestions appear.
                    JSONArray districts = new JSONArray(new ApiRequestBuilder().decryptResponse(response.body()).getString("Districts"));
                    for (int i = 0; i < districts.length(); i++) {
                        // Ids and names are appended together in the same loop step, which keeps
                        // the two lists parallel.
                        cityIds.add(districts.getJSONObject(i).getInt("Id"));
                        cityNames.add(districts.getJSONObject(i).getString("Name"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Failure only shows a toast; unlike the other loads, there is no retry dialog.
                Toast.makeText(PostRegisterTruck.this, getString(R.string.error_msg), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void onDestinationCitySelected(AdapterView adapterView, View view, int position, long id) {
        // The clicked position refers to the filtered suggestion list, so the id is found by name
        // in cityNames instead. This relies on cityNames and cityIds being parallel. A duplicate
        // name resolves to its first entry, and a name missing from the list gives index -1, which
        // throws. Typing without picking a suggestion clears the id.
        String selectedOption = (String) adapterView.getItemAtPosition(position);
        int index = cityNames.indexOf(selectedOption);
        destinationCityId = cityIds.get(index);
    }

    /**
     * Same shape for all seven day handlers: checking a box hides the day error, and unchecking
     * does nothing.
     */
    private void onSundayChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            daysErrorView.setVisibility(View.GONE);

    }

    private void onMondayChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            daysErrorView.setVisibility(View.GONE);
    }

    private void onTuesdayChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            daysErrorView.setVisibility(View.GONE);
    }

    private void onWednesdayChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            daysErrorView.setVisibility(View.GONE);
    }

    private void onThursdayChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            daysErrorView.setVisibility(View.GONE);
    }

    private void onFridayChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            daysErrorView.setVisibility(View.GONE);
    }

    private void onSaturdayChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            daysErrorView.setVisibility(View.GONE);
    }

    /**
     * Leaves the form without saving; values in the static date fields remain until the next
     * onCreate.
     */
    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Same lookup as onDestinationCitySelected, applied to the source field: the name of the
     * clicked suggestion is found in cityNames and its index gives fromCityId.
     */
    private void onSourceCitySelected(AdapterView adapterView, View view, int position, long id) {
        String selectedOption = (String) adapterView.getItemAtPosition(position);
        int index = cityNames.indexOf(selectedOption);
        fromCityId = cityIds.get(index);
    }


}
