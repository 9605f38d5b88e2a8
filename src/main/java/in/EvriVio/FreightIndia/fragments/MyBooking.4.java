package in.EvriVio.FreightIndia.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.EvriVio.FreightIndia.R;
import app.broker.ShipmentData;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Booking list screen with swipe-to-refresh. Filter values live on the fragment rather than the
 * dialog, so they are still there when the filter dialog is opened again.
 */
public class MyBooking extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    Spinner materialTypeSpinner, truckTypeSpinner, weightSpinner, truckStatusSpinner;
    LinearLayout swipeLayoutContainer;
    TextView emptyView;
    private RecyclerView bookingList;
    Activity activity = null;
    private BookingAdapter bookingAdapter;
    List<ShipmentData> bookings = new ArrayList<>();

    /**
     * Zero is the value these ids are reset to when filters are cleared. For the two city ids,
     * zero also means no suggestion was picked.
     */
    int materialTypeId = 0, truckTypeId = 0, weightId = 0, truckStatusId = 0;
    int materialTypePosition, truckTypePosition, weightPosition, truckStatusPosition;
    FloatingActionButton addBookingButton;
    /**
     * The Id fields keep the text as the user typed it, to pre-fill the dialog. The Filter fields
     * keep the upper-cased value with its letter prefix removed.
     */
    String bookingIdFilter = null, bookingId = null;
    String postingIdFilter = null, postingId = null;
    /**
     * These are static, so they are shared by every instance of this fragment. dateField is
     * reassigned each time the dialog is created.
     */
    public static String selectedDate;
    public static EditText dateField;
    int destinationCityId = 0, sourceCityId = 0;
    ArrayList<Integer> cityIds = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<>();
    ArrayList<String> materialTypeIds, materialTypeNames, truckTypeIds, truckTypeNames, weightIds, weightNames, truckStatusIds, truckStatusNames;
    MaterialAutoCompleteTextView sourceCityInput, destinationCityInput;
    SearchFilterDialog filterDialog;
    Toolbar toolbar;

    /**
     * Filter dialog. It reads and writes the enclosing fragment's filter fields directly instead
     * of keeping its own copies.
     */
    private class SearchFilterDialog extends Dialog {

        MaterialEditText bookingIdInput, codeInput;
        Button confirmButton, cancelButton;

        SearchFilterDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.my_booking_filter);

            bookingIdInput = findViewById(R.id.bookingId);
            // Refill the input from the last accepted search and put the cursor at the end of the
            // text.
            if (bookingId != null) {
                bookingIdInput.setText(bookingId);
                bookingIdInput.setSelection(Objects.requireNonNull(bookingIdInput.getText()).length());
            }
            codeInput = findViewById(R.id.postId);
            if (postingId != null) {
                codeInput.setText(postingId);
                codeInput.setSelection(Objects.requireNonNull(codeInput.getText()).length());
            }
            sourceCityInput = findViewById(R.id.sourceCity);
            sourceCityInput.setThreshold(0);
            // Both city fields share one adapter. cityNames and cityIds are parallel lists, so the
            // same index must refer to the same city in both.
            ArrayAdapter<String> cityList = new ArrayAdapter<>(activity, android.R.layout.simple_expandable_list_item_1, cityNames);
            sourceCityInput.setAdapter(cityList);
            sourceCityInput.setOnItemClickListener(this::onSourceCitySelected);

            destinationCityInput = findViewById(R.id.destinationCity);
            destinationCityInput.setThreshold(0);
            destinationCityInput.setAdapter(cityList);
            destinationCityInput.setOnItemClickListener(this::onDestinationCitySelected);

            // These lists are recreated on every onCreate, before the load calls fill them. The
            // spinner listeners index into them by position, so each list must line up with its
            // spinner's entries.
            materialTypeIds = new ArrayList<>();
            materialTypeNames = new ArrayList<>();
            truckTypeIds = new ArrayList<>();
            truckTypeNames = new ArrayList<>();
            weightIds = new ArrayList<>();
            weightNames = new ArrayList<>();
            truckStatusIds = new ArrayList<>();
            truckStatusNames = new ArrayList<>();

            materialTypeSpinner = findViewById(R.id.materialTypeSpinner);
            loadMaterials();
            materialTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is treated as the placeholder entry. Only later positions are
                    // parsed, and their ids must be numeric strings or parseInt throws.
                    if(position > 0) {
                        materialTypeId = Integer.parseInt(materialTypeIds.get(position));
                        materialTypePosition=position;
                    } else {
                        materialTypePosition=0;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });
            truckTypeSpinner = findViewById(R.id.truckTypeSpinner);
            loadTruckTypes();
            truckTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(position > 0) {
                        truckTypeId = Integer.parseInt(truckTypeIds.get(position));
                        truckTypePosition=position;
                    } else {
                        truckTypePosition=0;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });

            weightSpinner = findViewById(R.id.weightSpinner);
            loadWeights();
            weightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(position > 0) {
                        weightId = Integer.parseInt(weightIds.get(position));
                        weightPosition=position;
                    } else {
                        weightPosition=0;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });

            truckStatusSpinner = findViewById(R.id.truckStatusSpinner);
            fetchTruckStatuses();
            truckStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(position > 0) {
                        truckStatusId = Integer.parseInt(truckStatusIds.get(position));
                        truckStatusPosition=position;
                    } else {
                        truckStatusPosition=0;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });

            confirmButton = findViewById(R.id.btnSearch);
            confirmButton.setOnClickListener(this::onSearchClick);
            cancelButton = findViewById(R.id.btnClear);
            cancelButton.setOnClickListener(this::clearFilters);

            // Cancelling by back press or an outside touch resets every filter and reloads the
            // unfiltered list, the same as the clear button. The listener is attached through the
            // outer filterDialog field, so that field must already refer to this dialog.
            filterDialog.setOnCancelListener(dialogInterface -> {
                bookingIdFilter = null;
                bookingId = null;
                bookingIdInput.setText("");
                postingIdFilter = null;
                postingId = null;
                codeInput.setText("");
                sourceCityId = 0;
                sourceCityInput.setText("");
                destinationCityId = 0;
                destinationCityInput.setText("");
                selectedDate = null;
                dateField.setText("");
                materialTypeId = 0;
                materialTypePosition = 0;
                truckTypeId = 0;
                truckTypePosition = 0;
                weightId = 0;
                weightPosition = 0;
                truckStatusId = 0;
                truckStatusPosition = 0;
                // Empty the list and drop recycled rows before reloading, so rows from the
                // previous results are not shown again.
                if(bookings.size() != 0) {
                    bookings.clear();
                    bookingList.getRecycledViewPool().clear();
                    bookingAdapter.notifyDataSetChanged();
                }
                loadBookings();
                dismiss();
            });
            dateField = findViewById(R.id.date);
            dateField.setOnTouchListener(this::onDateTouch);
        }

        private void onSourceCitySelected(AdapterView parent, View view, int position, long id) {
            String selectedCity = (String) parent.getItemAtPosition(position);
            // The dropdown can show a filtered subset, so the click position need not match an
            // index in cityNames. Looking the city up by name maps it back to its id. If two
            // cities share a name, the first one's id is used.
            int index = cityNames.indexOf(selectedCity);
            sourceCityId = cityIds.get(index);
        }

        private void onDestinationCitySelected(AdapterView parent, View view, int position, long id) {
            String selectedCity = (String) parent.getItemAtPosition(position);
            int index = cityNames.indexOf(selectedCity);
            destinationCityId = cityIds.get(index);
        }

        private void onSearchClick(View view) {
            applyFilters();
        }

        private void clearFilters(View view) {
            bookingIdFilter = null;
            bookingId = null;
            bookingIdInput.setText("");
            postingIdFilter = null;
            postingId = null;
            codeInput.setText("");
            sourceCityId = 0;
            sourceCityInput.setText("");
            destinationCityId = 0;
            destinationCityInput.setText("");
            selectedDate = null;
            dateField.setText("");
            materialTypeId = 0;
            materialTypePosition = 0;
            truckTypeId = 0;
            truckTypePosition = 0;
            weightId = 0;
            weightPosition = 0;
            truckStatusId = 0;
            truckStatusPosition = 0;
            if(bookings.size() != 0) {
                bookings.clear();
                bookingList.getRecycledViewPool().clear();
                bookingAdapter.notifyDataSetChanged();
            }
            loadBookings();
            dismiss();
        }

        private boolean onDateTouch(View view, MotionEvent event) {
            // Open the picker only when the finger lifts. Returning false lets the field still
            // handle the touch itself.
            if (event.getAction() == MotionEvent.ACTION_UP)
                showDatePicker();
            return false;
        }

        private void applyFilters() {
            //region Validation
            sourceCityInput.setError(null);
            destinationCityInput.setError(null);
            codeInput.setError(null);
            bookingIdInput.setError(null);

            // Every check runs, so all invalid fields get an error. The focus goes to the last
            // failing field in check order: booking, posting, destination, then source.
            boolean cancel = false;
            View focusView = null;
            // The list is cleared before validation, so a rejected search also leaves it empty.
            if (bookings.size() != 0) {
                bookings.clear();
                bookingList.getRecycledViewPool().clear();
                bookingAdapter.notifyDataSetChanged();
            }

            //Validate Booking ID
            if (!TextUtils.isEmpty(bookingIdInput.getText().toString().trim()) && !bookingIdInput.getText().toString().matches("^[bi|BI]{2}[0-9]{4,5}")) {
                bookingIdInput.setError(getText(R.string.please_provide_valid_booking_id));
                focusView = bookingIdInput;
                cancel = true;
            } else if (Objects.requireNonNull(bookingIdInput.getText()).toString().trim().length() != 0) {
                bookingId = bookingIdInput.getText().toString().trim();
                // For example, "bi1234" is trimmed and upper-cased to "BI1234", which becomes
                // "1234".
                bookingIdFilter = bookingIdInput.getText().toString().trim().toUpperCase().replaceAll("BI", "").replaceAll("bi", "");
            } else
                bookingId = null;

            //Validate Posting ID
            if (!TextUtils.isEmpty(codeInput.getText().toString().trim()) && !codeInput.getText().toString().matches("^[ls|LS]{2}[0-9]{4,5}")) {
                codeInput.setError(getText(R.string.please_provide_valid_posting_id));
                focusView = codeInput;
                cancel = true;
            } else if (Objects.requireNonNull(codeInput.getText()).toString().trim().length() != 0) {
                postingId = codeInput.getText().toString().trim();
                // For example, "ls12345" becomes "LS12345", then "12345".
                postingIdFilter = codeInput.getText().toString().trim().toUpperCase().replaceAll("LS", "").replaceAll("ls", "");
            } else
                postingIdFilter = null;

            //Validate Destination City
            if (!TextUtils.isEmpty(destinationCityInput.getText().toString()) && destinationCityId == 0) {
                destinationCityInput.setError(getString(R.string.invalid_city));
                focusView = destinationCityInput;
                cancel = true;
            }

            //Validate Source City
            if (!TextUtils.isEmpty(sourceCityInput.getText().toString()) && sourceCityId == 0) {
                sourceCityInput.setError(getString(R.string.invalid_city));
                focusView = sourceCityInput;
                cancel = true;
            }
            //endRegion

            if (cancel) {
                // focusView is non-null here, because every branch that sets cancel also sets
                // focusView.
                focusView.requestFocus();
            } else {
                loadBookings();
                dismiss();
            }
        }

        /**
         * Bind the loaded names and restore the position chosen the last time the dialog was open.
         */
        private void setupMaterialTypeSpinner() {
            ArrayAdapter<String> itemsAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, materialTypeNames);
            materialTypeSpinner.setAdapter(itemsAdapter);
            materialTypeSpinner.setSelection(materialTypePosition);
        }

        private void setupTruckStatusSpinner() {
            ArrayAdapter<String> itemsAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, truckStatusNames);
            truckStatusSpinner.setAdapter(itemsAdapter);
            truckStatusSpinner.setSelection(truckStatusPosition);
        }

        private void setupTruckTypeSpinner() {
            ArrayAdapter<String> itemsAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, truckTypeNames);
            truckTypeSpinner.setAdapter(itemsAdapter);
            truckTypeSpinner.setSelection(truckTypePosition);
        }

    }
}
