/*
 * Shows a transporter's profile in four sections: basic details, transport registration, service
 * categories and address. It also shows a pair of billing preference boxes, and an unverified user
 * can edit each section in place. onCreateView binds views and listeners and calls loadProfile,
 * whose response fills the read-only text views and the id and category fields that the edit forms
 * later start from. Each section swaps its display layout for an edit layout, validates on save,
 * posts through ApiService, and on an IsSaved reply swaps back and reloads the profile. Address
 * editing chains four spinners, and each level's selection loads the next level's list. Every
 * response is decrypted by ApiRequestBuilder and checked for IsValid and IsAuthorisedUser before
 * use.
 */
package app.broker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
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
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.NoConnectionError;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import dialog.AlertDialogBuilder;

/**
 * A fragment whose state lives in plain fields: views looked up once in onCreateView, id strings
 * for the chosen state, district, city, area and association, and parallel name and id lists
 * behind the spinners. Every request method shares one ProgressDialog. Every callback dismisses
 * that dialog and then returns early when the fragment is no longer added, before touching any
 * view or string resource.
 */
public class TransporterProfileFragment extends Fragment {

    /**
     * Two mutually exclusive boxes. Checking either clears the other and posts the matching
     * preference. An uncheck on its own posts nothing.
     */
    CheckBox billingPrefCheck;
    CheckBox openMarketCheck;

    /**
     * Set from IsTruckOperator and IsTruckSupplier in the profile response. When both are false
     * the billing boxes are shown. isTruckOperator is also sent with the transport info save, so
     * that save uses whatever the last profile load reported.
     */
    boolean isTruckOperator=false;
    boolean isTruckSupplier=false;


    ProgressBar progressBar;

    /**
     * Created lazily by whichever request runs first and reused by every later one. It is
     * non-cancelable, so the user waits until a callback dismisses it. Because there is one
     * instance, the first of several overlapping requests to finish dismisses it for all of them.
     */
    ProgressDialog progressDialog;

    //Basic Info
    TextView fullNameText;
    /**
     * Header line under the full name. loadProfile fills it with UserName, the same value shown in
     * mobileNoText.
     */
    TextView mobileNoLabel;
    /**
     * Display texts of the basic section. The literal text "Not Available" marks a missing value,
     * and startBasicInfoEdit copies a value into its edit field only when it is not that marker.
     */
    TextView transportNameText;
    TextView firstNameText;
    TextView lastNameText;
    TextView mobileNoText;
    TextView emailIdText;

    /**
     * Edit fields of the basic section. startBasicInfoEdit copies the display text into them, and
     * updateBasicInfo reads them trimmed when building the save request.
     */
    MaterialEditText transportNameEdit;
    MaterialEditText firstNameEdit;
    MaterialEditText lastNameEdit;
    /**
     * Kept disabled, so the mobile number appears in the form and is sent back exactly as loaded.
     */
    MaterialEditText mobileNoEdit;
    MaterialEditText emailIdEdit;

    Button basicInfoEditButton;
    Button basicInfoSaveButton;
    Button basicInfoCancelButton;

    /**
     * Display and edit containers of the basic section. Start, cancel and a saved reply switch
     * between them, so only one is visible at a time.
     */
    LinearLayout basicInfoLayout;
    LinearLayout basicInfoEditLayout;

    //Transport Info
    boolean transportEditing =false;
    /**
     * Display texts of the transport section. loadProfile uppercases PAN and TIN before showing
     * them, and startTransportInfoEdit copies them back uppercased.
     */
    TextView panNoText;
    TextView tinCinNoText;
    TextView transportAssociationText;
    /**
     * Edit fields checked by validateTransportInfo. PAN is required and TIN/CIN is optional.
     */
    MaterialEditText panNoEdit;
    MaterialEditText tinCinNoEdit;

    Button transportInfoEditButton;
    Button transportInfoSaveButton;
    Button transportInfoCancelButton;

    LinearLayout transportInfoLayout;
    LinearLayout transportInfoEditLayout;

    /**
     * Backed by associationNames. Its listener reads associationIds at the chosen position, so the
     * two lists must keep the same length and order.
     */
    Spinner associationSpinner;

    /**
     * Holds the host context from onAttach until onDetach and is null outside that span.
     */
    Context context;

    //Category
    TextView categoryText;
    CheckBox allCategoryCheck;
    CheckBox ftsCheck;
    CheckBox ptsCheck;
    CheckBox csCheck;
    /**
     * Static, so every instance of the fragment shares these views and the most recent
     * onCreateView replaces them. The spinner listeners hide them once a real entry is chosen, and
     * validateAddress shows them.
     */
    public static TextView stateErrorText;
    public static TextView districtErrorText;
    public static TextView cityErrorText;
    public static TextView areaErrorText;

    /**
     * Category section buttons. Save fills selectedCategories from the boxes and validates; cancel
     * only swaps layouts back.
     */
    Button categoryEditButton;
    Button categorySaveButton;
    Button categoryCancelButton;

    LinearLayout categoryInfoLayout;
    LinearLayout categoryEditLayout;

    /**
     * Shown by validateCategories when no box is checked. Any change to a single box hides it
     * again.
     */
    TextView categoryErrorText;
    /**
     * Each holds its category name when the profile lists it, else an empty string.
     * startCategoryEdit checks a box only when the exact name is present. loadProfile resets all
     * three before reading the category list, so a category removed on the server clears its
     * field.
     */
    String fullTruckCategory ="";
    String partLoadCategory ="";
    String courierCategory ="";

    /**
     * Filled by validateCategories from the checked boxes in the fixed order full truck, part
     * load, courier. saveCategories clears it first, so repeated saves do not stack duplicate
     * names.
     */
    ArrayList<String> selectedCategories = new ArrayList<String>();


    /**
     * Comma-joined category names built in loadProfile. Entries Full Truck Service then Courier
     * Services give "Full Truck Service, Courier Services".
     */
    String categorySummary;

    //Address
    TextView addressLine1Text;
    /**
     * Address display texts, each filled by loadProfile with the server value or "Not Available".
     * Only the two address lines are copied into edit fields. The location levels are chosen again
     * through the spinners.
     */
    TextView addressLine2Text;
    TextView pincodeText;
    TextView countryText;
    TextView stateText;
    TextView districtText;
    TextView cityText;
    TextView areaText;

    /**
     * Address line edit fields. They are checked as focus leaves them and again in
     * validateAddress, and both go to updateAddress trimmed.
     */
    MaterialEditText addressLine1Edit;
    MaterialEditText addressLine2Edit;
    /**
     * Set to India and disabled by startAddressEdit. Its text is not part of the address save
     * request.
     */
    MaterialEditText countryEdit;


    /**
     * Static like the error texts, so they hold the views of the latest onCreateView. Each one's
     * listener clears the levels below it, and validateAddress treats position 0 or below as
     * nothing chosen.
     */
    static Spinner stateSpinner;
    static Spinner citySpinner;
    static Spinner districtSpinner;
    static Spinner areaSpinner;

    /**
     * Address section buttons. Save runs validateAddress, which gates updateAddress.
     */
    Button addressEditButton;
    Button addressSaveButton;
    Button addressCancelButton;

    LinearLayout addressLayout;
    LinearLayout addressEditLayout;

    /**
     * Parallel lists with the placeholder at index 0 and id "0". loadAssociations replaces both
     * together before the adapter is rebuilt.
     */
    ArrayList<String> associationIds = new ArrayList<String>();
    ArrayList<String> associationNames = new ArrayList<String>();
    /**
     * Starts as "0". loadProfile sets it from AssociationId when an association name is present,
     * and the spinner listener overwrites it on every selection. updateTransportInfo sends
     * whatever value it holds at that moment.
     */
    String associationId = "0";

    /**
     * Ids of the chosen location levels, where "0" means none. loadProfile seeds them from the
     * saved address, the populate methods use them to preselect rows, and the spinner listeners
     * update or reset them. Of the four, only areaId is sent by updateAddress.
     */
    String stateId = "0";
    String districtId = "0";
    String cityId = "0";
    String areaId = "0";

    /**
     * Parallel name and id lists for each spinner level. Each load rebuilds them with a
     * placeholder at index 0 whose id is "0", so a spinner position indexes both lists of its
     * level.
     */
    ArrayList<String> stateNames = new ArrayList<String>();
    ArrayList<String> stateIds = new ArrayList<String>();
    ArrayList<String> districtNames = new ArrayList<String>();
    ArrayList<String> districtIds = new ArrayList<String>();
    ArrayList<String> cityNames = new ArrayList<String>();
    ArrayList<String> cityIds = new ArrayList<String>();

    /**
     * Area lists, filled by loadAreas and read by the area listener and populateAreaSpinner.
     */
    ArrayList<String> areaNames = new ArrayList<String>();
    ArrayList<String> areaIds = new ArrayList<String>();

    /**
     * Set in onCreateView and used as the context for dialogs, toasts, the progress dialog and
     * finishAffinity. It is null until onCreateView runs.
     */
    Activity activity = null;

    /**
     * Header container whose background reflects verification, role and the stored truck operator
     * flag.
     */
    RelativeLayout unverifiedLayout;

    static {
        // Runs once when the class is first initialized. If the library named native-lib cannot be
        // loaded, UnsatisfiedLinkError propagates and the class cannot be used.
        System.loadLibrary("native-lib");
    }

    /**
     * Only a check acts here. It clears the open market box, whose own handler ignores that
     * uncheck, and then posts true. For example, tapping this box while open market is checked
     * leaves open market unchecked and runs updateBillingPreference(true) once.
     */
    private void onBillingPrefChecked(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            openMarketCheck.setChecked(false);
            updateBillingPreference(true);
        }

    }

    /**
     * Mirror of onBillingPrefChecked. A check clears the billing box and posts false, and an
     * uncheck does nothing.
     */
    private void onOpenMarketChecked(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            billingPrefCheck.setChecked(false);
            updateBillingPreference(false);
        }
    }

    /**
     * Inflates the layout and, only when AppUtil.setLocale returns true, binds every view, sets
     * visibility from stored flags, wires listeners and starts loadProfile. When it returns false,
     * the bare layout is returned and no view field is assigned. The billing box listeners are
     * attached after loadProfile is enqueued, so setChecked calls made while filling the profile
     * run those handlers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.transporter_profile, container, false);

        activity = this.getActivity();

        // The result of setLocale gates all setup below. When it is false, every view field stays
        // null, so no handler or request method here can run safely.
        Boolean locale = AppUtil.setLocale(this.requireActivity());

        if(locale) {
        activity.setTitle(getText(R.string.transporter_profile));

        // prefs is shared through AppUtil and may not exist yet when this fragment is the first
        // user. It is created here before any getter below reads it.
        if (AppUtil.prefs == null) AppUtil.prefs = new PrefsManager(activity);

        unverifiedLayout = v.findViewById(R.id.unverifiedLayout);
        // Role id read from prefs. Only the values 2 and 6 change the background below, and only
        // for verified profiles.
        int role =  AppUtil.prefs.getRollId();

        boolean verified =AppUtil.prefs.getIsVerified();
        // This local comes from prefs and shadows the field of the same name. The field is set
        // later by loadProfile from the server response.
        boolean isTruckOperator = AppUtil.prefs.getIsTruckOperator();

        // Unverified profiles get the plain profile background whatever their role.
        if(!verified ){
            unverifiedLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.profile__background));}
        else{
            // Role 2 picks one of two backgrounds by the stored truck operator flag, and role 6
            // always gets the operator background. Any other verified role keeps the layout's own
            // background.
            if(role == 2) {
                if (isTruckOperator) {
                    unverifiedLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.profile__background_truckoperator_true));
                } else {
                    unverifiedLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.profile__background_truckoperator_false));
                }
            }else if(role == 6) {
                unverifiedLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.profile__background_truckoperator_true));
            }
        }

        // The stored special flag sets the first visibility of the billing boxes. loadProfile can
        // show them again when the server reports neither truck operator nor supplier.
        boolean isSpecialTransporter = AppUtil.prefs.getIsSpacial();
        billingPrefCheck = v.findViewById(R.id.chBillingPrefTrans);
        openMarketCheck = v.findViewById(R.id.chQuotForOpenMarket);
        if(isSpecialTransporter)
        {
            billingPrefCheck.setVisibility(View.VISIBLE);
            openMarketCheck.setVisibility(View.VISIBLE);
        }
        else
        {
            billingPrefCheck.setVisibility(View.GONE);
            openMarketCheck.setVisibility(View.GONE);
        }

        progressBar = v.findViewById(R.id.progress_bar);

        fullNameText = v.findViewById(R.id.profileFullName);
        mobileNoLabel = v.findViewById(R.id.profileMobileNo);
        RoundedImageView profileImageView = v.findViewById(R.id.profileImageView);

        // Treats null, empty and the literal text "null" as no image, and any of these falls back
        // to ConfigForAPIURL.images. Either path is appended to ConfigForAPIURL.liveUrlKey and
        // loaded asynchronously into the round image view.
        String imgUrl = AppUtil.prefs.getImageUrl();
        if(imgUrl!=null && !imgUrl.isEmpty() && !imgUrl.equals("null")) new AppUtil.ImageLoadTask(profileImageView).execute(ConfigForAPIURL.liveUrlKey+ imgUrl);
        else new AppUtil.ImageLoadTask(profileImageView).execute(ConfigForAPIURL.liveUrlKey+ ConfigForAPIURL.images);

        //Basic Info
        transportNameText = v.findViewById(R.id.transportName);
        transportNameEdit = v.findViewById(R.id.transportNameEdit);

        firstNameText = v.findViewById(R.id.firstName);
        firstNameEdit = v.findViewById(R.id.firstNameEdit);

        lastNameText = v.findViewById(R.id.lastName);
        lastNameEdit = v.findViewById(R.id.lastNameEdit);

        mobileNoText = v.findViewById(R.id.mobileNo);
        mobileNoEdit = v.findViewById(R.id.mobileNoEdit);
        // The mobile number is never editable. startBasicInfoEdit disables the field again after
        // copying the number in.
        mobileNoEdit.setEnabled(false);

        emailIdText = v.findViewById(R.id.emailId);
        emailIdEdit = v.findViewById(R.id.emailIdEdit);

        // Every edit container starts hidden, so the section first shows the read-only layout
        // until its Edit button is pressed.
        basicInfoEditLayout = v.findViewById(R.id.basicInfoEdit);
        basicInfoEditLayout.setVisibility(View.GONE);
        basicInfoLayout = v.findViewById(R.id.basicInfo);

        basicInfoEditButton = v.findViewById(R.id.btnBasicInfoEdit);
        basicInfoSaveButton = v.findViewById(R.id.btnBasicInfoSave);
        basicInfoCancelButton = v.findViewById(R.id.btnBasicInfoCancel);

        // Verified profiles hide this section's Edit button, so its form cannot be opened. The
        // same check repeats for the other three sections below.
        if(verified) basicInfoEditButton.setVisibility(View.GONE);
        else  basicInfoEditButton.setVisibility(View.VISIBLE);
        // Each button forwards to a method that takes the view only to fit the listener shape;
        // none of those methods reads it.
        basicInfoEditButton.setOnClickListener(view -> startBasicInfoEdit(view));
        basicInfoSaveButton.setOnClickListener(view -> saveBasicInfo(view));
        basicInfoCancelButton.setOnClickListener(view -> cancelBasicInfoEdit(view));

        //Transport Info
        panNoText = v.findViewById(R.id.panNo);
        tinCinNoText = v.findViewById(R.id.TIN_CIN_No);
        transportAssociationText = v.findViewById(R.id.transport_association);
        panNoEdit = v.findViewById(R.id.panNoEdit);
        tinCinNoEdit = v.findViewById(R.id.TIN_CIN_NoEdit);

        transportInfoEditLayout = v.findViewById(R.id.transportInfoEdit);
        transportInfoEditLayout.setVisibility(View.GONE);
        transportInfoLayout = v.findViewById(R.id.transportInfo);

        transportInfoEditButton = v.findViewById(R.id.btnTransportInfoEdit);
        transportInfoSaveButton = v.findViewById(R.id.btnTransportInfoSave);
        transportInfoCancelButton = v.findViewById(R.id.btnTransportInfoCancel);

        if(verified) transportInfoEditButton.setVisibility(View.GONE);
        else  transportInfoEditButton.setVisibility(View.VISIBLE);

        // Passes the verified flag captured here, which startTransportInfoEdit uses to decide
        // whether the PAN field stays enabled.
        transportInfoEditButton.setOnClickListener(view -> startTransportInfoEdit(verified,view));
        transportInfoSaveButton.setOnClickListener(view -> saveTransportInfo(view));
        transportInfoCancelButton.setOnClickListener(view -> cancelTransportInfoEdit(view));

        //Transport Category
        categoryText = v.findViewById(R.id.transporterCategory);

        categoryEditButton = v.findViewById(R.id.btnTransportCategoryEdit);
        categorySaveButton = v.findViewById(R.id.btnTransportCategorySave);
        categoryCancelButton = v.findViewById(R.id.btnTransportCategoryCancel);

        categoryEditLayout = v.findViewById(R.id.transporterCategoryEdit);
        categoryEditLayout.setVisibility(View.GONE);
        categoryInfoLayout = v.findViewById(R.id.transporterCategeryInfo);

        categoryErrorText = v.findViewById(R.id.transporterCategoryError);
        allCategoryCheck = v.findViewById(R.id.chAll);
        ftsCheck = v.findViewById(R.id.chFTS);
        ptsCheck = v.findViewById(R.id.chPTS);
        csCheck = v.findViewById(R.id.chCS);

        // Each single box handler only hides the category error text. The All box also forces the
        // other three boxes, as onAllCategoryChecked shows.
        allCategoryCheck.setOnCheckedChangeListener((buttonView, isChecked) -> onAllCategoryChecked(buttonView, isChecked));
        ftsCheck.setOnCheckedChangeListener((buttonView, isChecked) -> onFtsChecked(buttonView, isChecked));
        ptsCheck.setOnCheckedChangeListener((buttonView, isChecked) -> onPtsChecked(buttonView, isChecked));
        csCheck.setOnCheckedChangeListener((buttonView, isChecked) -> onCsChecked(buttonView, isChecked));

        if(verified) categoryEditButton.setVisibility(View.GONE);
        else  categoryEditButton.setVisibility(View.VISIBLE);

        categoryEditButton.setOnClickListener(view -> startCategoryEdit(view));
        categorySaveButton.setOnClickListener(view -> saveCategories(view));
        categoryCancelButton.setOnClickListener(view -> cancelCategoryEdit(view));

        //Address
        addressLine1Text = v.findViewById(R.id.address1);
        addressLine2Text = v.findViewById(R.id.address2);
        pincodeText = v.findViewById(R.id.pincode);
        countryText = v.findViewById(R.id.country);
        stateText = v.findViewById(R.id.state);
        districtText = v.findViewById(R.id.district);
        cityText = v.findViewById(R.id.city);
        areaText = v.findViewById(R.id.area);

        addressLine1Edit = v.findViewById(R.id.addressLine1Edit);
        addressLine2Edit = v.findViewById(R.id.addressLine2Edit);
        countryEdit = v.findViewById(R.id.countryEdit);
        stateSpinner = v.findViewById(R.id.stateEdit);
        stateErrorText = v.findViewById(R.id.stateError);
        districtSpinner = v.findViewById(R.id.districtEdit);
        districtErrorText = v.findViewById(R.id.districtError);
        citySpinner = v.findViewById(R.id.cityEdit);
        cityErrorText = v.findViewById(R.id.cityError);
        areaSpinner = v.findViewById(R.id.areaEdit);
        areaErrorText = v.findViewById(R.id.areaError);

        // Checks the address lines as focus leaves them. This gives early errors with the same
        // rules validateAddress applies on save.
        addressLine1Edit.setOnFocusChangeListener((view, hasFocus) -> onAddressLine1Focus(view, hasFocus));
        addressLine2Edit.setOnFocusChangeListener((view, hasFocus) -> onAddressLine2Focus(view, hasFocus));

        associationSpinner = v.findViewById(R.id.association_spinner);
        // Position 0 stores the placeholder id "0". The list is read when the callback runs, so it
        // must be the list backing the current adapter.
        associationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // loadAssociations replaces associationIds before it sets a new adapter, so a
                // selection callback always reads ids that match the shown names.
                associationId = associationIds.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        // The address edit layout starts hidden like the others, and startAddressEdit reveals it
        // and starts the state load.
        addressEditLayout = v.findViewById(R.id.addressInfoEditLayout);
        addressEditLayout.setVisibility(View.GONE);
        addressLayout = v.findViewById(R.id.addressInfoLayout);

        addressEditButton = v.findViewById(R.id.btnAddInfoEdit);
        addressSaveButton = v.findViewById(R.id.btnAddressInfoSave);
        addressCancelButton = v.findViewById(R.id.btnAddressInfoCancel);

        // Same verified rule as the other sections. Once this button is hidden, the spinner
        // listeners below can only fire from code paths that never open this form.
        if(verified) addressEditButton.setVisibility(View.GONE);
        else  addressEditButton.setVisibility(View.VISIBLE);
        addressEditButton.setOnClickListener(view -> startAddressEdit(view));

        // Position 0 is the placeholder row, whose id is "0". Choosing a real state stores its id,
        // removes the lower adapters and loads that state's districts, so a district list that
        // fails to load leaves no district, city or area of an earlier state to be saved. Choosing
        // the placeholder resets every lower id to "0" and removes the lower adapters too, so no
        // district, city or area can stay selected under a different state.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    stateErrorText.setVisibility(View.GONE);
                    stateId = stateIds.get(position);
                    districtSpinner.setAdapter(null);
                    citySpinner.setAdapter(null);
                    areaSpinner.setAdapter(null);
                    loadDistricts();
                } else if (position == 0) {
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
            }
        });

        // This applies the same rule one level down. A real district removes city and area and
        // loads its cities, and the placeholder clears city and area along with their spinners.
        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    districtErrorText.setVisibility(View.GONE);
                    districtId = districtIds.get(position);
                    citySpinner.setAdapter(null);
                    areaSpinner.setAdapter(null);
                    loadCities();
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

        // This applies the same rule again. A real city removes the area spinner and loads its
        // areas, and the placeholder clears the area id and the area spinner.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    cityErrorText.setVisibility(View.GONE);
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
            }
        });

        // Unlike the upper levels, choosing the area placeholder does not reset areaId.
        // validateAddress still rejects position 0, so no save runs with the placeholder selected.
        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A real area hides its error text and stores the id. updateAddress sends this id
                // as the only location id.
                if (position > 0) {
                    areaErrorText.setVisibility(View.GONE);
                    areaId = areaIds.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        addressSaveButton.setOnClickListener(view -> saveAddress(view));
        addressCancelButton.setOnClickListener(view -> cancelAddressEdit(view));

        // Enqueues the profile request. Its response fills the display texts and the id and
        // category fields that every edit form starts from.
        loadProfile();

        // Attached after loadProfile is enqueued. The profile response, which arrives later, can
        // then run these handlers through setChecked, and each handler posts the preference again.
        billingPrefCheck.setOnCheckedChangeListener((buttonView, isChecked) -> onBillingPrefChecked(buttonView, isChecked));
        openMarketCheck.setOnCheckedChangeListener((buttonView, isChecked) -> onOpenMarketChecked(buttonView, isChecked));
    }
        // Returned whether or not setLocale allowed the setup above.
        return v;
    }

    private void onAddressLine2Focus(View view, boolean hasFocus) {
        if(!hasFocus) {
            if(!TextUtils.isEmpty(addressLine2Edit.getText().toString().trim())
                    && addressLine2Edit.getText().toString().trim().length()<2) {
                addressLine2Edit.setError(getString(R.string.address_line_alphabet));
                addressLine2Edit.setErrorColor(Color.parseColor("#CC0000"));
            }
        }
    }

    private void onAddressLine1Focus(View view, boolean hasFocus) {
        if(!hasFocus) {
            if(TextUtils.isEmpty(addressLine1Edit.getText().toString().trim())) {
                addressLine1Edit.setError(getString(R.string.provide_address));
                addressLine1Edit.setErrorColor(Color.parseColor("#CC0000"));
            }
            else if(addressLine1Edit.getText().toString().trim().length()<2) {
                addressLine1Edit.setError(getString(R.string.address_line_alphabet));
                addressLine1Edit.setErrorColor(Color.parseColor("#CC0000"));
            }
        }
    }

    /**
     * Any change to the courier box, checked or not, hides the category error. validateCategories
     * shows it again at save if no box is checked.
     */
    private void onCsChecked(CompoundButton buttonView, boolean isChecked) {

        categoryErrorText.setVisibility(View.GONE);
    }

    /**
     * Same as the courier handler, for the part load box.
     */
    private void onPtsChecked(CompoundButton buttonView, boolean isChecked) {

        categoryErrorText.setVisibility(View.GONE);
    }

    /**
     * Same as the courier handler, for the full truck box.
     */
    private void onFtsChecked(CompoundButton buttonView, boolean isChecked) {
        categoryErrorText.setVisibility(View.GONE);
    }

    /**
     * Checking All checks all three boxes. Each setChecked that changes a state fires that box's
     * handler, which hides the error text.
     */
    private void onAllCategoryChecked(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            ftsCheck.setChecked(true);
            ptsCheck.setChecked(true);
            csCheck.setChecked(true);
        }
        else{
            // Unchecking All leaves only Full Truck Service checked and clears the other two, so
            // one category stays selected.
            ftsCheck.setChecked(true);
            ptsCheck.setChecked(false);
            csCheck.setChecked(false);
        }
    }

    /**
     * Returns to display mode without reverting the edit fields. The next startTransportInfoEdit
     * overwrites them from the display texts, except where a text is "Not Available".
     */
    private void cancelTransportInfoEdit(View view) {
        transportInfoLayout.setVisibility(View.VISIBLE);
        transportInfoEditButton.setVisibility(View.VISIBLE);

        transportInfoEditLayout.setVisibility(View.GONE);
        transportInfoSaveButton.setVisibility(View.GONE);
        transportInfoCancelButton.setVisibility(View.GONE);
    }

    /**
     * Save only runs validation. The request is sent from validateTransportInfo when every check
     * passes.
     */
    private void saveTransportInfo(View view) {
        validateTransportInfo();
    }

    /**
     * Switches to edit mode, copies PAN and TIN/CIN uppercased into the fields, sets whether PAN
     * is enabled, and then loads the association list, whose populate step preselects
     * associationId.
     */
    private void startTransportInfoEdit(boolean verifiedPan, View view) {
        transportEditing =true;
        transportInfoLayout.setVisibility(View.GONE);
        transportInfoEditButton.setVisibility(View.GONE);

        transportInfoEditLayout.setVisibility(View.VISIBLE);
        transportInfoSaveButton.setVisibility(View.VISIBLE);
        transportInfoCancelButton.setVisibility(View.VISIBLE);

        // The "Not Available" test is a whole-string regex match, which behaves as equality here
        // because the text has no regex metacharacters.
        if (!panNoText.getText().toString().matches("Not Available")) {
            panNoEdit.setText(panNoText.getText().toString().toUpperCase());
            panNoEdit.setTextColor(Color.parseColor("#000000"));
        }
        if (!tinCinNoText.getText().toString().matches("Not Available")) {
            tinCinNoEdit.setText(tinCinNoText.getText().toString().toUpperCase());
        }
        // For a verified profile the PAN can only be entered while it is still empty
        panNoEdit.setEnabled(!verifiedPan || panNoEdit.getText().toString().trim().isEmpty());
        // The association list is fetched on every edit start, so it reflects the server each time
        // the form opens.
        loadAssociations();

    }

    /**
     * Leaves the boxes as they are. startCategoryEdit only checks boxes and never unchecks them,
     * so a box checked during a cancelled edit is still checked when editing starts again.
     */
    private void cancelCategoryEdit(View view) {
        categoryInfoLayout.setVisibility(View.VISIBLE);
        categoryEditButton.setVisibility(View.VISIBLE);

        categoryEditLayout.setVisibility(View.GONE);
        categorySaveButton.setVisibility(View.GONE);
        categoryCancelButton.setVisibility(View.GONE);
    }

    /**
     * Clearing first matters because validateCategories appends names and the same list is reused
     * across saves.
     */
    private void saveCategories(View view) {

        // Without this clear, a second save would send each checked name twice. For example, one
        // checked box saved twice would send "[Full Truck Service,Full Truck Service]".
        selectedCategories.clear();

        validateCategories();
    }

    /**
     * Shows the edit layout and checks the box for each category name that loadProfile stored.
     */
    private void startCategoryEdit(View view) {

        categoryInfoLayout.setVisibility(View.GONE);
        categoryEditButton.setVisibility(View.GONE);

        categoryEditLayout.setVisibility(View.VISIBLE);
        categorySaveButton.setVisibility(View.VISIBLE);
        categoryCancelButton.setVisibility(View.VISIBLE);

        // Exact name matches mirror the strings validateCategories sends, so a saved category
        // reopens with its own box checked.
        if(fullTruckCategory.matches("Full Truck Service")){
            ftsCheck.setChecked(true);
        }
        if(partLoadCategory.matches("Part Load Service")){
            ptsCheck.setChecked(true);
        }
        if(courierCategory.matches("Courier Services")){
            csCheck.setChecked(true);
        }

    }

    /**
     * Returns to display mode. The edit fields keep their text until startBasicInfoEdit overwrites
     * them.
     */
    private void cancelBasicInfoEdit(View view) {

        basicInfoLayout.setVisibility(View.VISIBLE);
        basicInfoEditButton.setVisibility(View.VISIBLE);

        basicInfoEditLayout.setVisibility(View.GONE);
        basicInfoSaveButton.setVisibility(View.GONE);
        basicInfoCancelButton.setVisibility(View.GONE);
    }
    /**
     * Save only runs validateAddress, which sends the request when every check passes.
     */
    private void saveAddress(View view) {
        validateAddress();
    }

    /**
     * Does not reset the spinners or the id fields. The ids keep the user's last choices, so the
     * next loadStates preselects those choices.
     */
    private void cancelAddressEdit(View view) {

        addressLayout.setVisibility(View.VISIBLE);
        addressEditButton.setVisibility(View.VISIBLE);

        addressEditLayout.setVisibility(View.GONE);
        addressSaveButton.setVisibility(View.GONE);
        addressCancelButton.setVisibility(View.GONE);
    }
    /**
     * Enters edit mode, fixes the country, starts loadStates and copies the address lines. The
     * lines are copied right after the request is enqueued, so they are filled before the state
     * list arrives.
     */
    private void startAddressEdit(View view) {

        addressLayout.setVisibility(View.GONE);
        addressEditButton.setVisibility(View.GONE);

        addressEditLayout.setVisibility(View.VISIBLE);
        addressSaveButton.setVisibility(View.VISIBLE);
        addressCancelButton.setVisibility(View.VISIBLE);

        // The country is fixed and the field disabled, so only the state and lower levels can
        // change.
        countryEdit.setText("India");
        countryEdit.setTextColor(Color.parseColor("#000000"));
        countryEdit.setEnabled(false);

        // populateStateSpinner preselects stateId. Its listener then loads districts, which
        // preselect districtId, and so on, refilling the saved address level by level.
        loadStates();

        // Lines marked "Not Available" are not copied, so the field keeps its earlier text or
        // stays empty.
        if(!addressLine1Text.getText().toString().matches("Not Available")){
            addressLine1Edit.setText(addressLine1Text.getText().toString());
        }
        if(!addressLine2Text.getText().toString().matches("Not Available")){
            addressLine2Edit.setText(addressLine2Text.getText().toString());
        }

    }
    /**
     * Copies each display value into its edit field. Names are title-cased, so "RAPID CARGO" opens
     * as "Rapid Cargo". The mobile field stays disabled.
     */
    private void startBasicInfoEdit(View view) {

        basicInfoLayout.setVisibility(View.GONE);
        basicInfoEditButton.setVisibility(View.GONE);

        basicInfoEditLayout.setVisibility(View.VISIBLE);
        basicInfoSaveButton.setVisibility(View.VISIBLE);
        basicInfoCancelButton.setVisibility(View.VISIBLE);

        // The display value already went through toTitleCase in loadProfile, so applying it again
        // here leaves the text unchanged.
        if(!transportNameText.getText().toString().matches("Not Available")){
            transportNameEdit.setText(toTitleCase(transportNameText.getText().toString()));
        }
        if(!firstNameText.getText().toString().matches("Not Available")){
            firstNameEdit.setText(toTitleCase(firstNameText.getText().toString()));
        }
        if(!lastNameText.getText().toString().matches("Not Available")){
            lastNameEdit.setText(toTitleCase(lastNameText.getText().toString()));
        }
        // The number is copied as shown and the field disabled, so updateBasicInfo sends the
        // loaded number back.
        if(!mobileNoText.getText().toString().matches("Not Available")){
            mobileNoEdit.setText(mobileNoText.getText().toString());
            mobileNoEdit.setEnabled(false);
            mobileNoEdit.setTextColor(Color.parseColor("#000000"));
        }
        if(!emailIdText.getText().toString().matches("Not Available")){
            emailIdEdit.setText(emailIdText.getText().toString());
        }
    }

    /**
     * Save only runs validateBasicInfo, which calls updateBasicInfo when every check passes.
     */
    private void saveBasicInfo(View view) {
        validateBasicInfo();
    }

    /**
     * Posts the login id and stored last-login time to the profile endpoint and fills the display
     * views from TransporterBasicDetails and TransporterCategory. It runs at start and after every
     * saved section, and it is the only method that sets the display texts from the server.
     */
    private void loadProfile() {

        // Creates the shared dialog once. Later calls reuse it and only reset its message and
        // cancelability.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // requireActivity throws IllegalStateException if the fragment is not attached. A
        // finishing activity skips showing the dialog but still sends the request.
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }
        // The placeholder values are overwritten at once. Login id and last-login time from prefs
        // act as the credentials of every request here.
        String Id = "";
        String token = "";
        Id = AppUtil.prefs.getLoginId();
        token = AppUtil.prefs.getLastLoginTime();
        // buildProfileRequest shapes the body. The response body is encrypted and later passed to
        // decryptResponse.
        JsonObject jsonObject = new ApiRequestBuilder().buildProfileRequest(Id, token);
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        apiService.post(ConfigForAPIURL.transporterProfileByLoginId, jsonObject).enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // The dialog is dismissed before the isAdded check, so it never stays up after a
                // detached fragment drops the response.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Stops before touching views or string resources if the fragment was detached
                // while the request ran.
                if (!isAdded()) return;
                JsonObject jsonObject1 = response.body();
                // Only code 200 reaches the decrypting branch. Every other code gets the retry
                // dialog below, and the body is not read there.
                if (response.code() == 200) {
                    try {
                        // Decrypts the Gson body into an org.json object. All keys below are read
                        // from this decrypted form.
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(jsonObject1);
                        // IsValid false shows the server message and changes nothing.
                        // IsAuthorisedUser false logs the user out and closes the task. Only when
                        // both are true is the profile applied.
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                // TransporterBasicDetails arrives as a JSON string, so it is
                                // parsed a second time. A missing key throws JSONException, which
                                // the catch below only prints, so fields set before that key keep
                                // their new text and later ones keep the old text.
                                JSONObject detailsObj = new JSONObject(jsonObject.getString("TransporterBasicDetails"));
                                fullNameText.setText(detailsObj.getString("FirstName") + " " + detailsObj.getString("LastName"));
                                mobileNoLabel.setText(detailsObj.getString("UserName"));

                                // Sets the fields, not the local of onCreateView.
                                // updateTransportInfo later sends this isTruckOperator value.
                                isTruckOperator = detailsObj.getBoolean("IsTruckOperator");
                                isTruckSupplier = detailsObj.getBoolean("IsTruckSupplier");

                                // Neither flag means the billing boxes are shown regardless of the
                                // special flag from prefs. A box that was unchecked fires its
                                // listener here, which clears the other box and posts the same
                                // preference back through updateBillingPreference.
                                if((!isTruckOperator) && (!isTruckSupplier)){
                                    billingPrefCheck.setVisibility(View.VISIBLE);
                                    openMarketCheck.setVisibility(View.VISIBLE);

                                    // Exactly one box is checked from the server value, and its
                                    // handler clears the other.
                                    boolean billingPref = detailsObj.getBoolean("IsBillingPrefTrans");
                                    if(billingPref)
                                        billingPrefCheck.setChecked(true);
                                    else
                                        openMarketCheck.setChecked(true);
                                }

                                // Each optional field treats an empty string and the literal
                                // "null" as missing and shows "Not Available", the marker the edit
                                // starters look for. FirstName and UserName are shown without this
                                // check.
                                if(!detailsObj.getString("CompanyName").isEmpty() && !detailsObj.getString("CompanyName").equals("null"))
                                transportNameText.setText(toTitleCase(detailsObj.getString("CompanyName")));
                                else transportNameText.setText("Not Available");

                                // Title-cased for display. For example, "sUNIL" shows as "Sunil",
                                // and the edit form copies that form.
                                firstNameText.setText(toTitleCase(detailsObj.getString("FirstName")));
                                if(!detailsObj.getString("LastName").isEmpty() && !detailsObj.getString("LastName").equals("null"))
                                lastNameText.setText(toTitleCase(detailsObj.getString("LastName")));
                                else lastNameText.setText("Not Available");

                                // The same UserName fills both this text and the header label. It
                                // is what the disabled mobile field later sends back.
                                mobileNoText.setText(detailsObj.getString("UserName"));

                                // PAN and TIN are shown uppercased. validateTransportInfo accepts
                                // either case, so this only normalises what the user sees and
                                // copies.
                                if(!detailsObj.getString("PANNo").isEmpty() && !detailsObj.getString("PANNo").equals("null"))
                                panNoText.setText(detailsObj.getString("PANNo").toUpperCase());
                                else panNoText.setText("Not Available");

                                if(!detailsObj.getString("TinNo").isEmpty() && !detailsObj.getString("TinNo").equals("null"))
                                tinCinNoText.setText(detailsObj.getString("TinNo").toUpperCase());
                                else tinCinNoText.setText("Not Available");

                                if(!detailsObj.getString("Email").isEmpty() && !detailsObj.getString("Email").equals("null"))
                                emailIdText.setText(detailsObj.getString("Email"));
                                else emailIdText.setText("Not Available");


                                if(!detailsObj.getString("AddressLine1").isEmpty() && !detailsObj.getString("AddressLine1").equals("null"))
                                addressLine1Text.setText(detailsObj.getString("AddressLine1"));
                                else addressLine1Text.setText("Not Available");

                                if(!detailsObj.getString("AddressLine2").isEmpty() && !detailsObj.getString("AddressLine2").equals("null"))
                                addressLine2Text.setText(detailsObj.getString("AddressLine2"));
                                else addressLine2Text.setText("Not Available");


                                if(!detailsObj.getString("PinCode").isEmpty() && !detailsObj.getString("PinCode").equals("null"))
                                pincodeText.setText(detailsObj.getString("PinCode"));
                                else pincodeText.setText("Not Available");


                                // A name and its id go together. The id is stored only when the
                                // name is present, so the populate methods can preselect the saved
                                // row, and a missing name leaves the id at its earlier value.
                                if(!detailsObj.getString("State").isEmpty() && !detailsObj.getString("State").equals("null")) {
                                    stateText.setText(detailsObj.getString("State"));
                                    stateId = detailsObj.getString("StateId");
                                }
                                else stateText.setText("Not Available");


                                // Same pairing for the district. districtId set here is what
                                // populateDistrictSpinner preselects when the edit cascade reaches
                                // that level.
                                if(!detailsObj.getString("District").isEmpty() && !detailsObj.getString("District").equals("null")) {
                                    districtText.setText(detailsObj.getString("District"));
                                    districtId = detailsObj.getString("DistrictId");
                                }
                                else districtText.setText("Not Available");

                                if(!detailsObj.getString("City").isEmpty() && !detailsObj.getString("City").equals("null")) {
                                    cityText.setText(detailsObj.getString("City"));
                                    cityId = detailsObj.getString("CityId");
                                }
                                else cityText.setText("Not Available");


                                if(!detailsObj.getString("Area").isEmpty() && !detailsObj.getString("Area").equals("null")) {
                                    areaText.setText(detailsObj.getString("Area"));
                                    areaId = detailsObj.getString("AreaId");
                                }
                                else areaText.setText("Not Available");

                                // The association name shows in the display text, and
                                // associationId set here is preselected when the transport edit
                                // form loads its list.
                                if(!detailsObj.getString("AssociationName").isEmpty() && !detailsObj.getString("AssociationName").equals("null")) {
                                    transportAssociationText.setText(detailsObj.getString("AssociationName"));
                                    associationId = detailsObj.getString("AssociationId");
                                }
                                else transportAssociationText.setText("Not Available");

                                // Cleared before reading the list, so a category that is no longer
                                // returned leaves its field empty and its box unchecked on the
                                // next edit.
                                fullTruckCategory ="";
                                partLoadCategory ="";
                                courierCategory="";

                                // TransporterCategory is itself a JSON array serialised as a
                                // string, so it is parsed from getString rather than read as an
                                // array.
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("TransporterCategory"));

                                // Each element is compared as a whole-string regex. Names outside
                                // the three known ones still join the summary but set no field.
                                // The text view is rewritten on every pass, so after the loop it
                                // shows every name.
                                if(!(jsonArray.length()==0)) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject myJson = jsonArray.getJSONObject(i);
                                        if (myJson.getString("TransporterCategory").matches("Full Truck Service")) {
                                            fullTruckCategory = myJson.getString("TransporterCategory");

                                        }
                                        if (myJson.getString("TransporterCategory").matches("Part Load Service")) {
                                            partLoadCategory = myJson.getString("TransporterCategory");

                                        }
                                        if (myJson.getString("TransporterCategory").matches("Courier Services")) {
                                            courierCategory = myJson.getString("TransporterCategory");

                                        }

                                        // The first entry starts the summary and later ones append
                                        // with ", ". Entries A, B, C give "A, B, C".
                                        if (i == 0) {
                                            categorySummary = myJson.getString("TransporterCategory");
                                        } else {
                                            categorySummary = categorySummary + ", " + myJson.getString("TransporterCategory");
                                        }
                                        categoryText.setText(categorySummary);
                                    }
                                }
                                else {
                                    // An empty array shows "Not Available" and leaves all three
                                    // category fields empty, so no box starts checked.
                                    categoryText.setText("Not Available");
                                }
                            } else {
                                // A session the server rejects is logged out, the message is
                                // shown, and finishAffinity closes this activity and those below
                                // it in the task with the same affinity.
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                //display message and finish application intent
                                activity.finishAffinity();
                            }
                        } else {
                            // An invalid reply only shows the server message, and the views keep
                            // their previous text.
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // A parsing failure is printed and swallowed, so the screen keeps whatever
                        // was set before the failing key.
                        e.printStackTrace();
                    }
                } else {
                    // The title joins the HTTP reason and code, for example "Not Found - 404". The
                    // button labelled ok closes the task's activities, and the one labelled cancel
                    // retries.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle(response.message()+" - "+response.code());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    // The positive button ends the task through finishAffinity rather than just
                    // closing the dialog.
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    // The negative button calls loadProfile again, which shows the shared progress
                    // dialog, and then dismisses this dialog.
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadProfile();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }

            // Network-level failure: no HTTP response was received, so the handling is chosen by
            // the throwable's type.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Same detach guard as in onResponse, placed after the dialog is dismissed so it
                // never stays visible.
                if (!isAdded()) return;

                // SocketTimeoutException is an IOException, so it must be tested before the
                // IOException branch. Otherwise a timeout would get the generic connection
                // message. The NoConnectionError branch is also tested before that branch.
                if (throwable instanceof java.net.SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Connection Timeout");
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadProfile();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (throwable instanceof NoConnectionError) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadProfile();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (throwable instanceof java.io.IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadProfile();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    // A cancelled call only logs to standard output and shows nothing to the user.
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Any other throwable is shown with its localized message in the title. A null
                    // message appears as the text "null" through string concatenation.
                    System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Network Error : " + throwable.getLocalizedMessage());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadProfile();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * Binds stateNames to the state spinner and, when a saved stateId exists, moves to its row.
     * The state listener then loads districts for that row, which starts the cascade down to the
     * area.
     */
    private void populateStateSpinner() {
        ArrayAdapter districtStateAdapter = new ArrayAdapter(activity, R.layout.custom_spinner, stateNames);
        stateSpinner.setAdapter(districtStateAdapter);
        // With stateId "0" no selection is made, so the spinner stays on the placeholder and no
        // district load starts.
        if (stateId != null && !stateId.equals("0")) {
            stateSpinner.setSelection(stateIds.indexOf(stateId));
        }
    }

    /**
     * Uses buildBalanceRequest with only login id and token for the states endpoint. The reply's
     * States string becomes the state lists.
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
        String Id = "";
        String token = "";
        Id = AppUtil.prefs.getLoginId();
        token = AppUtil.prefs.getLastLoginTime();
        // The states list needs no parent id, so the request carries only the credentials.
        JsonObject jsonObject = new ApiRequestBuilder().buildBalanceRequest(Id, token);
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        apiService.post(ConfigForAPIURL.states, jsonObject).enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;
                JsonObject jsonObject1 = response.body();
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(jsonObject1);
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                // The lists are replaced, not cleared. An adapter built on the old
                                // lists keeps showing them until populateStateSpinner sets the new
                                // adapter.
                                stateNames = new ArrayList<String>();
                                stateIds = new ArrayList<String>();
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("States"));
                                // Placeholder first, so position 0 maps to id "0", matching the
                                // position checks in the listeners and validateAddress.
                                stateNames.add(getString(R.string.select_state_field));
                                stateIds.add("0");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject myJson = jsonArray.getJSONObject(i);
                                    stateNames.add(myJson.getString("Name"));
                                    stateIds.add(myJson.getString("Id"));
                                }
                                // Runs only after a full parse. A JSONException before this point
                                // leaves the previous adapter or none.
                                populateStateSpinner();
                            } else {
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                //display message and finish application intent
                                activity.finishAffinity();
                            }
                        } else {
                            // An invalid reply leaves the state spinner as it was, possibly with
                            // no adapter.
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Same dialog as the profile request. Cancel retries loadStates and ok closes
                    // the task's activities.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle(response.message()+" - "+response.code());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    // The retry builds a fresh request from the credentials, so nothing from the
                    // failed call is reused.
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadStates();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }

            // Same failure handling as loadProfile, with loadStates as the retry target in every
            // dialog branch.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;

                if (throwable instanceof java.net.SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Connection Timeout");
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadStates();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (throwable instanceof NoConnectionError) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadStates();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (throwable instanceof java.io.IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadStates();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Network Error : " + throwable.getLocalizedMessage());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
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
     * Same as the state step one level down. When districtId is not "0", it preselects that
     * district, either the one saved in the profile or the user's last choice.
     */
    private void populateDistrictSpinner() {
        ArrayAdapter districtStateAdapter = new ArrayAdapter(activity, R.layout.custom_spinner, districtNames);
        districtSpinner.setAdapter(districtStateAdapter);
        if (districtId != null && !districtId.equals("0")) {
            districtSpinner.setSelection(districtIds.indexOf(districtId));
        }
    }

    /**
     * Sends stateId through buildStateRequest and reads the Districts key. The state listener
     * calls it after it removes the lower adapters.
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
        String Id = "";
        String token = "";
        Id = AppUtil.prefs.getLoginId();
        token = AppUtil.prefs.getLastLoginTime();
        // stateId is read when the request is built, so a retry uses the state selected at retry
        // time.
        JsonObject jsonObject = new ApiRequestBuilder().buildStateRequest(Id, token, stateId);
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        apiService.post(ConfigForAPIURL.districtsByStateId, jsonObject).enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;
                JsonObject jsonObject1 = response.body();
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(jsonObject1);
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                // New list objects, as in loadStates, so the previous adapter
                                // keeps its data until the new one is set.
                                districtNames = new ArrayList<String>();
                                districtIds = new ArrayList<String>();
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("Districts"));

                                // The placeholder row keeps positions aligned with districtIds,
                                // where index 0 holds "0".
                                districtNames.add(getString(R.string.select_district_field));
                                districtIds.add("0");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject myJson = jsonArray.getJSONObject(i);
                                    districtNames.add(myJson.getString("Name"));
                                    districtIds.add(myJson.getString("Id"));
                                }
                                // Setting the adapter lets the district listener fire for the
                                // selected row, which loads cities when a real district is
                                // selected.
                                populateDistrictSpinner();
                            } else {
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                //display message and finish application intent
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle(response.message()+" - "+response.code());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // Retries with the current stateId, which may differ from the one in
                            // the failed request if the user changed the state meanwhile.
                            loadDistricts();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }

            // Same failure handling as the other loads, retrying loadDistricts.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;
                if (throwable instanceof SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Connection Timeout");
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadDistricts();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (throwable instanceof NoConnectionError) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadDistricts();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (throwable instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadDistricts();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Network Error : " + throwable.getLocalizedMessage());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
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
     * Binds cityNames and preselects cityId when it is not "0". The city listener then loads the
     * areas of that city.
     */
    private void populateCitySpinner() {
        ArrayAdapter cityAdapter = new ArrayAdapter(activity, R.layout.custom_spinner, cityNames);
        citySpinner.setAdapter(cityAdapter);
        // "0" means no saved or chosen city, so the spinner stays on the placeholder.
        if (cityId != null && !cityId.equals("0")) {
            citySpinner.setSelection(cityIds.indexOf(cityId));
        }
    }

    /**
     * Sends districtId through buildDistrictRequest and reads the Cities key into the city lists.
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
        String Id = "";
        String token = "";
        Id = AppUtil.prefs.getLoginId();
        token = AppUtil.prefs.getLastLoginTime();
        // districtId is read at build time, so it reflects the district listener's latest
        // selection.
        JsonObject jsonObject = new ApiRequestBuilder().buildDistrictRequest(Id, token, districtId);
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        apiService.post(ConfigForAPIURL.citiesByDistrictId, jsonObject).enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;
                JsonObject jsonObject1 = response.body();
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(jsonObject1);
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                // Fresh lists, so the previous adapter keeps its data until
                                // populateCitySpinner replaces it.
                                cityNames = new ArrayList<String>();
                                cityIds = new ArrayList<String>();
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("Cities"));

                                // The placeholder keeps position 0 mapped to id "0".
                                cityNames.add(getString(R.string.select_city_field));
                                cityIds.add("0");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject myJson = jsonArray.getJSONObject(i);
                                   cityNames.add(myJson.getString("Name"));
                                    cityIds.add(myJson.getString("Id"));
                                }
                                // The city list is bound only after every entry is parsed.
                                populateCitySpinner();

                            } else {
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                //display message and finish application intent
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle(response.message()+" - "+response.code());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // Retries loadCities with the districtId held at that moment.
                            loadCities();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }

            // Same failure handling as the other loads, retrying loadCities.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;

                if (throwable instanceof java.net.SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Connection Timeout");
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadCities();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (throwable instanceof NoConnectionError) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadCities();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (throwable instanceof java.io.IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadCities();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Network Error : " + throwable.getLocalizedMessage());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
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
     * Binds areaNames and preselects areaId when it is not "0". This is the last level of the
     * cascade.
     */
    private void populateAreaSpinner() {
        ArrayAdapter areaAdapter = new ArrayAdapter(activity, R.layout.custom_spinner, areaNames);
        areaSpinner.setAdapter(areaAdapter);
        if (areaId != null && !areaId.equals("0")) {
            areaSpinner.setSelection(areaIds.indexOf(areaId));
        }
    }

    /**
     * Sends cityId through buildCityRequest and reads the Areas key into the area lists.
     */
    private void loadAreas() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }
        String Id = "";
        String token = "";
        Id = AppUtil.prefs.getLoginId();
        token = AppUtil.prefs.getLastLoginTime();
        // cityId is read at build time, so the areas match the city currently chosen.
        JsonObject jsonObject = new ApiRequestBuilder().buildCityRequest(Id, token, cityId);
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        apiService.post(ConfigForAPIURL.areasByCityId, jsonObject).enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;
                JsonObject jsonObject1 = response.body();
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(jsonObject1);
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                // Fresh lists, so the previous adapter keeps its data until
                                // populateAreaSpinner replaces it.
                                areaNames = new ArrayList<String>();
                                areaIds = new ArrayList<String>();
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("Areas"));
                                areaNames.add(getString(R.string.select_area_field));
                                areaIds.add("0");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject myJson = jsonArray.getJSONObject(i);
                                    areaNames.add(myJson.getString("Name"));
                                    areaIds.add(myJson.getString("Id"));
                                }
                                // After binding, the area listener stores areaId for a real
                                // selection. That id is what updateAddress sends.
                                populateAreaSpinner();

                            } else {
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                //display message and finish application intent
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle(response.message()+" - "+response.code());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // Retries loadAreas with the current cityId.
                            loadAreas();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }

            // Same failure handling as the other loads, retrying loadAreas.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;

                if (throwable instanceof java.net.SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Connection Timeout");
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadAreas();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (throwable instanceof NoConnectionError) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadAreas();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (throwable instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadAreas();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Network Error : " + throwable.getLocalizedMessage());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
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
     * Uses buildListRequest with the credentials and reads AllAssociationNames into the
     * association lists. startTransportInfoEdit calls it each time the transport form opens.
     */
    private void loadAssociations() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }
        String Id = "";
        String token = "";
        Id = AppUtil.prefs.getLoginId();
        token = AppUtil.prefs.getLastLoginTime();
        // The association list needs no parent id, so the request carries only the credentials.
        JsonObject jsonObject = new ApiRequestBuilder().buildListRequest(Id, token);
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        apiService.post(ConfigForAPIURL.transportAssociationUnion, jsonObject).enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;
                JsonObject jsonObject1 = response.body();
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(jsonObject1);
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                // Both lists are replaced together, keeping names and ids aligned
                                // for the spinner listener.
                                associationNames = new ArrayList<String>();
                                associationIds = new ArrayList<String>();
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("AllAssociationNames"));
                                // A literal placeholder with id "0", so a profile without an
                                // association preselects this row.
                                associationNames.add("Select Association");
                                associationIds.add("0");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject myJson = jsonArray.getJSONObject(i);
                                    associationNames.add(myJson.getString("Name"));
                                    associationIds.add(myJson.getString("Id"));
                                }
                                // Binding the new adapter also applies the preselection of
                                // associationId.
                                populateAssociationSpinner();

                            } else {
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                //display message and finish application intent
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle(response.message()+" - "+response.code());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // Retries loadAssociations. The association field keeps its value
                            // meanwhile.
                            loadAssociations();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }

            // Same failure handling as the other loads, retrying loadAssociations.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;

                if (throwable instanceof java.net.SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Connection Timeout");
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadAssociations();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (throwable instanceof NoConnectionError) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadAssociations();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (throwable instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadAssociations();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Network Error : " + throwable.getLocalizedMessage());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadAssociations();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
    }


    /**
     * Preselects without a guard. associationId "0" lands on the placeholder, and a saved id lands
     * on its own row. The spinner's listener then stores the selected row's id in associationId.
     */
    private void populateAssociationSpinner() {
        ArrayAdapter agentAdapter = new ArrayAdapter(activity, R.layout.custom_spinner, associationNames);
        associationSpinner.setAdapter(agentAdapter);
        // indexOf compares strings, so the saved id must match the list's id text exactly.
        associationSpinner.setSelection(associationIds.indexOf(associationId));
    }

    /**
     * Posts the chosen preference to billingPrefTrans: true for the billing box, false for open
     * market. SavePointCallback handles the reply and keeps the value, so a retry resends the same
     * choice.
     */
    final void updateBillingPreference(boolean billingPref) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }
        String Id = AppUtil.prefs.getLoginId();
        String token = AppUtil.prefs.getLastLoginTime();
        JsonObject jsonObject = new ApiRequestBuilder().buildBillingPreferenceRequest(Id, token, billingPref);
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        // The callback gets this fragment and the value explicitly, so its retry dialogs can call
        // updateBillingPreference again.
        apiService.post(ConfigForAPIURL.billingPrefTrans, jsonObject).enqueue(new SavePointCallback(this, billingPref));
    }

    /**
     * Static nested callback holding an explicit fragment reference. Each branch dismisses the
     * shared dialog after a null check and stops when the fragment is no longer added.
     */
    static class SavePointCallback implements Callback<JsonObject> {
        /**
         * The fragment whose dialog, activity and retry method the callback uses.
         */
        private final TransporterProfileFragment fragment;
        private final boolean billingPreference;

        SavePointCallback(TransporterProfileFragment fragment, boolean billingPreference) {
            this.fragment = fragment;
            this.billingPreference = billingPreference;
        }

        /**
         * A 200 reply is decrypted and handled and returns early. Any other code falls through to
         * the retry dialog.
         */
        @Override
        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            // The null check guards the shared dialog field, which updateBillingPreference
            // normally creates before posting.
            if (this.fragment.progressDialog != null && this.fragment.progressDialog.isShowing()) {
                this.fragment.progressDialog.dismiss();
            }
            // Stops before using the activity for toasts or dialogs once the fragment is detached.
            if (!this.fragment.isAdded()) return;

            JsonObject body = response.body();
            if (response.code() == 200) {
                try {
                    JSONObject responseJson = new ApiRequestBuilder().decryptResponse(body);
                    // An invalid reply only shows its message. The boxes already reflect the
                    // user's tap and are not changed back.
                    if (!responseJson.getBoolean("IsValid")) {
                        Toast.makeText(this.fragment.activity, responseJson.getString("Message"), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // A successful reply only shows the server message, since the boxes already
                    // show the chosen preference.
                    if (responseJson.getBoolean("IsAuthorisedUser")) {
                        Toast.makeText(this.fragment.activity, responseJson.getString("Message"), Toast.LENGTH_LONG).show();
                    } else {
                        // Same rejected-session handling as the other requests: logout, message,
                        // then finishAffinity.
                        AppUtil.logoutUser(this.fragment.activity);
                        Toast.makeText(this.fragment.activity, responseJson.getString("Message"), Toast.LENGTH_SHORT).show();
                        this.fragment.activity.finishAffinity();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                return;
            }

            // Non-200 replies get the usual dialog. Ok closes the task's activities and cancel
            // resends the stored preference.
            AlertDialogBuilder builder = new AlertDialogBuilder(this.fragment.activity, 1);
            builder.setTitle(response.message() + " - " + response.code());
            builder.setMessage(this.fragment.activity.getString(R.string.error_msg));
            builder.setPositiveButton(this.fragment.activity.getString(R.string.ok));
            builder.setNegativeButton(this.fragment.activity.getString(R.string.cancel));
            builder.setCancelable(true);
            builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder dialog) {
                    SavePointCallback.this.fragment.activity.finishAffinity();
                }
            });
            builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                @Override
                public void onClick(AlertDialogBuilder dialog) {
                    // Resends the preference captured at construction, not the current box state.
                    SavePointCallback.this.fragment.updateBillingPreference(SavePointCallback.this.billingPreference);
                    builder.dismiss();
                }
            });
            builder.show();
        }

        /**
         * Same failure order as the other callbacks, with every retry resending the stored
         * preference.
         */
        @Override
        public void onFailure(Call<JsonObject> call, Throwable throwable) {
            if (this.fragment.progressDialog != null && this.fragment.progressDialog.isShowing()) {
                this.fragment.progressDialog.dismiss();
            }
            if (!this.fragment.isAdded()) return;

            if (throwable instanceof SocketTimeoutException) {
                AlertDialogBuilder builder = new AlertDialogBuilder(this.fragment.activity, 1);
                builder.setTitle("Connection Timeout");
                builder.setMessage(this.fragment.activity.getString(R.string.error_msg));
                builder.setPositiveButton(this.fragment.activity.getString(R.string.ok));
                builder.setNegativeButton(this.fragment.activity.getString(R.string.cancel));
                builder.setCancelable(true);
                builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder dialog) {
                        SavePointCallback.this.fragment.activity.finishAffinity();
                    }
                });
                builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder dialog) {
                        SavePointCallback.this.fragment.updateBillingPreference(SavePointCallback.this.billingPreference);
                        builder.dismiss();
                    }
                });
                builder.show();
            } else if (throwable instanceof NoConnectionError) {
                AlertDialogBuilder builder = new AlertDialogBuilder(this.fragment.activity, 1);
                builder.setTitle("Check your internet connection");
                builder.setMessage(this.fragment.activity.getString(R.string.internet_error_msg));
                builder.setPositiveButton(this.fragment.activity.getString(R.string.ok));
                builder.setNegativeButton(this.fragment.activity.getString(R.string.cancel));
                builder.setCancelable(true);
                builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder dialog) {
                        SavePointCallback.this.fragment.activity.finishAffinity();
                    }
                });
                builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder dialog) {
                        SavePointCallback.this.fragment.updateBillingPreference(SavePointCallback.this.billingPreference);
                        builder.dismiss();
                    }
                });
                builder.show();
            } else if (throwable instanceof IOException) {
                AlertDialogBuilder builder = new AlertDialogBuilder(this.fragment.activity, 1);
                builder.setTitle("Check your internet connection");
                builder.setMessage(this.fragment.activity.getString(R.string.internet_error_msg));
                builder.setPositiveButton(this.fragment.activity.getString(R.string.ok));
                builder.setNegativeButton(this.fragment.activity.getString(R.string.cancel));
                builder.setCancelable(true);
                builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder dialog) {
                        SavePointCallback.this.fragment.activity.finishAffinity();
                    }
                });
                builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder dialog) {
                        SavePointCallback.this.fragment.updateBillingPreference(SavePointCallback.this.billingPreference);
                        builder.dismiss();
                    }
                });
                builder.show();
            } else if (call.isCanceled()) {
                // A cancelled call is only logged and shows nothing.
                System.out.println("Call was cancelled forcefully");
            } else {
                // Any other failure shows its localized message in the title, and the retry
                // resends the stored preference.
                System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                AlertDialogBuilder builder = new AlertDialogBuilder(this.fragment.activity, 1);
                builder.setTitle("Network Error : " + throwable.getLocalizedMessage());
                builder.setMessage(this.fragment.activity.getString(R.string.error_msg));
                builder.setPositiveButton(this.fragment.activity.getString(R.string.ok));
                builder.setNegativeButton(this.fragment.activity.getString(R.string.cancel));
                builder.setCancelable(true);
                builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder dialog) {
                        SavePointCallback.this.fragment.activity.finishAffinity();
                    }
                });
                builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder dialog) {
                        SavePointCallback.this.fragment.updateBillingPreference(SavePointCallback.this.billingPreference);
                        builder.dismiss();
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Checks both fields before deciding, so both can show errors at once. When both fail, TIN/CIN
     * is flagged last and takes focus.
     */
    private void validateTransportInfo() {

        // Reset errors.
        panNoEdit.setError(null);
        tinCinNoEdit.setError(null);

        boolean cancel = false;
        View focusView = null;

        // PAN is required. Emptiness is tested on trimmed text, but the pattern runs on raw text:
        // five letters, four digits, one letter. "ABCDE1234F" passes, while " ABCDE1234F" with a
        // leading space passes the emptiness test and fails the pattern.
        if (TextUtils.isEmpty(panNoEdit.getText().toString().trim())) {
            panNoEdit.setError(getText(R.string.provide_pan_no));
            focusView = panNoEdit;
            cancel = true;
        } else if(!panNoEdit.getText().toString().matches("[a-zA-Z]{5}\\d{4}[a-zA-Z]")){
            panNoEdit.setError(getText(R.string.invalid_pan_no));
            focusView = panNoEdit;
            cancel = true;
        }

        // An empty field skips this check. Otherwise the trimmed text must be 11 to 21 characters
        // from the class. A field of only spaces has nonzero length but trims to empty, so it
        // fails.
        if(!tinCinNoEdit.getText().toString().trim().matches("^[a-zA-z0-9]{11,21}$") && tinCinNoEdit.getText().toString().length()!=0){
            tinCinNoEdit.setError(getString(R.string.invalid_tin_cin_number));
            focusView = tinCinNoEdit;
            cancel = true;
        }
        // A failed check only moves focus. Nothing is sent until the user saves again.
        if (cancel) {
            // There was an error; don't save and focus the last field flagged with an error.
            focusView.requestFocus();
        } else {
            updateTransportInfo();
        }
    }

    /**
     * Sends trimmed PAN and TIN/CIN, the isTruckOperator field, associationId and the stored user
     * id. On IsSaved it returns to display mode and reloads, and the server message is shown
     * either way.
     */
    private void updateTransportInfo() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }
        String Id = "";
        String token = "";
        Id = AppUtil.prefs.getLoginId();
        token = AppUtil.prefs.getLastLoginTime();
        // associationId is whatever the spinner last stored, or the profile value if the spinner
        // never reported a selection.
        JsonObject jsonObject = new ApiRequestBuilder().buildKycRequest(Id, token, panNoEdit.getText().toString().trim(), tinCinNoEdit.getText().toString().trim(), isTruckOperator, associationId, AppUtil.prefs.getUserId());
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        // The reply is decrypted and checked like the other requests. The form stays open unless
        // IsSaved is true.
        apiService.post(ConfigForAPIURL.transporterSaveTransportInformation, jsonObject).enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;
                JsonObject jsonObject1 = response.body();
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(jsonObject1);
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                // IsSaved false keeps the edit form open with the user's input.
                                // The toast below shows why.
                                if (jsonObject.getBoolean("IsSaved")) {
                                    transportInfoLayout.setVisibility(View.VISIBLE);
                                    transportInfoEditButton.setVisibility(View.VISIBLE);

                                    transportInfoEditLayout.setVisibility(View.GONE);
                                    transportInfoSaveButton.setVisibility(View.GONE);
                                    transportInfoCancelButton.setVisibility(View.GONE);

                                    loadProfile();
                                }
                                // Shown for both saved and unsaved replies, after the layouts are
                                // switched.
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                            } else {
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                //display message and finish application intent
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle(response.message()+" - "+response.code());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // The retry rebuilds the request from the current field text, so edits
                            // made while the dialog is open are included.
                            updateTransportInfo();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }

            // Same failure handling as the other requests, retrying updateTransportInfo.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;

                if (throwable instanceof java.net.SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Connection Timeout");
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            updateTransportInfo();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (throwable instanceof NoConnectionError) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            updateTransportInfo();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (throwable instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            updateTransportInfo();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Network Error : " + throwable.getLocalizedMessage());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            updateTransportInfo();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * Sends the selected names as one string through buildTransporterServiceRequest. A saved reply
     * returns to display mode and reloads the profile, which rebuilds the summary.
     */
    private void updateCategories() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }
        String Id = "";
        String token = "";
        Id = AppUtil.prefs.getLoginId();
        token = AppUtil.prefs.getLastLoginTime();
        // Turns the list's toString form into a compact bracketed string. Two boxes give "[Full
        // Truck Service, Part Load Service]", which becomes "[Full Truck Service,Part Load
        // Service]"; the brackets remain.
        String selectedCategoriesStr = selectedCategories.toString().replaceAll(", ",",");
        // The string is built once per call, so a retry resends the same selection unless
        // saveCategories ran again.
        JsonObject jsonObject = new ApiRequestBuilder().buildTransporterServiceRequest(Id, token, selectedCategoriesStr);
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        apiService.post(ConfigForAPIURL.updateTransporterCategory, jsonObject).enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;
                JsonObject jsonObject1 = response.body();
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(jsonObject1);
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                // IsSaved false keeps the category form open with the boxes as
                                // set.
                                if (jsonObject.getBoolean("IsSaved")) {
                                    categoryInfoLayout.setVisibility(View.VISIBLE);
                                    categoryEditButton.setVisibility(View.VISIBLE);

                                    categoryEditLayout.setVisibility(View.GONE);
                                    categorySaveButton.setVisibility(View.GONE);
                                    categoryCancelButton.setVisibility(View.GONE);

                                    loadProfile();
                                }
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                            } else {
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                //display message and finish application intent
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle(response.message()+" - "+response.code());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // Retries with the current selectedCategories, which still holds the
                            // names from the failed attempt.
                            updateCategories();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }

            // Same failure handling as the other requests, retrying updateCategories.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;

                if (throwable instanceof java.net.SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Connection Timeout");
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            updateCategories();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (throwable instanceof NoConnectionError) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            updateCategories();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (throwable instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            updateCategories();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Network Error : " + throwable.getLocalizedMessage());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            updateCategories();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * Appends one fixed name per checked box, in the order full truck, part load, courier, so the
     * sent list always has that order. With no box checked it shows the error and focuses the full
     * truck box instead of saving.
     */
    private void validateCategories() {

        boolean cancel = false;
        View focusView = null;

        // Any one checked box is enough. The names added here are the same strings loadProfile and
        // startCategoryEdit compare against.
        if (ftsCheck.isChecked()||ptsCheck.isChecked()||csCheck.isChecked()) {
            categoryErrorText.setVisibility(View.GONE);
            if(ftsCheck.isChecked()){
                selectedCategories.add("Full Truck Service");
            }
            if(ptsCheck.isChecked()){
                selectedCategories.add("Part Load Service");
            }
            if(csCheck.isChecked()){
                selectedCategories.add("Courier Services");
            }

        } else {
            categoryErrorText.setVisibility(View.VISIBLE);
            categoryErrorText.setText(getString(R.string.please_select_atleast_one_transporter_category));
            // Focus goes to the first box, since no single box is to blame.
            focusView = ftsCheck;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            updateCategories();
        }
    }

    /**
     * Only the first name and the transport name are validated. Last name and email are sent
     * trimmed as typed. When both checked fields fail, transport name is flagged last and takes
     * focus.
     */
    private void validateBasicInfo() {
        // Reset errors.
        transportNameEdit.setError(null);
        firstNameEdit.setError(null);
        mobileNoEdit.setError(null);
        addressLine1Edit.setError(null);

        boolean cancel = false;
        View focusView = null;

        // Emptiness is tested on trimmed text. The pattern then needs 2 to 20 letters,
        // apostrophes, periods or whitespace over the raw text. "Al" passes, "A" fails, and "J.
        // R." passes.
        if (TextUtils.isEmpty(firstNameEdit.getText().toString().trim())) {
            firstNameEdit.setError(getText(R.string.provide_first_name));
            focusView = firstNameEdit;
            cancel = true;
        }else if (!firstNameEdit.getText().toString().matches("^[a-zA-Z'.\\s]{2,20}")) {
            firstNameEdit.setError(getText(R.string.first_name_alphabet));
            focusView = firstNameEdit;
            cancel = true;
        }

        // Transport name needs 5 to 100 letters, digits, spaces, apostrophes, periods or
        // ampersands. "Rapid & Co" passes and "ABC" fails for length.
        if (TextUtils.isEmpty(transportNameEdit.getText().toString().trim())) {
            transportNameEdit.setError(getText(R.string.provide_transport_name));
            focusView = transportNameEdit;
            cancel = true;
        }else if (!transportNameEdit.getText().toString().matches("^[a-zA-Z0-9 '.&]{5,100}")) {
            transportNameEdit.setError(getText(R.string.transport_name_characters));
            focusView = transportNameEdit;
            cancel = true;
        }

        // Nothing is sent when a check fails. A later save runs every check again.
        if (cancel) {
            // There was an error; don't save and focus the last field flagged with an error.
            focusView.requestFocus();
        } else {

            updateBasicInfo();
        }
    }


    private void validateAddress() {
        // Reset errors.
        addressLine1Edit.setError(null);

        boolean cancel = false;
        View focusView = null;

        // Position 0 is the placeholder row, which means no state was chosen; so does -1, the
        // position of a spinner whose list was removed and did not load again.
        if (stateSpinner.getSelectedItemPosition() <= 0) {
            stateErrorText.setVisibility(View.VISIBLE);
            stateErrorText.setText(R.string.select_state);
            stateErrorText.setTextSize(12);
            focusView = stateSpinner;
            cancel = true;
        } else if (stateSpinner.getSelectedItemPosition() > 0) {
            stateErrorText.setVisibility(View.GONE);
        }
        // A district position of 0 or -1 fails just like the state. -1 follows from the state
        // listener removing this spinner's adapter.
        if (districtSpinner.getSelectedItemPosition() <= 0) {
            districtErrorText.setVisibility(View.VISIBLE);
            districtErrorText.setText(R.string.select_district);
            districtErrorText.setTextSize(12);
            focusView = districtSpinner;
            cancel = true;
        } else if (districtSpinner.getSelectedItemPosition() > 0) {
            districtErrorText.setVisibility(View.GONE);
        }
        // The same rule applies to the city, whose adapter is removed whenever the district
        // changes.
        if (citySpinner.getSelectedItemPosition() <= 0) {
            cityErrorText.setVisibility(View.VISIBLE);
            cityErrorText.setText(R.string.select_city);
            cityErrorText.setTextSize(12);
            focusView = citySpinner;
            cancel = true;
        } else if (citySpinner.getSelectedItemPosition() > 0) {
            cityErrorText.setVisibility(View.GONE);
        }
        // The area must be a real row. areaId can hold an old value, but this check blocks a save
        // from the placeholder.
        if (areaSpinner.getSelectedItemPosition() <= 0) {
            areaErrorText.setVisibility(View.VISIBLE);
            areaErrorText.setText(R.string.select_area);
            areaErrorText.setTextSize(12);
            focusView = areaSpinner;
            cancel = true;
        } else if (areaSpinner.getSelectedItemPosition() > 0) {
            areaErrorText.setVisibility(View.GONE);
        }

        Editable line1Arg = this.addressLine1Edit.getText();
        // getText can in principle return null for an edit text. requireNonNull turns that into an
        // immediate NullPointerException before the checks read it.
        Objects.requireNonNull(line1Arg);
        if (TextUtils.isEmpty(line1Arg.toString().trim())) {
            this.addressLine1Edit.setError(this.getText(R.string.provide_address));
            this.addressLine1Edit.setErrorColor(Color.parseColor("#CC0000"));
            focusView = this.addressLine1Edit;
            cancel = true;
        }
        else if (this.addressLine1Edit.getText().toString().trim().length() < 2) {
            this.addressLine1Edit.setError(this.getString(R.string.address_line_alphabet));
            this.addressLine1Edit.setErrorColor(Color.parseColor("#CC0000"));
            focusView = this.addressLine1Edit;
            cancel = true;
        }

        Editable line2Arg = this.addressLine2Edit.getText();
        Objects.requireNonNull(line2Arg);
        if (!TextUtils.isEmpty(line2Arg.toString().trim()) && this.addressLine2Edit.getText().toString().trim().length() < 2) {
            this.addressLine2Edit.setError(this.getString(R.string.address_line_alphabet));
            this.addressLine2Edit.setErrorColor(Color.parseColor("#CC0000"));
            focusView = this.addressLine2Edit;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't save and focus the last field flagged with an error.
            focusView.requestFocus();
        } else {
            // All data is valid; perform udpate and show progress.
            updateAddress();
        }
    }

    /**
     * Sends trimmed transport name, first and last name, mobile number and email, plus the stored
     * user id, through buildUserUpdateByAdminRequest. A saved reply returns to display mode and
     * reloads the profile.
     */
    private void updateBasicInfo() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }
        String Id = "";
        String token = "";
        Id = AppUtil.prefs.getLoginId();
        token = AppUtil.prefs.getLastLoginTime();
        // The mobile value comes from the disabled field, so it is always the number loadProfile
        // showed.
        JsonObject jsonObject = new ApiRequestBuilder().buildUserUpdateByAdminRequest(Id,token,transportNameEdit.getText().toString().trim(),firstNameEdit.getText().toString().trim(),lastNameEdit.getText().toString().trim(),mobileNoEdit.getText().toString().trim(),emailIdEdit.getText().toString().trim(), AppUtil.prefs.getUserId());
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        apiService.post(ConfigForAPIURL.transporterSaveGeneralInformation, jsonObject).enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;
                JsonObject jsonObject1 = response.body();
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(jsonObject1);
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                // IsSaved false keeps the form open with the user's text.
                                if (jsonObject.getBoolean("IsSaved")) {
                                    basicInfoLayout.setVisibility(View.VISIBLE);
                                    basicInfoEditButton.setVisibility(View.VISIBLE);

                                    basicInfoEditLayout.setVisibility(View.GONE);
                                    basicInfoSaveButton.setVisibility(View.GONE);
                                    basicInfoCancelButton.setVisibility(View.GONE);

                                    loadProfile();
                                }
                                // This save shows its message as a long toast, unlike the short
                                // toast of the other sections.
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                            } else {
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                //display message and finish application intent
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle(response.message()+" - "+response.code());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // Retries from the current field text.
                            updateBasicInfo();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }

            // Same failure handling as the other requests, retrying updateBasicInfo.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;

                if (throwable instanceof java.net.SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Connection Timeout");
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            updateBasicInfo();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (throwable instanceof NoConnectionError) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            updateBasicInfo();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (throwable instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            updateBasicInfo();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Network Error : " + throwable.getLocalizedMessage());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            updateBasicInfo();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * Sends both trimmed lines and areaId. The state, district and city ids are not part of this
     * request. A saved reply reloads the profile, which refreshes every location text.
     */
    private void updateAddress() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }
        String Id = "";
        String token = "";
        Id = AppUtil.prefs.getLoginId();
        token = AppUtil.prefs.getLastLoginTime();
        // areaId is the id the area listener last stored, which validateAddress has just required
        // to come from a real row.
        JsonObject jsonObject = new ApiRequestBuilder().buildAddressEditRequest(Id, token, addressLine1Edit.getText().toString().trim(),addressLine2Edit.getText().toString().trim(), areaId, AppUtil.prefs.getUserId());
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        apiService.post(ConfigForAPIURL.transporterSaveAddressInformation, jsonObject).enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;
                JsonObject jsonObject1 = response.body();
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(jsonObject1);
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                // IsSaved false keeps the spinners and lines as chosen, so the
                                // user can adjust them and save again.
                                if (jsonObject.getBoolean("IsSaved")) {
                                    addressLayout.setVisibility(View.VISIBLE);
                                    addressEditButton.setVisibility(View.VISIBLE);

                                    addressEditLayout.setVisibility(View.GONE);
                                    addressSaveButton.setVisibility(View.GONE);
                                    addressCancelButton.setVisibility(View.GONE);

                                    loadProfile();
                                }
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                            } else {
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                //display message and finish application intent
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle(response.message()+" - "+response.code());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // Retries with the current line text and areaId.
                            updateAddress();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }

            // Same failure handling as the other requests, retrying updateAddress.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;

                if (throwable instanceof java.net.SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Connection Timeout");
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            updateAddress();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (throwable instanceof NoConnectionError) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            updateAddress();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (throwable instanceof java.io.IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            updateAddress();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Network Error : " + throwable.getLocalizedMessage());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelable(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            updateAddress();
                            builder.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    private String toTitleCase(String str) {

        StringBuffer sb = new StringBuffer();
        // Case-insensitive, so the first letter of a run is captured whatever its case. Only ASCII
        // letters count, so other letters act as separators.
        Pattern p = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(str);
        // Each match is replaced by its uppercased first letter and lowercased rest. The text
        // between matches is copied unchanged by appendReplacement.
        while (m.find()) {
            m.appendReplacement(sb, m.group(1).toUpperCase() + m.group(2).toLowerCase());
        }

        // appendTail adds the text after the last match, such as a trailing number or punctuation.
        return m.appendTail(sb).toString();
    }

    /**
     * Stores the host context when the fragment attaches. onDetach clears it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Drops the context reference once the fragment leaves its host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }
}
