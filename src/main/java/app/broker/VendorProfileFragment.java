/*
 * Shows the signed-in user's profile and lets a user who is not verified edit four sections in
 * place: basic details, transport details (PAN, TIN/CIN, association), service categories and
 * address. loadProfile fills read-only text views and several id and flag fields from one server
 * call. Each Edit button swaps in an edit layout prefilled from the loaded profile. Save runs a
 * validate method that either marks bad fields or calls a submit method, and a saved submit swaps
 * back and reloads the profile. The address form cascades spinners, so a state loads its
 * districts, a district its cities and a city its areas.
 */
package app.broker;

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
import android.widget.Toast;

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
 * Every method here assumes onCreateView got past its setLocale check, because the views are bound
 * there. Retrofit's enqueue delivers callbacks on the main thread, so the load and submit
 * callbacks write straight into the view and selection fields below. The load and submit methods
 * also share one progress dialog and one way of handling responses: decrypt the body, check
 * IsValid and IsAuthorisedUser, then act.
 */
public class VendorProfileFragment extends Fragment {

    static {
        // Runs once, when the class is first initialized. If the library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and the class fails to load, so the
        // fragment cannot be created at all.
        System.loadLibrary("native-lib");
    }

    /**
     * Parallel lists filled by loadAssociations. Row i of associationNames is shown in
     * associationSpinner and row i of associationIds is that row's id. After a load, row 0 is the
     * select-association prompt with id "0".
     */
    ArrayList<String> associationIds = new ArrayList<>();
    ArrayList<String> associationNames = new ArrayList<>();

    /**
     * Selected ids for the address cascade, where "0" means nothing is chosen. loadProfile seeds
     * them from the saved address and the spinner listeners overwrite them. Of the four, only
     * areaId is sent by submitAddress.
     */
    String stateId = "0";
    String districtId = "0";
    String cityId = "0";
    String areaId = "0";
    /**
     * Sent with the transport-info save. loadProfile sets it only when the profile names an
     * association. The association spinner listener resets it on every selection, including the
     * prompt row, which gives "0".
     */
    String associationId = "0";

    /**
     * Set in onCreateView from getActivity(). The callbacks, toasts and alert dialogs use this
     * field rather than requireActivity(), so they act on the activity that was current when the
     * view was built.
     */
    Activity activity = null;
    /**
     * Display views. loadProfile writes into each either the server value or the placeholder "Not
     * Available". The edit methods copy a view into its edit field only when the view does not
     * hold that placeholder, so the placeholder text is shared by the two sides and must match
     * exactly.
     */
    TextView transportName, firstName, lastName, mobileNo, emailId, panNo, tinCinNo, addressLine1, addressLine2, pinCode, state, district, city, area, transportAssociation;
    /**
     * Each section has an edit, a save and a cancel button. In view mode only edit is visible; in
     * edit mode save and cancel show and edit is hidden. The edit, cancel and successful-submit
     * paths switch the three together.
     */
    Button addressEditButton, addressSaveButton, addressCancelButton, basicInfoEditButton, basicInfoSaveButton, basicInfoCancelButton, transportInfoEditButton, transportInfoSaveButton, transportInfoCancelButton, categoryEditButton, categorySaveButton, categoryCancelButton;
    /**
     * Comma-joined category names built by loadProfile for transporterCategory. Each load rebuilds
     * it from its first element, so text from an earlier load is never kept.
     */
    String categoriesText;
    /**
     * Read from the profile. When both are false the billing checkboxes are shown. truckOperator
     * is also sent back, unchanged, with the transport-info save.
     */
    boolean truckOperator = false, truckSupplier = false;
    boolean transportEditing = false;
    ProgressBar progressBar;
    TextView profileFullName, profileMobile;
    CheckBox billingPrefCheckBox, openMarketCheckBox;
    TextView transporterCategory;
    TextView country;
    TextView categoryError;
    /**
     * One dialog shared by every load and submit request. It is created on first use, then set up
     * and shown again before each call, and dismissed at the start of each callback. When requests
     * overlap, the first callback to arrive hides it for all of them.
     */
    ProgressDialog progressDialog;

    /**
     * The "all" box drives the other three through onAllCategoriesChanged. Only the three single
     * boxes are read when categories are validated.
     */
    CheckBox allCategoriesCheckBox, fullTruckCheckBox, partLoadCheckBox, courierCheckBox;
    RelativeLayout unverifiedLayout;

    /**
     * Each section pairs a view layout with an edit layout, and the handlers keep exactly one of
     * the pair visible.
     */
    LinearLayout basicInfoEditLayout, transportInfoEditLayout, categoryEditLayout, basicInfoLayout, transportInfoLayout, categoryInfoLayout, addressLayout, addressEditLayout;
    MaterialEditText transportNameEdit, firstNameEdit, lastNameEdit, mobileNoEdit, emailIdEdit, panNoEdit, tinCinNoEdit, addressLine1Edit, addressLine2Edit, countryEdit;
    Spinner associationSpinner;
    /**
     * Static, like the four address spinners below, so these belong to the class rather than to an
     * instance. Each onCreateView overwrites them with the views it just inflated, and the spinner
     * listeners and validateAddress use whatever was assigned last.
     */
    public static TextView stateError, districtError, cityError, areaError;
    /**
     * Each holds its category's exact name when the loaded profile lists that category, and ""
     * otherwise. editCategories checks a box only when its field equals the name.
     */
    String fullTruckCategory = "", partLoadCategory = "", courierCategory = "";
    /**
     * Names gathered by validateTransportCategories for submitCategories. saveCategories clears
     * the list before each validation, so pressing Save twice does not send duplicates.
     */
    ArrayList<String> selectedCategories = new ArrayList<>();
    /**
     * Parallel state lists filled by loadStates, with row 0 the prompt and id "0".
     * updateStateSpinner turns the saved stateId into a row by looking it up in stateIds, so the
     * two lists must stay the same length and order.
     */
    ArrayList<String> stateNames = new ArrayList<>();
    ArrayList<String> stateIds = new ArrayList<>();
    static Spinner stateSpinner;
    static Spinner districtSpinner;
    static Spinner citySpinner;
    static Spinner areaSpinner;
    /**
     * Parallel district, city and area lists built the same way as the state lists by
     * loadDistricts, loadCities and loadAreas. Each load replaces its pair with new lists rather
     * than clearing them.
     */
    ArrayList<String> districtNames = new ArrayList<>();
    ArrayList<String> districtIds = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<>();
    ArrayList<String> cityIds = new ArrayList<>();
    ArrayList<String> areaNames = new ArrayList<>();
    ArrayList<String> areaIds = new ArrayList<>();
    /**
     * Holds the context only while the fragment is attached. onAttach sets it and onDetach sets it
     * back to null.
     */
    Context context;

    /**
     * Stores the context before anything else runs, because onAttach comes before onCreateView in
     * the fragment lifecycle.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.transporter_profile, container, false);
        activity = getActivity();
        // Everything in this block runs only when AppUtil.setLocale returns true. Otherwise the
        // inflated layout is returned with no views bound, no listeners set and no profile request
        // sent, and the other methods' fields stay null.
        if (AppUtil.setLocale(requireActivity())){
            activity.setTitle(getText(R.string.vendor_profile));
            // Creates the shared session helper on demand, because every request below reads the
            // login id and the last login time from AppUtil.prefs.
            if (AppUtil.prefs == null) {
                AppUtil.prefs = new PrefsManager(activity);
            }

            unverifiedLayout = rootView.findViewById(R.id.unverifiedLayout);
            int roleId = AppUtil.prefs.getRollId();
            boolean isVerified = AppUtil.prefs.getIsVerified();
            boolean isTruckOperator = AppUtil.prefs.getIsTruckOperator();
            // Picks the header background from the stored flags. An unverified user always gets
            // the plain background. A verified role 2 gets one of two backgrounds depending on the
            // truck-operator flag, and a verified role 6 gets the truck-operator one. Any other
            // verified role keeps the layout's own background. Example: verified, role 2, not a
            // truck operator gives profile__background_truckoperator_false.
            if (!isVerified) {
                unverifiedLayout.setBackground(ContextCompat
                        .getDrawable(getContext(), R.drawable.profile__background));
            } else {
                if (roleId == 2) {
                    if (isTruckOperator) {
                        unverifiedLayout.setBackground(ContextCompat
                                .getDrawable(getContext(), R.drawable.profile__background_truckoperator_true));
                    } else {
                        unverifiedLayout.setBackground(ContextCompat
                                .getDrawable(getContext(), R.drawable.profile__background_truckoperator_false));
                    }
                } else if (roleId == 6) {
                    unverifiedLayout.setBackground(ContextCompat
                            .getDrawable(getContext(), R.drawable.profile__background_truckoperator_true));
                }
            }

            // getIsSpacial sets how the two billing checkboxes first appear. loadProfile can show
            // them later anyway when the profile is neither a truck operator nor a supplier.
            boolean isSpecial = AppUtil.prefs.getIsSpacial();

            billingPrefCheckBox = rootView.findViewById(R.id.chBillingPrefTrans);
            openMarketCheckBox = rootView.findViewById(R.id.chQuotForOpenMarket);

            if (isSpecial) {
                billingPrefCheckBox.setVisibility(View.VISIBLE);
                openMarketCheckBox.setVisibility(View.VISIBLE);
            } else {
                billingPrefCheckBox.setVisibility(View.GONE);
                openMarketCheckBox.setVisibility(View.GONE);
            }

            progressBar = rootView.findViewById(R.id.progress_bar);

            profileFullName = rootView.findViewById(R.id.profileFullName);
            profileMobile = rootView.findViewById(R.id.profileMobileNo);

            RoundedImageView profileImageView = rootView.findViewById(R.id.profileImageView);
            String imageURL = AppUtil.prefs.getImageUrl();
            // Null, empty and the literal text "null" all count as no image, and the path from
            // ConfigForAPIURL.images is used instead. In both cases the path is appended to
            // ConfigForAPIURL.liveUrlKey and handed to ImageLoadTask.
            if (imageURL != null && !imageURL.isEmpty() && !imageURL.equals("null")) {
                new AppUtil.ImageLoadTask(profileImageView).execute(
                        ConfigForAPIURL.liveUrlKey + imageURL);
            } else {
                new AppUtil.ImageLoadTask(profileImageView).execute(
                        ConfigForAPIURL.liveUrlKey
                                + ConfigForAPIURL.images);
            }

            transportName = (TextView) rootView.findViewById(R.id.transportName);
            transportNameEdit = rootView.findViewById(R.id.transportNameEdit);

            firstName = (TextView) rootView.findViewById(R.id.firstName);
            firstNameEdit = rootView.findViewById(R.id.firstNameEdit);

            lastName = (TextView) rootView.findViewById(R.id.lastName);
            lastNameEdit = rootView.findViewById(R.id.lastNameEdit);

            mobileNo = (TextView) rootView.findViewById(R.id.mobileNo);
            mobileNoEdit = rootView.findViewById(R.id.mobileNoEdit);
            // The mobile number appears in the edit form but can never be edited. editBasicInfo
            // disables the field again after filling it.
            mobileNoEdit.setEnabled(false);

            emailId = (TextView) rootView.findViewById(R.id.emailId);
            emailIdEdit = rootView.findViewById(R.id.emailIdEdit);

            basicInfoEditLayout = rootView.findViewById(R.id.basicInfoEdit);
            // Every section starts in view mode with its edit layout hidden. The edit, cancel and
            // successful-submit paths switch between the two layouts.
            basicInfoEditLayout.setVisibility(View.GONE);
            basicInfoLayout = rootView.findViewById(R.id.basicInfo);
            basicInfoEditButton = rootView.findViewById(R.id.btnBasicInfoEdit);
            basicInfoSaveButton = rootView.findViewById(R.id.btnBasicInfoSave);
            basicInfoCancelButton = rootView.findViewById(R.id.btnBasicInfoCancel);

            // Verified users get no Edit button here or in the transport, category and address
            // sections, so only unverified users can open the edit layouts.
            if (isVerified) {
                basicInfoEditButton.setVisibility(View.GONE);
            } else {
                basicInfoEditButton.setVisibility(View.VISIBLE);
            }
            // Method references keep the three basic-info handlers in their own methods. The other
            // sections are wired the same way below.
            basicInfoEditButton.setOnClickListener(this::editBasicInfo);
            basicInfoSaveButton.setOnClickListener(this::saveBasicInfo);
            basicInfoCancelButton.setOnClickListener(this::cancelBasicInfoEdit);

            panNo = (TextView) rootView.findViewById(R.id.panNo);
            tinCinNo = (TextView) rootView.findViewById(R.id.TIN_CIN_No);

            transportAssociation = (TextView) rootView.findViewById(R.id.transport_association);
            panNoEdit = rootView.findViewById(R.id.panNoEdit);
            tinCinNoEdit = rootView.findViewById(R.id.TIN_CIN_NoEdit);

            transportInfoEditLayout = rootView.findViewById(R.id.transportInfoEdit);
            transportInfoEditLayout.setVisibility(View.GONE);
            transportInfoLayout = rootView.findViewById(R.id.transportInfo);
            transportInfoEditButton = rootView.findViewById(R.id.btnTransportInfoEdit);
            transportInfoSaveButton = rootView.findViewById(R.id.btnTransportInfoSave);
            transportInfoCancelButton = rootView.findViewById(R.id.btnTransportInfoCancel);

            if (isVerified) {
                transportInfoEditButton.setVisibility(View.GONE);
            } else {
                transportInfoEditButton.setVisibility(View.VISIBLE);
            }
            // The lambda captures isVerified as it was read above. If the stored flag changes
            // while this view exists, editTransportInfo still sees the old value.
            transportInfoEditButton.setOnClickListener(v -> editTransportInfo(isVerified, v));
            transportInfoSaveButton.setOnClickListener(this::saveTransportInfo);
            transportInfoCancelButton.setOnClickListener(this::cancelTransportInfoEdit);

            transporterCategory = rootView.findViewById(R.id.transporterCategory);

            categoryEditButton = rootView.findViewById(R.id.btnTransportCategoryEdit);
            categorySaveButton = rootView.findViewById(R.id.btnTransportCategorySave);
            categoryCancelButton = rootView.findViewById(R.id.btnTransportCategoryCancel);
            categoryEditLayout = rootView.findViewById(R.id.transporterCategoryEdit);
            categoryEditLayout.setVisibility(View.GONE);
            categoryInfoLayout = rootView.findViewById(R.id.transporterCategeryInfo);
            categoryError = rootView.findViewById(R.id.transporterCategoryError);

            allCategoriesCheckBox = rootView.findViewById(R.id.chAll);
            fullTruckCheckBox = rootView.findViewById(R.id.chFTS);
            partLoadCheckBox = rootView.findViewById(R.id.chPTS);
            courierCheckBox = rootView.findViewById(R.id.chCS);

            // The three single boxes only hide the error message. The "all" box sets the other
            // three.
            allCategoriesCheckBox.setOnCheckedChangeListener(this::onAllCategoriesChanged);
            fullTruckCheckBox.setOnCheckedChangeListener(this::onFullTruckCategoryChanged);
            partLoadCheckBox.setOnCheckedChangeListener(this::onPartLoadCategoryChanged);
            courierCheckBox.setOnCheckedChangeListener(this::onCourierCategoryChanged);

            if (isVerified) {
                categoryEditButton.setVisibility(View.GONE);
            } else {
                categoryEditButton.setVisibility(View.VISIBLE);
            }
            categoryEditButton.setOnClickListener(this::editCategories);
            categorySaveButton.setOnClickListener(this::saveCategories);
            categoryCancelButton.setOnClickListener(this::cancelCategoriesEdit);

            addressLine1 = rootView.findViewById(R.id.address1);
            addressLine2 = rootView.findViewById(R.id.address2);
            pinCode = rootView.findViewById(R.id.pincode);
            country = rootView.findViewById(R.id.country);
            state = rootView.findViewById(R.id.state);
            district = rootView.findViewById(R.id.district);
            city = rootView.findViewById(R.id.city);
            area = rootView.findViewById(R.id.area);

            addressLine1Edit = rootView.findViewById(R.id.addressLine1Edit);
            addressLine2Edit = rootView.findViewById(R.id.addressLine2Edit);
            countryEdit = rootView.findViewById(R.id.countryEdit);

            // The four spinners and their error views go into static fields (see their
            // declarations), which the spinner listeners and validateAddress read.
            stateSpinner = rootView.findViewById(R.id.stateEdit);
            stateError = rootView.findViewById(R.id.stateError);
            districtSpinner = rootView.findViewById(R.id.districtEdit);
            districtError = rootView.findViewById(R.id.districtError);
            citySpinner = rootView.findViewById(R.id.cityEdit);
            cityError = rootView.findViewById(R.id.cityError);
            areaSpinner = rootView.findViewById(R.id.areaEdit);
            areaError = rootView.findViewById(R.id.areaError);

            // These check a field when it loses focus, so the user sees address errors before
            // pressing Save.
            addressLine1Edit.setOnFocusChangeListener(this::onAddressLine1FocusChanged);

            addressLine2Edit.setOnFocusChangeListener(this::onAddressLine2FocusChanged);

            associationSpinner = rootView.findViewById(R.id.association_spinner);
            // Records the id for every selection, the prompt row included, so choosing the prompt
            // sets associationId back to "0". It also fires after updateAssociationSpinner's
            // setSelection.
            associationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                    associationId = associationIds.get(pos);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            addressEditLayout = rootView.findViewById(R.id.addressInfoEditLayout);
            addressEditLayout.setVisibility(View.GONE);
            addressLayout = rootView.findViewById(R.id.addressInfoLayout);
            addressEditButton = rootView.findViewById(R.id.btnAddInfoEdit);
            addressSaveButton = rootView.findViewById(R.id.btnAddressInfoSave);
            addressCancelButton = rootView.findViewById(R.id.btnAddressInfoCancel);

            if (isVerified) {
                addressEditButton.setVisibility(View.GONE);
            } else {
                addressEditButton.setVisibility(View.VISIBLE);
            }
            addressEditButton.setOnClickListener(this::editAddress);

            // Row 0 is the prompt. Choosing it resets every lower id to "0" and removes the lower
            // spinners' adapters. Any other row records the state id and starts loadDistricts,
            // whose own listener continues the chain. Example: a saved stateId makes
            // updateStateSpinner select its row, this fires with pos > 0, and the districts load
            // without any input from the user.
            stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                    if (pos > 0) {
                        stateError.setVisibility(View.GONE);
                        stateId = stateIds.get(pos);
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
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // Same pattern one level down. The prompt clears city and area, and a real district
            // records districtId and starts loadCities.
            districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                    if (pos > 0) {
                        districtError.setVisibility(View.GONE);
                        districtId = districtIds.get(pos);
                        loadCities();
                    } else if (pos == 0) {
                        cityId = "0";
                        areaId = "0";
                        citySpinner.setAdapter(null);
                        areaSpinner.setAdapter(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // One level further down: the prompt clears the area, and a real city records cityId
            // and starts loadAreas.
            citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                    if (pos > 0) {
                        cityError.setVisibility(View.GONE);
                        cityId = cityIds.get(pos);
                        loadAreas();
                    } else if (pos == 0) {
                        areaId = "0";
                        areaSpinner.setAdapter(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // The last level starts no load. Only a real choice records areaId and hides the
            // error. Picking the prompt row leaves areaId at its previous value.
            areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                    if (pos > 0) {
                        areaError.setVisibility(View.GONE);
                        areaId = areaIds.get(pos);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // Save only validates here; validateAddress calls submitAddress itself once every
            // field passes.
            addressSaveButton.setOnClickListener(this::saveAddress);
            addressCancelButton.setOnClickListener(this::cancelAddressEdit);

            // loadProfile runs asynchronously, so the billing listeners on the next two lines are
            // already attached when its response checks one of the boxes. That check fires the
            // listener, which sends updateBillingPreference with the loaded value.
            loadProfile();
            billingPrefCheckBox.setOnCheckedChangeListener(this::onBillingPrefChanged);
            openMarketCheckBox.setOnCheckedChangeListener(this::onOpenMarketChanged);

        }
        // Returned whether or not setLocale succeeded.
        return rootView;
    }

    private void onAddressLine1FocusChanged(View v, boolean hasFocus) {
        if (!hasFocus) {
            if (TextUtils.isEmpty(Objects.requireNonNull(addressLine1Edit.getText()).toString().trim())) {
                addressLine1Edit.setError(getString(R.string.provide_address));
                addressLine1Edit.setErrorColor(Color.parseColor("#CC0000"));
            } else {
                if (addressLine1Edit.getText().toString().trim().length() < 2) {
                    addressLine1Edit.setError(getString(R.string.address_line_alphabet));
                    addressLine1Edit.setErrorColor(Color.parseColor("#CC0000"));
                }
            }
        }
    }

    private void onAddressLine2FocusChanged(View v, boolean hasFocus) {
        if (!hasFocus) {
            if (!TextUtils.isEmpty(Objects.requireNonNull(addressLine2Edit.getText()).toString().trim())) {
                if (addressLine2Edit.getText().toString().trim().length() < 2) {
                    addressLine2Edit.setError(getString(R.string.address_line_alphabet));
                    addressLine2Edit.setErrorColor(Color.parseColor("#CC0000"));
                }
            }
        }
    }

    /**
     * Checking "all" checks the three categories. Unchecking it keeps full truck checked and
     * clears the other two, leaving full truck as the only selection. The single boxes' listeners
     * do not touch "all", so clearing one of them by hand leaves "all" checked.
     */
    private void onAllCategoriesChanged(CompoundButton buttonView, boolean isChecked) {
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
     * Any change to a category box hides the validation message, whether the box was checked or
     * cleared. validateTransportCategories shows the message again if no box is left checked.
     */
    private void onFullTruckCategoryChanged(CompoundButton buttonView, boolean isChecked) {
        categoryError.setVisibility(View.GONE);
    }

    private void onPartLoadCategoryChanged(CompoundButton buttonView, boolean isChecked) {
        categoryError.setVisibility(View.GONE);
    }

    private void onCourierCategoryChanged(CompoundButton buttonView, boolean isChecked) {
        categoryError.setVisibility(View.GONE);
    }

    /**
     * Only switches the layouts back. Typed values stay in the edit fields and nothing is sent;
     * the next editBasicInfo copies the display values over them again.
     */
    private void cancelBasicInfoEdit(View view) {
        basicInfoLayout.setVisibility(View.VISIBLE);
        basicInfoEditButton.setVisibility(View.VISIBLE);
        basicInfoEditLayout.setVisibility(View.GONE);
        basicInfoSaveButton.setVisibility(View.GONE);
        basicInfoCancelButton.setVisibility(View.GONE);
    }

    /**
     * Acts only when this box becomes checked. It unchecks the other box, whose listener ignores
     * being unchecked, and sends true. Unchecking this box by hand sends nothing, so both boxes
     * can end up clear.
     */
    private void onBillingPrefChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            openMarketCheckBox.setChecked(false);
            updateBillingPreference(true);
        }
    }

    /**
     * Mirror of onBillingPrefChanged: checking open market clears the billing box and sends false.
     */
    private void onOpenMarketChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            billingPrefCheckBox.setChecked(false);
            updateBillingPreference(false);
        }
    }

    /**
     * Prefills the boxes from the last loaded profile. It only ever checks boxes, so a box checked
     * during an earlier edit that was cancelled stays checked. matches() with these literal names
     * works as a whole-string equality test, because none of them contains a regex metacharacter.
     */
    private void editCategories(View view) {
        categoryInfoLayout.setVisibility(View.GONE);
        categoryEditButton.setVisibility(View.GONE);
        categoryEditLayout.setVisibility(View.VISIBLE);
        categorySaveButton.setVisibility(View.VISIBLE);
        categoryCancelButton.setVisibility(View.VISIBLE);

        if (fullTruckCategory.matches("Full Truck Service")) {
            fullTruckCheckBox.setChecked(true);
        }
        if (partLoadCategory.matches("Part Load Service")) {
            partLoadCheckBox.setChecked(true);
        }
        if (courierCategory.matches("Courier Services")) {
            courierCheckBox.setChecked(true);
        }
    }

    /**
     * The clear must come before validation, which appends to selectedCategories. Without it, each
     * Save would resend the categories from earlier attempts.
     */
    private void saveCategories(View view) {
        selectedCategories.clear();
        validateTransportCategories();
    }

    /**
     * Only switches the layouts back. The checkboxes keep their state until editCategories or the
     * user changes them.
     */
    private void cancelCategoriesEdit(View view) {
        categoryInfoLayout.setVisibility(View.VISIBLE);
        categoryEditButton.setVisibility(View.VISIBLE);
        categoryEditLayout.setVisibility(View.GONE);
        categorySaveButton.setVisibility(View.GONE);
        categoryCancelButton.setVisibility(View.GONE);
    }

    /**
     * Opens the address form. The country is fixed and disabled. loadStates refills the state
     * spinner and, through the spinner listeners, the lower levels for the saved ids. The two text
     * lines are copied from the display unless they show the placeholder.
     */
    private void editAddress(View view) {
        addressLayout.setVisibility(View.GONE);
        addressEditButton.setVisibility(View.GONE);
        addressEditLayout.setVisibility(View.VISIBLE);
        addressSaveButton.setVisibility(View.VISIBLE);
        addressCancelButton.setVisibility(View.VISIBLE);

        // The country is a fixed value the user cannot edit, and it is not part of the saved
        // request.
        countryEdit.setText("India");
        countryEdit.setTextColor(Color.parseColor("#000000"));
        countryEdit.setEnabled(false);

        // Runs every time the form opens, so the state list is fetched again rather than reused.
        loadStates();

        if (!addressLine1.getText().toString().matches("Not Available")) {
            addressLine1Edit.setText(addressLine1.getText().toString());
        }
        if (!addressLine2.getText().toString().matches("Not Available")) {
            addressLine2Edit.setText(addressLine2.getText().toString());
        }
    }

    private void saveAddress(View view) {
        validateAddress();
    }

    /**
     * Hides the form without resetting stateId or the lower ids, so a partly changed selection
     * stays in those fields until the next profile load or spinner change.
     */
    private void cancelAddressEdit(View view) {
        addressLayout.setVisibility(View.VISIBLE);
        addressEditButton.setVisibility(View.VISIBLE);
        addressEditLayout.setVisibility(View.GONE);
        addressSaveButton.setVisibility(View.GONE);
        addressCancelButton.setVisibility(View.GONE);
    }

    /**
     * Binds a new adapter over the current stateNames and, when a real stateId is known, selects
     * its row. indexOf turns the id into a row because stateIds and stateNames are filled in step.
     * Example: stateIds ["0","12","7"] with stateId "7" selects row 2, whose listener records "7"
     * and loads the districts.
     */
    private void updateStateSpinner() {
        ArrayAdapter<String> stateAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, stateNames);
        stateSpinner.setAdapter(stateAdapter);
        if (stateId != null && !stateId.equals("0")) {
            stateSpinner.setSelection(stateIds.indexOf(stateId));
        }
    }

    /**
     * Works like updateStateSpinner for districts. Selecting the saved districtId here is what
     * carries a saved address down to the city level.
     */
    private void updateDistrictSpinner() {
        ArrayAdapter<String> districtAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, districtNames);
        districtSpinner.setAdapter(districtAdapter);
        if (districtId != null && !districtId.equals("0")) {
            districtSpinner.setSelection(districtIds.indexOf(districtId));
        }
    }

    /**
     * Works like updateStateSpinner for cities. Selecting the saved cityId triggers loadAreas
     * through the city listener.
     */
    private void updateCitySpinner() {
        ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, cityNames);
        citySpinner.setAdapter(cityAdapter);
        if (cityId != null && !cityId.equals("0")) {
            citySpinner.setSelection(cityIds.indexOf(cityId));
        }
    }

    /**
     * Works like updateStateSpinner for areas. Selecting the saved areaId fills areaId through the
     * area listener and ends the cascade.
     */
    private void updateAreaSpinner() {
        ArrayAdapter<String> areaAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, areaNames);
        areaSpinner.setAdapter(areaAdapter);
        if (areaId != null && !areaId.equals("0")) {
            areaSpinner.setSelection(areaIds.indexOf(areaId));
        }
    }

    /**
     * Unlike the address spinners, this always calls setSelection, so an associationId of "0"
     * selects the prompt row.
     */
    private void updateAssociationSpinner() {
        ArrayAdapter<String> associationAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, associationNames);
        associationSpinner.setAdapter(associationAdapter);
        associationSpinner.setSelection(associationIds.indexOf(associationId));
    }

    /**
     * Fetches the cities for the current districtId from ConfigForAPIURL.citiesByDistrictId and
     * rebuilds cityNames and cityIds. The retry buttons call this again, so a retry fetches
     * whatever districtId holds at that time.
     */
    private void loadCities() {
        // Created on first use by whichever request runs first, then reused. setCancelable(false)
        // stops the user from dismissing it while a call is in flight.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // The dialog is not shown while the activity is finishing, but the request is still sent.
        // The callbacks check isShowing before dismissing, so they handle a dialog that was never
        // shown.
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }
        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();

        // The session values and districtId go into the request that buildDistrictRequest returns.
        JsonObject requestParams = new ApiRequestBuilder().buildDistrictRequest(
                loginId, lastLoginTime, districtId);

        Call<JsonObject> call = ApiClient.getClient().create(ApiService.class)
                .post(ConfigForAPIURL.citiesByDistrictId, requestParams);
        // enqueue runs the call off the main thread and calls one of the two methods below when it
        // ends.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Dismissed before any branch, so every failure, the cancelled case included,
                // clears the wait dialog.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // SocketTimeoutException is a subclass of IOException, so this test must stay
                // ahead of the IOException branch. Moved after it, timeouts would get the
                // connection message instead.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Connection Timeout");
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    // Cancel does more than close the alert: finishAffinity finishes this activity
                    // and the ones below it in the task that share its affinity.
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    // OK starts loadCities again, which shows the progress dialog, and then
                    // dismisses this alert.
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            loadCities();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(activity.getString(R.string.internet_error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            loadCities();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(activity.getString(R.string.internet_error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            loadCities();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Generic error handling
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    // Any remaining failure puts the exception's message into the alert title, so
                    // the user sees the raw cause.
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            loadCities();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call,
                                   Response<JsonObject> response) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The body is read before the status check but used only in the 200 branch.
                JsonObject result = response.body();
                // Only HTTP 200 is parsed. Any other status, other 2xx codes included, gets the
                // alert with the status message and code.
                if (response.code() == 200) {
                    try {

                        // decryptResponse turns the body into an org.json object whose IsValid and
                        // IsAuthorisedUser flags decide what happens next.
                        JSONObject json = new ApiRequestBuilder().decryptResponse(result);
                        // Two levels of check. IsValid false shows the server's Message and keeps
                        // the session. IsValid true with IsAuthorisedUser false logs the user out
                        // and closes the task.
                        boolean isValidUser = json.getBoolean("IsValid");
                        if (isValidUser) {
                            boolean isAuthorised = json.getBoolean("IsAuthorisedUser");
                            if (isAuthorised) {

                                // New lists rather than clear(), so the adapter bound earlier
                                // keeps its own list until updateCitySpinner replaces it.
                                cityNames = new ArrayList<>();
                                cityIds = new ArrayList<>();

                                // Cities arrives as a string that holds a JSON array, so it is
                                // read with getString and parsed a second time.
                                JSONArray jsonArray = new JSONArray(json.getString("Cities"));
                                // Row 0 is the prompt with id "0", which the city listener and
                                // validateAddress treat as no choice. Server rows start at row 1.
                                cityNames.add(getString(R.string.select_city_field));
                                cityIds.add("0");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    cityNames.add(obj.getString("Name"));
                                    cityIds.add(obj.getString("Id"));
                                }

                                // Rebinds the spinner and reselects the saved cityId if the new
                                // list contains it.
                                updateCitySpinner();

                            } else {
                                // logout user
                                AppUtil.logoutUser(activity);

                                // The toast uses the activity as its context and is shown before
                                // finishAffinity closes that activity.
                                Toast.makeText(activity, json.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }

                        } else {
                            Toast.makeText(activity, json.getString("Message"), Toast.LENGTH_LONG).show();
                        }


                    } catch (JSONException e) {
                        // A missing key or a malformed array stops parsing here. The spinner keeps
                        // its previous adapter and the user sees nothing.
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    // The title carries the HTTP reason phrase and code, for example "Internal
                    // Server Error - 500".
                    alert.setTitleText(response.message() + " - " + response.code());
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            // OK fetches the cities again for the current districtId, with the
                            // same retry and cancel choices as the failure alerts.
                            loadCities();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                }
            }
        });
    }

    /**
     * Fetches the areas for the current cityId from ConfigForAPIURL.areasByCityId and refills
     * areaNames and areaIds. The area spinner is the last level, so no further load follows this
     * one.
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
        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();

        // buildCityRequest carries cityId. A retry reads cityId again, so if the city changed
        // while the alert was open, the new city's areas are fetched.
        JsonObject requestParams = new ApiRequestBuilder().buildCityRequest(
                loginId, lastLoginTime, cityId);

        Call<JsonObject> call = ApiClient.getClient().create(ApiService.class)
                .post(ConfigForAPIURL.areasByCityId, requestParams);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Failure handling is the same as in loadCities, except that each OK button calls
                // loadAreas.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Connection Timeout");
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            loadAreas();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(activity.getString(R.string.internet_error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            loadAreas();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(activity.getString(R.string.internet_error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            loadAreas();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Generic error handling
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            loadAreas();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call,
                                   Response<JsonObject> response) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                JsonObject result = response.body();
                if (response.code() == 200) {
                    try {

                        // Every failure path in this method offers loadAreas again, so the user
                        // can retry without reopening the form.
                        JSONObject json = new ApiRequestBuilder().decryptResponse(result);

                        boolean isValidUser = json.getBoolean("IsValid");
                        if (isValidUser) {
                            boolean isAuthorised = json.getBoolean("IsAuthorisedUser");
                            if (isAuthorised) {

                                areaNames = new ArrayList<>();
                                areaIds = new ArrayList<>();

                                // Areas is a string-encoded JSON array. Each element's Name and Id
                                // land at the same row of the two lists, after the prompt row.
                                JSONArray jsonArray = new JSONArray(json.getString("Areas"));
                                areaNames.add(getString(R.string.select_area_field));
                                areaIds.add("0");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    areaNames.add(obj.getString("Name"));
                                    areaIds.add(obj.getString("Id"));
                                }

                                // Reselects the saved areaId if it is in the new list. Otherwise
                                // the prompt row stays selected and validateAddress will flag the
                                // area.
                                updateAreaSpinner();

                            } else {
                                // logout user
                                AppUtil.logoutUser(activity);

                                Toast.makeText(activity, json.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }

                        } else {
                            Toast.makeText(activity, json.getString("Message"), Toast.LENGTH_LONG).show();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText(response.message() + " - " + response.code());
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            loadAreas();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                }
            }
        });
    }

    /**
     * Fetches the districts of the current stateId from ConfigForAPIURL.districtsByStateId. A
     * successful load rebinds the district spinner, and selecting the saved district there
     * continues to loadCities.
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
        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();

        // buildStateRequest carries stateId, which the state listener set just before calling this
        // method.
        JsonObject requestParams = new ApiRequestBuilder().buildStateRequest(
                loginId, lastLoginTime, stateId);

        Call<JsonObject> call = ApiClient.getClient().create(ApiService.class)
                .post(ConfigForAPIURL.districtsByStateId, requestParams);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Failure handling is the same as in loadCities, and each OK button calls
                // loadDistricts with the stateId current at the time.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Connection Timeout");
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            loadDistricts();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(activity.getString(R.string.internet_error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            loadDistricts();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(activity.getString(R.string.internet_error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            loadDistricts();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Generic error handling
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            loadDistricts();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call,
                                   Response<JsonObject> response) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                JsonObject result = response.body();
                if (response.code() == 200) {
                    try {

                        // The decrypted response is checked exactly as in the other loads before
                        // any district is read.
                        JSONObject json = new ApiRequestBuilder().decryptResponse(result);

                        boolean isValidUser = json.getBoolean("IsValid");
                        if (isValidUser) {
                            boolean isAuthorised = json.getBoolean("IsAuthorisedUser");
                            if (isAuthorised) {

                                districtNames = new ArrayList<>();
                                districtIds = new ArrayList<>();

                                // Districts is parsed the same way as Cities: the string is parsed
                                // into an array, and the prompt row comes first.
                                JSONArray jsonArray = new JSONArray(json.getString("Districts"));
                                districtNames.add(getString(R.string.select_district_field));
                                districtIds.add("0");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    districtNames.add(obj.getString("Name"));
                                    districtIds.add(obj.getString("Id"));
                                }

                                // Selecting the saved districtId here fires the district listener,
                                // which starts loadCities.
                                updateDistrictSpinner();

                            } else {
                                // logout user
                                AppUtil.logoutUser(activity);

                                Toast.makeText(activity, json.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }

                        } else {
                            Toast.makeText(activity, json.getString("Message"), Toast.LENGTH_LONG).show();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText(response.message() + " - " + response.code());
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            loadDistricts();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                }
            }
        });
    }

    /**
     * Starts the address cascade. The request carries only the login id and last login time, since
     * the state list does not depend on any earlier choice.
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
        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();

        JsonObject requestParams = new ApiRequestBuilder().buildBalanceRequest(
                loginId, lastLoginTime);

        // Posts to ConfigForAPIURL.states. The response's States array fills the state spinner.
        Call<JsonObject> call = ApiClient.getClient().create(ApiService.class)
                .post(ConfigForAPIURL.states, requestParams);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Failure handling is the same as in loadCities, and each OK button calls
                // loadStates again.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Connection Timeout");
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            loadStates();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(activity.getString(R.string.internet_error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            loadStates();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(activity.getString(R.string.internet_error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            loadStates();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Generic error handling
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            loadStates();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call,
                                   Response<JsonObject> response) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                JsonObject result = response.body();
                if (response.code() == 200) {
                    try {

                        // Decrypted and checked exactly as in the other loads before any state is
                        // read.
                        JSONObject json = new ApiRequestBuilder().decryptResponse(result);

                        boolean isValidUser = json.getBoolean("IsValid");
                        if (isValidUser) {
                            boolean isAuthorised = json.getBoolean("IsAuthorisedUser");
                            if (isAuthorised) {

                                stateNames = new ArrayList<>();
                                stateIds = new ArrayList<>();

                                // States is a string-encoded array. The prompt row with id "0"
                                // comes first, so server rows start at row 1.
                                JSONArray jsonArray = new JSONArray(json.getString("States"));
                                stateNames.add(getString(R.string.select_state_field));
                                stateIds.add("0");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    stateNames.add(obj.getString("Name"));
                                    stateIds.add(obj.getString("Id"));
                                }

                                // Selecting the saved state here fires the state listener, and
                                // that is what starts loadDistricts for a prefilled form.
                                updateStateSpinner();

                            } else {
                                // logout user
                                AppUtil.logoutUser(activity);

                                Toast.makeText(activity, json.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }

                        } else {
                            Toast.makeText(activity, json.getString("Message"), Toast.LENGTH_LONG).show();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText(response.message() + " - " + response.code());
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            loadStates();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                }
            }
        });
    }

    /**
     * Fetches the profile for the logged-in user and writes it into the display views, the address
     * and association ids, the truck flags and the category fields. onCreateView calls it once,
     * and every saved submit calls it again so the display matches what the server stored.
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
        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();

        // Only the session values are sent; the server finds the profile from the login id.
        JsonObject requestParams = new ApiRequestBuilder().buildCurrentUserRequest(
                loginId, lastLoginTime);

        Call<JsonObject> call = ApiClient.getClient().create(ApiService.class)
                .post(ConfigForAPIURL.transporterProfileByLoginId, requestParams);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Failure handling is the same as in loadCities. Each OK button calls loadProfile,
                // which reads the session values from AppUtil.prefs again.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Connection Timeout");
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            loadProfile();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(activity.getString(R.string.internet_error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            loadProfile();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(activity.getString(R.string.internet_error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            loadProfile();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Generic error handling
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            loadProfile();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call,
                                   Response<JsonObject> response) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                JsonObject result = response.body();
                if (response.code() == 200) {
                    try {

                        JSONObject json = new ApiRequestBuilder().decryptResponse(result);

                        boolean isValidUser = json.getBoolean("IsValid");
                        if (isValidUser) {
                            boolean isAuthorised = json.getBoolean("IsAuthorisedUser");
                            if (isAuthorised) {

                                // TransporterBasicDetails is a JSON object encoded as a string and
                                // holds every profile field read below. A missing key throws,
                                // which skips the rest of the parsing and leaves the later views
                                // as they were.
                                JSONObject basicDetails = new JSONObject(json.getString("TransporterBasicDetails"));
                                // The header joins first and last name with one space, without the
                                // empty or "null" checks applied to the fields below.
                                profileFullName.setText((basicDetails.getString("FirstName")) + " " + basicDetails.getString("LastName"));
                                profileMobile.setText(basicDetails.getString("UserName"));

                                // getBoolean throws JSONException when the key is missing or is
                                // not a boolean, which abandons the rest of the parsing,
                                // categories included.
                                truckOperator = basicDetails.getBoolean("IsTruckOperator");
                                truckSupplier = basicDetails.getBoolean("IsTruckSupplier");

                                // A profile that is neither a truck operator nor a supplier always
                                // gets both billing boxes shown, whatever getIsSpacial said, and
                                // exactly one of them checked from IsBillingPrefTrans. That check
                                // fires the box's listener, which unchecks the other box and posts
                                // the same preference back.
                                if (!truckOperator && !truckSupplier) {
                                    billingPrefCheckBox.setVisibility(View.VISIBLE);
                                    openMarketCheckBox.setVisibility(View.VISIBLE);
                                    boolean isBillingPreferredBySS = basicDetails.getBoolean("IsBillingPrefTrans");
                                    if (isBillingPreferredBySS) {
                                        billingPrefCheckBox.setChecked(true);
                                    } else {
                                        openMarketCheckBox.setChecked(true);
                                    }
                                }

                                // Each optional field is tested against both "" and the text
                                // "null", because org.json's getString returns "null" for a JSON
                                // null. Either case shows the "Not Available" placeholder, which
                                // the edit methods skip.
                                if (!basicDetails.getString("CompanyName").isEmpty() && !basicDetails.getString("CompanyName").equals("null")) {
                                    transportName.setText(basicDetails.getString("CompanyName"));
                                } else {
                                    transportName.setText("Not Available");
                                }
                                // FirstName is shown as it arrives, without the placeholder check.
                                firstName.setText(basicDetails.getString("FirstName"));
                                if (!basicDetails.getString("LastName").isEmpty() && !basicDetails.getString("LastName").equals("null")) {
                                    lastName.setText(basicDetails.getString("LastName"));
                                } else {
                                    lastName.setText("Not Available");
                                }
                                mobileNo.setText(basicDetails.getString("UserName"));
                                if (!basicDetails.getString("PANNo").isEmpty() && !basicDetails.getString("PANNo").equals("null")) {
                                    // PAN and TIN are upper-cased for display, and
                                    // editTransportInfo copies them into the form in upper case as
                                    // well.
                                    panNo.setText((basicDetails.getString("PANNo")).toUpperCase());
                                } else {
                                    panNo.setText("Not Available");
                                }
                                if (!basicDetails.getString("TinNo").isEmpty() && !basicDetails.getString("TinNo").equals("null")) {
                                    tinCinNo.setText((basicDetails.getString("TinNo")).toUpperCase());
                                } else {
                                    tinCinNo.setText("Not Available");
                                }
                                if (!basicDetails.getString("Email").isEmpty() && !basicDetails.getString("Email").equals("null")) {
                                    emailId.setText(basicDetails.getString("Email"));
                                } else {
                                    emailId.setText("Not Available");
                                }
                                if (!basicDetails.getString("AddressLine1").isEmpty() && !basicDetails.getString("AddressLine1").equals("null")) {
                                    addressLine1.setText(basicDetails.getString("AddressLine1"));
                                } else {
                                    addressLine1.setText("Not Available");
                                }
                                if (!basicDetails.getString("AddressLine2").isEmpty() && !basicDetails.getString("AddressLine2").equals("null")) {
                                    addressLine2.setText(basicDetails.getString("AddressLine2"));
                                } else {
                                    addressLine2.setText("Not Available");
                                }
                                if (!basicDetails.getString("PinCode").isEmpty() && !basicDetails.getString("PinCode").equals("null")) {
                                    pinCode.setText(basicDetails.getString("PinCode"));
                                } else {
                                    pinCode.setText("Not Available");
                                }
                                // The id is taken only when the name is present. Otherwise the id
                                // keeps its previous value, which is "0" on a first load, so
                                // updateStateSpinner selects nothing and the prompt stays.
                                if (!basicDetails.getString("State").isEmpty() && !basicDetails.getString("State").equals("null")) {
                                    state.setText(basicDetails.getString("State"));
                                    stateId = basicDetails.getString("StateId");
                                } else {
                                    state.setText("Not Available");
                                }
                                if (!basicDetails.getString("District").isEmpty() && !basicDetails.getString("District").equals("null")) {
                                    district.setText(basicDetails.getString("District"));
                                    districtId = basicDetails.getString("DistrictId");
                                } else {
                                    district.setText("Not Available");
                                }
                                if (!basicDetails.getString("City").isEmpty() && !basicDetails.getString("City").equals("null")) {
                                    city.setText(basicDetails.getString("City"));
                                    cityId = basicDetails.getString("CityId");
                                } else {
                                    city.setText("Not Available");
                                }
                                if (!basicDetails.getString("Area").isEmpty() && !basicDetails.getString("Area").equals("null")) {
                                    area.setText(basicDetails.getString("Area"));
                                    areaId = basicDetails.getString("AreaId");
                                } else {
                                    area.setText("Not Available");
                                }
                                // The association works like the address ids: associationId
                                // changes only when a name is present, and
                                // updateAssociationSpinner selects it later.
                                if (!basicDetails.getString("AssociationName").isEmpty() && !basicDetails.getString("AssociationName").equals("null")) {
                                    transportAssociation.setText(basicDetails.getString("AssociationName"));
                                    associationId = basicDetails.getString("AssociationId");

                                } else {
                                    transportAssociation.setText("Not Available");
                                }

                                // Clear previous information if any
                                fullTruckCategory = "";
                                partLoadCategory = "";
                                courierCategory = "";

                                // TransporterCategory is another string-encoded array. Example:
                                // elements "Full Truck Service" and "Courier Services" set
                                // fullTruckCategory and courierCategory, leave partLoadCategory as
                                // "", and make the display "Full Truck Service, Courier Services".
                                JSONArray categoriesArray = new JSONArray(json.getString("TransporterCategory"));
                                if (categoriesArray.length() != 0) {
                                    for (int i = 0; i < categoriesArray.length(); i++) {
                                        JSONObject obj = categoriesArray.getJSONObject(i);
                                        if (obj.getString("TransporterCategory").matches("Full Truck Service")) {
                                            fullTruckCategory = obj.getString("TransporterCategory");
                                        }
                                        if (obj.getString("TransporterCategory").matches("Part Load Service")) {
                                            partLoadCategory = obj.getString("TransporterCategory");
                                        }
                                        if (obj.getString("TransporterCategory").matches("Courier Services")) {
                                            courierCategory = obj.getString("TransporterCategory");
                                        }
                                        // The first element assigns and each later one appends, so
                                        // text from an earlier load never carries over.
                                        if (i == 0) {
                                            categoriesText = obj.getString("TransporterCategory");
                                        } else {
                                            categoriesText = categoriesText + ", " + obj.getString("TransporterCategory");
                                        }
                                        // Set inside the loop, so the view is updated after each
                                        // element and ends with the full list.
                                        transporterCategory.setText(categoriesText);
                                    }
                                } else {
                                    // An empty array shows the placeholder. The three category
                                    // fields were already reset, so editCategories will check no
                                    // box.
                                    transporterCategory.setText("Not Available");
                                }

                            } else {
                                // logout user
                                AppUtil.logoutUser(activity);

                                Toast.makeText(activity, json.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }

                        } else {
                            Toast.makeText(activity, json.getString("Message"), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        // A parse error leaves the views as far as they were filled and shows
                        // nothing to the user.
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText(response.message() + " - " + response.code());
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            loadProfile();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                }
            }
        });
    }

    /**
     * Fetches every association for the spinner in the transport-info form. editTransportInfo
     * calls it each time that form opens.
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
        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();

        // Sends only the login id and last login time to
        // ConfigForAPIURL.transportAssociationUnion.
        JsonObject requestParams = new ApiRequestBuilder().buildListRequest(
                loginId, lastLoginTime);

        Call<JsonObject> call = ApiClient.getClient().create(ApiService.class)
                .post(ConfigForAPIURL.transportAssociationUnion, requestParams);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Failure handling is the same as in loadCities, and each OK button calls
                // loadAssociations.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Connection Timeout");
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            loadAssociations();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(activity.getString(R.string.internet_error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            loadAssociations();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(activity.getString(R.string.internet_error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            loadAssociations();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Generic error handling
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            loadAssociations();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call,
                                   Response<JsonObject> response) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                JsonObject result = response.body();
                if (response.code() == 200) {
                    try {

                        // Decrypted and checked like the other loads before any association is
                        // read.
                        JSONObject json = new ApiRequestBuilder().decryptResponse(result);

                        boolean isValidUser = json.getBoolean("IsValid");
                        if (isValidUser) {
                            boolean isAuthorised = json.getBoolean("IsAuthorisedUser");
                            if (isAuthorised) {

                                associationNames = new ArrayList<>();
                                associationIds = new ArrayList<>();

                                // AllAssociationNames is a string-encoded array. Ids are kept as
                                // strings so they compare with the associationId from the profile.
                                JSONArray jsonArray = new JSONArray(json.getString("AllAssociationNames"));
                                associationNames.add(getString(R.string.select_association));
                                associationIds.add("0");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    associationNames.add(obj.getString("Name"));
                                    associationIds.add(obj.getString("Id"));
                                }

                                // Rebinds the spinner and selects the saved associationId, or the
                                // prompt row when it is "0".
                                updateAssociationSpinner();

                            } else {
                                // logout user
                                AppUtil.logoutUser(activity);

                                Toast.makeText(activity, json.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }

                        } else {
                            Toast.makeText(activity, json.getString("Message"), Toast.LENGTH_LONG).show();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText(response.message() + " - " + response.code());
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            loadAssociations();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                }
            }
        });
    }

    /**
     * Sends the billing choice without the progress dialog or a retry alert. SaveResponseCallback
     * handles the result and receives this fragment and the flag that was sent. true comes from
     * the billing box, false from the open-market box. It is package-private and final.
     */
    final void updateBillingPreference(boolean isChecked) {
        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();

        JsonObject requestParams = new ApiRequestBuilder().buildBillingPreferenceRequest(
                loginId, lastLoginTime, isChecked);

        Call<JsonObject> call = ApiClient.getClient().create(ApiService.class)
                .post(ConfigForAPIURL.billingPrefTrans, requestParams);
        call.enqueue(new SaveResponseCallback(this, isChecked));
    }

    /**
     * Save only validates; submitBasicInfo runs once validation passes.
     */
    private void saveBasicInfo(View view) {
        validateBasicInfo();
    }

    /**
     * Sends the trimmed basic-info fields to ConfigForAPIURL.transporterSaveGeneralInformation.
     * The disabled mobile number is included, and the login id is passed twice: once with the
     * session time and once as the last argument.
     */
    private void submitBasicInfo() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }
        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();

        // The values are read when the request is built, so a retry from a failure alert sends
        // whatever the fields hold at that moment.
        String organizationName = Objects.requireNonNull(transportNameEdit.getText()).toString().trim();
        String firstName = Objects.requireNonNull(firstNameEdit.getText()).toString().trim();
        String lastName = Objects.requireNonNull(lastNameEdit.getText()).toString().trim();
        String mobileNo = Objects.requireNonNull(mobileNoEdit.getText()).toString().trim();
        String emailId = Objects.requireNonNull(emailIdEdit.getText()).toString().trim();

        JsonObject requestParams = new ApiRequestBuilder().buildUserUpdateByAdminRequest(
                loginId, lastLoginTime, organizationName, firstName, lastName, mobileNo, emailId, AppUtil.prefs.getLoginId());

        Call<JsonObject> call = ApiClient.getClient().create(ApiService.class)
                .post(ConfigForAPIURL.transporterSaveGeneralInformation, requestParams);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A failed save leaves the edit layout open. OK sends the current form again, and
                // Cancel closes the task.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Connection Timeout");
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            submitBasicInfo();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(activity.getString(R.string.internet_error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            submitBasicInfo();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(activity.getString(R.string.internet_error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            submitBasicInfo();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Generic error handling
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            submitBasicInfo();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call,
                                   Response<JsonObject> response) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                JsonObject result = response.body();
                if (response.code() == 200) {
                    try {

                        // Decrypted and checked before IsSaved is read.
                        JSONObject json = new ApiRequestBuilder().decryptResponse(result);

                        boolean isValidUser = json.getBoolean("IsValid");
                        if (isValidUser) {
                            boolean isAuthorised = json.getBoolean("IsAuthorisedUser");
                            if (isAuthorised) {

                                // IsSaved only decides whether the form returns to view mode and
                                // the profile reloads. The server's Message is shown either way,
                                // so a rejected save keeps the form open and explains why in a
                                // toast.
                                boolean isSaved = json.getBoolean("IsSaved");
                                if (isSaved) {
                                    // on success
                                    basicInfoLayout.setVisibility(View.VISIBLE);
                                    basicInfoEditButton.setVisibility(View.VISIBLE);
                                    basicInfoEditLayout.setVisibility(View.GONE);
                                    basicInfoSaveButton.setVisibility(View.GONE);
                                    basicInfoCancelButton.setVisibility(View.GONE);

                                    // Reloading replaces the display views with the server's copy,
                                    // which is what the next edit prefills from.
                                    loadProfile();
                                }

                                Toast.makeText(activity, json.getString("Message"), Toast.LENGTH_LONG).show();

                            } else {
                                // logout user
                                AppUtil.logoutUser(activity);

                                Toast.makeText(activity, json.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }

                        } else {
                            Toast.makeText(activity, json.getString("Message"), Toast.LENGTH_LONG).show();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText(response.message() + " - " + response.code());
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            submitBasicInfo();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                }
            }
        });
    }

    /**
     * Opens the basic-info form and copies each display value into its edit field.
     */
    private void editBasicInfo(View view) {
        basicInfoLayout.setVisibility(View.GONE);
        basicInfoEditButton.setVisibility(View.GONE);
        basicInfoEditLayout.setVisibility(View.VISIBLE);
        basicInfoSaveButton.setVisibility(View.VISIBLE);
        basicInfoCancelButton.setVisibility(View.VISIBLE);

        // Placeholders are skipped so the user never gets "Not Available" as a value that could be
        // saved.
        if (!transportName.getText().toString().matches("Not Available")) {
            transportNameEdit.setText(transportName.getText().toString());
        }
        if (!firstName.getText().toString().matches("Not Available")) {
            firstNameEdit.setText(firstName.getText().toString());
        }
        if (!lastName.getText().toString().matches("Not Available")) {
            lastNameEdit.setText(lastName.getText().toString());
        }
        if (!mobileNo.getText().toString().matches("Not Available")) {
            mobileNoEdit.setText(mobileNo.getText().toString());
            // Disabled again here so the number stays read-only even though its text is refreshed.
            mobileNoEdit.setEnabled(false);
            mobileNoEdit.setTextColor(Color.parseColor("#000000"));
        }
        if (!emailId.getText().toString().matches("Not Available")) {
            emailIdEdit.setText(emailId.getText().toString());
        }
    }

    /**
     * Validation comes first; submitTransportInfo runs only when PAN and TIN/CIN pass.
     */
    private void saveTransportInfo(View view) {
        validateTransportInfo();
    }

    /**
     * Posts PAN, TIN/CIN, the truckOperator flag from the last profile load and associationId to
     * ConfigForAPIURL.transporterSaveTransportInformation.
     */
    private void submitTransportInfo() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }
        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();

        // Both values are trimmed here, although validateTransportInfo checked the PAN against the
        // untrimmed text.
        String panNo = Objects.requireNonNull(panNoEdit.getText()).toString().trim();
        String tin_cinNo = Objects.requireNonNull(tinCinNoEdit.getText()).toString().trim();

        JsonObject requestParams = new ApiRequestBuilder().buildKycRequest(
                loginId, lastLoginTime, panNo, tin_cinNo, truckOperator, associationId, AppUtil.prefs.getLoginId());

        Call<JsonObject> call = ApiClient.getClient().create(ApiService.class)
                .post(ConfigForAPIURL.transporterSaveTransportInformation, requestParams);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Failure handling is the same as in submitBasicInfo, and each OK button calls
                // submitTransportInfo with the current form values.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Connection Timeout");
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            submitTransportInfo();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(activity.getString(R.string.internet_error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            submitTransportInfo();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(activity.getString(R.string.internet_error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            submitTransportInfo();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Generic error handling
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            submitTransportInfo();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call,
                                   Response<JsonObject> response) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                JsonObject result = response.body();
                if (response.code() == 200) {
                    try {

                        JSONObject json = new ApiRequestBuilder().decryptResponse(result);

                        boolean isValidUser = json.getBoolean("IsValid");
                        if (isValidUser) {
                            boolean isAuthorised = json.getBoolean("IsAuthorisedUser");
                            if (isAuthorised) {

                                // Only a saved result switches the section back to view mode and
                                // reloads the profile; the server's message is shown in every
                                // case.
                                boolean isSaved = json.getBoolean("IsSaved");
                                if (isSaved) {
                                    // on success
                                    transportInfoLayout.setVisibility(View.VISIBLE);
                                    transportInfoEditButton.setVisibility(View.VISIBLE);
                                    transportInfoEditLayout.setVisibility(View.GONE);
                                    transportInfoSaveButton.setVisibility(View.GONE);
                                    transportInfoCancelButton.setVisibility(View.GONE);

                                    loadProfile();
                                }

                                Toast.makeText(activity, json.getString("Message"), Toast.LENGTH_SHORT).show();

                            } else {
                                // logout user
                                AppUtil.logoutUser(activity);

                                Toast.makeText(activity, json.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }

                        } else {
                            Toast.makeText(activity, json.getString("Message"), Toast.LENGTH_LONG).show();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText(response.message() + " - " + response.code());
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            submitTransportInfo();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                }
            }
        });

    }

    /**
     * Opens the transport-info form, copies PAN and TIN into it, decides whether PAN can be
     * edited, and loads the association list.
     */
    private void editTransportInfo(boolean isVerified, View view) {
        transportEditing = true;
        transportInfoLayout.setVisibility(View.GONE);
        transportInfoEditButton.setVisibility(View.GONE);
        transportInfoEditLayout.setVisibility(View.VISIBLE);
        transportInfoSaveButton.setVisibility(View.VISIBLE);
        transportInfoCancelButton.setVisibility(View.VISIBLE);

        // PAN and TIN are copied in upper case unless they show the placeholder.
        if (!panNo.getText().toString().matches("Not Available")) {
            panNoEdit.setText(panNo.getText().toString().toUpperCase());
            panNoEdit.setTextColor(Color.parseColor("#000000"));
        }
        if (!tinCinNo.getText().toString().matches("Not Available")) {
            tinCinNoEdit.setText(tinCinNo.getText().toString().toUpperCase());
        }
        // A verified transporter cannot change a PAN that is already filled in
        panNoEdit.setEnabled(!isVerified || TextUtils.isEmpty(Objects.requireNonNull(panNoEdit.getText()).toString().trim()));

        // Fetched each time the form opens; updateAssociationSpinner then selects the saved
        // associationId.
        loadAssociations();
    }

    /**
     * Only switches the layouts back; the association selection and typed values stay as they are.
     */
    private void cancelTransportInfoEdit(View view) {
        transportInfoLayout.setVisibility(View.VISIBLE);
        transportInfoEditButton.setVisibility(View.VISIBLE);
        transportInfoEditLayout.setVisibility(View.GONE);
        transportInfoSaveButton.setVisibility(View.GONE);
        transportInfoCancelButton.setVisibility(View.GONE);
    }

    /**
     * Checks first name and then transport name, always both, so every bad field shows its error.
     * Focus goes to the last one that failed, which is transport name when both fail.
     */
    private void validateBasicInfo() {
        transportNameEdit.setError(null);
        firstNameEdit.setError(null);
        mobileNoEdit.setError(null);
        addressLine1Edit.setError(null);

        boolean cancel = false;
        View focusView = null;

        // Emptiness is judged on the trimmed text, so a name of only spaces fails here.
        if (TextUtils.isEmpty(Objects.requireNonNull(firstNameEdit.getText()).toString().trim())) {
            firstNameEdit.setError(getText(R.string.provide_first_name));
            focusView = firstNameEdit;
            cancel = true;
        } else if (!firstNameEdit.getText().toString().matches("^[a-zA-Z'.\\s]{2,20}")) {
            firstNameEdit.setError(getText(R.string.first_name_alphabet));
            focusView = firstNameEdit;
            cancel = true;
        }

        if (TextUtils.isEmpty(Objects.requireNonNull(transportNameEdit.getText()).toString().trim())) {
            transportNameEdit.setError(getText(R.string.provide_transport_name));
            focusView = transportNameEdit;
            cancel = true;
        } else if (!transportNameEdit.getText().toString().matches("^[a-zA-Z0-9 '.&]{5,100}")) {
            transportNameEdit.setError(getText(R.string.transport_name_characters));
            focusView = transportNameEdit;
            cancel = true;
        }

        // focusView is never null here, because every branch that sets cancel also sets focusView.
        if (cancel) {
            focusView.requestFocus();
        } else {
            submitBasicInfo();
        }
    }

    /**
     * PAN is required and TIN/CIN is optional. Both are checked before deciding, so both errors
     * can show at once. Focus goes to TIN/CIN when it fails.
     */
    private void validateTransportInfo() {
        panNoEdit.setError(null);
        tinCinNoEdit.setError(null);

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(Objects.requireNonNull(panNoEdit.getText()).toString().trim())) {
            panNoEdit.setError(getText(R.string.provide_pan_no));
            focusView = panNoEdit;
            cancel = true;
        } else if (!panNoEdit.getText().toString().matches("[a-zA-Z]{5}\\d{4}[a-zA-Z]")) {
            panNoEdit.setError(getText(R.string.invalid_pan_no));
            focusView = panNoEdit;
            cancel = true;
        }
        // TIN/CIN is checked only when the raw text is non-empty, and then the trimmed text must
        // be 11 to 21 characters from the class. Example: "" is accepted and "12345" is rejected.
        // "   " is also rejected: its raw length is 3, but its trimmed form is empty.
        if (!Objects.requireNonNull(tinCinNoEdit.getText()).toString().trim().matches("^[a-zA-z0-9]{11,21}$") && tinCinNoEdit.getText().toString().length() != 0) {
            tinCinNoEdit.setError(getString(R.string.invalid_tin_cin_number));
            focusView = tinCinNoEdit;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            submitTransportInfo();
        }
    }

    private void validateAddress() {
        View focusView = null;
        boolean cancel = false;
        addressLine1Edit.setError(null);

        // Position 0 is the placeholder, so nothing is chosen; so does -1, the position of a
        // spinner whose list did not load.
        if (stateSpinner.getSelectedItemPosition() <= 0) {
            stateError.setVisibility(View.VISIBLE);
            stateError.setText(R.string.select_state);
            // The error text size is set again each time the error is shown.
            stateError.setTextSize(12);
            cancel = true;
            focusView = stateSpinner;
        } else if (stateSpinner.getSelectedItemPosition() > 0) {
            stateError.setVisibility(View.GONE);
        }
        if (districtSpinner.getSelectedItemPosition() <= 0) {
            districtError.setVisibility(View.VISIBLE);
            districtError.setText(R.string.select_district);
            districtError.setTextSize(12);
            cancel = true;
            focusView = districtSpinner;
        } else if (districtSpinner.getSelectedItemPosition() > 0) {
            districtError.setVisibility(View.GONE);
        }
        if (citySpinner.getSelectedItemPosition() <= 0) {
            cityError.setVisibility(View.VISIBLE);
            cityError.setText(R.string.select_city);
            cityError.setTextSize(12);
            cancel = true;
            focusView = citySpinner;
        } else if (citySpinner.getSelectedItemPosition() > 0) {
            cityError.setVisibility(View.GONE);
        }
        if (areaSpinner.getSelectedItemPosition() <= 0) {
            areaError.setVisibility(View.VISIBLE);
            areaError.setText(R.string.select_area);
            areaError.setTextSize(12);
            cancel = true;
            focusView = areaSpinner;
        } else if (areaSpinner.getSelectedItemPosition() > 0) {
            areaError.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(Objects.requireNonNull(addressLine1Edit.getText()).toString().trim())) {
            addressLine1Edit.setError(getText(R.string.provide_address));
            addressLine1Edit.setErrorColor(Color.parseColor("#CC0000"));
            cancel = true;
            focusView = addressLine1Edit;
        } else {
            if (addressLine1Edit.getText().toString().trim().length() < 2) {
                addressLine1Edit.setError(getString(R.string.address_line_alphabet));
                addressLine1Edit.setErrorColor(Color.parseColor("#CC0000"));
                cancel = true;
                focusView = addressLine1Edit;
            }
        }

        if (!TextUtils.isEmpty(Objects.requireNonNull(addressLine2Edit.getText()).toString().trim())) {
            if (addressLine2Edit.getText().toString().trim().length() < 2) {
                addressLine2Edit.setError(getString(R.string.address_line_alphabet));
                addressLine2Edit.setErrorColor(Color.parseColor("#CC0000"));
                cancel = true;
                focusView = addressLine2Edit;
            }
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            submitAddress();
        }
    }

    /**
     * Sends the two trimmed lines and areaId. The state, district and city ids are not in the
     * request.
     */
    private void submitAddress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }
        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();

        // These locals hide the addressLine1 and addressLine2 display fields inside this method.
        String addressLine1 = Objects.requireNonNull(addressLine1Edit.getText()).toString().trim();
        String addressLine2 = Objects.requireNonNull(addressLine2Edit.getText()).toString().trim();

        JsonObject requestParams = new ApiRequestBuilder().buildAddressEditRequest(
                loginId, lastLoginTime, addressLine1, addressLine2, areaId, AppUtil.prefs.getLoginId());

        Call<JsonObject> call = ApiClient.getClient().create(ApiService.class)
                .post(ConfigForAPIURL.transporterSaveAddressInformation, requestParams);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Unlike the other requests, every failure here gets one generic alert; the
                // exception type is not checked. OK calls submitAddress again with the current
                // lines and areaId.
                AlertDialogBuilder alert = new AlertDialogBuilder(
                        activity,
                        1);
                alert.setTitleText(activity.getString(R.string.error));
                alert.setContentText(activity.getString(R.string.error_msg));
                alert.setConfirmText(activity.getString(R.string.ok));
                alert.setCancelText(activity.getString(R.string.cancel));
                alert.showCancelButton(true);
                alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder alertDialog) {
                        activity.finishAffinity();
                    }
                });
                alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                    @Override
                    public void onClick(
                            AlertDialogBuilder alertDialog) {
                        submitAddress();
                        alert.dismissDialog();
                    }
                });
                alert.show();
            }

            @Override
            public void onResponse(Call<JsonObject> call,
                                   Response<JsonObject> response) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                JsonObject result = response.body();
                if (response.code() == 200) {
                    try {

                        JSONObject json = new ApiRequestBuilder().decryptResponse(result);

                        boolean isValidUser = json.getBoolean("IsValid");
                        if (isValidUser) {
                            boolean isAuthorised = json.getBoolean("IsAuthorisedUser");
                            if (isAuthorised) {

                                boolean isSaved = json.getBoolean("IsSaved");
                                // Only a saved result switches back to view mode and reloads the
                                // profile, which refreshes the displayed address.
                                if (isSaved) {
                                    // on success
                                    addressLayout.setVisibility(View.VISIBLE);
                                    addressEditButton.setVisibility(View.VISIBLE);
                                    addressEditLayout.setVisibility(View.GONE);
                                    addressSaveButton.setVisibility(View.GONE);
                                    addressCancelButton.setVisibility(View.GONE);

                                    loadProfile();
                                }

                                Toast.makeText(activity, json.getString("Message"), Toast.LENGTH_SHORT).show();

                            } else {
                                // logout user
                                AppUtil.logoutUser(activity);

                                Toast.makeText(activity, json.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }

                        } else {
                            Toast.makeText(activity, json.getString("Message"), Toast.LENGTH_LONG).show();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText(response.message() + " - " + response.code());
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            submitAddress();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                }
            }
        });
    }

    /**
     * At least one of the three single boxes must be checked; the "all" box is not read. Example:
     * full truck and courier checked put ["Full Truck Service", "Courier Services"] into
     * selectedCategories, in that fixed order.
     */
    private void validateTransportCategories() {
        boolean cancel = false;
        View focusView = null;

        if (!fullTruckCheckBox.isChecked() && !partLoadCheckBox.isChecked() && !courierCheckBox.isChecked()) {
            categoryError.setVisibility(View.VISIBLE);
            categoryError.setText(getString(R.string.please_select_atleast_one_transporter_category));
            cancel = true;
            // Focus goes to the full truck box so the user lands at the top of the list.
            focusView = fullTruckCheckBox;
        } else {
            categoryError.setVisibility(View.GONE);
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

        if (cancel) {
            focusView.requestFocus();
        } else {
            submitCategories();
        }
    }

    /**
     * Sends the categories collected by validateTransportCategories to
     * ConfigForAPIURL.updateTransporterCategory.
     */
    private void submitCategories() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }
        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();

        // List.toString gives "[Full Truck Service, Courier Services]", and replacing ", " turns
        // it into "[Full Truck Service,Courier Services]", square brackets included. That is the
        // string sent. Spaces inside the names survive, because only comma-space is replaced.
        String categories = selectedCategories.toString().replaceAll(", ", ",");

        JsonObject requestParams = new ApiRequestBuilder().buildTransporterServiceRequest(
                loginId, lastLoginTime, categories);

        Call<JsonObject> call = ApiClient.getClient().create(ApiService.class)
                .post(ConfigForAPIURL.updateTransporterCategory, requestParams);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Failure handling is the same as in loadCities. Each OK button calls
                // submitCategories, which resends the list as it stands without validating again.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Connection Timeout");
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            submitCategories();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(activity.getString(R.string.internet_error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            submitCategories();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(activity.getString(R.string.internet_error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            submitCategories();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Generic error handling
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            submitCategories();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call,
                                   Response<JsonObject> response) {

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                JsonObject result = response.body();
                if (response.code() == 200) {
                    try {

                        JSONObject json = new ApiRequestBuilder().decryptResponse(result);

                        boolean isValidUser = json.getBoolean("IsValid");
                        if (isValidUser) {
                            boolean isAuthorised = json.getBoolean("IsAuthorisedUser");
                            if (isAuthorised) {

                                boolean isSaved = json.getBoolean("IsSaved");
                                // Only a saved result switches back to view mode and reloads the
                                // profile, which refreshes the category text and fields.
                                if (isSaved) {
                                    // on success
                                    categoryInfoLayout.setVisibility(View.VISIBLE);
                                    categoryEditButton.setVisibility(View.VISIBLE);
                                    categoryEditLayout.setVisibility(View.GONE);
                                    categorySaveButton.setVisibility(View.GONE);
                                    categoryCancelButton.setVisibility(View.GONE);

                                    loadProfile();
                                }

                                Toast.makeText(activity, json.getString("Message"), Toast.LENGTH_SHORT).show();

                            } else {
                                // logout user
                                AppUtil.logoutUser(activity);

                                Toast.makeText(activity, json.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }

                        } else {
                            Toast.makeText(activity, json.getString("Message"), Toast.LENGTH_LONG).show();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity,
                            1);
                    alert.setTitleText(response.message() + " - " + response.code());
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(
                                AlertDialogBuilder alertDialog) {
                            submitCategories();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                }
            }
        });
    }

    /**
     * Clears only the context stored in onAttach. The activity field and the static views keep
     * their references.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }
}
