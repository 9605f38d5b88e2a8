/*
 * Shows a customer's profile, lets the user edit its basic details and address, and fetches the
 * profile again after each successful save. Every request shows one shared progress dialog, builds
 * a JSON body from the stored login id and session key and enqueues a Retrofit POST; the callbacks
 * here decrypt the reply and branch on its IsValid and authorisation flags. The address editor
 * chains state, district, city and area spinners, where each choice loads the next list and the
 * chosen ids sit in fields with "0" for none. Two checkboxes form a pair whose checked box is
 * posted at once.
 */
package app.broker;

import android.widget.Toast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.session.PrefsManager;

import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.utils.RoundedImageView;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import dialog.AlertDialogBuilder;

/**
 * The views, the four pairs of name and id lists, and the selected ids are all fields. The
 * asynchronous callbacks and click handlers read and replace them long after onCreateView has
 * returned, so they cannot be locals.
 */
public class CustomerProfileFragment extends Fragment {

    static {
        // Runs once, when the class is first initialised and before any instance exists. If the
        // native library cannot be loaded, System.loadLibrary throws, class initialisation fails
        // and the fragment cannot be created at all.
        System.loadLibrary("native-lib");
    }

    /**
     * Set in onCreateView from getActivity and used afterwards for adapters, toasts, alert dialogs
     * and finishAffinity, including inside network callbacks that run after the request returns.
     */
    Activity activity;
    /**
     * Kept between onAttach and onDetach; onDetach sets it back to null.
     */
    Context context;
    LinearLayout basicInfoLayout, basicInfoEditLayout, addressInfoLayout, addressEditLayout;
    /**
     * Public and static, so these four error labels are shared by every instance of the class and
     * can be reached from outside it. Each onCreateView overwrites them with the labels of the
     * newest inflated layout.
     */
    public static TextView stateErrorText, districtErrorText, cityErrorText, areaErrorText;
    TextView firstNameText, lastNameText, mobileNoText, emailText, panNoText, fullNameText, profileMobileText, address1Text, address2Text, pincodeText, countryText, stateText, districtText, cityText, areaText;
    /**
     * Selected ids for the address cascade. "0" is the id that every loader gives its placeholder
     * row, so "0" means nothing is chosen at that level. loadProfile fills them from the saved
     * address, and the set*Adapter methods use them to restore a selection.
     */
    String stateId = "0", districtId = "0", cityId = "0", areaId = "0";
    /**
     * Static like the error labels above, so one set of spinners is shared by all instances and
     * the most recent onCreateView decides which views they are.
     */
    static Spinner stateSpinner, districtSpinner, citySpinner, areaSpinner;
    /**
     * Each level keeps two lists that line up by index: the names feed the adapter, and the id at
     * the same position is the server id for that row. The loaders replace both lists together and
     * always put the placeholder at index 0, so a spinner position can index the id list directly.
     */
    ArrayList<String> stateNames = new ArrayList<>();
    ArrayList<String> stateIds = new ArrayList<>();
    ArrayList<String> districtNames = new ArrayList<>();
    ArrayList<String> districtIds = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<>();
    ArrayList<String> cityIds = new ArrayList<>();
    ArrayList<String> areaNames = new ArrayList<>();
    ArrayList<String> areaIds = new ArrayList<>();
    MaterialEditText firstNameEdit, lastNameEdit, mobileNoEdit, emailEdit, panNoEdit, addressLine1Edit, addressLine2Edit, countryEdit;
    Button editBasicButton, cancelBasicButton, saveBasicButton, addressEditButton, cancelAddressButton, saveAddressButton;
    /**
     * Created lazily by the first request and then reused by every later one. Overlapping requests
     * therefore share it, and whichever reply arrives first hides it.
     */
    ProgressDialog progressDialog;
    ProgressBar progressBar;
    RelativeLayout unverifiedLayout;
    /**
     * Starts from the stored preference and is overwritten by the profile reply. It decides
     * whether the edit buttons appear when the view is created, and whether the PAN field can be
     * edited in showBasicInfoEdit.
     */
    boolean isVerified;
    /**
     * The two boxes act as a pair: checking one unchecks the other and posts the preference at
     * once.
     */
    CheckBox billingPrefCheckBox, quotOpenMarketCheckBox;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the context handed in by the host for the time the fragment is attached.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle baseSavedInstance) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        View rootView = inflater.inflate(R.layout.customer_profile, container, false);
        activity = getActivity();
        // When setLocale returns false, the inflated layout is returned as is: no views are looked
        // up, no listeners are set and no profile request is made.
        if (AppUtil.setLocale(requireActivity())) {
            activity.setTitle(R.string.customer_profile);

            // AppUtil.prefs is a shared static. It is created here when still null because every
            // line below, and every request, reads the login id, session key and flags from it.
            if (AppUtil.prefs == null) {
                AppUtil.prefs = new PrefsManager(activity);
            }

            unverifiedLayout = rootView.findViewById(R.id.unverifiedLayout);
            // The stored flag picks the card background at once. loadProfile later replaces both
            // the flag and the background with what the server reports.
            isVerified = AppUtil.prefs.getIsVerified();
            if (!isVerified) {
                unverifiedLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.profile__background));
            } else {
                unverifiedLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.customer_profile_green_card));
            }

            // Only the stored special flag decides the first visibility. The profile reply decides
            // again from three server flags, so the boxes can appear after a moment even when this
            // hides them.
            boolean isSpecial = AppUtil.prefs.getIsSpacial();
            billingPrefCheckBox = rootView.findViewById(R.id.chBillingPrefTrans);
            quotOpenMarketCheckBox = rootView.findViewById(R.id.chQuotForOpenMarket);
            if (isSpecial) {
                billingPrefCheckBox.setVisibility(View.VISIBLE);
                quotOpenMarketCheckBox.setVisibility(View.VISIBLE);
            } else {
                billingPrefCheckBox.setVisibility(View.GONE);
                quotOpenMarketCheckBox.setVisibility(View.GONE);
            }

            progressBar = rootView.findViewById(R.id.progress_bar);
            fullNameText = rootView.findViewById(R.id.profileFullName);
            profileMobileText = rootView.findViewById(R.id.profileMobileNo);

            RoundedImageView imageView = rootView.findViewById(R.id.profileImageView);
            String profileImg = AppUtil.prefs.getImageUrl();
            // The stored image path counts as missing when it is null, empty or the literal text
            // "null". Either way an image is loaded from liveUrlKey plus a path, with
            // ConfigForAPIURL.images as the fallback path.
            if (profileImg != null && !profileImg.isEmpty() && !profileImg.equals("null")) {
                new AppUtil.ImageLoadTask(imageView).execute(ConfigForAPIURL.liveUrlKey + profileImg);
            } else {
                new AppUtil.ImageLoadTask(imageView).execute(ConfigForAPIURL.liveUrlKey + ConfigForAPIURL.images);
            }

            firstNameText = rootView.findViewById(R.id.firstName);
            firstNameEdit = rootView.findViewById(R.id.firstNameEdit);
            lastNameText = rootView.findViewById(R.id.lastName);
            lastNameEdit = rootView.findViewById(R.id.lastNameEdit);
            mobileNoText = rootView.findViewById(R.id.mobileNo);
            mobileNoEdit = rootView.findViewById(R.id.mobileNoEdit);
            emailText = rootView.findViewById(R.id.emailId);
            emailEdit = rootView.findViewById(R.id.emailIdEdit);
            panNoText = rootView.findViewById(R.id.panNo);
            panNoEdit = rootView.findViewById(R.id.panNoEdit);

            basicInfoEditLayout = rootView.findViewById(R.id.basicInfoEdit);
            // Both sections start in view mode with their edit layouts hidden; the show and hide
            // methods below swap the layouts and their buttons.
            basicInfoEditLayout.setVisibility(View.GONE);
            basicInfoLayout = rootView.findViewById(R.id.basicInfo);
            editBasicButton = rootView.findViewById(R.id.btnBasicInfoEdit);
            saveBasicButton = rootView.findViewById(R.id.btnBasicInfoSave);
            cancelBasicButton = rootView.findViewById(R.id.btnBasicInfoCancel);

            // A verified customer gets no edit button for basic details when the view is created;
            // the address section below follows the same rule.
            if (isVerified) {
                editBasicButton.setVisibility(View.GONE);
            } else {
                editBasicButton.setVisibility(View.VISIBLE);
            }

            // Method references route each click into the handler methods, which ignore the
            // clicked View they are given.
            editBasicButton.setOnClickListener(this::showBasicInfoEdit);
            saveBasicButton.setOnClickListener(this::onSaveBasicClicked);
            cancelBasicButton.setOnClickListener(this::hideBasicInfoEdit);

            address1Text = rootView.findViewById(R.id.address1);
            address2Text = rootView.findViewById(R.id.address2);
            pincodeText = rootView.findViewById(R.id.pincode);
            countryText = rootView.findViewById(R.id.country);
            stateText = rootView.findViewById(R.id.state);
            districtText = rootView.findViewById(R.id.district);
            cityText = rootView.findViewById(R.id.city);
            areaText = rootView.findViewById(R.id.area);
            addressLine1Edit = rootView.findViewById(R.id.addressLine1Edit);
            addressLine2Edit = rootView.findViewById(R.id.addressLine2Edit);
            countryEdit = rootView.findViewById(R.id.countryEdit);
            stateSpinner = rootView.findViewById(R.id.stateEdit);
            stateErrorText = rootView.findViewById(R.id.stateError);
            districtSpinner = rootView.findViewById(R.id.districtEdit);
            districtErrorText = rootView.findViewById(R.id.districtError);
            citySpinner = rootView.findViewById(R.id.cityEdit);
            cityErrorText = rootView.findViewById(R.id.cityError);
            areaSpinner = rootView.findViewById(R.id.areaEdit);
            areaErrorText = rootView.findViewById(R.id.areaError);

            addressEditLayout = rootView.findViewById(R.id.addressInfoEditLayout);
            addressEditLayout.setVisibility(View.GONE);
            addressInfoLayout = rootView.findViewById(R.id.addressInfoLayout);
            addressEditButton = rootView.findViewById(R.id.btnAddInfoEdit);
            saveAddressButton = rootView.findViewById(R.id.btnAddressInfoSave);
            cancelAddressButton = rootView.findViewById(R.id.btnAddressInfoCancel);

            if (isVerified) {
                addressEditButton.setVisibility(View.GONE);
            } else {
                addressEditButton.setVisibility(View.VISIBLE);
            }

            addressEditButton.setOnClickListener(this::showAddressEdit);

            // Selections made by code also reach this listener, for example setSelection in
            // setStateAdapter. That is how a saved address is rebuilt: the restored state loads
            // districts, setDistrictAdapter restores districtId, which loads cities, and the same
            // happens down to the area.
            stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // A real state removes the lower adapters and starts the district request, so
                    // a district list that fails to load leaves no district, city or area of an
                    // earlier state to be saved. The placeholder resets every lower level to "0"
                    // and removes the lower adapters too. Negative positions fall through both
                    // branches and change nothing.
                    if (pos > 0) {
                        stateErrorText.setVisibility(View.GONE);
                        // The position indexes the id list directly because both lists were built
                        // from the same reply. For example, with stateIds ["0", "12", "27"] and
                        // pos 2, stateId becomes "27".
                        stateId = stateIds.get(pos);
                        districtSpinner.setAdapter(null);
                        citySpinner.setAdapter(null);
                        areaSpinner.setAdapter(null);
                        loadDistricts();
                    } else if (pos == 0) {
                        districtId = "0";
                        cityId = "0";
                        areaId = "0";
                        districtSpinner.setAdapter(null);
                        citySpinner.setAdapter(null);
                        areaSpinner.setAdapter(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing here
                }
            });

            districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Same cascade one level down. A real district removes city and area and
                    // loads its cities, and the placeholder clears city and area.
                    if (pos > 0) {
                        districtErrorText.setVisibility(View.GONE);
                        // districtIds comes from the latest district reply, and this listener only
                        // fires once the adapter built from that same reply has been set, so pos
                        // lines up with the list.
                        districtId = districtIds.get(pos);
                        citySpinner.setAdapter(null);
                        areaSpinner.setAdapter(null);
                        loadCities();
                    } else if (pos == 0) {
                        cityId = "0";
                        areaId = "0";
                        citySpinner.setAdapter(null);
                        areaSpinner.setAdapter(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing here
                }
            });

            citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A real city removes the area adapter and loads its areas. The placeholder
                    // clears the area id and removes the area adapter.
                    if (position > 0) {
                        cityErrorText.setVisibility(View.GONE);
                        // Same lookup as the other levels; for example, cityIds ["0", "40"] with
                        // position 1 gives cityId "40", and loadAreas then asks for that city's
                        // areas.
                        cityId = cityIds.get(position);
                        areaSpinner.setAdapter(null);
                        loadAreas();
                    } else if (position == 0) {
                        areaId = "0";
                        areaSpinner.setAdapter(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing here
                }
            });

            areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Only a real area sets areaId. Choosing the placeholder leaves the earlier
                    // areaId as it was, but validateAddress still refuses to save, because it
                    // checks the spinner position rather than the id.
                    if (position > 0) {
                        areaErrorText.setVisibility(View.GONE);
                        areaId = areaIds.get(position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing here
                }
            });

            saveAddressButton.setOnClickListener(this::onSaveAddressClicked);
            cancelAddressButton.setOnClickListener(this::hideAddressEdit);

            // The profile request is started before the checkbox listeners below are attached. Its
            // reply still arrives later on the main thread, after they exist, so when that reply
            // checks a box its listener runs and posts the preference back.
            loadProfile();

            billingPrefCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                onBillingPrefChanged(buttonView, isChecked);
            });

            quotOpenMarketCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                onQuotOpenMarketChanged(buttonView, isChecked);
            });
        }
        // The view is returned whether or not setLocale succeeded.
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the stored context so the field does not keep the host after the fragment has
        // been detached.
        context = null;
    }

    /**
     * Builds the state adapter from stateNames and restores stateId when one is set. For example,
     * stateIds ["0", "12", "27"] with stateId "27" selects index 2. An id that is not in the list
     * gives indexOf -1, and that value is passed to setSelection as it is.
     */
    private void setStateAdapter() {
        ArrayAdapter<String> stateAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, stateNames);
        stateSpinner.setAdapter(stateAdapter);
        if (stateId != null && !stateId.equals("0")) {
            int index = stateIds.indexOf(stateId);
            stateSpinner.setSelection(index);
        }
    }

    /**
     * Same as setStateAdapter, one level down. A districtId restored from the profile reaches the
     * district listener through setSelection, which then loads that district's cities.
     */
    private void setDistrictAdapter() {
        ArrayAdapter<String> districtAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, districtNames);
        districtSpinner.setAdapter(districtAdapter);
        if (districtId != null && !districtId.equals("0")) {
            int index = districtIds.indexOf(districtId);
            districtSpinner.setSelection(index);
        }
    }

    /**
     * Same restore rule for cities; a restored cityId goes on to load its areas through the city
     * listener.
     */
    private void setCityAdapter() {
        ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, cityNames);
        citySpinner.setAdapter(cityAdapter);
        if (cityId != null && !cityId.equals("0")) {
            int index = cityIds.indexOf(cityId);
            citySpinner.setSelection(index);
        }
    }

    /**
     * Last level of the restore chain; selecting a restored areaId only sets areaId again and
     * starts no further request.
     */
    private void setAreaAdapter() {
        ArrayAdapter<String> areaAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, areaNames);
        areaSpinner.setAdapter(areaAdapter);
        if (areaId != null && !areaId.equals("0")) {
            int index = areaIds.indexOf(areaId);
            areaSpinner.setSelection(index);
        }
    }

    /**
     * Only checking acts. It unchecks the other box, whose listener then sees false and does
     * nothing, and posts true. Unchecking a box by hand posts nothing, so both boxes can end up
     * unchecked without any request being sent.
     */
    private void onBillingPrefChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            quotOpenMarketCheckBox.setChecked(false);
            updateSpecialCustomer(true);
        }
    }

    /**
     * Mirror of onBillingPrefChanged: checking the open-market box unchecks the billing box and
     * posts false.
     */
    private void onQuotOpenMarketChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            billingPrefCheckBox.setChecked(false);
            updateSpecialCustomer(false);
        }
    }

    // Update Special Customer
    final void updateSpecialCustomer(boolean IsBillingPrefTrans) {
        // Dialog setup shared by every request: reuse the lazily created dialog, make it
        // non-cancellable so it cannot be closed while the request runs, and show it only while
        // the activity is not finishing. requireActivity throws IllegalStateException if the
        // fragment is no longer attached.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        String LoginId = AppUtil.prefs.getLoginId();
        // Each request sends the stored last login time as its session key, alongside the login
        // id.
        String SessionKey = AppUtil.prefs.getLastLoginTime();

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        // The posted flag is true when the billing box was checked and false when the open-market
        // box was checked.
        JsonObject body = apiRequestBuilder.buildBillingPreferenceRequest(LoginId, SessionKey, IsBillingPrefTrans);
        ApiClient retrofit = ApiClient.getClient();
        ApiService apiService = retrofit.create(ApiService.class);
        Call<JsonObject> apiCall = apiService.post(ConfigForAPIURL.billingPrefTrans, body);

        // Unlike the other requests, the reply here goes to a SubmitCallback built from this
        // fragment and the posted flag, not to an inline callback.
        apiCall.enqueue(new SubmitCallback(this, IsBillingPrefTrans));
    }

    // Load Areas
    private void loadAreas() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        String LoginId = AppUtil.prefs.getLoginId();
        String SessionKey = AppUtil.prefs.getLastLoginTime();

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        // The body is built by buildCityRequest because its key is the parent city, cityId, and it
        // is posted to the areasByCityId endpoint. The same pattern holds for each level: the
        // request builder is named after the parent level and the endpoint after the child level.
        JsonObject body = apiRequestBuilder.buildCityRequest(LoginId, SessionKey, cityId);
        ApiClient retrofit = ApiClient.getClient();
        ApiService apiService = retrofit.create(ApiService.class);
        Call<JsonObject> apiCall = apiService.post(ConfigForAPIURL.areasByCityId, body);

        apiCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The dialog is dismissed before the isAdded check so it never stays on screen
                // after the user has left. Everything after the check touches views or calls
                // getString, which needs an attached fragment.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;
                JsonObject responseBody;
                // Retrofit gives a null body for non-2xx replies, but the body is only read inside
                // the 200 branch.
                responseBody = response.body();

                // Only status 200 is parsed; any other status, including other 2xx codes, goes to
                // the retry dialog below.
                if (response.code() == 200) {
                    try {
                        // The decrypted reply picks one of three outcomes: IsValid false shows
                        // only the server message, IsAuthorisedUser false logs the user out and
                        // closes the task's activities, and both true rebuild the area list.
                        JSONObject encryptJsonObject = new ApiRequestBuilder().decryptResponse(responseBody);
                        if (encryptJsonObject.getBoolean("IsValid")) {
                            if (encryptJsonObject.getBoolean("IsAuthorisedUser")) {
                                // Fresh lists replace the old ones rather than being cleared. For
                                // example, an Areas value of [{"Name":"North","Id":"7"}] gives
                                // names [placeholder, "North"] and ids ["0", "7"], so position 1
                                // maps to "7".
                                areaNames = new ArrayList<>();
                                areaIds = new ArrayList<>();

                                JSONArray array = new JSONArray(encryptJsonObject.getString("Areas"));
                                areaNames.add(getString(R.string.select_area_field));
                                areaIds.add("0");
                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject json = array.getJSONObject(j);
                                    areaNames.add(json.getString("Name"));
                                    areaIds.add(json.getString("Id"));
                                }

                                // The new adapter keeps areaId selected only if that id appears in
                                // the new list.
                                setAreaAdapter();
                            } else {
                                // Logs the user out first, then shows the server message and calls
                                // finishAffinity, which closes this activity and the ones below it
                                // in the task that share its affinity.
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, encryptJsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, encryptJsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // A missing key or malformed JSON lands here. The stack trace is printed,
                        // the dialog is already gone, and the area spinner keeps whatever adapter
                        // it had, which after a new city choice is none.
                        e.printStackTrace();
                    }
                } else {
                    // A non-200 status gets a dialog titled with the HTTP message and code, such
                    // as "Not Found - 404". The positive button closes the task's activities; the
                    // negative button calls loadAreas again with the current cityId and then
                    // dismisses the dialog.
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle(response.message() + " - " + response.code());
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadAreas();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;

                // SocketTimeoutException is a subclass of IOException, so it has to be tested
                // before the IOException branch below or it would never get its own title.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Connection Timeout");
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadAreas();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Check your internet connection");
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadAreas();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Check your internet connection");
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadAreas();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Any other Throwable puts its localized message into the title, so the user
                    // sees the raw error text.
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadAreas();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                }
            }
        });
    }

    // Load Cities
    private void loadCities() {
        // Same dialog setup as every request.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        String LoginId = AppUtil.prefs.getLoginId();
        String SessionKey = AppUtil.prefs.getLastLoginTime();

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        // Asks for the cities of districtId. It runs when the district listener sets a real id,
        // and again from the retry buttons below using whatever districtId holds at that moment.
        JsonObject body = apiRequestBuilder.buildDistrictRequest(LoginId, SessionKey, districtId);
        ApiClient retrofit = ApiClient.getClient();
        ApiService apiService = retrofit.create(ApiService.class);
        Call<JsonObject> apiCall = apiService.post(ConfigForAPIURL.citiesByDistrictId, body);

        apiCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;
                JsonObject responseBody;
                responseBody = response.body();

                if (response.code() == 200) {
                    try {
                        JSONObject encryptJsonObject = new ApiRequestBuilder().decryptResponse(responseBody);
                        if (encryptJsonObject.getBoolean("IsValid")) {
                            if (encryptJsonObject.getBoolean("IsAuthorisedUser")) {
                                // Rebuilds both city lists with the placeholder at index 0 and id
                                // "0", for the same reason as the area list.
                                cityNames = new ArrayList<>();
                                cityIds = new ArrayList<>();

                                JSONArray array = new JSONArray(encryptJsonObject.getString("Cities"));
                                cityNames.add(getString(R.string.select_city_field));
                                cityIds.add("0");
                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject json = array.getJSONObject(j);
                                    cityNames.add(json.getString("Name"));
                                    cityIds.add(json.getString("Id"));
                                }

                                // If cityId from the profile is in the new list it is selected,
                                // and the city listener then loads areas, continuing the restore
                                // chain.
                                setCityAdapter();
                            } else {
                                // An unauthorised reply ends the session in the same order as the
                                // other loaders.
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, encryptJsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, encryptJsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // Parse errors are only printed; the city spinner stays without an adapter
                        // until a district is chosen again.
                        e.printStackTrace();
                    }
                } else {
                    // The retry button calls loadCities, so the request is rebuilt from the
                    // current districtId rather than the one that failed.
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle(response.message() + " - " + response.code());
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadCities();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;

                // Timeout is tested before IOException for the same subclass reason as in
                // loadAreas.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Connection Timeout");
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadCities();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Check your internet connection");
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadCities();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Check your internet connection");
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadCities();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadCities();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                }
            }
        });
    }

    // Load Districts
    private void loadDistricts() {
        // Same dialog setup as every request.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        String LoginId = AppUtil.prefs.getLoginId();
        String SessionKey = AppUtil.prefs.getLastLoginTime();

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        // Asks for the districts of stateId. It runs after a real state is chosen or restored, and
        // from the retry buttons with the stateId current at that time.
        JsonObject body = apiRequestBuilder.buildStateRequest(LoginId, SessionKey, stateId);
        ApiClient retrofit = ApiClient.getClient();
        ApiService apiService = retrofit.create(ApiService.class);
        Call<JsonObject> apiCall = apiService.post(ConfigForAPIURL.districtsByStateId, body);

        apiCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;
                JsonObject responseBody;
                responseBody = response.body();

                if (response.code() == 200) {
                    try {
                        JSONObject encryptJsonObject = new ApiRequestBuilder().decryptResponse(responseBody);
                        if (encryptJsonObject.getBoolean("IsValid")) {
                            if (encryptJsonObject.getBoolean("IsAuthorisedUser")) {
                                // Rebuilds the district lists with the placeholder first, so a
                                // district position always indexes the matching id.
                                districtNames = new ArrayList<>();
                                districtIds = new ArrayList<>();

                                JSONArray array = new JSONArray(encryptJsonObject.getString("Districts"));
                                districtNames.add(getString(R.string.select_district_field));
                                districtIds.add("0");
                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject json = array.getJSONObject(j);
                                    districtNames.add(json.getString("Name"));
                                    districtIds.add(json.getString("Id"));
                                }

                                // Selecting a restored districtId here triggers loadCities through
                                // the district listener.
                                setDistrictAdapter();
                            } else {
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, encryptJsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                // Session end for an unauthorised user, the same as in the other
                                // loaders.
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, encryptJsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // Parse errors are only printed, leaving the district spinner empty.
                        e.printStackTrace();
                    }
                } else {
                    // The dialog repeats the request through loadDistricts if the negative button
                    // is pressed.
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle(response.message() + " - " + response.code());
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadDistricts();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;

                // Timeout is checked before IOException for the subclass reason given in
                // loadAreas.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Connection Timeout");
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadDistricts();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Check your internet connection");
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadDistricts();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Check your internet connection");
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadDistricts();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadDistricts();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                }
            }
        });
    }

    // Load States
    private void loadStates() {
        // Same dialog setup as every request. loadStates runs each time the address editor opens,
        // so the state list is fetched again on every visit.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        ApiClient retrofit = ApiClient.getClient();
        String LoginId = AppUtil.prefs.getLoginId();
        String SessionKey = AppUtil.prefs.getLastLoginTime();

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        // States are the top level, so the body carries only the login id and session key, with no
        // parent id.
        JsonObject body = apiRequestBuilder.buildBalanceRequest(LoginId, SessionKey);
        ApiService apiService = retrofit.create(ApiService.class);
        Call<JsonObject> apiCall = apiService.post(ConfigForAPIURL.states, body);

        apiCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;
                JsonObject responseBody;
                responseBody = response.body();

                if (response.code() == 200) {
                    try {
                        JSONObject encryptJsonObject = new ApiRequestBuilder().decryptResponse(responseBody);
                        if (encryptJsonObject.getBoolean("IsValid")) {
                            if (encryptJsonObject.getBoolean("IsAuthorisedUser")) {
                                // Rebuilds the state lists with the placeholder at index 0 and id
                                // "0".
                                stateNames = new ArrayList<>();
                                stateIds = new ArrayList<>();

                                JSONArray array = new JSONArray(encryptJsonObject.getString("States"));
                                stateNames.add(getString(R.string.select_state_field));
                                stateIds.add("0");
                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject json = array.getJSONObject(j);
                                    stateNames.add(json.getString("Name"));
                                    stateIds.add(json.getString("Id"));
                                }

                                // The start of the restore chain: a stateId taken from the profile
                                // is selected here, and each restored level then loads the next.
                                setStateAdapter();
                            } else {
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, encryptJsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                // Session end for an unauthorised user, the same as in the other
                                // loaders.
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, encryptJsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // Parse errors are only printed; the state spinner keeps its previous
                        // adapter or stays empty.
                        e.printStackTrace();
                    }
                } else {
                    // The negative button calls loadStates again; the positive one closes the
                    // task's activities.
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle(response.message() + " - " + response.code());
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadStates();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;

                // Timeout is tested before IOException, for the same subclass reason as in the
                // other loaders.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Connection Timeout");
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadStates();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Check your internet connection");
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadStates();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Check your internet connection");
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadStates();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadStates();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                }
            }
        });
    }

    /**
     * Capitalises each run of letters and leaves every other character in place. For example,
     * "rAVI o'neil" becomes "Ravi O'Neil": the apostrophe splits "o" from "neil", and each run
     * becomes one upper-case letter followed by lower case.
     */
    private String capitalizeWords(String str) {
        StringBuffer sb = new StringBuffer();
        // Without UNICODE_CASE, CASE_INSENSITIVE only widens the class to ASCII A to Z. A letter
        // such as "é" is therefore not matched and is copied through unchanged. The replacement is
        // built from letters only, so appendReplacement finds no "$" or "\" to treat specially.
        Matcher m = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE).matcher(str);
        while (m.find())
            m.appendReplacement(sb, m.group(1).toUpperCase() + m.group(2).toLowerCase());

        return m.appendTail(sb).toString();
    }

    /**
     * Called from onCreateView and again after each successful save, so the text views always show
     * the server's copy rather than what was typed.
     */
    private void loadProfile() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        String LoginId = AppUtil.prefs.getLoginId();
        String SessionKey = AppUtil.prefs.getLastLoginTime();

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        JsonObject body = apiRequestBuilder.buildCurrentUserRequest(LoginId, SessionKey);
        ApiClient retrofit = ApiClient.getClient();
        ApiService apiService = retrofit.create(ApiService.class);
        // Same dialog setup and session pair as every request; the body is built by
        // buildCurrentUserRequest.
        Call<JsonObject> apiCall = apiService.post(ConfigForAPIURL.customerProfileByLoginId, body);

        apiCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;
                JsonObject responseBody;
                responseBody = response.body();

                if (response.code() == 200) {
                    try {
                        JSONObject encryptJsonObject = new ApiRequestBuilder().decryptResponse(responseBody);
                        if (encryptJsonObject.getBoolean("IsValid")) {
                            if (encryptJsonObject.getBoolean("IsAuthorisedUser")) {
                                // The details come as a string value and are parsed into their own
                                // object, so every field below is read from that object.
                                JSONObject accDetailsJsonObject = new JSONObject(encryptJsonObject.getString("CustomerBasicDetails"));
                                fullNameText.setText(accDetailsJsonObject.getString("FirstName") + " " + accDetailsJsonObject.getString("LastName"));
                                // UserName is shown as the mobile number, both here and in the
                                // basic-details section below.
                                profileMobileText.setText(accDetailsJsonObject.getString("UserName"));
                                // The server's flag replaces the stored one for this screen; later
                                // edits read this field, and it is not written back to prefs here.
                                isVerified = accDetailsJsonObject.getBoolean("IsVerified");
                                if (!isVerified) {
                                    // getContext() is read when the response arrives; a reply
                                    // for a screen the user has left returned above (isAdded).
                                    unverifiedLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.profile__background));
                                } else {
                                    unverifiedLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.customer_profile_green_card));
                                }
                                firstNameText.setText(capitalizeWords(accDetailsJsonObject.getString("FirstName")));
                                // org.json's getString returns the text "null" for a JSON null,
                                // which is why each field is also compared with "null". Both cases
                                // show "Not Available", the marker that showBasicInfoEdit and
                                // showAddressEdit look for.
                                if (!accDetailsJsonObject.getString("LastName").isEmpty() && !accDetailsJsonObject.getString("LastName").equals("null")) {
                                    lastNameText.setText(capitalizeWords(accDetailsJsonObject.getString("LastName")));
                                } else {
                                    lastNameText.setText("Not Available");
                                }
                                mobileNoText.setText(accDetailsJsonObject.getString("UserName"));
                                if (!accDetailsJsonObject.getString("LastName").isEmpty() && !accDetailsJsonObject.getString("LastName").equals("null")) {
                                    lastNameText.setText(capitalizeWords(accDetailsJsonObject.getString("LastName")));
                                } else {
                                    lastNameText.setText("Not Available");
                                }
                                if (!accDetailsJsonObject.getString("Email").isEmpty() && !accDetailsJsonObject.getString("Email").equals("null")) {
                                    emailText.setText(accDetailsJsonObject.getString("Email"));
                                } else {
                                    emailText.setText("Not Available");
                                }
                                if (!accDetailsJsonObject.getString("PANNo").isEmpty() && !accDetailsJsonObject.getString("PANNo").equals("null")) {
                                    // PAN is shown in upper case whatever case the server stored
                                    // it in.
                                    panNoText.setText(accDetailsJsonObject.getString("PANNo").toUpperCase());
                                } else {
                                    panNoText.setText("Not Available");
                                }
                                if (!accDetailsJsonObject.getString("AddressLine1").isEmpty() && !accDetailsJsonObject.getString("AddressLine1").equals("null")) {
                                    address1Text.setText(accDetailsJsonObject.getString("AddressLine1"));
                                } else {
                                    address1Text.setText("Not Available");
                                }
                                if (!accDetailsJsonObject.getString("AddressLine2").isEmpty() && !accDetailsJsonObject.getString("AddressLine2").equals("null")) {
                                    address2Text.setText(accDetailsJsonObject.getString("AddressLine2"));
                                } else {
                                    address2Text.setText("Not Available");
                                }
                                if (!accDetailsJsonObject.getString("PinCode").isEmpty() && !accDetailsJsonObject.getString("PinCode").equals("null")) {
                                    pincodeText.setText(accDetailsJsonObject.getString("PinCode"));
                                } else {
                                    pincodeText.setText("Not Available");
                                }
                                // Ids are taken only when the matching name is present. Otherwise
                                // the id field keeps its earlier value, which is "0" on a first
                                // load.
                                if (!accDetailsJsonObject.getString("State").isEmpty() && !accDetailsJsonObject.getString("State").equals("null")) {
                                    stateText.setText(accDetailsJsonObject.getString("State"));
                                    stateId = accDetailsJsonObject.getString("StateId");
                                } else {
                                    stateText.setText("Not Available");
                                }
                                if (!accDetailsJsonObject.getString("District").isEmpty() && !accDetailsJsonObject.getString("District").equals("null")) {
                                    districtText.setText(accDetailsJsonObject.getString("District"));
                                    districtId = accDetailsJsonObject.getString("DistrictId");
                                } else {
                                    districtText.setText("Not Available");
                                }
                                if (!accDetailsJsonObject.getString("City").isEmpty() && !accDetailsJsonObject.getString("City").equals("null")) {
                                    cityText.setText(accDetailsJsonObject.getString("City"));
                                    cityId = accDetailsJsonObject.getString("CityId");
                                } else {
                                    cityText.setText("Not Available");
                                }
                                if (!accDetailsJsonObject.getString("Area").isEmpty() && !accDetailsJsonObject.getString("Area").equals("null")) {
                                    areaText.setText(accDetailsJsonObject.getString("Area"));
                                    areaId = accDetailsJsonObject.getString("AreaId");
                                } else {
                                    areaText.setText("Not Available");
                                }
                                // Hidden only when the customer is not allowed as special and is
                                // not both a truck operator and a truck supplier. For example,
                                // allowed false with operator and supplier both true shows the
                                // boxes. Only the allowed flag is saved to prefs afterwards, so
                                // the next onCreateView may hide boxes that this reply shows.
                                if (!(accDetailsJsonObject.getBoolean("IsAllowToSpecialCustomer")) && !(accDetailsJsonObject.getBoolean("IsTruckOperator") && accDetailsJsonObject.getBoolean("IsTruckSupplier"))) {
                                    billingPrefCheckBox.setVisibility(View.GONE);
                                    quotOpenMarketCheckBox.setVisibility(View.GONE);
                                } else {
                                    billingPrefCheckBox.setVisibility(View.VISIBLE);
                                    quotOpenMarketCheckBox.setVisibility(View.VISIBLE);
                                    // Exactly one box is checked here. Checking a box that was not
                                    // already checked fires its listener, which unchecks the other
                                    // box and posts the same preference back.
                                    if (accDetailsJsonObject.getBoolean("IsBillingPrefTrans")) {
                                        billingPrefCheckBox.setChecked(true);
                                    } else {
                                        quotOpenMarketCheckBox.setChecked(true);
                                    }
                                }
                                // Save special customer flag
                                AppUtil.prefs.setIsSpacial(accDetailsJsonObject.getBoolean("IsAllowToSpecialCustomer"));
                            } else {
                                // An unauthorised user is logged out and the task's activities
                                // close, the same as in the loaders.
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, encryptJsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, encryptJsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // A missing key throws partway through, so the views filled before it keep
                        // their new values and the rest keep their old ones.
                        e.printStackTrace();
                    }
                } else {
                    // The negative button calls loadProfile again; the positive one closes the
                    // task's activities.
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle(response.message() + " - " + response.code());
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadProfile();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;

                // Timeout is tested before IOException for the subclass reason given in loadAreas.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Connection Timeout");
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadProfile();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Check your internet connection");
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadProfile();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Check your internet connection");
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadProfile();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadProfile();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                }
            }
        });
    }

    /**
     * Swaps the basic section into edit mode and copies the shown values into the edit boxes.
     */
    private void showBasicInfoEdit(View view) {
        basicInfoLayout.setVisibility(View.GONE);
        editBasicButton.setVisibility(View.GONE);

        basicInfoEditLayout.setVisibility(View.VISIBLE);
        saveBasicButton.setVisibility(View.VISIBLE);
        cancelBasicButton.setVisibility(View.VISIBLE);

        // A pattern without regex metacharacters makes matches an exact comparison, so only the
        // exact placeholder is skipped. A skipped field keeps whatever its edit box last held,
        // which is empty after a successful save because saveBasicInfo clears the boxes.
        if (!firstNameText.getText().toString().matches("Not Available")) {
            firstNameEdit.setText(capitalizeWords(firstNameText.getText().toString()));
        }

        if (!lastNameText.getText().toString().matches("Not Available")) {
            lastNameEdit.setText(capitalizeWords(lastNameText.getText().toString()));
        }

        // The mobile number is copied, then locked and drawn in black, but only when a number is
        // shown.
        if (!mobileNoText.getText().toString().matches("Not Available")) {
            mobileNoEdit.setText(mobileNoText.getText().toString());
            mobileNoEdit.setEnabled(false);
            mobileNoEdit.setTextColor(Color.parseColor("#000000"));
        }

        if (!emailText.getText().toString().matches("Not Available")) {
            emailEdit.setText(emailText.getText().toString());
        }

        // Copied in upper case before the enable rule below, which depends on whether this left
        // the box empty.
        if (!panNoText.getText().toString().matches("Not Available")) {
            panNoEdit.setText(panNoText.getText().toString().toUpperCase());
            panNoEdit.setTextColor(Color.parseColor("#000000"));
        }

        // A verified customer may only fill in a missing PAN number
        panNoEdit.setEnabled(!isVerified || TextUtils.isEmpty(Objects.requireNonNull(panNoEdit.getText()).toString()));
    }

    /**
     * Only visibility changes: the typed text stays in the edit boxes and reappears if the section
     * is opened again without a save in between.
     */
    private void hideBasicInfoEdit(View view) {
        basicInfoLayout.setVisibility(View.VISIBLE);
        editBasicButton.setVisibility(View.VISIBLE);

        basicInfoEditLayout.setVisibility(View.GONE);
        saveBasicButton.setVisibility(View.GONE);
        cancelBasicButton.setVisibility(View.GONE);
    }

    /**
     * Swaps the address section into edit mode. The country is fixed to India and disabled, and
     * the street lines are copied from the view unless they show the placeholder.
     */
    private void showAddressEdit(View view) {
        addressInfoLayout.setVisibility(View.GONE);
        addressEditButton.setVisibility(View.GONE);

        addressEditLayout.setVisibility(View.VISIBLE);
        saveAddressButton.setVisibility(View.VISIBLE);
        cancelAddressButton.setVisibility(View.VISIBLE);

        countryEdit.setText("India");
        countryEdit.setTextColor(Color.parseColor("#000000"));
        countryEdit.setEnabled(false);

        // Starts the cascade. When the reply arrives, setStateAdapter restores stateId, and each
        // restored level triggers the next loader, so opening the editor can cost four requests in
        // a row.
        loadStates();

        if (!address1Text.getText().toString().matches("Not Available")) {
            addressLine1Edit.setText(address1Text.getText().toString());
        }

        if (!address2Text.getText().toString().matches("Not Available")) {
            addressLine2Edit.setText(address2Text.getText().toString());
        }
    }

    /**
     * Only visibility changes. Ids chosen in the spinners stay in their fields, so reopening the
     * editor restores those choices rather than the displayed address until loadProfile runs
     * again.
     */
    private void hideAddressEdit(View view) {
        addressInfoLayout.setVisibility(View.VISIBLE);
        addressEditButton.setVisibility(View.VISIBLE);

        addressEditLayout.setVisibility(View.GONE);
        saveAddressButton.setVisibility(View.GONE);
        cancelAddressButton.setVisibility(View.GONE);
    }

    private void onSaveBasicClicked(View view) {
        validateBasicInfo();
    }

    private void onSaveAddressClicked(View view) {
        validateAddress();
    }

    private void validateAddress() {
        // Only the address line error is cleared up front; each spinner's error label is hidden or
        // shown by its own branch below.
        addressLine1Edit.setError(null);

        boolean cancel = false;
        View focusView = null;

        // Position 0 is the "select" placeholder that every loader puts first, so it means nothing
        // has been chosen; so does -1, the position of a spinner whose list was removed and did
        // not load again. Each of the four spinner checks runs even after an earlier one fails,
        // so all missing fields show their error at once.
        if (stateSpinner.getSelectedItemPosition() <= 0) {
            stateErrorText.setVisibility(View.VISIBLE);
            stateErrorText.setText(R.string.select_state);
            stateErrorText.setTextSize(12);
            focusView = stateSpinner;
            cancel = true;
        } else if (stateSpinner.getSelectedItemPosition() > 0) {
            stateErrorText.setVisibility(View.GONE);
        }

        if (districtSpinner.getSelectedItemPosition() <= 0) {
            districtErrorText.setVisibility(View.VISIBLE);
            districtErrorText.setText(R.string.select_district);
            districtErrorText.setTextSize(12);
            focusView = districtSpinner;
            cancel = true;
        } else if (districtSpinner.getSelectedItemPosition() > 0) {
            districtErrorText.setVisibility(View.GONE);
        }

        if (citySpinner.getSelectedItemPosition() <= 0) {
            cityErrorText.setVisibility(View.VISIBLE);
            cityErrorText.setText(R.string.select_city);
            cityErrorText.setTextSize(12);
            focusView = citySpinner;
            cancel = true;
        } else if (citySpinner.getSelectedItemPosition() > 0) {
            cityErrorText.setVisibility(View.GONE);
        }

        if (areaSpinner.getSelectedItemPosition() <= 0) {
            areaErrorText.setVisibility(View.VISIBLE);
            areaErrorText.setText(R.string.select_area);
            areaErrorText.setTextSize(12);
            focusView = areaSpinner;
            cancel = true;
        } else if (areaSpinner.getSelectedItemPosition() > 0) {
            areaErrorText.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(addressLine1Edit.getText().toString().trim())) {
            addressLine1Edit.setError(getText(R.string.provide_address));
            addressLine1Edit.setErrorColor(Color.parseColor("#CC0000"));
            focusView = addressLine1Edit;
            cancel = true;
        }

        // focusView is set in every branch that sets cancel, so it is never null here.
        if (cancel) {
            focusView.requestFocus();
        } else {
            saveAddress();
        }
    }

    /**
     * Same dialog setup as every request; the values below are read when saveAddress runs,
     * including when it runs from a retry button.
     */
    private void saveAddress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        String LoginId = AppUtil.prefs.getLoginId();
        String SessionKey = AppUtil.prefs.getLastLoginTime();
        String ModifiedBy = AppUtil.prefs.getLoginId();

        String AddressLine1 = addressLine1Edit.getText().toString().trim();
        String AddressLine2 = addressLine2Edit.getText().toString().trim();
        // Only the area id is sent. The upper levels are not posted, and validateAddress has
        // already required a real area position.
        String AreaId = areaId;

        String CurrentLoginId = AppUtil.prefs.getLoginId();

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        // The login id is sent three times: as the caller, as the modifier and as the current
        // login.
        JsonObject body = apiRequestBuilder.buildAddressUpdateRequest(LoginId, SessionKey, ModifiedBy, AddressLine1, AddressLine2, AreaId, CurrentLoginId);
        ApiClient retrofit = ApiClient.getClient();
        ApiService apiService = retrofit.create(ApiService.class);
        Call<JsonObject> apiCall = apiService.post(ConfigForAPIURL.customerSaveAddressInformation, body);

        apiCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;
                JsonObject responseBody;
                responseBody = response.body();

                if (response.code() == 200) {
                    try {
                        JSONObject encryptJsonObject = new ApiRequestBuilder().decryptResponse(responseBody);
                        if (encryptJsonObject.getBoolean("IsValid")) {
                            // Here only IsAuthorisedOwner false logs the user out.
                            // IsAuthorisedUser false or IsSaved false only show the server message
                            // and leave the editor open with its input.
                            if (encryptJsonObject.getBoolean("IsAuthorisedOwner")) {
                                if (encryptJsonObject.getBoolean("IsAuthorisedUser")) {
                                    if (encryptJsonObject.getBoolean("IsSaved")) {
                                        // On success the section returns to view mode and the
                                        // profile is fetched again so the text views show the
                                        // saved address.
                                        addressInfoLayout.setVisibility(View.VISIBLE);
                                        addressEditButton.setVisibility(View.VISIBLE);

                                        addressEditLayout.setVisibility(View.GONE);
                                        saveAddressButton.setVisibility(View.GONE);
                                        cancelAddressButton.setVisibility(View.GONE);

                                        Toast.makeText(activity, encryptJsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                        loadProfile();
                                    } else {
                                        Toast.makeText(activity, encryptJsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(activity, encryptJsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, encryptJsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, encryptJsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // Parse errors are only printed, and the editor stays open with what was
                        // typed.
                        e.printStackTrace();
                    }
                } else {
                    // The negative button calls saveAddress again, posting the edit fields as they
                    // are at that moment.
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle(response.message() + " - " + response.code());
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    saveAddress();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;

                // A timeout does not tell whether the server applied the first post; retrying
                // sends the current input again.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Connection Timeout");
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    saveAddress();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Check your internet connection");
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    saveAddress();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Check your internet connection");
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    saveAddress();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    saveAddress();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                }
            }
        });
    }

    private void validateBasicInfo() {
        // Clears the errors this method can set; mobileNoEdit is cleared even though no check
        // below sets an error on it.
        firstNameEdit.setError(null);
        mobileNoEdit.setError(null);
        panNoEdit.setError(null);

        boolean cancel = false;
        View focusView = null;

        // PAN is required. The emptiness check trims, but the pattern is matched against the
        // untrimmed text, so a value with a leading or trailing space fails as invalid.
        if (TextUtils.isEmpty(panNoEdit.getText().toString().trim())) {
            panNoEdit.setError(getText(R.string.provide_pan_no));
            focusView = panNoEdit;
            cancel = true;
        } else if (!panNoEdit.getText().toString().matches("[a-zA-Z]{5}\\d{4}[a-zA-Z]")) {
            panNoEdit.setError(getText(R.string.invalid_pan_no));
            focusView = panNoEdit;
            cancel = true;
        }

        // First-name checks run after the PAN checks, so when both fail the focus ends up on the
        // first name.
        if (TextUtils.isEmpty(firstNameEdit.getText().toString().trim())) {
            firstNameEdit.setError(getText(R.string.provide_first_name));
            focusView = firstNameEdit;
            cancel = true;
        } else if (!firstNameEdit.getText().toString().matches("^[a-zA-Z'.\\s]{2,20}")) {
            firstNameEdit.setError(getText(R.string.first_name_alphabet));
            focusView = firstNameEdit;
            cancel = true;
        }

        // Either every check passed and the save starts, or the focus moves to the last field that
        // failed.
        if (cancel) {
            focusView.requestFocus();
        } else {
            saveBasicInfo();
        }
    }

    /**
     * Same dialog setup as every request; last name and email are sent without any check.
     */
    private void saveBasicInfo() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        String LoginId = AppUtil.prefs.getLoginId();
        String SessionKey = AppUtil.prefs.getLastLoginTime();
        String ModifiedByLoginId = AppUtil.prefs.getLoginId();

        // All five values are trimmed. The mobile number is sent even though its box is disabled,
        // so it carries the value shown by the profile.
        String FirstName = firstNameEdit.getText().toString().trim();
        String LastName = lastNameEdit.getText().toString().trim();
        String MobileNo = mobileNoEdit.getText().toString().trim();
        String Email = emailEdit.getText().toString().trim();
        String PanCardNo = panNoEdit.getText().toString().trim();

        String CurrentLoginId = AppUtil.prefs.getLoginId();

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        // The login id again fills the caller, modifier and current-login slots.
        JsonObject body = apiRequestBuilder.buildLoginUserUpdateRequest(LoginId, SessionKey, ModifiedByLoginId, FirstName, LastName, MobileNo, Email, PanCardNo, CurrentLoginId);
        ApiClient retrofit = ApiClient.getClient();
        ApiService apiService = retrofit.create(ApiService.class);
        Call<JsonObject> apiCall = apiService.post(ConfigForAPIURL.customerSaveGeneralInformation, body);

        apiCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;
                JsonObject responseBody;
                responseBody = response.body();

                if (response.code() == 200) {
                    try {
                        JSONObject encryptJsonObject = new ApiRequestBuilder().decryptResponse(responseBody);
                        if (encryptJsonObject.getBoolean("IsValid")) {
                            if (encryptJsonObject.getBoolean("IsAuthorisedOwner")) {
                                if (encryptJsonObject.getBoolean("IsAuthorisedUser")) {
                                    // Only a saved result clears the edit boxes, returns to view
                                    // mode and reloads the profile. The server message is shown
                                    // whether or not the data was saved.
                                    if (encryptJsonObject.getBoolean("IsSaved")) {
                                        firstNameEdit.setText("");
                                        lastNameEdit.setText("");
                                        mobileNoEdit.setText("");
                                        emailEdit.setText("");
                                        panNoEdit.setText("");

                                        basicInfoLayout.setVisibility(View.VISIBLE);
                                        editBasicButton.setVisibility(View.VISIBLE);

                                        basicInfoEditLayout.setVisibility(View.GONE);
                                        saveBasicButton.setVisibility(View.GONE);
                                        cancelBasicButton.setVisibility(View.GONE);

                                        loadProfile();
                                    }
                                    Toast.makeText(activity, encryptJsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                } else {
                                    // An unauthorised user only sees the message here; an
                                    // unauthorised owner is logged out in the branch below.
                                    Toast.makeText(activity, encryptJsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, encryptJsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, encryptJsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // Parse errors are only printed, leaving the editor open with the typed
                        // values.
                        e.printStackTrace();
                    }
                } else {
                    // The negative button calls saveBasicInfo again, reading the edit boxes
                    // afresh.
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle(response.message() + " - " + response.code());
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    saveBasicInfo();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;

                // As with saveAddress, a retry after a timeout posts again without knowing whether
                // the first post was applied.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Connection Timeout");
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    saveBasicInfo();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Check your internet connection");
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    saveBasicInfo();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Check your internet connection");
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    saveBasicInfo();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                    dialogBuilder.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    saveBasicInfo();
                                    dialogBuilder.dismiss();
                                }
                            });
                    dialogBuilder.show();
                }
            }
        });
    }
}
