/*
 * Drives a registration form for a transporter account. It binds the form views, checks each field
 * as focus leaves it, asks the server whether the mobile number, PAN number and email already
 * exist, applies a referral code, and finally posts the whole form. The location fields form a
 * four-level cascade of spinners (state, district, city, area): picking a real entry at one level
 * stores its id and fetches the next level's list, while returning to the placeholder clears the
 * levels below. Every server call follows the same shape: show the shared progress dialog, enqueue
 * a Retrofit POST, dismiss the dialog when the call ends, and act on flags in the JSON reply. On
 * an HTTP error or a network failure, each call shows a dialog whose confirm button repeats the
 * call and whose cancel button calls finishAffinity. validateForm must pass before
 * submitRegistration runs, and a saved registration stores temporary login details in preferences
 * and opens the document upload screen.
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

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.session.PrefsManager;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.Activity.UploadDocumentActivity;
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
 * The listeners and callbacks read and write the form's state directly through instance fields.
 * These hold the views bound in onCreateView, the parallel name and id lists for the four
 * spinners, the chosen ids, the chosen service categories and referId. The spinners and the
 * spinner error labels are static, so every instance of this fragment shares them.
 */
public class TruckSupplierRegistrationFragment extends Fragment {
    /**
     * Set when the fragment attaches and cleared in onDetach, so it is null while the fragment is
     * detached. hideKeyboard calls getContext() and does not use this field.
     */
    Context context;
    MaterialEditText transporterNameField;
    MaterialEditText firstNameField;
    MaterialEditText lastNameField;
    MaterialEditText mobileNoField;
    MaterialEditText emailField;
    MaterialEditText address1Field;
    MaterialEditText address2Field;
    MaterialEditText panNoField;
    Button createAccountButton;
    /**
     * Static, so each call to onCreateView overwrites these with its own views. Code that reaches
     * them through another instance sees whichever views were inflated last.
     */
    static Spinner stateSpinner;
    static Spinner citySpinner;
    static Spinner districtSpinner;
    static Spinner areaSpinner;
    ProgressBar progressBar;
    /**
     * Public static labels, one under each spinner. validateForm shows them, and each spinner's
     * listener hides its own label once a real entry (position above 0) is picked.
     */
    public static TextView stateErrorView, cityErrorView, districtErrorView, areaErrorView;
    MaterialEditText referralCodeField;
    Button applyReferralButton;

    TextView termsErrorText;
    CheckBox termsCheckBox;
    TextView termsText;

    TextView categoryErrorText;
    CheckBox allCategoriesCheckBox;
    CheckBox fullTruckCheckBox;
    CheckBox partLoadCheckBox;
    CheckBox courierCheckBox;

    ProgressDialog progressDialog;

    /**
     * validateForm fills this from the three service checkboxes and submitRegistration reads it.
     * onCreateAccountClicked clears it first, so a repeated tap does not append the labels again.
     */
    ArrayList<String> selectedCategories = new ArrayList<>();
    /**
     * Holds the id of the entry chosen in each spinner; "0" means nothing is chosen and matches
     * the id stored at placeholder position 0 of each id list. Only selectedAreaId goes into the
     * registration request. The other three choose the next lookup and let a reloaded list restore
     * its earlier selection.
     */
    String selectedStateId = "0", selectedDistrictId = "0", selectedCityId = "0", selectedAreaId = "0";
    /**
     * Each name list runs in parallel with the id list below it: index i of stateNames is shown in
     * the spinner, and index i of stateIds is the server id for that entry. Index 0 holds the
     * placeholder text and the id "0". Districts, cities and areas are paired the same way.
     */
    ArrayList<String> stateNames = new ArrayList<>();
    ArrayList<String> stateIds = new ArrayList<>();
    ArrayList<String> districtNames = new ArrayList<>();
    ArrayList<String> districtIds = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<>();
    ArrayList<String> cityIds = new ArrayList<>();
    ArrayList<String> areaNames = new ArrayList<>();
    ArrayList<String> areaIds = new ArrayList<>();

    /**
     * Stays 0 until applyReferralCode receives IsRefer true, after which it holds the server's
     * ReferId. submitRegistration sends whatever value it holds at that moment.
     */
    int referId = 0;
    /**
     * Set from getActivity() in onCreateView. It is the Context for the dialogs, toasts and
     * spinner adapters, and the target of finishAffinity and logoutUser in the error paths.
     */
    Activity activity = null;

    // Loads the app's native library when the class is first used.
    static {
        System.loadLibrary("native-lib");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host context from onAttach until onDetach clears it.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, the container only supplies layout parameters and the fragment
        // framework adds the returned view itself.
        View view = inflater.inflate(R.layout.truck_supplier_registration, container, false);
        // activity must be set before loadStates runs further down, because the progress dialog
        // and every callback use it.
        activity = getActivity();
        // When setLocale returns false, nothing in the block below runs. The inflated layout is
        // returned with no views bound, no listeners and no states request, so the form does
        // nothing.
        boolean isLoaded = AppUtil.setLocale(requireActivity());
        if (isLoaded) {
            // Creates the preferences wrapper on demand. It is read a few lines below through
            // getIsRegister, and later in applyReferralCode and submitRegistration.
            if (AppUtil.prefs == null) {
                AppUtil.prefs = new PrefsManager(activity);
            }

            createAccountButton = (Button) view.findViewById(R.id.createAccount);
            stateSpinner = (Spinner) view.findViewById(R.id.tspinnerState);
            districtSpinner = (Spinner) view.findViewById(R.id.tspinnerDistrict);
            citySpinner = (Spinner) view.findViewById(R.id.tspinnerCity);
            areaSpinner = (Spinner) view.findViewById(R.id.tspinnerArea);

            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            stateErrorView = (TextView) view.findViewById(R.id.stateError);
            districtErrorView = (TextView) view.findViewById(R.id.districtError);
            cityErrorView = (TextView) view.findViewById(R.id.cityError);
            areaErrorView = (TextView) view.findViewById(R.id.areaError);

            transporterNameField = (MaterialEditText) view.findViewById(R.id.transporter_name);
            // Each focus handler validates only when focus leaves its field (hasFocus false). The
            // handlers show an error text in red but block nothing, because validateForm repeats
            // the checks when the user submits.
            transporterNameField.setOnFocusChangeListener((view1, theFocus) -> onTransporterNameFocusChanged(view1, theFocus));
            firstNameField = (MaterialEditText) view.findViewById(R.id.tfirst_name);
            firstNameField.setOnFocusChangeListener((view1, theFocus) -> onFirstNameFocusChanged(view1, theFocus));
            lastNameField = (MaterialEditText) view.findViewById(R.id.tlast_name);
            lastNameField.setOnFocusChangeListener((view1, theFocus) -> onLastNameFocusChanged(view1, theFocus));
            emailField = (MaterialEditText) view.findViewById(R.id.temail_id);
            emailField.setOnFocusChangeListener((view1, theFocus) -> onEmailFocusChanged(view1, theFocus));
            mobileNoField = (MaterialEditText) view.findViewById(R.id.tmobile_no);
            // The number is filled in before addTextChangedListener below, so writing it into the
            // field does not fire the watcher and no existence check runs for the stored number.
            if(AppUtil.prefs.getIsRegister()) {
                mobileNoField.setText(AppUtil.prefs.getNewMobileNo());
            }
            address1Field = (MaterialEditText) view.findViewById(R.id.taddress1);
            address1Field.setOnFocusChangeListener((view1, theFocus) -> onAddressFocusChanged(view1, theFocus));
            address2Field = (MaterialEditText) view.findViewById(R.id.taddress2);
            panNoField = (MaterialEditText) view.findViewById(R.id.tpanNo);
            termsErrorText = (TextView) view.findViewById(R.id.checkBoxError);
            // The terms checkbox has no listener of its own. Ticking it does not hide
            // termsErrorText until the next tap on create account runs validateForm.
            termsCheckBox = (CheckBox) view.findViewById(R.id.tcheckBox);

            categoryErrorText = (TextView) view.findViewById(R.id.transporterCategoryError);
            allCategoriesCheckBox = (CheckBox) view.findViewById(R.id.chAll);
            fullTruckCheckBox = (CheckBox) view.findViewById(R.id.chFTS);
            partLoadCheckBox = (CheckBox) view.findViewById(R.id.chPTS);
            courierCheckBox = (CheckBox) view.findViewById(R.id.chCS);

            // The "all" box sets the other three through onAllCategoriesChanged. The three single
            // boxes only hide the category error, and changing them does not update the "all" box.
            allCategoriesCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> onAllCategoriesChanged(compoundButton, isChecked));
            fullTruckCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> onFullTruckChanged(compoundButton, isChecked));
            partLoadCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> onPartLoadChanged(compoundButton, isChecked));
            courierCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> onCourierChanged(compoundButton, isChecked));

            // Runs after every edit. The trimmed text is tested after each change, and once it is
            // a ten-digit number starting with 6 to 9 the server is asked whether that number is
            // already registered.
            mobileNoField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // matches() needs the whole string to fit. "9876543210" passes and starts a
                    // check, "5876543210" fails on its first digit, and "98765432101" fails on
                    // length. An edit that produces another valid number sends a new request.
                    if (Objects.requireNonNull(mobileNoField.getText()).toString().trim().matches("^[6-9][0-9]{9}")) {
                        checkMobileExists();
                    }
                }
            });

            // Works like the mobile watcher, but for the PAN number: checkPanExists runs once the
            // trimmed text is five letters, four digits and one letter.
            panNoField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The pattern does not enforce case, so "abcde1234f" matches as well as
                    // "ABCDE1234F". Nine or eleven characters fail, so no request is sent until
                    // the text has the full shape.
                    if (Objects.requireNonNull(panNoField.getText()).toString().trim().matches("[a-zA-Z]{5}\\d{4}[a-zA-Z]")) {
                        checkPanExists();
                    }

                }
            });

            // Only the state list is fetched up front. Districts, cities and areas load later,
            // each one when a selection is made at the level above it.
            loadStates();

            // Hides a soft keyboard that a text field left open when the spinner is touched.
            // Returning false leaves the touch unconsumed, so the spinner still opens its
            // dropdown. The district, city and area spinners below use the same listener.
            stateSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    hideKeyboard(view);
                    return false;
                }
            });


            districtSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    hideKeyboard(view);
                    return false;
                }
            });


            citySpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    hideKeyboard(view);
                    return false;
                }
            });


            areaSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    hideKeyboard(view);
                    return false;
                }
            });


            // Top of the cascade. A real state stores its id and fetches that state's districts.
            // The placeholder resets each lower id to "0" and removes the lower adapters, which
            // leaves those spinners at position -1, and validateForm then reports them.
            stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i > 0) {
                        stateErrorView.setVisibility(View.GONE);
                        // Example: with stateIds ["0","12","15"], choosing position 2 stores "15",
                        // and loadDistricts sends that id.
                        selectedStateId = stateIds.get(i);
                        loadDistricts();
                    } else if (i == 0) {
                        selectedDistrictId = "0";
                        selectedCityId = "0";
                        selectedAreaId = "0";

                        // A null adapter empties the lower spinners, so a district, city or area
                        // from the previous state cannot stay selected.
                        districtSpinner.setAdapter(null);
                        citySpinner.setAdapter(null);
                        areaSpinner.setAdapter(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });


            // Second level. A real district stores its id and loads its cities. The placeholder
            // resets the city and area ids and empties those two spinners, and leaves the chosen
            // state as it is.
            districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i > 0) {
                        districtErrorView.setVisibility(View.GONE);
                        selectedDistrictId = districtIds.get(i);
                        loadCities();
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


            // Third level. A real city stores its id and loads its areas. The placeholder resets
            // only the area.
            citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i > 0) {
                        cityErrorView.setVisibility(View.GONE);
                        selectedCityId = cityIds.get(i);
                        loadAreas();
                    } else if (i == 0) {
                        selectedAreaId = "0";
                        areaSpinner.setAdapter(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });


            // Last level, with nothing below it to load. Position 0 does nothing here, so an area
            // id picked earlier stays in selectedAreaId. validateForm still rejects position 0
            // through getSelectedItemPosition.
            areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i > 0) {
                        areaErrorView.setVisibility(View.GONE);
                        // This is the one location id that submitRegistration passes to the
                        // request builder.
                        selectedAreaId = areaIds.get(i);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });


            // The tap goes to onCreateAccountClicked, which clears the category list and then runs
            // validateForm. The registration request is sent only if every check there passes.
            createAccountButton.setOnClickListener(view1 -> onCreateAccountClicked(view1));

            referralCodeField = (MaterialEditText) view.findViewById(R.id.referralCode);
            applyReferralButton = (Button) view.findViewById(R.id.btnApplyReferral);
            // Applying a referral is a separate step from registering: an accepted code sets
            // referId, and the later registration request carries it.
            applyReferralButton.setOnClickListener(view1 -> onApplyReferralClicked(view1));

            termsText = view.findViewById(R.id.chkTxt);
            // Without a movement method, links inside the terms text would be displayed but would
            // not respond to taps.
            termsText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return view;
    }

    /**
     * Fetches the areas of selectedCityId and rebuilds the area spinner from them. A city
     * selection calls it, and so do the retry buttons of its own error dialogs; each retry reads
     * selectedCityId again.
     */
    private void loadAreas() {
        // One ProgressDialog is created lazily and shared by every request method in this class.
        // Because it is shared, the first reply to arrive dismisses it even while another request
        // is still pending.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // The dialog is shown only while the host activity is not finishing, but the request below
        // is sent either way. requireActivity() throws IllegalStateException if the fragment has
        // no activity.
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        // The city id is the third argument and the first two are null. The resulting body is
        // posted to the areasByCityId path through the generic postRequest method.
        JsonObject requestBody = new ApiRequestBuilder().buildCityRequest(null, null, selectedCityId);
        Call<JsonObject> call = ApiClient.getClient().create(ApiService.class).postRequest(ConfigForAPIURL.areasByCityId, requestBody);

        // enqueue sends the request asynchronously. Retrofit later calls exactly one of onResponse
        // or onFailure.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> apiCall, Response<JsonObject> response) {
                // The dialog is closed before any branch runs, so it disappears on success, on
                // server-side errors and on parse failures alike.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // body() is read before the status test. Retrofit returns null here for replies
                // outside 2xx, but body is used only in the 200 branch.
                JsonObject body = response.body();

                // Only HTTP 200 is parsed. Any other status, other 2xx codes included, shows the
                // error dialog, whose title is the reason phrase followed by " - " and the code.
                if (response.code() == 200) {
                    try {
                        // decryptResponse turns the Gson body into the org.json object whose flags
                        // are read below. If IsValid is false, the server's Message is shown. If
                        // IsValid is true but IsAuthorisedUser is false, the user is logged out.
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(body);
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                // The old lists are replaced with new ones rather than cleared, so
                                // the new adapter built in setupAreaSpinner receives the fresh
                                // data.
                                areaNames = new ArrayList<>();
                                areaIds = new ArrayList<>();

                                // The Areas value is read with getString and parsed a second time
                                // as a JSON array, so both a nested array and text holding an
                                // array are accepted. A missing key throws JSONException.
                                JSONArray areasArray = new JSONArray(jsonObject.getString("Areas"));
                                // The placeholder goes in first with id "0", so list positions
                                // line up with the listener's i > 0 test. Example: two areas from
                                // the server give names [placeholder, A, B] and ids ["0", idA,
                                // idB].
                                areaNames.add(getString(R.string.select_area_field));
                                areaIds.add("0");
                                for (int i = 0; i < areasArray.length(); i++) {
                                    JSONObject areaObject = areasArray.getJSONObject(i);
                                    areaNames.add(areaObject.getString("Name"));
                                    areaIds.add(areaObject.getString("Id"));
                                }
                                // Builds the adapter from the new lists. If an area was chosen
                                // earlier, the spinner moves back to it.
                                setupAreaSpinner();
                            } else {
                                // A valid reply that marks the user as unauthorised ends the
                                // session: logoutUser runs, the server message is shown, and
                                // finishAffinity finishes this activity and those below it in the
                                // task that share its affinity.
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // For an HTTP error, confirm calls loadAreas again and then dismisses the
                    // dialog, while cancel calls finishAffinity and leaves the form.
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText(response.message() + " - " + response.code());
                    alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadAreas();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> apiCall, Throwable throwable) {
                if (progressDialog.isShowing()) {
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
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadAreas();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                } else if (throwable instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadAreas();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                } else if (throwable instanceof IOException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadAreas();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                } else {
                    // A call that was deliberately cancelled only logs a line and shows nothing.
                    // Any other throwable gets a dialog whose title carries its localized message.
                    if (apiCall.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + throwable.getLocalizedMessage());

                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                        alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                        alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                        alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                        alertDialogBuilder.showCancelButton(true);

                        alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });

                        alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadAreas();
                                alertDialogBuilder.dismissWithAnimation();
                            }
                        });

                        alertDialogBuilder.show();
                    }
                }
            }
        });
    }

    /**
     * Fetches the cities of selectedDistrictId into cityNames and cityIds and rebuilds the city
     * spinner. Picking a district calls it, and its error dialogs call it again on confirm.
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

        // buildDistrictRequest carries the district id as its third argument, and the body is
        // posted to citiesByDistrictId.
        JsonObject requestBody = new ApiRequestBuilder().buildDistrictRequest(null, null, selectedDistrictId);
        Call<JsonObject> call = ApiClient.getClient().create(ApiService.class).postRequest(ConfigForAPIURL.citiesByDistrictId, requestBody);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> apiCall, Response<JsonObject> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                JsonObject body = response.body();

                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(body);
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                cityNames = new ArrayList<>();
                                cityIds = new ArrayList<>();

                                // Cities arrive under the key Cities. The list starts with the
                                // select-city placeholder and id "0", followed by one entry per
                                // array element in the server's order.
                                JSONArray citiesArray = new JSONArray(jsonObject.getString("Cities"));
                                cityNames.add(getString(R.string.select_city_field));
                                cityIds.add("0");
                                for (int i = 0; i < citiesArray.length(); i++) {
                                    JSONObject cityObject = citiesArray.getJSONObject(i);
                                    cityNames.add(cityObject.getString("Name"));
                                    cityIds.add(cityObject.getString("Id"));
                                }

                                // setupCitySpinner restores selectedCityId when it is not "0" by
                                // finding its position in the new ids. Example: ids ["0","7","9"]
                                // with selectedCityId "9" select position 2.
                                setupCitySpinner();
                            } else {
                                // As in the other loaders, an unauthorised reply logs the user out
                                // and finishes the activities instead of showing the city list.
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // For an HTTP error while loading cities, confirm reloads the cities of the
                    // current district and cancel calls finishAffinity.
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText(response.message() + " - " + response.code());
                    alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadCities();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> apiCall, Throwable throwable) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Timeouts, connection errors, other I/O errors and the remaining failures are
                // split as in loadAreas, each with its own dialog title. The confirm button of
                // each dialog repeats loadCities.
                if (throwable instanceof SocketTimeoutException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText("Connection Timeout");
                    alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadCities();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                } else if (throwable instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadCities();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                } else if (throwable instanceof IOException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadCities();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                } else {
                    if (apiCall.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + throwable.getLocalizedMessage());

                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                        alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                        alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                        alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                        alertDialogBuilder.showCancelButton(true);

                        alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });

                        alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadCities();
                                alertDialogBuilder.dismissWithAnimation();
                            }
                        });

                        alertDialogBuilder.show();
                    }
                }
            }
        });
    }

    /**
     * Fetches the districts of selectedStateId. The state spinner calls it when a real state is
     * picked, and the retry buttons below call it again.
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

        // The state id is the third argument of buildStateRequest, and the body is posted to
        // districtsByStateId.
        JsonObject requestBody = new ApiRequestBuilder().buildStateRequest(null, null, selectedStateId);
        Call<JsonObject> call = ApiClient.getClient().create(ApiService.class).postRequest(ConfigForAPIURL.districtsByStateId, requestBody);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> apiCall, Response<JsonObject> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                JsonObject body = response.body();

                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(body);
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                districtNames = new ArrayList<>();
                                districtIds = new ArrayList<>();

                                // The local variable is named stateArray, but it holds the
                                // Districts entries. Each element supplies one Name and one Id,
                                // appended after the select-district placeholder.
                                JSONArray stateArray = new JSONArray(jsonObject.getString("Districts"));
                                districtNames.add(getString(R.string.select_district_field));
                                districtIds.add("0");
                                for (int i = 0; i < stateArray.length(); i++) {
                                    JSONObject districtObject = stateArray.getJSONObject(i);
                                    districtNames.add(districtObject.getString("Name"));
                                    districtIds.add(districtObject.getString("Id"));
                                }

                                // Setting a new district adapter here replaces whatever list the
                                // district spinner showed for the previous state.
                                setupDistrictSpinner();
                            } else {
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-200 reply offers to reload the districts. The chosen state is not
                    // changed, so a retry fetches the same state's districts.
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText(response.message() + " - " + response.code());
                    alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadDistricts();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> apiCall, Throwable throwable) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Failures follow the same four-way split as the other loaders, and the confirm
                // button of each dialog repeats loadDistricts.
                if (throwable instanceof SocketTimeoutException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText("Connection Timeout");
                    alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadDistricts();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                } else if (throwable instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadDistricts();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                } else if (throwable instanceof IOException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadDistricts();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                } else {
                    if (apiCall.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + throwable.getLocalizedMessage());

                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                        alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                        alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                        alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                        alertDialogBuilder.showCancelButton(true);

                        alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });

                        alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadDistricts();
                                alertDialogBuilder.dismissWithAnimation();
                            }
                        });

                        alertDialogBuilder.show();
                    }
                }
            }
        });
    }

    /**
     * The first request of the screen, sent from onCreateView. It needs no selection, so the body
     * comes from buildBalanceRequest with two nulls and is posted to the states path.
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

        JsonObject requestBody = new ApiRequestBuilder().buildBalanceRequest(null, null);
        Call<JsonObject> call = ApiClient.getClient().create(ApiService.class).postRequest(ConfigForAPIURL.states, requestBody);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> apiCall, Response<JsonObject> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                JsonObject body = response.body();

                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(body);
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                // On success, stateNames and stateIds are rebuilt with the
                                // select-state placeholder first. setupStateSpinner then restores
                                // selectedStateId if it is not "0", which matters when a retry
                                // reloads the list after a state was picked.
                                stateNames = new ArrayList<>();
                                stateIds = new ArrayList<>();

                                JSONArray stateArray = new JSONArray(jsonObject.getString("States"));
                                stateNames.add(getString(R.string.select_state_field));
                                stateIds.add("0");
                                for (int i = 0; i < stateArray.length(); i++) {
                                    JSONObject stateObject = stateArray.getJSONObject(i);
                                    stateNames.add(stateObject.getString("Name"));
                                    stateIds.add(stateObject.getString("Id"));
                                }
                                setupStateSpinner();
                            } else {
                                // An unauthorised reply here finishes the activities before any
                                // location can be chosen.
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // If the states request returns an HTTP error, confirm tries again and cancel
                    // calls finishAffinity. The other spinners stay empty until states load,
                    // because each lower list is fetched only after a selection.
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText(response.message() + " - " + response.code());
                    alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadStates();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> apiCall, Throwable throwable) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Network failures for the state list use the same dialogs as the other loaders,
                // and each dialog retries loadStates.
                if (throwable instanceof SocketTimeoutException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText("Connection Timeout");
                    alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadStates();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                } else if (throwable instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadStates();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                } else if (throwable instanceof IOException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadStates();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                } else {
                    if (apiCall.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + throwable.getLocalizedMessage());

                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                        alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                        alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                        alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                        alertDialogBuilder.showCancelButton(true);

                        alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });

                        alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadStates();
                                alertDialogBuilder.dismissWithAnimation();
                            }
                        });

                        alertDialogBuilder.show();
                    }
                }
            }
        });
    }

    /**
     * Asks the server whether the entered email is already registered. onEmailFocusChanged
     * triggers it once the email is well formed, and on a match the field is emptied so that
     * another address must be entered.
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

        // The email is read when the request is built, so a retry after an error reads the field
        // again and checks whatever it then holds.
        String email = Objects.requireNonNull(emailField.getText()).toString().trim();
        JsonObject requestBody = new ApiRequestBuilder().buildEmailRequest(email);
        Call<JsonObject> call = ApiClient.getClient().create(ApiService.class).postRequest(ConfigForAPIURL.CheckEmailExist, requestBody);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> apiCall, Response<JsonObject> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                JsonObject body = response.body();

                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(body);
                        // This reply is not checked for IsAuthorisedUser. IsValid false shows the
                        // server message, and IsValid true with IsExistEmail false does nothing.
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsExistEmail")) {
                                // The email field has no TextWatcher, so clearing it starts no
                                // further request. An error appears again only when focus leaves
                                // the empty field.
                                emailField.setText("");
                                Toast.makeText(activity, getString(R.string.Email_ID_exist), Toast.LENGTH_LONG).show();

                            }
                        } else {
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // For an HTTP error during the email check, confirm repeats the check and
                    // cancel calls finishAffinity.
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText(response.message() + " - " + response.code());
                    alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            checkEmailExists();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> apiCall, Throwable throwable) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The failure branches match those of the loaders, and each confirm button repeats
                // checkEmailExists.
                if (throwable instanceof SocketTimeoutException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText("Connection Timeout");
                    alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            checkEmailExists();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                } else if (throwable instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            checkEmailExists();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                } else if (throwable instanceof IOException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            checkEmailExists();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                } else {
                    if (apiCall.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + throwable.getLocalizedMessage());

                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                        alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                        alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                        alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                        alertDialogBuilder.showCancelButton(true);

                        alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });

                        alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                checkEmailExists();
                                alertDialogBuilder.dismissWithAnimation();
                            }
                        });

                        alertDialogBuilder.show();
                    }
                }
            }
        });
    }

    /**
     * Asks whether the mobile number is already in use as a user name, through
     * buildUserNameRequest and the checkUserNameExist path. The mobile TextWatcher calls it each
     * time the text becomes a valid ten-digit number.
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

        // Trimmed here to match the trimmed text that the watcher tested.
        String mobileNo = Objects.requireNonNull(mobileNoField.getText()).toString().trim();
        JsonObject requestBody = new ApiRequestBuilder().buildUserNameRequest(mobileNo);
        Call<JsonObject> call = ApiClient.getClient().create(ApiService.class).postRequest(ConfigForAPIURL.checkUserNameExist, requestBody);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> apiCall, Response<JsonObject> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                JsonObject body = response.body();

                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(body);
                        if (jsonObject.getBoolean("IsValid")) {
                            // When IsExistUserName is true, the number is wiped and a toast gives
                            // the reason.
                            if (jsonObject.getBoolean("IsExistUserName")) {
                                // setText("") fires the mobile TextWatcher again, but the empty
                                // text fails the ten-digit pattern, so no new request is sent.
                                mobileNoField.setText("");
                                Toast.makeText(activity, getString(R.string.mobile_no_exist), Toast.LENGTH_LONG).show();

                            }
                        } else {
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // For an HTTP error, confirm repeats the check with the field's current text
                    // and cancel calls finishAffinity.
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText(response.message() + " - " + response.code());
                    alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            checkMobileExists();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> apiCall, Throwable throwable) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Failure handling matches checkEmailExists, with checkMobileExists as the retry.
                if (throwable instanceof SocketTimeoutException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText("Connection Timeout");
                    alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            checkMobileExists();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                } else if (throwable instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            checkMobileExists();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                } else if (throwable instanceof IOException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            checkMobileExists();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                } else {
                    if (apiCall.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + throwable.getLocalizedMessage());

                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                        alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                        alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                        alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                        alertDialogBuilder.showCancelButton(true);

                        alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });

                        alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                checkMobileExists();
                                alertDialogBuilder.dismissWithAnimation();
                            }
                        });

                        alertDialogBuilder.show();
                    }
                }
            }
        });
    }

    /**
     * Checks whether the PAN number is already registered. The PAN TextWatcher calls it once the
     * text is five letters, four digits and one letter.
     */
    private void checkPanExists() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        // The number is sent trimmed and in the case the user typed it; nothing here converts it
        // to upper case.
        String panNo = Objects.requireNonNull(panNoField.getText()).toString().trim();
        JsonObject requestBody = new ApiRequestBuilder().buildPanNumberRequest(panNo);
        Call<JsonObject> call = ApiClient.getClient().create(ApiService.class).postRequest(ConfigForAPIURL.checkPANNoExist, requestBody);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> apiCall, Response<JsonObject> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Held as a JsonElement because only its toString() is used below.
                JsonElement body = response.body();

                if (response.code() == 200) {
                    try {
                        // This reply is parsed from the body's text with org.json directly, not
                        // through decryptResponse.
                        JSONObject jsonObject = new JSONObject(body.toString());
                        if (jsonObject.getBoolean("IsValid")) {
                            // When IsExistPANNo is true, the field is cleared. That fires the PAN
                            // watcher again, but the empty text fails the pattern, so no new
                            // request starts.
                            if (jsonObject.getBoolean("IsExistPANNo")) {
                                panNoField.setText("");
                                Toast.makeText(activity, getString(R.string.pan_no_exist), Toast.LENGTH_LONG).show();

                            }
                        } else {
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // For an HTTP error, confirm retries the PAN check and cancel calls
                    // finishAffinity.
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText(response.message() + " - " + response.code());
                    alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            checkPanExists();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> apiCall, Throwable throwable) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The failure dialogs match those of the other checks, and each retries
                // checkPanExists.
                if (throwable instanceof SocketTimeoutException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText("Connection Timeout");
                    alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            checkPanExists();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                } else if (throwable instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            checkPanExists();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                } else if (throwable instanceof IOException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            checkPanExists();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                } else {
                    if (apiCall.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + throwable.getLocalizedMessage());

                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                        alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                        alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                        alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                        alertDialogBuilder.showCancelButton(true);

                        alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });

                        alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                checkPanExists();
                                alertDialogBuilder.dismissWithAnimation();
                            }
                        });

                        alertDialogBuilder.show();
                    }
                }
            }
        });
    }

    /**
     * Sends the referral code to the server and, if it is accepted, fixes it in place.
     * onApplyReferralClicked reaches this after rejecting empty input.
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

        String referCode = Objects.requireNonNull(referralCodeField.getText()).toString().trim();
        // The mobile number comes from preferences through getNewMobileNo, not from mobileNoField,
        // so editing the number in the form does not change what is sent here.
        String mobileNo = AppUtil.prefs.getNewMobileNo();
        JsonObject requestBody = new ApiRequestBuilder().buildReferralRequest(referCode, mobileNo);
        Call<JsonObject> call = ApiClient.getClient().create(ApiService.class).postRequest(ConfigForAPIURL.referCodeExist, requestBody);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> apiCall, Response<JsonObject> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                JsonObject body = response.body();

                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(body);
                        if (jsonObject.getBoolean("IsValid")) {
                            // When IsRefer is true, ReferId is stored, the field and the button
                            // are disabled and the button is relabelled, so the code cannot be
                            // edited or applied again on this screen. getInt throws JSONException
                            // if ReferId is missing, which goes to the catch below.
                            if (jsonObject.getBoolean("IsRefer")) {
                                referId = jsonObject.getInt("ReferId");
                                referralCodeField.setEnabled(false);
                                referralCodeField.setTextColor(Color.parseColor("#000000"));
                                applyReferralButton.setEnabled(false);
                                applyReferralButton.setText(getString(R.string.applied));
                                Toast.makeText(activity, getString(R.string.refer_code_apply_successfully), Toast.LENGTH_SHORT).show();

                            } else {
                                // A refused code is reported with the server message and the field
                                // is cleared, while referId keeps its previous value.
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                referralCodeField.setText("");
                            }
                        } else {
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // For an HTTP error, confirm applies the current code again and cancel calls
                    // finishAffinity.
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText(response.message() + " - " + response.code());
                    alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            applyReferralCode();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> apiCall, Throwable throwable) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Failure handling is the same as elsewhere, retrying applyReferralCode.
                if (throwable instanceof SocketTimeoutException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText("Connection Timeout");
                    alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            applyReferralCode();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                } else if (throwable instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            applyReferralCode();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                } else if (throwable instanceof IOException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            applyReferralCode();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                } else {
                    if (apiCall.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + throwable.getLocalizedMessage());

                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                        alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                        alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                        alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                        alertDialogBuilder.showCancelButton(true);

                        alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });

                        alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                applyReferralCode();
                                alertDialogBuilder.dismissWithAnimation();
                            }
                        });

                        alertDialogBuilder.show();
                    }
                }
            }
        });
    }

    /**
     * Hides the soft keyboard of the window that holds the touched view. HIDE_NOT_ALWAYS leaves
     * the keyboard open if it was shown with SHOW_FORCED.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Checks the transporter name when focus leaves the field. If the trimmed text is empty, the
     * provide-name error shows. Otherwise the name must be 5 to 100 characters of letters, digits,
     * spaces, apostrophes, periods and ampersands. Example: "A & B Co" (8 characters) passes,
     * "Abc" fails on length, and "AB-Logistics" fails on the hyphen.
     */
    private void onTransporterNameFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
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
     * The first name is required and must be 2 to 20 letters, apostrophes, periods or whitespace.
     * "Ab" passes, "A" fails on length, and "A1" fails on the digit.
     */
    private void onFirstNameFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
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
     * The last name is optional. The error shows only when the raw text is not empty and the
     * trimmed text fails the 2-to-20 pattern. Spaces alone count as not empty but trim to "", so "
     * " gets the error.
     */
    private void onLastNameFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
            if (!(Objects.requireNonNull(lastNameField.getText()).toString().trim().matches("^[a-zA-Z'.\\s]{2,20}")) && !(TextUtils.isEmpty(lastNameField.getText().toString()))) {
                lastNameField.setError(getString(R.string.last_name_alphabet));
                lastNameField.setErrorColor(Color.parseColor("#CC0000"));
            }
        }
    }

    /**
     * A well-formed email, tested with Android's Patterns.EMAIL_ADDRESS on the trimmed text,
     * starts the server check instead of setting an error. Emptiness is tested on the untrimmed
     * text, so spaces alone get the wrong-email message.
     */
    private void onEmailFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
            boolean isValidEmail = Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches();
            if (isValidEmail) {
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
     * Address line one is required and must be at least 2 characters after trimming, so "A" fails
     * and "A1" passes. Address line two is not checked anywhere in this class.
     */
    private void onAddressFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
            if (TextUtils.isEmpty(Objects.requireNonNull(address1Field.getText()).toString().trim())) {
                address1Field.setError(getString(R.string.provide_address));
                address1Field.setErrorColor(Color.parseColor("#CC0000"));
            } else if (address1Field.getText().toString().trim().length() < 2) {
                address1Field.setError(getString(R.string.address_alphabet));
                address1Field.setErrorColor(Color.parseColor("#CC0000"));
            }
        }
    }

    /**
     * Stops before any request when the trimmed code is empty or the text is the literal word
     * "null". That comparison uses the untrimmed text, so " null" goes on to applyReferralCode.
     */
    private void onApplyReferralClicked(View view) {
        if (Objects.requireNonNull(referralCodeField.getText()).toString().trim().isEmpty() || referralCodeField.getText().toString().equals("null")) {
            Toast.makeText(activity, getString(R.string.please_insert_referral_code), Toast.LENGTH_SHORT).show();
            return;
        }
        applyReferralCode();
    }

    /**
     * validateForm appends to selectedCategories, so the list is cleared first. Without this, a
     * second tap after an error would send each chosen category twice.
     */
    private void onCreateAccountClicked(View view) {
        selectedCategories.clear();
        validateForm();
    }


    /**
     * Wraps cityNames in a new adapter using the custom_spinner row layout. When selectedCityId is
     * not "0", the spinner moves to that id's position in cityIds, so a reload after a retry shows
     * the earlier choice again.
     */
    private void setupCitySpinner() {
        ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, cityNames);
        citySpinner.setAdapter(cityAdapter);
        if (selectedCityId != null) {
            if (!selectedCityId.equals("0")) {
                citySpinner.setSelection(cityIds.indexOf(selectedCityId));
            }
        }
    }

    /**
     * Works like setupCitySpinner, for areas. Example: areaIds ["0","31","44"] with selectedAreaId
     * "44" select position 2.
     */
    private void setupAreaSpinner() {
        ArrayAdapter<String> areaAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, areaNames);
        areaSpinner.setAdapter(areaAdapter);
        if (selectedAreaId != null) {
            if (!selectedAreaId.equals("0")) {
                areaSpinner.setSelection(areaIds.indexOf(selectedAreaId));
            }
        }
    }

    /**
     * selectedStateId is "0" on the first load, so the state spinner starts on the placeholder.
     */
    private void setupStateSpinner() {
        ArrayAdapter<String> stateAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, stateNames);
        stateSpinner.setAdapter(stateAdapter);
        if (selectedStateId != null) {
            if (!selectedStateId.equals("0")) {
                stateSpinner.setSelection(stateIds.indexOf(selectedStateId));
            }
        }
    }

    /**
     * Rebuilds the district spinner from districtNames. A stored district id is selected again
     * through its index in districtIds.
     */
    private void setupDistrictSpinner() {
        ArrayAdapter<String> districtAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, districtNames);
        districtSpinner.setAdapter(districtAdapter);
        if (selectedDistrictId != null) {
            if (!selectedDistrictId.equals("0")) {
                districtSpinner.setSelection(districtIds.indexOf(selectedDistrictId));
            }
        }
    }

    // Unchecking "all" leaves only the full truck service selected.
    private void onAllCategoriesChanged(CompoundButton compoundButton, boolean isChecked) {
        // setChecked on each box fires that box's own listener, which hides the category error.
        // Calling setChecked with the value a box already has does not fire the listener.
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
     * Any change, checking or unchecking, hides the category error. validateForm shows it again on
     * submit if all three boxes are off.
     */
    private void onFullTruckChanged(CompoundButton compoundButton, boolean isChecked) {
        categoryErrorText.setVisibility(View.GONE);
    }

    private void onPartLoadChanged(CompoundButton compoundButton, boolean isChecked) {
        categoryErrorText.setVisibility(View.GONE);
    }

    private void onCourierChanged(CompoundButton compoundButton, boolean isChecked) {
        categoryErrorText.setVisibility(View.GONE);
    }

    /**
     * Runs every check in turn without stopping at the first failure, so all the errors show at
     * once. Each failing check overwrites focusView, so the last failure in this order gets focus:
     * terms, PAN, categories, state, district, city, area, address, mobile, first name, email,
     * transporter name. Example: if the PAN and the email both fail, the email field gets focus.
     */
    private void validateForm() {
        boolean isError = false;
        View focusView = null;
        // Old errors are cleared first so that fields fixed since the last tap lose their
        // messages. The last name is not cleared here, and neither it nor address line two is
        // checked in this method.
        transporterNameField.setError(null);
        firstNameField.setError(null);
        mobileNoField.setError(null);
        address1Field.setError(null);
        panNoField.setError(null);
        emailField.setError(null);

        // The terms box must be ticked. Its error appears in a separate TextView rather than as a
        // field error.
        if (!termsCheckBox.isChecked()) {
            termsErrorText.setVisibility(View.VISIBLE);
            termsErrorText.setText(getString(R.string.agree_to_condition));
            focusView = termsCheckBox;
            isError = true;
        } else {
            termsErrorText.setVisibility(View.GONE);
        }

        // The PAN number is required and must be five letters, four digits and one letter, the
        // same pattern the watcher uses.
        if (TextUtils.isEmpty(Objects.requireNonNull(panNoField.getText()).toString().trim())) {
            panNoField.setError(getString(R.string.provide_pan_no));
            focusView = panNoField;
            isError = true;
        } else if (!panNoField.getText().toString().trim().matches("[a-zA-Z]{5}\\d{4}[a-zA-Z]")) {
            panNoField.setError(getString(R.string.invalid_pan_no));
            focusView = panNoField;
            isError = true;
        }

        // At least one service must be ticked. When some are, their fixed labels are appended in
        // this order, which is also their order in the request.
        if (!fullTruckCheckBox.isChecked() && !partLoadCheckBox.isChecked() && !courierCheckBox.isChecked()) {
            categoryErrorText.setVisibility(View.VISIBLE);
            categoryErrorText.setText(getText(R.string.please_select_transporter_category_type));
            focusView = fullTruckCheckBox;
            isError = true;
        } else {
            // Example: with full truck and courier ticked, the list becomes ["Full Truck Service",
            // "Courier Services"].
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

        // Position 0 is the placeholder and counts as missing, as does -1, the position of a
        // spinner whose list did not load. Any later position clears the error. The same rule
        // applies to the district, city and area spinners below.
        if (stateSpinner.getSelectedItemPosition() <= 0) {
            stateErrorView.setVisibility(View.VISIBLE);
            stateErrorView.setText(getString(R.string.select_state));
            focusView = stateSpinner;
            isError = true;
        } else if (stateSpinner.getSelectedItemPosition() > 0) {
            stateErrorView.setVisibility(View.GONE);
        }

        if (districtSpinner.getSelectedItemPosition() <= 0) {
            districtErrorView.setVisibility(View.VISIBLE);
            districtErrorView.setText(getString(R.string.select_district));
            focusView = districtSpinner;
            isError = true;
        } else if (districtSpinner.getSelectedItemPosition() > 0) {
            districtErrorView.setVisibility(View.GONE);
        }

        if (citySpinner.getSelectedItemPosition() <= 0) {
            cityErrorView.setVisibility(View.VISIBLE);
            cityErrorView.setText(getString(R.string.select_city));
            focusView = citySpinner;
            isError = true;
        } else if (citySpinner.getSelectedItemPosition() > 0) {
            cityErrorView.setVisibility(View.GONE);
        }

        if (areaSpinner.getSelectedItemPosition() <= 0) {
            areaErrorView.setVisibility(View.VISIBLE);
            areaErrorView.setText(getString(R.string.select_area));
            focusView = areaSpinner;
            isError = true;
        } else if (areaSpinner.getSelectedItemPosition() > 0) {
            areaErrorView.setVisibility(View.GONE);
        }

        // Same rule as onAddressFocusChanged: required, and at least two characters after
        // trimming.
        if (TextUtils.isEmpty(Objects.requireNonNull(address1Field.getText()).toString().trim())) {
            address1Field.setError(getString(R.string.provide_address));
            focusView = address1Field;
            isError = true;
        } else if (address1Field.getText().toString().trim().length() < 2) {
            address1Field.setError(getString(R.string.address_alphabet));
            focusView = address1Field;
            isError = true;
        }

        // Emptiness is tested on the trimmed text but the pattern on the untrimmed text, so
        // "9876543210 " with a trailing space fails the pattern here.
        if (TextUtils.isEmpty(Objects.requireNonNull(mobileNoField.getText()).toString().trim())) {
            mobileNoField.setError(getString(R.string.provide_mobile_no));
            focusView = mobileNoField;
            isError = true;
        } else if (!(mobileNoField.getText().toString().matches("^[6-9][0-9]{9}"))) {
            mobileNoField.setError(getString(R.string.mobile_no_characters));
            focusView = mobileNoField;
            isError = true;
        }

        // This pattern lists a space as well as \s, so it accepts the same characters as the focus
        // check.
        if (TextUtils.isEmpty(Objects.requireNonNull(firstNameField.getText()).toString().trim())) {
            firstNameField.setError(getString(R.string.provide_first_name));
            focusView = firstNameField;
            isError = true;
        } else if (!(firstNameField.getText().toString().trim().matches("^[a-zA-Z '.\\s]{2,20}"))) {
            firstNameField.setError(getString(R.string.first_name_alphabet));
            focusView = firstNameField;
            isError = true;
        }

        // The email must be present and must match Patterns.EMAIL_ADDRESS. Whether it is already
        // registered is not checked again here; that check runs only when focus leaves the field.
        if (TextUtils.isEmpty(Objects.requireNonNull(emailField.getText()).toString().trim())) {
            emailField.setError(getString(R.string.provide_email));
            focusView = emailField;
            isError = true;
        } else {
            boolean isValidEmail = Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches();
            if (!isValidEmail) {
                emailField.setError(getString(R.string.wrong_email_id));
                focusView = emailField;
                isError = true;
            }
        }

        // Checked last, so a bad transporter name takes focus from any other failure.
        if (TextUtils.isEmpty(Objects.requireNonNull(transporterNameField.getText()).toString().trim())) {
            transporterNameField.setError(getString(R.string.provide_transport_name));
            focusView = transporterNameField;
            isError = true;
        } else if (!(transporterNameField.getText().toString().trim().matches("^[a-zA-Z0-9 '.&]{5,100}"))) {
            transporterNameField.setError(getString(R.string.transport_name_characters));
            focusView = transporterNameField;
            isError = true;
        }

        // Every failing check sets focusView, so it is not null whenever isError is true.
        if (isError) {
            focusView.requestFocus();
        } else {
            submitRegistration();
        }
    }

    /**
     * Reads every field, builds the registration body and posts it to addTransporter. On a saved
     * reply, it stores the mobile number and the new login id in preferences and opens
     * UploadDocumentActivity; otherwise it shows the server message. Its error dialogs send the
     * whole form again on confirm.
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

        String transporterName = Objects.requireNonNull(transporterNameField.getText()).toString().trim();
        String transporterFirstName = Objects.requireNonNull(firstNameField.getText()).toString().trim();
        String transporterLastName = Objects.requireNonNull(lastNameField.getText()).toString().trim();
        String transporterMobileNo = Objects.requireNonNull(mobileNoField.getText()).toString().trim();
        String transporterAddress1 = Objects.requireNonNull(address1Field.getText()).toString().trim();
        String transporterAddress2 = Objects.requireNonNull(address2Field.getText()).toString().trim();
        String transporterPanNo = Objects.requireNonNull(panNoField.getText()).toString().trim();
        // Location and IP come from public static fields of RegisterFormActivity. This method
        // reads whatever they hold when it runs.
        String location = RegisterFormActivity.currentLocation;
        String ip = RegisterFormActivity.ipAddress;
        String transporterEmail = Objects.requireNonNull(emailField.getText()).toString().trim();
        // ArrayList.toString gives "[a, b]", and the replacement removes the space after each
        // comma. Example: [Full Truck Service, Courier Services] becomes "[Full Truck
        // Service,Courier Services]", brackets kept.
        String transporterCategory = selectedCategories.toString().replaceAll(", ", ",");
        // Of the four location ids, only selectedAreaId is passed to the request builder.
        String transporterArea = selectedAreaId;

        // The three boolean arguments are fixed as false, true, false. referId is 0 unless a
        // referral code was accepted.
        JsonObject requestBody = new ApiRequestBuilder().buildTransporterRegistrationRequest(transporterName, transporterFirstName, transporterLastName,
                transporterMobileNo, transporterEmail, transporterAddress1, transporterAddress2,
                transporterPanNo, transporterArea, location, ip, transporterCategory,
                false, true, false, referId);

        Call<JsonObject> call = ApiClient.getClient().create(ApiService.class).postRequest(ConfigForAPIURL.addTransporter, requestBody);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> apiCall, Response<JsonObject> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                JsonObject body = response.body();

                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(body);
                        // If IsValid is false, the server message is shown. If IsValid is true and
                        // IsSaved is false, the same Message field is shown without the text
                        // replacements.
                        if (jsonObject.getBoolean("IsValid")) {
                            String message = jsonObject.getString("Message");
                            if (jsonObject.getBoolean("IsSaved")) {
                                // The two replacements add slashes to the server message:
                                // "mobileemail" becomes "mobile/email" and "smsmail" becomes
                                // "sms/mail".
                                message = message.replace("mobileemail", "mobile/email");
                                message = message.replace("smsmail", "sms/mail");
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();

                                // The mobile number is read from the field again after the reply
                                // arrives; it is not the stored copy of the value that was sent.
                                AppUtil.prefs.setTempMobileNumber(Objects.requireNonNull(mobileNoField.getText()).toString().trim());
                                AppUtil.prefs.setTempLoginId(jsonObject.getString("NewLoginId"));

                                // The upload screen is started on top of this one. Neither this
                                // fragment nor its activity is finished here.
                                Intent intent = new Intent(activity, UploadDocumentActivity.class);
                                startActivity(intent);
                            } else {
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    // For an HTTP error on submit, confirm sends the form again with the fields'
                    // current values and cancel calls finishAffinity.
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText(response.message() + " - " + response.code());
                    alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            submitRegistration();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> apiCall, Throwable throwable) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Network failures during submit show the same dialogs as the loaders. Each
                // confirm calls submitRegistration again, which reads the form afresh.
                if (throwable instanceof SocketTimeoutException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText("Connection Timeout");
                    alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            submitRegistration();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                } else if (throwable instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            submitRegistration();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                } else if (throwable instanceof IOException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(activity.getString(R.string.internet_error_msg));
                    alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);

                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });

                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            submitRegistration();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });

                    alertDialogBuilder.show();
                } else {
                    if (apiCall.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + throwable.getLocalizedMessage());

                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                        alertDialogBuilder.setContentText(activity.getString(R.string.error_msg));
                        alertDialogBuilder.setConfirmText(activity.getString(R.string.ok));
                        alertDialogBuilder.setCancelText(activity.getString(R.string.cancel));
                        alertDialogBuilder.showCancelButton(true);

                        alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });

                        alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                submitRegistration();
                                alertDialogBuilder.dismissWithAnimation();
                            }
                        });

                        alertDialogBuilder.show();
                    }
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the context captured in onAttach so that the field no longer refers to the old
        // host after detaching.
        context = null;
    }
}
