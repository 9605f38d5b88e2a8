/*
 * Runs the sign-up form for a truck operator. It wires the text fields, service check boxes and
 * four linked location spinners, checks input both on the device and against the server, then
 * sends the completed form. Choosing a state loads its districts, a district loads its cities and
 * a city loads its areas. Each reply fills a name list and an id list that share positions, with a
 * placeholder at index 0 whose id is "0". Mobile, PAN and email are sent for a duplicate check
 * once they are well formed, and a match clears the field. Every request shares one progress
 * dialog and the same error handling: a non-200 status or a failure shows a dialog whose OK
 * repeats the call and whose Cancel closes the task's activities.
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

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.session.PrefsManager;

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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

/**
 * All form state lives in instance fields that the asynchronous callbacks read when they run, so a
 * reply or a retry always works with the current field text and selected ids, not with the values
 * at the time the request was queued.
 */
public class TruckOperatorRegistrationFragment extends Fragment {

    Spinner operatorTypeSpinner;
    TextView operatorErrorText, stateErrorText, areaErrorText;
    /**
     * These four spinners are static, so they belong to the class rather than to one fragment.
     * Each onCreateView points them at the newest inflated layout, and every instance reads and
     * writes that same set.
     */
    static Spinner stateSpinner, districtSpinner, areaSpinner, citySpinner;
    /**
     * Labels of the ticked service boxes. onCreateAccountClicked clears the list and validateForm
     * refills it; submitRegistration then turns it into the serviceType string.
     */
    ArrayList<String> selectedServices = new ArrayList<>();
    /**
     * Holds the host context only between onAttach and onDetach. It is null before attachment and
     * again after detachment.
     */
    Context appContext;
    Button createAccountButton, applyReferralButton;
    CheckBox termsCheckBox, allServicesCheckBox, fullTruckCheckBox, partLoadCheckBox, courierCheckBox;
    TextView termsLinkText, termsErrorText, cityErrorText, districtErrorText, categoryErrorText;
    MaterialEditText firstNameField, lastNameField, emailField, mobileField, addressField1, addressField2, panField, referralCodeField;
    /**
     * -1 means no operator type is chosen. The spinner listener stores the selected position minus
     * one, so placeholder row 0 gives -1 and row 3 gives 2. validateForm rejects any negative
     * value, and submitRegistration sends the stored value unchanged.
     */
    int operatorTypePosition = -1;
    ProgressBar progressBar;
    /**
     * Ids of the current location choices. "0" means nothing is chosen, which matches the id that
     * each fetch stores for its placeholder row. A populate method restores a selection only for a
     * non-"0" id. selectedAreaId is the only one of the four that goes into the registration
     * request.
     */
    String selectedStateId = "0", selectedDistrictId = "0", selectedCityId = "0", selectedAreaId = "0";
    /**
     * Paired name and id lists for each location level. The names feed the spinner adapter, and
     * ids.get(position) turns a spinner row into a server id. Each fetch builds both lists in the
     * same loop, so a given position refers to the same record in both.
     */
    ArrayList<String> stateNames = new ArrayList<>(), stateIds = new ArrayList<>(), districtNames = new ArrayList<>(), districtIds = new ArrayList<>(), cityNames = new ArrayList<>(), cityIds = new ArrayList<>(), areaNames = new ArrayList<>(), areaIds = new ArrayList<>();
    /**
     * Stays 0 until applyReferralCode gets IsRefer true and stores the server's ReferId. Whatever
     * value it holds at submit time is sent with the registration.
     */
    int referId = 0;
    /**
     * One dialog, created by whichever request method runs first and reused by every later request
     * method.
     */
    ProgressDialog progressDialog;
    /**
     * Set in onCreateView and used as the context for dialogs, toasts, adapters and preferences.
     * It is also the target of finishAffinity in the error and logout paths.
     */
    Activity activity = null;

    static {
        // Runs once, when the class is first initialised. If the library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and the class fails to load.
        System.loadLibrary("native-lib");
    }

    /**
     * Public no-argument constructor with no body. The fragment framework calls it when it
     * recreates the fragment.
     */
    public TruckOperatorRegistrationFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the stored context once the fragment leaves its host, so the reference does not
        // outlive the attachment.
        appContext = null;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = layoutInflater.inflate(R.layout.truck_operator_registration, viewGroup, false);

        // Cached before any listener is wired, because every callback and dialog below uses this
        // field as its context.
        activity = getActivity();

        // The rest of the setup runs only when AppUtil.setLocale returns true. Otherwise the
        // layout comes back with no listeners attached and no state request sent.
        if (AppUtil.setLocale(requireActivity())) {
            // Creates the shared preferences holder if none exists yet, because the mobile prefill
            // a few lines below reads from it.
            if (AppUtil.prefs == null)
                AppUtil.prefs = new PrefsManager(activity);


            createAccountButton = view.findViewById(R.id.createAccount);
            operatorTypeSpinner = view.findViewById(R.id.spinnerOperatorType);
            operatorErrorText = view.findViewById(R.id.operatorError);
            firstNameField = view.findViewById(R.id.pfirst_name);
            // The focus listeners validate a field only when focus leaves it. The handlers below
            // show a red error on the field and block nothing.
            firstNameField.setOnFocusChangeListener((v, hasFocus) -> onFirstNameFocusChanged(v,hasFocus));
            lastNameField = view.findViewById(R.id.plast_name);
            lastNameField.setOnFocusChangeListener((v, hasFocus) -> onLastNameFocusChanged(v,hasFocus));
            emailField = view.findViewById(R.id.pemail_id);
            emailField.setOnFocusChangeListener((v, hasFocus) -> onEmailFocusChanged(v,hasFocus));
            mobileField = view.findViewById(R.id.pmobile_no);
            // The prefill happens before the mobile text watcher is added further down, so setting
            // this text does not start a server check for the stored number.
            if (AppUtil.prefs.getIsRegister()) {
                mobileField.setText(AppUtil.prefs.getNewMobileNo());
            }
            addressField1 = view.findViewById(R.id.paddress1);
            addressField1.setOnFocusChangeListener((v, hasFocus) -> onAddressFocusChanged(v,hasFocus));
            addressField2 = view.findViewById(R.id.paddress2);
            panField = view.findViewById(R.id.ppan_no);
            stateSpinner =  view.findViewById(R.id.pspinnerState);
            districtSpinner = view.findViewById(R.id.pspinnerDistrict);
            citySpinner = view.findViewById(R.id.pspinnerCity);
            areaSpinner = view.findViewById(R.id.pspinnerArea);
            progressBar = view.findViewById(R.id.progress_bar);
            stateErrorText = view.findViewById(R.id.pStateError);
            districtErrorText = view.findViewById(R.id.pDistrictError);
            cityErrorText = view.findViewById(R.id.pCityError);
            areaErrorText = view.findViewById(R.id.pAreaError);
            termsCheckBox = view.findViewById(R.id.pcheckBox);
            termsErrorText = view.findViewById(R.id.pCheckBoxError);
            categoryErrorText = view.findViewById(R.id.transporterCategoryError);
            allServicesCheckBox = view.findViewById(R.id.chAll);
            fullTruckCheckBox = view.findViewById(R.id.chFTS);
            partLoadCheckBox = view.findViewById(R.id.chPTS);
            courierCheckBox = view.findViewById(R.id.chCS);

            // Each service box gets its own handler. The three single-service handlers only hide
            // the category error, while the all-services box sets the other three.
            allServicesCheckBox.setOnCheckedChangeListener((condition, isChecked) -> onAllServicesCheckChanged(condition, isChecked));
            fullTruckCheckBox.setOnCheckedChangeListener((condition, isChecked) -> onFullTruckCheckChanged(condition, isChecked));
            partLoadCheckBox.setOnCheckedChangeListener((condition, isChecked) -> onPartLoadCheckChanged(condition, isChecked));
            courierCheckBox.setOnCheckedChangeListener((condition, isChecked) -> onCourierCheckChanged(condition, isChecked));

            operatorTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view1, int i, long l) {
                    // The listener reads the spinner's own position rather than the i argument.
                    // Both give the same row here.
                    operatorTypePosition = operatorTypeSpinner.getSelectedItemPosition();
                    // Shifts the value down by one so the placeholder becomes -1. For example,
                    // choosing row 2 stores 1, which is the index sent to the server.
                    operatorTypePosition--;
                    // Hides the operator error as soon as any row is chosen, including the
                    // placeholder. validateForm shows the error again on the next submit if the
                    // value is still negative.
                    operatorErrorText.setVisibility(View.GONE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            //mobile number textWatcher
            mobileField.addTextChangedListener(new TextWatcher() {
                // beforeTextChanged and onTextChanged are empty. Only afterTextChanged acts, once
                // the edit has been applied.
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // matches() requires the whole trimmed text to fit, so the check runs only for
                    // exactly ten digits starting with 6 to 9. For example, 9876543210 qualifies,
                    // but 5876543210 and 987654321 do not. Clearing the field after a found
                    // duplicate leaves empty text, which fails this test, so the clear does not
                    // start another request.
                    if (Objects.requireNonNull(mobileField.getText()).toString().trim().matches("^[6-9][0-9]{9}")) {
                        checkMobileExists();
                    }
                }
            });

            //Pan no. textWatcher
            panField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Runs the duplicate check for five letters, four digits and one letter, such
                    // as ABCDE1234F, in either case. Any other length never matches. Every further
                    // edit that still leaves a full match sends the check again.
                    if (Objects.requireNonNull(panField.getText()).toString().trim().matches("[a-zA-Z]{5}\\d{4}[a-zA-Z]")) {
                        checkPanExists();
                    }
                }
            });

            // Sent while the rest of the listeners are still being attached. The reply fills the
            // state spinner later, and that in turn starts the district, city and area chain.
            fetchStates();
            //hide keyboard
            stateSpinner.setOnTouchListener((view1, motionEvent) -> {
                hideKeyboard(view1);
                // Returning false leaves the touch unconsumed, so after the keyboard is hidden the
                // spinner still opens its list as usual.
                return false;
            });

            districtSpinner.setOnTouchListener((view1, motionEvent) -> {
                hideKeyboard(view1);
                return false;
            });

            citySpinner.setOnTouchListener((view1, motionEvent) -> {
                hideKeyboard(view1);
                return false;
            });

            areaSpinner.setOnTouchListener((view1, motionEvent) -> {
                hideKeyboard(view1);
                return false;
            });


            stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    // Row i maps to stateIds.get(i) because both lists were built with the
                    // placeholder at index 0. For example, with ids ["0","27"], row 1 gives "27"
                    // and loads that state's districts.
                    if (i > 0) {
                        stateErrorText.setVisibility(View.GONE);
                        selectedStateId = stateIds.get(i);
                        fetchDistricts();
                    } else if (i == 0) {
                        // Choosing the placeholder resets the three lower ids to "0" and removes
                        // their adapters. No district, city or area from an earlier state stays
                        // selected or selectable.
                        selectedDistrictId = "0";
                        selectedCityId = "0";
                        selectedAreaId = "0";
                        districtSpinner.setAdapter(null);
                        citySpinner.setAdapter(null);
                        areaSpinner.setAdapter(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Same pattern one level down: a real district stores its id and loads its
                    // cities, while the placeholder clears the city and area levels.
                    if (i > 0) {
                        districtErrorText.setVisibility(View.GONE);
                        selectedDistrictId = districtIds.get(i);
                        fetchCities();
                    } else if (i == 0) {
                        selectedCityId = "0";
                        selectedAreaId = "0";
                        citySpinner.setAdapter(null);
                        areaSpinner.setAdapter(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // A real city stores its id and loads its areas. The placeholder clears only
                    // the area level, the one level below it.
                    if (i > 0) {
                        cityErrorText.setVisibility(View.GONE);
                        selectedCityId = cityIds.get(i);
                        fetchAreas();
                    } else if (i == 0) {
                        selectedAreaId = "0";
                        areaSpinner.setAdapter(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Area is the last level, so a real choice only records its id and hides the
                    // error. validateForm judges this level by the spinner position, not by
                    // selectedAreaId.
                    if (i > 0) {
                        areaErrorText.setVisibility(View.GONE);
                        selectedAreaId = areaIds.get(i);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Tapping create account clears the service list and then runs validateForm, which
            // either marks the bad fields or sends the form.
            createAccountButton.setOnClickListener((view1) -> onCreateAccountClicked(view1));

            //Referral Code Area
            referralCodeField = view.findViewById(R.id.referralCode);
            // The referral field and its button are looked up here, inside the locale branch, like
            // every other view in this method.
            applyReferralButton = view.findViewById(R.id.btnApplyReferral);
            // The apply button checks the code locally first. applyReferralCode runs only when the
            // field holds something other than empty text or the literal "null".
            applyReferralButton.setOnClickListener(view1 -> onApplyReferralClicked(view1));

            termsLinkText = view.findViewById(R.id.chkTxt);
            // LinkMovementMethod makes link spans inside the terms text respond to taps.
            termsLinkText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        return view;
    }


    //check if mobile number exists
    private void checkMobileExists()
    {
        // Uses the shared dialog, creating it on first use. It cannot be dismissed by the user and
        // is shown only while the host activity is not finishing, because showing a window on a
        // finishing activity can fail.
        if(progressDialog == null)
            progressDialog = new ProgressDialog(activity);

        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if(!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        // The number is read again at send time, so a retry from the error dialog checks whatever
        // the field holds at that moment.
        String mobile = Objects.requireNonNull(mobileField.getText()).toString().trim();
        JsonObject request = new ApiRequestBuilder().buildUserNameRequest(mobile);
        // enqueue runs the call asynchronously. On Android, Retrofit delivers the callbacks on the
        // main thread, which is why they can change views directly.
        ApiClient.getInstance().create(ApiService.class).request(ConfigForAPIURL.checkUserNameExist, request).enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The progress dialog is dismissed first, so it disappears whichever branch
                // handles the reply.
                if(progressDialog.isShowing())
                    progressDialog.dismiss();

                JsonObject result = response.body();

                // Only status 200 is read. Any other status goes to the retry dialog in the else
                // branch.
                if(response.code() == 200)
                {
                    try {
                        // ApiRequestBuilder.decryptResponse turns the body into a JSONObject. The
                        // IsValid and IsExistUserName flags are then read from that object.
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(result);

                        // IsValid false shows the server's Message and changes nothing. When
                        // valid, IsExistUserName true means the number is already registered, so
                        // the field is emptied and the user is told.
                        if(jsonObject.getBoolean("IsValid")){
                            if(jsonObject.getBoolean("IsExistUserName")) {
                                mobileField.setText("");
                                Toast.makeText(activity, getString(R.string.mobile_no_exist), Toast.LENGTH_LONG).show();
                            }

                        }else
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        // A missing key or malformed JSON is only printed. The user sees nothing
                        // and the field keeps its text.
                        e.printStackTrace();
                    }
                }else
                {
                    // Dialog for a non-200 status. The title joins the status text and code, for
                    // example "Not Found - 404". OK repeats this check with the current field
                    // text. Cancel calls finishAffinity, which closes this activity and the ones
                    // below it in the task that share its affinity.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText(response.message() + " - " + response.code());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        checkMobileExists();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if(progressDialog.isShowing())
                    progressDialog.dismiss();

                // SocketTimeoutException is a subclass of IOException, so it has to be tested
                // before the general IOException branch. Otherwise timeouts would get the
                // connection message instead of the timeout title.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Connection Timeout");
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        checkMobileExists();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                }else if (t instanceof com.android.volley.NoConnectionError) {
                    // Shows the internet-connection title and message with the same retry and
                    // close choices. The IOException branch below does the same.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        checkMobileExists();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                }else if (t instanceof IOException) {
                    // Any other IOException is treated as a connectivity problem. OK retries the
                    // mobile check, and Cancel closes the task's activities.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        checkMobileExists();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    // A failure on a cancelled call only writes a line to standard output and
                    // shows no dialog.
                    System.out.println("Call was cancelled forcefully");
                } else {
                    //Generate error
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    // Any other throwable puts its localized message in the title, for example
                    // "Network Error : " followed by that text, with the same retry and close
                    // choices.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        checkMobileExists();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                }
            }
        });
    }


    //check if email exists
    private void checkEmailExists() {

        // Same dialog handling as every other request method: shared, created on first use, not
        // cancelable, and shown only while the activity is not finishing.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(activity);

        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        // onEmailFocusChanged calls this method only after Patterns.EMAIL_ADDRESS has accepted the
        // same trimmed text, so a well-formed address is what gets sent.
        String emailId = Objects.requireNonNull(emailField.getText()).toString().trim();
        JsonObject request = new ApiRequestBuilder().buildEmailRequest(emailId);
        // The request goes to the CheckEmailExist endpoint. The reply flags are read the same way
        // as in the mobile check.
        ApiClient.getInstance().create(ApiService.class).request(ConfigForAPIURL.CheckEmailExist, request).enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                JsonObject result = response.body();

                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(result);

                        if (jsonObject.getBoolean("IsValid")) {
                            // IsExistEmail true means the address is already taken. The field is
                            // emptied, so the next time it loses focus it shows the provide-email
                            // error.
                            if (jsonObject.getBoolean("IsExistEmail")) {
                                emailField.setText("");
                                Toast.makeText(activity, getString(R.string.Email_ID_exist), Toast.LENGTH_LONG).show();
                            }
                        } else
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        // A JSON error here is only printed, and the email text stays as it was.
                        e.printStackTrace();
                    }

                } else {
                    // OK repeats the email check with whatever the field holds when it is pressed.
                    // Cancel closes the task's activities.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText(response.message() + " - " + response.code());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        checkEmailExists();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                // Timeout is tested ahead of the general IOException branch for the same subclass
                // reason as in the mobile check.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Connection Timeout");
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        checkEmailExists();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    // Connection failures offer the internet message, and OK sends the email check
                    // again.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        checkEmailExists();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        checkEmailExists();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    // A failure on a cancelled call only logs, so the form gives no visual sign
                    // that the email check did not finish.
                    System.out.println("Call was cancelled forcefully");
                } else {
                    //Generate error
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    // Unclassified failures show their own localized message in the title, and OK
                    // retries the email check.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        checkEmailExists();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                }
            }
        });
    }



    //check if pan number exists
    private void checkPanExists() {
        // The shared dialog covers the PAN request as well. It is non-cancelable for the length of
        // the call.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(activity);

        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        // The PAN is trimmed before sending, while the watcher has already accepted it against the
        // ten-character pattern.
        String panNo = Objects.requireNonNull(panField.getText()).toString().trim();
        JsonObject request = new ApiRequestBuilder().buildPanNumberRequest(panNo);
        ApiClient.getInstance().create(ApiService.class).request(ConfigForAPIURL.checkPANNoExist, request).enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                // Unlike the other handlers, the body is read here as a JsonElement and parsed
                // straight from its string form with new JSONObject, without decryptResponse.
                JsonElement result = response.body();

                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.toString());

                        // IsValid false shows the server's Message in a long toast. When valid,
                        // IsExistPANNo true means the PAN is already on record.
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsExistPANNo")) {
                                // Clearing the field empties the text, which fails the watcher's
                                // pattern, so no new check is started.
                                panField.setText("");
                                Toast.makeText(activity, getString(R.string.pan_no_exist), Toast.LENGTH_LONG).show();
                            }
                        } else
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        // Parsing errors are only printed, and the PAN field keeps its text.
                        e.printStackTrace();
                    }

                } else {
                    // OK repeats the PAN check with the current field text, and Cancel closes the
                    // task's activities.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText(response.message() + " - " + response.code());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        checkPanExists();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                // Timeout is tested first because it is also an IOException. OK re-sends the PAN
                // check.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Connection Timeout");
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        checkPanExists();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    // Connection failures show the internet message, and OK retries the PAN
                    // request.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        checkPanExists();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        checkPanExists();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    // A failure on a cancelled PAN request only logs and changes no field.
                    System.out.println("Call was cancelled forcefully");
                } else {
                    //Generate error
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    // Other failures put their localized message in the dialog title, with the
                    // usual retry and close choices.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        checkPanExists();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                }

            }
        });
    }




    //Apply Referral API
    private void applyReferralCode() {
        // The referral request shares the progress dialog with every other call and blocks input
        // until the reply arrives.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(activity);

        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        // The code is trimmed before sending. onApplyReferralClicked has already rejected empty
        // text and the literal "null".
        String referralCode = Objects.requireNonNull(referralCodeField.getText()).toString().trim();
        // The mobile number sent with the code comes from the stored preference value, not from
        // what is typed in mobileField.
        String mobile = AppUtil.prefs.getNewMobileNo();
        JsonObject request = new ApiRequestBuilder().buildReferralRequest(referralCode, mobile);
        ApiClient.getInstance().create(ApiService.class).request(ConfigForAPIURL.referCodeExist, request).enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                JsonObject result = response.body();

                if (response.code() == 200) {
                    try {

                        // The reply goes through decryptResponse like the other handlers, before
                        // IsValid and IsRefer are read.
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(result);

                        if(jsonObject.getBoolean("IsValid")){
                            // IsRefer true means the code was accepted. The returned ReferId is
                            // kept for submitRegistration, and both the field and the button are
                            // disabled so the code cannot be edited or applied again.
                            if (jsonObject.getBoolean("IsRefer")) {
                                referId = jsonObject.getInt("ReferId");
                                referralCodeField.setEnabled(false);
                                // The text colour is set to opaque black after the field is
                                // disabled.
                                referralCodeField.setTextColor(Color.parseColor("#000000"));
                                applyReferralButton.setEnabled(false);
                                // The button label changes to the applied string, so the accepted
                                // state stays visible.
                                applyReferralButton.setText(getString(R.string.applied));
                                Toast.makeText(activity, getString(R.string.refer_code_apply_successfully), Toast.LENGTH_SHORT).show();

                            } else {
                                // A valid reply with IsRefer false shows the server's message and
                                // empties the field. referId keeps whatever value it already had.
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                referralCodeField.setText("");
                            }
                        }else
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        // JSON errors are only printed. The field and button stay enabled, so the
                        // user can try again.
                        e.printStackTrace();
                    }
                } else {
                    // OK re-sends the current referral text, and Cancel closes the task's
                    // activities.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText(response.message() + " - " + response.code());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        applyReferralCode();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                // Timeout is tested before IOException because of the subclass relation. OK
                // re-applies the referral code.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Connection Timeout");
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        applyReferralCode();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    // Connection failures offer a retry of the referral request with the internet
                    // message.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        applyReferralCode();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        applyReferralCode();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    // A failure on a cancelled referral request only logs, and referId keeps its
                    // earlier value.
                    System.out.println("Call was cancelled forcefully");
                } else {
                    //Generate error
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    // Any other failure shows its localized message in the title, with retry and
                    // close choices.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        applyReferralCode();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                }

            }
        });
    }


    //display Area
    private void populateAreaSpinner() {
        // A new adapter wraps the current areaNames object. fetchAreas assigns fresh lists before
        // calling this, so an adapter from an earlier call would still point at the old list.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, areaNames);
        areaSpinner.setAdapter(adapter);
        // Restores an earlier area when its id is known. For example, with areaIds ["0","41","57"]
        // and selectedAreaId "57", indexOf returns 2 and row 2 is selected. With "0", the new
        // adapter leaves the placeholder row selected.
        if (null != selectedAreaId && !selectedAreaId.equals("0")) {
            int spinnerPosition = areaIds.indexOf(selectedAreaId);
            areaSpinner.setSelection(spinnerPosition);
        }
    }

    //display Cities in spinner
    private void populateCitySpinner() {
        // Same pattern for cities: a fresh adapter over cityNames, and a non-"0" selectedCityId is
        // looked up in cityIds to find its row.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, cityNames);
        citySpinner.setAdapter(adapter);
        // Reselecting a row fires the city listener, which stores the id and loads that city's
        // areas again.
        if (null != selectedCityId && !selectedCityId.equals("0")) {
            int spinnerPosition = cityIds.indexOf(selectedCityId);
            citySpinner.setSelection(spinnerPosition);
        }
    }

    //display in spinner
    private void populateDistrictSpinner() {
        // Rebuilds the district spinner from districtNames. The selection shown afterwards depends
        // on whether selectedDistrictId is "0".
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, districtNames);
        districtSpinner.setAdapter(adapter);
        // A kept district id is matched by indexOf in the new districtIds list, and that position
        // is selected.
        if (null != selectedDistrictId && !selectedDistrictId.equals("0")) {
            int spinnerPosition = districtIds.indexOf(selectedDistrictId);
            districtSpinner.setSelection(spinnerPosition);
        }
    }


    //display in spinner
    private void populateStateSpinner() {
        // Fills the top level. stateIds here was built by fetchStates with "0" first, so the id
        // positions match the name rows.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, stateNames);
        stateSpinner.setAdapter(adapter);
        // selectedStateId starts at "0", so on first load the placeholder stays selected and no
        // district request is sent until the user picks a state.
        if (null != selectedStateId && !selectedStateId.equals("0")) {
            int spinnerPosition = stateIds.indexOf(selectedStateId);
            stateSpinner.setSelection(spinnerPosition);
        }
    }


    //fetch areas by city
    private void fetchAreas() {
        // Area loading uses the same shared, non-cancelable dialog as the other request methods.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(activity);

        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));

        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        // buildCityRequest gets null for its first two arguments and the chosen city id as its
        // third, and the request goes to the areasByCityId endpoint.
        JsonObject request = new ApiRequestBuilder().buildCityRequest(null, null, selectedCityId);
        ApiClient.getInstance().create(ApiService.class).request(ConfigForAPIURL.areasByCityId, request).enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                JsonObject result = response.body();
                if (response.code() == 200) {
                    try {
                        // The body goes through decryptResponse first. IsValid and then
                        // IsAuthorisedUser decide whether the area list is read.
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(result);

                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                // Fresh lists start with the placeholder and id "0", followed by
                                // one name and id pair per record. For example, two records in
                                // Areas give lists of size three, and row 2 maps to the second
                                // record's Id.
                                areaNames = new ArrayList<>();
                                areaIds = new ArrayList<>();
                                // Areas is read as a string and parsed again with new JSONArray. A
                                // missing Name or Id key on any record throws and ends up in the
                                // catch below.
                                JSONArray areas = new JSONArray(jsonObject.getString("Areas"));
                                areaNames.add(getString(R.string.select_area_field));
                                areaIds.add("0");

                                for (int i = 0; i < areas.length(); i++) {
                                    JSONObject data = areas.getJSONObject(i);
                                    areaNames.add(data.getString("Name"));
                                    areaIds.add(data.getString("Id"));
                                }
                                // The spinner is repopulated only after both lists are complete,
                                // so adapter rows and ids line up.
                                populateAreaSpinner();
                            } else {
                                // IsAuthorisedUser false ends the session: the user is logged out,
                                // the server's message is shown, and finishAffinity closes the
                                // task's activities.
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        // A parsing failure is only printed. The area spinner keeps whatever
                        // adapter it had before.
                        e.printStackTrace();
                    }
                } else {
                    // OK re-sends the request with the selectedCityId current at that moment.
                    // Cancel closes the task's activities.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText(response.message() + " - " + response.code());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        fetchAreas();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                // Timeout comes first because it is also an IOException. OK repeats the area
                // fetch.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Connection Timeout");
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        fetchAreas();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    // The connection branch offers the internet message and a retry of the area
                    // request.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        fetchAreas();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        fetchAreas();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    // A failure on a cancelled area request only logs, and the area spinner stays
                    // as it was.
                    System.out.println("Call was cancelled forcefully");
                } else {
                    //Generate error
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    // Other failures show their localized message in the title, and OK fetches the
                    // areas again.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        fetchAreas();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                }

            }
        });
    }

    //fetch cities by districtId API
    private void fetchCities() {
        // City loading shows the shared progress dialog until its callback dismisses it.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(activity);

        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));

        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        // buildDistrictRequest gets null, null and the selected district id, and the request goes
        // to citiesByDistrictId.
        JsonObject request = new ApiRequestBuilder().buildDistrictRequest(null, null, selectedDistrictId);
        ApiClient.getInstance().create(ApiService.class).request(ConfigForAPIURL.citiesByDistrictId, request).enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                JsonObject result = response.body();
                if (response.code() == 200) {
                    try {
                        // The reply is turned into a JSONObject by decryptResponse before the
                        // validity and authorisation flags are checked.
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(result);

                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                // New city lists are built in step with each other: placeholder
                                // first with id "0", then each record's Name and Id in array
                                // order.
                                cityNames = new ArrayList<>();
                                cityIds = new ArrayList<>();
                                JSONArray cities = new JSONArray(jsonObject.getString("Cities"));
                                cityNames.add(getString(R.string.select_city_field));
                                cityIds.add("0");
                                for (int i = 0; i < cities.length(); i++) {
                                    JSONObject data = cities.getJSONObject(i);
                                    cityNames.add(data.getString("Name"));
                                    cityIds.add(data.getString("Id"));
                                }
                                // Populating the spinner may reselect the previous city, which
                                // makes its listener load areas for that city.
                                populateCitySpinner();
                            } else {
                                // An unauthorised reply logs the user out and closes the task's
                                // activities after showing the server's message.
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // OK retries the city fetch with the current selectedDistrictId, and Cancel
                    // closes the task's activities.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText(response.message() + " - " + response.code());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        fetchCities();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                // Timeout is handled before the IOException branch. OK reloads the cities.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Connection Timeout");
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        fetchCities();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    // No connection shows the internet message, and OK sends the city request
                    // again.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        fetchCities();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        fetchCities();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    // A failure on a cancelled city request only writes to standard output.
                    System.out.println("Call was cancelled forcefully");
                } else {
                    //Generate error
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    // Unclassified failures show their localized message in the title, with the
                    // usual two choices.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        fetchCities();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                }

            }
        });
    }

    //fetch districts by state API
    private void fetchDistricts() {
        // District loading blocks input with the shared dialog while the request is in flight.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(activity);

        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));

        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        // buildStateRequest gets null, null and the chosen state id, and the request goes to
        // districtsByStateId.
        JsonObject request = new ApiRequestBuilder().buildStateRequest(null, null, selectedStateId);
        ApiClient.getInstance().create(ApiService.class).request(ConfigForAPIURL.districtsByStateId, request).enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                JsonObject result = response.body();
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(result);

                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                // Both district lists are replaced, not appended to, so districts
                                // of an earlier state never stay in the spinner. Index 0 holds the
                                // placeholder and id "0".
                                districtNames = new ArrayList<>();
                                districtIds = new ArrayList<>();
                                // Districts arrives as a string and is parsed as a JSON array.
                                // Each element must carry Name and Id, or the catch below is
                                // reached.
                                JSONArray districts = new JSONArray(jsonObject.getString("Districts"));
                                districtNames.add(getString(R.string.select_district_field));
                                districtIds.add("0");
                                for (int i = 0; i < districts.length(); i++) {
                                    JSONObject data = districts.getJSONObject(i);
                                    districtNames.add(data.getString("Name"));
                                    districtIds.add(data.getString("Id"));
                                }
                                // Filling the spinner afterwards keeps the rows in the same order
                                // as districtIds.
                                populateDistrictSpinner();
                            } else {
                                // A user the server reports as unauthorised is logged out, shown
                                // the message, and the task's activities are closed.
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // OK re-sends the district request for the state chosen at that moment.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText(response.message() + " - " + response.code());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        fetchDistricts();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                // Timeout is handled first because of the IOException subclass relation, with a
                // retry of the district fetch.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Connection Timeout");
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        fetchDistricts();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    // Connection failures get the internet message, and OK reloads the districts.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        fetchDistricts();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        fetchDistricts();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    // A failure on a cancelled district request only logs.
                    System.out.println("Call was cancelled forcefully");
                } else {
                    //Generate error
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    // Other failures show their localized message, and OK retries the district
                    // fetch.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        fetchDistricts();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                }

            }
        });
    }

    //fetch states API
    private void fetchStates() {
        // The first call of this method on a fresh fragment creates the shared progress dialog,
        // unless a watcher-triggered check ran earlier.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(activity);

        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));

        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        // The state list is requested with buildBalanceRequest(null, null). No id is passed
        // because states are the top level.
        JsonObject request = new ApiRequestBuilder().buildBalanceRequest(null, null);
        ApiClient.getInstance().create(ApiService.class).request(ConfigForAPIURL.states, request).enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                JsonObject result = response.body();
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(result);

                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                // State lists are rebuilt with the placeholder and id "0" at index
                                // 0, which is what lets the state listener treat position 0 as no
                                // choice.
                                stateNames = new ArrayList<>();
                                stateIds = new ArrayList<>();
                                // States is parsed from its string form. Every element needs Name
                                // and Id keys.
                                JSONArray states = new JSONArray(jsonObject.getString("States"));
                                stateNames.add(getString(R.string.select_state_field));
                                stateIds.add("0");
                                for (int i = 0; i < states.length(); i++) {
                                    JSONObject data = states.getJSONObject(i);
                                    stateNames.add(data.getString("Name"));
                                    stateIds.add(data.getString("Id"));
                                }
                                // Populating the spinner restores selectedStateId when it is not
                                // "0". Otherwise the placeholder stays selected.
                                populateStateSpinner();
                            } else {
                                // An unauthorised reply logs the user out, shows the message and
                                // closes the task's activities, so the form is never shown with an
                                // empty state list in that case.
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // OK calls fetchStates again, and Cancel closes the task's activities.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText(response.message() + " - " + response.code());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        fetchStates();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                // Timeout is checked ahead of the IOException branch. OK reloads the states.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Connection Timeout");
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        fetchStates();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    // Connection failures offer the internet message, and OK retries the state
                    // list.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        fetchStates();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        fetchStates();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    // A failure on a cancelled state request only logs, and the state spinner
                    // stays empty.
                    System.out.println("Call was cancelled forcefully");
                } else {
                    //Generate error
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    // Any other failure puts its localized message in the title, and OK requests
                    // the states again.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        fetchStates();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                }

            }
        });
    }

    /**
     * Hides the soft keyboard when a location spinner is touched, using the window token of the
     * touched view.
     */
    private void hideKeyboard(View view) {
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //first name onFocusChangeListener
    private void onFirstNameFocusChanged(View v, boolean hasFocus) {
        // Runs on focus loss only. Empty text gets the provide-first-name error. Otherwise the
        // trimmed text must be 2 to 20 letters, apostrophes, dots or whitespace, so "J. R" passes
        // while "J" and "Anne-Marie" fail. Errors are shown in red, #CC0000.
        if(!hasFocus) {
            if (TextUtils.isEmpty(Objects.requireNonNull(firstNameField.getText()).toString().trim())) {
                firstNameField.setError(getString(R.string.provide_first_name));
                firstNameField.setErrorColor(Color.parseColor("#CC0000"));
            } else if (!firstNameField.getText().toString().trim().matches("^[a-zA-Z'.\\s]{2,20}")) {
                firstNameField.setError(getString(R.string.first_name_alphabet));
                firstNameField.setErrorColor(Color.parseColor("#CC0000"));
            }
        }
    }

    //last name onFocusChangeListener
    private void onLastNameFocusChanged(View v, boolean hasFocus) {
        // The last name is optional: empty text is never flagged. Emptiness is tested on the
        // untrimmed text, so a field of only spaces trims to "", fails the 2 to 20 rule and is
        // flagged.
        if(!hasFocus) {
            if (!Objects.requireNonNull(lastNameField.getText()).toString().trim().matches("^[a-zA-Z'.\\s]{2,20}") && !TextUtils.isEmpty(lastNameField.getText().toString())) {
                lastNameField.setError(getString(R.string.last_name_alphabet));
                lastNameField.setErrorColor(Color.parseColor("#CC0000"));
            }
        }
    }

    //email onFocusChangeListener
    private void onEmailFocusChanged(View v, boolean hasFocus) {
        // An invalid format is split by emptiness: empty text gets the provide-email error,
        // anything else the wrong-email error. A valid address starts the server duplicate check
        // on every focus loss, even if the text has not changed.
        if(!hasFocus) {
            if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
                if (TextUtils.isEmpty(emailField.getText().toString())) {
                    emailField.setError(getString(R.string.provide_email));
                    emailField.setErrorColor(Color.parseColor("#CC0000"));
                } else {
                    emailField.setError(getString(R.string.wrong_email_id));
                    emailField.setErrorColor(Color.parseColor("#CC0000"));
                }
            } else
                checkEmailExists();
        }
    }

    //address onFocusChangeListener
    private void onAddressFocusChanged(View v, boolean hasFocus) {
        // Only the first address field is checked. After trimming it needs at least two
        // characters, so "A" gets the address error and "12" passes.
        if(!hasFocus) {
            if (TextUtils.isEmpty(Objects.requireNonNull(addressField1.getText()).toString().trim())) {
                addressField1.setError(getString(R.string.provide_address));
                addressField1.setErrorColor(Color.parseColor("#CC0000"));
            } else if (addressField1.getText().toString().trim().length() < 2) {
                addressField1.setError(getString(R.string.address_alphabet));
                addressField1.setErrorColor(Color.parseColor("#CC0000"));
            }
        }
    }


    //all services checkBox onCheckedChangeListener
    private void onAllServicesCheckChanged(CompoundButton buttonView, boolean isChecked) {
            // Ticking the box sets all three service boxes. Each box whose state actually changes
            // fires its own listener, which hides the category error.
            if (isChecked) {
                fullTruckCheckBox.setChecked(true);
                partLoadCheckBox.setChecked(true);
                courierCheckBox.setChecked(true);
            }
            else {
                fullTruckCheckBox.setChecked(true);
                partLoadCheckBox.setChecked(false);
                courierCheckBox.setChecked(false);
            }
    }


    //full truck checkBox onCheckedChangeListener
    private void onFullTruckCheckChanged(CompoundButton buttonView, boolean isChecked) {
        // Any change to a service box hides the category error. validateForm shows it again if all
        // three boxes are unticked at submit.
        categoryErrorText.setVisibility(View.GONE);
    }

    //part load checkBox onCheckedChangeListener
    private void onPartLoadCheckChanged(CompoundButton buttonView, boolean isChecked) {
        categoryErrorText.setVisibility(View.GONE);
    }

    //courier checkBox onCheckedChangeListener
    private void onCourierCheckChanged(CompoundButton buttonView, boolean isChecked) {
        categoryErrorText.setVisibility(View.GONE);
    }

    private void onCreateAccountClicked(View v) {
            // Cleared before validation so repeated taps do not pile up duplicate labels from
            // earlier runs.
            selectedServices.clear();
            validateForm();
    }

    private void onApplyReferralClicked(View v) {
            // Rejects an empty code and the exact text "null". The emptiness test trims but the
            // "null" comparison does not, so " null " with spaces is still sent.
            if (!Objects.requireNonNull(referralCodeField.getText()).toString().trim().isEmpty() && !referralCodeField.getText().toString().equals("null")) {
                applyReferralCode();
            } else
                Toast.makeText(activity, getString(R.string.please_insert_referral_code), Toast.LENGTH_SHORT).show();
    }



    /**
     * Checks every rule in one pass without returning early, so every bad field shows its error at
     * once. It then either moves focus to one bad field or calls submitRegistration.
     */
    private void validateForm() {
        // Each failing check overwrites focusView, so focus goes to the last failing check in this
        // order. First name, checked last, wins over every other error.
        View focusView = null;
        boolean cancel = false;

        // reset errors
        firstNameField.setError(null);
        mobileField.setError(null);
        addressField1.setError(null);
        panField.setError(null);
        panField.setError(null);
        emailField.setError(null);

        //check for operator type input
        if (operatorTypePosition < 0) {
            // The value stays negative only while the placeholder is selected. The error text is
            // hidden again by the spinner listener, not here.
            operatorErrorText.setVisibility(View.VISIBLE);
            operatorErrorText.setText(getString(R.string.please_provide_operator_type));
            focusView = operatorTypeSpinner;
            cancel = true;
        }


        if (!termsCheckBox.isChecked()) {
            // Terms must be ticked. Unlike most checks, this one hides its error text again when
            // the box is ticked.
            termsErrorText.setVisibility(View.VISIBLE);
            termsErrorText.setText(getString(R.string.agree_to_condition));
            focusView = termsCheckBox;
            cancel = true;
        }
        else {
            termsErrorText.setVisibility(View.GONE);
        }

        //check for pan No input
        if (TextUtils.isEmpty(Objects.requireNonNull(panField.getText()).toString().trim())) {
            // Emptiness is tested on the trimmed PAN, but the pattern is matched on the untrimmed
            // text, so "ABCDE1234F " with a trailing space is rejected as invalid.
            panField.setError(getString(R.string.please_provide_pan_no));
            focusView = panField;
            cancel = true;
        }else if(!panField.getText().toString().matches("[a-zA-Z]{5}\\d{4}[a-zA-Z]")) {
            panField.setError(getString(R.string.invalid_pan_no));
            focusView = panField;
            cancel = true;
        }


        //validate transporter category type

            if (!fullTruckCheckBox.isChecked() && !partLoadCheckBox.isChecked() && !courierCheckBox.isChecked()) {
                // At least one service box must be ticked. Otherwise the error shows and focus may
                // go to the full truck box.
                categoryErrorText.setVisibility(View.VISIBLE);
                categoryErrorText.setText(getString(R.string.please_select_transporter_category_type));
                focusView = fullTruckCheckBox;
                cancel = true;
            } else {
                // Labels are added in a fixed order: full truck, part load, courier. That becomes
                // their order in serviceType, whatever order the boxes were ticked in.
                if (fullTruckCheckBox.isChecked())
                    selectedServices.add("Full Truck Service");
                if (partLoadCheckBox.isChecked())
                    selectedServices.add("Part Load Service");
                if (courierCheckBox.isChecked())
                    selectedServices.add("Courier Services");
            }

        //check for state selected
        if (stateSpinner.getSelectedItemPosition() <= 0) {
            // Position 0 is the "select state" placeholder; -1 is a spinner whose list did not
            // load. Both mean nothing is chosen, here and in the three checks below.
            stateErrorText.setVisibility(View.VISIBLE);
            stateErrorText.setText(getString(R.string.select_state));
            focusView = stateSpinner;
            cancel = true;
        }
        else if (stateSpinner.getSelectedItemPosition() > 0) {
            stateErrorText.setVisibility(View.GONE);
        }

        //check for district input
        if (districtSpinner.getSelectedItemPosition() <= 0) {
            // A district must be chosen. A cleared adapter reports position -1, which also fails
            // this check.
            districtErrorText.setVisibility(View.VISIBLE);
            districtErrorText.setText(getString(R.string.select_district));
            focusView = districtSpinner;
            cancel = true;
        }
        else if (districtSpinner.getSelectedItemPosition() > 0) {
            districtErrorText.setVisibility(View.GONE);
        }

        //check for city input
        if (citySpinner.getSelectedItemPosition() <= 0) {
            // A city row above the placeholder is required, tested the same way as the state and
            // district levels.
            cityErrorText.setVisibility(View.VISIBLE);
            cityErrorText.setText(getString(R.string.select_city));
            focusView = citySpinner;
            cancel = true;
        }
        else if (citySpinner.getSelectedItemPosition() > 0) {
            cityErrorText.setVisibility(View.GONE);
        }

        //check for area input
        if (areaSpinner.getSelectedItemPosition() <= 0) {
            // An area row above the placeholder is required. Only the area's id is finally sent,
            // but all four levels must pass here.
            areaErrorText.setVisibility(View.VISIBLE);
            areaErrorText.setText(getString(R.string.select_area));
            focusView = areaSpinner;
            cancel = true;
        }
        else if (areaSpinner.getSelectedItemPosition() > 0) {
            areaErrorText.setVisibility(View.GONE);
        }

        //check for address input
        if (TextUtils.isEmpty(Objects.requireNonNull(addressField1.getText()).toString().trim())) {
            // Same two address rules as the focus handler: not empty, and at least two characters
            // after trimming.
            addressField1.setError(getString(R.string.please_provide_address));
            focusView = addressField1;
            cancel = true;
        } else if (addressField1.getText().toString().trim().length() < 2) {
            addressField1.setError(getString(R.string.address_alphabet));
            focusView = addressField1;
            cancel = true;
        }


        //check for mobile number input
        if (TextUtils.isEmpty(Objects.requireNonNull(mobileField.getText()).toString().trim())) {
            // The mobile number is required.
            mobileField.setError(getString(R.string.please_provide_mobile_number));
            focusView = mobileField;
            cancel = true;
        }else if (!mobileField.getText().toString().matches("^[6-9][0-9]{9}")) {
            // The pattern is matched on the untrimmed text, so the field must hold exactly ten
            // digits starting with 6 to 9 and no surrounding spaces.
            mobileField.setError(getString(R.string.mobile_no_must_have_numeric));
            focusView = mobileField;
            cancel = true;
        }

        //check for email input
        if (TextUtils.isEmpty(Objects.requireNonNull(emailField.getText()).toString().trim())) {
            // An email is required. Its format test uses the trimmed text, so surrounding spaces
            // are accepted here.
            emailField.setError(getString(R.string.provide_email));
            focusView = emailField;
            cancel = true;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
            emailField.setError(getString(R.string.wrong_email_id));
            focusView = emailField;
            cancel = true;
        }


         //check for first name input
        if (TextUtils.isEmpty(Objects.requireNonNull(firstNameField.getText()).toString().trim())) {
            // First name is checked last, so when it fails it receives the focus.
            firstNameField.setError(getString(R.string.provide_first_name));
            focusView = firstNameField;
            cancel = true;
        }else if (!firstNameField.getText().toString().trim().matches("^[a-zA-Z'.\\s]{2,20}")) {
            // Same 2 to 20 character pattern as the focus handler, matched on the trimmed text.
            firstNameField.setError(getString(R.string.first_name_alphabet));
            focusView = firstNameField;
            cancel = true;
        }

        // cancel and focusView are set together in every failing branch, so focusView is never
        // null when it is used here.
        if (cancel) {
            // There was an error; don't submit and focus the field with an error.
            focusView.requestFocus();
        } else {
            submitRegistration();
        }
    }


    /**
     * Sends the validated form and, on success, stores temporary login details and moves on to the
     * document upload screen.
     */
    private void submitRegistration() {

        // The submit request also shares the single progress dialog and blocks input until the
        // reply arrives.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(activity);

        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        // Every field is read and trimmed at send time, so a retry sends whatever the fields hold
        // then. The service list is the one built by the last validateForm run.
        String FirstName = Objects.requireNonNull(firstNameField.getText()).toString().trim();
        String LastName = Objects.requireNonNull(lastNameField.getText()).toString().trim();
        String Mobile = Objects.requireNonNull(mobileField.getText()).toString().trim();
        String Address1 = Objects.requireNonNull(addressField1.getText()).toString().trim();
        String Address2 = Objects.requireNonNull(addressField2.getText()).toString().trim();
        String PanNo = Objects.requireNonNull(panField.getText()).toString().trim();
        String Email = Objects.requireNonNull(emailField.getText()).toString().trim();
        // Location and IP address come from static fields of RegisterFormActivity and are sent as
        // they stand.
        String Location = RegisterFormActivity.currentLocation;
        String IpAddress = RegisterFormActivity.ipAddress;
        //convert service list to a comma-separated string
        String serviceType = selectedServices.toString().replaceAll(", ", ",");

        // ArrayList.toString keeps its brackets, so [Full Truck Service, Courier Services] becomes
        // "[Full Truck Service,Courier Services]": only the separator loses its space. Of the
        // location choices only selectedAreaId is sent. operatorTypePosition goes as the
        // zero-based type index, and referId is 0 unless a referral was applied.
        JsonObject signUpRequest = new ApiRequestBuilder().buildOperatorRegistrationRequest("", FirstName, LastName, Mobile, Email, Address1, Address2, PanNo, selectedAreaId, Location, IpAddress, serviceType, operatorTypePosition, true, false, false, referId);
        ApiClient.getInstance().create(ApiService.class).request(ConfigForAPIURL.addTransporter, signUpRequest).enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                JsonObject result = response.body();
                // Only status 200 is read, through decryptResponse. Other statuses go to the retry
                // dialog.
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(result);

                        if (jsonObject.getBoolean("IsValid")) {
                            String message1 = jsonObject.getString("Message");
                            // IsSaved true runs the success path. The server message has
                            // run-together words split, for example "mobileemail" becomes
                            // "mobile/email" and "smsmail" becomes "sms/mail", before it is shown.
                            if (jsonObject.getBoolean("IsSaved")) {
                                String formattedMessage = message1.replace("mobileemail","mobile/email")
                                        .replace("smsmail","sms/mail");

                                Toast.makeText(activity, formattedMessage, Toast.LENGTH_LONG).show();
                                // A new PrefsManager on the activity, not AppUtil.prefs, stores
                                // the typed mobile number and the reply's NewLoginId as temporary
                                // values for the next screen.
                                PrefsManager prefsManager = new PrefsManager(activity);
                                prefsManager.setTempMobileNumber(Objects.requireNonNull(mobileField.getText()).toString().trim());
                                prefsManager.setTempLoginId(jsonObject.getString("NewLoginId"));
                                // The upload screen is started on top. This fragment's activity is
                                // not finished here.
                                Intent dashboardIntent = new Intent(activity, UploadDocumentActivity.class);
                                startActivity(dashboardIntent);
                            }
                            else {
                                // Valid but not saved: the server's message is shown and the form
                                // stays open for changes.
                                Toast.makeText(activity, message1, Toast.LENGTH_LONG).show();
                            }
                        }else
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        // A missing key such as NewLoginId throws here and is only printed. The
                        // toast may already have shown, but no values are stored and no screen
                        // opens.
                        e.printStackTrace();
                    }
                } else {
                    // OK calls submitRegistration directly, skipping validateForm, so it re-sends
                    // the current field values without checking them again. Cancel closes the
                    // task's activities.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText(response.message() + " - " + response.code());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        submitRegistration();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                // Timeout is tested before the IOException branch because it is a subclass. OK
                // re-sends the registration.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Connection Timeout");
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        submitRegistration();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    // Connection failures show the internet message, and OK submits again without
                    // validating.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        submitRegistration();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        submitRegistration();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    // A failure on a cancelled registration only logs. No dialog appears, and the
                    // form stays filled.
                    System.out.println("Call was cancelled forcefully");
                } else {
                    //Generate error
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    // Any other failure shows its localized message in the title. OK re-sends the
                    // form, and Cancel closes the task's activities.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setNegativeListener(alertDialogBuilder -> activity.finishAffinity());
                    builder.setPositiveListener(alertDialogBuilder -> {
                        submitRegistration();
                        builder.dismissWithAnimation();
                    });
                    builder.show();
                }

            }
        });

    }

}
