package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.AppUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

public class PostRegisterTruck extends Activity {
    /**
     * These are static because the static DatePickerFragment writes through them. They point at
     * the views of the most recently created instance and must be assigned in onCreate before a
     * date can be set.
     */
    public static EditText dateEditText;
    public static String formattedDate = "";
    RadioGroup radioGroup;
    int radioSelection = 0;
    int sourceCityId = 0;
    int destinationCityId = 0;
    LinearLayout parent;
    TextView daysErrorView;
    static TextView dateError;
    TextView weightError, truckTypeError;
    MaterialEditText licenseInput, driverName, mobileInput, companyNameInput, capacityInput;
    ArrayList<Integer> cityIds = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<>();
    ArrayList<String> weightNames = new ArrayList<>();
    ImageButton actionButton;
    ArrayList<String> weightIds = new ArrayList<>();
    ArrayList<String> truckTypeNames = new ArrayList<String>();
    ArrayList<String> truckTypeIds = new ArrayList<String>();

    int selectedCategory, selectedVehicle;
    Spinner weightSpinner;
    Spinner truckTypeSpinner;
    MaterialAutoCompleteTextView fromCityInput;
    MaterialAutoCompleteTextView cityInput;
    CheckBox mondayCheckBox, mondayCheckBox2, roadPermitCheckBox,
            thursdayCheckBox, fridayCheckBox, fridayCheckBox2, saturdayCheckBox;
    ProgressBar progressBar;
    JsonArray availableDays = new JsonArray();
    /**
     * These two flags track the radio mode: a date is needed in mode 0, week days in mode 2, and
     * neither in mode 1.
     */
    boolean dateRequired = true;
    boolean daysRequired = false;

    public void showDatePicker() {

        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "Date Picker");


    }


    private void onRadioOptionChanged(RadioGroup group, int selection) {


        View radioButton = radioGroup.findViewById(selection);
        int checkedIndex = radioGroup.indexOfChild(radioButton);
        // The branch is chosen by the button's position among the RadioGroup's children, not by
        // its id, so reordering the buttons in the layout changes which mode each one selects.
        switch (checkedIndex) {
            // Index 0 requires a date. Unlike the other branches, it leaves dateError's visibility
            // as it is.
            case 0:
                dateEditText.setVisibility(View.VISIBLE);
                parent.setVisibility(View.GONE);
                radioSelection = 0;
                dateRequired = true;
                daysRequired = false;
                // Clearing the boxes fires the day listeners with false, which change nothing.
                mondayCheckBox.setChecked(false);
                mondayCheckBox2.setChecked(false);
                roadPermitCheckBox.setChecked(false);
                thursdayCheckBox.setChecked(false);
                fridayCheckBox.setChecked(false);
                fridayCheckBox2.setChecked(false);
                saturdayCheckBox.setChecked(false);

                break;
            case 1:
                dateEditText.setVisibility(View.GONE);
                parent.setVisibility(View.GONE);
                dateError.setVisibility(View.GONE);
                radioSelection = 1;
                dateRequired = false;
                daysRequired = false;

                mondayCheckBox.setChecked(false);
                mondayCheckBox2.setChecked(false);
                roadPermitCheckBox.setChecked(false);
                thursdayCheckBox.setChecked(false);
                fridayCheckBox.setChecked(false);
                fridayCheckBox2.setChecked(false);
                saturdayCheckBox.setChecked(false);
                break;
            // Index 2 requires week days and keeps any boxes already ticked.
            case 2:
                dateEditText.setVisibility(View.GONE);
                parent.setVisibility(View.VISIBLE);
                dateError.setVisibility(View.GONE);
                radioSelection = 2;
                dateRequired = false;
                daysRequired = true;

                break;
        }
    }

    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();

            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dateDialog = new DatePickerDialog(getActivity(),
                    DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);
            DatePicker datePicker = dateDialog.getDatePicker();
            // The earliest date is the current moment, so today stays selectable. The six days
            // added below make the latest date one week out, counting today.
            datePicker.setMinDate(c.getTimeInMillis());
            // Only today and the next six days can be picked
            c.add(Calendar.DAY_OF_MONTH, 6);
            datePicker.setMaxDate(c.getTimeInMillis());
            return dateDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(0);
            c.set(year, month, day, 0, 0, 0);

            // DatePicker months are zero-based, so one is added. The text is first written in "M d
            // yyyy" form and read back into formattedDate, then replaced by the "d/M/yyyy" display
            // form. For example, day 5 with month index 2 in year Y gives formattedDate "3 5 Y"
            // and shows "5/3/Y". These two forms must match the two SimpleDateFormat patterns in
            // onCreate.
            dateEditText.setText((month + 1) + " " + day + " " + year);
            formattedDate = dateEditText.getText().toString();
            month = month + 1;
            dateEditText.setText(day + "/" + month + "/" + year);
            dateError.setVisibility(View.GONE);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.post_register_truck);

        actionButton = (ImageButton) findViewById(R.id.btnImage);
        actionButton.setOnClickListener(this::onBackClicked);
        // load form data


        loadFormData();
        // Both extras must be present and hold integer text. A missing extra throws
        // NullPointerException and non-numeric text throws NumberFormatException, ending onCreate.
        selectedCategory = Integer.parseInt(Objects.requireNonNull(getIntent().getStringExtra("weightId")));
        selectedVehicle = Integer.parseInt(Objects.requireNonNull(getIntent().getStringExtra("truckTypeId")));

        dateEditText = (EditText) findViewById(R.id.date);
        final Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("d/M/yyyy");
        String date = dateFormat.format(calendar.getTime());
        dateEditText.setText(date);
        dateFormat = new SimpleDateFormat("M d yyyy");
        formattedDate = dateFormat.format(calendar.getTime());
        daysErrorView = (TextView) findViewById(R.id.truckPostWeekDaysError);
        parent = (LinearLayout) findViewById(R.id.weekDaysLL);

        mondayCheckBox = (CheckBox) findViewById(R.id.chSun);
        mondayCheckBox2 = (CheckBox) findViewById(R.id.chMon);
        roadPermitCheckBox = (CheckBox) findViewById(R.id.chTue);
        thursdayCheckBox = (CheckBox) findViewById(R.id.chWed);
        fridayCheckBox = (CheckBox) findViewById(R.id.chThu);
        fridayCheckBox2 = (CheckBox) findViewById(R.id.chFri);
        saturdayCheckBox = (CheckBox) findViewById(R.id.chSat);
        parent.setVisibility(View.GONE);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener((group, selectedOption) -> onRadioOptionChanged(group, selectedOption));
        mondayCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onSundayChecked(buttonView, isChecked));
        mondayCheckBox2.setOnCheckedChangeListener((buttonView, isChecked) -> onMondayChecked(buttonView, isChecked));
        roadPermitCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onTuesdayChecked(buttonView, isChecked));
        thursdayCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onWednesdayChecked(buttonView, isChecked));
        fridayCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onThursdayChecked(buttonView, isChecked));
        fridayCheckBox2.setOnCheckedChangeListener((buttonView, isChecked) -> onFridayChecked(buttonView, isChecked));
        saturdayCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onSaturdayChecked(buttonView, isChecked));

        dateError = (TextView) findViewById(R.id.truckPostDateError);
        truckTypeError = (TextView) findViewById(R.id.truckPostTruckType);
        weightError = (TextView) findViewById(R.id.truckPostWeight);
        companyNameInput = (MaterialEditText) findViewById(R.id.STATE);
        mobileInput = (MaterialEditText) findViewById(R.id.VNO);
        licenseInput = (MaterialEditText) findViewById(R.id.NO);
        // vehicleNo must be non-null and at least 4 characters long, or substring throws. "AB12XY"
        // splits into "AB", "12" and "XY" across the three disabled fields.
        companyNameInput.setText(Objects.requireNonNull(getIntent().getStringExtra("vehicleNo")).substring(0, 2));
        companyNameInput.setTextColor(Color.BLACK);
        companyNameInput.setEnabled(false);
        mobileInput.setText(Objects.requireNonNull(getIntent().getStringExtra("vehicleNo")).substring(2, 4));
        mobileInput.setTextColor(Color.BLACK);
        mobileInput.setEnabled(false);
        licenseInput.setText(Objects.requireNonNull(getIntent().getStringExtra("vehicleNo")).substring(4));
        licenseInput.setTextColor(Color.BLACK);
        licenseInput.setEnabled(false);
        //////////Driver////////
        driverName = (MaterialEditText) findViewById(R.id.Driver);
        driverName.setText(getIntent().getStringExtra("driverName"));
        driverName.setTextColor(Color.BLACK);
        driverName.setEnabled(false);
        //////////Mobile Number////////
        capacityInput = (MaterialEditText) findViewById(R.id.MNO);
        capacityInput.setText(getIntent().getStringExtra("number"));
        capacityInput.setTextColor(Color.BLACK);
        capacityInput.setEnabled(false);

        weightSpinner = (Spinner) findViewById(R.id.PTWeight);
        weightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                weightError.setVisibility(View.GONE);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        ((Button) findViewById(R.id.TSubmit)).setOnClickListener((view) -> hideKeyboardAndValidate(view));


        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        truckTypeSpinner = (Spinner) findViewById(R.id.truckTypespinner);

        // Truck  Source City
        fromCityInput = (MaterialAutoCompleteTextView) findViewById(R.id.postatruckSourceCity);
        // AutoCompleteTextView applies a threshold of 1 for any value of 0 or below.
        fromCityInput.setThreshold(0);
        // One adapter over cityNames serves both city fields, so they always show the same list.
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(this, android.R.layout.simple_expandable_list_item_1, cityNames);
        fromCityInput.setAdapter(adapter);
        fromCityInput.setOnItemClickListener((adapterView, view, position, id) -> onSourceCitySelected(adapterView, view, position, id));

        //  DestinationCity

        cityInput = (MaterialAutoCompleteTextView) findViewById(R.id.postatruckDestinationCity);
        cityInput.setThreshold(0);

        cityInput.setAdapter(adapter);
        cityInput.setOnItemClickListener((adapterView, view, position, id) -> onDestinationCitySelected(adapterView, view, position, id));
        dateEditText.setOnTouchListener((view, motionEvent) -> onTouchUp(view, motionEvent));
        loadWeights();
        // This replaces the listener set earlier on the same spinner; only this one is active.
        weightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // Position 0 is not looked up in weightIds. Choosing it removes the truck type
                    // choices instead. weightIds must stay index-aligned with the spinner's
                    // entries.
                    if (position > 0) {
                        weightError.setVisibility(View.GONE);
                        selectedCategory = Integer.parseInt(weightIds.get(position));
                        loadTruckTypes();
                    } else if (position == 0) {
                        truckTypeSpinner.setAdapter(null);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void onDestinationCitySelected(AdapterView adapterView, View view, int position, long id) {
        // The clicked position refers to the filtered suggestion list, so the id is found by name
        // in cityNames instead. This relies on cityNames and cityIds being parallel. A duplicate
        // name resolves to its first entry, and a name missing from the list gives index -1, which
        // throws. Typing without picking a suggestion leaves the id unchanged.
        String selectedOption = (String) adapterView.getItemAtPosition(position);
        int index = cityNames.indexOf(selectedOption);
        destinationCityId = cityIds.get(index);
    }

    private void onSundayChecked(CompoundButton buttonView, boolean isChecked) {
        // Ticking any day hides the week-day error. Unticking never shows it again.
        if (isChecked)
            daysErrorView.setVisibility(View.GONE);

    }

    private void onMondayChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            daysErrorView.setVisibility(View.GONE);
    }

    private void onTuesdayChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            daysErrorView.setVisibility(View.GONE);
    }

    private void onWednesdayChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            daysErrorView.setVisibility(View.GONE);
    }

    private void onThursdayChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            daysErrorView.setVisibility(View.GONE);
    }

    private void onFridayChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            daysErrorView.setVisibility(View.GONE);
    }

    private void onSaturdayChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            daysErrorView.setVisibility(View.GONE);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onSourceCitySelected(AdapterView adapterView, View view, int position, long id) {
        // This uses the same name-based lookup and the same rules as onDestinationCitySelected.
        String selectedOption = (String) adapterView.getItemAtPosition(position);
        int index = cityNames.indexOf(selectedOption);
        sourceCityId = cityIds.get(index);
    }


}
