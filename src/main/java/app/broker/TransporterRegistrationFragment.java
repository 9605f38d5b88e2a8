/*
 * Drives a transporter sign-up form: it wires text fields, category check boxes and four cascading
 * location spinners, checks some fields with the server while the user types, and posts the whole
 * form once it passes local validation. Location data flows state → district → city → area.
 * Picking a real entry in one spinner stores its id and fetches the next level, and picking the
 * placeholder clears the levels below. Every request is enqueued through ApiClient and ApiService
 * and shares one ProgressDialog. HTTP errors and most failures open a dialog whose confirm button
 * reruns the same method and whose cancel button calls finishAffinity. Submission runs
 * validateForm and then, only when every check passes, submitRegistration, which on success stores
 * the new login details in PrefsManager and opens UploadDocumentActivity.
 */
package app.broker;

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
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.session.PrefsManager;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import dialog.AlertDialogBuilder;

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

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

/**
 * Fragment whose widget fields are filled in onCreateView and then driven by listeners and
 * Retrofit callbacks. Every listener that reads the widget fields is registered inside the
 * setLocale branch of onCreateView, so when that branch is skipped the fields stay null but
 * nothing reads them.
 */
public class TransporterRegistrationFragment extends Fragment {

    Button createAccountButton;
    /**
     * Static, so one set of spinner references is shared by every instance of this fragment and is
     * reassigned on each onCreateView. The selection listeners and validateForm act on whichever
     * layout was inflated most recently.
     */
    static Spinner stateSpinner, citySpinner, districtSpinner, areaSpinner;
    ProgressBar progressBar;
    /**
     * Error labels under each spinner, public and static like the spinners. A selection above
     * position 0 hides the matching label, and validateForm shows it again when the selection is
     * not a real entry.
     */
    public static TextView stateError, districtError, cityError, areaError;
    MaterialEditText transporterNameField;
    MaterialEditText firstNameField, lastNameField, mobileField, emailField, address1Field, address2Field,
            panField;
    TextView termsLink, termsError, categoryError;
    CheckBox termsCheckBox, allCheckBox, fullTruckCheckBox, partLoadCheckBox, courierCheckBox;
    /**
     * One dialog reused by every request method. Each call creates it only if it is still null,
     * resets it to non-cancelable with the wait message, and shows it, and every callback
     * dismisses it first. Overlapping requests therefore share a single visible dialog, and the
     * first callback to return hides it for all of them.
     */
    ProgressDialog progressDialog;
    MaterialEditText referralCodeField;
    Button applyReferralButton;
    /**
     * Category labels collected by validateForm and joined by submitRegistration. onSubmitClick
     * clears the list before each validation because validateForm only appends to it; without the
     * clear, a second tap would send each category twice.
     */
    ArrayList<String> transporterCategories = new ArrayList<>();
    /**
     * Id returned by the referral check. It stays 0 until applyReferralCode receives IsRefer true,
     * and it is passed unchanged into the registration payload, so 0 there means no referral code
     * was applied.
     */
    int referId = 0;
    /**
     * Set in onAttach and cleared in onDetach. The code here works through the activity field
     * instead, and hideKeyboard calls getContext() directly.
     */
    Context context;
    /**
     * Host activity captured in onCreateView. It is the Context for dialogs, toasts, adapters and
     * PrefsManager, and the target of finishAffinity from the error dialogs. Nothing clears it, so
     * callbacks that arrive late still use it.
     */
    Activity activity = null;
    /**
     * Ids of the current location picks, held as strings. "0" means no selection and matches the
     * id stored at index 0 of each id list beside the placeholder name. fetchDistricts,
     * fetchCities and fetchAreas send the parent level's id, and only areaId goes into the
     * registration payload.
     */
    String stateId = "0", districtId = "0", cityId = "0", areaId = "0";
    /**
     * Parallel lists for each level. Index i of a names list is the row shown in the spinner, and
     * index i of the ids list is that row's server id, so a spinner position maps straight to an
     * id. Once a fetch has filled them, index 0 is the placeholder with id "0". For example, names
     * [placeholder, "A", "B"] with ids ["0", "12", "15"] turn position 2 into stateId "15".
     */
    ArrayList<String> stateNames = new ArrayList<>(), stateIds = new ArrayList<>();
    ArrayList<String> districtNames = new ArrayList<>(), districtIds = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<>(), cityIds = new ArrayList<>();
    ArrayList<String> areaNames = new ArrayList<>(), areaIds = new ArrayList<>();

    static {
        // Loads the native library named native-lib when the class is first initialised. If the
        // library cannot be found, class initialisation fails with UnsatisfiedLinkError and the
        // fragment cannot be created at all.
        System.loadLibrary("native-lib");
    }

    /**
     * Keeps the attaching Context. onAttach runs before onCreateView, and onDetach sets the field
     * back to null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Inflates the layout, then, only when AppUtil.setLocale returns true, looks up every widget,
     * attaches focus, check, selection, touch and text listeners, and starts loading states. The
     * same root is returned in both cases. With setLocale false the user sees the layout, but no
     * field is wired and no request is made.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.transporter_registration, container, false);

        activity = getActivity();

        if (AppUtil.setLocale(requireActivity())) {
            // AppUtil.prefs is a shared static that may still be unset when this screen opens. It
            // is created here because the mobile prefill just below and applyReferralCode both
            // read it.
            if (AppUtil.prefs == null) {
                AppUtil.prefs = new PrefsManager(activity);
            }

            createAccountButton = (Button) root.findViewById(R.id.createAccount);
            stateSpinner = (Spinner) root.findViewById(R.id.tspinnerState);
            districtSpinner = (Spinner) root.findViewById(R.id.tspinnerDistrict);
            citySpinner = (Spinner) root.findViewById(R.id.tspinnerCity);
            areaSpinner = (Spinner) root.findViewById(R.id.tspinnerArea);
            progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
            stateError = (TextView) root.findViewById(R.id.stateError);
            districtError = (TextView) root.findViewById(R.id.districtError);
            cityError = (TextView) root.findViewById(R.id.cityError);
            areaError = (TextView) root.findViewById(R.id.areaError);

            transporterNameField = (MaterialEditText) root.findViewById(R.id.transporter_name);
            // Each text field checks itself when it loses focus. These handlers only show errors
            // or, for email, ask the server whether the address is taken. The blocking checks run
            // again in validateForm at submit time.
            transporterNameField.setOnFocusChangeListener(this::validateTransporterNameFocus);

            firstNameField = (MaterialEditText) root.findViewById(R.id.tfirst_name);
            firstNameField.setOnFocusChangeListener(this::validateFirstNameFocus);

            lastNameField = (MaterialEditText) root.findViewById(R.id.tlast_name);
            lastNameField.setOnFocusChangeListener(this::validateLastNameFocus);

            emailField = (MaterialEditText) root.findViewById(R.id.temail_id);
            emailField.setOnFocusChangeListener(this::validateEmailFocus);

            mobileField = (MaterialEditText) root.findViewById(R.id.tmobile_no);
            // When the preferences report a registration in progress, the previously saved mobile
            // number is put in the field. This runs before the TextWatcher is attached further
            // down, so the prefill itself does not trigger checkMobileExists.
            if (AppUtil.prefs.getIsRegister()) {
                mobileField.setText(AppUtil.prefs.getNewMobileNo());
            }

            address1Field = (MaterialEditText) root.findViewById(R.id.taddress1);
            address1Field.setOnFocusChangeListener(this::validateAddressFocus);
            address2Field = (MaterialEditText) root.findViewById(R.id.taddress2);
            panField = (MaterialEditText) root.findViewById(R.id.tpanNo);

            termsError = (TextView) root.findViewById(R.id.checkBoxError);
            termsCheckBox = (CheckBox) root.findViewById(R.id.tcheckBox);

            categoryError = (TextView) root.findViewById(R.id.transporterCategoryError);
            allCheckBox = (CheckBox) root.findViewById(R.id.chAll);
            fullTruckCheckBox = (CheckBox) root.findViewById(R.id.chFTS);
            partLoadCheckBox = (CheckBox) root.findViewById(R.id.chPTS);
            courierCheckBox = (CheckBox) root.findViewById(R.id.chCS);

            // The three single-category boxes only hide the category error. The 'all' box sets the
            // other three, and that fires their listeners in turn.
            allCheckBox.setOnCheckedChangeListener(this::onAllCheckedChanged);
            fullTruckCheckBox.setOnCheckedChangeListener(this::onFullTruckCheckedChanged);
            partLoadCheckBox.setOnCheckedChangeListener(this::onPartLoadCheckedChanged);
            courierCheckBox.setOnCheckedChangeListener(this::onCourierCheckedChanged);

            // Starts the asynchronous state load before the spinner listeners below are attached.
            // Retrofit delivers the callback later on the main thread, so by the time
            // populateStateSpinner sets the adapter, the selection listener is already in place.
            fetchStates();

            // Hides the soft keyboard when a spinner is touched. Returning false leaves the touch
            // unconsumed, so the spinner still opens its dropdown as usual. The other three
            // spinners get the same listener.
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

            // First step of the cascade. A real state stores its id from the parallel list and
            // loads districts. The placeholder resets all lower ids to "0" and removes their
            // adapters.
            stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                    if (position > 0) {
                        stateError.setVisibility(View.GONE);
                        stateId = stateIds.get(position);
                        fetchDistricts();

                    } else if (position == 0) {
                        // Lower ids go back to "0" so the populate methods do not try to reselect
                        // an old district, city or area in a later list. Removing the adapters
                        // empties those spinners, so validateForm sees no selection there. stateId
                        // itself keeps its last value in this branch.
                        districtId = "0";
                        cityId = "0";
                        areaId = "0";
                        districtSpinner.setAdapter(null);
                        citySpinner.setAdapter(null);
                        areaSpinner.setAdapter(null);
                    }

                }

                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Second step. A real district stores districtId and loads cities, and the placeholder
            // clears only the city and area levels. stateId and the state spinner are left alone.
            districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    if (position > 0) {
                        districtError.setVisibility(View.GONE);
                        districtId = districtIds.get(position);
                        fetchCities();

                    } else if (position == 0) {
                        cityId = "0";
                        areaId = "0";
                        citySpinner.setAdapter(null);
                        areaSpinner.setAdapter(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Third step. A real city stores cityId and loads areas, and the placeholder clears
            // only the area level.
            citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    if (position > 0) {
                        cityError.setVisibility(View.GONE);
                        cityId = cityIds.get(position);
                        fetchAreas();

                    } else if (position == 0) {
                        areaId = "0";
                        areaSpinner.setAdapter(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Last step, with no further fetch. Only a position above 0 updates areaId; picking
            // the placeholder leaves areaId as it was, and validateForm judges that case by the
            // spinner position rather than by the id.
            areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    if (position > 0) {
                        areaError.setVisibility(View.GONE);
                        areaId = areaIds.get(position);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Checks the number with the server once the field holds a complete valid number. Only
            // afterTextChanged does any work.
            mobileField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    // The pattern needs exactly ten digits, the first one 6 to 9, because matches
                    // tests the whole trimmed text. Typing 9876543210 fires the check on the tenth
                    // digit, while 5876543210 or an eleventh digit does not. When
                    // checkMobileExists clears a taken number, this watcher runs again on empty
                    // text, which fails the pattern, so no second request follows.
                    if (Objects.requireNonNull(mobileField.getText()).toString().trim().matches("^[6-9][0-9]{9}")) {
                        checkMobileExists();
                    }
                }
            });

            // Same idea for the PAN field: the server check starts only when the text has the full
            // PAN shape.
            panField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    // The pattern is five letters, four digits and one letter, ten characters in
                    // all, in either case. ABCDE1234F matches when its last letter is typed, and
                    // ABCD1234F, which is nine characters, does not. Clearing a taken PAN in
                    // checkPanExists re-enters this watcher with empty text and stops there.
                    if (Objects.requireNonNull(panField.getText()).toString().trim().matches("[a-zA-Z]{5}\\d{4}[a-zA-Z]")) {
                        checkPanExists();

                    }
                }
            });

            // Submit goes through onSubmitClick, which resets the category list and then
            // validates. Nothing is posted unless validateForm finds no problem.
            createAccountButton.setOnClickListener(this::onSubmitClick);

            referralCodeField = (MaterialEditText) root.findViewById(R.id.referralCode);
            applyReferralButton = (Button) root.findViewById(R.id.btnApplyReferral);
            // The apply button checks locally that the field is not empty before any request is
            // made.
            applyReferralButton.setOnClickListener(this::onApplyReferralClick);

            termsLink = (TextView) root.findViewById(R.id.chkTxt);
            // LinkMovementMethod makes links inside the terms text respond to taps instead of
            // showing as plain text.
            termsLink.setMovementMethod(LinkMovementMethod.getInstance());
            return root;
        }
        // Reached only when setLocale returned false. The view is returned with no listeners and
        // no data.
        return root;

    }

    /**
     * Loads the state list for the first spinner. The body comes from buildBalanceRequest with two
     * nulls and is posted to ConfigForAPIURL.states. A good answer replaces stateNames and
     * stateIds and rebuilds the spinner. The error dialogs retry by calling fetchStates again, or
     * close the task on cancel.
     */
    private void fetchStates()
    {
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(activity);
        }
        // setCancelable(false) keeps back presses and outside taps from closing the dialog, so
        // only the callback's dismiss removes it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));

        // The dialog is not shown while the activity is finishing, but the request below is still
        // sent. requireActivity throws IllegalStateException if the fragment has no activity at
        // this moment.
        if(!requireActivity().isFinishing()){
            progressDialog.show();
        }

        // No field of the form goes into this body; buildBalanceRequest receives only nulls.
        JsonObject paramObject = new ApiRequestBuilder().buildBalanceRequest(null, null);

        // Enqueues the call, so the method returns at once and everything after this point happens
        // in the callback.
        ApiClient.getInstance().create(ApiService.class)
                .post(ConfigForAPIURL.states, paramObject)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(
                            Call<JsonObject> call,
                            Response<JsonObject> apiResponse) {
                        // The dialog is dismissed first, so every outcome below, good data, an
                        // error status or an unreadable body, starts with it gone.
                        if(progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        int statusCode = apiResponse.code();
                        JsonObject object = apiResponse.body();

                        // Only HTTP 200 is read as data. Any other code goes to the retry dialog
                        // below, with the status message and code in its title; for example, a 500
                        // response whose message is Internal Server Error gives "Internal Server
                        // Error - 500".
                        if (statusCode == 200) {
                            try {
                                // The body passes through ApiRequestBuilder.decryptResponse, and
                                // every flag and list below is read from the JSONObject it
                                // returns.
                                JSONObject object1 = new ApiRequestBuilder().decryptResponse(object);

                                // Two flags gate the data. IsValid false means only the server's
                                // Message is shown. IsValid true with IsAuthorisedUser false logs
                                // the user out.
                                if (object1.getBoolean("IsValid")) {
                                    if (object1.getBoolean("IsAuthorisedUser")) {
                                        // Fresh lists are created instead of clearing the old
                                        // ones, so the list behind the adapter now on screen is
                                        // not changed before the new adapter replaces it.
                                        stateNames = new ArrayList<>();
                                        stateIds = new ArrayList<>();

                                        // States is read with getString and then parsed, which
                                        // accepts the array whether the server sends it nested or
                                        // as a string holding one. A value that parses as neither
                                        // makes JSONArray throw, which lands in the catch below
                                        // while the spinner keeps its old adapter.
                                        JSONArray array = new JSONArray(object1.getString("States"));
                                        // Index 0 is the placeholder text paired with id "0". This
                                        // keeps spinner positions aligned with indexes in both
                                        // lists and gives the selection listener its position 0
                                        // reset case.
                                        stateNames.add(getString(R.string.select_state_field));
                                        stateIds.add("0");

                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject object2 = array.getJSONObject(i);
                                            stateNames.add(object2.getString("Name"));
                                            stateIds.add(object2.getString("Id"));
                                        }

                                        // Builds the adapter and reselects stateId when it is set.
                                        // An empty array from the server still yields a one-row
                                        // spinner holding just the placeholder.
                                        populateStateSpinner();
                                    }

                                    else {
                                        // An unauthorised answer logs the user out through
                                        // AppUtil, shows the server's message, and finishes this
                                        // activity along with those below it that share its
                                        // affinity.
                                        AppUtil.logoutUser(activity);
                                        Toast.makeText(activity, object1.getString("Message"), Toast.LENGTH_SHORT).show();
                                        activity.finishAffinity();
                                    }
                                }

                                else {
                                    // IsValid false leaves the screen as it is, shows Message with
                                    // the long duration, and does not rebuild the spinner.
                                    Toast.makeText(activity, object1.getString("Message"), Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                // A missing key or malformed JSON only prints the stack trace. The
                                // progress dialog is already gone, and no message reaches the
                                // user.
                                e.printStackTrace();
                            }
                        }

                        else {
                            // Non-200 status. The dialog is built with type 1, the value every
                            // error dialog in this class uses, and offers OK to retry and Cancel
                            // to leave.
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText(apiResponse.message() + " - " + apiResponse.code());
                            alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    // Cancel finishes this activity and every activity below it
                                    // with the same affinity, which leaves the registration flow
                                    // entirely.
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    // Retry calls fetchStates again, which shows the shared
                                    // progress dialog and sends a new request, and then this
                                    // dialog animates away.
                                    fetchStates();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> apiCall, Throwable throwable) {
                        if(progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // Failures are tested in order because SocketTimeoutException is a
                        // subclass of IOException; testing IOException first would show the
                        // internet message for a timeout. The timeout case gets its own title but
                        // the general error text.
                        if (throwable instanceof SocketTimeoutException) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Connection Timeout");
                            alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    fetchStates();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                        else if (throwable instanceof NoConnectionError) {
                            // NoConnectionError is Volley's type. It is matched by class here and
                            // gets the same internet-connection wording as an IOException.
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    fetchStates();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                        else if (throwable instanceof IOException) {
                            // Any IOException other than the timeout handled above is reported as
                            // a connection problem, with the same retry and cancel choices.
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    fetchStates();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                        else if (apiCall.isCanceled()) {
                            // This branch is tested after the exception types, so it applies only
                            // when the throwable is none of them. It prints a line to standard
                            // output and shows no dialog, so no retry follows.
                            System.out.println("Call was cancelled forcefully");
                        }

                        else {
                            // Any remaining throwable puts its localized message in both the
                            // printed line and the dialog title, and offers the same retry and
                            // cancel choices.
                            System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                            alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    fetchStates();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                    }
                });
    }

    /**
     * Loads districts for the current stateId. It is called from the state spinner's selection
     * listener and from its own retry dialogs. It mirrors fetchStates, except that the body comes
     * from buildStateRequest with stateId, the array is read from Districts, and the result fills
     * districtNames and districtIds.
     */
    private void fetchDistricts()
    {
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));

        if(!requireActivity().isFinishing()){
            progressDialog.show();
        }

        // stateId is read when the body is built, so a retry sends whichever state is selected at
        // the time of the retry, not necessarily the one that failed.
        JsonObject paramObject = new ApiRequestBuilder().buildStateRequest(null, null, stateId);

        ApiClient.getInstance().create(ApiService.class)
                .post(ConfigForAPIURL.districtsByStateId, paramObject)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(
                            Call<JsonObject> call,
                            Response<JsonObject> apiResponse) {
                        if(progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        int statusCode = apiResponse.code();
                        JsonObject object = apiResponse.body();

                        if (statusCode == 200) {
                            try {
                                JSONObject object1 = new ApiRequestBuilder().decryptResponse(object);

                                if (object1.getBoolean("IsValid")) {
                                    if (object1.getBoolean("IsAuthorisedUser")) {
                                        // Both lists are replaced together, so names and ids keep
                                        // the same length. The state lists are not touched.
                                        districtNames = new ArrayList<>();
                                        districtIds = new ArrayList<>();

                                        JSONArray array = new JSONArray(object1.getString("Districts"));
                                        districtNames.add(getString(R.string.select_district_field));
                                        districtIds.add("0");

                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject object2 = array.getJSONObject(i);
                                            districtNames.add(object2.getString("Name"));
                                            districtIds.add(object2.getString("Id"));
                                        }

                                        // After the user has passed through the state placeholder,
                                        // districtId is "0", so the new list opens on its own
                                        // placeholder instead of trying to reselect an earlier
                                        // district.
                                        populateDistrictSpinner();
                                    }

                                    else {
                                        AppUtil.logoutUser(activity);
                                        Toast.makeText(activity, object1.getString("Message"), Toast.LENGTH_SHORT).show();
                                        activity.finishAffinity();
                                    }
                                }

                                else {
                                    Toast.makeText(activity, object1.getString("Message"), Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        else {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText(apiResponse.message() + " - " + apiResponse.code());
                            alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    // Retrying resends the request with stateId as it stands when
                                    // OK is tapped.
                                    fetchDistricts();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }
                    }

                    // Failure handling follows the same order as in fetchStates, with every retry
                    // calling fetchDistricts.
                    @Override
                    public void onFailure(Call<JsonObject> apiCall, Throwable throwable) {
                        if(progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (throwable instanceof SocketTimeoutException) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Connection Timeout");
                            alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    fetchDistricts();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                        else if (throwable instanceof NoConnectionError) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    fetchDistricts();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                        else if (throwable instanceof IOException) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    fetchDistricts();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                        else if (apiCall.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        }

                        else {
                            System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                            alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    fetchDistricts();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                    }
                });
    }

    /**
     * Loads cities for districtId through buildDistrictRequest and fills cityNames and cityIds
     * from the Cities array. It is triggered by a real district selection and by its own retries.
     */
    private void fetchCities()
    {
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));

        if(!requireActivity().isFinishing()){
            progressDialog.show();
        }

        // The body carries districtId as a string taken from districtIds; it is never parsed to a
        // number here.
        JsonObject paramObject = new ApiRequestBuilder().buildDistrictRequest(null, null, districtId);

        ApiClient.getInstance().create(ApiService.class)
                .post(ConfigForAPIURL.citiesByDistrictId, paramObject)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(
                            Call<JsonObject> call,
                            Response<JsonObject> apiResponse) {
                        if(progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        int statusCode = apiResponse.code();
                        JsonObject object = apiResponse.body();

                        if (statusCode == 200) {
                            try {
                                JSONObject object1 = new ApiRequestBuilder().decryptResponse(object);

                                if (object1.getBoolean("IsValid")) {
                                    if (object1.getBoolean("IsAuthorisedUser")) {
                                        cityNames = new ArrayList<>();
                                        cityIds = new ArrayList<>();

                                        // Cities get the same placeholder-first layout as the
                                        // other levels, so position 0 in the city spinner always
                                        // means no city.
                                        JSONArray array = new JSONArray(object1.getString("Cities"));
                                        cityNames.add(getString(R.string.select_city_field));
                                        cityIds.add("0");

                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject object2 = array.getJSONObject(i);
                                            cityNames.add(object2.getString("Name"));
                                            cityIds.add(object2.getString("Id"));
                                        }

                                        // populateCitySpinner reselects cityId only when it is not
                                        // "0". After a district change through the placeholder it
                                        // is "0", so the spinner starts on the placeholder.
                                        populateCitySpinner();
                                    }

                                    else {
                                        AppUtil.logoutUser(activity);
                                        Toast.makeText(activity, object1.getString("Message"), Toast.LENGTH_SHORT).show();
                                        activity.finishAffinity();
                                    }
                                }

                                else {
                                    Toast.makeText(activity, object1.getString("Message"), Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        else {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText(apiResponse.message() + " - " + apiResponse.code());
                            alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    fetchCities();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }
                    }

                    // Failure handling matches the other loaders, with each retry calling
                    // fetchCities for the current districtId.
                    @Override
                    public void onFailure(Call<JsonObject> apiCall, Throwable throwable) {
                        if(progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (throwable instanceof SocketTimeoutException) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Connection Timeout");
                            alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    fetchCities();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                        else if (throwable instanceof NoConnectionError) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    fetchCities();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                        else if (throwable instanceof IOException) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    fetchCities();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                        else if (apiCall.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        }

                        else {
                            System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                            alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    fetchCities();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                    }
                });
    }

    /**
     * Loads areas for cityId through buildCityRequest. The result fills the last spinner, whose
     * selection supplies the areaId sent at registration.
     */
    private void fetchAreas()
    {
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));

        if(!requireActivity().isFinishing()){
            progressDialog.show();
        }

        // cityId is read now, so a retry after the user picks another city asks for that city's
        // areas.
        JsonObject paramObject = new ApiRequestBuilder().buildCityRequest(null, null, cityId);

        ApiClient.getInstance().create(ApiService.class)
                .post(ConfigForAPIURL.areasByCityId, paramObject)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(
                            Call<JsonObject> call,
                            Response<JsonObject> apiResponse) {
                        if(progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        int statusCode = apiResponse.code();
                        JsonObject object = apiResponse.body();

                        if (statusCode == 200) {
                            try {
                                JSONObject object1 = new ApiRequestBuilder().decryptResponse(object);

                                if (object1.getBoolean("IsValid")) {
                                    if (object1.getBoolean("IsAuthorisedUser")) {
                                        areaNames = new ArrayList<>();
                                        areaIds = new ArrayList<>();

                                        // Areas use the same layout: the placeholder and "0"
                                        // first, then each entry's Name and Id in server order.
                                        JSONArray array = new JSONArray(object1.getString("Areas"));
                                        areaNames.add(getString(R.string.select_area_field));
                                        areaIds.add("0");

                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject object2 = array.getJSONObject(i);
                                            areaNames.add(object2.getString("Name"));
                                            areaIds.add(object2.getString("Id"));
                                        }

                                        // This is the end of the cascade; choosing an area sends
                                        // no further request.
                                        populateAreaSpinner();
                                    }

                                    else {
                                        AppUtil.logoutUser(activity);
                                        Toast.makeText(activity, object1.getString("Message"), Toast.LENGTH_SHORT).show();
                                        activity.finishAffinity();
                                    }
                                }

                                else {
                                    Toast.makeText(activity, object1.getString("Message"), Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        else {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText(apiResponse.message() + " - " + apiResponse.code());
                            alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    fetchAreas();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }
                    }

                    // Retries here repeat fetchAreas with the current cityId.
                    @Override
                    public void onFailure(Call<JsonObject> apiCall, Throwable throwable) {
                        if(progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (throwable instanceof SocketTimeoutException) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Connection Timeout");
                            alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    fetchAreas();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                        else if (throwable instanceof NoConnectionError) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    fetchAreas();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                        else if (throwable instanceof IOException) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    fetchAreas();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                        else if (apiCall.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        }

                        else {
                            System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                            alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    fetchAreas();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                    }
                });
    }

    /**
     * Any change to a single category box, checked or unchecked, hides the category error. Whether
     * at least one box is still ticked is judged again only by validateForm.
     */
    private void onFullTruckCheckedChanged(CompoundButton compoundButton, boolean b) {
        categoryError.setVisibility(View.GONE);

    }

    private void onPartLoadCheckedChanged(CompoundButton compoundButton, boolean b) {
        categoryError.setVisibility(View.GONE);

    }

    private void onCourierCheckedChanged(CompoundButton compoundButton, boolean b) {
        categoryError.setVisibility(View.GONE);

    }

    /**
     * Ticking 'all' checks the three category boxes. Each setChecked that changes a box fires that
     * box's listener, which hides the category error. Unticking one of the three does not untick
     * 'all', and validateForm never reads the 'all' box.
     */
    private void onAllCheckedChanged(CompoundButton compoundButton, boolean b) {

        if (b) {
            fullTruckCheckBox.setChecked(true);
            partLoadCheckBox.setChecked(true);
            courierCheckBox.setChecked(true);

        } else {
            // Unchecking "all" leaves only the full truck service selected
            fullTruckCheckBox.setChecked(true);
            partLoadCheckBox.setChecked(false);
            courierCheckBox.setChecked(false);
        }
    }

    /**
     * Runs when the first address line loses focus. Blank or whitespace-only text asks for an
     * address, and text that is a single character after trimming gets the short-address message.
     * The second line has no focus check.
     */
    private void validateAddressFocus(View view, boolean b) {

        if (!b) {
            if (TextUtils.isEmpty(Objects.requireNonNull(address1Field.getText()).toString().trim())) {
                address1Field.setError(getString(R.string.provide_address));
                // setErrorColor is MaterialEditText's call. Every error in this class uses the
                // same colour string, parsed each time by Color.parseColor.
                address1Field.setErrorColor(Color.parseColor("#CC0000"));

            } else if (address1Field.getText().toString().trim().length() < 2) {
                // Blank text was handled just above, so this branch sees exactly one character
                // after trimming: "A" and " A " fail, and "A1" passes.
                address1Field.setError(getString(R.string.address_alphabet));
                address1Field.setErrorColor(Color.parseColor("#CC0000"));
            }
        }
    }

    /**
     * On blur, a well-formed address triggers checkEmailExists; otherwise the field is marked as
     * empty or malformed. This is the only place the email is checked with the server, because
     * validateForm checks the format only.
     */
    private void validateEmailFocus(View view, boolean b) {

        if (!b) {
            // The pattern test uses trimmed text, but the emptiness test below does not. Text made
            // only of spaces fails the pattern, is not empty there, and so gets the wrong-email
            // message rather than the provide-email one.
            if (Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
                checkEmailExists();
            } else if (TextUtils.isEmpty(emailField.getText().toString())) {
                emailField.setError(getString(R.string.provide_email));
                emailField.setErrorColor(Color.parseColor("#CC0000"));

            } else {
                emailField.setError(getString(R.string.wrong_email_id));
                emailField.setErrorColor(Color.parseColor("#CC0000"));
            }
        }
    }

    /**
     * Last name is optional on blur. An error appears only when text is present and does not match
     * 2 to 20 letters, apostrophes, dots or whitespace. The match runs on untrimmed text, so a
     * trailing space counts toward the 20.
     */
    private void validateLastNameFocus(View view, boolean b) {

        if (!b) {
            if (!Objects.requireNonNull(lastNameField.getText()).toString().matches("^[a-zA-Z'.\\s]{2,20}")) {
                if (!TextUtils.isEmpty(lastNameField.getText().toString())) {
                    lastNameField.setError(getString(R.string.last_name_alphabet));
                    lastNameField.setErrorColor(Color.parseColor("#CC0000"));
                }
            }
        }
    }

    /**
     * First name must be non-blank and then, after trimming, 2 to 20 characters from letters,
     * apostrophe, dot and whitespace. "Al" passes, while "A" and "A1b" fail.
     */
    private void validateFirstNameFocus(View view, boolean b) {

        if (!b) {
            if (TextUtils.isEmpty(Objects.requireNonNull(firstNameField.getText()).toString().trim())) {
                firstNameField.setError(getString(R.string.provide_first_name));
                firstNameField.setErrorColor(Color.parseColor("#CC0000"));
            } else if (!firstNameField.getText().toString().trim().matches("^[a-zA-Z'.\\s]{2,20}")) {
                firstNameField.setError(getString(R.string.first_name_alphabet));
                firstNameField.setErrorColor(Color.parseColor("#CC0000"));
            }
        }
    }

    /**
     * Transporter name allows 5 to 100 characters of letters, digits, space, apostrophe, dot and
     * ampersand after trimming. "A & B Co" passes, "A-1 Co" fails on the hyphen, and "Abcd" fails
     * for being only 4 characters.
     */
    private void validateTransporterNameFocus(View view, boolean b) {

        if (!b) {
            if (TextUtils.isEmpty(Objects.requireNonNull(transporterNameField.getText()).toString().trim())) {
                transporterNameField.setError(getString(R.string.provide_transport_name));
                transporterNameField.setErrorColor(Color.parseColor("#CC0000"));
            } else if (!transporterNameField.getText().toString().trim().matches("^[a-zA-Z0-9 '.&]{5,100}")) {
                transporterNameField.setError(getString(R.string.transport_name_characters));
                transporterNameField.setErrorColor(Color.parseColor("#CC0000"));
            }
        }
    }

    /**
     * The literal text "null" is treated like an empty field, so neither reaches
     * applyReferralCode. This test runs on untrimmed text, while applyReferralCode trims the code
     * before sending it.
     */
    private void onApplyReferralClick(View view) {
        if (Objects.requireNonNull(referralCodeField.getText()).toString().isEmpty() ||
                referralCodeField.getText().toString().equals("null")) {
            Toast.makeText(activity, getString(R.string.please_insert_referral_code), Toast.LENGTH_SHORT).show();
        } else {
            applyReferralCode();
        }
    }

    private void onSubmitClick(View view) {
        transporterCategories.clear();
        validateForm();

    }

    /**
     * Looks up InputMethodManager through the fragment's context and hides the keyboard for the
     * window that the touched spinner belongs to.
     */
    private void hideKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Wraps stateNames in a new adapter using the custom_spinner row layout and then restores the
     * earlier choice. For example, stateIds ["0", "12", "15"] with stateId "15" select position 2.
     */
    private void populateStateSpinner()
    {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.custom_spinner, stateNames);
        stateSpinner.setAdapter(adapter);

        // stateId starts as "0", so the first load shows the placeholder. It changes only in the
        // state selection listener, so a retried or repeated load reselects the last real state.
        if (stateId != null && !stateId.equals("0")) {
            stateSpinner.setSelection(stateIds.indexOf(stateId));
        }
    }

    /**
     * Same as the state version, for districts. indexOf returns -1 when districtId is not in the
     * new list.
     */
    private void populateDistrictSpinner()
    {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.custom_spinner, districtNames);
        districtSpinner.setAdapter(adapter);

        if (districtId != null && !districtId.equals("0")) {
            districtSpinner.setSelection(districtIds.indexOf(districtId));
        }
    }

    /**
     * Same as the state version, for cities and cityId.
     */
    private void populateCitySpinner()
    {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.custom_spinner, cityNames);
        citySpinner.setAdapter(adapter);

        if (cityId != null && !cityId.equals("0")) {
            citySpinner.setSelection(cityIds.indexOf(cityId));
        }
    }

    /**
     * Same as the state version, for areas and areaId.
     */
    private void populateAreaSpinner()
    {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.custom_spinner, areaNames);
        areaSpinner.setAdapter(adapter);

        if (areaId != null && !areaId.equals("0")) {
            areaSpinner.setSelection(areaIds.indexOf(areaId));
        }
    }

    /**
     * Asks the server whether the trimmed email is already registered, using buildEmailRequest and
     * ConfigForAPIURL.CheckEmailExist. A taken address is cleared from the field and reported, and
     * a free one produces no message at all. It is called from the email focus handler and from
     * its own retry dialogs.
     */
    private void checkEmailExists() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));

        if(!requireActivity().isFinishing()){
            progressDialog.show();
        }

        // The address is read at call time, so a retry checks the field's current text, which may
        // have changed since the first attempt.
        String email = Objects.requireNonNull(emailField.getText()).toString().trim();
        JsonObject paramObject = new ApiRequestBuilder().buildEmailRequest(email);

        ApiClient.getInstance().create(ApiService.class)
                .post(ConfigForAPIURL.CheckEmailExist, paramObject)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(
                            Call<JsonObject> call,
                            Response<JsonObject> apiResponse) {
                        if(progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        int statusCode = apiResponse.code();
                        JsonObject object = apiResponse.body();

                        if (statusCode == 200) {
                            try {
                                JSONObject object1 = new ApiRequestBuilder().decryptResponse(object);

                                if (object1.getBoolean("IsValid")) {
                                    // Only IsExistEmail true causes an action. This call does not
                                    // read IsAuthorisedUser, unlike the location loaders.
                                    if (object1.getBoolean("IsExistEmail")) {
                                        // Clearing the field forces a different address. If the
                                        // user submits without one, validateForm reports the field
                                        // as empty.
                                        emailField.setText("");
                                        Toast.makeText(activity, getString(R.string.Email_ID_exist), Toast.LENGTH_LONG).show();
                                    }
                                }

                                else {
                                    // IsValid false shows the server message with the short
                                    // duration here, while the location loaders use the long one.
                                    Toast.makeText(activity, object1.getString("Message"), Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        else {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText(apiResponse.message() + " - " + apiResponse.code());
                            alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    checkEmailExists();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }
                    }

                    // A failure leaves the field as typed, and retry sends the address currently
                    // in the field.
                    @Override
                    public void onFailure(Call<JsonObject> apiCall, Throwable throwable) {
                        if(progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (throwable instanceof SocketTimeoutException) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Connection Timeout");
                            alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    checkEmailExists();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                        else if (throwable instanceof NoConnectionError) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    checkEmailExists();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                        else if (throwable instanceof IOException) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    checkEmailExists();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                        else if (apiCall.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        }

                        else {
                            System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                            alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    checkEmailExists();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                    }
                });

    }

    /**
     * Asks whether the trimmed mobile number is already a user name, via buildUserNameRequest and
     * ConfigForAPIURL.checkUserNameExist. It is invoked by the mobile TextWatcher once the number
     * is complete and again by the retry dialogs.
     */
    private void checkMobileExists()
    {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));

        if(!requireActivity().isFinishing()){
            progressDialog.show();
        }

        String mobileNo = Objects.requireNonNull(mobileField.getText()).toString().trim();
        JsonObject paramObject = new ApiRequestBuilder().buildUserNameRequest(mobileNo);

        ApiClient.getInstance().create(ApiService.class)
                .post(ConfigForAPIURL.checkUserNameExist, paramObject)
                .enqueue(new Callback<JsonObject>() {

                    @Override
                    public void onResponse(
                            Call<JsonObject> call,
                            Response<JsonObject> apiResponse) {
                        if(progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        int statusCode = apiResponse.code();
                        JsonObject object = apiResponse.body();

                        if (statusCode == 200) {
                            try {
                                JSONObject object1 = new ApiRequestBuilder().decryptResponse(object);

                                if (object1.getBoolean("IsValid")) {
                                    // A taken number is wiped, so it cannot be submitted
                                    // unchanged; validateForm would then flag the field as empty.
                                    if (object1.getBoolean("IsExistUserName")) {
                                        mobileField.setText("");
                                        Toast.makeText(activity, getString(R.string.mobile_no_exist), Toast.LENGTH_LONG).show();
                                    }
                                }

                                else {
                                    // An invalid response only shows its message, and the number
                                    // stays in the field.
                                    Toast.makeText(activity, object1.getString("Message"), Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        else {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText(apiResponse.message() + " - " + apiResponse.code());
                            alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    checkMobileExists();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }
                    }

                    // Retrying here re-reads the mobile field, so it checks whatever number is
                    // present when OK is tapped.
                    @Override
                    public void onFailure(Call<JsonObject> apiCall, Throwable throwable) {
                        if(progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (throwable instanceof SocketTimeoutException) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Connection Timeout");
                            alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    checkMobileExists();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                        else if (throwable instanceof NoConnectionError) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    checkMobileExists();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                        else if (throwable instanceof IOException) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    checkMobileExists();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                        else if (apiCall.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        }

                        else {
                            System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                            alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    checkMobileExists();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                    }
                });

    }

    /**
     * Checks the PAN with ConfigForAPIURL.checkPANNoExist in the same way as the other existence
     * checks, with one difference: the response body is read directly as JSON rather than through
     * decryptResponse.
     */
    private void checkPanExists()
    {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));

        if(!requireActivity().isFinishing()){
            progressDialog.show();
        }

        String panNumber = Objects.requireNonNull(panField.getText()).toString().trim();
        JsonObject paramObject = new ApiRequestBuilder().buildPanNumberRequest(panNumber);

        ApiClient.getInstance().create(ApiService.class)
                .post(ConfigForAPIURL.checkPANNoExist, paramObject)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(
                            Call<JsonObject> call,
                            Response<JsonObject> apiResponse) {
                        if(progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        int statusCode = apiResponse.code();
                        // The body is held as a JsonElement and turned into an org.json JSONObject
                        // through toString, so the same getBoolean and getString calls work on it.
                        JsonElement object = apiResponse.body();

                        if (statusCode == 200) {
                            try {
                                JSONObject object1 = new JSONObject(object.toString());

                                if (object1.getBoolean("IsValid")) {
                                    // IsExistPANNo true clears the field and shows the taken
                                    // message, and IsValid false shows the server's Message.
                                    if (object1.getBoolean("IsExistPANNo")) {
                                        panField.setText("");
                                        Toast.makeText(activity, getString(R.string.pan_no_exist), Toast.LENGTH_LONG).show();
                                    }
                                }

                                else {
                                    Toast.makeText(activity, object1.getString("Message"), Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        else {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText(apiResponse.message() + " - " + apiResponse.code());
                            alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    checkPanExists();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }
                    }

                    // Failure handling matches the other checks, with each retry reading the PAN
                    // field again through checkPanExists.
                    @Override
                    public void onFailure(Call<JsonObject> apiCall, Throwable throwable) {
                        if(progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (throwable instanceof SocketTimeoutException) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Connection Timeout");
                            alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    checkPanExists();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                        else if (throwable instanceof NoConnectionError) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    checkPanExists();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                        else if (throwable instanceof IOException) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    checkPanExists();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                        else if (apiCall.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        }

                        else {
                            System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                            alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    checkPanExists();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                    }
                });

    }

    /**
     * Checks the referral code with the server and, when it is accepted, stores its ReferId and
     * locks the field and button. The request pairs the trimmed code with the mobile number saved
     * in preferences, not the number typed in this form.
     */
    private void applyReferralCode() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));

        if(!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        String referralCode = Objects.requireNonNull(referralCodeField.getText()).toString().trim();
        // getNewMobileNo is also what prefilled the mobile field when getIsRegister was true. Here
        // it is read whatever that flag says.
        String loginId = AppUtil.prefs.getNewMobileNo();

        JsonObject paramObject = new ApiRequestBuilder().buildReferralRequest(referralCode, loginId);

        ApiClient.getInstance().create(ApiService.class)
                .post(ConfigForAPIURL.referCodeExist, paramObject)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(
                            Call<JsonObject> call,
                            Response<JsonObject> apiResponse) {
                        if(progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        int statusCode = apiResponse.code();
                        JsonObject object = apiResponse.body();

                        if (statusCode == 200) {
                            try {
                                JSONObject object1 = new ApiRequestBuilder().decryptResponse(object);

                                if (object1.getBoolean("IsValid")) {
                                    // Inside a valid response, IsRefer separates an accepted code
                                    // from a rejected one, and only acceptance changes referId.
                                    if (object1.getBoolean("IsRefer")) {
                                        referId = object1.getInt("ReferId");
                                        // After acceptance the field and button are disabled and
                                        // the button shows the applied label. Nothing here enables
                                        // them again, so the applied code and referId cannot be
                                        // changed on this screen.
                                        referralCodeField.setEnabled(false);
                                        referralCodeField.setTextColor(Color.parseColor("#000000"));
                                        applyReferralButton.setEnabled(false);
                                        applyReferralButton.setText(getString(R.string.applied));
                                        Toast.makeText(activity, getString(R.string.refer_code_apply_successfully), Toast.LENGTH_SHORT).show();

                                    }

                                    else {
                                        // A rejected code is reported with the server's message
                                        // and cleared from the field, and referId is not touched.
                                        Toast.makeText(activity, object1.getString("Message"), Toast.LENGTH_SHORT).show();
                                        referralCodeField.setText("");
                                    }
                                }

                                else {
                                    // IsValid false only shows the message. The code stays in the
                                    // field and both controls remain enabled.
                                    Toast.makeText(activity, object1.getString("Message"), Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        else {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText(apiResponse.message() + " - " + apiResponse.code());
                            alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    applyReferralCode();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }
                    }

                    // Retrying reapplies the trimmed code that is in the field when OK is tapped.
                    @Override
                    public void onFailure(Call<JsonObject> apiCall, Throwable throwable) {
                        if(progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (throwable instanceof SocketTimeoutException) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Connection Timeout");
                            alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    applyReferralCode();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                        else if (throwable instanceof NoConnectionError) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    applyReferralCode();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                        else if (throwable instanceof IOException) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    applyReferralCode();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                        else if (apiCall.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        }

                        else {
                            System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                            alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    applyReferralCode();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                    }
                });

    }

    /**
     * Posts the whole form to ConfigForAPIURL.addTransporter. It reads every field again at call
     * time, adds areaId, the RegisterFormActivity values, the joined categories and referId, and
     * on IsSaved stores the new login data and opens UploadDocumentActivity. It is called only by
     * validateForm and its own retry dialogs.
     */
    private void submitRegistration() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));

        if(!requireActivity().isFinishing()){
            progressDialog.show();
        }

        // All text is trimmed, so leading and trailing spaces never reach the server. address2 is
        // sent even when blank, because no check covers it.
        String transporterName = Objects.requireNonNull(transporterNameField.getText()).toString().trim();
        String firstName = Objects.requireNonNull(firstNameField.getText()).toString().trim();
        String lastName = Objects.requireNonNull(lastNameField.getText()).toString().trim();
        String mobileNo = Objects.requireNonNull(mobileField.getText()).toString().trim();
        String address1 = Objects.requireNonNull(address1Field.getText()).toString().trim();
        String address2 = Objects.requireNonNull(address2Field.getText()).toString().trim();
        String panNumber = Objects.requireNonNull(panField.getText()).toString().trim();
        String emailId = Objects.requireNonNull(emailField.getText()).toString().trim();
        // The location ("latitude,longitude") and IP are read from RegisterFormActivity at submit
        // time, not from this form.
        String latitude = RegisterFormActivity.currentLocation;
        String longitude = RegisterFormActivity.ipAddress;
        // The list's toString is sent with its brackets. With full truck and courier ticked,
        // "[Full Truck Service, Courier Services]" becomes "[Full Truck Service,Courier
        // Services]"; with one category it is "[Part Load Service]".
        String transporterCategoriesName = transporterCategories.toString().replaceAll(", ", ",");

        // Arguments are positional, so their order must match buildCompanyRegistrationRequest.
        // Every submission from this form passes the three false values, and of the four location
        // ids only areaId is sent.
        JsonObject paramObject = new ApiRequestBuilder().buildCompanyRegistrationRequest(
                transporterName,
                firstName,
                lastName,
                mobileNo,
                emailId,
                address1,
                address2,
                panNumber,
                areaId,
                latitude,
                longitude,
                transporterCategoriesName,
                false,
                false,
                false,
                referId);

        ApiClient.getInstance().create(ApiService.class)
                .post(ConfigForAPIURL.addTransporter, paramObject)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(
                            Call<JsonObject> call,
                            Response<JsonObject> apiResponse) {
                        if(progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        int statusCode = apiResponse.code();
                        JsonObject object = apiResponse.body();

                        if (statusCode == 200) {
                            try {
                                JSONObject object1 = new ApiRequestBuilder().decryptResponse(object);

                                // Message is read before IsSaved because both outcomes of a valid
                                // response show it.
                                if (object1.getBoolean("IsValid")) {
                                    String message = object1.getString("Message");

                                    if (object1.getBoolean("IsSaved")) {
                                        // Two run-together words in the server text are split:
                                        // "mobileemail" becomes "mobile/email" and "smsmail"
                                        // becomes "sms/mail". All other text is unchanged.
                                        message = message.replace("mobileemail", "mobile/email");
                                        message = message.replace("smsmail", "sms/mail");
                                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                                        // A new PrefsManager writes the typed mobile number and
                                        // the server's NewLoginId as temporary values, and both
                                        // are set before the next screen is started.
                                        PrefsManager prefsManager = new PrefsManager(activity);
                                        prefsManager.setTempMobileNumber(Objects.requireNonNull(mobileField.getText()).toString().trim());
                                        prefsManager.setTempLoginId(object1.getString("NewLoginId"));

                                        // UploadDocumentActivity is started, and the current
                                        // activity is not finished here.
                                        Intent intent = new Intent(activity, UploadDocumentActivity.class);
                                        startActivity(intent);

                                    } else {
                                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                                    }
                                }

                                else {
                                    Toast.makeText(activity, object1.getString("Message"), Toast.LENGTH_LONG).show();
                                }

                            } catch (Throwable e) {
                                // Unlike the other callbacks, this catch takes any Throwable, so a
                                // failure anywhere in the success path, including starting the
                                // activity, is printed instead of propagating.
                                e.printStackTrace();
                            }
                        }

                        else {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText(apiResponse.message() + " - " + apiResponse.code());
                            alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    // Retry calls submitRegistration again, which re-reads every
                                    // field and rebuilds the payload rather than resending the
                                    // failed request.
                                    submitRegistration();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }
                    }

                    // Failures follow the same order as the other requests, and each retry submits
                    // the form again from its current contents.
                    @Override
                    public void onFailure(Call<JsonObject> apiCall, Throwable throwable) {
                        if(progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (throwable instanceof SocketTimeoutException) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Connection Timeout");
                            alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    submitRegistration();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                        else if (throwable instanceof NoConnectionError) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    submitRegistration();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                        else if (throwable instanceof IOException) {
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    submitRegistration();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                        else if (apiCall.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        }

                        else {
                            System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                            alertDialogBuilder.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                            alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                            alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);

                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }

                            });

                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    submitRegistration();
                                    alertDialogBuilder.dismissWithAnimation();
                                }
                            });

                            alertDialogBuilder.show();
                        }

                    }
                });

    }

    // Fields are checked bottom-up so the topmost invalid one ends up focused
    private void validateForm() {
        // Clears errors left by earlier attempts or focus checks, so only problems found in this
        // pass are shown.
        transporterNameField.setError(null);
        firstNameField.setError(null);
        mobileField.setError(null);
        address1Field.setError(null);
        panField.setError(null);
        emailField.setError(null);

        // cancell records whether any check failed. Every branch that sets it also sets focusView,
        // so focusView is non-null whenever cancell is true.
        boolean cancell = false;
        View focusView = null;

        // The terms box is checked first, so its focus has the lowest priority and any error found
        // below overrides it.
        if (!termsCheckBox.isChecked()) {
            termsError.setVisibility(View.VISIBLE);
            termsError.setText(getString(R.string.agree_to_condition));
            focusView = termsCheckBox;
            cancell = true;

        } else {
            termsError.setVisibility(View.GONE);
        }

        // PAN is required, then must match the same ten-character pattern the watcher uses.
        if (TextUtils.isEmpty(Objects.requireNonNull(panField.getText()).toString().trim())) {
            panField.setError(getString(R.string.provide_pan_no));
            focusView = panField;
            cancell = true;

        } else if (!panField.getText().toString().trim().matches("[a-zA-Z]{5}\\d{4}[a-zA-Z]")) {
            panField.setError(getString(R.string.invalid_pan_no));
            focusView = panField;
            cancell = true;
        }

        // At least one of the three category boxes must be ticked; the 'all' box is not consulted
        // here.
        if (!fullTruckCheckBox.isChecked() && !partLoadCheckBox.isChecked() && !courierCheckBox.isChecked()) {
            categoryError.setVisibility(View.VISIBLE);
            categoryError.setText(getString(R.string.please_select_transporter_category_type));
            focusView = fullTruckCheckBox;
            cancell = true;

        } else {
            // Labels are appended in a fixed order, full truck, part load, courier, whatever order
            // the boxes were ticked in.
            if (fullTruckCheckBox.isChecked()) {
                transporterCategories.add("Full Truck Service");
            }

            if (partLoadCheckBox.isChecked()) {
                transporterCategories.add("Part Load Service");
            }

            if (courierCheckBox.isChecked()) {
                transporterCategories.add("Courier Services");
            }
        }

        // Position 0 is the placeholder row added ahead of the server list, and -1 is the position
        // of a spinner whose list did not load. Only a position above 0 counts as a real selection.
        if (stateSpinner.getSelectedItemPosition() <= 0) {
            stateError.setVisibility(View.VISIBLE);
            stateError.setText(getString(R.string.select_state));
            focusView = stateSpinner;
            cancell = true;

        } else if (stateSpinner.getSelectedItemPosition() > 0) {
            stateError.setVisibility(View.GONE);
        }

        // Each level has its own check. With only a state chosen, the district, city and area
        // errors all show, and the area spinner, tested last of the four, holds focusView until a
        // text field check below replaces it.
        if (districtSpinner.getSelectedItemPosition() <= 0) {
            districtError.setVisibility(View.VISIBLE);
            districtError.setText(getString(R.string.select_district));
            focusView = districtSpinner;
            cancell = true;

        } else if (districtSpinner.getSelectedItemPosition() > 0) {
            districtError.setVisibility(View.GONE);
        }

        if (citySpinner.getSelectedItemPosition() <= 0) {
            cityError.setVisibility(View.VISIBLE);
            cityError.setText(getString(R.string.select_city));
            focusView = citySpinner;
            cancell = true;

        } else if (citySpinner.getSelectedItemPosition() > 0) {
            cityError.setVisibility(View.GONE);
        }

        if (areaSpinner.getSelectedItemPosition() <= 0) {
            areaError.setVisibility(View.VISIBLE);
            areaError.setText(getString(R.string.select_area));
            focusView = areaSpinner;
            cancell = true;

        } else if (areaSpinner.getSelectedItemPosition() > 0) {
            areaError.setVisibility(View.GONE);
        }

        // Same two address checks as the focus handler, but here a failure blocks submission.
        if (TextUtils.isEmpty(Objects.requireNonNull(address1Field.getText()).toString().trim())) {
            address1Field.setError(getString(R.string.provide_address));
            focusView = address1Field;
            cancell = true;

        } else if (address1Field.getText().toString().trim().length() < 2) {
            address1Field.setError(getString(R.string.address_alphabet));
            focusView = address1Field;
            cancell = true;
        }

        // The emptiness test trims but the pattern test does not, so " 9876543210" with a leading
        // space is not empty, fails the pattern, and gets the characters message.
        if (TextUtils.isEmpty(Objects.requireNonNull(mobileField.getText()).toString().trim())) {
            mobileField.setError(getString(R.string.provide_mobile_no));
            focusView = mobileField;
            cancell = true;

        } else if (!mobileField.getText().toString().matches("^[6-9][0-9]{9}")) {
            mobileField.setError(getString(R.string.mobile_no_characters));
            focusView = mobileField;
            cancell = true;
        }

        // The character class here adds a literal space, which \s already covers, so it accepts
        // the same strings as the focus check.
        if (TextUtils.isEmpty(Objects.requireNonNull(firstNameField.getText()).toString().trim())) {
            firstNameField.setError(getString(R.string.provide_first_name));
            focusView = firstNameField;
            cancell = true;

        } else if (!firstNameField.getText().toString().trim().matches("^[a-zA-Z '.\\s]{2,20}")) {
            firstNameField.setError(getString(R.string.first_name_alphabet));
            focusView = firstNameField;
            cancell = true;
        }

        // Email format only. Whether the address is taken is checked on blur by checkEmailExists,
        // not here.
        if (TextUtils.isEmpty(Objects.requireNonNull(emailField.getText()).toString().trim())) {
            emailField.setError(getString(R.string.provide_email));
            focusView = emailField;
            cancell = true;

        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
            emailField.setError(getString(R.string.wrong_email_id));
            focusView = emailField;
            cancell = true;
        }

        // Transporter name is tested last, so its failure takes focus over every other failure.
        if (TextUtils.isEmpty(Objects.requireNonNull(transporterNameField.getText()).toString().trim())) {
            transporterNameField.setError(getString(R.string.provide_transport_name));
            focusView = transporterNameField;
            cancell = true;

        } else if (!transporterNameField.getText().toString().trim().matches("^[a-zA-Z0-9 '.&]{5,100}")) {
            transporterNameField.setError(getString(R.string.transport_name_characters));
            focusView = transporterNameField;
            cancell = true;
        }

        // With any failure, the view chosen last gets focus and nothing is sent. With none,
        // submitRegistration posts the form with the categories collected in this pass.
        if (cancell) {
            focusView.requestFocus();

        } else {
            submitRegistration();
        }
    }

    /**
     * Drops the stored Context on detach. The activity field and the static views keep their
     * references.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }
}
