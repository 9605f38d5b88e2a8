package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.broker.ShipmentData;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import in.EvriVio.FreightIndia.R;
import java.util.ArrayList;
import java.util.List;

public class MyTrip extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    Context context;
    Toolbar toolbar;
    MaterialEditText filterFieldTwo;
    MaterialEditText filterFieldFive;
    MaterialEditText contactNameEditText;
    MaterialEditText contactNumberEditText;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView emptyTextView;
    FloatingActionButton fab;
    ProgressDialog progressDialog;
    FilterDialog filterDialog;
    MaterialAutoCompleteTextView fromCityField;
    MaterialAutoCompleteTextView destinationCityField;
    Spinner statusSpinner;
    List<ShipmentData> trips = new ArrayList<>();
    /**
     * sourceFilter holds the last accepted vehicle number. destinationFilter holds the combination
     * just typed.
     */
    String sourceFilter = "", destinationFilter = "", companyNameFilter = "";
    /**
     * pageIndex is the numeric part of the trip id, or 0 when none is set. selectedDate2 keeps the
     * id as typed.
     */
    int pageIndex = 0;
    String selectedDate2 = null;
    /**
     * A city id of 0 means no city was picked from the suggestions.
     */
    int fromCityId = 0;
    int destinationCityId = 0;
    /**
     * cityIds and cityNames are parallel lists, with the same index for the same city.
     */
    ArrayList<Integer> cityIds = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<>();
    int fromIndex = 0;
    int toIndex = 0;
    boolean hasLoaded = false;
    MaterialEditText companyNameField;
    Activity activity = null;
    ArrayList<String> fromCities, statusNames;
    private RecyclerView loadboardRecyclerView;
    private LoadboardAdapter adapter;
    /**
     * These are static, so they are shared by every MyTrip instance and dateField points at the
     * most recently created dialog's view.
     */
    public static String selectedDate;
    public static EditText dateField;

    /**
     * Edits the fragment's own filter fields directly, so state set here outlives the dialog.
     */
    private class FilterDialog extends Dialog {
        Button applyButton, clearButton;

        FilterDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // requestWindowFeature must run before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.my_trip_filter);
            progressBar = findViewById(R.id.progress_bar);
            filterFieldFive = findViewById(R.id.tripId);
            // A nonzero pageIndex means a trip id was applied earlier, so its typed text is
            // restored with the cursor at the end.
            if (pageIndex != 0) {
                filterFieldFive.setText(selectedDate2);
                filterFieldFive.setSelection(filterFieldFive.getText().length());
            }
            fromCityField = findViewById(R.id.sourceCity);
            // AutoCompleteTextView treats a threshold below 1 as 1, so suggestions start after the
            // first character.
            fromCityField.setThreshold(0);
            ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_expandable_list_item_1, cityNames);
            fromCityField.setAdapter(cityAdapter);
            fromCityField.setOnItemClickListener((parent, view, position, id) -> onSourceCitySelected(parent, view, position, id));
            destinationCityField = findViewById(R.id.destinationCity);
            destinationCityField.setThreshold(0);
            // Both city fields share one adapter over cityNames.
            destinationCityField.setAdapter(cityAdapter);
            destinationCityField.setOnItemClickListener((parent, view, position, id) -> onDestinationCitySelected(parent, view, position, id));
            companyNameField = findViewById(R.id.companyName);
            companyNameField.setText(companyNameFilter);
            filterFieldTwo = findViewById(R.id.vP1);
            contactNameEditText = findViewById(R.id.vP2);
            contactNumberEditText = findViewById(R.id.vP3);
            fromCities = new ArrayList<String>();
            statusNames = new ArrayList<String>();
            statusSpinner = findViewById(R.id.truckStatusSpinner);
            fetchTruckStatus();
            statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // Position 0 is treated as no status. fromCities must hold an integer string
                    // at every other position, or parseInt throws NumberFormatException.
                    if (position > 0) {
                        fromIndex = Integer.parseInt(fromCities.get(position));
                        // toIndex remembers the chosen position so setupTruckStatusSpinner can
                        // restore it when the dialog is built again.
                        toIndex = position;
                    } else {
                        toIndex = 0;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // sourceFilter is split back into the three vehicle fields at fixed offsets: 2 chars,
            // then 2, then the rest. For example, "MH12AB1234" gives "MH", "12", "AB1234". The
            // string "null" counts as no filter.
            if (!(sourceFilter == null || sourceFilter.isEmpty() || sourceFilter.equals("null"))) {
                if (sourceFilter.length() == 2) {
                    filterFieldTwo.setText(sourceFilter.substring(0, 2));
                    filterFieldTwo.setSelection(filterFieldTwo.getText().length());
                } else if (sourceFilter.length() == 4) {
                    filterFieldTwo.setText(sourceFilter.substring(0, 2));
                    filterFieldTwo.setSelection(filterFieldTwo.getText().length());

                    contactNameEditText.setText(sourceFilter.substring(2, 4));
                    contactNameEditText.setSelection(contactNameEditText.getText().length());

                } else {
                    filterFieldTwo.setText(sourceFilter.substring(0, 2));
                    filterFieldTwo.setSelection(filterFieldTwo.getText().length());

                    contactNameEditText.setText(sourceFilter.substring(2, 4));
                    contactNameEditText.setSelection(contactNameEditText.getText().length());

                    contactNumberEditText.setText(sourceFilter.substring(4));
                    contactNumberEditText.setSelection(contactNumberEditText.getText().length());
                }
            }
            applyButton = findViewById(R.id.btnSearch);
            applyButton.setOnClickListener((view) -> onSearchClick(view));
            clearButton = findViewById(R.id.btnClear);
            clearButton.setOnClickListener((view) -> resetFilters(view));
            dateField = findViewById(R.id.date);
            dateField.setOnTouchListener((view, event) -> onDateFieldTouch(view, event));
            // Cancelling discards every filter, not just the unsaved edits, and reloads the
            // unfiltered list.
            filterDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    pageIndex = 0;
                    selectedDate2 = null;
                    companyNameFilter = "";
                    fromIndex = 0;
                    toIndex = 0;
                    fromCityId = 0;
                    destinationCityId = 0;
                    sourceFilter = "";
                    selectedDate = null;
                    filterFieldFive.setText("");
                    fromCityField.setText("");
                    destinationCityField.setText("");
                    statusSpinner.setSelection(0);
                    companyNameField.setText("");
                    filterFieldTwo.setText("");
                    contactNameEditText.setText("");
                    contactNumberEditText.setText("");
                    dateField.setText("");
                    if (trips.size() != 0) {
                        trips.clear();
                        // Cached row views are dropped together with the data, so rows are rebuilt
                        // rather than reused.
                        loadboardRecyclerView.getRecycledViewPool().clear();
                        adapter.notifyDataSetChanged();
                    }
                    loadTrips();
                    dismiss();
                }
            });
        }

        private void onSourceCitySelected(AdapterView<?> parent, View view, int position, long id) {
            String item = (String) parent.getItemAtPosition(position);
            // cityIds must stay parallel to cityNames. indexOf returns the first match, so
            // duplicate names resolve to the first id.
            int index = cityNames.indexOf(item);
            fromCityId = cityIds.get(index);
        }

        private void onDestinationCitySelected(AdapterView<?> parent, View view, int position, long id) {
            String item = (String) parent.getItemAtPosition(position);
            int index = cityNames.indexOf(item);
            destinationCityId = cityIds.get(index);
        }

        private void onSearchClick(View view) {
            validateAndSearch();
        }

        private boolean onDateFieldTouch(View v, MotionEvent event) {
            // The picker opens only when the finger lifts, not on every move. Returning false lets
            // the field still handle the touch itself.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showDatePicker();
            }
            return false;
        }

        private void validateAndSearch() {
            // Errors from a previous attempt are cleared first, so only the current input's
            // problems are shown.
            filterFieldFive.setError(null);
            fromCityField.setError(null);
            destinationCityField.setError(null);
            filterFieldTwo.setError(null);
            contactNameEditText.setError(null);
            contactNumberEditText.setError(null);
            View focusView = null;
            boolean cancel = false;
            boolean response = TextUtils.isEmpty(filterFieldFive.getText().toString().trim());
            // String.matches must cover the whole text, so this accepts "MT" in any case followed
            // by exactly 4 or 5 digits.
            if (!response && !filterFieldFive.getText().toString().matches("^[mM][tT][0-9]{4,5}")) {
                filterFieldFive.setError(getText(R.string.please_provide_valid_trip_id));
                focusView = filterFieldFive;
                cancel = true;
            } else if (filterFieldFive.getText().toString().trim().length() != 0) {
                // The trip id is entered as "MT" followed by its number
                selectedDate2 = filterFieldFive.getText().toString().trim();
                // Upper-casing first means only "MT" is stripped. For example, "mt04521" becomes
                // "MT04521", then "04521", and pageIndex is 4521.
                String input = filterFieldFive.getText().toString().trim().toUpperCase().replaceAll("MT", "").replaceAll("mt", "");
                pageIndex = Integer.parseInt(input);
            }
            if (!TextUtils.isEmpty(destinationCityField.getText().toString())) {
                // Text typed without picking a suggestion leaves the id at 0, which is reported as
                // an invalid city.
                if (destinationCityId == 0) {
                    destinationCityField.setError(getString(R.string.invalid_city));
                    focusView = destinationCityField;
                    cancel = true;
                }
            }
            if (!TextUtils.isEmpty(fromCityField.getText().toString())) {
                if (fromCityId == 0) {
                    fromCityField.setError(getString(R.string.invalid_city));
                    focusView = fromCityField;
                    cancel = true;
                }
            }
            // The three parts are joined trimmed and without separators. For example, "MH" + "12"
            // + "AB1234" gives "MH12AB1234".
            destinationFilter = filterFieldTwo.getText().toString().trim() + contactNameEditText.getText().toString().trim() + contactNumberEditText.getText().toString().trim();
            // No upper-casing is done, so a state code typed in lower case is rejected.
            if (!TextUtils.isEmpty(filterFieldTwo.getText().toString().trim())
                    && !filterFieldTwo.getText().toString().trim().matches("^[A-Z]{2}$")) {
                filterFieldTwo.setError(getText(R.string.invalid));
                focusView = filterFieldTwo;
                cancel = true;
            }
            // The three vehicle parts must be all filled or all empty. Each filled part flags the
            // empty ones as required.
            if (!TextUtils.isEmpty(filterFieldTwo.getText().toString().trim())) {
                if (contactNameEditText.getText().toString().trim().length() != 0 && contactNumberEditText.getText().toString().trim().length() != 0) {
                    saveVehicleNumber();
                } else {
                    if (contactNameEditText.getText().toString().trim().length() == 0) {
                        contactNameEditText.setError(getText(R.string.required));
                        focusView = contactNameEditText;
                        cancel = true;
                    }
                    if (contactNumberEditText.getText().toString().trim().length() == 0) {
                        contactNumberEditText.setError(getText(R.string.required));
                        focusView = contactNumberEditText;
                        cancel = true;
                    }
                }
            }
            if (!TextUtils.isEmpty(contactNameEditText.getText().toString().trim())
                    && !contactNameEditText.getText().toString().trim().matches("^[0-9]{2}")) {
                contactNameEditText.setError(getText(R.string.invalid));
                focusView = contactNameEditText;
                cancel = true;
            }
            if (!TextUtils.isEmpty(contactNameEditText.getText().toString().trim())) {
                if (filterFieldTwo.getText().toString().trim().length() != 0 && contactNumberEditText.getText().toString().trim().length() != 0) {
                    saveVehicleNumber();
                } else {
                    if (filterFieldTwo.getText().toString().trim().length() == 0) {
                        filterFieldTwo.setError(getText(R.string.required));
                        focusView = filterFieldTwo;
                        cancel = true;
                    }
                    if (contactNumberEditText.getText().toString().trim().length() == 0) {
                        contactNumberEditText.setError(getText(R.string.required));
                        focusView = contactNumberEditText;
                        cancel = true;
                    }
                }
            }
            // The last part is one or two capital letters, an optional backslash, space or hyphen,
            // then four digits, such as "AB1234" or "AB-1234".
            if (!TextUtils.isEmpty(contactNumberEditText.getText().toString().trim())
                    && !contactNumberEditText.getText().toString().trim().matches("^[A-Z]{1,2}[\\\\ -]{0,1}[0-9]{4}$")) {
                contactNumberEditText.setError(getText(R.string.invalid));
                focusView = contactNumberEditText;
                cancel = true;
            }
            if (!TextUtils.isEmpty(contactNumberEditText.getText().toString().trim())) {
                if (filterFieldTwo.getText().toString().trim().length() != 0 && contactNameEditText.getText().toString().trim().length() != 0) {
                    saveVehicleNumber();
                } else {
                    if (filterFieldTwo.getText().toString().trim().length() == 0) {
                        filterFieldTwo.setError(getText(R.string.required));
                        focusView = filterFieldTwo;
                        cancel = true;
                    }
                    if (contactNameEditText.getText().toString().trim().length() == 0) {
                        contactNameEditText.setError(getText(R.string.required));
                        focusView = contactNameEditText;
                        cancel = true;
                    }
                }
            }
            // This runs whether or not validation failed. The method itself only stores a complete
            // registration number.
            saveVehicleNumber();
            companyNameFilter = companyNameField.getText().toString().trim();
            if (trips.size() != 0) {
                trips.clear();
                loadboardRecyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            if (cancel) {
                // Every branch that sets cancel also sets focusView, so it is non-null here. The
                // last failing check wins focus.
                focusView.requestFocus();
            } else {
                loadTrips();
                dismiss();
            }
        }

        // Keeps the combined vehicle number as filter only when it is a complete registration number
        private void saveVehicleNumber() {
            // A full number such as "MH12AB1234" or "MH-12-AB-1234" matches. The class [\\ -]
            // allows a backslash, space or hyphen between parts.
            if (destinationFilter.matches("^[A-Z]{2}[\\\\ -]{0,1}[0-9]{2}[\\\\ -]{0,1}[A-Z]{1,2}[\\\\ -]{0,1}[0-9]{4}$")
                    || destinationFilter == ""
                    || destinationFilter.equals("")
                    || (destinationFilter == null || destinationFilter.isEmpty())) {
                // An empty combination passes the condition above but is never stored. So emptying
                // the three fields leaves an earlier sourceFilter in place, and only cancelling
                // the dialog resets it.
                Boolean b = destinationFilter.length() != 0;
                if (b) {
                    sourceFilter = destinationFilter;
                }
            }
        }

        private void setupTruckStatusSpinner() {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
                    activity, R.layout.custom_spinner, statusNames);
            statusSpinner.setAdapter(dataAdapter);
            // Restores the status chosen the last time the dialog was open.
            statusSpinner.setSelection(toIndex);
        }

    }
}
