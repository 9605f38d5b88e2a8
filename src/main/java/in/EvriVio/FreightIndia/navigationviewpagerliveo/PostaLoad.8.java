package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import in.EvriVio.FreightIndia.R;

import toast.ToastHelper;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.session.PrefsManager;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class PostaLoad extends Fragment {

    public Button submitButton2;
    Context context;

    //UI
    LinearLayout destinationLayout1, destinationLayout2, destinationLayout3, destinationLayout4,
            sourceCityOne, sourceCityTwo, footerLayout, destCityView;

    MaterialAutoCompleteTextView autoCompleteField;

    TextView sourceCityErrorFour, bodyTypeError, destCityError;

    String codeText,balanceQuantity;
    CheckBox firstCheckBox, secondCheckBox;
    Button specialButton;

    TextView hintLabel, firstLabel, detailsLabel;


    ImageView headerIcon, cargoIcon, addSourceCityButton;

    Spinner firstSpinner;

    ProgressDialog progressDialog;

    //Variables
    int count=0;
    String requestedTruckCount  ="1";
    ArrayList<Integer> optionIds = new ArrayList<Integer>();
    ArrayList<String> optionNames = new ArrayList<String>();
    AddPaymentDialog forgotPasswordDialog;


    static TextView dateError;



    // This is the recycler view with the list of dates
    private static RecyclerView dateRecycler;
    private static DateListAdapter dateAdapter;

    private static Button
            addDateButton,
            addMoreDateButton;
    /**
     * The pickers write to this static field, so it must be assigned before either picker is
     * shown.
     */
    public static EditText dateField;

    /**
     * These three lists are static and shared by every instance and both date pickers; they keep
     * one entry per chosen date in matching order.
     */
    static final ArrayList<String> dateSlots = new ArrayList<>();
    static final ArrayList<String> pendingDates = new ArrayList<>();
    static final ArrayList<String> dateList = new ArrayList<>();
    public static String dispatchDate = "";
    public static String currentDate = "";
    static boolean isSpecial = false, isTruckOperatorPaid = false, isTruckSupplierPaid = false;
    static int rollId = 0;
    int firstOptionId = 0, secondOptionId = 0, firstCode = 0, firstCodeUnused, thirdOptionId, fourthOptionId,
            fifthOptionId, sixthOptionId, seventhOptionId, eighthOptionId, firstSelectedIndex, purchaseId,
            ninthOptionId;
    String firstSelection = null, secondSelection = null;

    TextView destinationCityErrorOne,destinationCityErrorTwo, destinationCityErrorThree;
    MaterialEditText destPincodeInput, detailsInput;

    ImageView deleteDestinationCity1;

    ImageView deleteSourceCity5;

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the context after detach keeps later callbacks from using a detached activity.
        context = null;
    }

    /**
     * Checking an option only hides the hint; unchecking never shows it again.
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
     * optionNames and optionIds are parallel lists, so a label's index gives its id. A label
     * missing from optionNames yields index -1 and get throws.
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
     * Static entry point that forwards the chosen body-type buttons, the dialog and the view to
     * this fragment's instance method.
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
        // The id found for this spinner is stored in firstCodeUnused, not firstCode.
        firstCodeUnused = optionIds.get(index);
    }

    private void onFifthOptionChecked(CompoundButton buttonView, boolean isChecked) { if( isChecked) hintLabel.setVisibility(View.GONE);  }

    private void onFirstIndexSelected(AdapterView<?> parent, View view, int position, long id) {
        String selectItem = (String) parent.getItemAtPosition(position);
        int index = optionNames.indexOf(selectItem);
        firstSelectedIndex = optionIds.get(index);
    }

    /**
     * Static entry point that forwards the radio buttons, the text field, the value, the dialog
     * and the view to this fragment's instance method.
     */
    public static void runConfirmSelection(PostaLoad load, RadioButton firstButton, RadioButton secondButton,
            RadioButton thirdButton, EditText text, String value, Dialog dialog, View view) {
        load.confirmSelection(firstButton, secondButton, thirdButton, text, value, dialog, view);
    }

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
     * Lists the chosen schedule dates; each row's delete icon removes that date from every date
     * list.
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
            dateViewHolder.deleteImage.setOnClickListener(view -> removeDate(position, view));

        }


        /**
         * The adapter holds the same list object as pendingDates, so this removal empties the
         * shown row. dateSlots and dateList are sorted by the same dates, so the same index names
         * the same date in all three lists, and all three must lose that index together.
         */
        private void removeDate(int position, View view) {
            dates.remove(position);
            dateSlots.remove(position);
            dateList.remove(position);
            // Rebinding every row gives each remaining delete icon its new position; without it a
            // row's listener would keep the index it had before this removal.
            notifyDataSetChanged();
            // Once the last date is gone, only the first add button is offered again.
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
            DateViewHolder dateViewHolder = new DateViewHolder(v);
            return dateViewHolder;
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
     * Picks a schedule date and adds it to the shared date lists unless that day is already there.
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
            // The minimum date is set before c is moved forward below, because the same Calendar
            // is reused for the maximum date.
            datePicker.setMinDate(c.getTimeInMillis());
            PrefsManager pref=new PrefsManager(getActivity());
            // These role flags are kept in static fields, so every other user of them sees the
            // values read here.
            isSpecial = pref.getIsSpacial();
            isTruckOperatorPaid = pref.getIsTruckOperator();
            isTruckSupplierPaid = pref.getIsTruckSupplier();
            rollId = pref.getRollId();
            // Special accounts may pick up to two months ahead; paid truck operators or suppliers,
            // or role 4, only six days ahead; everyone else two months.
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
            // The picker's month is zero-based, so a pick of March 5 arrives as month 2 and is
            // shown as "3 5 <year>".
            c.set(year, month+1, day, 0, 0, 0);
            dateField.setText(month + 1 + " " + day + " " + year);
            // This "M d yyyy" text is the key for the duplicate check, so the same day picked
            // twice is refused with a toast.
            currentDate = dateField.getText().toString();
            if (dateList.contains(currentDate)) {
                ToastHelper.makeText(getActivity(), getString(R.string.same_date_not_added), Toast.LENGTH_SHORT).show();
            } else {
                dateList.add(currentDate);
                dateSlots.add(currentDate);
                pendingDates.add(day + "/" + (month+1) + "/" + year); // Display this string list in recycler after sorting
                // The three lists are sorted by date after every insert so that index i refers to
                // the same day in each; the display list uses "d/M/yyyy", the other two "M d
                // yyyy".
                Collections.sort(dateSlots, (one, two) -> compareSlotDates(one, two));
                Collections.sort(pendingDates, (one, two) -> comparePendingDates(one, two));
                Collections.sort(dateList, (one, two) -> compareListDates(one, two));
                // A new adapter is attached on each accepted date, and it shares pendingDates
                // rather than a copy.
                dateAdapter = new DateListAdapter(getActivity(), pendingDates);
                dateRecycler.setAdapter(dateAdapter);
                dateRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
            }
            // The buttons follow dateSlots, so a refused duplicate leaves them unchanged.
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
     * Picks a single dispatch date and shows it in dateField.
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
            // Unlike the schedule picker, this dialog reads the same flags from default
            // SharedPreferences under these keys, falling back to false and 0.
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
            // A chosen date clears any earlier date error.
            dateError.setVisibility(View.GONE);
            dateField.setText(month + 1 + " " + day + " " + year);
            // dispatchDate and currentDate take the "M d yyyy" form before the field is rewritten
            // to "d/M/yyyy" for display, so this order must stay.
            dispatchDate = dateField.getText().toString();
            currentDate = dateField.getText().toString();
            dateField.setText(day + "/" + (month + 1) + "/" + year);

        }

    }
}
