/*
 * Drives a customer sign-up form inside an Android Fragment. It gathers name, mobile, email,
 * address, a four-level state, district, city and area choice, terms acceptance and an optional
 * referral code, then sends them to a server. onCreateView binds the views, wires focus, text and
 * selection listeners, and starts the location chain with loadStates; each spinner choice stores
 * an id and loads the next level. Every network method shares one ProgressDialog, builds a payload
 * with ApiRequestBuilder, enqueues a Retrofit call and decrypts the reply into a JSONObject.
 * validateForm gates submitRegistration, whose success stores temporary login data and opens
 * UploadDocumentActivity.
 */
package app.broker;

import android.widget.Toast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.session.PrefsManager;

import in.EvriVio.FreightIndia.Activity.UploadDocumentActivity;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.RegisterFormActivity;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import dialog.AlertDialogBuilder;

/**
 * Most form state lives in instance fields, but the four spinners and their four error labels are
 * static, so they belong to the class rather than to one fragment. Each onCreateView overwrites
 * them with the views of the layout it has just inflated, and the callbacks of any instance then
 * act on those newest views.
 */
public class RegistrationFragment extends Fragment {
    /**
     * Error labels shown beneath the four spinners. validateForm makes a label visible with its
     * message when its spinner has no real choice, and the matching selection listener in
     * onCreateView hides it again once a position above 0 is picked.
     */
    public static TextView stateError;
    public static TextView districtError;
    public static TextView cityError;
    public static TextView areaError;
    /**
     * Cascading location pickers. Each one is filled by its populate method from a name list whose
     * index 0 is a placeholder. It is emptied with setAdapter(null) whenever a level above it
     * changes, so a lower spinner only ever holds entries that belong to the current parent
     * choice.
     */
    static Spinner stateSpinner, citySpinner;
    static Spinner districtSpinner;
    static Spinner areaSpinner;
    /**
     * One dialog serves every request in this fragment. Whichever network method runs first
     * creates it, and later methods reuse it. Requests can overlap, for example a mobile check
     * started by typing while the state list is still loading, and the first reply to arrive
     * dismisses the dialog for both.
     */
    ProgressDialog progressDialog;
    Button createAccountButton;
    MaterialEditText firstNameInput, lastNameInput, mobileInput;
    MaterialEditText emailInput;
    MaterialEditText address1Input;
    MaterialEditText address2Input;
    CheckBox termsCheckBox;
    TextView termsText;
    TextView termsErrorText;
    ProgressBar progressBar;
    /**
     * Referral code entry and its button. After a successful server check, both are disabled and
     * the button text is replaced, so a code can be applied at most once for this view.
     */
    MaterialEditText referralCodeInput;
    Button applyReferralButton;
    Context context;
    /**
     * Referral id that submitRegistration sends. It stays 0 until applyReferralCode gets IsRefer
     * true and copies the server's ReferId here, so a registration made without a code sends 0.
     */
    int referId = 0;
    /**
     * Host activity captured in onCreateView. It is the Context for the dialogs, toasts, adapters
     * and intents below, and the target of finishAffinity. It is null until onCreateView runs.
     */
    Activity activity = null;
    /**
     * Ids of the current choice at each level, kept as the strings the server sent. "0" is the id
     * paired with every placeholder and means nothing is chosen. submitRegistration sends only
     * selectedAreaId; the other three feed the request for the next level down.
     */
    String selectedStateId = "0";
    String selectedDistrictId = "0";
    String selectedCityId = "0";
    String selectedAreaId = "0";
    /**
     * Parallel lists for each level: names.get(i) is the label at spinner position i, and
     * ids.get(i) is its server id. Index 0 is the placeholder, with id "0". The loaders replace
     * both lists with new ones rather than clearing them, and the populate methods wrap the names
     * list in a fresh adapter. For example, a reply with two states gives lists of size 3, where
     * positions 1 and 2 map to the two ids.
     */
    ArrayList<String> stateNames = new ArrayList<>();
    ArrayList<String> stateIds = new ArrayList<>();
    ArrayList<String> districtNames = new ArrayList<>();
    ArrayList<String> districtIds = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<>();
    ArrayList<String> cityIds = new ArrayList<>();
    ArrayList<String> areaNames = new ArrayList<>();
    ArrayList<String> areaIds = new ArrayList<>();

    // Loads the app's native library
    static {
        System.loadLibrary("native-lib");
    }

    private void validateForm() {

        // Clears the earlier text errors so that a field fixed since the last attempt loses its
        // message. The spinner and terms labels are instead shown or hidden by their own checks
        // below.
        firstNameInput.setError(null);
        mobileInput.setError(null);
        address1Input.setError(null);
        emailInput.setError(null);

        View focusView = null;
        // Any failed check sets this to true, and nothing sets it back to false. It alone decides
        // between moving focus and submitting.
        Boolean cancel = false;

        // When the box is ticked, the terms label is set back to GONE, so it disappears on the
        // first attempt after the user agrees.
        if (!termsCheckBox.isChecked()) {
            termsErrorText.setVisibility(View.VISIBLE);
            termsErrorText.setText(getString(R.string.agree_to_condition));
            focusView = termsCheckBox;
            cancel = true;
        } else {
            termsErrorText.setVisibility(View.GONE);
        }

        // requireNonNull throws NullPointerException if the field returns null text. The pattern
        // needs exactly ten digits, the first from 6 to 9, across the whole text. 9876543210
        // passes; 5876543210 and 987654321 fail. The pattern is matched against the untrimmed
        // text, so a trailing space also fails it.
        if (TextUtils.isEmpty(Objects.requireNonNull(mobileInput.getText()).toString().trim())) {
            mobileInput.setError(getString(R.string.provide_mobile_no));
            focusView = mobileInput;
            cancel = true;
        } else if (!(mobileInput.getText().toString().matches("^[6-9][0-9]{9}"))) {
            mobileInput.setError(getString(R.string.mobile_no_characters));
            focusView = mobileInput;
            cancel = true;
        }

        // The trimmed first name must be 2 to 20 characters long and contain only ASCII letters,
        // apostrophes, dots or whitespace. "Ann" and "A. B" pass. "A", "Ann3" and any 21-letter
        // name fail with the alphabet message.
        if (TextUtils.isEmpty(Objects.requireNonNull(firstNameInput.getText()).toString().trim())) {
            firstNameInput.setError(getString(R.string.provide_first_name));
            focusView = firstNameInput;
            cancel = true;
        } else if (!(firstNameInput.getText().toString().trim()).matches("^[a-zA-Z'.\\s]{2,20}")) {
            firstNameInput.setError(getString(R.string.first_name_alphabet));
            focusView = firstNameInput;
            cancel = true;
        }
        // Empty input gets the provide message. Otherwise the trimmed text must match Android's
        // Patterns.EMAIL_ADDRESS, and text that does not gets wrong_email_id.
        if (TextUtils.isEmpty(Objects.requireNonNull(emailInput.getText()).toString().trim())) {
            emailInput.setError(getString(R.string.provide_email));
            focusView = emailInput;
            cancel = true;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
            emailInput.setError(getString(R.string.wrong_email_id));
            focusView = emailInput;
            cancel = true;
        }

        // Position 0 is the placeholder the loaders insert with id "0", so it counts as nothing
        // chosen; so does -1, the position of a spinner whose list failed to load.
        if (stateSpinner.getSelectedItemPosition() <= 0) {
            stateError.setVisibility(View.VISIBLE);
            stateError.setText(getString(R.string.select_state));
            focusView = stateSpinner;
            cancel = true;
        } else if (stateSpinner.getSelectedItemPosition() > 0) {
            stateError.setVisibility(View.GONE);
        }

        // Choosing a new state calls setAdapter(null) on this spinner before the districts arrive.
        // While that request runs, the position is not above 0, so the district error shows if the
        // form is submitted in that window.
        if (districtSpinner.getSelectedItemPosition() <= 0) {
            districtError.setVisibility(View.VISIBLE);
            districtError.setText(getString(R.string.select_district));
            focusView = districtSpinner;
            cancel = true;
        } else if (districtSpinner.getSelectedItemPosition() > 0) {
            districtError.setVisibility(View.GONE);
        }

        // A city can be valid only after a district list has loaded and a district was picked. The
        // district listener is the only code that fills this spinner, through loadCities.
        if (citySpinner.getSelectedItemPosition() <= 0) {
            cityError.setVisibility(View.VISIBLE);
            cityError.setText(getString(R.string.select_city));
            focusView = citySpinner;
            cancel = true;
        } else if (citySpinner.getSelectedItemPosition() > 0) {
            cityError.setVisibility(View.GONE);
        }

        // This checks the spinner position, not selectedAreaId. The area listener leaves the id
        // unchanged when the placeholder is picked, so only the position shows whether a real area
        // is selected.
        if (areaSpinner.getSelectedItemPosition() <= 0) {
            areaError.setVisibility(View.VISIBLE);
            areaError.setText(getString(R.string.select_area));
            focusView = areaSpinner;
            cancel = true;
        } else if (areaSpinner.getSelectedItemPosition() > 0) {
            areaError.setVisibility(View.GONE);
        }

        // Once the trimmed-empty test has passed, the second test measures the untrimmed length,
        // so only a one-character text fails it. "A" fails; "A1" and " A" pass.
        if (TextUtils.isEmpty(Objects.requireNonNull(address1Input.getText()).toString().trim())) {
            address1Input.setError(getString(R.string.provide_address));
            focusView = address1Input;
            cancel = true;
        } else if (address1Input.getText().toString().length() < 2) {
            address1Input.setError(getString(R.string.address_alphabet));
            focusView = address1Input;
            cancel = true;
        }

        // focusView is never null here, because every branch that sets cancel also sets it.
        // Submission happens only when every check passed, so submitRegistration runs with all
        // checked fields filled and an area position above 0.
        if (cancel) {
            focusView.requestFocus();
        } else {
            submitRegistration();
        }
    }

    /**
     * Fetches the areas of selectedCityId and refills the area spinner. The id is read at call
     * time, so the city listener stores it before calling. A failure dialog's retry repeats the
     * call with whatever city is stored when the button is pressed. On success it replaces
     * areaNames and areaIds and calls populateAreaSpinner. Every other outcome leaves both lists
     * as they were.
     */
    private void loadAreas() {
        // Created once and then shared. setCancelable(false) keeps the Back key from closing it,
        // so only the callbacks' dismiss calls remove it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // requireActivity throws IllegalStateException if the fragment is no longer attached. The
        // isFinishing test avoids showing a dialog over an activity that is already closing. The
        // request below is sent either way.
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        // A new builder and a new service are made for each call. The payload comes from
        // buildCityRequest, with two null arguments and the city id. ApiService.call sends it to
        // the endpoint named by ConfigForAPIURL.areasByCityId.
        ApiRequestBuilder builder = new ApiRequestBuilder();
        JsonObject payload = builder.buildCityRequest(null, null, selectedCityId);
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> areaCall = apiService.call(ConfigForAPIURL.areasByCityId, payload);
        // enqueue returns at once and runs the request off the main thread. On Android, Retrofit
        // delivers onFailure and onResponse on the main thread, so the callbacks can touch views
        // directly.
        areaCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A fragment that is no longer attached returns here without showing anything,
                // since its resources may no longer be reachable.
                if (!isAdded()) {
                    return;
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // SocketTimeoutException is an IOException, so it must be tested before the
                // IOException branch; otherwise it would get the connection message. NoConnectionError is also
                // tested ahead of IOException.
                if (t instanceof SocketTimeoutException) {
                    // Every failure dialog in this class is built the same way. The button
                    // labelled R.string.ok calls finishAffinity, which closes this activity and
                    // the activities below it in the task that share its affinity. The button
                    // labelled R.string.cancel reruns the same method and then dismisses the
                    // dialog. The retry is a new request, so a second failure opens a new dialog.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Connection Timeout");
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            loadAreas();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (t instanceof NoConnectionError) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            loadAreas();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            loadAreas();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Any other throwable puts its localized message into the dialog title.
                    // getLocalizedMessage may return null, which string concatenation prints as
                    // the text null.
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Network Error : " + t.getLocalizedMessage());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            loadAreas();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The dialog is dismissed before the attachment test, so it closes even if the
                // fragment was detached while the request ran.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) {
                    return;
                }

                // Retrofit gives a null body for codes outside 200 to 299. The body is decrypted
                // only inside the 200 branch below.
                JsonObject obj = response.body();
                // Only exactly 200 counts as success. Any other code, including other 2xx codes,
                // opens the retry dialog, whose title joins the HTTP reason and code, for example
                // "Not Found - 404".
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder builder = new ApiRequestBuilder();
                        // decryptResponse turns the reply into an org.json object. IsValid is
                        // tested first, then IsAuthorisedUser. A missing key or malformed Areas
                        // data throws JSONException, which the catch below only prints. The
                        // spinner then keeps its previous adapter and contents.
                        JSONObject dataObj = builder.decryptResponse(obj);
                        if (dataObj.getBoolean("IsValid")) {
                            if (dataObj.getBoolean("IsAuthorisedUser")) {

                                areaNames = new ArrayList<>();
                                areaIds = new ArrayList<>();
                                // The Areas value is read as a string and parsed into a JSONArray.
                                // Each element must be an object with Name and Id strings,
                                // otherwise getJSONObject or getString throws.
                                JSONArray areas = new JSONArray(dataObj.getString("Areas"));
                                // The placeholder goes in first, with id "0". This keeps names and
                                // ids the same length and gives validateForm its position-0 test.
                                // An empty Areas array leaves only the placeholder, so no area can
                                // be picked.
                                areaNames.add(getString(R.string.select_area_field));
                                areaIds.add("0");
                                for (int i = 0; i < areas.length(); i++) {
                                    JSONObject obj1 = areas.getJSONObject(i);
                                    areaNames.add(obj1.getString("Name"));
                                    areaIds.add(obj1.getString("Id"));
                                }

                                // Both lists are complete before populateAreaSpinner wraps
                                // areaNames in an adapter, so each spinner position maps to the id
                                // at the same index in areaIds.
                                populateAreaSpinner();
                            } else {
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, dataObj.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, dataObj.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle(response.message() + " - " + response.code());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            loadAreas();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * Follows the same flow as loadAreas, one level up. It sends selectedDistrictId through
     * buildDistrictRequest to citiesByDistrictId and rebuilds cityNames and cityIds from the
     * Cities array. The district listener stores the id and empties the city and area spinners
     * before calling, so the city spinner has no adapter while the request runs.
     */
    private void loadCities() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        ApiRequestBuilder builder = new ApiRequestBuilder();
        // The district id is read here, at send time. A retry from a failure dialog therefore uses
        // the district stored when the button is pressed, not the one in the failed request.
        JsonObject payload = builder.buildDistrictRequest(null, null, selectedDistrictId);
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> cityCall = apiService.call(ConfigForAPIURL.citiesByDistrictId, payload);
        cityCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The dialog is closed before the attachment test, so a detached fragment still
                // loses the progress dialog but shows no error dialog.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) {
                    return;
                }

                // The timeout branch comes first, as in loadAreas. Each retry button calls
                // loadCities again, which shows the shared progress dialog again.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Connection Timeout");
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            loadCities();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (t instanceof NoConnectionError) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            loadCities();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            loadCities();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Network Error : " + t.getLocalizedMessage());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            loadCities();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) {
                    return;
                }

                JsonObject obj = response.body();
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder builder = new ApiRequestBuilder();
                        JSONObject dataObj = builder.decryptResponse(obj);
                        // Both flags must be true for the city list to change. IsValid false only
                        // shows a toast; IsAuthorisedUser false logs out and finishes the
                        // activities.
                        if (dataObj.getBoolean("IsValid")) {
                            if (dataObj.getBoolean("IsAuthorisedUser")) {
                                cityNames = new ArrayList<>();
                                cityIds = new ArrayList<>();
                                // Each element of Cities must carry Name and Id strings. Otherwise
                                // JSONException ends the loop, and the catch below only prints it.
                                JSONArray cities = new JSONArray(dataObj.getString("Cities"));
                                cityNames.add(getString(R.string.select_city_field));
                                cityIds.add("0");
                                for (int i = 0; i < cities.length(); i++) {
                                    JSONObject obj1 = cities.getJSONObject(i);
                                    cityNames.add(obj1.getString("Name"));
                                    cityIds.add(obj1.getString("Id"));
                                }

                                // populateCitySpinner installs the new list. If selectedCityId
                                // still holds a nonzero id, it tries to select that id again.
                                populateCitySpinner();
                            } else {
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, dataObj.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, dataObj.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle(response.message() + " - " + response.code());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            loadCities();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * Loads the districts of selectedStateId. The payload comes from buildStateRequest, the
     * endpoint is districtsByStateId, and the reply's Districts array fills districtNames and
     * districtIds behind a placeholder. The state listener calls it after storing the state id and
     * emptying the three lower spinners, so the district spinner stays empty until this reply
     * arrives.
     */
    private void loadDistricts() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        ApiRequestBuilder builder = new ApiRequestBuilder();
        // The state id is read now, so pressing a retry button after picking another state fetches
        // that state's districts.
        JsonObject payload = builder.buildStateRequest(null, null, selectedStateId);
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> districtCall = apiService.call(ConfigForAPIURL.districtsByStateId, payload);
        districtCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) {
                    return;
                }

                // The failure branches match the other loaders, and each retry button calls
                // loadDistricts.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Connection Timeout");
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            loadDistricts();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (t instanceof NoConnectionError) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            loadDistricts();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            loadDistricts();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Network Error : " + t.getLocalizedMessage());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            loadDistricts();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) {
                    return;
                }

                JsonObject obj = response.body();
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder builder = new ApiRequestBuilder();
                        JSONObject dataObj = builder.decryptResponse(obj);
                        if (dataObj.getBoolean("IsValid")) {
                            if (dataObj.getBoolean("IsAuthorisedUser")) {
                                // New lists replace the old ones. The old adapter keeps wrapping
                                // the old list until populateDistrictSpinner sets a new adapter.
                                districtNames = new ArrayList<>();
                                districtIds = new ArrayList<>();
                                JSONArray districts = new JSONArray(dataObj.getString("Districts"));
                                districtNames.add(getString(R.string.select_district_field));
                                districtIds.add("0");
                                for (int i = 0; i < districts.length(); i++) {
                                    JSONObject obj1 = districts.getJSONObject(i);
                                    districtNames.add(obj1.getString("Name"));
                                    districtIds.add(obj1.getString("Id"));
                                }

                                // The new adapter starts at position 0, and the spinner reports
                                // that selection to the district listener. For position 0, the
                                // listener resets the city and area ids and empties both lower
                                // spinners.
                                populateDistrictSpinner();
                            } else {
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, dataObj.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, dataObj.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle(response.message() + " - " + response.code());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            loadDistricts();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * Loads the top level. Its payload from buildBalanceRequest carries no id, and the reply's
     * States array fills stateNames and stateIds. onCreateView calls it once; after that, only the
     * retry buttons of its own failure dialogs call it. If the reply is IsValid false or fails to
     * parse, the state spinner has no entries until onCreateView runs again.
     */
    private void loadStates() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        ApiRequestBuilder builder = new ApiRequestBuilder();
        JsonObject payload = builder.buildBalanceRequest(null, null);
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> stateCall = apiService.call(ConfigForAPIURL.states, payload);
        stateCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) {
                    return;
                }

                // Every branch here retries with loadStates, which sends the same id-less payload
                // again.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Connection Timeout");
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            loadStates();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (t instanceof NoConnectionError) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            loadStates();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            loadStates();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Network Error : " + t.getLocalizedMessage());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            loadStates();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) {
                    return;
                }

                JsonObject obj = response.body();
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder builder = new ApiRequestBuilder();
                        JSONObject dataObj = builder.decryptResponse(obj);
                        if (dataObj.getBoolean("IsValid")) {
                            if (dataObj.getBoolean("IsAuthorisedUser")) {
                                // On a repeat load, populateStateSpinner looks up selectedStateId
                                // in the new stateIds to restore the earlier choice.
                                stateNames = new ArrayList<>();
                                stateIds = new ArrayList<>();
                                JSONArray states = new JSONArray(dataObj.getString("States"));
                                stateNames.add(getString(R.string.select_state_field));
                                stateIds.add("0");
                                for (int i = 0; i < states.length(); i++) {
                                    JSONObject obj1 = states.getJSONObject(i);
                                    stateNames.add(obj1.getString("Name"));
                                    stateIds.add(obj1.getString("Id"));
                                }

                                // Setting the adapter reports position 0, or the restored state,
                                // to the state listener. A position above 0 starts loadDistricts.
                                populateStateSpinner();
                            } else {
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, dataObj.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, dataObj.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle(response.message() + " - " + response.code());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            loadStates();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * Asks the server whether the typed email is already registered. validateEmail calls it each
     * time the email field loses focus while holding a well-formed address, so leaving the field
     * repeatedly sends repeated checks. A taken email is cleared from the field and a toast
     * explains why; a free one produces no message.
     */
    private void checkEmailExists() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        // The email is read when the request is built. A retry from a failure dialog reads the
        // field again, so it checks whatever the field holds at that moment.
        String email = Objects.requireNonNull(emailInput.getText()).toString().trim();
        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        JsonObject payload = apiRequestBuilder.buildEmailRequest(email);
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = apiService.call(ConfigForAPIURL.CheckEmailExist, payload);
        call.enqueue(new Callback<JsonObject>() {

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) {
                    return;
                }

                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Connection Timeout");
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            checkEmailExists();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (t instanceof NoConnectionError) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            checkEmailExists();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            checkEmailExists();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Network Error : " + t.getLocalizedMessage());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            checkEmailExists();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) {
                    return;
                }

                JsonObject obj = response.body();
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder apiRequestBuilder1 = new ApiRequestBuilder();
                        JSONObject dataObj = apiRequestBuilder1.decryptResponse(obj);
                        if (dataObj.getBoolean("IsValid")) {
                            // IsExistEmail true empties the field, so validateForm's email check
                            // fails until a new address is entered. False leaves the field as
                            // typed and shows nothing. Clearing the text starts no new check,
                            // because email checks run only on focus loss.
                            if (dataObj.getBoolean("IsExistEmail")) {
                                emailInput.setText("");
                                Toast.makeText(activity, getString(R.string.Email_ID_exist), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // When IsValid is false, the server message is shown for the short
                            // duration and the field is kept.
                            Toast.makeText(activity, dataObj.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle(response.message() + " - " + response.code());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            checkEmailExists();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * Asks the server whether the typed mobile number is already taken, sending it through
     * buildUserNameRequest to checkUserNameExist. The mobile TextWatcher in onCreateView calls it
     * after any edit that leaves a valid ten-digit number, so replacing one valid number with
     * another sends a new check.
     */
    private void checkMobileExists() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        // The text is trimmed here. The watcher calls this method only when the trimmed text
        // already matches the pattern, so the value sent is a ten-digit number unless the field
        // changed in between, as can happen before a retry.
        String mobile = Objects.requireNonNull(mobileInput.getText()).toString().trim();
        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        JsonObject payload = apiRequestBuilder.buildUserNameRequest(mobile);
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = apiService.call(ConfigForAPIURL.checkUserNameExist, payload);
        call.enqueue(new Callback<JsonObject>() {

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) {
                    return;
                }

                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Connection Timeout");
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            checkMobileExists();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (t instanceof NoConnectionError) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            checkMobileExists();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            checkMobileExists();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Network Error : " + t.getLocalizedMessage());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            checkMobileExists();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) {
                    return;
                }

                JsonObject obj = response.body();
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder apiRequestBuilder1 = new ApiRequestBuilder();
                        JSONObject dataObj = apiRequestBuilder1.decryptResponse(obj);
                        if (dataObj.getBoolean("IsValid")) {
                            // A taken number is cleared. That setText("") fires the TextWatcher
                            // again, but empty text fails the pattern, so no further check is sent
                            // and no loop forms.
                            if (dataObj.getBoolean("IsExistUserName")) {
                                mobileInput.setText("");
                                Toast.makeText(activity, getString(R.string.mobile_no_exist), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(activity, dataObj.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle(response.message() + " - " + response.code());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            checkMobileExists();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * Checks the typed referral code with the server. The code is sent together with the mobile
     * number that AppUtil.prefs returns from getNewMobileNo, not the text in mobileInput. If
     * IsRefer is true, the returned ReferId is kept for submitRegistration and the code field and
     * button are locked. Otherwise the field is cleared or the server message is shown.
     */
    private void applyReferralCode() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        // onApplyReferralClicked has already rejected an empty code or the text null before this
        // runs. A retry from a failure dialog skips that check and sends whatever the field holds.
        String code = Objects.requireNonNull(referralCodeInput.getText()).toString().trim();
        String mobile = AppUtil.prefs.getNewMobileNo();
        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        JsonObject payload = apiRequestBuilder.buildReferralRequest(code, mobile);
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = apiService.call(ConfigForAPIURL.referCodeExist, payload);
        call.enqueue(new Callback<JsonObject>() {

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) {
                    return;
                }

                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Connection Timeout");
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            applyReferralCode();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (t instanceof NoConnectionError) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            applyReferralCode();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            applyReferralCode();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Network Error : " + t.getLocalizedMessage());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            applyReferralCode();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) {
                    return;
                }

                JsonObject obj = response.body();
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder apiRequestBuilder1 = new ApiRequestBuilder();
                        JSONObject dataObj = apiRequestBuilder1.decryptResponse(obj);
                        if (dataObj.getBoolean("IsValid")) {
                            // IsRefer true locks the field and the button, so the code cannot
                            // change afterwards and referId keeps this value. getInt throws
                            // JSONException when ReferId is missing or not numeric; the field then
                            // stays enabled.
                            if (dataObj.getBoolean("IsRefer")) {
                                referId = dataObj.getInt("ReferId");
                                referralCodeInput.setEnabled(false);
                                referralCodeInput.setTextColor(Color.parseColor("#000000"));
                                applyReferralButton.setEnabled(false);
                                applyReferralButton.setText(getString(R.string.applied));
                                Toast.makeText(activity, getString(R.string.refer_code_apply_successfully), Toast.LENGTH_SHORT).show();
                            } else {
                                // A rejected code shows the server message and empties the field.
                                // referId keeps its current value, which is 0 unless a code was
                                // applied earlier.
                                Toast.makeText(activity, dataObj.getString("Message"), Toast.LENGTH_SHORT).show();
                                referralCodeInput.setText("");
                            }
                        } else {
                            Toast.makeText(activity, dataObj.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle(response.message() + " - " + response.code());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            applyReferralCode();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * Sends the registration. It reads the trimmed texts, the location and IP strings from static
     * fields of RegisterFormActivity, selectedAreaId and referId, and passes them all to
     * buildReferredUserRequest, with referId 0 when no code was applied. Only the area id is sent;
     * the state, district and city ids serve only to narrow the area list. validateForm calls it
     * after every check passes, and its failure dialogs' retry buttons call it again.
     */
    private void submitRegistration() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        String firstName = Objects.requireNonNull(firstNameInput.getText()).toString().trim();
        String lastName = Objects.requireNonNull(lastNameInput.getText()).toString().trim();
        String mobile = Objects.requireNonNull(mobileInput.getText()).toString().trim();
        String addressLine1 = Objects.requireNonNull(address1Input.getText()).toString().trim();
        String addressLine2 = Objects.requireNonNull(address2Input.getText()).toString().trim();
        String email = Objects.requireNonNull(emailInput.getText()).toString().trim();
        // RegisterFormActivity.currentLocation and ipAddress are read as they stand at this
        // moment. Nothing in this class sets or checks them.
        String latLng = RegisterFormActivity.currentLocation;
        String ip = RegisterFormActivity.ipAddress;
        ApiRequestBuilder builder = new ApiRequestBuilder();

        JsonObject payload = builder.buildReferredUserRequest(firstName, lastName, mobile, email, addressLine1, addressLine2, selectedAreaId, latLng, ip, referId);

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = apiService.call(ConfigForAPIURL.addCustomer, payload);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The retry buttons here resubmit the whole form without running validateForm
                // again, using the field values at the moment of the press.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Connection Timeout");
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            submitRegistration();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (t instanceof NoConnectionError) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            submitRegistration();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            submitRegistration();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Network Error : " + t.getLocalizedMessage());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            submitRegistration();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) {
                    return;
                }

                JsonObject obj = response.body();
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder builder1 = new ApiRequestBuilder();
                        JSONObject dataObj = builder1.decryptResponse(obj);
                        // IsValid false and IsSaved false both only toast the server message, so
                        // the form stays filled for another attempt.
                        if (dataObj.getBoolean("IsValid")) {
                            String message = dataObj.getString("Message");
                            if (dataObj.getBoolean("IsSaved")) {
                                // The message is shown after two fixed replacements: every
                                // "mobileemail" becomes "mobile/email" and every "smsmail" becomes
                                // "sms/mail". A message reading "Sent by smsmail" would therefore
                                // show as "Sent by sms/mail".
                                String displayMsg = message.replace("mobileemail", "mobile/email").replace("smsmail", "sms/mail");
                                Toast.makeText(activity, displayMsg, Toast.LENGTH_LONG).show();
                                //Save app creds
                                AppUtil.prefs.setTempMobileNumber(Objects.requireNonNull(mobileInput.getText()).toString().trim());
                                AppUtil.prefs.setTempLoginId(dataObj.getString("NewLoginId"));
                                //Open Upload document Activity
                                Intent i = new Intent(activity, UploadDocumentActivity.class);
                                // startActivity leaves this fragment and its activity beneath the
                                // new screen; nothing here finishes them.
                                startActivity(i);
                            } else {
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(activity, dataObj.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle(response.message() + " - " + response.code());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder _builder) {
                            submitRegistration();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * Runs on focus loss only. It applies the same two first-name rules as validateForm and also
     * sets a red error colour. It only reports failures; a valid name triggers nothing here.
     */
    private void validateFirstName(View v, boolean hasFocus) {
        if (!hasFocus) {
            String firstName = Objects.requireNonNull(firstNameInput.getText()).toString().trim();
            if (TextUtils.isEmpty(firstName)) {
                firstNameInput.setError(getString(R.string.provide_first_name));
                firstNameInput.setErrorColor(Color.parseColor("#CC0000"));
            } else if (!(firstNameInput.getText().toString().trim()).matches("^[a-zA-Z'.\\s]{2,20}")) {
                firstNameInput.setError(getString(R.string.first_name_alphabet));
                firstNameInput.setErrorColor(Color.parseColor("#CC0000"));
            }
        }
    }

    /**
     * The last name is optional. An error appears only when the field is not empty and the trimmed
     * text breaks the 2-to-20 rule. The emptiness test reads the untrimmed text, so a field
     * holding only spaces is reported, while an empty field is not.
     */
    private void validateLastName(View v, boolean hasFocus) {
        if (!hasFocus) {
            String lastName = Objects.requireNonNull(lastNameInput.getText()).toString().trim();
            if (!(lastName).matches("^[a-zA-Z'.\\s]{2,20}") && !TextUtils.isEmpty(lastNameInput.getText().toString())) {
                lastNameInput.setError(getString(R.string.last_name_alphabet));
                lastNameInput.setErrorColor(Color.parseColor("#CC0000"));
            }
        }
    }

    /**
     * On focus loss, an invalid address gets the provide or the wrong message, depending on
     * whether the untrimmed text is empty, and a valid one triggers checkEmailExists. A field
     * holding only spaces fails the pattern but is not empty, so it gets wrong_email_id rather
     * than provide_email.
     */
    private void validateEmail(View v, boolean hasFocus) {
        if (!hasFocus) {
            if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
                if (TextUtils.isEmpty(emailInput.getText().toString())) {
                    emailInput.setError(getString(R.string.provide_email));
                    emailInput.setErrorColor(Color.parseColor("#CC0000"));
                } else {
                    emailInput.setError(getString(R.string.wrong_email_id));
                    emailInput.setErrorColor(Color.parseColor("#CC0000"));
                }
            } else {
                checkEmailExists();
            }
        }
    }

    /**
     * Measures the trimmed text on focus loss. "A" and " A " are both flagged with the alphabet
     * message, "A1" is not, and an all-space field gets provide_address.
     */
    private void validateAddress(View v, boolean hasFocus) {
        if (!hasFocus) {
            String addresstext = Objects.requireNonNull(address1Input.getText()).toString().trim();
            if (TextUtils.isEmpty(addresstext)) {
                address1Input.setError(getString(R.string.provide_address));
                address1Input.setErrorColor(Color.parseColor("#CC0000"));
            } else if (address1Input.getText().toString().trim().length() < 2) {
                address1Input.setError(getString(R.string.address_alphabet));
                address1Input.setErrorColor(Color.parseColor("#CC0000"));
            }
        }
    }

    /**
     * Sends the code only when the trimmed text is not empty and the untrimmed text is not exactly
     * the four letters null. The second test is case-sensitive, so "NULL" is sent.
     */
    private void onApplyReferralClicked(View v) {
        String refCode = Objects.requireNonNull(referralCodeInput.getText()).toString().trim();
        if (refCode.isEmpty() || referralCodeInput.getText().toString().equals("null")) {
            Toast.makeText(activity, getString(R.string.please_insert_referral_code), Toast.LENGTH_SHORT).show();
        } else {
            applyReferralCode();
        }

    }

    /**
     * Wraps areaNames in a new adapter using the custom_spinner layout, then tries to select the
     * stored area again. A new adapter starts at position 0, and the spinner reports its selection
     * to the listener set in onCreateView. For a restored position above 0, that listener stores
     * the id again.
     */
    private void populateAreaSpinner() {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, areaNames);
        areaSpinner.setAdapter(arrayAdapter);
        if (selectedAreaId != null) {
            if (!selectedAreaId.equals("0")) {
                int index = areaIds.indexOf(selectedAreaId);
                areaSpinner.setSelection(index);
            }
        }
    }

    /**
     * Works like populateAreaSpinner, for cities. A restored city position above 0 reaches the
     * city listener, which empties the area spinner and calls loadAreas.
     */
    private void populateCitySpinner() {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, cityNames);
        citySpinner.setAdapter(arrayAdapter);
        if (selectedCityId != null) {
            if (!selectedCityId.equals("0")) {
                int index = cityIds.indexOf(selectedCityId);
                citySpinner.setSelection(index);
            }
        }
    }

    /**
     * Works like populateAreaSpinner, for districts. A restored district above 0 makes the
     * district listener load its cities, while position 0 resets the city and area ids.
     */
    private void populateDistrictSpinner() {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, districtNames);
        districtSpinner.setAdapter(arrayAdapter);
        if (selectedDistrictId != null) {
            if (!selectedDistrictId.equals("0")) {
                int index = districtIds.indexOf(selectedDistrictId);
                districtSpinner.setSelection(index);
            }
        }

    }

    /**
     * On the first load, selectedStateId is "0", so nothing is reselected and the spinner shows
     * the placeholder. On a repeat load, the stored state id is looked up in the new stateIds.
     */
    private void populateStateSpinner() {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, stateNames);
        stateSpinner.setAdapter(arrayAdapter);
        if (selectedStateId != null) {
            if (!selectedStateId.equals("0")) {
                int index = stateIds.indexOf(selectedStateId);
                stateSpinner.setSelection(index);
            }
        }
    }

    /**
     * Hides the soft keyboard of the window that holds the given view, through InputMethodManager.
     * The four spinner touch listeners call it before the spinner handles the touch.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Keeps the attaching context until onDetach clears it.
     */
    @Override
    public void onAttach(Context context1) {
        super.onAttach(context1);
        context = context1;
    }

    /**
     * Binds views and listeners in an order that matters. The mobile field is prefilled before its
     * TextWatcher is added, so the prefill does not start a mobile check. loadStates is enqueued
     * before the referral views are looked up, which works because its callbacks run on the main
     * thread only after this method returns. If AppUtil.setLocale returns false, the bare inflated
     * view is returned with no listeners and no state load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.customer_registration, container, false);
        activity = getActivity();
        if (!AppUtil.setLocale(requireActivity())) {
            return v;
        }

        // AppUtil.prefs is a shared static. It is created here with the activity only when nothing
        // has set it yet, and the mobile prefill below and applyReferralCode depend on it.
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(activity);
        }

        createAccountButton = v.findViewById(R.id.createAccount);
        stateSpinner = v.findViewById(R.id.CspinnerState);
        districtSpinner = v.findViewById(R.id.CspinnerDistrict);
        citySpinner = v.findViewById(R.id.CspinnerCity);
        areaSpinner = v.findViewById(R.id.CspinnerArea);
        progressBar = v.findViewById(R.id.progress_bar);

        stateError = v.findViewById(R.id.cStateError);
        districtError = v.findViewById(R.id.cDistrictError);
        cityError = v.findViewById(R.id.cCityError);
        areaError = v.findViewById(R.id.cAreaError);

        firstNameInput = v.findViewById(R.id.CfirstName);
        firstNameInput.setOnFocusChangeListener((v1, hasFocus) -> {
            validateFirstName(v1, hasFocus);
        });

        lastNameInput = v.findViewById(R.id.ClastName);
        lastNameInput.setOnFocusChangeListener((v12, hasFocus) -> {
            validateLastName(v12, hasFocus);
        });

        emailInput = v.findViewById(R.id.Cemail_id);
        emailInput.setOnFocusChangeListener((v13, hasFocus) -> {
            validateEmail(v13, hasFocus);
        });

        mobileInput = v.findViewById(R.id.CmobileNo);
        // When getIsRegister is true, the field starts with the stored new mobile number.
        if (AppUtil.prefs.getIsRegister()) {
            mobileInput.setText(AppUtil.prefs.getNewMobileNo());
        }

        address1Input = v.findViewById(R.id.Caddress1);
        address1Input.setOnFocusChangeListener((v14, hasFocus) -> {
            validateAddress(v14, hasFocus);
        });

        address2Input = v.findViewById(R.id.Caddress2);
        termsCheckBox = v.findViewById(R.id.CcheckBox);

        termsText = v.findViewById(R.id.chkTxt);
        // LinkMovementMethod makes links inside the terms text respond to taps.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());

        termsErrorText = v.findViewById(R.id.cCheckBoxError);

        // Only afterTextChanged acts. After each edit it tests the trimmed text, and once that
        // text forms a valid number the server check runs. Typing 987654321 sends nothing. The
        // tenth digit, giving 9876543210, sends one check, and each later edit that still leaves a
        // valid number sends another.
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String mobile = Objects.requireNonNull(mobileInput.getText()).toString().trim();
                if (mobile.matches("^[6-9][0-9]{9}")) {
                    checkMobileExists();
                }
            }
        });

        // Starts the location chain. The state, district, city and area listeners below drive the
        // later loads as choices are made.
        loadStates();


        // Returning false leaves the touch unconsumed, so the spinner still opens its dropdown
        // after the keyboard is hidden.
        stateSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                return false;
            }
        });

        districtSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                return false;
            }
        });

        citySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                return false;
            }
        });

        areaSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                return false;
            }
        });

        // Picking a real state empties the three lower spinners and loads its districts, so a
        // district list that fails to load leaves no district, city or area of an earlier state
        // to be sent. Going back to the placeholder resets the district, city and area ids to "0"
        // and empties the three lower spinners, while selectedStateId keeps its last value.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    stateError.setVisibility(View.GONE);
                    selectedStateId = stateIds.get(position);
                    districtSpinner.setAdapter(null);
                    citySpinner.setAdapter(null);
                    areaSpinner.setAdapter(null);
                    loadDistricts();
                } else if (position == 0) {
                    selectedDistrictId = "0";
                    selectedCityId = "0";
                    selectedAreaId = "0";
                    districtSpinner.setAdapter(null);
                    citySpinner.setAdapter(null);
                    areaSpinner.setAdapter(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The same cascade one level down: a real district empties city and area and loads its
        // cities, and the placeholder resets city and area.
        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    districtError.setVisibility(View.GONE);
                    selectedDistrictId = districtIds.get(position);
                    citySpinner.setAdapter(null);
                    areaSpinner.setAdapter(null);
                    loadCities();
                } else if (position == 0) {
                    selectedCityId = "0";
                    selectedAreaId = "0";
                    citySpinner.setAdapter(null);
                    areaSpinner.setAdapter(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A real city empties the area and loads its areas, and the placeholder resets the area.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    cityError.setVisibility(View.GONE);
                    // cityIds.get(position) relies on the adapter having been built from
                    // cityNames, which has the same length and order as cityIds.
                    selectedCityId = cityIds.get(position);
                    areaSpinner.setAdapter(null);
                    loadAreas();
                } else if (position == 0) {
                    selectedAreaId = "0";
                    areaSpinner.setAdapter(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Only a real area stores its id. Picking the placeholder again keeps the earlier
        // selectedAreaId, and validateForm still refuses the form because it tests the spinner
        // position, not the id.
        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    areaError.setVisibility(View.GONE);
                    selectedAreaId = areaIds.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The create-account button goes through validateForm, which submits only when every check
        // passes.
        createAccountButton.setOnClickListener(v15 -> {
            onCreateAccountClicked(v15);
        });

        referralCodeInput = v.findViewById(R.id.referralCode);
        applyReferralButton = v.findViewById(R.id.btnApplyReferral);

        // The apply button goes through onApplyReferralClicked, which rejects empty input before
        // any request is sent.
        applyReferralButton.setOnClickListener(v16 -> {
            onApplyReferralClicked(v16);
        });
        return v;
    }

    /**
     * Clears the stored context. The activity field is left as it is.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    /**
     * The only caller of validateForm in this class.
     */
    private void onCreateAccountClicked(View v) {
        validateForm();
    }

}
