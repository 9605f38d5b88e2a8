/*
 * Runs a transporter sign-up form. It collects business and contact details, service categories, a
 * PAN and a four-level location (state, district, city, area), posts them to the server, and on
 * success opens the document-upload screen. The location lists load in a cascade: choosing a state
 * fetches its districts, a district fetches its cities, and a city fetches its areas, each filling
 * the next spinner. The mobile and PAN fields are checked with the server once they match their
 * format. An optional referral code sets referId for the final request, and the network calls
 * share one pattern of progress indicator, JSON reply and retry-or-quit dialogs.
 */
package app.broker;

import android.widget.Toast;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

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

import java.net.SocketTimeoutException;
import java.util.ArrayList;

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
 * Fragment holding the registration form. All of its network work goes through
 * ApiClient/ApiService with request bodies from ApiRequestBuilder, and results come back on
 * Retrofit callbacks that update the views directly.
 */
public class VendorRegistrationFragment extends Fragment {

    Button createAccountButton;
    MaterialEditText transporterNameField, firstNameField, lastNameField, mobileNoField, address1Field, address2Field, panNoField;
    Button applyReferralButton;
    MaterialEditText referralCodeField;
    /**
     * Set in onAttach and cleared in onDetach. The network callbacks use the activity field
     * instead, so this one only holds the context while the fragment is attached.
     */
    Context appContext;
    /**
     * The currently chosen id at each location level. "0" means nothing is chosen, matching the id
     * stored at index 0 of each id list for the placeholder row.
     */
    String selectedStateId = "0", selectedDistrictId = "0", selectedCityId = "0", selectedAreaId = "0";
    /**
     * Parallel lists: names.get(i) is shown at spinner position i and ids.get(i) is its server id.
     * Index 0 always holds the placeholder text with id "0", so a spinner position can index the
     * id list directly.
     */
    ArrayList<String> stateNames = new ArrayList<>(), stateIds = new ArrayList<>();
    ArrayList<String> districtNames = new ArrayList<>(), districtIds = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<>(), cityIds = new ArrayList<>();
    ArrayList<String> areaNames = new ArrayList<>(), areaIds = new ArrayList<>();
    ProgressBar progressBar;
    CheckBox fullTruckCheckBox,partLoadCheckBox,courierCheckBox,selectAllCheckBox, termsCheckBox;
    /**
     * Category labels sent with the registration. validateForm appends to this list and
     * onCreateAccountClicked empties it first, so repeated taps do not pile up duplicates.
     */
    ArrayList<String> selectedCategories = new ArrayList<>();
    /**
     * One dialog shared by the four location fetches and by submitRegistration. It is created
     * lazily and reused, so when requests overlap, the first reply to arrive dismisses it for all
     * of them.
     */
    ProgressDialog progressDialog;
    /**
     * Static, so every instance of this fragment shares these spinners; each onCreateView
     * overwrites them with the views of the newest layout.
     */
    static Spinner stateSpinner, citySpinner, districtSpinner, areaSpinner;
    /**
     * Error labels under the four spinners, shown by validateForm and hidden again when a real
     * item is picked. Like the spinners, they are static and replaced on each onCreateView.
     */
    public static TextView stateError,districtError,cityError,areaError;
    /**
     * Referral record id returned by the server. It stays 0 unless applyReferralCode succeeds, and
     * it is passed unchanged to the registration request.
     */
    int referId=0;
    TextView termsText, termsError, transporterCategoryError;
    /**
     * Captured in onCreateView and used as the Context for every dialog, toast and finishAffinity
     * call made from network callbacks.
     */
    Activity activity = null;
    String naText="NA";

    static {
        // Loads the native library once, when the class is first initialised. If the library
        // cannot be found, class initialisation fails with UnsatisfiedLinkError before any
        // instance exists.
        System.loadLibrary("native-lib");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.vendor_registration, container, false);
        activity = getActivity();

        // All wiring happens only when a network is available. Otherwise the bare layout is
        // returned, no listeners are attached and no states are fetched, so the form cannot be
        // submitted.
        if (AppUtil.isNetworkAvailable(requireActivity())) {
            // The shared preferences object is created on first use here, because getIsRegister
            // just below reads it.
            if (AppUtil.prefs == null) {
                AppUtil.prefs = new PrefsManager(activity);
            }

            createAccountButton = (Button) view.findViewById(R.id.createAccount);
            stateSpinner = (Spinner) view.findViewById(R.id.tspinnerState);
            districtSpinner = (Spinner) view.findViewById(R.id.tspinnerDistrict);
            citySpinner = (Spinner) view.findViewById(R.id.tspinnerCity);
            areaSpinner = (Spinner) view.findViewById(R.id.tspinnerArea);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            stateError = (TextView) view.findViewById(R.id.stateError);
            districtError = (TextView) view.findViewById(R.id.districtError);
            cityError = (TextView) view.findViewById(R.id.cityError);
            areaError = (TextView) view.findViewById(R.id.areaError);
            transporterNameField = (MaterialEditText) view.findViewById(R.id.transporter_name);
            // Each of these focus listeners checks its field when focus leaves it, giving early
            // feedback before validateForm runs the full check on submit.
            transporterNameField.setOnFocusChangeListener((v, hasFocus) -> validateTransporterName(v, hasFocus));
            firstNameField = (MaterialEditText) view.findViewById(R.id.tfirst_name);
            firstNameField.setOnFocusChangeListener((v, hasFocus) -> validateFirstName(v, hasFocus));
            lastNameField = (MaterialEditText) view.findViewById(R.id.tlast_name);
            lastNameField.setOnFocusChangeListener((v, hasFocus) -> validateLastName(v, hasFocus));
            mobileNoField = (MaterialEditText) view.findViewById(R.id.tmobile_no);
            // When the registration flag in preferences is set, the mobile field is pre-filled
            // with the number stored there. Filling it also fires the mobile TextWatcher once that
            // watcher is attached, but the watcher is added further down, so this prefill does not
            // start a server check.
            if (AppUtil.prefs.getIsRegister()) {
                mobileNoField.setText(AppUtil.prefs.getNewMobileNo());
            }
            address1Field = (MaterialEditText) view.findViewById(R.id.taddress1);
            address1Field.setOnFocusChangeListener((v, hasFocus) -> validateAddress(v, hasFocus));
            address2Field = (MaterialEditText) view.findViewById(R.id.taddress2);
            panNoField = (MaterialEditText) view.findViewById(R.id.tpanNo);
            termsError = (TextView) view.findViewById(R.id.checkBoxError);
            termsCheckBox = (CheckBox) view.findViewById(R.id.tcheckBox);
            transporterCategoryError = (TextView) view.findViewById(R.id.transporterCategoryError);
            selectAllCheckBox = (CheckBox) view.findViewById(R.id.chAll);
            fullTruckCheckBox = (CheckBox) view.findViewById(R.id.chFTS);
            partLoadCheckBox = (CheckBox) view.findViewById(R.id.chPTS);
            courierCheckBox = (CheckBox) view.findViewById(R.id.chCS);
            // Select-all drives the three category boxes through onSelectAllChanged. Each category
            // box, on any change, only hides the category error.
            selectAllCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onSelectAllChanged(buttonView, isChecked));
            fullTruckCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onFullTruckChanged(buttonView, isChecked));
            partLoadCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onPartLoadChanged(buttonView, isChecked));
            courierCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onCourierChanged(buttonView, isChecked));

            // Starts the location cascade. The reply arrives on the main thread after this method
            // has returned, so the spinner listeners set below are already in place when the state
            // adapter is installed.
            fetchStates();
            // Hides the soft keyboard when a spinner is touched. Returning false leaves the touch
            // unconsumed, so the spinner still opens its drop-down.
            stateSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(v);
                    return false;
                }

            });

            // Drives the cascade from the state level down. Installing a new adapter usually makes
            // the spinner report its first selection, so this listener also runs after
            // populateStateSpinner.
            stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the placeholder; any higher position is a real state whose id
                    // sits at the same index in stateIds.
                    if (position > 0) {
                        stateError.setVisibility(View.GONE);
                        selectedStateId = stateIds.get(position);
                        fetchDistricts();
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

            // Same pattern one level down: a real district fetches its cities, and the placeholder
            // clears city and area.
            districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position > 0) {
                        districtError.setVisibility(View.GONE);
                        selectedDistrictId = districtIds.get(position);
                        fetchCities();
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

            // A real city fetches its areas. The placeholder clears only the area level.
            citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position > 0) {
                        cityError.setVisibility(View.GONE);
                        selectedCityId = cityIds.get(position);
                        fetchAreas();
                    } else if (position == 0) {
                        selectedAreaId = "0";
                        areaSpinner.setAdapter(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Area is the last level, so a real pick only records its id and hides the error. The
            // placeholder leaves selectedAreaId as it was, but validateForm still rejects position
            // 0.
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

            // Checks the number with the server as soon as it becomes a well-formed mobile number;
            // earlier keystrokes do nothing.
            mobileNoField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // matches() must cover the whole string: ten digits whose first is 6–9.
                    // "9876543210" passes, while "5876543210" and the 11-digit "98765432101" do
                    // not.
                    if (mobileNoField.getText().toString().trim().matches("^[6-9][0-9]{9}")) {
                        // If the server says the number is taken, the field is cleared, which runs
                        // this watcher again. The empty string fails the pattern, so no second
                        // request is sent.
                        checkMobileExists();
                    }
                }
            });

            // Same early server check for the PAN, fired only once the text has the full PAN
            // shape.
            panNoField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Five letters, four digits, one letter, in either case. "ABCDE1234F" and
                    // "abcde1234f" both match; "ABCD1234F" does not.
                    if (panNoField.getText().toString().trim().matches("[a-zA-Z]{5}\\d{4}[a-zA-Z]")) {
                        checkPanExists();
                    }
                }
            });
            // Submission goes through validateForm, which sends the request only when every check
            // passes.
            createAccountButton.setOnClickListener(v -> onCreateAccountClicked(v));
            referralCodeField = (MaterialEditText) view.findViewById(R.id.referralCode);
            applyReferralButton = (Button) view.findViewById(R.id.btnApplyReferral);
            // The referral code is checked on its own, before submission; on success it sets
            // referId.
            applyReferralButton.setOnClickListener(v -> onApplyReferralClicked(v));
            termsText = (TextView) view.findViewById(R.id.chkTxt);
            // Lets links inside the terms text respond to taps instead of being plain text.
            termsText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the context reference once the fragment is detached from its activity.
        appContext = null;
    }

    /**
     * Ticking or unticking any single category hides the category error. Whether at least one box
     * is ticked is checked again only in validateForm.
     */
    private void onFullTruckChanged(CompoundButton buttonView, boolean isChecked) {
        transporterCategoryError.setVisibility(View.GONE);
    }

    private void onPartLoadChanged(CompoundButton buttonView, boolean isChecked) {
        transporterCategoryError.setVisibility(View.GONE);
    }

    private void onCourierChanged(CompoundButton buttonView, boolean isChecked) {
        transporterCategoryError.setVisibility(View.GONE);
    }

    // Fields are checked from the bottom of the form up, so the topmost invalid one ends up focused
    private void validateForm() {
        // Clears the text-field errors left by the previous attempt so that only current problems
        // show. The last-name and second-address fields are not checked here, so they are not
        // reset.
        transporterNameField.setError(null);
        firstNameField.setError(null);
        mobileNoField.setError(null);
        address1Field.setError(null);
        panNoField.setError(null);
        // cancel records that some check failed. Every branch that sets it also sets focusView, so
        // focusView is never null when cancel is true.
        boolean cancel = false;
        View focusView = null;
        // The terms box must be ticked; its error text is shown or hidden to match.
        if (!termsCheckBox.isChecked()) {
            termsError.setVisibility(View.VISIBLE);
            termsError.setText(getString(R.string.agree_to_condition));
            cancel = true;
            focusView = termsCheckBox;
        } else {
            termsError.setVisibility(View.GONE);
        }

        // An empty PAN and a badly shaped PAN get different messages; the shape is the same as in
        // the PAN TextWatcher.
        if (TextUtils.isEmpty(panNoField.getText().toString().trim())) {
            panNoField.setError(getString(R.string.provide_pan_no));
            focusView = panNoField;
            cancel = true;
        } else if (!panNoField.getText().toString().trim().matches("[a-zA-Z]{5}\\d{4}[a-zA-Z]")) {
            panNoField.setError(getString(R.string.invalid_pan_no));
            focusView = panNoField;
            cancel = true;
        }

        // At least one category is required. When some are ticked, their labels are appended in a
        // fixed order, so ticking all three gives three entries, Full Truck first.
        if (!fullTruckCheckBox.isChecked() && !partLoadCheckBox.isChecked() && !courierCheckBox.isChecked()) {
            transporterCategoryError.setVisibility(View.VISIBLE);
            transporterCategoryError.setText(getString(R.string.please_select_transporter_category_type));
            cancel = true;
            focusView = fullTruckCheckBox;
        } else {
            if (fullTruckCheckBox.isChecked()) {
                selectedCategories.add("Full Truck Service");
            }

            if (partLoadCheckBox.isChecked()) {
                selectedCategories.add("Part Load Service");
            }

            if (courierCheckBox.isChecked()) {
                selectedCategories.add("Courier Services");
            }
        }

        // Index 0 is the placeholder, so position 0 means the user has not chosen a state; so
        // does -1, the position of a spinner whose list did not load.
        if (stateSpinner.getSelectedItemPosition() <= 0) {
            stateError.setVisibility(View.VISIBLE);
            stateError.setText(getString(R.string.select_state));
            cancel = true;
            focusView = stateSpinner;

        } else if (stateSpinner.getSelectedItemPosition() > 0) {
            stateError.setVisibility(View.GONE);
        }

        // Each lower location level is checked on its own. With only a state picked, district,
        // city and area each show their error, and focus moves up to district.
        if (districtSpinner.getSelectedItemPosition() <= 0) {
            districtError.setVisibility(View.VISIBLE);
            districtError.setText(getString(R.string.select_district));
            cancel = true;
            focusView = districtSpinner;
        } else if (districtSpinner.getSelectedItemPosition() > 0) {
            districtError.setVisibility(View.GONE);
        }

        if (citySpinner.getSelectedItemPosition() <= 0) {
            cityError.setVisibility(View.VISIBLE);
            cityError.setText(getString(R.string.select_city));
            cancel = true;
            focusView = citySpinner;
        } else if (citySpinner.getSelectedItemPosition() > 0) {
            cityError.setVisibility(View.GONE);
        }

        if (areaSpinner.getSelectedItemPosition() <= 0) {
            areaError.setVisibility(View.VISIBLE);
            areaError.setText(getString(R.string.select_area));
            cancel = true;
            focusView = areaSpinner;
        } else if (areaSpinner.getSelectedItemPosition() > 0) {
            areaError.setVisibility(View.GONE);
        }

        // Only the first address line is required.
        if (TextUtils.isEmpty(address1Field.getText().toString().trim())) {
            address1Field.setError(getString(R.string.provide_address));
            focusView = address1Field;
            cancel = true;
        }

        // Mobile uses the same ten-digit pattern as its TextWatcher, with a separate message for
        // an empty field.
        if (TextUtils.isEmpty(mobileNoField.getText().toString().trim())) {
            mobileNoField.setError(getString(R.string.provide_mobile_no));
            focusView = mobileNoField;
            cancel = true;
        } else if (!mobileNoField.getText().toString().trim().matches("^[6-9][0-9]{9}")) {
            mobileNoField.setError(getString(R.string.mobile_no_characters));
            focusView = mobileNoField;
            cancel = true;
        }

        // First name: 2 to 20 characters from letters, spaces or other whitespace, apostrophe and
        // dot. "Jo" passes; "J" and "Jo3" fail.
        if (TextUtils.isEmpty(firstNameField.getText().toString().trim())) {
            firstNameField.setError(getString(R.string.provide_first_name));
            focusView = firstNameField;
            cancel = true;
        } else if (!firstNameField.getText().toString().trim().matches("^[a-zA-Z '.\\s]{2,20}")) {
            firstNameField.setError(getString(R.string.first_name_alphabet));
            focusView = firstNameField;
            cancel = true;
        }

        // Transporter name: 5 to 100 characters from letters, digits, space, apostrophe, dot and
        // ampersand. "A & B Co" passes; "AB" fails for being too short.
        if (TextUtils.isEmpty(transporterNameField.getText().toString().trim())) {
            transporterNameField.setError(getString(R.string.provide_transport_name));
            focusView = transporterNameField;
            cancel = true;
        } else if (!transporterNameField.getText().toString().trim().matches("^[a-zA-Z0-9 '.&]{5,100}")) {
            transporterNameField.setError(getString(R.string.transport_name_characters));
            focusView = transporterNameField;
            cancel = true;
        }

        // focusView holds the last failing field set above, the topmost on the form. For example,
        // with the terms unticked and the mobile empty, focus lands on the mobile field.
        if (cancel) {
            focusView.requestFocus();
        } else {
            // Reached only when every check passed; selectedCategories now holds the labels to
            // send.
            submitRegistration();
        }
    }

    /**
     * Loads the areas of the selected city into the area spinner. It runs after a city is picked,
     * or again from a retry button.
     */
    private void fetchAreas() {
        // The dialog is created once and reused by every later request.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // Skips showing the dialog while the activity is finishing, since a window cannot be
        // attached to an activity that is going away.
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }
        // The request is built from selectedCityId; the two null arguments are passed as they
        // stand.
        JsonObject encryptedJson = new ApiRequestBuilder().buildCityRequest(null, null, selectedCityId);
        ApiService apiService = ApiClient.getInstance().createService(ApiService.class);
        String url = ConfigForAPIURL.areasByCityId;
        Call<JsonObject> call = apiService.post(url, encryptedJson);
        // enqueue runs the call in the background and delivers the reply on the main thread, so
        // the callbacks may touch the views directly.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The shared dialog is dismissed first, whatever the outcome.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // For a non-2xx reply the body is null, so it is only used inside the 200 branch.
                JsonObject encryptedJsonResult = response.body();
                int statusCode = response.code();
                if (statusCode == 200) {
                    try {
                        // The reply is decrypted into a plain JSONObject before any field is read.
                        JSONObject jSONObject = new ApiRequestBuilder().decryptResponse(encryptedJsonResult);

                        // IsValid false means the server rejected the request, and its Message is
                        // shown. IsAuthorisedUser false logs the user out and closes the app's
                        // activities.
                        if (jSONObject.getBoolean("IsValid")) {
                            if (jSONObject.getBoolean("IsAuthorisedUser")) {
                                // Fresh lists replace the old ones instead of clearing them, and a
                                // new adapter is built over them, so the adapter currently on
                                // screen keeps its own data until it is replaced.
                                areaNames = new ArrayList<>();
                                areaIds = new ArrayList<>();
                                JSONArray jSONArray = new JSONArray(jSONObject.getString("Areas"));
                                // The placeholder goes in first so that server item n sits at
                                // index n+1 in both lists.
                                areaNames.add(getString(R.string.select_area_field));
                                areaIds.add("0");
                                for (int i = 0; i < jSONArray.length(); i++) {
                                    JSONObject jObjStateName = jSONArray.getJSONObject(i);
                                    areaNames.add(jObjStateName.getString("Name"));
                                    areaIds.add(jObjStateName.getString("Id"));
                                }
                                // Installs the new list and re-selects the previous area if its id
                                // is still present.
                                populateAreaSpinner();

                            } else {
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, jSONObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                // finishAffinity closes this activity and the ones below it in the
                                // same task, after the logout.
                                activity.finishAffinity();
                            }

                        } else {
                            Toast.makeText(activity, jSONObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any status other than 200 shows a blocking dialog headed with the HTTP
                    // message and code. OK retries the fetch, and Cancel closes the app's
                    // activities.
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView genericError = (TextView) dialog.findViewById(R.id.dialog_info);
                    TextView genericHeader = (TextView) dialog.findViewById(R.id.header);
                    genericHeader.setText(response.message() + " - " + response.code());
                    genericError.setText(activity.getString(R.string.error_msg));
                    Button btnOk = (Button) dialog.findViewById(R.id.dialog_ok);
                    // The retry starts a new request before this dialog is dismissed, so the
                    // progress dialog appears as this one closes.
                    btnOk.setOnClickListener(view -> {
                        fetchAreas();
                        dialog.dismiss();
                    });
                    Button btnCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                    btnCancel.setOnClickListener(view -> activity.finishAffinity());
                    // Neither a back press nor a tap outside closes it, so the user must pick
                    // retry or quit.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable error) {
                // Runs when no HTTP reply was received at all, for example a timeout or no
                // connection.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Timeout is tested first because SocketTimeoutException is a subclass of
                // IOException and would otherwise fall into the general IOException branch.
                if (error instanceof SocketTimeoutException) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitle("Connection Timeout");
                    alertDialog.setMessage(activity.getString(R.string.error_msg));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok));
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    // In these failure dialogs the positive (OK) button closes the app's
                    // activities and the negative (Cancel) button retries the fetch.
                    alertDialog.setPositiveListener((AlertDialogBuilder.DialogButtonListener) builder -> activity.finishAffinity());
                    alertDialog.setNegativeListener(builder -> {
                        fetchAreas();
                        alertDialog.closeDialog();
                    });
                    alertDialog.show();

                } else if (error instanceof com.android.volley.NoConnectionError) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitle("Check your internet connection");
                    alertDialog.setMessage(activity.getString(R.string.internet_error_msg));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok));
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener((AlertDialogBuilder.DialogButtonListener) builder -> activity.finishAffinity());
                    alertDialog.setNegativeListener(builder -> {
                        fetchAreas();
                        alertDialog.closeDialog();
                    });
                    alertDialog.show();

                } else if (error instanceof java.io.IOException) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitle("Check your internet connection");
                    alertDialog.setMessage(activity.getString(R.string.internet_error_msg));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok));
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener((AlertDialogBuilder.DialogButtonListener) builder -> activity.finishAffinity());
                    alertDialog.setNegativeListener(builder -> {
                        fetchAreas();
                        alertDialog.closeDialog();
                    });
                    alertDialog.show();

                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + error.getLocalizedMessage());
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitle("Network Error : " + error.getLocalizedMessage());
                    alertDialog.setMessage(activity.getString(R.string.error_msg));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok));
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener((AlertDialogBuilder.DialogButtonListener) builder -> activity.finishAffinity());
                    alertDialog.setNegativeListener(builder -> {
                        fetchAreas();
                        alertDialog.closeDialog();
                    });
                    alertDialog.show();
                }
            }
        });
    }

    /**
     * Loads the districts's cities after a district is picked, using selectedDistrictId. It
     * follows the same reply handling as fetchAreas and ends by filling the city spinner.
     */
    private void fetchCities() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }
        // The district id goes in the last argument; the two nulls are passed as they stand.
        JsonObject encryptedJson = new ApiRequestBuilder().buildDistrictRequest(null, null, selectedDistrictId);
        ApiService apiService = ApiClient.getInstance().createService(ApiService.class);
        String url = ConfigForAPIURL.citiesByDistrictId;
        Call<JsonObject> call = apiService.post(url, encryptedJson);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                JsonObject encryptedJsonResult = response.body();
                int statusCode = response.code();
                if (statusCode == 200) {
                    try {
                        // Decrypted reply; "Cities" holds a JSON array encoded as a string, which
                        // is parsed separately below.
                        JSONObject jSONObject = new ApiRequestBuilder().decryptResponse(encryptedJsonResult);
                        if (jSONObject.getBoolean("IsValid")) {
                            if (jSONObject.getBoolean("IsAuthorisedUser")) {
                                // Both city lists are rebuilt together so that names and ids stay
                                // index-aligned.
                                cityNames = new ArrayList<>();
                                cityIds = new ArrayList<>();
                                JSONArray jSONArray = new JSONArray(jSONObject.getString("Cities"));
                                // The city placeholder takes index 0 with id "0", matching the
                                // "nothing chosen" value of selectedCityId.
                                cityNames.add(getString(R.string.select_city_field));
                                cityIds.add("0");
                                for (int i = 0; i < jSONArray.length(); i++) {
                                    JSONObject jObjStateName = jSONArray.getJSONObject(i);
                                    cityNames.add(jObjStateName.getString("Name"));
                                    cityIds.add(jObjStateName.getString("Id"));
                                }
                                // A new adapter is installed; the city listener then sees the
                                // selection that results.
                                populateCitySpinner();

                            } else {
                                // An unauthorised reply ends the session the same way as in every
                                // location fetch.
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, jSONObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, jSONObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Non-200 status: the blocking retry-or-quit dialog, whose retry calls this
                    // method again with the current selectedDistrictId.
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView genericError = (TextView) dialog.findViewById(R.id.dialog_info);
                    TextView genericHeader = (TextView) dialog.findViewById(R.id.header);
                    genericHeader.setText(response.message() + " - " + response.code());
                    genericError.setText(activity.getString(R.string.error_msg));
                    Button btnOk = (Button) dialog.findViewById(R.id.dialog_ok);
                    btnOk.setOnClickListener(view -> {
                        fetchCities();
                        dialog.dismiss();
                    });
                    Button btnCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                    btnCancel.setOnClickListener(view -> activity.finishAffinity());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable error) {
                // Network failure while loading cities: the same ordered exception checks as
                // fetchAreas, each retry calling fetchCities.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Checked before the IOException branch because a socket timeout is also an
                // IOException.
                if (error instanceof SocketTimeoutException) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitle("Connection Timeout");
                    alertDialog.setMessage(activity.getString(R.string.error_msg));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok));
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener((AlertDialogBuilder.DialogButtonListener) builder -> activity.finishAffinity());
                    // The negative button retries; the positive button quits.
                    alertDialog.setNegativeListener(builder -> {
                        fetchCities();
                        alertDialog.closeDialog();
                    });
                    alertDialog.show();

                } else if (error instanceof com.android.volley.NoConnectionError) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitle("Check your internet connection");
                    alertDialog.setMessage(activity.getString(R.string.internet_error_msg));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok));
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener((AlertDialogBuilder.DialogButtonListener) builder -> activity.finishAffinity());
                    alertDialog.setNegativeListener(builder -> {
                        fetchCities();
                        alertDialog.closeDialog();
                    });
                    alertDialog.show();

                } else if (error instanceof java.io.IOException) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitle("Check your internet connection");
                    alertDialog.setMessage(activity.getString(R.string.internet_error_msg));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok));
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener((AlertDialogBuilder.DialogButtonListener) builder -> activity.finishAffinity());
                    alertDialog.setNegativeListener(builder -> {
                        fetchCities();
                        alertDialog.closeDialog();
                    });
                    alertDialog.show();

                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + error.getLocalizedMessage());
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitle("Network Error : " + error.getLocalizedMessage());
                    alertDialog.setMessage(activity.getString(R.string.error_msg));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok));
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener((AlertDialogBuilder.DialogButtonListener) builder -> activity.finishAffinity());
                    alertDialog.setNegativeListener(builder -> {
                        fetchCities();
                        alertDialog.closeDialog();
                    });
                    alertDialog.show();

                }
            }
        });
    }

    /**
     * Fetches the districts of selectedStateId once a state is picked and fills the district
     * spinner. Its reply handling matches fetchAreas.
     */
    private void fetchDistricts() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);

        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        // The request carries the selected state id.
        JsonObject encryptedJson = new ApiRequestBuilder().buildStateRequest(null, null, selectedStateId);
        ApiService apiService = ApiClient.getInstance().createService(ApiService.class);
        String url = ConfigForAPIURL.districtsByStateId;
        Call<JsonObject> call = apiService.post(url, encryptedJson);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                JsonObject encryptedJsonResult = response.body();
                int statusCode = response.code();
                if (statusCode == 200) {
                    try {
                        // Decrypts the reply; the lists below are built only when it is both valid
                        // and authorised.
                        JSONObject jSONObject = new ApiRequestBuilder().decryptResponse(encryptedJsonResult);
                        if (jSONObject.getBoolean("IsValid")) {
                            if (jSONObject.getBoolean("IsAuthorisedUser")) {
                                // The district lists are replaced as a pair, and the placeholder
                                // row comes first with id "0".
                                districtNames = new ArrayList<>();
                                districtIds = new ArrayList<>();
                                JSONArray jSONArray = new JSONArray(jSONObject.getString("Districts"));
                                districtNames.add(getString(R.string.select_district_field));
                                districtIds.add("0");
                                // Each array entry must have "Name" and "Id"; one missing key
                                // throws and abandons the whole list.
                                for (int i = 0; i < jSONArray.length(); i++) {
                                    JSONObject jObjStateName = jSONArray.getJSONObject(i);
                                    districtNames.add(jObjStateName.getString("Name"));
                                    districtIds.add(jObjStateName.getString("Id"));
                                }
                                // populateDistrictSpinner then re-selects selectedDistrictId if
                                // that id is in the new list.
                                populateDistrictSpinner();

                            } else {
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, jSONObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, jSONObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Non-200 status gives the blocking dialog; OK reloads the districts, and
                    // Cancel closes the app's activities.
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView genericError = (TextView) dialog.findViewById(R.id.dialog_info);
                    TextView genericHeader = (TextView) dialog.findViewById(R.id.header);
                    genericHeader.setText(response.message() + " - " + response.code());
                    genericError.setText(activity.getString(R.string.error_msg));
                    Button btnOk = (Button) dialog.findViewById(R.id.dialog_ok);
                    btnOk.setOnClickListener(view -> {
                        fetchDistricts();
                        dialog.dismiss();
                    });
                    Button btnCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                    btnCancel.setOnClickListener(view -> activity.finishAffinity());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable error) {
                // The progress dialog is closed before any failure dialog is shown.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Failure branches run in this order: timeout, Volley no-connection, other I/O,
                // cancelled, anything else.
                if (error instanceof SocketTimeoutException) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitle("Connection Timeout");
                    alertDialog.setMessage(activity.getString(R.string.error_msg));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok));
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener((AlertDialogBuilder.DialogButtonListener) builder -> activity.finishAffinity());
                    alertDialog.setNegativeListener(builder -> {
                        fetchDistricts();
                        alertDialog.closeDialog();
                    });
                    alertDialog.show();

                } else if (error instanceof com.android.volley.NoConnectionError) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitle("Check your internet connection");
                    alertDialog.setMessage(activity.getString(R.string.internet_error_msg));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok));
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener((AlertDialogBuilder.DialogButtonListener) builder -> activity.finishAffinity());
                    alertDialog.setNegativeListener(builder -> {
                        fetchDistricts();
                        alertDialog.closeDialog();
                    });
                    alertDialog.show();

                } else if (error instanceof java.io.IOException) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitle("Check your internet connection");
                    alertDialog.setMessage(activity.getString(R.string.internet_error_msg));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok));
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener((AlertDialogBuilder.DialogButtonListener) builder -> activity.finishAffinity());
                    alertDialog.setNegativeListener(builder -> {
                        fetchDistricts();
                        alertDialog.closeDialog();
                    });
                    alertDialog.show();

                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + error.getLocalizedMessage());
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitle("Network Error : " + error.getLocalizedMessage());
                    alertDialog.setMessage(activity.getString(R.string.error_msg));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok));
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener((AlertDialogBuilder.DialogButtonListener) builder -> activity.finishAffinity());
                    alertDialog.setNegativeListener(builder -> {
                        fetchDistricts();
                        alertDialog.closeDialog();
                    });
                    alertDialog.show();

                }
            }
        });
    }

    /**
     * First request of the cascade, started from onCreateView. It fills the state spinner that
     * drives every other location fetch.
     */
    private void fetchStates() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);

        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }
        // The state list needs no id, so the request is built with null arguments only.
        JsonObject encryptedJson = new ApiRequestBuilder().buildBalanceRequest(null, null);
        ApiService apiService = ApiClient.getInstance().createService(ApiService.class);
        String url = ConfigForAPIURL.states;
        Call<JsonObject> call = apiService.post(url, encryptedJson);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                JsonObject encryptedJsonResult = response.body();
                int statusCode = response.code();
                if (statusCode == 200) {
                    try {
                        // The decrypted reply carries the states as a JSON array string under
                        // "States".
                        JSONObject jSONObject = new ApiRequestBuilder().decryptResponse(encryptedJsonResult);
                        if (jSONObject.getBoolean("IsValid")) {
                            if (jSONObject.getBoolean("IsAuthorisedUser")) {
                                // New state lists start with the placeholder, so
                                // stateIds.get(position) in the state listener maps straight to
                                // the server id.
                                stateNames = new ArrayList<>();
                                stateIds = new ArrayList<>();
                                JSONArray jSONArray = new JSONArray(jSONObject.getString("States"));
                                stateNames.add(getString(R.string.select_state_field));
                                stateIds.add("0");
                                for (int i = 0; i < jSONArray.length(); i++) {
                                    JSONObject jObjState = jSONArray.getJSONObject(i);
                                    stateNames.add(jObjState.getString("Name"));
                                    stateIds.add(jObjState.getString("Id"));
                                }
                                // Installs the states; a state already chosen is restored by its
                                // id.
                                populateStateSpinner();

                            } else {
                                // An unauthorised reply logs out and closes the app before the
                                // form can be used.
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, jSONObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, jSONObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // If the state list fails with a non-200 status, the user can only retry or
                    // quit, since nothing below can load without states.
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView genericError = (TextView) dialog.findViewById(R.id.dialog_info);
                    TextView genericHeader = (TextView) dialog.findViewById(R.id.header);
                    genericHeader.setText(response.message() + " - " + response.code());
                    genericError.setText(activity.getString(R.string.error_msg));
                    Button btnOk = (Button) dialog.findViewById(R.id.dialog_ok);
                    btnOk.setOnClickListener(view -> {
                        fetchStates();
                        dialog.dismiss();
                    });
                    Button btnCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                    btnCancel.setOnClickListener(view -> activity.finishAffinity());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable error) {
                // Failure while loading states: the same dialogs as the other fetches, with
                // fetchStates as the retry.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Timeout first, for the subclass reason given in fetchAreas.
                if (error instanceof SocketTimeoutException) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitle("Connection Timeout");
                    alertDialog.setMessage(activity.getString(R.string.error_msg));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok));
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener((AlertDialogBuilder.DialogButtonListener) builder -> activity.finishAffinity());
                    alertDialog.setNegativeListener(builder -> {
                        fetchStates();
                        alertDialog.closeDialog();
                    });
                    alertDialog.show();

                } else if (error instanceof com.android.volley.NoConnectionError) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitle("Check your internet connection");
                    alertDialog.setMessage(activity.getString(R.string.internet_error_msg));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok));
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener((AlertDialogBuilder.DialogButtonListener) builder -> activity.finishAffinity());
                    alertDialog.setNegativeListener(builder -> {
                        fetchStates();
                        alertDialog.closeDialog();
                    });
                    alertDialog.show();

                } else if (error instanceof java.io.IOException) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitle("Check your internet connection");
                    alertDialog.setMessage(activity.getString(R.string.internet_error_msg));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok));
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener((AlertDialogBuilder.DialogButtonListener) builder -> activity.finishAffinity());
                    alertDialog.setNegativeListener(builder -> {
                        fetchStates();
                        alertDialog.closeDialog();
                    });
                    alertDialog.show();

                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + error.getLocalizedMessage());
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitle("Network Error : " + error.getLocalizedMessage());
                    alertDialog.setMessage(activity.getString(R.string.error_msg));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok));
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener((AlertDialogBuilder.DialogButtonListener) builder -> activity.finishAffinity());
                    alertDialog.setNegativeListener(builder -> {
                        fetchStates();
                        alertDialog.closeDialog();
                    });
                    alertDialog.show();

                }
            }

        });
    }

    /**
     * Asks the server whether the typed mobile number is already registered, and clears the field
     * if it is. It is started by the mobile TextWatcher and by its own retry buttons.
     */
    private void checkMobileExists() {
        // Uses the inline progress bar instead of the blocking dialog, so the form stays usable
        // during the check.
        progressBar.setVisibility(View.VISIBLE);
        // The number is read at call time, so a retry sends whatever the field holds then.
        String mobile = mobileNoField.getText().toString().trim();
        JsonObject encryptedJson = new ApiRequestBuilder().buildUserNameRequest(mobile);
        ApiService apiService = ApiClient.getInstance().createService(ApiService.class);
        String url = ConfigForAPIURL.checkUserNameExist;
        Call<JsonObject> call = apiService.post(url, encryptedJson);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressBar.setVisibility(View.GONE);
                JsonObject encryptedJsonResult = response.body();
                int statusCode = response.code();
                if (statusCode == 200) {
                    try {
                        JSONObject jSONObject = new ApiRequestBuilder().decryptResponse(encryptedJsonResult);
                        // IsValid true with IsExistUserName false leaves the number in place.
                        // There is no IsAuthorisedUser check on this reply.
                        if (jSONObject.getBoolean("IsValid")) {
                            if (jSONObject.getBoolean("IsExistUserName")) {
                                // Clearing the field makes the user enter a different number; it
                                // also re-runs the TextWatcher, which ignores the empty text.
                                mobileNoField.setText("");
                                Toast.makeText(activity, getString(R.string.mobile_no_exist), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(activity, jSONObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Non-200 status: the retry dialog re-checks the current field value.
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView genericError = (TextView) dialog.findViewById(R.id.dialog_info);
                    TextView genericHeader = (TextView) dialog.findViewById(R.id.header);
                    genericHeader.setText(response.message() + " - " + response.code());
                    genericError.setText(activity.getString(R.string.error_msg));
                    Button btnOk = (Button) dialog.findViewById(R.id.dialog_ok);
                    btnOk.setOnClickListener(view -> {
                        checkMobileExists();
                        dialog.dismiss();
                    });
                    Button btnCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                    btnCancel.setOnClickListener(view -> activity.finishAffinity());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable error) {
                // The inline progress bar is hidden before any failure dialog.
                progressBar.setVisibility(View.GONE);
                // Same ordered failure handling as the location fetches, with checkMobileExists as
                // the retry.
                if (error instanceof SocketTimeoutException) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitle("Connection Timeout");
                    alertDialog.setMessage(activity.getString(R.string.error_msg));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok));
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener((AlertDialogBuilder.DialogButtonListener) builder -> activity.finishAffinity());
                    alertDialog.setNegativeListener(builder -> {
                        checkMobileExists();
                        alertDialog.closeDialog();
                    });
                    alertDialog.show();

                } else if (error instanceof com.android.volley.NoConnectionError) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitle("Check your internet connection");
                    alertDialog.setMessage(activity.getString(R.string.internet_error_msg));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok));
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener((AlertDialogBuilder.DialogButtonListener) builder -> activity.finishAffinity());
                    alertDialog.setNegativeListener(builder -> {
                        checkMobileExists();
                        alertDialog.closeDialog();
                    });
                    alertDialog.show();

                } else if (error instanceof java.io.IOException) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitle("Check your internet connection");
                    alertDialog.setMessage(activity.getString(R.string.internet_error_msg));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok));
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener((AlertDialogBuilder.DialogButtonListener) builder -> activity.finishAffinity());
                    alertDialog.setNegativeListener(builder -> {
                        checkMobileExists();
                        alertDialog.closeDialog();
                    });
                    alertDialog.show();

                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + error.getLocalizedMessage());
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitle("Network Error : " + error.getLocalizedMessage());
                    alertDialog.setMessage(activity.getString(R.string.error_msg));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok));
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener((AlertDialogBuilder.DialogButtonListener) builder -> activity.finishAffinity());
                    alertDialog.setNegativeListener(builder -> {
                        checkMobileExists();
                        alertDialog.closeDialog();
                    });
                    alertDialog.show();

                }
            }
        });
    }

    /**
     * Asks the server whether the PAN is already registered and clears the field if it is. It is
     * started by the PAN TextWatcher once the text has the PAN shape.
     */
    private void checkPanExists() {
        progressBar.setVisibility(View.VISIBLE);
        // Read at call time, like the mobile check.
        String panNo = panNoField.getText().toString().trim();

        JsonObject encryptedJson = new ApiRequestBuilder().buildPanNumberRequest(panNo);
        ApiService apiService = ApiClient.getInstance().createService(ApiService.class);
        String url = ConfigForAPIURL.checkPANNoExist;
        Call<JsonObject> call = apiService.post(url, encryptedJson);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressBar.setVisibility(View.GONE);
                JsonElement jsonElement = response.body();
                int statusCode = response.code();
                if (statusCode == 200) {
                    try {
                        // Unlike the other replies, this body is parsed directly as plain JSON,
                        // with no decryption step.
                        JSONObject jSONObject = new JSONObject(jsonElement.toString());
                        if (jSONObject.getBoolean("IsValid")) {
                            // IsExistPANNo true clears the field and shows a toast; false leaves
                            // the PAN as typed.
                            if (jSONObject.getBoolean("IsExistPANNo")) {
                                panNoField.setText("");
                                Toast.makeText(activity, getString(R.string.pan_no_exist), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(activity, jSONObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Non-200 status: the retry dialog re-checks the current PAN.
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView genericError = (TextView) dialog.findViewById(R.id.dialog_info);
                    TextView genericHeader = (TextView) dialog.findViewById(R.id.header);
                    genericHeader.setText(response.message() + " - " + response.code());
                    genericError.setText(activity.getString(R.string.error_msg));
                    Button btnOk = (Button) dialog.findViewById(R.id.dialog_ok);
                    btnOk.setOnClickListener(view -> {
                        checkPanExists();
                        dialog.dismiss();
                    });
                    Button btnCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                    btnCancel.setOnClickListener(view -> activity.finishAffinity());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable error) {
                progressBar.setVisibility(View.GONE);
                // Failure handling follows the shared pattern, with checkPanExists as the retry.
                if (error instanceof SocketTimeoutException) {

                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitle("Connection Timeout");
                    alertDialog.setMessage(activity.getString(R.string.error_msg));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok));
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener((AlertDialogBuilder.DialogButtonListener) builder -> activity.finishAffinity());
                    alertDialog.setNegativeListener(builder -> {
                        checkPanExists();
                        alertDialog.closeDialog();
                    });
                    alertDialog.show();

                } else if (error instanceof com.android.volley.NoConnectionError) {

                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitle("Check your internet connection");
                    alertDialog.setMessage(activity.getString(R.string.internet_error_msg));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok));
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener((AlertDialogBuilder.DialogButtonListener) builder -> activity.finishAffinity());
                    alertDialog.setNegativeListener(builder -> {
                        checkPanExists();
                        alertDialog.closeDialog();
                    });
                    alertDialog.show();

                } else if (error instanceof java.io.IOException) {

                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitle("Check your internet connection");
                    alertDialog.setMessage(activity.getString(R.string.internet_error_msg));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok));
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener((AlertDialogBuilder.DialogButtonListener) builder -> activity.finishAffinity());
                    alertDialog.setNegativeListener(builder -> {
                        checkPanExists();
                        alertDialog.closeDialog();
                    });
                    alertDialog.show();

                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + error.getLocalizedMessage());
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);

                    alertDialog.setTitle("Network Error : " + error.getLocalizedMessage());
                    alertDialog.setMessage(activity.getString(R.string.error_msg));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok));
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener((AlertDialogBuilder.DialogButtonListener) builder -> activity.finishAffinity());
                    alertDialog.setNegativeListener(builder -> {
                        checkPanExists();
                        alertDialog.closeDialog();
                    });
                    alertDialog.show();

                }
            }
        });
    }

    /**
     * Validates the referral code with the server and, on success, stores referId for
     * submitRegistration. It is called by onApplyReferralClicked and by its own retry buttons.
     */
    private void applyReferralCode() {
        progressBar.setVisibility(View.VISIBLE);
        String referralCode = referralCodeField.getText().toString().trim();
        // The user name sent with the code comes from the mobile number stored in preferences, not
        // from the mobile field on the form.
        String murchantUserName = AppUtil.prefs.getNewMobileNo();
        JsonObject encryptedJson = new ApiRequestBuilder().buildReferralRequest(referralCode, murchantUserName);
        ApiService apiService = ApiClient.getInstance().createService(ApiService.class);
        String url = ConfigForAPIURL.referCodeExist;
        Call<JsonObject> call = apiService.post(url, encryptedJson);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressBar.setVisibility(View.GONE);
                JsonObject encryptedJsonResult = response.body();
                int statusCode = response.code();
                if (statusCode == 200) {
                    try {
                        JSONObject jSONObject = new ApiRequestBuilder().decryptResponse(encryptedJsonResult);
                        if (jSONObject.getBoolean("IsValid")) {
                            // IsRefer true: the returned id is kept, and the field and button are
                            // disabled so the applied code cannot be changed or sent twice.
                            if (jSONObject.getBoolean("IsRefer")) {
                                referId = jSONObject.getInt("ReferId");
                                referralCodeField.setEnabled(false);
                                // The text colour is set explicitly so the disabled field still
                                // shows the applied code in a solid colour.
                                referralCodeField.setTextColor(Color.parseColor("#000000"));
                                applyReferralButton.setEnabled(false);
                                applyReferralButton.setText(getString(R.string.applied));
                                Toast.makeText(activity, getString(R.string.refer_code_apply_successfully), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, jSONObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                referralCodeField.setText("");
                            }
                        } else {
                            Toast.makeText(activity, jSONObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Non-200 status: the retry dialog re-sends the code currently in the field.
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView genericError = (TextView) dialog.findViewById(R.id.dialog_info);
                    TextView genericHeader = (TextView) dialog.findViewById(R.id.header);
                    genericHeader.setText(response.message() + " - " + response.code());
                    genericError.setText(activity.getString(R.string.error_msg));
                    Button btnOk = (Button) dialog.findViewById(R.id.dialog_ok);
                    btnOk.setOnClickListener(view -> {
                        applyReferralCode();
                        dialog.dismiss();
                    });
                    Button btnCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                    btnCancel.setOnClickListener(view -> activity.finishAffinity());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable error) {
                progressBar.setVisibility(View.GONE);
                // Shared failure handling, with applyReferralCode as the retry.
                if (error instanceof SocketTimeoutException) {

                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitle("Connection Timeout");
                    alertDialog.setMessage(activity.getString(R.string.error_msg));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok));
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener((AlertDialogBuilder.DialogButtonListener) builder -> activity.finishAffinity());
                    alertDialog.setNegativeListener(builder -> {
                        applyReferralCode();
                        alertDialog.closeDialog();
                    });
                    alertDialog.show();

                } else if (error instanceof com.android.volley.NoConnectionError) {

                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitle("Check your internet connection");
                    alertDialog.setMessage(activity.getString(R.string.internet_error_msg));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok));
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener((AlertDialogBuilder.DialogButtonListener) builder -> activity.finishAffinity());
                    alertDialog.setNegativeListener(builder -> {
                        applyReferralCode();
                        alertDialog.closeDialog();
                    });
                    alertDialog.show();

                } else if (error instanceof java.io.IOException) {

                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitle("Check your internet connection");
                    alertDialog.setMessage(activity.getString(R.string.internet_error_msg));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok));
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener((AlertDialogBuilder.DialogButtonListener) builder -> activity.finishAffinity());
                    alertDialog.setNegativeListener(builder -> {
                        applyReferralCode();
                        alertDialog.closeDialog();
                    });
                    alertDialog.show();

                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + error.getLocalizedMessage());

                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitle("Network Error : " + error.getLocalizedMessage());
                    alertDialog.setMessage(activity.getString(R.string.error_msg));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok));
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener((AlertDialogBuilder.DialogButtonListener) builder -> activity.finishAffinity());
                    alertDialog.setNegativeListener(builder -> {
                        applyReferralCode();
                        alertDialog.closeDialog();
                    });
                    alertDialog.show();

                }
            }
        });
    }

    /**
     * Hides the soft keyboard attached to the given view's window. With HIDE_NOT_ALWAYS, a
     * keyboard the user opened explicitly is left open.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Runs on focus loss only. It marks an empty or badly formed name with the same rules as
     * validateForm, but it does not clear an earlier error when the text becomes valid.
     */
    private void validateTransporterName(View view, boolean hasFocus) {
        if (!hasFocus) {
            if (TextUtils.isEmpty(transporterNameField.getText().toString().trim())) {
                transporterNameField.setError(getString(R.string.provide_transport_name));
                transporterNameField.setErrorColor(Color.parseColor("#CC0000"));
            } else if (!transporterNameField.getText().toString().trim().matches("^[a-zA-Z0-9 '.&]{5,100}")) {
                transporterNameField.setError(getString(R.string.transport_name_characters));
                transporterNameField.setErrorColor(Color.parseColor("#CC0000"));
            }
        }
    }

    /**
     * Focus-loss check for the first name. Its pattern relies on \s for the space, so it accepts
     * the same names as the check in validateForm.
     */
    private void validateFirstName(View view, boolean hasFocus) {
        if (!hasFocus) {
            if (TextUtils.isEmpty(firstNameField.getText().toString().trim())) {
                firstNameField.setError(getString(R.string.provide_first_name));
                firstNameField.setErrorColor(Color.parseColor("#CC0000"));
            } else if (!firstNameField.getText().toString().trim().matches("^[a-zA-Z'.\\s]{2,20}")) {
                firstNameField.setError(getString(R.string.first_name_alphabet));
                firstNameField.setErrorColor(Color.parseColor("#CC0000"));
            }
        }
    }

    /**
     * The last name is optional: the error appears only when the field is non-empty and fails the
     * pattern. "O'Neil" passes, "X" fails, and an empty field passes.
     */
    private void validateLastName(View view, boolean hasFocus) {
        if (!hasFocus) {
            if (!lastNameField.getText().toString().trim().matches("^[a-zA-Z'.\\s]{2,20}") && !TextUtils.isEmpty(lastNameField.getText().toString())) {
                    lastNameField.setError(getString(R.string.last_name_alphabet));
                    lastNameField.setErrorColor(Color.parseColor("#CC0000"));
            }
        }
    }

    /**
     * The first address line only needs to be non-empty when focus leaves it.
     */
    private void validateAddress(View view, boolean hasFocus) {
        if (!hasFocus) {
            if (TextUtils.isEmpty(address1Field.getText().toString().trim())) {
                address1Field.setError(getString(R.string.provide_address));
                address1Field.setErrorColor(Color.parseColor("#CC0000"));
            }
        }
    }

    /**
     * Ticking select-all ticks all three categories. Unticking it leaves Full Truck ticked and
     * unticks the other two. Each setChecked fires that box's own listener, which hides the
     * category error.
     */
    private void onSelectAllChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            fullTruckCheckBox.setChecked(true);
            partLoadCheckBox.setChecked(true);
            courierCheckBox.setChecked(true);
        } else {
            fullTruckCheckBox.setChecked(true);
            partLoadCheckBox.setChecked(false);
            courierCheckBox.setChecked(false);
        }
    }

    /**
     * Empties the category list before validation so that each attempt starts from the current
     * checkbox state.
     */
    private void onCreateAccountClicked(View view) {
        selectedCategories.clear();
        validateForm();
    }

    private void onApplyReferralClicked(View view) {
        // Accepts any non-blank text except the literal string "null".
        if (!referralCodeField.getText().toString().trim().isEmpty() && !referralCodeField.getText().toString().equals("null")) {
            applyReferralCode();
        } else {
            Toast.makeText(activity, getString(R.string.please_insert_referral_code), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Installs a new adapter over the current area list. If an area id was already chosen, it is
     * re-selected by looking up its index in areaIds.
     */
    private void populateAreaSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, areaNames);
        areaSpinner.setAdapter(adapter);
        if (selectedAreaId != null && !selectedAreaId.equals("0")) {
            areaSpinner.setSelection(areaIds.indexOf(selectedAreaId));
        }
    }

    /**
     * Same as the area version, for cities; selectedCityId "0" leaves the spinner on its
     * placeholder.
     */
    private void populateCitySpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, cityNames);
        citySpinner.setAdapter(adapter);
        if (selectedCityId != null && !selectedCityId.equals("0")) {
            citySpinner.setSelection(cityIds.indexOf(selectedCityId));
        }
    }

    /**
     * Same pattern for districts, keyed by selectedDistrictId.
     */
    private void populateDistrictSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, districtNames);
        districtSpinner.setAdapter(adapter);
        if (selectedDistrictId != null && !selectedDistrictId.equals("0")) {
            districtSpinner.setSelection(districtIds.indexOf(selectedDistrictId));
        }
    }

    /**
     * Same pattern for states. A state chosen before a reload comes back selected, which starts
     * the district fetch again through the listener.
     */
    private void populateStateSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, stateNames);
        stateSpinner.setAdapter(adapter);
        if (selectedStateId != null && !selectedStateId.equals("0")) {
            stateSpinner.setSelection(stateIds.indexOf(selectedStateId));
        }
    }

    /**
     * Sends the validated form to the server. It is called from validateForm once every check
     * passes, and again from its own retry buttons.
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

        // Every text value is trimmed, as in validation, so what was checked is what is sent.
        String transportName = transporterNameField.getText().toString().trim();
        String firstName = firstNameField.getText().toString().trim();
        String lastName = lastNameField.getText().toString().trim();
        String mobileNo = mobileNoField.getText().toString().trim();
        String address1 = address1Field.getText().toString().trim();
        String address2 = address2Field.getText().toString().trim();
        String panNo = panNoField.getText().toString().trim();
        // Only the area id is sent; the state, district and city ids are not part of this request.
        String areaId = selectedAreaId;
        // Location and IP address are read from static fields of RegisterFormActivity at the
        // moment of submission.
        String latLong = RegisterFormActivity.currentLocation;
        String ipAddressom = RegisterFormActivity.ipAddress;
        // The list's toString is sent with only the separator spaces removed: [Full Truck Service,
        // Courier Services] becomes "[Full Truck Service,Courier Services]", with the brackets
        // kept.
        String typeCategories = selectedCategories.toString().replaceAll(", ", ",");

        // The three boolean flags and referId (0 when no code was applied) are passed as they
        // stand.
        JsonObject encryptedJson = new ApiRequestBuilder().buildUserUpdateRequest(transportName, firstName, lastName, mobileNo, address1, address2, panNo, areaId, latLong, ipAddressom, typeCategories,false,false,true, referId);
        ApiService apiService = ApiClient.getInstance().createService(ApiService.class);
        String url = ConfigForAPIURL.addTransporter;
        Call<JsonObject> call = apiService.post(url, encryptedJson);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                JsonObject encryptedJsonResult = response.body();
                int statusCode = response.code();
                if (statusCode == 200) {
                    try {
                        JSONObject jSONObject = new ApiRequestBuilder().decryptResponse(encryptedJsonResult);
                        // IsValid false shows the server message. IsValid true with IsSaved false
                        // also shows the message, and the user stays on the form.
                        if (jSONObject.getBoolean("IsValid")) {
                            String msg = jSONObject.getString("Message");
                            if (jSONObject.getBoolean("IsSaved")) {
                                // Two joined words in the server message are given separators:
                                // "mobileemail" becomes "mobile/email" and "smsmail" becomes
                                // "sms/mail".
                                final String formattedMsg = msg.replace("mobileemail", "mobile/email");
                                final String formattedMsg2 = formattedMsg.replace("smsmail", "sms/mail");
                                Toast.makeText(activity, formattedMsg2, Toast.LENGTH_LONG).show();
                                // The number and the new login id are stored as temporary values
                                // in preferences, which the upload screen can then read.
                                PrefsManager prefs = new PrefsManager(activity);
                                prefs.setTempMobileNumber(mobileNoField.getText().toString().trim());
                                prefs.setTempLoginId(jSONObject.getString("NewLoginId"));
                                // Opens the document upload screen; this fragment and its activity
                                // are not finished here.
                                Intent intent = new Intent(activity, UploadDocumentActivity.class);
                                startActivity(intent);

                            } else {
                                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(activity, jSONObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }

                } else {
                    // Non-200 status: the blocking retry-or-quit dialog.
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView genericError = (TextView) dialog.findViewById(R.id.dialog_info);
                    TextView genericHeader = (TextView) dialog.findViewById(R.id.header);
                    genericHeader.setText(response.message() + " - " + response.code());
                    genericError.setText(activity.getString(R.string.error_msg));

                    Button btnOk = (Button) dialog.findViewById(R.id.dialog_ok);
                    // A retry re-reads every field, so it sends the form as it is now.
                    btnOk.setOnClickListener(view -> {
                        submitRegistration();
                        dialog.dismiss();
                    });

                    Button btnCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                    btnCancel.setOnClickListener(view -> activity.finishAffinity());

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable error) {
                // Failure to submit: the dialog is closed, then the shared failure dialogs offer a
                // fresh submitRegistration.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (error instanceof SocketTimeoutException) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitle("Connection Timeout");
                    alertDialog.setMessage(activity.getString(R.string.error_msg));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok));
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener((AlertDialogBuilder.DialogButtonListener) builder -> activity.finishAffinity());
                    alertDialog.setNegativeListener(builder -> {
                        submitRegistration();
                        alertDialog.closeDialog();
                    });
                    alertDialog.show();

                } else if (error instanceof com.android.volley.NoConnectionError) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitle("Check your internet connection");
                    alertDialog.setMessage(activity.getString(R.string.internet_error_msg));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok));
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener((AlertDialogBuilder.DialogButtonListener) builder -> activity.finishAffinity());
                    alertDialog.setNegativeListener(builder -> {
                        submitRegistration();
                        alertDialog.closeDialog();
                    });

                    alertDialog.show();
                } else if (error instanceof java.io.IOException) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitle("Check your internet connection");
                    alertDialog.setMessage(activity.getString(R.string.internet_error_msg));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok));
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener((AlertDialogBuilder.DialogButtonListener) builder -> activity.finishAffinity());
                    alertDialog.setNegativeListener(builder -> {
                        submitRegistration();
                        alertDialog.closeDialog();
                    });

                    alertDialog.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + error.getLocalizedMessage());
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitle("Network Error : " + error.getLocalizedMessage());
                    alertDialog.setMessage(activity.getString(R.string.error_msg));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok));
                    alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setPositiveListener((AlertDialogBuilder.DialogButtonListener) builder -> activity.finishAffinity());
                    alertDialog.setNegativeListener(builder -> {
                        submitRegistration();
                        alertDialog.closeDialog();
                    });
                    alertDialog.show();
                }
            }
        });
    }
}
