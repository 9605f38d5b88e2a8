package in.EvriVio.FreightIndia.Activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import app.session.PrefsManager;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import transporter.Transporter;

/**
 * Activity to view/edit the details of an existing freight.
 */
public class EditFreightDetail extends FragmentActivity {

    Button addMoreButton, secondButton;
    ImageButton imageButton;
    MaterialEditText contractNoField, fieldTwo, fieldThree;
    MaterialAutoCompleteTextView autoCompleteField, toCityField;
    Spinner materialSpinner, weightSpinner, truckTypeSpinner, freightForSpinner, statusSpinner;
    TextView fromLabel, weightError, toLabel, dateLabel;
    ArrayList<String> cityNames = new ArrayList<>();
    ArrayList<String> materialIds = new ArrayList<>();
    ArrayList<String> weightIds = new ArrayList<>();
    ArrayList<String> truckTypeIds = new ArrayList<>();
    int loadQuantity = 0, minLength = 0, maxLength = 0;
    TextView prefTransView;
    ArrayList<Transporter> transporters = new ArrayList<>();
    ArrayList<Integer> freightIds = new ArrayList<>();
    transporter.TransporterPickerDialog helper;
    TextView multiSelectErrorView;
    static TextView applicableToError;
    static TextView applicableForError;
    /**
     * These are static so the static picker fragments below can reach them; each onCreate points
     * them at the current views.
     */
    static EditText applicableForEdit;
    static EditText applicableToEdit;
    static String applicableForValue;
    static String applicableToValue;
    public static long applicableToMinDate;
    int loadState = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.edit_freight_detail);
        // The shared prefs are created only once and reused if they already exist.
        if (AppUtil.prefs == null)
        {
            AppUtil.prefs = new PrefsManager(this);
        }
        loadInitialData();
        //1. Contract No
        contractNoField = findViewById(R.id.contractNo);
        // An exact "NA" contract number is shown as an empty field.
        if(getIntent().getStringExtra("ContractNo").matches("NA"))
        {
            contractNoField.setText("");
        } else
        {
            contractNoField.setText(getIntent().getStringExtra("ContractNo"));
        }
        contractNoField.setEnabled(false);
        contractNoField.setTextColor(Color.BLACK);
        //2. Rate.
        fieldTwo = findViewById(R.id.rate);
        fieldTwo.setText(getIntent().getStringExtra("Amount"));
        //3. Remarks.
        fieldThree = findViewById(R.id.remark);
        fieldThree.setText(getIntent().getStringExtra("Remark"));
        fieldThree.setEnabled(false);
        fieldThree.setTextColor(Color.BLACK);
        //Header Icon.
        imageButton = findViewById(R.id.btnImage);
        imageButton.setOnClickListener(view -> closeActivity(view));
        //4. City auto complete.
        autoCompleteField = (MaterialAutoCompleteTextView) findViewById(R.id.from);
        autoCompleteField.setText(getIntent().getStringExtra("FromCity"));
        autoCompleteField.setEnabled(false);
        autoCompleteField.setTextColor(Color.BLACK);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_expandable_list_item_1, cityNames);
        autoCompleteField.setThreshold(0);
        autoCompleteField.setAdapter(arrayAdapter);
        autoCompleteField.setOnItemClickListener((adapterView, view, i, l) -> onOriginItemSelected(adapterView, view, i, l));
        //5. Destination auto complete view.
        toCityField = (MaterialAutoCompleteTextView) findViewById(R.id.to);
        toCityField.setText(getIntent().getStringExtra("ToCity"));
        toCityField.setEnabled(false);
        toCityField.setTextColor(Color.BLACK);
        toCityField.setThreshold(0);
        // Both city fields share one adapter, so both suggest from the same cityNames list.
        toCityField.setAdapter(arrayAdapter);
        toCityField.setOnItemClickListener((adapterView, view, i, l) -> onDestinationItemSelected(adapterView, view, i, l));
        //6. Type of material spinner.
        materialSpinner = (Spinner) findViewById(R.id.materialTypeSpinner);
        fromLabel = (TextView) findViewById(R.id.materialTypeError);
        //7. weight spinner.
        weightSpinner = (Spinner) findViewById(R.id.weightSpinner);
        weightError = (TextView) findViewById(R.id.weightError);
        //8. Type of truck spinner.
        truckTypeSpinner = (Spinner) findViewById(R.id.truckTypeSpinner);
        toLabel = (TextView) findViewById(R.id.truckTypeError);
        loadMaterials();
        loadWeights();
        //9. Material spinner listener.
        materialSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // materialIds must line up with the spinner entries, because the selected position
                // indexes into it.
                loadQuantity = Integer.parseInt(materialIds.get(i));
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        //10. Weight spinner listener.
        weightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                minLength = Integer.parseInt(weightIds.get(i));
                // A weight id of 0 clears the truck types. Any other id reloads the truck types
                // for that weight.
                if (minLength != 0) {
                    loadTruckTypes();
                } else {
                    truckTypeSpinner.setAdapter(null);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        //11. Type of truck spinner listener.
        truckTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 of the truck type spinner maps to maxLength 0 instead of reading
                // truckTypeIds.
                if (i != 0) {
                    maxLength = Integer.parseInt(truckTypeIds.get(i));
                } else
                {
                    maxLength = 0;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        //12. Freight for spinner.
        freightForSpinner = (Spinner) findViewById(R.id.freightForSpinner);
        // The FreightFor extra is a spinner position as text, e.g. "2". requireNonNull throws if
        // it is missing, and a non-numeric value throws NumberFormatException.
        freightForSpinner.setSelection(Integer.parseInt(Objects.requireNonNull(getIntent().getStringExtra("FreightFor"))));
        dateLabel = (TextView) findViewById(R.id.freightForError);
        //13. Status spinner.
        statusSpinner = (Spinner) findViewById(R.id.statusSpinner);
        // IsActive true selects position 0 and false selects position 1. A missing extra counts as
        // false.
        int isActive = getIntent().getBooleanExtra("IsActive",false) ? 0 : 1;
        statusSpinner.setSelection(isActive);
        statusSpinner.setEnabled(false);
        //14. Applicable for.
        applicableForEdit = (EditText) findViewById(R.id.applicableFor);
        String start = getIntent().getStringExtra("ApplicableFromDate");
        // Incoming dates look like "2024-03-15T10:30". Only the date part is shown below.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        Date startDate = null;
        Date endDate = null;
        try {
            startDate = dateFormat.parse(start);
            Calendar mydate = Calendar.getInstance();
            mydate.setTime(startDate);
            startDate = mydate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The field shows "15 Mar 2024", and the stored value is "3 15 2024" in the same form the
        // pickers produce.
        dateFormat = new SimpleDateFormat("dd MMM yyyy");
        DateFormat newDateFormat = new SimpleDateFormat("M d yyyy");
        applicableForEdit.setText(dateFormat.format(startDate));
        applicableForValue = newDateFormat.format(startDate);
        applicableForError = (TextView) findViewById(R.id.applicableForError);
        applicableForEdit.setOnTouchListener((view,motionEvent) -> onApplicableForTouch(view, motionEvent));
        //15. Applicable to.
        applicableToEdit = (EditText) findViewById(R.id.applicableTo);
        start = getIntent().getStringExtra("ApplicableToDate");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        try {
            endDate = dateFormat.parse(start);
            Calendar mydate = Calendar.getInstance();
            mydate.setTime(endDate);
            endDate = mydate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dateFormat = new SimpleDateFormat("dd MMM yyyy");
        newDateFormat = new SimpleDateFormat("M d yyyy");
        applicableToEdit.setText(dateFormat.format(endDate));
        applicableToValue = newDateFormat.format(endDate);
        applicableToError = (TextView) findViewById(R.id.applicableToError);
        applicableToEdit.setOnTouchListener((view,motionEvent) -> onApplicableToTouch(view, motionEvent));
        //15. Preferred transporter.
        loadTransporters();
        prefTransView =  findViewById(R.id.prefTransSpinner);
        // Disabled, so the click listener set below does not fire while the view stays disabled.
        prefTransView.setEnabled(false);
        prefTransView.setTextColor(Color.BLACK);
        multiSelectErrorView = (TextView) findViewById(R.id.prefTransError);
        prefTransView.setOnClickListener(view -> onPrefTransClicked(view));
        //16. Add More & submit buttons.
        addMoreButton = (Button) findViewById(R.id.btnAddMore);
        addMoreButton.setOnClickListener(view -> onAddMoreClicked(view));
        secondButton = (Button) findViewById(R.id.btnSubmit);
        secondButton.setOnClickListener(view -> onSubmitClicked(view));
    }

    private void closeActivity(View view)
    {
        finish();
    }

    private void onAddMoreClicked(View view)
    {
        addMoreFreight();
    }

    private void onSubmitClicked(View view)
    {
        submitFreight();
    }

    public static class ApplicableForPickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // The picker opens on today's date. Calendar months are 0-based here, as
            // DatePickerDialog expects.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), 5, this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            java.util.Calendar mDate= Calendar.getInstance();
            // Clears the milliseconds, which set() below leaves as they were.
            mDate.setTimeInMillis(0);
            // From here on month is 1-based: the picker gives March as 2, and it becomes 3 for the
            // texts below.
            mDate.set(year, ++month, day, 0, 0, 0);
            java.util.Date dNew= mDate.getTime();
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);
            df.format(dNew);

            applicableForError.setVisibility(View.GONE);
            applicableForEdit.setText(month + " " + day + " " + year);
            // The value is read back before the text is replaced, so applicableForValue keeps the
            // "M d yyyy" form (e.g. "3 15 2024") while the field shows "15/3/2024".
            applicableForValue = applicableForEdit.getText().toString();
            applicableForEdit.setText(day + "/" + month + "/" + year);

            // The chosen start date becomes the earliest date of the "applicable to" picker
            String dateString = applicableForValue;
            DateFormat formatter ;
            Date dateObject = null ;
            // This pattern has to match the text built above; "3 15 2024" parses to 15 March 2024
            // at local midnight.
            formatter = new SimpleDateFormat("M d yyyy");
            try {
                dateObject = formatter.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The chosen start date becomes the earliest date the "applicable to" picker allows.
            applicableToMinDate = dateObject.getTime();
            // The end date can be edited once a start date has been chosen.
            applicableToEdit.setEnabled(true);
        }
    }

    // Fragment class to show date picker
    public static class ApplicableToPickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // As in the start picker, this opens on today, with a 0-based month.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), 5, this, year, month, day);
            // The "applicable to" picker starts no earlier than the chosen start date.
            // applicableToMinDate stays 0 until a start date is picked in this process.
            dialog.getDatePicker().setMinDate(applicableToMinDate);
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            java.util.Calendar mDate= Calendar.getInstance();
            mDate.setTimeInMillis(0);
            mDate.set(year, ++month, day, 0, 0, 0);
            java.util.Date dNew= mDate.getTime();
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);
            df.format(dNew);

            applicableToError.setVisibility(View.GONE);
            applicableToEdit.setText(month + " " + day + " " + year);
            // As in the start picker, the value keeps "M d yyyy" and the field then shows
            // "d/M/yyyy".
            applicableToValue = applicableToEdit.getText().toString();
            applicableToEdit.setText(day + "/" + month + "/" + year);
        }
    }

}
