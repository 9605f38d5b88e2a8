package in.EvriVio.FreightIndia.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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

import app.broker.ShipmentData;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import toast.ToastHelper;

/**
 * Fragment that lists the user's bookings with swipe-to-refresh and a filter dialog. Filter
 * choices live in these fields rather than in the dialog, so a newly created dialog can show the
 * previous choices again.
 */
public class BookingHistory extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private BookingAdapter bookingAdapter;
    LinearLayout container;
    TextView emptyMessage;
    /**
     * Remembered spinner positions. The populate methods pass them back to setSelection, so each
     * one must stay below the size of its spinner's list.
     */
    int materialPosition, fromCityIndex, dateIndex, selectedPosition;
    FilterDialog filterDialog;
    public static String selectedDate;
    ArrayList<String> materialIds, materialNames, truckTypeIds, truckTypeNames, cityNames, materialLabels,
    statusIds, statusNames;
    Spinner materialSpinner, truckTypeSpinner, statusSpinner;
    Context context;
    List<ShipmentData> bookings = new ArrayList<>();
    /**
     * The spinner listeners store the chosen ids here: material in pageNumber, truck type in
     * currentPage, weight in lastPage and status in filterType. Zero means no choice.
     */
    int pageNumber = 0, currentPage = 0, lastPage = 0, filterType = 0;
    int originCityIdFlag = 0, destinationCityId = 0;
    String bookingIdValue = null, dateFilter = null;
    String bookingIdText = null, postIdText = null;
    ProgressDialog progressDialog;
    Toolbar toolbar;
    FloatingActionButton addButton;
    View rootView;
    MaterialAutoCompleteTextView fromCityInput;
    MaterialAutoCompleteTextView destinationCityField;
    public static EditText dateEditText;
    /**
     * selectedIds and cityNames2 are parallel lists. The city name at index i has the id at
     * selectedIds index i, so both must be filled and cleared together.
     */
    ArrayList<Integer> selectedIds = new ArrayList<>();
    ArrayList<String> cityNames2 = new ArrayList<>();
    Spinner statusSpinner2;
    Activity activity = null;

    // Filter Dialog
    private class FilterDialog extends Dialog {

        Context dialogContext;
        MaterialEditText bookingIdField, inputField;
        Button searchButton, cancelButton;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Window features must be requested before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.booking_history_filter);

            bookingIdField = (MaterialEditText) findViewById(R.id.bookingId);
            if(bookingIdText != null){
                bookingIdField.setText(bookingIdText);
                // Moves the cursor to the end of the restored text.
                bookingIdField.setSelection(Objects.requireNonNull(bookingIdField.getText()).length());
            }
            inputField = (MaterialEditText) findViewById(R.id.postId);
            if(postIdText != null){
                inputField.setText(postIdText);
                inputField.setSelection(Objects.requireNonNull(inputField.getText()).length());
            }

            fromCityInput = (MaterialAutoCompleteTextView) findViewById(R.id.sourceCity);
            // Android applies a threshold of 1 to any value of 0 or below, so suggestions appear
            // after the first typed character.
            fromCityInput.setThreshold(0);
            // Source and destination share this adapter, so both suggest the same cityNames2
            // entries.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                    android.R.layout.simple_expandable_list_item_1, cityNames2 );
            fromCityInput.setAdapter(adapter);

            fromCityInput.setOnItemClickListener((arg0, arg1, arg2, arg3) ->
                    onSourceCitySelected(arg0, arg1, arg2, arg3));

            destinationCityField = (MaterialAutoCompleteTextView) findViewById(R.id.destinationCity);
            destinationCityField.setThreshold(0);
            destinationCityField.setAdapter(adapter);
            destinationCityField.setOnItemClickListener((arg0, arg1, arg2, arg3) ->
                    onDestinationCitySelected(arg0, arg1, arg2, arg3));

            // The lists are recreated on every onCreate, so the loaders always append to empty
            // lists and entries are not repeated across dialog openings.
            materialIds = new ArrayList<>();
            materialNames = new ArrayList<>();
            truckTypeIds = new ArrayList<>();
            truckTypeNames = new ArrayList<>();
            cityNames = new ArrayList<>();

            materialLabels = new ArrayList<>();
            statusIds = new ArrayList<>();
            statusNames = new ArrayList<>();

            statusSpinner2 = (Spinner) findViewById(R.id.materialTypeSpinner);
            setupMaterialSpinner();
            statusSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // Position 0 is the prompt row, so it has no id to parse.
                    if (position > 0) {
                        pageNumber = Integer.parseInt(materialIds.get(position));
                        materialPosition = position;
                    } else {
                        materialPosition = 0;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            truckTypeSpinner = (Spinner) findViewById(R.id.truckTypeSpinner);
            setupTruckTypeSpinner();
            truckTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    if (position > 0) {
                        currentPage = Integer.parseInt(truckTypeIds.get(position));
                        fromCityIndex = position;
                    } else {
                        fromCityIndex = 0;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            materialSpinner = (Spinner) findViewById(R.id.weightSpinner);
            loadWeights();
            materialSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    if (position > 0) {
                        // cityNames holds weight ids, filled by loadWeights and aligned with
                        // materialLabels.
                        lastPage = Integer.parseInt(cityNames.get(position));
                        dateIndex = position;
                    } else {
                        dateIndex = 0;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            statusSpinner = (Spinner) findViewById(R.id.truckStatusSpinner);
            setupStatusSpinner();
            statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    if (position > 0) {
                        filterType = Integer.parseInt(statusIds.get(position));
                        selectedPosition = position;
                    } else {
                        selectedPosition = 0;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            searchButton = (Button) findViewById(R.id.btnSearch);
            searchButton.setOnClickListener((arg0) ->
                    onSearchClicked(arg0));

            cancelButton = (Button) findViewById(R.id.btnClear);
            cancelButton.setOnClickListener((arg0) -> onClearClicked(arg0));

            // Cancelling by back press or an outside touch clears the filters just as Clear does,
            // then reloads the unfiltered list.
            filterDialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    bookingIdValue = null;
                    bookingIdText = null;
                    bookingIdField.setText("");

                    dateFilter = null;
                    postIdText = null;
                    inputField.setText("");

                    originCityIdFlag = 0;
                    fromCityInput.setText("");

                    destinationCityId = 0;
                    destinationCityField.setText("");

                    selectedDate = null;
                    dateEditText.setText("");

                    pageNumber = 0;
                    materialPosition = 0;
                    currentPage = 0;
                    fromCityIndex = 0;
                    lastPage = 0;
                    dateIndex = 0;
                    filterType = 0;
                    selectedPosition = 0;

                    // The recycled view pool is emptied before notifying, so no holder bound to
                    // the old rows is reused.
                    if (bookings.size() != 0) {
                        bookings.clear();
                        recyclerView.getRecycledViewPool().clear();
                        bookingAdapter.notifyDataSetChanged();
                    }

                    fetchBookings();
                    dismiss();
                }
            });

            dateEditText = (EditText) findViewById(R.id.date);
            dateEditText.setOnTouchListener((v, event) -> onDateTouched(v, event));
        }

        private void onSourceCitySelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // Maps the chosen text back to an id through the parallel lists. indexOf returns the
            // first match, so a repeated city name always yields the id of its first occurrence.
            originCityIdFlag = selectedIds.get(cityNames2.indexOf((String) arg0.getItemAtPosition(arg2)));
        }

        private void onDestinationCitySelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            destinationCityId = selectedIds.get(cityNames2.indexOf((String) arg0.getItemAtPosition(arg2)));
        }

        private void onSearchClicked(View arg0) {
            validateAndSearch();
        }

        /**
         * Resets every filter to its empty state: null text, 0 for ids and positions. It then
         * reloads the bookings and closes the dialog.
         */
        private void onClearClicked(View arg0) {
            bookingIdValue = null;
            bookingIdText = null;
            bookingIdField.setText("");

            dateFilter = null;
            postIdText = null;
            inputField.setText("");

            originCityIdFlag = 0;
            fromCityInput.setText("");

            destinationCityId = 0;
            destinationCityField.setText("");

            selectedDate = null;
            dateEditText.setText("");

            pageNumber = 0;
            materialPosition = 0;
            currentPage = 0;
            fromCityIndex = 0;
            lastPage = 0;
            dateIndex = 0;
            filterType = 0;
            selectedPosition = 0;

            if (bookings.size() != 0) {
                bookings.clear();
                recyclerView.getRecycledViewPool().clear();
                bookingAdapter.notifyDataSetChanged();
            }
            fetchBookings();
            dismiss();
        }

        /**
         * Only ACTION_UP opens the picker, so one tap opens it once. Returning false lets the
         * field handle the touch as usual.
         */
        private boolean onDateTouched(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_UP) {
                openDatePicker();
            }
            return false;
        }

        /**
         * Loads the weight options for the weight spinner. The request carries the stored login id
         * and auth token.
         */
        private void loadWeights() {

            String mobile = AppUtil.prefs.getLoginId();
            String authToken = AppUtil.prefs.getLastLoginTime();
            JsonObject jsonObject = new ApiRequestBuilder().buildLoadTypeUpdateRequest(mobile, authToken, false);

            Call<JsonObject> call = ApiClient.getInstance()
                    .create(ApiService.class)
                    .post(ConfigForAPIURL.weights, jsonObject);

            call.enqueue(new Callback<JsonObject>() {

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                    JsonObject object = response.body();
                    int status_code = response.code();
                    if (status_code == 200) {

                        JSONObject truckObject;
                        try {
                            // The response body is decrypted before any field is read. A malformed
                            // result ends in the JSONException catch, and the spinner is left
                            // unpopulated.
                            truckObject = new ApiRequestBuilder().decryptResponse(object);

                            if (truckObject.getBoolean("IsValid")) {
                                // A valid response from an unauthorised user logs the user out and
                                // closes every activity in the task.
                                if (truckObject.getBoolean("IsAuthorisedUser")) {
                                    JSONArray oArray = new JSONArray(truckObject.getString("Weights"));
                                    // The prompt row goes in first with id "0", so label index i
                                    // and id index i always describe the same entry.
                                    materialLabels.add(getString(R.string.select_weight));
                                    cityNames.add("0");
                                    for (int i = 0; i < oArray.length(); i++) {
                                        JSONObject oObject = oArray.getJSONObject(i);
                                        // Every name needs at least one character. Its first
                                        // letter is upper-cased, so "open" becomes "Open".
                                        materialLabels.add(oObject.getString("Name").substring(0, 1).toUpperCase() + oObject.getString("Name").substring(1));
                                        cityNames.add(oObject.getString("Id"));
                                    }
                                    populateMaterialSpinner();
                                } else {
                                    AppUtil.logoutUser(activity);
                                    ToastHelper.makeText(activity, truckObject.getString("Message"), 0).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                ToastHelper.makeText(activity, truckObject.getString("Message"), 1).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any status other than 200 lands here. OK closes every activity in the
                        // task, and Cancel retries loadWeights.
                        AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                        alertDialog.setTitle(response.message() + " - " + response.code());
                        alertDialog.setMessage(getString(R.string.error_msg));
                        alertDialog.setPositiveButton(getString(R.string.ok));
                        alertDialog.setNegativeButton(getString(R.string.cancel));
                        alertDialog.setCancelable(true);
                        alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadWeights();
                                alertDialog.dismissDialog();
                            }
                        });
                        alertDialog.show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // SocketTimeoutException is an IOException, so it has to be tested before the
                    // IOException branch to get its own title.
                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                        alertDialog.setTitle("Connection Timeout");
                        alertDialog.setMessage(getString(R.string.error_msg));
                        alertDialog.setPositiveButton(getString(R.string.ok));
                        alertDialog.setNegativeButton(getString(R.string.cancel));
                        alertDialog.setCancelable(true);
                        alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadWeights();
                                alertDialog.dismissDialog();
                            }
                        });
                        alertDialog.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                        alertDialog.setTitle("Check your internet connection");
                        alertDialog.setMessage(getString(R.string.error_msg));
                        alertDialog.setPositiveButton(getString(R.string.ok));
                        alertDialog.setNegativeButton(getString(R.string.cancel));
                        alertDialog.setCancelable(true);
                        alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadWeights();
                                alertDialog.dismissDialog();
                            }
                        });
                        alertDialog.show();
                    } else if (t instanceof IOException) {
                        AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                        alertDialog.setTitle("Check your internet connection");
                        alertDialog.setMessage(getString(R.string.error_msg));
                        alertDialog.setPositiveButton(getString(R.string.ok));
                        alertDialog.setNegativeButton(getString(R.string.cancel));
                        alertDialog.setCancelable(true);
                        alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadWeights();
                                alertDialog.dismissDialog();
                            }
                        });
                        alertDialog.show();
                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                        alertDialog.setTitle("Network Error : " + t.getLocalizedMessage());
                        alertDialog.setMessage(getString(R.string.error_msg));
                        alertDialog.setPositiveButton(getString(R.string.ok));
                        alertDialog.setNegativeButton(getString(R.string.cancel));
                        alertDialog.setCancelable(true);
                        alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadWeights();
                                alertDialog.dismissDialog();
                            }
                        });
                        alertDialog.show();
                    }
                }
            });
        }

        /**
         * Binds statusNames to statusSpinner and restores selectedPosition.
         */
        private void populateStatusSpinner() {
            ArrayAdapter<String> materialAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, statusNames);
            statusSpinner.setAdapter(materialAdapter);
            statusSpinner.setSelection(selectedPosition);
        }

        /**
         * Binds truckTypeNames to truckTypeSpinner and restores fromCityIndex.
         */
        private void populateMaterialSpinner2() {
            ArrayAdapter<String> materialAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, truckTypeNames);
            truckTypeSpinner.setAdapter(materialAdapter);
            truckTypeSpinner.setSelection(fromCityIndex);
        }

        /**
         * Binds materialNames to statusSpinner2, the view with id materialTypeSpinner, and
         * restores materialPosition.
         */
        private void populateTruckTypeSpinner() {
            ArrayAdapter<String> materialAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, materialNames);
            statusSpinner2.setAdapter(materialAdapter);
            statusSpinner2.setSelection(materialPosition);
        }
    }
}
