package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import toast.ToastHelper;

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

/**
 * Fragment for posting a load. It holds form state for up to six source and six destination
 * places, the truck body choice, dispatch dates and payment details. The body type and special
 * requirement dialogs write into the static fields, and those fields decide which item list is
 * fetched.
 */
public class PostaLoad extends Fragment {

    int count =0;
    ArrayList<String>nameList=new ArrayList<>();
    /**
     * These static fields are shared by every instance of this fragment and outlive any single
     * one. A new instance sees whatever an earlier one left here.
     */
    private static DateListAdapter dateAdapter;
    private static RecyclerView dateRecycler;
    private static Button addDateButton;
    private static Button addMoreDateButton;
    int bodyTypeCode=0;
    int pickupCode=0;
    int bodyTypeCode2=0;
    static {
        // Loads the native library when the class is first loaded. If it cannot be found, the
        // class fails to initialise and the fragment cannot be created.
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
    public static EditText dateInputField;
    CheckBox preselectCheckBox;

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
    String weightLabel;
    AutocompleteSupportFragment sourceCityFragment1,sourceCityFragment2,sourceCityFragment3,sourceCityFragment4,sourceCityFragment5,sourceCityFragment6;
    AutocompleteSupportFragment destinationCityFragment1,destinationCityFragment2,destinationCityFragment3,destinationCityFragment4,destinationCityFragment5,destinationCityFragment6;
    TextView clockText;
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
     * Static, so a value chosen here stays until it is overwritten, even after the fragment is
     * recreated. showBodyTypeDialog reads bodyType to preselect a button.
     */
    public static String dispatchDate="";
    public static String currentDate="";
    public static String pickupDate="";
    public static String bodyType="";
    public static String bodyDetail="";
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
    static TextView dateError;
    LinearLayout sourceCityLayout1,sourceCityLayout2,sourceCityLayout3,sourceCityLayout4,sourceCityLayout5,sourceCityLayout6;
    LinearLayout destinationCityLayout1,destinationCityLayout2,destinationCityLayout3,destinationCityLayout4,destinationCityLayout5,destinationCityLayout6;
    ImageView addSourceCityButton;
    ImageView addDestinationCityButton;
    /**
     * Static flags and accountType are shared across all instances of the fragment, like the date
     * and body fields above.
     */
    static boolean hasPreferredTransporter=false,isSubscribed=false,isPremium=false;
    static int accountType=0;
    String dispatchTime,toCityId;
    Button truckCountButton1,truckCountButton2,truckCountButton3,truckCountButton4,truckCountButton5;
    String material,weight,date,time,rateType,paymentMode,remarks;
    int rateIndex;
    /**
     * Defaults to one truck until another count is picked.
     */
    String requestedTruckCount="1";
    int truckTypeId;
    int materialTypeId,packingTypeId,selectedTruckIndex;
    int sourceRegionId1,sourceRegionId2,sourceRegionId3,sourceRegionId4,sourceRegionId5;
    int destinationRegionId1,destinationRegionId2,destinationRegionId3,destinationRegionId4,destinationRegionId5;
    Context context;
    AddPaymentDialog forgotPasswordDialog;
    ProgressDialog progressDialog;
    JsonArray sourceRequest,destRequest;
    Spinner timeSpinner,categorySpinner,dispatchSpinner,thirdSpinner,partLoadWeightSpinner;
    ArrayList<Integer>optionIds=new ArrayList<>();
    ArrayList<String>optionNames=new ArrayList<>();
    int originPlaceIndex=0,destinationCityId=0;
    String truckType;
    String fromCity;
    int dispatchOptionIndex=0;
    LinearLayout destCityView;
    Button cancelButton;
    JsonArray gson=new JsonArray();
    boolean dispatchEnabled=true,dateFilled=false;
    ImageView cargoIcon,deleteSourceCity1,deleteSourceCity2,deleteSourceCity3,deleteSourceCity4,deleteSourceCity5;
    ImageView deleteDestinationIcon1,deleteDestinationIcon2,deleteDestinationIcon3,deleteDestinationIcon4,deleteDestinationIcon5;
    boolean isNewPost=true;
    int slotIndex=0;
    boolean destPincodeValid=false,sourcePincodeValid=false;
    MaterialEditText fullLoadRemarkField;
    TextView detailsLabel,hintLabel,conditionErrorText;
    MaterialEditText destinationWeightField1,destinationWeightField2,destinationWeightField3,destinationWeightField4,destinationWeightField5,partLoadMaterialRemarkField;
    TextView dateMandatoryLabel;
    MaterialEditText sourceWeightField2,sourceWeightField5;
    MaterialAutoCompleteTextView autoCompleteField;
    int sourceSelectionIndex=0,destinationSelectionIndex=0,lastSelectedPosition=-1;
    TextView dateHint;
    LinearLayout dateSelectLayout,containerLayout,dateLayout;
    int purchaseId=0;
    Activity hostActivity=null;
    boolean isEditing=false,isUpdateMode=false;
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
     * bodyTypeCode2 holds both the body kind (codeFourth, codeFifth, codeSixth) and the open body
     * detail (codeStart, codeSecond, codeThird). Choosing container therefore overwrites any
     * earlier half or full body choice.
     */
    private void onContainerChecked(Button okButton,RadioButton openBodyRadioButton,RadioButton containerRadioButton,RadioButton flatBedRadioButton,RadioButton dalaBodyRadioButton,CompoundButton buttonView, boolean isChecked){
        if(isChecked){
            bodyType=getString(R.string.container);
            bodyTypeCode2=AppUtil.RequestCodes.codeFourth;
            okButton.setText(getString(R.string.submit));
            // The other three buttons are unchecked by hand so the four behave as one exclusive
            // choice. Their listeners then run with isChecked false and do nothing.
            // setChecked(true) on a button that is already checked fires no listener, so this
            // cannot loop.
            openBodyRadioButton.setChecked(false);containerRadioButton.setChecked(true);flatBedRadioButton.setChecked(false);dalaBodyRadioButton.setChecked(false);
        }
    }

    private void onFlatBedChecked(Button okButton,RadioButton openBodyRadioButton,RadioButton containerRadioButton,RadioButton flatBedRadioButton,RadioButton dalaBodyRadioButton,CompoundButton buttonView, boolean isChecked){
        if(isChecked){
            bodyType=getString(R.string.flat_bed);
            bodyTypeCode2=AppUtil.RequestCodes.codeFifth;
            okButton.setText(getString(R.string.submit));
            openBodyRadioButton.setChecked(false);containerRadioButton.setChecked(false);flatBedRadioButton.setChecked(true);dalaBodyRadioButton.setChecked(false);
        }
    }

    private void onTrailerDalaChecked(Button okButton,RadioButton openBodyRadioButton,RadioButton containerRadioButton,RadioButton flatBedRadioButton,RadioButton dalaBodyRadioButton,CompoundButton buttonView, boolean isChecked){
        if(isChecked){
            bodyType=getString(R.string.trailer_dala_body);
            bodyTypeCode2=AppUtil.RequestCodes.codeSixth;
            okButton.setText(getString(R.string.submit));
            openBodyRadioButton.setChecked(false);containerRadioButton.setChecked(false);flatBedRadioButton.setChecked(false);dalaBodyRadioButton.setChecked(true);
        }
    }

    private void onSpecialRequirementOk(RadioButton fullBodyRadioButton,RadioButton halfBodyRadioButton,RadioButton noPreferenceRadioButton,EditText edittext,String bodyTypeName,Dialog d,View v){
        // If none of the three is checked, the dependent spinner is cleared and disabled, and the
        // dialog stays open until a choice is made.
        if(!fullBodyRadioButton.isChecked()&&!halfBodyRadioButton.isChecked()&&!noPreferenceRadioButton.isChecked()){
            thirdSpinner.setAdapter(null);
            thirdSpinner.setEnabled(false);
            ToastHelper.makeText(hostActivity,getString(R.string.please_select_atleast_one_body_type),0).show();
        }
        else{
            // The free text from the dialog is kept in the static field and copied to the form
            // field, so reopening the form shows it.
            otherRequirements=edittext.getText().toString();
            otherRequirementsField.setText(otherRequirements);
            // For example, name "X" and detail "Y" are shown as "X (Y)".
            bodyTypeText.setText(bodyTypeName+" ("+bodyDetail+")");
            // A zero code means that choice has not been made yet. The item list is fetched only
            // once all three codes are set. Otherwise the dialog still closes, but bodyTypeError
            // stays as it was.
            if(pickupCode!=0&&bodyTypeCode2!=0&&bodyTypeCode!=0){
                bodyTypeError.setVisibility(View.GONE);
                fetchItemList(pickupCode,bodyTypeCode2,bodyTypeCode);
            }
            // Dismissed only on a valid choice, after the form has been updated.
            d.dismiss();
        }
    }

    /**
     * A row tap sets the same values as onFullBodyChecked. The setChecked(true) below fires that
     * handler, which repeats the assignments, so the order of the two does not matter.
     */
    private void selectFullBody(RadioButton halfBodyRadioButton,RadioButton fullBodyRadioButton,RadioButton noPreferenceRadioButton,View v){
        bodyDetail=getString(R.string.full_body);
        bodyTypeCode2=AppUtil.RequestCodes.codeThird;
        halfBodyRadioButton.setChecked(false);fullBodyRadioButton.setChecked(true);noPreferenceRadioButton.setChecked(false);
    }

    final void showForgotPasswordDialog()
    {
        forgotPasswordDialog = new AddPaymentDialog(hostActivity);
        forgotPasswordDialog.setTitle("Forgot Password");
        forgotPasswordDialog.show();
        // Together with the next line, this stops the dialog from closing on back press or on an
        // outside touch.
        forgotPasswordDialog.setCancelable(false);
        forgotPasswordDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = forgotPasswordDialog.getWindow();
        // Window attributes are copied after show() so the dialog's own settings are kept and only
        // width and height change.
        lp.copyFrom(window.getAttributes());
//This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
    /**
     * Same values as onHalfBodyChecked, so a row tap and a button tap leave the same state.
     */
    private void selectHalfBody(RadioButton halfBodyRadioButton,RadioButton fullBodyRadioButton,RadioButton noPreferenceRadioButton,View v){
        bodyTypeCode2=AppUtil.RequestCodes.codeSecond;
        bodyDetail=getString(R.string.half_body);
        halfBodyRadioButton.setChecked(true);fullBodyRadioButton.setChecked(false);noPreferenceRadioButton.setChecked(false);
    }

    /**
     * Same values as onNoPreferenceChecked. codeStart is the code for no preference.
     */
    private void selectNoPreference(RadioButton halfBodyRadioButton,RadioButton fullBodyRadioButton,RadioButton noPreferenceRadioButton,View v){
        bodyTypeCode2=AppUtil.RequestCodes.codeStart;
        bodyDetail=getString(R.string.no_preference);
        halfBodyRadioButton.setChecked(false);fullBodyRadioButton.setChecked(false);noPreferenceRadioButton.setChecked(true);
    }
    private void populateBodyTypeSpinner(){
        ArrayAdapter<String>dispatchAdapter=new ArrayAdapter<String>(hostActivity,R.layout.custom_spinner,materialNames);
        categorySpinner.setAdapter(dispatchAdapter);
        if(bodyTypeCode!=0){
            // Relies on materialIdList holding ids in the same order as materialNames, so an index
            // found in one list selects the matching name in the other.
            int index=materialIdList.indexOf(String.valueOf(bodyTypeCode));
            categorySpinner.setSelection(index);
        }
    }
    /**
     * Only a check fires this. Unchecks caused by the sibling handlers arrive with isChecked false
     * and are ignored.
     */
    private void onHalfBodyChecked(RadioButton halfBodyRadioButton,RadioButton fullBodyRadioButton,RadioButton noPreferenceRadioButton,CompoundButton buttonView, boolean isChecked){
        if(isChecked){
            bodyDetail=getString(R.string.half_body);
            bodyTypeCode2=AppUtil.RequestCodes.codeSecond;
            halfBodyRadioButton.setChecked(true);
            fullBodyRadioButton.setChecked(false);noPreferenceRadioButton.setChecked(false);
        }
    }

    private void showDatePicker2() {
        DialogFragment newFragment = new ScheduleDatePickerFragment();
        // Uses the platform fragment manager because ScheduleDatePickerFragment is shown as an
        // android.app DialogFragment, not an androidx one.
        newFragment.show(hostActivity.getFragmentManager(), "Date Picker");
    }


    private void showBodyTypeDialog(){

        Dialog d = new Dialog(hostActivity, R.style.MyDialog);
        // Must come before setContentView, because the platform rejects window feature requests
        // once content has been set.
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

        // String.matches compares the whole string against the resource text read as a regular
        // expression, so resource text with regex symbols would not match itself. The three detail
        // codes also select open body, because they are only set once the open body kind has been
        // chosen.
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
        // The listener gets this fragment and the dialog, so it can update the form and close the
        // dialog itself.
        okButton.setOnClickListener(new BodyTypeOkListener(this,openBodyRadioButton,containerRadioButton,flatBedRadioButton,dalaBodyRadioButton,d));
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
     * Sets codeThird, which showSpecialRequirementDialog and showBodyTypeDialog both read back to
     * preselect full body and open body.
     */
    private void onFullBodyChecked(RadioButton halfBodyRadioButton,RadioButton fullBodyRadioButton,RadioButton noPreferenceRadioButton,CompoundButton buttonView, boolean isChecked){

        if(isChecked){
            bodyDetail=getString(R.string.full_body);
            bodyTypeCode2=AppUtil.RequestCodes.codeThird;
            halfBodyRadioButton.setChecked(false);fullBodyRadioButton.setChecked(true);noPreferenceRadioButton.setChecked(false);
        }

    }

    final void populateLoadSpinner(){

        // Re-enables the spinner, which onSpecialRequirementOk disables when no body detail was
        // chosen.
        thirdSpinner.setEnabled(true);
        ArrayAdapter<String>dispatchAdapter=new ArrayAdapter<String>(hostActivity,R.layout.custom_spinner,thirdSpinnerItems);
        thirdSpinner.setAdapter(dispatchAdapter);
    }

    private void showSpecialRequirementDialog(String bodyDetail){
        Dialog d = new Dialog(hostActivity, R.style.MyDialog);
        // Must come before setContentView for the same reason as in showBodyTypeDialog.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView (R.layout.special_requirement_popup);
        LinearLayout fullBodyLL=d.findViewById(R.id.fullBodyLL);
        LinearLayout halfBodyLL=d.findViewById(R.id.halfBodyLL);
        LinearLayout noPreferenceLL=d.findViewById(R.id.noPreferenceLL);

        final RadioButton halfBodyRadioButton= d.findViewById(R.id.halfBodyRadioButton);
        final RadioButton fullBodyRadioButton= d.findViewById(R.id.fullBodyRadioButton);
        final RadioButton noPreferenceRadioButton= d.findViewById(R.id.noPreferenceRadioButton);
        final EditText edittext=d.findViewById(R.id.other_requirements);

        // this.bodyDetail is the static field, because the parameter has the same name. The
        // parameter itself is only handed to the OK listener.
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
        // The detail text passed in goes to the OK listener, while the preselection below reads
        // the static field.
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

}
