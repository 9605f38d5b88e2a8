package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.gson.JsonArray;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.auth.ui.BodyTypeOkListener;
import app.auth.ui.SpecialRequirementOkListener;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;
import java.util.ArrayList;
import android.view.MotionEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.google.gson.JsonObject;
import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import dialog.AlertDialogBuilder;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.Intent;
import java.util.Objects;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import util.StringUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.DatePicker;
import app.session.PrefsManager;
import java.util.Collections;
import com.android.volley.NoConnectionError;
import android.text.Editable;
import android.text.TextWatcher;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

/**
 * Keeps all form state in instance fields; the fields marked static are static so the static
 * nested date pickers and date adapter can reach them, which also means those values outlive one
 * fragment instance and are shared by every instance of the class.
 */
public class PostaLoad extends Fragment {

    int count =0;
    ArrayList<String>nameList=new ArrayList<>();
    /**
     * Static, like the recycler and the two buttons below, so the static DateListAdapter and
     * ScheduleDatePickerFragment can change the schedule dialog; showScheduleDialog rebinds all
     * four to the views of the dialog it opens, so they refer to the latest one shown.
     */
    private static DateListAdapter dateAdapter;
    private static RecyclerView dateRecycler;
    private static Button addDateButton;
    private static Button addMoreDateButton;
    /**
     * Material id from categorySpinner, 0 while its placeholder row is selected; seeded from the
     * MaterialId argument so populateBodyTypeSpinner can preselect that row. Every fetchItemList
     * call passes it as the third argument.
     */
    int bodyTypeCode=0;
    /**
     * Weight id from dispatchSpinner, 0 for none; seeded from the WeightId argument.
     * validateAndSubmit needs it non-zero, and every fetchItemList call passes it as the first
     * argument.
     */
    int pickupCode=0;
    /**
     * Body code set by the body-type and body-detail choices, each time to one of the
     * AppUtil.RequestCodes constants, and seeded from the TruckTypeCategoryId argument. While it
     * is 0 the truck types aren't fetched and validateAndSubmit's material check fails.
     */
    int bodyTypeCode2=0;
    static {
        // Runs once when the class is first initialized, before any instance exists; if the native
        // library can't be found, the call throws UnsatisfiedLinkError and the class can't be
        // initialized at all.
        System.loadLibrary("native-lib");
    }

    TextView firstLabel;
    Spinner firstSpinner;
    MaterialEditText sourceWeightField1;
    Button specialButton;
    Spinner packingSpinner;
    Button submitButton;
    MaterialEditText remarksField;
    MaterialEditText otherPaymentField;
    MaterialEditText otherRequirementsField;
    /**
     * Static because the static DatePickerFragment writes to it under the name dateField;
     * onCreateView binds both names to the same EditText, so either name reaches the one field on
     * screen.
     */
    public static EditText dateInputField;
    CheckBox preselectCheckBox;

    /**
     * Reused by the part-load save reply: the code first tries to change this toast's text and,
     * when that throws because the toast is still null or has no view, builds a fresh toast
     * instead.
     */
    Toast toast = null;

    MaterialAutoCompleteTextView sourceCity1;
    MaterialAutoCompleteTextView sourceCity4;
    MaterialAutoCompleteTextView destinationCity4;
    MaterialAutoCompleteTextView sourceCity5;
    MaterialAutoCompleteTextView destinationCity5;
    MaterialAutoCompleteTextView cityAutoComplete;
    MaterialAutoCompleteTextView destinationAutoComplete;
    MaterialAutoCompleteTextView originSuggestion;
    Spinner cargoSpinner;
    Spinner countrySpinner;


    LinearLayout deleteDestinationCity1;
    LinearLayout deleteDestinationCity2;
    LinearLayout deleteDestinationCity3;
    LinearLayout deleteDestinationCity4;
    LinearLayout deleteDestinationCity5;
    MaterialAutoCompleteTextView destinationCity1;
    MaterialAutoCompleteTextView destinationCity2;
    MaterialAutoCompleteTextView destinationCity3;
    /**
     * Display name of the selected weight row, set by the weight spinner's listener; postFullLoad
     * strips unit words and spaces from it to get the weight it sends.
     */
    String weightLabel;
    AutocompleteSupportFragment sourceCityFragment1,sourceCityFragment2,sourceCityFragment3,sourceCityFragment4,sourceCityFragment5,sourceCityFragment6;
    AutocompleteSupportFragment destinationCityFragment1,destinationCityFragment2,destinationCityFragment3,destinationCityFragment4,destinationCityFragment5,destinationCityFragment6;
    TextView clockText;
    /**
     * Hour and minute choices for the free-time spinners, filled once with 1 to 24 and 1 to 59;
     * being static, the isEmpty guard in onCreateView keeps later fragment instances from
     * appending the same numbers again.
     */
    static final ArrayList<String> hourItems = new ArrayList<>();
    static final ArrayList<String> minuteItems = new ArrayList<>();
    static final ArrayList<String> dispatchHourItems = new ArrayList<>();
    static final ArrayList<String> dispatchMinuteItems = new ArrayList<>();
    Spinner hoursSpinner;
    Spinner minutesSpinner;
    CheckBox chMonCheckBox;
    CheckBox chTueCheckBox;
    CheckBox chWedCheckBox;
    CheckBox chThuCheckBox;
    CheckBox chFriCheckBox;
    CheckBox chSatCheckBox;
    CheckBox chSunCheckBox;
    /**
     * Chosen dispatch date as month, day and year separated by spaces, the way the pickers write
     * it without zero padding (day 7 of month 3 starts with '3 7 '). Empty means no date, which
     * validateAndSubmit refuses outside schedule mode.
     */
    public static String dispatchDate="";
    /**
     * Text of the date most recently picked in either picker, in the same spaced month-day-year
     * form; ScheduleDatePickerFragment compares it with dateList to refuse repeats.
     */
    public static String currentDate="";
    /**
     * Pickup date of a part load in the spaced month-day-year form; onDateTypeChecked and the
     * part-load save reply reset it to today, and postPartLoad sends it as it is.
     */
    public static String pickupDate="";
    /**
     * Body type name shown in the label after the body dialog; showBodyTypeDialog compares it with
     * the string resources to decide which radio starts checked.
     */
    public static String bodyType="";
    /**
     * Open-body detail name (full body, half body or no preference), shown in brackets after the
     * body name and used to preselect the detail dialog's radios.
     */
    public static String bodyDetail="";
    /**
     * Free text typed in the detail dialog; copied into otherRequirementsField when that dialog's
     * OK succeeds.
     */
    public static String otherRequirements="";
    public static EditText dateField;
    MaterialAutoCompleteTextView sourceCity2;
    MaterialAutoCompleteTextView sourceCity3;
    TextView dateLabel2;
    TextView sourceCityError1,sourceCityError2,sourceCityError3,sourceCityError4,sourceCityError5,sourceCityError6;
    TextView destinationCityError1,destinationCityError2,destinationCityError3,destinationCityError4,destinationCityError5,destinationCityError6;
    public Button submitButton2;
    LinearLayout addSourceCityLayout1;
    LinearLayout addSourceCityLayout2;
    LinearLayout addSourceCityLayout3;
    LinearLayout addSourceCityLayout4;
    LinearLayout addSourceCityLayout5;
    /**
     * Static so DatePickerFragment can hide it as soon as a date is set.
     */
    static TextView dateError;
    LinearLayout sourceCityLayout1,sourceCityLayout2,sourceCityLayout3,sourceCityLayout4,sourceCityLayout5,sourceCityLayout6;
    LinearLayout destinationCityLayout1,destinationCityLayout2,destinationCityLayout3,destinationCityLayout4,destinationCityLayout5,destinationCityLayout6;
    ImageView addSourceCityButton;
    ImageView addDestinationCityButton;
    /**
     * Read by postFullLoad to decide whether the free-time hours and minutes are sent or -1 is
     * sent instead, and by the payment dialog's populateSpinner to preselect an item.
     */
    static boolean hasPreferredTransporter=false,isSubscribed=false,isPremium=false;
    static int accountType=0;
    String dispatchTime,toCityId;
    Button truckCountButton1,truckCountButton2,truckCountButton3,truckCountButton4,truckCountButton5;
    String material,weight,date,time,rateType,paymentMode,remarks;
    int rateIndex;
    /**
     * Truck count as text, '1' until a count button is pressed; validateAndSubmit refuses the text
     * '0' or '00' and any count above 10.
     */
    String requestedTruckCount="1";
    int truckTypeId;
    int materialTypeId,packingTypeId,selectedTruckIndex;
    int sourceRegionId1,sourceRegionId2,sourceRegionId3,sourceRegionId4,sourceRegionId5;
    int destinationRegionId1,destinationRegionId2,destinationRegionId3,destinationRegionId4,destinationRegionId5;
    Context context;
    AddPaymentDialog forgotPasswordDialog;
    ProgressDialog progressDialog;
    /**
     * Extra source and destination points as JSON arrays; validateAndSubmit rebuilds both from the
     * visible rows just before it calls postFullLoad, which passes them to the request builder.
     */
    JsonArray sourceRequest,destRequest;
    Spinner timeSpinner,categorySpinner,dispatchSpinner,thirdSpinner,partLoadWeightSpinner;
    /**
     * City ids and names from loadCities, kept in the same order, so a name's index in optionNames
     * gives its id in optionIds; every item listener of the city fields relies on that pairing.
     */
    ArrayList<Integer>optionIds=new ArrayList<>();
    ArrayList<String>optionNames=new ArrayList<>();
    /**
     * Part-load origin id (set together with the other origin ids when an origin is picked) and
     * part-load destination id (set by onDropItemSelected); both stay 0 until an item is picked
     * from the list.
     */
    int originPlaceIndex=0,destinationCityId=0;
    String truckType;
    String fromCity;
    int dispatchOptionIndex=0;
    LinearLayout destCityView;
    Button cancelButton;
    /**
     * Starts as an empty JSON array and is passed to the full-load request builder as it stands.
     */
    JsonArray gson=new JsonArray();
    /**
     * Each branch of onDateOptionChecked sets both flags, recording whether a single dispatch date
     * applies and whether the date counts as filled.
     */
    boolean dispatchEnabled=true,dateFilled=false;
    ImageView cargoIcon,deleteSourceCity1,deleteSourceCity2,deleteSourceCity3,deleteSourceCity4,deleteSourceCity5;
    ImageView deleteDestinationIcon1,deleteDestinationIcon2,deleteDestinationIcon3,deleteDestinationIcon4,deleteDestinationIcon5;
    boolean isNewPost=true;
    int slotIndex=0;
    /**
     * Pincode flags read by validateLocationInputs: a non-empty pincode whose length isn't 6 is
     * refused only while its flag is false.
     */
    boolean destPincodeValid=false,sourcePincodeValid=false;
    MaterialEditText fullLoadRemarkField;
    TextView detailsLabel,hintLabel,conditionErrorText;
    MaterialEditText destinationWeightField1,destinationWeightField2,destinationWeightField3,destinationWeightField4,destinationWeightField5,partLoadMaterialRemarkField;
    TextView dateMandatoryLabel;
    MaterialEditText sourceWeightField2,sourceWeightField5;
    MaterialAutoCompleteTextView autoCompleteField;
    /**
     * Id of the payment type picked in AddPaymentDialog, -1 while its placeholder row is selected;
     * the dialog refuses to submit while it is below 0.
     */
    int sourceSelectionIndex=0,destinationSelectionIndex=0,lastSelectedPosition=-1;
    TextView dateHint;
    LinearLayout dateSelectLayout,containerLayout,dateLayout;
    /**
     * Purchase id from the PurchaseId argument, 0 when the argument is absent or not all digits;
     * sent with every full-load post.
     */
    int purchaseId=0;
    /**
     * Activity the fragment was shown in, taken at the start of onCreateView; dialogs, toasts,
     * adapters and the network callbacks all use it.
     */
    Activity hostActivity=null;
    boolean isEditing=false,isUpdateMode=false;
    // Set once the last date of a schedule is posted; the multi-date reset clears it again.
    boolean allDatesPosted=false;
    // The free-text requirement field under the name the save callback clears it by.
    MaterialEditText needMoreField;
    LinearLayout dateTypeDetailsPanel;
    TextView dateLabel;
    RadioGroup dateOptionGroup,dateTypeGroup;
    MaterialEditText sourceWeightField4,sourceWeightField3;
    LinearLayout dateLocationPanel;
    EditText etVehicleNo;
    TextView bodyTypeError,firstTruckLabel,firstTruckError;
    int dateIndex=0;
    ArrayList<String>materialIdList=new ArrayList<>();
    ArrayList<String>materialNames=new ArrayList<>();
    ArrayList<String>specialIds=new ArrayList<>();
    ArrayList<String>specialNames=new ArrayList<>();
    ArrayList<String>thirdSpinnerIds=new ArrayList<>();
    ArrayList<String>thirdSpinnerItems=new ArrayList<>();
    TextView thirdLabel,bodyTypeText;
    // Place details of each source and destination entry
    String source1City=null,source1District=null,source1State=null,source1Pincode=null,source1Latitude=null,source1Longitude=null;
    /**
     * Source rows 2 to 6 and destination rows 1 to 6 follow the same six-field pattern as row 1
     * above.
     */
    String source2City=null,source2District=null,source2State=null,source2Pincode=null,source2Latitude=null,source2Longitude=null;
    String source3City=null,source3District=null,source3State=null,source3Pincode=null,source3Latitude=null,source3Longitude=null;
    String source4City=null,source4District=null,source4State=null,source4Pincode=null,source4Latitude=null,source4Longitude=null;
    String source5City=null,source5District=null,source5State=null,source5Pincode=null,source5Latitude=null,source5Longitude=null;
    String source6City=null,source6District=null,source6State=null,source6Pincode=null,source6Latitude=null,source6Longitude=null;
    String destination1City=null,destination1District=null,destination1State=null,destination1Pincode=null,destination1Latitude=null,destination1Longitude=null;
    String destination2City=null,destination2District=null,destination2State=null,destination2Pincode=null,destination2Latitude=null,destination2Longitude=null;
    String destination3City=null,destination3District=null,destination3State=null,destination3Pincode=null,destination3Latitude=null,destination3Longitude=null;
    String destination4City=null,destination4District=null,destination4State=null,destination4Pincode=null,destination4Latitude=null,destination4Longitude=null;
    String destination5City=null,destination5District=null,destination5State=null,destination5Pincode=null,destination5Latitude=null,destination5Longitude=null;
    String destination6City=null,destination6District=null,destination6State=null,destination6Pincode=null,destination6Latitude=null,destination6Longitude=null;

    /**
     * Checked-change handler for the container radio in the body-type dialog: records the
     * container name and codeFourth and labels the dialog button Submit, since only the open-body
     * choice goes on to a second dialog. It unchecks the other three radios by hand so only one
     * stays checked; their own listeners then run with false and return without change, so no loop
     * starts.
     */
    private void onContainerChecked(Button okButton,RadioButton openBodyRadioButton,RadioButton containerRadioButton,RadioButton flatBedRadioButton,RadioButton dalaBodyRadioButton,CompoundButton buttonView, boolean isChecked){
        if(isChecked){
            bodyType=getString(R.string.container);
            bodyTypeCode2=AppUtil.RequestCodes.codeFourth;
            okButton.setText(getString(R.string.submit));
            openBodyRadioButton.setChecked(false);containerRadioButton.setChecked(true);flatBedRadioButton.setChecked(false);dalaBodyRadioButton.setChecked(false);
        }
    }

    /**
     * Same pattern as onContainerChecked for the flat-bed radio, storing codeFifth as the body
     * code.
     */
    private void onFlatBedChecked(Button okButton,RadioButton openBodyRadioButton,RadioButton containerRadioButton,RadioButton flatBedRadioButton,RadioButton dalaBodyRadioButton,CompoundButton buttonView, boolean isChecked){
        if(isChecked){
            bodyType=getString(R.string.flat_bed);
            bodyTypeCode2=AppUtil.RequestCodes.codeFifth;
            okButton.setText(getString(R.string.submit));
            openBodyRadioButton.setChecked(false);containerRadioButton.setChecked(false);flatBedRadioButton.setChecked(true);dalaBodyRadioButton.setChecked(false);
        }
    }

    /**
     * Same pattern for the trailer radio, storing codeSixth as the body code.
     */
    private void onTrailerDalaChecked(Button okButton,RadioButton openBodyRadioButton,RadioButton containerRadioButton,RadioButton flatBedRadioButton,RadioButton dalaBodyRadioButton,CompoundButton buttonView, boolean isChecked){
        if(isChecked){
            bodyType=getString(R.string.trailer_dala_body);
            bodyTypeCode2=AppUtil.RequestCodes.codeSixth;
            okButton.setText(getString(R.string.submit));
            openBodyRadioButton.setChecked(false);containerRadioButton.setChecked(false);flatBedRadioButton.setChecked(false);dalaBodyRadioButton.setChecked(true);
        }
    }

    /**
     * Confirms the open-body detail dialog; runConfirmSelection is the public way in. With none of
     * the three detail radios checked it clears and disables the truck-type spinner, warns with a
     * toast and leaves the dialog open so a choice can still be made.
     */
    private void onSpecialRequirementOk(RadioButton fullBodyRadioButton,RadioButton halfBodyRadioButton,RadioButton noPreferenceRadioButton,EditText edittext,String bodyTypeName,Dialog d,View v){
        if(!fullBodyRadioButton.isChecked()&&!halfBodyRadioButton.isChecked()&&!noPreferenceRadioButton.isChecked()){
            thirdSpinner.setAdapter(null);
            thirdSpinner.setEnabled(false);
            Toast.makeText(hostActivity,getString(R.string.please_select_atleast_one_body_type),Toast.LENGTH_SHORT).show();
        }
        else{
            // On a valid choice the free text is kept and the label shows the body name with the
            // detail in brackets: a body name X and detail Y give the text 'X (Y)'.
            otherRequirements=edittext.getText().toString();
            otherRequirementsField.setText(otherRequirements);
            bodyTypeText.setText(bodyTypeName+" ("+bodyDetail+")");
            // Truck types are fetched here only once weight, body code and material are all set;
            // otherwise the spinner listeners fetch them when the last of the three is chosen.
            if(pickupCode!=0&&bodyTypeCode2!=0&&bodyTypeCode!=0){
                bodyTypeError.setVisibility(View.GONE);
                fetchItemList(pickupCode,bodyTypeCode2,bodyTypeCode);
            }
            d.dismiss();
        }
    }

    /**
     * Row tap for the full-body option; sets the detail name and codeThird without touching
     * bodyType, which the first dialog already set to the open-body name.
     */
    private void selectFullBody(RadioButton halfBodyRadioButton,RadioButton fullBodyRadioButton,RadioButton noPreferenceRadioButton,View v){
        bodyDetail=getString(R.string.full_body);
        bodyTypeCode2=AppUtil.RequestCodes.codeThird;
        halfBodyRadioButton.setChecked(false);fullBodyRadioButton.setChecked(true);noPreferenceRadioButton.setChecked(false);
    }

    /**
     * Opens AddPaymentDialog, which loads the payment types and posts the chosen one. The dialog
     * can't be closed by the back key or an outside touch, so it closes only through its own
     * Cancel button or after a submit.
     */
    final void showForgotPasswordDialog()
    {
        forgotPasswordDialog = new AddPaymentDialog(hostActivity);
        forgotPasswordDialog.setTitle("Forgot Password");
        forgotPasswordDialog.show();
        forgotPasswordDialog.setCancelable(false);
        forgotPasswordDialog.setCanceledOnTouchOutside(false);
        // Copies the window's current attributes and changes only width and height, so every other
        // layout setting stays as it was when the attributes are written back.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = forgotPasswordDialog.getWindow();
        lp.copyFrom(window.getAttributes());
//This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
    /**
     * Row tap for half body, the same as selectFullBody but storing codeSecond.
     */
    private void selectHalfBody(RadioButton halfBodyRadioButton,RadioButton fullBodyRadioButton,RadioButton noPreferenceRadioButton,View v){
        bodyTypeCode2=AppUtil.RequestCodes.codeSecond;
        bodyDetail=getString(R.string.half_body);
        halfBodyRadioButton.setChecked(true);fullBodyRadioButton.setChecked(false);noPreferenceRadioButton.setChecked(false);
    }

    /**
     * Row tap for no preference, storing codeStart.
     */
    private void selectNoPreference(RadioButton halfBodyRadioButton,RadioButton fullBodyRadioButton,RadioButton noPreferenceRadioButton,View v){
        bodyTypeCode2=AppUtil.RequestCodes.codeStart;
        bodyDetail=getString(R.string.no_preference);
        halfBodyRadioButton.setChecked(false);fullBodyRadioButton.setChecked(false);noPreferenceRadioButton.setChecked(true);
    }
    /**
     * Fills the material spinner from materialNames. When a material id is already known, from the
     * arguments or an earlier choice, it is found in materialIdList by its string form (id 12
     * looks for "12") and that row is selected; position 0 is the placeholder.
     */
    private void populateBodyTypeSpinner(){
        ArrayAdapter<String>dispatchAdapter=new ArrayAdapter<String>(hostActivity,R.layout.custom_spinner,materialNames);
        categorySpinner.setAdapter(dispatchAdapter);
        if(bodyTypeCode!=0){
            int index=materialIdList.indexOf(String.valueOf(bodyTypeCode));
            categorySpinner.setSelection(index);
        }
    }
    /**
     * Checked-change counterpart of selectHalfBody, run when the radio itself is tapped instead of
     * its row.
     */
    private void onHalfBodyChecked(RadioButton halfBodyRadioButton,RadioButton fullBodyRadioButton,RadioButton noPreferenceRadioButton,CompoundButton buttonView, boolean isChecked){
        if(isChecked){
            bodyDetail=getString(R.string.half_body);
            bodyTypeCode2=AppUtil.RequestCodes.codeSecond;
            halfBodyRadioButton.setChecked(true);
            fullBodyRadioButton.setChecked(false);noPreferenceRadioButton.setChecked(false);
        }
    }

    /**
     * Opens the multi-date picker used in schedule mode. Both pickers extend the platform
     * android.app.DialogFragment, so they are shown through the activity's platform fragment
     * manager, not through this fragment's own manager.
     */
    private void showDatePicker2() {
        DialogFragment newFragment = new ScheduleDatePickerFragment();
        newFragment.show(hostActivity.getFragmentManager(), "Date Picker");
    }


    /**
     * Shows the first body-type dialog with one radio preselected from the last choice. Open body
     * is also preselected when bodyTypeCode2 holds one of the three codes the open-body detail
     * options set, so reopening the dialog after a detail choice lands on open body again.
     */
    private void showBodyTypeDialog(){

        Dialog d = new Dialog(hostActivity, R.style.MyDialog);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView (R.layout.choose_body_popup);
        LinearLayout openBodyLL=d.findViewById(R.id.openBodyLL);
        LinearLayout containerLL=d.findViewById(R.id.containerLL);
        LinearLayout flatBodyLL=d.findViewById(R.id.flatBodyLL);
        LinearLayout dataBodyLL=d.findViewById(R.id.dataBodyLL);

        final RadioButton openBodyRadioButton= d.findViewById(R.id.openBodyRadioButton);
        final RadioButton containerRadioButton= d.findViewById(R.id.containerRadioButton);
        final RadioButton flatBedRadioButton= d.findViewById(R.id.flatBodyRadioButton);
        final RadioButton dalaBodyRadioButton= d.findViewById(R.id.dalaBodyRadioButton);

        // String.matches treats the resource text as a regular expression that must cover the
        // whole of bodyType; with bodyType empty and no matching code, all four radios start
        // unchecked.
        if(bodyType.matches(getString(R.string.open_body))||bodyTypeCode2==AppUtil.RequestCodes.codeStart||bodyTypeCode2==AppUtil.RequestCodes.codeSecond||bodyTypeCode2==AppUtil.RequestCodes.codeThird){
            openBodyRadioButton.setChecked(true);
            containerRadioButton.setChecked(false);
            flatBedRadioButton.setChecked(false);
            dalaBodyRadioButton.setChecked(false);
        }
        else if(bodyType.matches(getString(R.string.container))){
            openBodyRadioButton.setChecked(false);
            containerRadioButton.setChecked(true);
            flatBedRadioButton.setChecked(false);
            dalaBodyRadioButton.setChecked(false);
        }
        else if(bodyType.matches(getString(R.string.flat_bed))){
            openBodyRadioButton.setChecked(false);
            containerRadioButton.setChecked(false);
            flatBedRadioButton.setChecked(true);
            dalaBodyRadioButton.setChecked(false);
        }
        else if(bodyType.matches(getString(R.string.trailer_dala_body))){
            openBodyRadioButton.setChecked(false);
            containerRadioButton.setChecked(false);
            flatBedRadioButton.setChecked(false);
            dalaBodyRadioButton.setChecked(true);
        }
        Button okButton= d.findViewById(R.id.ok_button);
        // BodyTypeOkListener receives the four radios in the order open body, container, flat bed,
        // trailer, which is also the order confirmBodyType, reached through runConfirmBodyType,
        // takes them in.
        okButton.setOnClickListener(new BodyTypeOkListener(this,openBodyRadioButton,containerRadioButton,flatBedRadioButton,dalaBodyRadioButton,d));
        // Row taps and radio taps both update the state, so a tap anywhere on a row counts; each
        // row handler also sets the button text for the step that follows.
        openBodyLL.setOnClickListener(view->onOpenBodyClicked(okButton,openBodyRadioButton,containerRadioButton,flatBedRadioButton,dalaBodyRadioButton,view));
        containerLL.setOnClickListener(view->onContainerClicked(okButton,openBodyRadioButton,containerRadioButton,flatBedRadioButton,dalaBodyRadioButton,view));
        flatBodyLL.setOnClickListener(view->onFlatBedClicked(okButton,openBodyRadioButton,containerRadioButton,flatBedRadioButton,dalaBodyRadioButton,view));
        dataBodyLL.setOnClickListener(view->onTrailerDalaClicked(okButton,openBodyRadioButton,containerRadioButton,flatBedRadioButton,dalaBodyRadioButton,view));
        openBodyRadioButton.setOnCheckedChangeListener((buttonView, isChecked) -> onOpenBodyChecked(okButton,openBodyRadioButton,containerRadioButton,flatBedRadioButton,dalaBodyRadioButton,buttonView,isChecked));
        containerRadioButton.setOnCheckedChangeListener((buttonView, isChecked) -> onContainerChecked(okButton,openBodyRadioButton,containerRadioButton,flatBedRadioButton,dalaBodyRadioButton,buttonView,isChecked));
        flatBedRadioButton.setOnCheckedChangeListener((buttonView, isChecked) -> onFlatBedChecked(okButton,openBodyRadioButton,containerRadioButton,flatBedRadioButton,dalaBodyRadioButton,buttonView,isChecked));
        dalaBodyRadioButton.setOnCheckedChangeListener((buttonView, isChecked) -> onTrailerDalaChecked(okButton,openBodyRadioButton,containerRadioButton,flatBedRadioButton,dalaBodyRadioButton,buttonView,isChecked));

        d.setCanceledOnTouchOutside(false); //dialog will not close onTouchOutside
        d.show();
    }

    /**
     * Checked-change counterpart of selectFullBody.
     */
    private void onFullBodyChecked(RadioButton halfBodyRadioButton,RadioButton fullBodyRadioButton,RadioButton noPreferenceRadioButton,CompoundButton buttonView, boolean isChecked){

        if(isChecked){
            bodyDetail=getString(R.string.full_body);
            bodyTypeCode2=AppUtil.RequestCodes.codeThird;
            halfBodyRadioButton.setChecked(false);fullBodyRadioButton.setChecked(true);noPreferenceRadioButton.setChecked(false);
        }

    }

    /**
     * Shows the truck types held in thirdSpinnerItems and enables the spinner again, which an
     * empty confirmation in either body dialog disables.
     */
    final void populateLoadSpinner(){

        thirdSpinner.setEnabled(true);
        ArrayAdapter<String>dispatchAdapter=new ArrayAdapter<String>(hostActivity,R.layout.custom_spinner,thirdSpinnerItems);
        thirdSpinner.setAdapter(dispatchAdapter);
    }

    /**
     * Shows the open-body detail dialog. The parameter bodyDetail shadows the field: the field
     * (this.bodyDetail) picks the preselected radio, while the parameter is the body type name
     * handed to the OK listener, which confirmBodyType fills with PostaLoad.bodyType.
     */
    private void showSpecialRequirementDialog(String bodyDetail){
        Dialog d = new Dialog(hostActivity, R.style.MyDialog);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView (R.layout.special_requirement_popup);
        LinearLayout fullBodyLL=d.findViewById(R.id.fullBodyLL);
        LinearLayout halfBodyLL=d.findViewById(R.id.halfBodyLL);
        LinearLayout noPreferenceLL=d.findViewById(R.id.noPreferenceLL);

        final RadioButton halfBodyRadioButton= d.findViewById(R.id.halfBodyRadioButton);
        final RadioButton fullBodyRadioButton= d.findViewById(R.id.fullBodyRadioButton);
        final RadioButton noPreferenceRadioButton= d.findViewById(R.id.noPreferenceRadioButton);
        final EditText edittext=d.findViewById(R.id.other_requirements);

        // Full body is tried first, then half body, then no preference; with an empty detail and a
        // code that is none of these three, nothing is checked and OK refuses until a row is
        // picked.
        if(this.bodyDetail.matches(getString(R.string.full_body))||bodyTypeCode2==AppUtil.RequestCodes.codeThird){
            fullBodyRadioButton.setChecked(true);
            halfBodyRadioButton.setChecked(false);
            noPreferenceRadioButton.setChecked(false);
        }
        else if(this.bodyDetail.matches(getString(R.string.half_body))||bodyTypeCode2==AppUtil.RequestCodes.codeSecond){
            halfBodyRadioButton.setChecked(true);
            fullBodyRadioButton.setChecked(false);
            noPreferenceRadioButton.setChecked(false);
        }
        else if(this.bodyDetail.matches(getString(R.string.no_preference))||bodyTypeCode2==AppUtil.RequestCodes.codeStart){
            fullBodyRadioButton.setChecked(false);
            halfBodyRadioButton.setChecked(false);
            noPreferenceRadioButton.setChecked(true);
        }

        Button okButton= d.findViewById(R.id.ok_button);
        // SpecialRequirementOkListener gets the radios in the order full, half, none, the order
        // onSpecialRequirementOk expects through runConfirmSelection.
        okButton.setOnClickListener(new SpecialRequirementOkListener(this,fullBodyRadioButton,halfBodyRadioButton,noPreferenceRadioButton,edittext,bodyDetail,d));
        fullBodyLL.setOnClickListener(view->selectFullBody(halfBodyRadioButton,fullBodyRadioButton,noPreferenceRadioButton,view));
        halfBodyLL.setOnClickListener(view->selectHalfBody(halfBodyRadioButton,fullBodyRadioButton,noPreferenceRadioButton,view));
        noPreferenceLL.setOnClickListener(view->selectNoPreference(halfBodyRadioButton,fullBodyRadioButton,noPreferenceRadioButton,view));
        halfBodyRadioButton.setOnCheckedChangeListener((buttonView, isChecked) -> onHalfBodyChecked(halfBodyRadioButton,fullBodyRadioButton,noPreferenceRadioButton,buttonView,isChecked));
        fullBodyRadioButton.setOnCheckedChangeListener((buttonView, isChecked) -> onFullBodyChecked(halfBodyRadioButton,fullBodyRadioButton,noPreferenceRadioButton,buttonView,isChecked));
        noPreferenceRadioButton.setOnCheckedChangeListener((buttonView, isChecked) -> onNoPreferenceChecked(halfBodyRadioButton,fullBodyRadioButton,noPreferenceRadioButton,buttonView,isChecked));
        d.setCanceledOnTouchOutside(false); //dialog will not close onTouchOutside
        d.show();
    }

	/**
	 * Static because the static DateListAdapter and ScheduleDatePickerFragment change these as
	 * well as the fragment.
	 */
	static TextView scheduleInfoText;
    /**
     * Part-load pickup date field; static like the other fields the pickers reach.
     */
    public static EditText pickupDateInput;
	/**
	 * Picked schedule dates: dateSlots and dateList hold the spaced month-day-year strings,
	 * pendingDates the same dates as day/month/year for the dialog list, and
	 * formattedScheduleDates zero-padded day/month/year for the field. The first three are
	 * re-sorted by date after every addition, so one index names the same date in each, which
	 * removeDate depends on.
	 */
	static final ArrayList<String> dateSlots = new ArrayList<>();
	static final ArrayList<String> pendingDates = new ArrayList<>();
	static final ArrayList<String> dateList = new ArrayList<>();
	static final ArrayList <String> formattedScheduleDates = new ArrayList<>();

	AutocompleteSupportFragment sourceCityFragment, destinationPlaceFragment, destinationCityFragment;
    TextView secondDateLabel, headerText, pickupLabel, dropLabel, destinationLabel, selectDieselPump, selectTruckDriver;
    Spinner bodyTypeSpinner, loadSpinner, loadingTypeSpinner, partLoadRequirementSpinner;
    ImageView firstDateIcon, secondDateIcon;
	JsonArray requestData;
    MaterialEditText destPincodeInput, otherTypeInput;
    LinearLayout weekDaysLayout, clockLayout, partLoadLayout, addDestinationCityLayout1, addDestinationCityLayout2, addDestinationCityLayout3, addDestinationCityLayout4, addDestinationCityLayout5;
	String savedDispatchDate;
    MaterialAutoCompleteTextView destLocationInput;
	/**
	 * packingCode holds the packing spinner's position, 0 for its first row.
	 */
	int packingCode, partLoadWeightCode;
    int categoryCode = 0, cityCode = 0, dateOptionIndex = 0;
    /**
     * True while the full-load layout is shown; the post button then runs validateAndSubmit, and
     * validateLocationInputs otherwise.
     */
    boolean isDateSelectMode = true;
    int destinationPlaceIndex = 0;
	/**
	 * True when a list of schedule dates replaces the single dispatch date; it decides which date
	 * check validateAndSubmit applies, which date gets posted and which picker the date field
	 * opens.
	 */
	boolean isScheduleMode = false;

    /**
     * Opens the schedule picker on finger lift, not on the first touch. Returning false leaves the
     * event unconsumed, so the button's normal touch handling still runs.
     */
    private boolean onAddDateTouch(View view, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP){
            showDatePicker2();
        }
        return false;
    }

    /**
     * Same as onAddDateTouch for the button shown once at least one date exists.
     */
    private boolean onAddMoreDateTouch(View view, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP) {
            showDatePicker2();
        }return false;
    }

    /**
     * Shows the schedule dialog. The static button and list fields are rebound to this dialog's
     * views first, so the picker and adapter, which reach them statically, change the dialog now
     * on screen. Dates picked before stay in the static lists and are listed again.
     */
    private void showScheduleDialog() {
        Dialog dateDialog = new Dialog(hostActivity,in.EvriVio.FreightIndia.R.style.MyDialog);
        dateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dateDialog.setContentView(in.EvriVio.FreightIndia.R.layout.select_schedule_popup);
        addDateButton = dateDialog.findViewById(in.EvriVio.FreightIndia.R.id.add__date);
        addMoreDateButton = dateDialog.findViewById(in.EvriVio.FreightIndia.R.id.add_more_date);
        dateRecycler = dateDialog.findViewById(in.EvriVio.FreightIndia.R.id.date_recycler);
        Button sbmit = dateDialog.findViewById(in.EvriVio.FreightIndia.R.id.submit_date);
        // With at least one date picked the plain add button is swapped for the add-more button.
        if(dateSlots.size() >=1 ){
            addDateButton.setVisibility(View.GONE);
            addMoreDateButton.setVisibility(View.VISIBLE);
        }else{
            addDateButton.setVisibility(View.VISIBLE);
            addMoreDateButton.setVisibility(View.GONE);
        }
        // With no dates yet no adapter is set here; the picker attaches one when the first date
        // arrives.
        if(pendingDates.size()>=1){
            dateAdapter = new DateListAdapter(getActivity(),pendingDates);
            dateRecycler.setAdapter(dateAdapter);
            dateRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        addDateButton.setOnTouchListener((view, event) -> onAddDateTouch(view, event));

        addMoreDateButton.setOnTouchListener((view, event) -> onAddMoreDateTouch(view, event));
        sbmit.setOnClickListener(view -> onScheduleDatesConfirmed(dateDialog, view));
        dateDialog.setCanceledOnTouchOutside(false);
        dateDialog.show();
        }

    // Converts the picked "MM dd yyyy" dates to "dd/MM/yyyy" for display
    private void onScheduleDatesConfirmed(Dialog dateDialog, View view) {
        // The dialog closes first, then the field text is rebuilt from dateList.
        dateDialog.dismiss();
        String schedule_date;
        // Cleared on every confirmation so confirming the dialog twice doesn't repeat dates in the
        // field.
        formattedScheduleDates.clear();
        for (int i = 0; i < dateList.size(); i++) {
            schedule_date = dateList.get(i);
            // Parsing with the padded 'MM dd yyyy' pattern still reads the unpadded picker
            // strings, since the parts are separated by spaces: '12 5 ' followed by a year becomes
            // '05/12/' followed by that year.
            DateFormat format = new SimpleDateFormat("MM dd yyyy");
            Date date = null;
            try {
                date = format.parse(schedule_date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            DateFormat scheduleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            formattedScheduleDates.add(scheduleDateFormat.format(date));
        }
        if(formattedScheduleDates.size()!=0) {
            // ArrayList.toString writes the dates inside square brackets, separated by a comma and
            // a space.
            dateInputField.setText(formattedScheduleDates.toString());
        }else{
            // No dates picked leaves the schedule prompt text in the field.
            dateInputField.setText(hostActivity.getString(in.EvriVio.FreightIndia.R.string.select_schedule_date));
        }
    }

    /**
     * Fills the weight spinner from specialNames and, when a weight id is already known, selects
     * its row by looking up the id's string form in specialIds.
     */
    private void populateSpecialSpinner() {
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(hostActivity,
				in.EvriVio.FreightIndia.R.layout.custom_spinner, specialNames);
		dispatchSpinner.setAdapter(arrayAdapter);
		if (pickupCode != 0) {
			dispatchSpinner.setSelection(specialIds.indexOf(String.valueOf(pickupCode)));
		}
	}

	/**
	 * Switches between the full-load layout (first radio) and the part-load layout (second radio)
	 * by the checked radio's index in the group; each branch resets a fixed set of fields and ids
	 * to empty or 0. When the group is cleared the id is -1, no child is found, the index is -1
	 * and neither branch runs.
	 */
	private void onDateTypeChecked(RadioGroup radioGroup, int i) {
		View radioButton = dateTypeGroup.findViewById(i);
		int radioId = dateTypeGroup.indexOfChild(radioButton);
		switch (radioId) {
			case 0:
				dateSelectLayout.setVisibility(View.VISIBLE);
				partLoadLayout.setVisibility(View.GONE);
				isDateSelectMode = true;
				originSuggestion.setText("");
				originPlaceIndex = 0;
				destLocationInput.setText("");
				destinationPlaceIndex = 0;
				partLoadMaterialRemarkField.setText("");
				fullLoadRemarkField.setText("");
				packingSpinner.setSelection(0);
				packingCode = 0;
				// Today is shown in day/month/year form and, through the chained assignment,
				// stored as both pickupDate and dispatchDate in the spaced month-day-year form.
				Calendar calendar = Calendar.getInstance();
				String today = new SimpleDateFormat("d/M/yyyy").format(calendar.getTime());
				pickupDateInput.setText(today);
				pickupDate = dispatchDate = new SimpleDateFormat("M d yyyy").format(calendar.getTime());
				otherTypeInput.setText("");
				otherTypeInput.setVisibility(View.GONE);
				loadingTypeSpinner.setSelection(0);
				partLoadWeightSpinner.setSelection(0);
				partLoadWeightCode = 0;
				break;
			case 1:
                // Part load: clears the destination text and its ids, and puts the weight and
                // material spinners back on their placeholder rows with their ids at 0.
                dateSelectLayout.setVisibility(View.GONE);
                partLoadLayout.setVisibility(View.VISIBLE);
                isDateSelectMode = false;
                destinationAutoComplete.setText("");
                destinationCityId = 0;
                cityAutoComplete.setText("");
                cityCode = 0;
                categoryCode = 0;
                pickupCode = 0;
                categorySpinner.setSelection(0);
                dispatchSpinner.setSelection(0);
                break;
		}
	}

	// Option 0: dispatch date, option 1: schedule dates, option 2: dispatch date with the date icons shown
	private void onDateOptionChecked(View view, RadioGroup radioGroup, int i) {
		// The index of the checked radio within the group decides the branch; a cleared group
		// gives -1 and runs none of them.
		View radioButton = dateOptionGroup.findViewById(i);
		int optionIndex = dateOptionGroup.indexOfChild(radioButton);
		switch (optionIndex) {
			case 0:
				// This prompt is replaced further down by today's date, and by the saved date when
				// that is still ahead.
				dateInputField.setText(getString(in.EvriVio.FreightIndia.R.string.select_dispatch_date));
				dropLabel.setVisibility(View.GONE);
				secondDateLabel.setVisibility(View.GONE);
				addDestinationCityLayout1.setVisibility(View.GONE);
				addDestinationCityLayout2.setVisibility(View.GONE);
				addDestinationCityLayout3.setVisibility(View.GONE);
				addDestinationCityLayout4.setVisibility(View.GONE);
				addDestinationCityLayout5.setVisibility(View.GONE);
				addSourceCityLayout1.setVisibility(View.GONE);
				addSourceCityLayout2.setVisibility(View.GONE);
				addSourceCityLayout3.setVisibility(View.GONE);
				addSourceCityLayout4.setVisibility(View.GONE);
				addSourceCityLayout5.setVisibility(View.GONE);
				pickupLabel.setVisibility(View.GONE);
				scheduleInfoText.setVisibility(View.GONE);
				// Cleared here, then set to today further down, so this branch always leaves a
				// dispatch date in place.
				dispatchDate = "";
				isScheduleMode = false;
				dateInputField.setVisibility(View.VISIBLE);
				weekDaysLayout.setVisibility(View.GONE);
				firstDateIcon.setVisibility(View.GONE);
				secondDateIcon.setVisibility(View.GONE);
				dateMandatoryLabel.setText(in.EvriVio.FreightIndia.R.string.dispatch_date_mandot);
				dateOptionIndex = 0;
				dispatchEnabled = true;
				dateFilled = false;
				// The weekday boxes are unchecked whenever the first or second date option is
				// applied.
				chSunCheckBox.setChecked(false);
				chMonCheckBox.setChecked(false);
				chTueCheckBox.setChecked(false);
				chWedCheckBox.setChecked(false);
				chThuCheckBox.setChecked(false);
				chFriCheckBox.setChecked(false);
				chSatCheckBox.setChecked(false);
				Calendar calendar = Calendar.getInstance();
				String today = new SimpleDateFormat("d/M/yyyy").format(calendar.getTime());
				dateInputField.setText(today);
				pickupDateInput.setText(today);
				pickupDate = dispatchDate = new SimpleDateFormat("M d yyyy").format(calendar.getTime());
				// Looks the part-load requirement spinner up in the fragment's root view that the
				// caller passes in.
				partLoadRequirementSpinner = (Spinner) view.findViewById(in.EvriVio.FreightIndia.R.id.partLoadRequirment);
				// A Date argument is used only when present, non-empty and not the literal text
				// 'null'.
				if (savedDispatchDate != null && !savedDispatchDate.isEmpty() && !savedDispatchDate.equals("null")) {
					// The saved value must contain a 'T'; the part before the last one is read as
					// yyyy-MM-dd and rewritten in the padded month-day-year form for dispatchDate.
					dispatchDate = savedDispatchDate.substring(0, savedDispatchDate.lastIndexOf("T"));
					DateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");
					DateFormat targetFormat = new SimpleDateFormat("MM dd yyyy");
					try {
						dispatchDate = targetFormat.format(serverFormat.parse(dispatchDate));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					DateFormat parseFormat = new SimpleDateFormat("MM dd yyyy");
					Date savedDate = null;
					try {
						savedDate = parseFormat.parse(dispatchDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// A saved date in the past, or one that does not parse, falls back to today
					if (savedDate == null || new Date().after(savedDate)) {
						Calendar now = Calendar.getInstance();
						String currentDate = new SimpleDateFormat("d/M/yyyy").format(now.getTime());
						dateInputField.setText(currentDate);
						dispatchDate = new SimpleDateFormat("M d yyyy").format(now.getTime());
					} else {
						// The field shows the raw saved string through AppUtil.formatIsoDateSlash,
						// while dispatchDate keeps the "MM dd yyyy" form built above.
						dateInputField.setText(AppUtil.formatIsoDateSlash(savedDispatchDate));
					}
				}
				break;
			// Schedule mode: the field shows the schedule prompt until dates are confirmed, and
			// dispatchEnabled is off because the list of dates replaces the single date.
			case 1:
				isScheduleMode = true;
				dateInputField.setText(getString(in.EvriVio.FreightIndia.R.string.select_schedule_date));
				dateInputField.setVisibility(View.VISIBLE);
				weekDaysLayout.setVisibility(View.GONE);
				addDestinationCityLayout1.setVisibility(View.GONE);
				addDestinationCityLayout2.setVisibility(View.GONE);
				addDestinationCityLayout3.setVisibility(View.GONE);
				addDestinationCityLayout4.setVisibility(View.GONE);
				addDestinationCityLayout5.setVisibility(View.GONE);
				addSourceCityLayout1.setVisibility(View.GONE);
				addSourceCityLayout2.setVisibility(View.GONE);
				addSourceCityLayout3.setVisibility(View.GONE);
				addSourceCityLayout4.setVisibility(View.GONE);
				addSourceCityLayout5.setVisibility(View.GONE);
				scheduleInfoText.setVisibility(View.VISIBLE);
				firstDateIcon.setVisibility(View.GONE);
				secondDateIcon.setVisibility(View.GONE);
				dateMandatoryLabel.setText(in.EvriVio.FreightIndia.R.string.schedule_date_mandot);
				dateOptionIndex = 0;
				dispatchEnabled = false;
				dateFilled = true;
				chSunCheckBox.setChecked(false);
				chMonCheckBox.setChecked(false);
				chTueCheckBox.setChecked(false);
				chWedCheckBox.setChecked(false);
				chThuCheckBox.setChecked(false);
				chFriCheckBox.setChecked(false);
				chSatCheckBox.setChecked(false);
				break;
			// Third option: the dispatch date is cleared so one must be picked before posting, and
			// both date icons are shown; unlike the first two branches it leaves the weekday boxes
			// as they are.
			case 2:
				dateInputField.setText(getString(in.EvriVio.FreightIndia.R.string.select_dispatch_date));
				isScheduleMode = false;
				dispatchDate = "";
				dropLabel.setVisibility(View.GONE);
				secondDateLabel.setVisibility(View.GONE);
				addDestinationCityLayout1.setVisibility(View.GONE);
				addDestinationCityLayout2.setVisibility(View.GONE);
				addDestinationCityLayout3.setVisibility(View.GONE);
				addDestinationCityLayout4.setVisibility(View.GONE);
				addDestinationCityLayout5.setVisibility(View.GONE);
				addSourceCityLayout1.setVisibility(View.GONE);
				addSourceCityLayout2.setVisibility(View.GONE);
				addSourceCityLayout3.setVisibility(View.GONE);
				addSourceCityLayout4.setVisibility(View.GONE);
				addSourceCityLayout5.setVisibility(View.GONE);
				pickupLabel.setVisibility(View.GONE);
				scheduleInfoText.setVisibility(View.GONE);
				dateInputField.setVisibility(View.VISIBLE);
				weekDaysLayout.setVisibility(View.GONE);
				firstDateIcon.setVisibility(View.VISIBLE);
				secondDateIcon.setVisibility(View.VISIBLE);
				dateMandatoryLabel.setText(in.EvriVio.FreightIndia.R.string.dispatch_date_mandot);
				dateOptionIndex = 0;
				dispatchEnabled = true;
				dateFilled = true;
				break;
		}
	}

    /**
     * Checked-change handler for the no-preference radio. Its three radio parameters receive the
     * half-body, full-body and no-preference radios, in that order, from
     * showSpecialRequirementDialog.
     */
    private void onNoPreferenceChecked(RadioButton selectDieselPump, RadioButton selectTruckDriverRadio, RadioButton noPreferenceRadio, CompoundButton compoundButton, boolean b) {
        if (b) {
            bodyTypeCode2 = AppUtil.RequestCodes.codeStart;
            bodyDetail = getString(in.EvriVio.FreightIndia.R.string.no_preference);
            selectDieselPump.setChecked(false);
            selectTruckDriverRadio.setChecked(false);
            noPreferenceRadio.setChecked(true);

        }
    }

	/**
	 * Asks the server whether the user may set a free-time clock. When the first preference entry
	 * allows it, the hour and minute spinners are shown and loadClockTimes fills them; when it
	 * doesn't, they are hidden.
	 */
	private void loadSpecialPreferences() {

		// One ProgressDialog is shared by every request of the fragment and its payment dialog; it
		// is created on first use and shown only while the activity isn't finishing.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(hostActivity);
		}
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(in.EvriVio.FreightIndia.R.string.please_wait_colon));
		if (!requireActivity().isFinishing()) {
			progressDialog.show();
		}
		String id = AppUtil.prefs.getUserId();
		String loginId = AppUtil.prefs.getLoginId();
		// The request carries the user id and the login id read from AppUtil.prefs.
		JsonObject jsonData= new ApiRequestBuilder().buildSummaryRequest(id, loginId);
		Call<JsonObject> call = ApiClient.getClient().create(ApiService.class)
				.post(ConfigForAPIURL.viewSpecialCustomerAndBillingPref, jsonData);
		call.enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				// The progress dialog is closed before the reply is read, whatever the reply
				// holds.
				if (!hostActivity.isFinishing() && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				JsonObject body = response.body();
				if (response.code() == 200) {
					try {
						// decryptResponse turns the reply body into the JSON object whose IsValid,
						// IsAuthorisedUser and Message fields the handlers here check, in that
						// order.
						JSONObject responseObject = new ApiRequestBuilder().decryptResponse(body);
						if (responseObject.getBoolean("IsValid")) {
							if (responseObject.getBoolean("IsAuthorisedUser")) {
								// The preference list arrives as a string holding a JSON array, so
								// it is parsed a second time; only its first entry is read, and an
								// empty array leaves the clock views as they are.
								JSONArray special = new JSONArray(responseObject.getString("SpecialAndBillingPref"));
								if (special.length() > 0) {
									if (special.getJSONObject(0).getBoolean("isAllowedToSpecialCustomer")) {
										hoursSpinner.setVisibility(View.VISIBLE);
										minutesSpinner.setVisibility(View.VISIBLE);
										clockLayout.setVisibility(View.VISIBLE);
										clockText.setVisibility(View.VISIBLE);
									loadClockTimes();
									} else {
										hoursSpinner.setVisibility(View.GONE);
										minutesSpinner.setVisibility(View.GONE);
										clockLayout.setVisibility(View.GONE);
										clockText.setVisibility(View.GONE);
									}
								}
							} else {
								// An unauthorised user is logged out, shown the server's message,
								// and every activity of the task is finished.
								AppUtil.logoutUser(hostActivity);
								Toast.makeText(hostActivity, responseObject.getString("Message"),
										Toast.LENGTH_SHORT).show();
								hostActivity.finishAffinity();
							}
						} else {
							Toast.makeText(hostActivity, responseObject.getString("Message"),
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Any status other than 200 shows an alert whose OK sends this same request
					// again and whose Cancel finishes every activity of the task.
					AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
					builder.setTitleText(response.message() + " - " + response.code());
					builder.setContentText(getString(in.EvriVio.FreightIndia.R.string.error_msg));
					builder.setConfirmText(getString(in.EvriVio.FreightIndia.R.string.ok));
					builder.setCancelText(getString(in.EvriVio.FreightIndia.R.string.cancel));
					builder.showCancelButton(true);
					builder.setCancelClickListener(dialog -> hostActivity.finishAffinity());
					builder.setConfirmClickListener(dialog -> {
						loadSpecialPreferences();
						builder.closeDialog();
					});
					builder.show();
				}
			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				if (!hostActivity.isFinishing() && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// SocketTimeoutException is itself an IOException, so it has to be tested before
				// the IOException branch to get its own title.
				if (t instanceof SocketTimeoutException) {
					AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
					builder.setTitleText("Connection Timeout");
					builder.setContentText(getString(in.EvriVio.FreightIndia.R.string.error_msg));
					builder.setConfirmText(getString(in.EvriVio.FreightIndia.R.string.ok));
					builder.setCancelText(getString(in.EvriVio.FreightIndia.R.string.cancel));
					builder.showCancelButton(true);
					builder.setCancelClickListener(dialog -> hostActivity.finishAffinity());
					builder.setConfirmClickListener(dialog -> {
						loadSpecialPreferences();
						builder.closeDialog();
					});
					builder.show();
				} else if (t instanceof com.android.volley.NoConnectionError) {
					AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
					builder.setTitleText("Check your internet connection");
					builder.setContentText(getString(in.EvriVio.FreightIndia.R.string.error_msg));
					builder.setConfirmText(getString(in.EvriVio.FreightIndia.R.string.ok));
					builder.setCancelText(getString(in.EvriVio.FreightIndia.R.string.cancel));
					builder.showCancelButton(true);
					builder.setCancelClickListener(dialog -> hostActivity.finishAffinity());
					builder.setConfirmClickListener(dialog -> {
						loadSpecialPreferences();
						builder.closeDialog();
					});
					builder.show();
				} else if (t instanceof IOException) {
					// network error
					AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
					builder.setTitleText("Check your internet connection");
					builder.setContentText(getString(in.EvriVio.FreightIndia.R.string.error_msg));
					builder.setConfirmText(getString(in.EvriVio.FreightIndia.R.string.ok));
					builder.setCancelText(getString(in.EvriVio.FreightIndia.R.string.cancel));
					builder.showCancelButton(true);
					builder.setCancelClickListener(dialog -> hostActivity.finishAffinity());
					builder.setConfirmClickListener(dialog -> {
						loadSpecialPreferences();
						builder.closeDialog();
					});
					builder.show();
				} else if (call.isCanceled()) {
					System.out.println("Call was cancelled forcefully");
				} else {
					System.out.println("Network Error :: " + t.getLocalizedMessage());
					AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
					builder.setTitleText("Network Error : " + t.getLocalizedMessage());
					builder.setContentText(getString(in.EvriVio.FreightIndia.R.string.error_msg));
					builder.setConfirmText(getString(in.EvriVio.FreightIndia.R.string.ok));
					builder.setCancelText(getString(in.EvriVio.FreightIndia.R.string.cancel));
					builder.showCancelButton(true);
					builder.setCancelClickListener(dialog -> hostActivity.finishAffinity());
					builder.setConfirmClickListener(dialog -> {
						loadSpecialPreferences();
						builder.closeDialog();
					});
					builder.show();
				}
			}
		});

	}
    LinearLayout detailsPanel, bottomLayout;
    TextView detailsLabelTwo, sourceCityErrorFour, destCityError, firstLabel2;
    MaterialEditText destinationField, firstEditText, amountField;
    Spinner partLoadTimeSpinner;
    CheckBox checkBox;
    boolean isUpdating = false;
    String dropTimeText, loadIdentifier;
    /**
     * pendingCount is set together with pickupCode from the weight spinner; it and the part-load
     * city ids are what postPartLoad sends.
     */
    int partLoadDestinationCityId = 0, partLoadSourceCityId = 0, pendingCount, sourceCityId1, sourceCityId2, sourceCityId3, sourceCityId4, sourceCityId5, stepIndex = 0;

	MaterialAutoCompleteTextView partLoadSourceCity;
	int sourceIndex = 0;
	int loadPostId;
	/**
	 * Main source and destination details: sourceDistrict and sourceCity take the name and address
	 * of the picked source, extraValue4 and extraValue9 the name and address of the destination;
	 * all of them are passed to the full-load request builder.
	 */
	String sourceDistrict = null, sourceArea = null, extraValue1 = null, extraValue2 = null, extraValue3 = null, sourceCity = null,
			src1City = null, extraValue4 = null, extraValue5 = null, extraValue6 = null, extraValue7 = null, extraValue8 = null,
			extraValue9 = null;

	/**
	 * Each count handler stores its number as text and highlights its own button. submitButton is
	 * bound to the second count button in onCreateView, so each handler still touches all five
	 * buttons.
	 */
	private void selectTruckCount1(View view) {
		requestedTruckCount = "1";
		truckCountButton1.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_state2);
		submitButton.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
		truckCountButton3.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
		truckCountButton4.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
		truckCountButton5.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
	}

	/**
	 * Count 2: submitButton is the second count button itself, so it is the one highlighted.
	 */
	private void selectTruckCount2(View view) {
		requestedTruckCount = "2";
		submitButton.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_state2);
		truckCountButton1.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
		truckCountButton3.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
		truckCountButton4.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
		truckCountButton5.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
	}

	private void selectTruckCount3(View view) {
		requestedTruckCount = "3";
		truckCountButton3.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_state2);
		truckCountButton1.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
		submitButton.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
		truckCountButton4.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
		truckCountButton5.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
	}

	private void selectTruckCount4(View view) {
		requestedTruckCount = "4";
		truckCountButton4.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_state2);
		truckCountButton1.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
		submitButton.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
		truckCountButton3.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
		truckCountButton5.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
	}

	private void selectTruckCount5(View view) {
		requestedTruckCount = "5";
		truckCountButton5.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_state2);
		truckCountButton4.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
		truckCountButton3.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
		submitButton.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
		truckCountButton1.setBackgroundResource(in.EvriVio.FreightIndia.R.drawable.button_states);
	}

	/**
	 * Hides source row 1 and clears its city text, id, weight and place box, and also hides
	 * dropLabel. The row's src1 fields keep their values, but validateAndSubmit skips hidden rows
	 * both when checking and when building, so those values aren't sent.
	 */
	private void removeSourceCity1(View view) {
		addSourceCityLayout1.setVisibility(View.GONE);
		sourceCity1.setText("");
		sourceCityId1 = 0;
		sourceWeightField1.setText("");
		sourceCityFragment1.setText("");
		dropLabel.setVisibility(View.GONE);
	}

	/**
	 * Row 2 version; detailsLabelTwo is the row's error label and destinationPlaceFragment its
	 * place box, both bound to those views in onCreateView.
	 */
	private void removeSourceCity2(View view) {
		addSourceCityLayout2.setVisibility(View.GONE);
		sourceCity2.setText("");
		sourceCityId2 = 0;
		sourceWeightField2.setText("");
		destinationPlaceFragment.setText("");
		detailsLabelTwo.setVisibility(View.GONE);
	}

	/**
	 * Row 3 version; firstEditText is the row's weight field and dateHint its error label.
	 */
	private void removeSourceCity3(View view) {
		addSourceCityLayout3.setVisibility(View.GONE);
		sourceCity3.setText("");
		sourceCityId3 = 0;
		firstEditText.setText("");
		sourceCityFragment3.setText("");
		dateHint.setVisibility(View.GONE);
	}

	/**
	 * Row 4 version; amountField is the row's weight field.
	 */
	private void removeSourceCity4(View view) {
		addSourceCityLayout4.setVisibility(View.GONE);
		sourceCity4.setText("");
		sourceCityId4 = 0;
		amountField.setText("");
		sourceCityFragment4.setText("");
		sourceCityErrorFour.setVisibility(View.GONE);
	}

	/**
	 * Row 5 version; firstLabel is the row's error label.
	 */
	private void removeSourceCity5(View view) {
		addSourceCityLayout5.setVisibility(View.GONE);
		sourceCity5.setText("");
		sourceCityId5 = 0;
		sourceWeightField5.setText("");
		sourceCityFragment5.setText("");
		firstLabel.setVisibility(View.GONE);
	}

	/* Shows the first hidden source city row */
	private void addSourceCity(View view) {
		// Rows reopen lowest first: with rows 1 to 3 open and row 2 removed, the next tap reopens
		// row 2; with all five open a tap does nothing.
		if (addSourceCityLayout1.getVisibility() == View.GONE) {
			addSourceCityLayout1.setVisibility(View.VISIBLE);
			sourceCity1.requestFocus();
		} else if (addSourceCityLayout2.getVisibility() == View.GONE) {
			addSourceCityLayout2.setVisibility(View.VISIBLE);
			sourceCity2.requestFocus();
		} else if (addSourceCityLayout3.getVisibility() == View.GONE) {
			addSourceCityLayout3.setVisibility(View.VISIBLE);
			sourceCity3.requestFocus();
		} else if (addSourceCityLayout4.getVisibility() == View.GONE) {
			addSourceCityLayout4.setVisibility(View.VISIBLE);
			sourceCity4.requestFocus();
		} else if (addSourceCityLayout5.getVisibility() == View.GONE) {
			addSourceCityLayout5.setVisibility(View.VISIBLE);
			sourceCity5.requestFocus();
		}
	}

	/* Load full load post */

	final void postFullLoad(String loadValue) {
		// Posts one full load for the date in loadValue, a spaced month-day-year string. It runs
		// after validateAndSubmit has passed and rebuilt sourceRequest and destRequest;
		// SaveCallback receives the reply together with this fragment and the same date.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(hostActivity);
		}
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(in.EvriVio.FreightIndia.R.string.please_wait_colon));
		if (!requireActivity().isFinishing()) {
			progressDialog.show();
		}

		String userId = AppUtil.prefs.getUserId();
		String authToken = AppUtil.prefs.getLastLoginTime();
		// partLoadSourceCity is source row 1's city field, so its text is the first extra point's
		// name, written there by that row's place box.
		String sourceCityText = partLoadSourceCity.getText().toString();
		String sourceCityIdText = Integer.toString(originPlaceIndex);
		// cityAutoComplete and destinationCityId belong to the part-load destination field, bound
		// under both names in onCreateView.
		String destinationCityText = cityAutoComplete.getText().toString();
		String destinationCityIdText = Integer.toString(destinationCityId);
		String bodyTypeText = Integer.toString(bodyTypeCode);
		String truckTypeText = Integer.toString(truckTypeId);
		String bodyType2Text = Integer.toString(bodyTypeCode2);
		// weightLabel is set whenever the weight spinner reports a row, which validation requires
		// first. Unit words and spaces are removed: '9 MT' gives '9' and '500 KG' gives '500'.
		String weight = weightLabel.replaceAll("Mt", "").replaceAll("MT", "").replaceAll("mt", "")
				.replaceAll(" ", "").replaceAll("KG", "").replaceAll("truck", "");
		String remark = Objects.requireNonNull(fullLoadRemarkField
				.getText()).toString().trim();
		boolean isChecked = preselectCheckBox.isChecked();
		int selectedItemPosition = timeSpinner.getSelectedItemPosition();
		// && binds tighter than ||, so the clock is sent for a preferred transporter, or for a
		// user neither subscribed nor premium whose accountType isn't 4, and -1 otherwise. Spinner
		// rows start at item 1, so position + 1 is the shown value: row 0 sends 1.
		int hoursFreeTime = (hasPreferredTransporter || !isSubscribed && !isPremium && accountType != 4) ? hoursSpinner.getSelectedItemPosition() + 1 : -1;
		int minutes = (hasPreferredTransporter || !isSubscribed && !isPremium && accountType != 4) ? minutesSpinner.getSelectedItemPosition() + 1 : -1;
		// The argument order has to match buildPurchaseLoadPostRequest's parameter list; every
		// value is read at the moment of posting.
		JsonObject body = new ApiRequestBuilder().buildPurchaseLoadPostRequest(
				userId,
				authToken,
				purchaseId,
				sourceCityText,
				sourceCityIdText,
				destinationCityText,
				destinationCityIdText,
				bodyTypeText,
				truckTypeText,
				bodyType2Text,
				dispatchOptionIndex,
				loadValue,
				sourceRequest,
				destRequest,
				pickupCode,
				weight,
				requestedTruckCount,
				gson,
				remark,
				isChecked,
				selectedItemPosition,
				hoursFreeTime,
				minutes,
				sourceDistrict,
				sourceArea,
				extraValue1,
				extraValue2,
				extraValue3,
				sourceCity,
				extraValue4,
				extraValue5,
				extraValue6,
				extraValue7,
				extraValue8,
				extraValue9
		);
		ApiClient.getClient().create(ApiService.class).post(ConfigForAPIURL.addLoadPost, body).enqueue(new SaveCallback(this, loadValue));
	}

	/* Part load post */

	private void postPartLoad() {
		// Posts a part load built from the part-load fields after validateLocationInputs has
		// passed; when the server saves it, the fields are reset and the expected-freight screen
		// opens.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(hostActivity);
		}
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(in.EvriVio.FreightIndia.R.string.please_wait_colon));
		if (!requireActivity().isFinishing()) {
			progressDialog.show();
		}

		String userId = AppUtil.prefs.getUserId();
		String authToken = AppUtil.prefs.getLastLoginTime();
		// originSuggestion and destLocationInput are one field; the id picked for it sits in
		// partLoadSourceCityId.
		String sourceText = originSuggestion.getText().toString().trim();
		String sourceIdText = Integer.toString(partLoadSourceCityId);
		// Objects.requireNonNull stops with NullPointerException if an edit field gives null text;
		// every value is trimmed before it is sent.
		String sourcePincode = Objects.requireNonNull(destPincodeInput.getText()).toString().trim();
		String destinationText = destinationAutoComplete.getText().toString().trim();
		String destinationIdText = Integer.toString(partLoadDestinationCityId);
		String destinationDetails = Objects.requireNonNull(destinationField.getText()).toString().trim();
		// rateIndex holds the material id and pendingCount the weight id, both set by the shared
		// spinners' listeners in onCreateView.
		String rateText = Integer.toString(rateIndex);
		String pendingText = Integer.toString(pendingCount);
		String bodyType2Text = Integer.toString(bodyTypeCode2);
		// dateOptionIndex is written by the packing spinner (its position) and by every
		// onDateOptionChecked branch (0), so it holds whichever of them ran last.
		String dateOptionText = Integer.toString(dateOptionIndex);
		String remark = Objects.requireNonNull(partLoadMaterialRemarkField
				.getText()).toString().trim();
		int selectedItemPosition = partLoadTimeSpinner.getSelectedItemPosition();

		// The argument order has to match buildFreightSearchFromRequest; the literal true and the
		// time spinner's position go last.
		JsonObject body = new ApiRequestBuilder().buildFreightSearchFromRequest(
				userId,
				authToken,
				sourceText,
				sourceIdText,
				sourcePincode,
				destinationText,
				destinationIdText,
				destinationDetails,
				rateText,
				pendingText,
				bodyType2Text,
				dateOptionText,
				pickupDate,
				remark,
				true,
				selectedItemPosition
		);
		ApiClient.getClient().create(ApiService.class).post(ConfigForAPIURL.addLoadPost, body).enqueue(new Callback<JsonObject>() {
			@Override
			public void onFailure(Call<JsonObject> call, Throwable error) {
				if (!hostActivity.isFinishing() && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Each failure alert offers OK to post again and Cancel to finish the task; the
				// timeout test must come before the IOException one, as in the other requests.
				if (error instanceof SocketTimeoutException) {
					AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
					builder.setTitleText("Connection Timeout");
					builder.setContentText(getString(in.EvriVio.FreightIndia.R.string.error_msg));
					builder.setConfirmText(getString(in.EvriVio.FreightIndia.R.string.ok));
					builder.setCancelText(getString(in.EvriVio.FreightIndia.R.string.cancel));
					builder.showCancelButton(true);
					builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
						@Override
						public void onClick(AlertDialogBuilder dialog) {
							hostActivity.finishAffinity();
						}
					});
					builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
						@Override
						public void onClick(AlertDialogBuilder dialog) {
							postPartLoad();
							builder.dismissWithAnimation();
						}
					});
					builder.show();
				} else if (error instanceof com.android.volley.NoConnectionError) {
					AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
					builder.setTitleText("Check your internet connection");
					builder.setContentText(getString(in.EvriVio.FreightIndia.R.string.error_msg));
					builder.setConfirmText(getString(in.EvriVio.FreightIndia.R.string.ok));
					builder.setCancelText(getString(in.EvriVio.FreightIndia.R.string.cancel));
					builder.showCancelButton(true);
					builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
						@Override
						public void onClick(AlertDialogBuilder dialog) {
							hostActivity.finishAffinity();
						}
					});
					builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
						@Override
						public void onClick(AlertDialogBuilder dialog) {
							postPartLoad();
							builder.dismissWithAnimation();
						}
					});
					builder.show();
				} else if (error instanceof IOException) {
					AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
					builder.setTitleText("Check your internet connection");
					builder.setContentText(getString(in.EvriVio.FreightIndia.R.string.error_msg));
					builder.setConfirmText(getString(in.EvriVio.FreightIndia.R.string.ok));
					builder.setCancelText(getString(in.EvriVio.FreightIndia.R.string.cancel));
					builder.showCancelButton(true);
					builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
						@Override
						public void onClick(AlertDialogBuilder dialog) {
							hostActivity.finishAffinity();
						}
					});
					builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
						@Override
						public void onClick(AlertDialogBuilder dialog) {
							postPartLoad();
							builder.dismissWithAnimation();
						}
					});
					builder.show();
				} else if (call.isCanceled()) {
					System.out.println("Call was cancelled forcefully");
				} else {
					System.out.println("Network Error :: " + error.getLocalizedMessage());
					AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
					builder.setTitleText("Network Error : " + error.getLocalizedMessage());
					builder.setContentText(getString(in.EvriVio.FreightIndia.R.string.error_msg));
					builder.setConfirmText(getString(in.EvriVio.FreightIndia.R.string.ok));
					builder.setCancelText(getString(in.EvriVio.FreightIndia.R.string.cancel));
					builder.showCancelButton(true);
					builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
						@Override
						public void onClick(AlertDialogBuilder dialog) {
							hostActivity.finishAffinity();
						}
					});
					builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
						@Override
						public void onClick(AlertDialogBuilder dialog) {
							postPartLoad();
							builder.dismissWithAnimation();
						}
					});
					builder.show();
				}
			}

			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				if (!hostActivity.isFinishing() && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				JsonObject responseBody = response.body();
				// Every path inside the 200 branch returns, so the alert below is reached only for
				// other status codes.
				if (response.code() == 200) {
					try {
						JSONObject decryptedResponse = new ApiRequestBuilder().decryptResponse(responseBody);
						// Not valid: the server's message is shown and nothing is reset.
						if (!decryptedResponse.getBoolean("IsValid")) {
							Toast.makeText(hostActivity, decryptedResponse.getString("Message"), Toast.LENGTH_LONG).show();
							return;
						} else if (!decryptedResponse.getBoolean("IsAuthorisedUser")) {
							AppUtil.logoutUser(hostActivity);
							Toast.makeText(hostActivity, decryptedResponse.getString("Message"), Toast.LENGTH_SHORT).show();
							hostActivity.finishAffinity();
							return;
						} else {
							String string = decryptedResponse.getString("Message");
							// Saved: the part-load fields and ids go back to empty or 0, the dates
							// to today, and the expected-freight screen opens with the new post
							// id.
							if (decryptedResponse.getBoolean("IsSaved")) {
								originSuggestion.setText("");
								destPincodeInput.setText("");
								destinationAutoComplete.setText("");
								destinationField.setText("");
								Calendar instance = Calendar.getInstance();
								// dateInputField gets today in day/month/year form while
								// pickupDate gets today in the spaced month-day-year form.
								dateInputField.setText(new SimpleDateFormat("d/M/yyyy").format(instance.getTime()));
								pickupDate = new SimpleDateFormat("M d yyyy").format(instance.getTime());
								cargoSpinner.setSelection(0);
								partLoadSourceCityId = 0;
								sourceIndex = 0;
								partLoadDestinationCityId = 0;
								partLoadMaterialRemarkField.setText("");
								partLoadWeightSpinner.setSelection(0);
								// If LoadPostId is missing, getInt throws JSONException, the outer
								// catch prints it and the screen isn't opened, although the fields
								// above were already reset.
								loadPostId = decryptedResponse.getInt("LoadPostId");
								partLoadTimeSpinner.setSelection(0);
								Intent intent = new Intent(hostActivity, PartLoadExpectedFright.class);
								intent.putExtra("PartLoadPostingId", loadPostId);
								startActivity(intent);
								// requireNonNull turns a null toast view into an exception so the
								// catch builds a new toast; the same happens while toast itself is
								// still null.
								try {
									View view = toast.getView();
									Objects.requireNonNull(view);
									view.isShown();
									toast.setText(decryptedResponse.getString("Message"));
								} catch (Exception e) {
									toast = Toast.makeText(hostActivity, string, Toast.LENGTH_LONG);
								}
								toast.show();
								Date date = new Date();
								// The post time is stored in milliseconds since the epoch.
								AppUtil.prefs.setLastLoadPostDate(date.getTime());
								return;
							}
							// Not saved: only the server's message is shown, through the same
							// toast reuse, and nothing is reset.
							try {
								View view2 = toast.getView();
								Objects.requireNonNull(view2);
								view2.isShown();
								toast.setText(decryptedResponse.getString("Message"));
							} catch (Exception e2) {
								toast = Toast.makeText(PostaLoad.this.hostActivity, string, Toast.LENGTH_LONG);
							}
							toast.show();
							return;
						}
					} catch (JSONException e3) {
						e3.printStackTrace();
						return;
					}
				}
				// Non-200 replies: OK posts the part load again and Cancel finishes the task.
				AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
				builder.setTitleText(response.message() + " - " + response.code());
				builder.setContentText(getString(in.EvriVio.FreightIndia.R.string.error_msg));
				builder.setConfirmText(getString(in.EvriVio.FreightIndia.R.string.ok));
				builder.setCancelText(getString(in.EvriVio.FreightIndia.R.string.cancel));
				builder.showCancelButton(true);
				builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
					@Override
					public void onClick(AlertDialogBuilder dialog) {
						hostActivity.finishAffinity();
					}
				});
				builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
					@Override
					public void onClick(AlertDialogBuilder dialog) {
						postPartLoad();
						builder.dismissWithAnimation();
					}
				});
				builder.show();
			}
		});
	}
    LinearLayout footerLayout;
    LinearLayout sourceLayout1, sourceLayout2, sourceLayout3, sourceLayout4, sourceLayout5;
    LinearLayout destinationLayout1, destinationLayout2, destinationLayout3, destinationLayout4, destinationLayout5;
    TextView sourceCityError;
    TextView sourceCityErrorOne, sourceCityErrorTwo, sourceCityErrorThree, sourceCityErrorFive;
    TextView destinationCityErrorOne, destinationCityErrorTwo, destinationCityErrorThree, destinationCityErrorFour, destinationCityErrorFive;
    TextView materialError2;
    TextView partLoadPickupTypeError;
    TextView partLoadWeightError;
    /**
     * Origin id copied together with partLoadSourceCityId; validateLocationInputs uses it to tell
     * an origin picked from the list from one only typed.
     */
    int destLocationCityId = 0;
    /**
     * Place details of source rows 1 to 5 and destination rows 1 to 5. The place listeners in
     * onCreateView set each row's City and Address; all six values of a row go into its JSON entry
     * when the row is visible.
     */
    String src1Area = null;
    String src1State = null;
    String src1Country = null;
    String src1Pincode = null;
    String src1Address = null;
    String src2City = null;
    String src2Area = null;
    String src2State = null;
    String src2Country = null;
    String src2Pincode = null;
    String src2Address = null;
    String src3City = null;
    String src3Area = null;
    String src3State = null;
    String src3Country = null;
    String src3Pincode = null;
    String src3Address = null;
    String src4City = null;
    String src4Area = null;
    String src4State = null;
    String src4Country = null;
    String src4Pincode = null;
    String src4Address = null;
    String src5City = null;
    String src5Area = null;
    String src5State = null;
    String src5Country = null;
    String src5Pincode = null;
    String src5Address = null;
    /**
     * Address of the main destination, set by its place box or by the ToCity argument;
     * validateAndSubmit requires it.
     */
    String destCity = null;
    String dst1City = null;
    String dst1Area = null;
    String dst1State = null;
    String dst1Country = null;
    String dst1Pincode = null;
    String dst1Address = null;
    String dst2City = null;
    String dst2Area = null;
    String dst2State = null;
    String dst2Country = null;
    String dst2Pincode = null;
    String dst2Address = null;
    String dst3City = null;
    String dst3Area = null;
    String dst3State = null;
    String dst3Country = null;
    String dst3Pincode = null;
    String dst3Address = null;
    String dst4City = null;
    String dst4Area = null;
    String dst4State = null;
    String dst4Country = null;
    String dst4Pincode = null;
    String dst4Address = null;
    String dst5City = null;
    String dst5Area = null;
    String dst5State = null;
    String dst5Country = null;
    String dst5Pincode = null;
    String dst5Address = null;


    /**
     * Checks the full-load form and, when nothing fails, builds the extra-point arrays and posts.
     * Every check runs so all errors show at once; each failing check overwrites focusView, so
     * focus ends on the last failure in check order, and source row 1 is checked last of all.
     */
    private void validateAndSubmit() {
        originSuggestion.setError(null);
        cityAutoComplete.setError(null);
        boolean hasError = false;
        View focusView = null;

        // setError(null) removes any error icon left on the two labels before they are checked
        // again.
        sourceCityError.setError(null);
        destCityError.setError(null);
        // sourceCity is the address of the picked source place, or the FromCity argument.
        if (StringUtils.isEmpty(sourceCity)) {
            sourceCityError.setVisibility(View.VISIBLE);
            sourceCityError.setText("Please Provide Source City");
            focusView = footerLayout;
            hasError = true;
        } else {
            sourceCityError.setVisibility(View.GONE);
        }
        if (StringUtils.isEmpty(destCity)) {
            destCityError.setVisibility(View.VISIBLE);
            destCityError.setText("Please Provide Destination City");
            focusView = destCityView;
            hasError = true;
        } else {
            destCityError.setVisibility(View.GONE);
        }
        // The exact text '0' or '00' counts as no truck count; any count that parses above 10 is
        // refused with its own message.
        if (requestedTruckCount.matches("0") || requestedTruckCount.matches("00")) {
            headerText.setVisibility(View.VISIBLE);
            headerText.setText(getString(R.string.provide_no_of_truck));
            focusView = headerText;
            hasError = true;
        } else if (Integer.parseInt(requestedTruckCount) > 10) {
            headerText.setVisibility(View.VISIBLE);
            headerText.setText(getString(R.string.trucks_can_not_exceed));
            focusView = headerText;
            hasError = true;
        }

        // The weight check needs both a non-placeholder row and a non-zero weight id; dropLabel
        // carries its message.
        if (dispatchSpinner.getSelectedItemPosition() == 0 || pickupCode == 0) {
            dropLabel.setVisibility(View.VISIBLE);
            dropLabel.setText(getString(R.string.provide_weight));
            focusView = dispatchSpinner;
            hasError = true;
        } else {
            dropLabel.setVisibility(View.GONE);
        }
        // A single date is needed outside schedule mode and at least one schedule date inside it;
        // the two checks share dateError, and the font size 12 is in scaled pixels.
        if (!isScheduleMode && dispatchDate.isEmpty()) {
            dateError.setVisibility(View.VISIBLE);
            dateError.setText(R.string.provide_date);
            dateError.setTextSize(12);
            focusView = dateField;
            hasError = true;
        } else {
            dateError.setVisibility(View.GONE);
        }

        if (isScheduleMode) {
            if (dateList.size() == 0) {
                dateError.setVisibility(View.VISIBLE);
                dateError.setText(R.string.provide_date);
                dateError.setTextSize(12);
                focusView = dateField;
                hasError = true;
            } else {
                dateError.setVisibility(View.GONE);
            }
        }
        // bodyTypeCode must be non-zero; the message goes to bodyTypeError and focus to the body
        // type label.
        if (bodyTypeCode == 0) {
            bodyTypeError.setVisibility(View.VISIBLE);
            bodyTypeError.setText(getString(R.string.please_choose_body_type));
            bodyTypeError.setTextSize(12);
            focusView = bodyTypeText;
            hasError = true;
        } else {
            bodyTypeError.setVisibility(View.GONE);
        }

        // The truck-type check needs both a non-placeholder row and a non-zero truck type id.
        if (thirdSpinner.getSelectedItemPosition() == 0 || truckTypeId == 0) {
            destinationLabel.setVisibility(View.VISIBLE);
            destinationLabel.setText(getString(R.string.provide_truck_type));
            focusView = thirdSpinner;
            hasError = true;
        }
        // The material check also fails while bodyTypeCode2 is still 0.
        if (categorySpinner.getSelectedItemPosition() == 0 || bodyTypeCode2 == 0) {
            firstLabel2.setVisibility(View.VISIBLE);
            firstLabel2.setText(getString(R.string.provide_material));
            focusView = categorySpinner;
            hasError = true;
        }
        // Extra points are checked from destination row 5 down to row 1, then source row 5 down to
        // row 1, and only while the row is visible; a visible row needs the address stored when
        // its place was picked.
        if (addDestinationCityLayout5.getVisibility() == View.VISIBLE) {
            if (StringUtils.isEmpty(dst5Address)) {
                destinationCityErrorFive.setVisibility(View.VISIBLE);
                destinationCityErrorFive.setText("Please Provide Destination City");
                focusView = destinationLayout5;
                hasError = true;
            } else {
                destinationCityErrorFive.setVisibility(View.GONE);
            }
        }
        if (addDestinationCityLayout4.getVisibility() == View.VISIBLE) {
            if (StringUtils.isEmpty(dst4Address)) {
                destinationCityErrorFour.setVisibility(View.VISIBLE);
                destinationCityErrorFour.setText("Please Provide Destination City");
                focusView = destinationLayout4;
                hasError = true;
            } else {
                destinationCityErrorFour.setVisibility(View.GONE);
            }
        }
        if (addDestinationCityLayout3.getVisibility() == View.VISIBLE) {
            if (StringUtils.isEmpty(dst3Address)) {
                destinationCityErrorThree.setVisibility(View.VISIBLE);
                destinationCityErrorThree.setText("Please Provide Destination City");
                focusView = destinationLayout3;
                hasError = true;
            } else {
                destinationCityErrorThree.setVisibility(View.GONE);
            }
        }
        if (addDestinationCityLayout2.getVisibility() == View.VISIBLE) {
            if (StringUtils.isEmpty(dst2Address)) {
                destinationCityErrorTwo.setVisibility(View.VISIBLE);
                destinationCityErrorTwo.setText("Please Provide Destination City");
                focusView = destinationLayout2;
                hasError = true;
            } else {
                destinationCityErrorTwo.setVisibility(View.GONE);
            }
        }


        if (addDestinationCityLayout1.getVisibility() == View.VISIBLE) {
            if (StringUtils.isEmpty(dst1Address)) {
                destinationCityErrorOne.setVisibility(View.VISIBLE);
                destinationCityErrorOne.setText("Please Provide Destination City");
                focusView = destinationLayout1;
                hasError = true;
            } else {
                destinationCityErrorOne.setVisibility(View.GONE);
            }
        }

        if (addSourceCityLayout5.getVisibility() == View.VISIBLE) {
            if (StringUtils.isEmpty(src5Address)) {
                sourceCityErrorFive.setVisibility(View.VISIBLE);
                sourceCityErrorFive.setText("Please Provide Source City");
                focusView = sourceLayout5;
                hasError = true;
            } else {
                sourceCityErrorFive.setVisibility(View.GONE);
            }
        }
        if (addSourceCityLayout4.getVisibility() == View.VISIBLE) {
            if (StringUtils.isEmpty(src4Address)) {
                sourceCityErrorFour.setVisibility(View.VISIBLE);
                sourceCityErrorFour.setText("Please Provide Source City");
                focusView = sourceLayout4;
                hasError = true;
            } else {
                sourceCityErrorFour.setVisibility(View.GONE);
            }
        }
        if (addSourceCityLayout3.getVisibility() == View.VISIBLE) {
            if (StringUtils.isEmpty(src3Address)) {
                sourceCityErrorThree.setVisibility(View.VISIBLE);
                sourceCityErrorThree.setText("Please Provide Source City");
                focusView = sourceLayout3;
                hasError = true;
            } else {
                sourceCityErrorThree.setVisibility(View.GONE);
            }
        }
        if (addSourceCityLayout2.getVisibility() == View.VISIBLE) {
            if (StringUtils.isEmpty(src2Address)) {
                sourceCityErrorTwo.setVisibility(View.VISIBLE);
                sourceCityErrorTwo.setText("Please Provide Source City");
                focusView = sourceLayout2;
                hasError = true;
            } else {
                sourceCityErrorTwo.setVisibility(View.GONE);
            }
        }
        if (addSourceCityLayout1.getVisibility() == View.VISIBLE) {
            if (StringUtils.isEmpty(src1Address)) {
                sourceCityErrorOne.setVisibility(View.VISIBLE);
                sourceCityErrorOne.setText("Please Provide Source City");
                focusView = sourceLayout1;
                hasError = true;
            } else {
                sourceCityErrorOne.setVisibility(View.GONE);
            }
        }

        // Every failing check sets focusView, so it is non-null whenever hasError is true.
        if (hasError) {
            focusView.requestFocus();
        } else {
            // Rebuilt on each submit from visible rows only, in row order, so an entry's index
            // need not equal its row number: with rows 1 and 3 visible the array holds two
            // entries.
            sourceRequest = new JsonArray();
            if (addSourceCityLayout1.getVisibility() == View.VISIBLE) {
                JsonObject one = new JsonObject();
                one.addProperty("CityName", src1City);
                one.addProperty("AreaName", src1Area);
                one.addProperty("StateName", src1State);
                one.addProperty("CountryName", src1Country);
                one.addProperty("Pincode", src1Pincode);
                one.addProperty("FullAddress", src1Address);
                // The weight is sent as typed and trimmed; an empty field sends an empty string.
                one.addProperty("Weight", Objects.requireNonNull(sourceWeightField1.getText()).toString().trim());
                sourceRequest.add(one);
            }
            if (addSourceCityLayout2.getVisibility() == View.VISIBLE) {
                JsonObject two = new JsonObject();
                two.addProperty("CityName", src2City);
                two.addProperty("AreaName", src2Area);
                two.addProperty("StateName", src2State);
                two.addProperty("CountryName", src2Country);
                two.addProperty("Pincode", src2Pincode);
                two.addProperty("FullAddress", src2Address);
                two.addProperty("Weight", Objects.requireNonNull(sourceWeightField2.getText()).toString().trim());
                sourceRequest.add(two);
            }
            if (addSourceCityLayout3.getVisibility() == View.VISIBLE) {
                JsonObject three = new JsonObject();
                three.addProperty("CityName", src3City);
                three.addProperty("AreaName", src3Area);
                three.addProperty("StateName", src3State);
                three.addProperty("CountryName", src3Country);
                three.addProperty("Pincode", src3Pincode);
                three.addProperty("FullAddress", src3Address);
                three.addProperty("Weight", Objects.requireNonNull(sourceWeightField3.getText()).toString().trim());
                sourceRequest.add(three);
            }

            if (addSourceCityLayout4.getVisibility() == View.VISIBLE) {
                JsonObject four = new JsonObject();
                four.addProperty("CityName", src4City);
                four.addProperty("AreaName", src4Area);
                four.addProperty("StateName", src4State);
                four.addProperty("CountryName", src4Country);
                four.addProperty("Pincode", src4Pincode);
                four.addProperty("FullAddress", src4Address);
                four.addProperty("Weight", Objects.requireNonNull(sourceWeightField4.getText()).toString().trim());
                sourceRequest.add(four);
            }
            if (addSourceCityLayout5.getVisibility() == View.VISIBLE) {
                JsonObject five = new JsonObject();
                five.addProperty("CityName", src5City);
                five.addProperty("AreaName", src5Area);
                five.addProperty("StateName", src5State);
                five.addProperty("CountryName", src5Country);
                five.addProperty("Pincode", src5Pincode);
                five.addProperty("FullAddress", src5Address);
                five.addProperty("Weight", Objects.requireNonNull(sourceWeightField5.getText()).toString().trim());
                sourceRequest.add(five);
            }

            // Destination points follow the same rules as the source points above.
            destRequest = new JsonArray();
            if (addDestinationCityLayout1.getVisibility() == View.VISIBLE) {
                JsonObject one = new JsonObject();
                one.addProperty("CityName", dst1City);
                one.addProperty("AreaName", dst1Area);
                one.addProperty("StateName", dst1State);
                one.addProperty("CountryName", dst1Country);
                one.addProperty("Pincode", dst1Pincode);
                one.addProperty("FullAddress", dst1Address);
                one.addProperty("Weight", Objects.requireNonNull(destinationWeightField1.getText()).toString().trim());
                destRequest.add(one);
            }
            if (addDestinationCityLayout2.getVisibility() == View.VISIBLE) {
                JsonObject two = new JsonObject();
                two.addProperty("CityName", dst2City);
                two.addProperty("AreaName", dst2Area);
                two.addProperty("StateName", dst2State);
                two.addProperty("CountryName", dst2Country);
                two.addProperty("Pincode", dst2Pincode);
                two.addProperty("FullAddress", dst2Address);
                two.addProperty("Weight", Objects.requireNonNull(destinationWeightField2.getText()).toString().trim());
                destRequest.add(two);
            }
            if (addDestinationCityLayout3.getVisibility() == View.VISIBLE) {
                JsonObject three = new JsonObject();
                three.addProperty("CityName", dst3City);
                three.addProperty("AreaName", dst3Area);
                three.addProperty("StateName", dst3State);
                three.addProperty("CountryName", dst3Country);
                three.addProperty("Pincode", dst3Pincode);
                three.addProperty("FullAddress", dst3Address);
                three.addProperty("Weight", Objects.requireNonNull(destinationWeightField3.getText()).toString().trim());
                destRequest.add(three);
            }

            if (addDestinationCityLayout4.getVisibility() == View.VISIBLE) {
                JsonObject four = new JsonObject();
                four.addProperty("CityName", dst4City);
                four.addProperty("AreaName", dst4Area);
                four.addProperty("StateName", dst4State);
                four.addProperty("CountryName", dst4Country);
                four.addProperty("Pincode", dst4Pincode);
                four.addProperty("FullAddress", dst4Address);
                four.addProperty("Weight", Objects.requireNonNull(destinationWeightField4.getText()).toString().trim());
                destRequest.add(four);
            }
            if (addDestinationCityLayout5.getVisibility() == View.VISIBLE) {
                JsonObject five = new JsonObject();
                five.addProperty("CityName", dst5City);
                five.addProperty("AreaName", dst5Area);
                five.addProperty("StateName", dst5State);
                five.addProperty("CountryName", dst5Country);
                five.addProperty("Pincode", dst5Pincode);
                five.addProperty("FullAddress", dst5Address);
                five.addProperty("Weight", Objects.requireNonNull(destinationWeightField5.getText()).toString().trim());
                destRequest.add(five);
            }
            // Schedule mode posts one date from the sorted dateList: the earliest when dateIndex
            // is 0, otherwise entry dateIndex - 1, so dateIndex 3 posts entry 2. The schedule
            // check above makes sure dateList isn't empty.
            if (isScheduleMode){
                if (dateIndex == 0){
                    postFullLoad(dateList.get(dateIndex));
                }else {
                    postFullLoad(dateList.get(dateIndex - 1));
                }
            }else {
                postFullLoad(dispatchDate);
            }
        }
    }



    /**
     * Checks the part-load form and calls postPartLoad when nothing fails; as in
     * validateAndSubmit, the last failing check keeps the focus.
     */
    private void validateLocationInputs() {
        originSuggestion.setError(null);
        cityAutoComplete.setError(null);
        boolean hasError = false;
        View focusView = null;

        // Position 0 of each spinner is treated as no selection, and so is -1 of the weight and
        // material spinners, whose lists come from requests and are empty when they fail to load.
        // These three error views are never hidden in this method.
        if (partLoadWeightSpinner.getSelectedItemPosition() <= 0) {
            partLoadWeightError.setVisibility(View.VISIBLE);
            partLoadWeightError.setText(R.string.provide_weight);
            partLoadWeightError.setTextSize(12);
            focusView = partLoadWeightSpinner;
            hasError = true;
        }
        if (cargoSpinner.getSelectedItemPosition() <= 0) {
            materialError2.setVisibility(View.VISIBLE);
            materialError2.setText(R.string.provide_material);
            materialError2.setTextSize(12);
            focusView = cargoSpinner;
            hasError = true;
        }
        if (packingSpinner.getSelectedItemPosition() == 0) {
            partLoadPickupTypeError.setVisibility(View.VISIBLE);
            partLoadPickupTypeError.setText(R.string.provide_pickup_type);
            partLoadPickupTypeError.setTextSize(12);
            focusView = packingSpinner;
            hasError = true;
        }

        // destinationField is the pincode field watched by fetchSecondOptions. An empty field
        // passes; a length other than 6 is refused only while sourcePincodeValid is false, so five
        // digits with the flag false give the error.
        if (!Objects.requireNonNull(destinationField.getText()).toString().trim().isEmpty()) {
            if (destinationField.getText().length() != 6) {
                if (!sourcePincodeValid) {
                    destinationField.setError(getText(R.string.invalid_pincode));
                    destinationField.setErrorColor(Color.parseColor("#CC0000"));
                    focusView = destinationField;
                    hasError = true;
                }
            }
        }

        // Empty text asks for a location; text typed without picking a list item leaves
        // destinationCityId at 0 and is refused as an unknown city.
        if (TextUtils.isEmpty(destinationAutoComplete.getText().toString())) {
            destinationAutoComplete.setError(getText(R.string.provide_loaction));
            destinationAutoComplete.setErrorColor(Color.parseColor("#CC0000"));
            focusView = destinationAutoComplete;
            hasError = true;
        } else if (destinationCityId == 0) {
            destinationAutoComplete.setError(getText(R.string.invalid_city));
            destinationAutoComplete.setErrorColor(Color.parseColor("#CC0000"));
            focusView = destinationAutoComplete;
            hasError = true;
        }
        // Same pincode rule for destPincodeInput, governed by destPincodeValid.
        if (!Objects.requireNonNull(destPincodeInput.getText()).toString().trim().isEmpty()) {
            if (destPincodeInput.getText().length() != 6) {
                if (!destPincodeValid) {
                    destPincodeInput.setError(getText(R.string.invalid_pincode));
                    destPincodeInput.setErrorColor(Color.parseColor("#CC0000"));
                    focusView = destPincodeInput;
                    hasError = true;
                }
            }
        }
        // destLocationInput is the origin field itself and destLocationCityId is set together with
        // the origin ids, so this checks the origin the same way the destination was checked.
        if (TextUtils.isEmpty(destLocationInput.getText().toString())) {
            destLocationInput.setError(getText(R.string.provide_loaction));
            destLocationInput.setErrorColor(Color.parseColor("#CC0000"));
            focusView = destLocationInput;
            hasError = true;
        } else if (destLocationCityId == 0) {
            destLocationInput.setError(getText(R.string.invalid_city));
            destLocationInput.setErrorColor(Color.parseColor("#CC0000"));
            focusView = destLocationInput;
            hasError = true;
        }

        if (hasError) {
            focusView.requestFocus();
        } else {
            postPartLoad();
        }
    }
    String selectedValue;
    int destinationCityId1;
    AutocompleteSupportFragment materialFragment;
    LinearLayout extraLayout;
    int firstCodeUnused, extraCount = 0;

    /**
     * Fetches the saved free-time clock and selects it in the hour and minute spinners. Rows hold
     * 1 upward, so a value v goes to position v - 1: 6 hours selects row 5, which shows 6. With
     * several entries the last one wins.
     */
    private void loadClockTimes() {
        String loginId = AppUtil.prefs.getUserId();
        String sessionToken = AppUtil.prefs.getLastLoginTime();
        JsonObject jsonObject = new ApiRequestBuilder().buildStatusCheckRequest(loginId, sessionToken);

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        apiService.post(ConfigForAPIURL.clockTimeForLoadPost, jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                // Same failure handling as the other lookups, retrying loadClockTimes; no progress
                // dialog is shown for this request.
                if (throwable instanceof SocketTimeoutException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(hostActivity, 1);
                    alertDialogBuilder.setTitleText("Connection Timeout");
                    alertDialogBuilder.setContentText(getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();

                        }
                    });
                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadClockTimes();
                            alertDialogBuilder.dismissWithAnimation();

                        }
                    });
                    alertDialogBuilder.show();
                } else if (throwable instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(hostActivity, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();

                        }
                    });
                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadClockTimes();
                            alertDialogBuilder.dismissWithAnimation();

                        }
                    });
                    alertDialogBuilder.show();
                } else if (throwable instanceof IOException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(hostActivity, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();
                        }
                    });
                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadClockTimes();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });
                    alertDialogBuilder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(hostActivity, 1);
                    alertDialogBuilder.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                    alertDialogBuilder.setContentText(getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();

                        }
                    });
                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadClockTimes();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });
                    alertDialogBuilder.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject responseBody = response.body();
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder apiDecrypt = new ApiRequestBuilder();
                        JSONObject DecryptData = apiDecrypt.decryptResponse(responseBody);
                        boolean isvalid = DecryptData.getBoolean("IsValid");
                        if (isvalid) {
                            boolean IsAuthorisedUser = DecryptData.getBoolean("IsAuthorisedUser");
                            if (IsAuthorisedUser) {
                                // ClockTime is a string holding a JSON array; an empty array
                                // leaves the spinners on their current rows.
                                JSONArray jsonArray0 = new JSONArray(DecryptData.getString("ClockTime"));
                                for (int cnt = 0; cnt < jsonArray0.length(); cnt++) {
                                    JSONObject jsonObject1 = jsonArray0.getJSONObject(cnt);
                                    hoursSpinner.setSelection(jsonObject1.getInt("Hours") - 1);
                                    minutesSpinner.setSelection(jsonObject1.getInt("Minutes") - 1);
                                }
                            } else {
                                AppUtil.logoutUser(hostActivity);
                                Toast.makeText(hostActivity,DecryptData.getString("Message"), Toast.LENGTH_SHORT).show();
                                hostActivity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(hostActivity,DecryptData.getString("Message"),Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(hostActivity, 1);
                    alertDialogBuilder.setTitleText(response.message() + " - " + response.code());
                    alertDialogBuilder.setContentText(getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();

                        }
                    });
                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadClockTimes();
                            alertDialogBuilder.dismissWithAnimation();

                        }
                    });
                    alertDialogBuilder.show();
                }
            }
        });
    }

    /**
     * Fetches the materials into materialNames and materialIdList and refills the material
     * spinner, which the full and the part load share.
     */
    private void loadMaterials() {
        String loginId = AppUtil.prefs.getUserId();
        String sessionToken = AppUtil.prefs.getLastLoginTime();
        JsonObject jsonObject = new ApiRequestBuilder().buildMasterDataRequest(loginId, sessionToken);

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        apiService.post(ConfigForAPIURL.preferredMaterials, jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                if (throwable instanceof SocketTimeoutException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(hostActivity, 1);
                    alertDialogBuilder.setTitleText("Connection Timeout");
                    alertDialogBuilder.setContentText(getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();

                        }
                    });
                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadMaterials();
                            alertDialogBuilder.dismissWithAnimation();

                        }
                    });
                    alertDialogBuilder.show();
                } else if (throwable instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(hostActivity, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();
                        }
                    });
                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadMaterials();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });
                    alertDialogBuilder.show();
                } else if (throwable instanceof IOException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(hostActivity, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();
                        }
                    });
                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadMaterials();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });
                    alertDialogBuilder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(hostActivity, 1);
                    alertDialogBuilder.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                    alertDialogBuilder.setContentText(getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();

                        }
                    });
                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadMaterials();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });
                    alertDialogBuilder.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject responseBody = response.body();
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder apiDecrypt = new ApiRequestBuilder();
                        JSONObject DecryptData = apiDecrypt.decryptResponse(responseBody);
                        boolean isvalid = DecryptData.getBoolean("IsValid");
                        if (isvalid) {
                            boolean IsAuthorisedUser = DecryptData.getBoolean("IsAuthorisedUser");
                            if (IsAuthorisedUser) {
                                // New lists replace the old ones and a placeholder goes in at
                                // index 0 with id "0", so spinner position p maps to
                                // materialIdList.get(p) and position 0 gives id 0 in the listener.
                                materialNames = new ArrayList<>();
                                materialIdList = new ArrayList<>();
                                JSONArray jsonArray0 = new JSONArray(DecryptData.getString("Materials"));
                                materialNames.add(getString(R.string.select_material));
                                materialIdList.add("0");
                                for (int cnt = 0; cnt < jsonArray0.length(); cnt++) {
                                    JSONObject jsonObject1 = jsonArray0.getJSONObject(cnt);
                                    materialNames.add(jsonObject1.getString("Name"));
                                    materialIdList.add(jsonObject1.getString("Id"));
                                }
                                // A new adapter is needed because the spinner's previous adapter
                                // still holds the replaced list.
                                populateBodyTypeSpinner();
                            } else {
                                AppUtil.logoutUser(hostActivity);
                                Toast.makeText(hostActivity,DecryptData.getString("Message"), Toast.LENGTH_SHORT).show();
                                hostActivity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(hostActivity,DecryptData.getString("Message"),Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(hostActivity, 1);
                    alertDialogBuilder.setTitleText(response.message() + " - " + response.code());
                    alertDialogBuilder.setContentText(getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            hostActivity.finishAffinity();

                        }
                    });
                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadMaterials();
                            alertDialogBuilder.dismissWithAnimation();

                        }
                    });
                    alertDialogBuilder.show();
                }
            }
        });
    }

    /**
     * Hides destination row 1 (extraLayout is that row) and clears its city, weight, place box and
     * error; the row's dst1 fields keep their values, but hidden rows are neither checked nor
     * sent.
     */
    private void resetFirstSection(View view) {
        extraLayout.setVisibility(View.GONE);
        destinationCity1.setText("");
        destinationCityId1 = 0;
        destinationWeightField1.setText("");
        destinationCityFragment1.setText("");
        destinationCityErrorOne.setVisibility(View.GONE);
    }

    /**
     * Form for callers holding the ids as text; each must be a plain integer, otherwise
     * Integer.parseInt throws NumberFormatException before any request is built.
     */
    final void fetchItemList(String materialId, String weightId, String typeId) {
        fetchItemList(Integer.parseInt(materialId), Integer.parseInt(weightId), Integer.parseInt(typeId));
    }

    /**
     * Requests the truck types matching the three ids and hands the reply to TruckTypesCallback
     * with the same ids. Every call in this class passes the weight id first, the body code second
     * and the material id third.
     */
    final void fetchItemList(final int materialId, final int weightId, final int typeId) {
        String loginId = AppUtil.prefs.getUserId();
        String sessionToken = AppUtil.prefs.getLastLoginTime();
        JsonObject jsonObject = new ApiRequestBuilder().buildWeightTruckMaterialRequest(loginId, sessionToken, materialId, weightId, typeId);

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        apiService.post(ConfigForAPIURL.truckTypesByMaterialIdAndWeightId, jsonObject).enqueue(new TruckTypesCallback(this, materialId, weightId, typeId));
    }

    /**
     * Hides destination row 2; remarksField is that row's weight field.
     */
    private void resetSecondSection(View view) {
        addDestinationCityLayout2.setVisibility(View.GONE);
        destinationCity2.setText("");
        firstCodeUnused = 0;
        remarksField.setText("");
        destinationCityFragment2.setText("");
        destinationCityErrorTwo.setVisibility(View.GONE);
    }

    CheckBox firstCheckBox;

    CheckBox secondCheckBox;

    ImageView firstImage;

    ImageView secondImage;

    Spinner secondSpinner;

    RadioGroup radioGroup;

    Spinner fourthSpinner;

    TextView secondLabel;

    int firstSelectedIndex;

    int firstCode;

    int pendingCodeB;

    Spinner fifthSpinner;

    MaterialEditText inputField;



    /**
     * Fetches the weights into specialNames and specialIds and fills the weight spinner, which the
     * part load uses too.
     */
    private void loadWeights() {
        String loginId = AppUtil.prefs.getLoginId();
        String mobileNo = AppUtil.prefs.getMobileNo();

        JsonObject pinCodeWeishtsData = new ApiRequestBuilder().buildLoadTypeUpdateRequest(loginId, mobileNo, false);

        // This lookup is sent with postData, the login id and the mobile number, not the user id
        // the posting requests use.
        Call<JsonObject> updateUserRequest = ApiClient.getClient().create(ApiService.class).postData(ConfigForAPIURL.weights,  pinCodeWeishtsData);
        updateUserRequest.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject headerJson = response.body();
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(headerJson);
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("Weights"));
                                // New lists with a placeholder at index 0 and id "0", so spinner
                                // position p maps to specialIds.get(p).
                                specialNames = new ArrayList<>();
                                specialIds = new ArrayList<>();
                                specialNames.add(getString(R.string.select_weight));
                                specialIds.add("0");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject childJsonObject = jsonArray.getJSONObject(i);
                                    specialNames.add(childJsonObject.getString("Name"));
                                    specialIds.add(childJsonObject.getString("Id"));
                                }
                                populateSpecialSpinner();
                            } else {
                                AppUtil.logoutUser(hostActivity);
                                Toast.makeText(hostActivity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                hostActivity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(hostActivity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder alert = new AlertDialogBuilder(hostActivity, 1);
                    alert.setTitleText(response.message() + " - " + response.code());
                    alert.setContentText(getString(R.string.error_msg));
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder AlertDialogBuilder) {
                            hostActivity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder AlertDialogBuilder) {
                            // The retry reloads the weights and closes the alert.
                            loadWeights();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(hostActivity, 1);
                    alert.setTitleText("Connection Timeout");
                    alert.setContentText(getString(R.string.error_msg));
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder AlertDialogBuilder) {
                            hostActivity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder AlertDialogBuilder) {
                            loadWeights();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(hostActivity, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(getString(R.string.error_msg));
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder AlertDialogBuilder) {
                            hostActivity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder AlertDialogBuilder) {
                            loadWeights();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(hostActivity, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(getString(R.string.error_msg));
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder AlertDialogBuilder) {
                            hostActivity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder AlertDialogBuilder) {
                            loadWeights();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    //Generic error handling
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder alert = new AlertDialogBuilder(hostActivity, 1);
                    alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                    alert.setContentText(getString(R.string.error_msg));
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder AlertDialogBuilder) {
                            hostActivity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder AlertDialogBuilder) {
                            loadWeights();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                }
            }
        });
    }

    /**
     * Hides destination row 3 and clears its city, id, weight, place box and error.
     */
    private void resetFirstSection2(View view){
        addDestinationCityLayout3.setVisibility(View.GONE);
        destinationCity3.setText("");
        firstSelectedIndex = 0;
        destinationWeightField3.setText("");
        destinationCityFragment3.setText("");
        destinationCityErrorThree.setVisibility(View.GONE);
    }

    /**
     * Checks the pincode typed in destinationField with the server; SourcePincodeCallback receives
     * the reply and the pincode. The shared progress dialog is shown before sending.
     */
    final void fetchSecondOptions(String pinCodePlace) {
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(hostActivity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if(!requireActivity().isFinishing()) {
            progressDialog.show();
        }
        String loginId = AppUtil.prefs.getLoginId();
        String mobileNo = AppUtil.prefs.getMobileNo();

        JsonObject pinCodeXWeishtData = new ApiRequestBuilder().buildPinCodeRequest(loginId, mobileNo, pinCodePlace);

        Call<JsonObject> updateUserRequest = ApiClient.getClient().create(ApiService.class).postData(ConfigForAPIURL.isPinCodeExistPincode, pinCodeXWeishtData);
        updateUserRequest.enqueue(new SourcePincodeCallback(this, pinCodePlace));
    }

    /**
     * Hides destination row 4 and clears its fields.
     */
    private void resetSecondSection2(View view){
        addDestinationCityLayout4.setVisibility(View.GONE);
        destinationCity4.setText("");
        firstCode = 0;
        destinationWeightField4.setText("");
        destinationCityFragment4.setText("");
        destinationCityErrorFour.setVisibility(View.GONE);
    }

    /**
     * Same as fetchSecondOptions for destPincodeInput, with DestPincodeCallback receiving the
     * reply.
     */
    final void fetchThirdOptions(String pinCodePlace) {
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(hostActivity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if(!requireActivity().isFinishing()) {
            progressDialog.show();
        }
        String loginId = AppUtil.prefs.getLoginId();
        String mobileNo = AppUtil.prefs.getMobileNo();

        JsonObject pinCodeXWeishtData = new ApiRequestBuilder().buildPinCodeRequest(loginId, mobileNo, pinCodePlace);

        Call<JsonObject> updateUserRequest = ApiClient.getClient().create(ApiService.class).postData(ConfigForAPIURL.isPinCodeExistPincode, pinCodeXWeishtData);
        updateUserRequest.enqueue(new DestPincodeCallback(this, pinCodePlace));
    }

    /**
     * Hides destination row 5; autoCompleteField is its city field and dateLabel its error label.
     */
    private void resetThirdSection(View view){
        addDestinationCityLayout5.setVisibility(View.GONE);
        autoCompleteField.setText("");
        pendingCodeB = 0;
        destinationWeightField5.setText("");
        destinationCityFragment5.setText("");
        dateLabel.setVisibility(View.GONE);
    }
    /**
     * Id of the last origin picked; the origin field's item listener copies it into the part-load
     * origin ids.
     */
    int pickupCode1 = 0;
    LinearLayout detailsContainer;
    ImageView detailsIcon;

    // Reveals the first hidden destination row and focuses its field
    private void showNextInputRow(View v) {
        // Rows reopen lowest first, the same way addSourceCity handles source rows.
        if (addDestinationCityLayout1.getVisibility() == View.GONE) {
            addDestinationCityLayout1.setVisibility(View.VISIBLE);
            destinationCity1.requestFocus();
        } else if (addDestinationCityLayout2.getVisibility() == View.GONE) {
            addDestinationCityLayout2.setVisibility(View.VISIBLE);
            destinationCity2.requestFocus();
        } else if (addDestinationCityLayout3.getVisibility() == View.GONE) {
            addDestinationCityLayout3.setVisibility(View.VISIBLE);
            destinationCity3.requestFocus();
        } else if (addDestinationCityLayout4.getVisibility() == View.GONE) {
            addDestinationCityLayout4.setVisibility(View.VISIBLE);
            destinationCity4.requestFocus();
        } else if (addDestinationCityLayout5.getVisibility() == View.GONE) {
            addDestinationCityLayout5.setVisibility(View.VISIBLE);
            autoCompleteField.requestFocus();
        }
    }

    /**
     * OK action of the body-type dialog. With no radio checked it clears and disables the
     * truck-type spinner and keeps the dialog open. When r2x1, the open-body radio in the order
     * showBodyTypeDialog passes them, is checked, the detail dialog follows; any other body sets
     * the label and fetches truck types once weight, body code and material are set.
     */
    private void confirmBodyType(RadioButton r2x1, RadioButton r2x2, RadioButton r2x3, RadioButton r2x4, Dialog dialog,
                                 View v) {
        if (!r2x1.isChecked() && !r2x2.isChecked() && !r2x3.isChecked() && !r2x4.isChecked()) {
            thirdSpinner.setAdapter(null);
            thirdSpinner.setEnabled(false);
            Toast.makeText(hostActivity, getString(R.string.please_select_atleast_one_body_type),
                    Toast.LENGTH_SHORT).show();
        } else {
            if(r2x1.isChecked()){
               showSpecialRequirementDialog(PostaLoad.bodyType);
            }else{
                bodyTypeText.setText(PostaLoad.bodyType);
                if(pickupCode!=0 && bodyTypeCode2!=0 && bodyTypeCode!=0){
                    bodyTypeError.setVisibility(View.GONE);
                    fetchItemList(pickupCode,bodyTypeCode2,bodyTypeCode);
                }
            }
            dialog.dismiss();
        }
    }

    /**
     * Item-listener helper for the origin field. The id is found by the picked name in optionNames
     * because the adapter's position counts only the filtered suggestions; with duplicate names
     * the first id is used. The keyboard is then hidden, and requireNonNull throws if no view
     * holds focus.
     */
    private void onPickupItemSelected(AdapterView<?> p1, View v, int pos, long id) {
        String st1 = (String) p1.getItemAtPosition(pos);
        int cd1 = optionIds.get(optionNames.indexOf(st1));
        pickupCode1 = cd1;
        InputMethodManager in1 = ((InputMethodManager) hostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE));
        in1.hideSoftInputFromWindow(Objects.requireNonNull(hostActivity.getCurrentFocus()).getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Row tap for open body: only the name is set, since the body code comes from the detail
     * dialog, and the button reads Next because that dialog follows.
     */
    private void onOpenBodyClicked(Button btnNext, RadioButton r2x1, RadioButton r2x2, RadioButton r2x3, RadioButton r2x4,
                                   View v) {
        bodyType = getString(R.string.open_body);
        btnNext.setText(getString(R.string.next));
        r2x1.setChecked(true);
        r2x2.setChecked(false);
        r2x3.setChecked(false);
        r2x4.setChecked(false);
    }

    /**
     * Row tap for container: sets the name, codeFourth and the Submit text.
     */
    private void onContainerClicked(Button btnNext, RadioButton r2x1, RadioButton r2x2, RadioButton r2x3, RadioButton r2x4,
                                    View v) {
        bodyType = getString(R.string.container);
        bodyTypeCode2 = AppUtil.RequestCodes.codeFourth;
        btnNext.setText(getString(R.string.submit));
        r2x1.setChecked(false);
        r2x2.setChecked(true);
        r2x3.setChecked(false);
        r2x4.setChecked(false);
    }

    /**
     * Item-listener helper for the part-load destination field, with the same name-to-id lookup as
     * onPickupItemSelected, storing the id in destinationCityId.
     */
    private void onDropItemSelected(AdapterView<?> p1, View v, int pos, long id) {
        String st1 = (String) p1.getItemAtPosition(pos);
        int cd1 = optionIds.get(optionNames.indexOf(st1));
        destinationCityId = cd1;
        InputMethodManager in1 = ((InputMethodManager) hostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE));
        in1.hideSoftInputFromWindow(Objects.requireNonNull(hostActivity.getCurrentFocus()).getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Row tap for flat bed, storing codeFifth.
     */
    private void onFlatBedClicked(Button btnNext, RadioButton r2x1, RadioButton r2x2, RadioButton r2x3, RadioButton r2x4,
                                  View v) {
        bodyType = getString(R.string.flat_bed);
        bodyTypeCode2 = AppUtil.RequestCodes.codeFifth;
        btnNext.setText(getString(R.string.submit));
        r2x1.setChecked(false);
        r2x2.setChecked(false);
        r2x3.setChecked(true);
        r2x4.setChecked(false);
    }

    /**
     * Shows the four detail views together.
     */
    private void showDetailsViews(View v) {
        detailsLabel.setVisibility(View.VISIBLE);
        detailsIcon.setVisibility(View.VISIBLE);
        detailsPanel.setVisibility(View.VISIBLE);
        detailsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Row tap for the trailer body, storing codeSixth.
     */
    private void onTrailerDalaClicked(Button btnNext, RadioButton r2x1, RadioButton r2x2, RadioButton r2x3, RadioButton r2x4,
                                      View v) {
        bodyType = getString(R.string.trailer_dala_body);
        bodyTypeCode2 = AppUtil.RequestCodes.codeSixth;
        btnNext.setText(getString(R.string.submit));
        r2x1.setChecked(false);
        r2x2.setChecked(false);
        r2x3.setChecked(false);
        r2x4.setChecked(true);
    }

    /**
     * Touch listener of the main date field: on finger lift it opens the schedule dialog in
     * schedule mode, or the single-date picker otherwise and hides the date error. Returning false
     * leaves the event to the field.
     */
    private boolean onFieldTouch(View v, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_UP) {
            if (isScheduleMode) {
                showScheduleDialog();
            } else {
                showDatePicker();
                dateError.setVisibility(View.GONE);
            }
        }
        return false;
    }

    /**
     * Checked-change counterpart of onOpenBodyClicked.
     */
    private void onOpenBodyChecked(Button btnNext, RadioButton r2x1, RadioButton r2x2, RadioButton r2x3, RadioButton r2x4,
                                   CompoundButton b, boolean checked) {
        if (checked) {
            btnNext.setText(getString(R.string.next));
            bodyType = getString(R.string.open_body);
            r2x1.setChecked(true);
            r2x2.setChecked(false);
            r2x3.setChecked(false);
            r2x4.setChecked(false);
        }
    }

    /**
     * Opens the single-date picker, which writes dispatchDate and the field through the static
     * fields.
     */
    public void showDatePicker() {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(hostActivity.getFragmentManager(), "Date Picker");
    }

    /**
     * Keeps the context from attach until onDetach clears it.
     */
    @Override
    public void onAttach(Context c){
        super.onAttach(c);
        context=c;
    }
    LinearLayout sourceCityOne, sourceCityTwo;

    String codeText,balanceQuantity;
    ImageView headerIcon;
    /**
     * Written by the date pickers from the preferences each time one opens and used to set the
     * latest selectable date.
     */
    static boolean isSpecial = false, isTruckOperatorPaid = false, isTruckSupplierPaid = false;
    static int rollId = 0;
    /**
     * Ids picked in the extra source and destination city fields through the optionNames lookup.
     */
    int firstOptionId = 0, secondOptionId = 0, thirdOptionId, fourthOptionId, fifthOptionId, sixthOptionId, seventhOptionId, eighthOptionId, ninthOptionId;
    String firstSelection = null, secondSelection = null;
    MaterialEditText detailsInput;

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    /**
     * Inflates the posting form, binds each field under every name the form's code uses for it,
     * wires the handlers and starts the lookups (weights, materials, places, billing preference).
     * Arguments from the dashboard or a purchase order prefill the choices of the last post.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        View view = inflater.inflate(R.layout.post_a_load, container, false);
        hostActivity = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            // Arguments arrive as strings; argumentNumber turns missing or non-digit values into
            // 0.
            bodyTypeCode = argumentNumber(args, "MaterialId");
            pickupCode = argumentNumber(args, "WeightId");
            truckTypeId = argumentNumber(args, "TruckTypeId");
            bodyTypeCode2 = argumentNumber(args, "TruckTypeCategoryId");
            purchaseId = argumentNumber(args, "PurchaseId");
            balanceQuantity = args.getString("BalanceQuantity");
            // Saved dispatch date, read by onDateOptionChecked when the first date option is
            // applied.
            savedDispatchDate = args.getString("Date");
        }

        // Full load: the source and destination places, each with up to five more points
        FragmentManager places = getChildFragmentManager();
        // Several fields name the same box or view, chained in one assignment: materialFragment
        // and sourceCityFragment are the main source box, destinationPlaceFragment and
        // sourceCityFragment2 are source row 2's box. Handlers elsewhere use either name, so any
        // change to one binding has to keep its partner on the same object.
        materialFragment = sourceCityFragment = (AutocompleteSupportFragment) places.findFragmentById(R.id.source_place);
        destinationCityFragment = (AutocompleteSupportFragment) places.findFragmentById(R.id.destination_place);
        sourceCityFragment1 = (AutocompleteSupportFragment) places.findFragmentById(R.id.source_place1);
        destinationPlaceFragment = sourceCityFragment2 = (AutocompleteSupportFragment) places.findFragmentById(R.id.source_place2);
        sourceCityFragment3 = (AutocompleteSupportFragment) places.findFragmentById(R.id.source_place3);
        sourceCityFragment4 = (AutocompleteSupportFragment) places.findFragmentById(R.id.source_place4);
        sourceCityFragment5 = (AutocompleteSupportFragment) places.findFragmentById(R.id.source_place5);
        destinationCityFragment1 = (AutocompleteSupportFragment) places.findFragmentById(R.id.destination_place1);
        destinationCityFragment2 = (AutocompleteSupportFragment) places.findFragmentById(R.id.destination_place2);
        destinationCityFragment3 = (AutocompleteSupportFragment) places.findFragmentById(R.id.destination_place3);
        destinationCityFragment4 = (AutocompleteSupportFragment) places.findFragmentById(R.id.destination_place4);
        destinationCityFragment5 = (AutocompleteSupportFragment) places.findFragmentById(R.id.destination_place5);
        footerLayout = view.findViewById(R.id.footerLayout);
        sourceCityError = view.findViewById(R.id.sourceCityError);
        destCityView = view.findViewById(R.id.destCityView);
        destCityError = view.findViewById(R.id.destCityError);
        // Each extra row's layout is held under two names, one used by the add and remove handlers
        // and one used for focus in validateAndSubmit.
        addSourceCityLayout1 = sourceLayout1 = view.findViewById(R.id.addSourceCityLayout1);
        addSourceCityLayout2 = sourceLayout2 = view.findViewById(R.id.addSourceCityLayout2);
        addSourceCityLayout3 = sourceLayout3 = view.findViewById(R.id.addSourceCityLayout3);
        addSourceCityLayout4 = sourceLayout4 = view.findViewById(R.id.addSourceCityLayout4);
        addSourceCityLayout5 = sourceLayout5 = view.findViewById(R.id.addSourceCityLayout5);
        sourceCity1 = partLoadSourceCity = view.findViewById(R.id.sourceCity1);
        sourceCity2 = view.findViewById(R.id.sourceCity2);
        sourceCity3 = view.findViewById(R.id.sourceCity3);
        sourceCity4 = view.findViewById(R.id.sourceCity4);
        sourceCity5 = view.findViewById(R.id.sourceCity5);
        sourceWeightField1 = view.findViewById(R.id.sourceWeightField1);
        sourceWeightField2 = view.findViewById(R.id.sourceWeightField2);
        sourceWeightField3 = firstEditText = view.findViewById(R.id.sourceWeightField3);
        sourceWeightField4 = amountField = view.findViewById(R.id.sourceWeightField4);
        sourceWeightField5 = view.findViewById(R.id.sourceWeightField5);
        sourceCityErrorOne = view.findViewById(R.id.sourceCityErrorOne);
        sourceCityErrorTwo = detailsLabelTwo = view.findViewById(R.id.sourceCityErrorTwo);
        sourceCityErrorThree = dateHint = view.findViewById(R.id.sourceCityErrorThree);
        sourceCityErrorFour = view.findViewById(R.id.sourceCityErrorFour);
        sourceCityErrorFive = firstLabel = view.findViewById(R.id.sourceCityErrorFive);
        addDestinationCityLayout1 = extraLayout = destinationLayout1 = view.findViewById(R.id.addDestinationCityLayout1);
        addDestinationCityLayout2 = destinationLayout2 = view.findViewById(R.id.addDestinationCityLayout2);
        addDestinationCityLayout3 = destinationLayout3 = view.findViewById(R.id.addDestinationCityLayout3);
        addDestinationCityLayout4 = destinationLayout4 = view.findViewById(R.id.addDestinationCityLayout4);
        addDestinationCityLayout5 = destinationLayout5 = view.findViewById(R.id.addDestinationCityLayout5);
        destinationCity1 = view.findViewById(R.id.destinationCity1);
        destinationCity2 = view.findViewById(R.id.destinationCity2);
        destinationCity3 = view.findViewById(R.id.destinationCity3);
        destinationCity4 = view.findViewById(R.id.destinationCity4);
        destinationCity5 = autoCompleteField = view.findViewById(R.id.destinationCity5);
        destinationWeightField1 = view.findViewById(R.id.destinationWeightField1);
        destinationWeightField2 = remarksField = view.findViewById(R.id.destinationWeightField2);
        destinationWeightField3 = view.findViewById(R.id.destinationWeightField3);
        destinationWeightField4 = view.findViewById(R.id.destinationWeightField4);
        destinationWeightField5 = view.findViewById(R.id.destinationWeightField5);
        destinationCityErrorOne = view.findViewById(R.id.destinationCityErrorOne);
        destinationCityErrorTwo = view.findViewById(R.id.destinationCityErrorTwo);
        destinationCityErrorThree = view.findViewById(R.id.destinationCityErrorThree);
        destinationCityErrorFour = view.findViewById(R.id.destinationCityErrorFour);
        destinationCityErrorFive = dateLabel = view.findViewById(R.id.destinationCityErrorFive);
        // The main source box stores the place name and the address; the address is what
        // validateAndSubmit requires, and a pick also hides the error.
        onPlaceSelected(materialFragment, (name, address) -> { sourceDistrict = name; sourceCity = address; sourceCityError.setVisibility(View.GONE); });
        onPlaceSelected(destinationCityFragment, (name, address) -> { extraValue4 = name; destCity = extraValue9 = address; destCityError.setVisibility(View.GONE); });
        // Each extra row's box stores the name and address and writes the name into the row's city
        // field; for row 1 that field is also partLoadSourceCity, whose text postFullLoad sends.
        onPlaceSelected(sourceCityFragment1, (name, address) -> { src1City = name; src1Address = address; sourceCity1.setText(name); });
        onPlaceSelected(sourceCityFragment2, (name, address) -> { src2City = name; src2Address = address; sourceCity2.setText(name); });
        onPlaceSelected(sourceCityFragment3, (name, address) -> { src3City = name; src3Address = address; sourceCity3.setText(name); });
        onPlaceSelected(sourceCityFragment4, (name, address) -> { src4City = name; src4Address = address; sourceCity4.setText(name); });
        onPlaceSelected(sourceCityFragment5, (name, address) -> { src5City = name; src5Address = address; sourceCity5.setText(name); });
        onPlaceSelected(destinationCityFragment1, (name, address) -> { dst1City = name; dst1Address = address; destinationCity1.setText(name); });
        onPlaceSelected(destinationCityFragment2, (name, address) -> { dst2City = name; dst2Address = address; destinationCity2.setText(name); });
        onPlaceSelected(destinationCityFragment3, (name, address) -> { dst3City = name; dst3Address = address; destinationCity3.setText(name); });
        onPlaceSelected(destinationCityFragment4, (name, address) -> { dst4City = name; dst4Address = address; destinationCity4.setText(name); });
        onPlaceSelected(destinationCityFragment5, (name, address) -> { dst5City = name; dst5Address = address; destinationCity5.setText(name); });
        // FromCity and ToCity prefill the main boxes and set the addresses directly, so validation
        // passes without a new pick.
        if (args != null && !TextUtils.isEmpty(args.getString("FromCity"))) {
            sourceCity = args.getString("FromCity");
            materialFragment.setText(sourceCity);
        }
        if (args != null && !TextUtils.isEmpty(args.getString("ToCity"))) {
            destCity = extraValue9 = args.getString("ToCity");
            destinationCityFragment.setText(destCity);
        }
        addSourceCityButton = view.findViewById(R.id.addSourceCityButton);
        addSourceCityButton.setOnClickListener(this::addSourceCity);
        addDestinationCityButton = view.findViewById(R.id.addDestinationCityButton);
        addDestinationCityButton.setOnClickListener(this::showNextInputRow);
        deleteSourceCity1 = view.findViewById(R.id.deleteSourceCity1);
        deleteSourceCity1.setOnClickListener(this::removeSourceCity1);
        deleteSourceCity2 = view.findViewById(R.id.deleteSourceCity2);
        deleteSourceCity2.setOnClickListener(this::removeSourceCity2);
        deleteSourceCity3 = view.findViewById(R.id.deleteSourceCity3);
        deleteSourceCity3.setOnClickListener(this::removeSourceCity3);
        deleteSourceCity4 = view.findViewById(R.id.deleteSourceCity4);
        deleteSourceCity4.setOnClickListener(this::removeSourceCity4);
        deleteSourceCity5 = view.findViewById(R.id.deleteSourceCity5);
        deleteSourceCity5.setOnClickListener(this::removeSourceCity5);
        deleteDestinationIcon1 = view.findViewById(R.id.deleteDestinationIcon1);
        deleteDestinationIcon1.setOnClickListener(this::resetFirstSection);
        deleteDestinationIcon2 = view.findViewById(R.id.deleteDestinationIcon2);
        deleteDestinationIcon2.setOnClickListener(this::resetSecondSection);
        deleteDestinationIcon3 = view.findViewById(R.id.deleteDestinationIcon3);
        deleteDestinationIcon3.setOnClickListener(this::resetFirstSection2);
        deleteDestinationIcon4 = view.findViewById(R.id.deleteDestinationIcon4);
        deleteDestinationIcon4.setOnClickListener(this::resetSecondSection2);
        deleteDestinationIcon5 = view.findViewById(R.id.deleteDestinationIcon5);
        deleteDestinationIcon5.setOnClickListener(this::resetThirdSection);
        // The extra city fields also map a picked suggestion to an id through optionNames.
        sourceCity1.setOnItemClickListener(this::onFirstOptionSelected);
        sourceCity2.setOnItemClickListener(this::onSecondOptionSelected);
        sourceCity3.setOnItemClickListener(this::onThirdOptionSelected);
        sourceCity4.setOnItemClickListener(this::onFourthOptionSelected);
        sourceCity5.setOnItemClickListener(this::onFifthOptionSelected);
        destinationCity1.setOnItemClickListener(this::onSixthOptionSelected);
        destinationCity2.setOnItemClickListener(this::onFirstCodeSelected);
        destinationCity3.setOnItemClickListener(this::onFirstIndexSelected);
        destinationCity4.setOnItemClickListener(this::onSeventhOptionSelected);
        destinationCity5.setOnItemClickListener(this::onEighthOptionSelected);

        // Weight and material serve both the full and the part load
        dispatchSpinner = partLoadWeightSpinner = view.findViewById(R.id.dispatchSpinner);
        categorySpinner = cargoSpinner = view.findViewById(R.id.categorySpinner);
        dropLabel = view.findViewById(R.id.dropLabel);
        firstLabel2 = view.findViewById(R.id.firstLabel2);
        onItemSelected(dispatchSpinner, position -> {
            // Position 0 is the placeholder and gives 0; otherwise the id at the same index in
            // specialIds is stored as both pickupCode and pendingCount. The listener also fires
            // when an adapter is set, and truck types are fetched as soon as weight, body code and
            // material are all non-zero.
            pickupCode = pendingCount = position > 0 ? Integer.parseInt(specialIds.get(position)) : 0;
            weightLabel = specialNames.get(position);
            if (pickupCode != 0 && bodyTypeCode2 != 0 && bodyTypeCode != 0) {
                fetchItemList(pickupCode, bodyTypeCode2, bodyTypeCode);
            }
        });
        onItemSelected(categorySpinner, position -> {
            // The material id is stored as both bodyTypeCode and rateIndex, with the same
            // placeholder rule and fetch condition as the weight.
            bodyTypeCode = rateIndex = position > 0 ? Integer.parseInt(materialIdList.get(position)) : 0;
            material = materialNames.get(position);
            if (pickupCode != 0 && bodyTypeCode2 != 0 && bodyTypeCode != 0) {
                fetchItemList(pickupCode, bodyTypeCode2, bodyTypeCode);
            }
        });

        bodyTypeText = view.findViewById(R.id.bodyTypeText);
        // Tapping the body type label starts the one- or two-step body choice.
        bodyTypeText.setOnClickListener(this::onSubmitClick);
        bodyTypeError = view.findViewById(R.id.bodyTypeError);
        otherRequirementsField = needMoreField = view.findViewById(R.id.otherRequirementsField);
        thirdSpinner = view.findViewById(R.id.thirdSpinner);
        destinationLabel = view.findViewById(R.id.destinationLabel);
        onItemSelected(thirdSpinner, position -> {
            // Truck type id from thirdSpinnerIds, 0 for the placeholder row.
            truckTypeId = position > 0 ? Integer.parseInt(thirdSpinnerIds.get(position)) : 0;
            truckType = thirdSpinnerItems.get(position);
        });
        truckCountButton1 = view.findViewById(R.id.truckCountButton1);
        truckCountButton1.setOnClickListener(this::selectTruckCount1);
        // The second count button is also held as submitButton.
        truckCountButton2 = submitButton = view.findViewById(R.id.truckCountButton2);
        truckCountButton2.setOnClickListener(this::selectTruckCount2);
        truckCountButton3 = view.findViewById(R.id.truckCountButton3);
        truckCountButton3.setOnClickListener(this::selectTruckCount3);
        truckCountButton4 = view.findViewById(R.id.truckCountButton4);
        truckCountButton4.setOnClickListener(this::selectTruckCount4);
        truckCountButton5 = view.findViewById(R.id.truckCountButton5);
        truckCountButton5.setOnClickListener(this::selectTruckCount5);
        headerText = view.findViewById(R.id.headerText);

        // Dispatch date, a schedule of dates, or a flexible dispatch date
        dateMandatoryLabel = view.findViewById(R.id.dateMandatoryLabel);
        scheduleInfoText = view.findViewById(R.id.scheduleInfoText);
        firstDateIcon = view.findViewById(R.id.firstDateIcon);
        secondDateIcon = view.findViewById(R.id.secondDateIcon);
        // dateInputField and dateField are the same field, so the static pickers and this fragment
        // write one view.
        dateInputField = dateField = view.findViewById(R.id.dateInputField);
        dateInputField.setOnTouchListener(this::onFieldTouch);
        dateError = view.findViewById(R.id.dateError);
        pickupLabel = view.findViewById(R.id.pickupLabel);
        secondDateLabel = view.findViewById(R.id.secondDateLabel);
        weekDaysLayout = view.findViewById(R.id.weekDaysLayout);
        hintLabel = view.findViewById(R.id.hintLabel);
        chMonCheckBox = view.findViewById(R.id.chMonCheckBox);
        chMonCheckBox.setOnCheckedChangeListener(this::onFirstOptionChecked);
        chTueCheckBox = view.findViewById(R.id.chTueCheckBox);
        chTueCheckBox.setOnCheckedChangeListener(this::onSecondOptionChecked);
        chWedCheckBox = view.findViewById(R.id.chWedCheckBox);
        chWedCheckBox.setOnCheckedChangeListener(this::onThirdOptionChecked);
        chThuCheckBox = view.findViewById(R.id.chThuCheckBox);
        chThuCheckBox.setOnCheckedChangeListener(this::onFourthOptionChecked);
        chFriCheckBox = view.findViewById(R.id.chFriCheckBox);
        chFriCheckBox.setOnCheckedChangeListener(this::onFifthOptionChecked);
        chSatCheckBox = view.findViewById(R.id.chSatCheckBox);
        chSatCheckBox.setOnCheckedChangeListener(this::onSixthOptionChecked);
        chSunCheckBox = view.findViewById(R.id.chSunCheckBox);
        chSunCheckBox.setOnCheckedChangeListener(this::onSeventhOptionChecked);
        timeSpinner = view.findViewById(R.id.timeSpinner);
        clockText = view.findViewById(R.id.clockText);
        clockLayout = view.findViewById(R.id.clockLayout);
        hoursSpinner = view.findViewById(R.id.hoursSpinner);
        minutesSpinner = view.findViewById(R.id.minutesSpinner);
        // The static lists are filled only by the first instance.
        if (hourItems.isEmpty()) {
            for (int i = 1; i <= 24; i++) hourItems.add(String.valueOf(i));
            for (int i = 1; i <= 59; i++) minuteItems.add(String.valueOf(i));
        }
        // Each instance gets its own adapters over the shared static lists.
        hoursSpinner.setAdapter(new ArrayAdapter<>(hostActivity, R.layout.custom_spinner, hourItems));
        minutesSpinner.setAdapter(new ArrayAdapter<>(hostActivity, R.layout.custom_spinner, minuteItems));
        fullLoadRemarkField = view.findViewById(R.id.fullLoadRemarkField);
        preselectCheckBox = view.findViewById(R.id.preselectCheckBox);

        // Part load: cities with their pincodes, pickup type, date and remark
        dateSelectLayout = view.findViewById(R.id.dateSelectLayout);
        partLoadLayout = view.findViewById(R.id.partLoadLayout);
        // The origin field is also held as destLocationInput; picking an item copies the picked id
        // into all three origin id fields at once.
        originSuggestion = destLocationInput = view.findViewById(R.id.originSuggestion);
        originSuggestion.setOnItemClickListener((parent, v, position, id) -> {
            onPickupItemSelected(parent, v, position, id);
            partLoadSourceCityId = destLocationCityId = originPlaceIndex = pickupCode1;
        });
        // The destination field is also cityAutoComplete; its picked id goes into both part-load
        // destination ids.
        destinationAutoComplete = cityAutoComplete = view.findViewById(R.id.destinationAutoComplete);
        destinationAutoComplete.setOnItemClickListener((parent, v, position, id) -> {
            onDropItemSelected(parent, v, position, id);
            partLoadDestinationCityId = destinationPlaceIndex = destinationCityId;
        });
        destinationField = view.findViewById(R.id.destinationField);
        // Both pincode fields send a check to the server when they reach six characters.
        onPincodeTyped(destinationField, this::fetchSecondOptions);
        destPincodeInput = view.findViewById(R.id.destPincodeInput);
        onPincodeTyped(destPincodeInput, this::fetchThirdOptions);
        packingSpinner = view.findViewById(R.id.packingSpinner);
        // The packing position goes into both packingCode and dateOptionIndex.
        onItemSelected(packingSpinner, position -> packingCode = dateOptionIndex = position);
        partLoadPickupTypeError = view.findViewById(R.id.partLoadPickupTypeError);
        materialError2 = view.findViewById(R.id.materialError2);
        partLoadWeightError = view.findViewById(R.id.partLoadWeightError);
        loadingTypeSpinner = view.findViewById(R.id.loadingTypeSpinner);
        otherTypeInput = view.findViewById(R.id.otherTypeInput);
        pickupDateInput = view.findViewById(R.id.pickupDateInput);
        partLoadTimeSpinner = view.findViewById(R.id.partLoadTimeSpinner);
        partLoadMaterialRemarkField = view.findViewById(R.id.partLoadMaterialRemarkField);
        dateTypeGroup = view.findViewById(R.id.dateTypeGroup);
        dateTypeGroup.setOnCheckedChangeListener(this::onDateTypeChecked);
        dateOptionGroup = view.findViewById(R.id.dateOptionGroup);
        // The root view is captured so the option handler can find views outside the group.
        dateOptionGroup.setOnCheckedChangeListener((group, checkedId) -> onDateOptionChecked(view, group, checkedId));
        // Applies the initially checked date option once, since setting a listener doesn't fire
        // it; with no radio checked nothing changes.
        onDateOptionChecked(view, dateOptionGroup, dateOptionGroup.getCheckedRadioButtonId());
        // The post button validates the mode on screen: full load while isDateSelectMode is true,
        // part load otherwise.
        view.findViewById(R.id.post_load_button).setOnClickListener(v -> {
            if (isDateSelectMode) {
                validateAndSubmit();
            } else {
                validateLocationInputs();
            }
        });

        // The four lookups are sent together and may answer in any order; each fills its own lists
        // and spinner when it arrives.
        loadWeights();
        loadMaterials();
        loadCities();
        loadSpecialPreferences();
        return view;
    }

    /**
     * Reads a string argument as a number: '12' gives 12, while a missing value, '' or '-3' gives
     * 0. A digit string beyond int range still throws NumberFormatException.
     */
    private static int argumentNumber(Bundle args, String key) {
        String value = args.getString(key);
        return value == null || !value.matches("\\d+") ? 0 : Integer.parseInt(value);
    }

    /** Hands the name and the full address of the place chosen in the box to the action. */
    private static void onPlaceSelected(AutocompleteSupportFragment box, BiConsumer<String, String> action) {
        // Place-search errors are only printed; the stored fields keep their last values.
        box.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                action.accept(place.getName(), place.getAddress());
            }

            @Override
            public void onError(Status status) {
                System.out.println("Place search: " + status);
            }
        });
    }

    /**
     * Runs the action with the selected position; onNothingSelected is ignored, so a spinner left
     * with no selection keeps the last stored code.
     */
    private static void onItemSelected(Spinner spinner, IntConsumer action) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                action.accept(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** Checks a pincode with the server once all six digits are typed. */
    private static void onPincodeTyped(EditText field, Consumer<String> check) {
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check runs each time the text reaches exactly six characters, so deleting a
                // digit and typing it again sends another request.
                if (s.length() == 6) {
                    check.accept(s.toString());
                }
            }
        });
    }

    /**
     * Fetches the city list of the part-load city fields (the districts, the one full place list
     * the API serves). optionNames and optionIds are filled in the same order.
     */
    private void loadCities() {
        // The list is requested with the login id, like the weights lookup.
        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        JsonObject jsonObject = new ApiRequestBuilder().buildCheckRequest(loginId, lastLoginTime);
        ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.districts, jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Any status other than 200 goes to onFailure as an IOException, so the alert
                // reads 'Check your internet connection'.
                if (response.code() != 200) {
                    onFailure(call, new IOException(response.message() + " - " + response.code()));
                    return;
                }
                try {
                    JSONObject reply = new ApiRequestBuilder().decryptResponse(response.body());
                    // Here an invalid or unauthorised reply only shows the message; the user isn't
                    // logged out as in the other lookups.
                    if (!reply.getBoolean("IsValid") || !reply.getBoolean("IsAuthorisedUser")) {
                        Toast.makeText(hostActivity, reply.getString("Message"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    JSONArray cities = new JSONArray(reply.getString("Districts"));
                    // The lists are cleared and refilled in place so names and ids stay
                    // index-aligned.
                    optionNames.clear();
                    optionIds.clear();
                    for (int i = 0; i < cities.length(); i++) {
                        optionNames.add(cities.getJSONObject(i).getString("Name"));
                        optionIds.add(cities.getJSONObject(i).getInt("Id"));
                    }
                    // All twelve city fields get an adapter over the same name list.
                    for (MaterialAutoCompleteTextView field : new MaterialAutoCompleteTextView[]{originSuggestion, destinationAutoComplete,
                            sourceCity1, sourceCity2, sourceCity3, sourceCity4, sourceCity5,
                            destinationCity1, destinationCity2, destinationCity3, destinationCity4, destinationCity5}) {
                        field.setAdapter(new ArrayAdapter<>(hostActivity, R.layout.custom_spinner, optionNames));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                builder.setTitleText(t instanceof SocketTimeoutException ? "Connection Timeout" : "Check your internet connection");
                builder.setContentText(getString(R.string.error_msg));
                builder.setConfirmText(getString(R.string.ok));
                builder.setCancelText(getString(R.string.cancel));
                builder.showCancelButton(true);
                builder.setCancelClickListener(dialog -> hostActivity.finishAffinity());
                builder.setConfirmClickListener(dialog -> {
                    loadCities();
                    builder.dismissWithAnimation();
                });
                builder.show();
            }
        });
    }

    /**
     * Checking any weekday box hides the weekday hint; unchecking leaves it as it is.
     */
    private void onFirstOptionChecked(CompoundButton buttonView, boolean isChecked) {
        if( isChecked) hintLabel.setVisibility(View.GONE);
    }

    private void onSecondOptionChecked(CompoundButton buttonView, boolean isChecked) {
        if( isChecked) hintLabel.setVisibility(View.GONE);
    }

    private void onThirdOptionChecked(CompoundButton buttonView, boolean isChecked) {
        if( isChecked) hintLabel.setVisibility(View.GONE);
    }

    private void onFourthOptionChecked(CompoundButton buttonView, boolean isChecked) { if( isChecked) hintLabel.setVisibility(View.GONE);   }

    /**
     * Maps the picked suggestion's name to its id the way onPickupItemSelected does, without
     * hiding the keyboard; the other option handlers below work the same way.
     */
    private void onFirstOptionSelected(AdapterView<?> parent, View view, int position, long id) {
        String selectItem = (String) parent.getItemAtPosition(position);
        int index = optionNames.indexOf(selectItem);
        firstOptionId = optionIds.get(index);
    }

    private void onSecondOptionSelected(AdapterView<?> parent, View view, int position, long id) {
        String selectItem1 = (String) parent.getItemAtPosition(position);
        int index1 = optionNames.indexOf(selectItem1);
        secondOptionId = optionIds.get(index1);
    }

    private void onThirdOptionSelected(AdapterView<?> parent, View view, int position, long id) {
        String selectItem = (String) parent.getItemAtPosition(position);
        int index = optionNames.indexOf(selectItem);
        thirdOptionId = optionIds.get(index);
    }

    private void onFourthOptionSelected(AdapterView<?> parent, View view, int position, long id) {
        String selectItem = (String) parent.getItemAtPosition(position);
        int index = optionNames.indexOf(selectItem);
        fourthOptionId = optionIds.get(index);
    }

    private void onFifthOptionSelected(AdapterView<?> parent, View view, int position, long id) {
        String selectItem = (String) parent.getItemAtPosition(position);
        int index = optionNames.indexOf(selectItem);
        fifthOptionId = optionIds.get(index);
    }

    private void onSubmitClick(View view) {
        showBodyTypeDialog();
}

    private void onSixthOptionSelected(AdapterView<?> parent, View view, int position, long id) {
        String selectItem = (String) parent.getItemAtPosition(position);
        int index = optionNames.indexOf(selectItem);
        sixthOptionId = optionIds.get(index);
    }

    private void onSeventhOptionSelected(AdapterView<?> parent, View view, int position, long id) { String selectItem = (String) parent.getItemAtPosition(position);
        int index = optionNames.indexOf(selectItem);
        seventhOptionId = optionIds.get(index);
    }

    /**
     * Public static entry that lets code outside the class run the private confirmBodyType on a
     * given fragment.
     */
    public static void runConfirmBodyType(PostaLoad load, RadioButton firstButton, RadioButton secondButton,
            RadioButton thirdButton, RadioButton fourthButton, Dialog dialog, View view) {
        load.confirmBodyType(firstButton, secondButton, thirdButton, fourthButton, dialog, view);
    }

    private void onEighthOptionSelected(AdapterView<?> parent, View view, int position, long id) {
        String selectItem = (String) parent.getItemAtPosition(position);
        int index = optionNames.indexOf(selectItem);
        eighthOptionId = optionIds.get(index);
    }

    private void onFirstCodeSelected(AdapterView<?> parent, View view, int position, long id) {
        String selectItem = (String) parent.getItemAtPosition(position);
        int index = optionNames.indexOf(selectItem);
        firstCodeUnused = optionIds.get(index);
    }

    private void onFifthOptionChecked(CompoundButton buttonView, boolean isChecked) { if( isChecked) hintLabel.setVisibility(View.GONE);  }

    private void onFirstIndexSelected(AdapterView<?> parent, View view, int position, long id) {
        String selectItem = (String) parent.getItemAtPosition(position);
        int index = optionNames.indexOf(selectItem);
        firstSelectedIndex = optionIds.get(index);
    }

    /**
     * Same kind of entry for onSpecialRequirementOk.
     */
    public static void runConfirmSelection(PostaLoad load, RadioButton firstButton, RadioButton secondButton,
            RadioButton thirdButton, EditText text, String value, Dialog dialog, View view) {
        load.onSpecialRequirementOk(firstButton, secondButton, thirdButton, text, value, dialog, view);
    }

    /**
     * Stores the id of the picked name as purchaseId, replacing the value taken from the
     * arguments.
     */
    private void onPurchaseSelected(AdapterView<?> parent, View view, int position, long id) {
        String selectItem = (String) parent.getItemAtPosition(position);
        int index = optionNames.indexOf(selectItem);
        purchaseId = optionIds.get(index);
    }

    private void onNinthOptionSelected(AdapterView<?> parent, View view, int position, long id) {
        String selectItem = (String) parent.getItemAtPosition(position);
        int index = optionNames.indexOf(selectItem);
        ninthOptionId = optionIds.get(index);
    }

    private void onSixthOptionChecked(CompoundButton buttonView, boolean isChecked) {
        if( isChecked) hintLabel.setVisibility(View.GONE);
    }

    private void onSeventhOptionChecked(CompoundButton buttonView, boolean isChecked) { if( isChecked) hintLabel.setVisibility(View.GONE);    }



    /**
     * RecyclerView adapter for the picked schedule dates. It keeps the list it is given,
     * pendingDates, not a copy, so removing a row changes that static list too.
     */
    private static class DateListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {



        ArrayList<String> dates;
        private final LayoutInflater inflater;

        public DateListAdapter(Activity activity, ArrayList<String> dates) {
            inflater = LayoutInflater.from(activity);
            final ArrayList<String> DATES = dates;

            this.dates = DATES;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            DateViewHolder dateViewHolder = (DateViewHolder) holder;
            String dateString = dates.get(position);
            dateViewHolder.dateTextView.setText(dateString);
            // The position is captured at bind time; removeDate calls notifyDataSetChanged, which
            // rebinds every row, so each delete icon always carries its current position.
            dateViewHolder.deleteImage.setOnClickListener(view -> removeDate(position, view));

        }


        /**
         * Removes the date at the same index from the display list, dateSlots and dateList, which
         * the picker keeps sorted in the same order, then swaps the add and add-more buttons when
         * the list has become empty.
         */
        private void removeDate(int position, View view) {
            dates.remove(position);
            dateSlots.remove(position);
            dateList.remove(position);
            notifyDataSetChanged();
            if(dates.size()<=0){
                addDateButton.setVisibility(View.VISIBLE);
                addMoreDateButton.setVisibility(View.GONE);
            }else{
                addDateButton.setVisibility(View.GONE);
                addMoreDateButton.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.date_list_item, parent, false);
            return new DateViewHolder(v);
        }




        @Override
        public int getItemCount() {
            return dates.size();
        }


        static class DateViewHolder extends RecyclerView.ViewHolder {

            TextView dateTextView;

            ImageView deleteImage;


            public DateViewHolder(View itemView) {
                super(itemView);
                dateTextView = (TextView) itemView.findViewById(R.id.date_textview);
                deleteImage = (ImageView) itemView.findViewById(R.id.delete_date);

            }
        }
    }


    /**
     * Picker for schedule dates: each chosen date is added to the static lists unless already
     * present, the lists are sorted, and the dialog's list is redrawn.
     */
    public static class ScheduleDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        // Each comparator falls back to plain string order when a date can't be parsed
        private static int compareSlotDates(String one, String two) {
            DateFormat sdf = new SimpleDateFormat("MM dd yyyy");
            try {
                return sdf.parse(one).compareTo(sdf.parse(two));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return one.compareTo(two);
        }

        /**
         * Pending dates are day/month/year, so they need their own pattern; the unpadded values
         * still parse.
         */
        private static int comparePendingDates(String one, String two) {
            DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            try {
                return sdf.parse(one).compareTo(sdf.parse(two));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return one.compareTo(two);
        }

        private static int compareListDates(String one, String two) {
            DateFormat sdf = new SimpleDateFormat("MM dd yyyy");
            try {
                return sdf.parse(one).compareTo(sdf.parse(two));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return one.compareTo(two);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                    R.style.DialogTheme, this, year, month, day);
            DatePicker datePicker = dialog.getDatePicker();
            // Past days are blocked: the earliest selectable day is today.
            datePicker.setMinDate(c.getTimeInMillis());
            PrefsManager pref=new PrefsManager(getActivity());
            isSpecial = pref.getIsSpacial();
            isTruckOperatorPaid = pref.getIsTruckOperator();
            isTruckSupplierPaid = pref.getIsTruckSupplier();
            rollId = pref.getRollId();
            // Latest selectable day: two months ahead for a special user; six days ahead for a
            // paid truck operator or supplier or rollId 4; two months ahead otherwise. Opened on
            // day 10, a paid operator can pick up to day 16.
            if(isSpecial) {

                c.add(Calendar.MONTH, 2);
                datePicker.setMaxDate(c.getTimeInMillis());
            }else{

                if(isTruckOperatorPaid||isTruckSupplierPaid||rollId==4) {
                    c.add(Calendar.DATE, 6);
                    datePicker.setMaxDate(c.getTimeInMillis());
                }else {
                    c.add(Calendar.MONTH, 2);
                    datePicker.setMaxDate(c.getTimeInMillis());
                }

            }
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(0);
            c.set(year, month+1, day, 0, 0, 0);
            // DatePicker months start at 0, so month + 1 is written: month 0, day 5 gives '1 5 '
            // and the year. The main date field keeps this text until the schedule dialog's submit
            // replaces it.
            dateField.setText(month + 1 + " " + day + " " + year);
            currentDate = dateField.getText().toString();
            // The same date always gives the same string, so contains finds repeats and they are
            // refused with a toast.
            if (dateList.contains(currentDate)) {
                Toast.makeText(getActivity(), getString(R.string.same_date_not_added), Toast.LENGTH_SHORT).show();
            } else {
                dateList.add(currentDate);
                dateSlots.add(currentDate);
                pendingDates.add(day + "/" + (month+1) + "/" + year); // Display this string list in recycler after sorting
                // All three lists are sorted by date after each addition so their indexes line up;
                // an entry that doesn't parse falls back to string order.
                Collections.sort(dateSlots, (one, two) -> compareSlotDates(one, two));
                Collections.sort(pendingDates, (one, two) -> comparePendingDates(one, two));
                Collections.sort(dateList, (one, two) -> compareListDates(one, two));
                // A new adapter is attached to the static recycler, which belongs to the schedule
                // dialog opened last.
                dateAdapter = new DateListAdapter(getActivity(), pendingDates);
                dateRecycler.setAdapter(dateAdapter);
                dateRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
            }
            // Runs for refused repeats too, so the buttons match the list after every pick.
            if (dateSlots.size() >= 1) {
                addDateButton.setVisibility(View.GONE);
                addMoreDateButton.setVisibility(View.VISIBLE);

            }else{
                addDateButton.setVisibility(View.VISIBLE);
                addMoreDateButton.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Picker for the single dispatch date, with the same limits as the schedule picker; it reads
     * the limit flags from the default shared preferences by key.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {



        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                    R.style.DialogTheme, this, year, month, day);
            DatePicker datePicker = dialog.getDatePicker();
            datePicker.setMinDate(c.getTimeInMillis());
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            isSpecial = pref.getBoolean("IsSpacial", false);
            isTruckOperatorPaid = pref.getBoolean("IsTruckOperator", false);
            isTruckSupplierPaid = pref.getBoolean("IsTruckSupplier", false);
            rollId = pref.getInt("RollID", 0);
            if(isSpecial) {

                c.add(Calendar.MONTH, 2);
                datePicker.setMaxDate(c.getTimeInMillis());
            }else{

                if(isTruckOperatorPaid||isTruckSupplierPaid||rollId==4) {
                    c.add(Calendar.DATE, 6);
                    datePicker.setMaxDate(c.getTimeInMillis());
                }else {
                    c.add(Calendar.MONTH, 2);
                    datePicker.setMaxDate(c.getTimeInMillis());
                }

            }
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(0);
            c.set(year, month+1, day, 0, 0, 0);
            dateError.setVisibility(View.GONE);
            // The field is set twice: first to the spaced month-day-year form that dispatchDate
            // and currentDate copy from it, then to day/month/year for display. Month 2, day 9
            // stores '3 9 ' plus the year and shows '9/3/' plus the year.
            dateField.setText(month + 1 + " " + day + " " + year);
            dispatchDate = dateField.getText().toString();
            currentDate = dateField.getText().toString();
            dateField.setText(day + "/" + (month + 1) + "/" + year);

        }

    }

    CheckBox reserveCheckBox;
    Button submitButton3;
    String savedText = null;
    String pendingText = null;
    String extraText = null;


    /**
     * Payment-type dialog. It is an inner class, so its views are stored in the fragment's own
     * fields and it shares the fragment's progress dialog.
     */
    private class AddPaymentDialog extends Dialog {
        Context context;
        ArrayList<String> paymentTypeNames = new ArrayList<>();
        ArrayList<String> paymentTypeIds = new ArrayList<>();

        public AddPaymentDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.add_payment_detail_popup);

            // Initialize views
            firstSpinner = findViewById(R.id.spinnerUnit);
            submitButton3 = findViewById(R.id.buttonSubmit);
            cancelButton = findViewById(R.id.buttonCancel);
            otherPaymentField = findViewById(R.id.et_otherpayment);
            conditionErrorText = findViewById(R.id.tv_payment_Condition_error);

            // Fetch and display payment types
            loadPaymentTypes();

            // Handle spinner selection
            firstSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the placeholder and resets the choice to -1 and an empty name;
                    // any other position stores the item's id (not its position) and its name.
                    // Only the item at position 13 shows the free-text field.
                    if (position > 0) {
                        if (position == 13) {
                            otherPaymentField.setVisibility(View.VISIBLE);
                        } else {
                            otherPaymentField.setVisibility(View.GONE);
                        }
                        conditionErrorText.setVisibility(View.GONE);
                        lastSelectedPosition = Integer.parseInt(paymentTypeIds.get(position));
                        dropTimeText = paymentTypeNames.get(position);
                    } else {
                        lastSelectedPosition = -1;
                        dropTimeText = "";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });

            submitButton3.setOnClickListener(this::onSubmitClicked);
            cancelButton.setOnClickListener(this::onCancelClicked);
        }

        /**
         * Inside the dialog, the unqualified call resolves to the dialog's own validateAndSubmit,
         * not the fragment's method of the same name.
         */
        private void onSubmitClicked(View v) {
            validateAndSubmit();
        }

        private void onCancelClicked(View v) {
            dismiss();
        }


        /**
         * Needs a chosen type; for id 15 the free text must also be non-empty and at least 5
         * characters after trimming, so 'cash' with 4 fails.
         */
        private void validateAndSubmit() {
            conditionErrorText.setError(null);
            otherPaymentField.setError(null);
            View focusView = null;
            boolean cancel = false;


            if (lastSelectedPosition < 0) {
                conditionErrorText.setVisibility(View.VISIBLE);
                focusView = conditionErrorText;
                cancel = true;
            }


            if (lastSelectedPosition == 15) {
                if (TextUtils.isEmpty(Objects.requireNonNull(otherPaymentField.getText()).toString().trim())) {
                    otherPaymentField.setError(getString(R.string.payment_field_is_empty));
                    focusView = otherPaymentField;
                    cancel = true;
                } else if (otherPaymentField.getText().toString().trim().length() < 5) {
                    otherPaymentField.setError(getString(R.string.Required_minimum_character));
                    focusView = otherPaymentField;
                    cancel = true;
                }
            }

            if (cancel) {
                focusView.requestFocus();
            } else {
                submitPayment();
            }

        }

        /**
         * Posts the chosen payment type with loadIdentifier and the free text. dismiss() at the
         * end runs right after the request is queued, so the dialog closes before the reply comes;
         * the reply is shown by toast or alert.
         */
        private void submitPayment() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(hostActivity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));

            if (!requireActivity().isFinishing()) {
                progressDialog.show();
            }

            String companyId = AppUtil.prefs.getLoginId();
            String userId = AppUtil.prefs.getUserId();

            String otherPaymentType = Objects.requireNonNull(otherPaymentField.getText()).toString().trim();

            ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
            JsonObject requestBody = requestBuilder.buildLoadPostPaymentRequest(
                    companyId, userId, loadIdentifier, lastSelectedPosition, otherPaymentType);

            ApiService apiService = ApiClient.getInstance().create(ApiService.class);

            apiService.post(ConfigForAPIURL.addLoadPostPaymentType, requestBody).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    JsonObject myResponse = response.body();
                    try {
                        // Saved or not, the server's message is shown; an unauthorised user is
                        // logged out and the task finished.
                        if (response.code() == 200) {
                            ApiRequestBuilder decryptBuilder = new ApiRequestBuilder();
                            JSONObject responseData = decryptBuilder.decryptResponse(myResponse);

                            boolean isValid = responseData.getBoolean("IsValid");

                            if (isValid) {
                                boolean isAuthorised = responseData.getBoolean("IsAuthorisedUser");

                                if (isAuthorised) {
                                    boolean isSaved = responseData.getBoolean("IsSaved");

                                    if (isSaved) {
                                        String message = responseData.getString("Message");
                                        Toast.makeText(hostActivity, message, Toast.LENGTH_LONG).show();
                                        dismiss();
                                    } else {
                                        String errorMessage = responseData.getString("Message");
                                        Toast.makeText(hostActivity, errorMessage, Toast.LENGTH_LONG).show();
                                    }
                                } else {

                                        AppUtil.logoutUser(hostActivity);
                                        String message = responseData.getString("Message");
                                        Toast.makeText(hostActivity, message, Toast.LENGTH_SHORT).show();
                                        hostActivity.finishAffinity();

                                }
                            } else {
                                String errorMessage = responseData.getString("Message");
                                Toast.makeText(hostActivity, errorMessage, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Non-200: the OK listener finishes the activity and the Cancel
                            // listener sends the payment again.
                            final AlertDialogBuilder alertDialog = new AlertDialogBuilder(hostActivity, 1);
                            alertDialog.setTitleText(response.message() + " - " + response.code());
                            alertDialog.setMessage(getString(R.string.error_msg));
                            alertDialog.setPositiveButton(getString(R.string.ok));
                            alertDialog.setNegativeButton(getString(R.string.cancel));
                            alertDialog.showCancelButton(true);
                            alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    hostActivity.finish();
                                }
                            });
                            alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    submitPayment();
                                    alertDialog.closeDialog();
                                }
                            });
                            alertDialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Failures: OK finishes the task, Cancel sends the payment again; the timeout
                    // test comes before the IOException one.
                    if (t instanceof SocketTimeoutException) {
                        // Connection timeout error
                        final AlertDialogBuilder alertDialog = new AlertDialogBuilder(hostActivity, 1);
                        alertDialog.setTitleText("Connection Timeout");
                        alertDialog.setMessage(getString(R.string.error_msg));
                        alertDialog.setPositiveButton(getString(R.string.ok));
                        alertDialog.setNegativeButton(getString(R.string.cancel));
                        alertDialog.showCancelButton(true);
                        alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                hostActivity.finishAffinity();
                            }
                        });
                        alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                submitPayment();
                                alertDialog.closeDialog();
                            }
                        });
                        alertDialog.show();
                    } else if (t instanceof NoConnectionError) {
                        final AlertDialogBuilder alertDialog = new AlertDialogBuilder(hostActivity, 1);
                        alertDialog.setTitleText("Check your internet connection");
                        alertDialog.setMessage(getString(R.string.error_msg));
                        alertDialog.setPositiveButton(getString(R.string.ok));
                        alertDialog.setNegativeButton(getString(R.string.cancel));
                        alertDialog.showCancelButton(true);
                        alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                hostActivity.finishAffinity();
                            }
                        });
                        alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                submitPayment();
                                alertDialog.closeDialog();
                            }
                        });
                        alertDialog.show();
                    } else if (t instanceof IOException) {
                        // Generic network error
                        final AlertDialogBuilder alertDialog = new AlertDialogBuilder(hostActivity, 1);
                        alertDialog.setTitleText("Check your internet connection");
                        alertDialog.setMessage(getString(R.string.error_msg));
                        alertDialog.setPositiveButton(getString(R.string.ok));
                        alertDialog.setNegativeButton(getString(R.string.cancel));
                        alertDialog.showCancelButton(true);
                        alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                hostActivity.finishAffinity();
                            }
                        });
                        alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                submitPayment();
                                alertDialog.closeDialog();
                            }
                        });
                        alertDialog.show();
                    } else if (call.isCanceled()) {
                        // Call was cancelled forcefully
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        final AlertDialogBuilder alertDialog = new AlertDialogBuilder(hostActivity, 1);
                        alertDialog.setTitleText("Network Error : " + t.getLocalizedMessage());
                        alertDialog.setMessage(getString(R.string.error_msg));
                        alertDialog.setPositiveButton(getString(R.string.ok));
                        alertDialog.setNegativeButton(getString(R.string.cancel));
                        alertDialog.showCancelButton(true);
                        alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                hostActivity.finishAffinity();
                            }
                        });
                        alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                submitPayment();
                                alertDialog.closeDialog();
                            }
                        });
                        alertDialog.show();
                    }
                }
            });

            dismiss();
        }
        /**
         * Loads the payment types when the dialog is created, with a 'Select' placeholder at index
         * 0 and id '0', then fills the spinner.
         */
        private void loadPaymentTypes() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(hostActivity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));

            if (!requireActivity().isFinishing()) {
                progressDialog.show();
            }

            String companyId = AppUtil.prefs.getLoginId();
            String userId = AppUtil.prefs.getUserId();

            ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
            JsonObject requestBody = requestBuilder.buildVerifyRequest(companyId, userId);

            ApiService apiService = ApiClient.getInstance().create(ApiService.class);

            apiService.post(ConfigForAPIURL.loadPostsPaymentType, requestBody).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    JsonObject myResponse = response.body();
                    try {
                        if (response.code() == 200) {
                            ApiRequestBuilder decryptBuilder = new ApiRequestBuilder();
                            JSONObject responseData = decryptBuilder.decryptResponse(myResponse);

                            boolean isValid = responseData.getBoolean("IsValid");

                            if (isValid) {
                                boolean isAuthorised = responseData.getBoolean("IsAuthorisedUser");

                                if (isAuthorised) {
                                    paymentTypeNames = new ArrayList<>();
                                    paymentTypeIds = new ArrayList<>();

                                    JSONArray paymentTypesArray = new JSONArray(responseData.getString("LoadPostPaymentType"));

                                    paymentTypeNames.add("Select");
                                    paymentTypeIds.add("0");

                                    for (int i = 0; i < paymentTypesArray.length(); i++) {
                                        JSONObject item = paymentTypesArray.getJSONObject(i);
                                        paymentTypeNames.add(item.getString("Name"));
                                        paymentTypeIds.add(item.getString("Id"));
                                    }

                                    populateSpinner();
                                } else {
                                    AppUtil.logoutUser(hostActivity);
                                    String message = responseData.getString("Message");
                                    Toast.makeText(hostActivity, message, Toast.LENGTH_SHORT).show();
                                    hostActivity.finishAffinity();
                                }
                            } else {
                                String errorMessage = responseData.getString("Message");
                                Toast.makeText(hostActivity, errorMessage, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Non-200: OK finishes the task and Cancel loads the types again.
                            final AlertDialogBuilder alertDialog = new AlertDialogBuilder(hostActivity, 1);
                            alertDialog.setTitleText(response.message() + " - " + response.code());
                            alertDialog.setMessage(getString(R.string.error_msg));
                            alertDialog.setPositiveButton(getString(R.string.ok));
                            alertDialog.setNegativeButton(getString(R.string.cancel));
                            alertDialog.showCancelButton(true);
                            alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    hostActivity.finishAffinity();
                                }
                            });
                            alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadPaymentTypes();
                                    alertDialog.closeDialog();
                                }
                            });
                            alertDialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (t instanceof SocketTimeoutException) {
                        // Connection timeout error
                        final AlertDialogBuilder alertDialog = new AlertDialogBuilder(hostActivity, 1);
                        alertDialog.setTitleText("Connection Timeout");
                        alertDialog.setMessage(getString(R.string.error_msg));
                        alertDialog.setPositiveButton(getString(R.string.ok));
                        alertDialog.setNegativeButton(getString(R.string.cancel));
                        alertDialog.showCancelButton(true);
                        alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                hostActivity.finishAffinity();
                            }
                        });
                        alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadPaymentTypes();
                                alertDialog.closeDialog();
                            }
                        });
                        alertDialog.show();
                    } else if (t instanceof NoConnectionError) {
                        final AlertDialogBuilder alertDialog = new AlertDialogBuilder(hostActivity, 1);
                        alertDialog.setTitleText("Check your internet connection");
                        alertDialog.setMessage(getString(R.string.error_msg));
                        alertDialog.setPositiveButton(getString(R.string.ok));
                        alertDialog.setNegativeButton(getString(R.string.cancel));
                        alertDialog.showCancelButton(true);
                        alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                hostActivity.finishAffinity();
                            }
                        });
                        alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadPaymentTypes();
                                alertDialog.closeDialog();
                            }
                        });
                        alertDialog.show();
                    } else if (t instanceof IOException) {
                        // Generic network error
                        final AlertDialogBuilder alertDialog = new AlertDialogBuilder(hostActivity, 1);
                        alertDialog.setTitleText("Check your internet connection");
                        alertDialog.setMessage(getString(R.string.error_msg));
                        alertDialog.setPositiveButton(getString(R.string.ok));
                        alertDialog.setNegativeButton(getString(R.string.cancel));
                        alertDialog.showCancelButton(true);
                        alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                hostActivity.finishAffinity();
                            }
                        });
                        alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadPaymentTypes();
                                alertDialog.closeDialog();
                            }
                        });
                        alertDialog.show();
                    } else if (call.isCanceled()) {
                        // Call was cancelled forcefully
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        final AlertDialogBuilder alertDialog = new AlertDialogBuilder(hostActivity, 1);
                        alertDialog.setTitleText("Network Error : " + t.getLocalizedMessage());
                        alertDialog.setMessage(getString(R.string.error_msg));
                        alertDialog.setPositiveButton(getString(R.string.ok));
                        alertDialog.setNegativeButton(getString(R.string.cancel));
                        alertDialog.showCancelButton(true);
                        alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                hostActivity.finishAffinity();
                            }
                        });
                        alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadPaymentTypes();
                                alertDialog.closeDialog();
                            }
                        });
                        alertDialog.show();
                    }
                }
            });

        }

        /**
         * Fills the spinner; a preferred transporter with the preselect box checked gets position
         * 8 selected, which runs the selection listener for that item.
         */
        private void populateSpinner() {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(hostActivity, R.layout.custom_spinner, paymentTypeNames);
            firstSpinner.setAdapter(adapter);
            if (hasPreferredTransporter && preselectCheckBox.isChecked()) {
                int preferredTransporterPosition = 8;
                firstSpinner.setSelection(preferredTransporterPosition);
            }
        }
    }

}
