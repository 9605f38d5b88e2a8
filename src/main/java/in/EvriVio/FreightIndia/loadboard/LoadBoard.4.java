package in.EvriVio.FreightIndia.loadboard;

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
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.broker.ShipmentData;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import dialog.AlertDialogBuilder;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import toast.ToastHelper;

public class LoadBoard extends Fragment implements SwipeRefreshLayout.OnRefreshListener {



    List<ShipmentData> loads = new ArrayList<>();

    Context hostContext;
    View rootView;
    Toolbar toolbar;
    LinearLayoutManager layoutManager;
    
    ProgressBar progressBar;
    TextView emptyStateText;
    LinearLayout contentLayout;
    TextView countText;

    int loadedCount;
    int totalCount;
    int loadCount = 0;
    int currentPage2;
    int sortField;
    int fromPageIndex;


    boolean isLoading = false;

   ProgressDialog loadingDialog;

    Activity activity = null;
    private RecyclerView loadRecycler;
    private LoadAdapter loadAdapter;


    //*************************Filter*****************************
    ArrayList<Integer> cityIds = new ArrayList<>();
    ArrayList<String> selectedNames = new ArrayList<>();
    String postingNumber;
    String filterText;
    String companyShortNameFilter;
    String fromFilter, destinationCity;


    int destinationCityId = 0;
    int loadTypeIndex = 0;
    boolean hasFilter = false;
    int fromId = 0, toId = 0;
    int loadStatusIndex = 0;
    int currentPage = 0;
    /**
     * 10 is the default page size that Clear and Cancel restore.
     */
    int pageSize = 10;
    boolean isFilterApplied = false;
    /**
     * These static fields are shared by every LoadBoard instance and outlive the fragment.
     */
    public static String dateText = "";
    public static EditText dateEditText;
    public static int cityCode;
    String dateValue;

    boolean preferenceEnabled = false;

    FilterDialog filterDialog;
    Button searchButton, clearButton;
    Spinner loadTypeSpinner, fromSpinner, toSpinner;

    MaterialAutoCompleteTextView fromCityInput, destinationCityInput;
    MaterialEditText postingIdInput, amountInput;

    //*****************************************************************



    //**********************Filter Dialogue*****************************

    private class FilterDialog extends Dialog {
        ArrayList<String> cityOptions = new ArrayList<>();
        ArrayList<String> truckOptions = new ArrayList<>();
        ArrayList<String> materialNames = new ArrayList<>();
        ArrayList<String> materialIds = new ArrayList<>();
        RadioButton firstRadio, secondRadio;
        RadioGroup filterRadioGroup;
        Spinner dialogSpinner;
        Context context;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.load_board_filter);
            filterRadioGroup = findViewById(R.id.myRadioGroup);
            firstRadio = findViewById(R.id.showAllLoads);
            secondRadio = findViewById(R.id.showPreferredLoads);
            // The radio buttons mirror preferenceEnabled each time the dialog is built.
            if (!preferenceEnabled) {
                firstRadio.setChecked(true);
                secondRadio.setChecked(false);
            } else {

                firstRadio.setChecked(false);
                secondRadio.setChecked(true);


            }

            // This assigns the fragment's shared progressBar field, so later uses of progressBar
            // act on the dialog's bar.
            progressBar = findViewById(R.id.progress_bar);


            postingIdInput = findViewById(R.id.postingId);
            amountInput = findViewById(R.id.companyShortName);

            dialogSpinner = findViewById(R.id.loadStatusSpinner);
            dialogSpinner.setSelection(loadStatusIndex);




            fromCityInput = findViewById(R.id.sourceCity);
            // AutoCompleteTextView applies a threshold of 1 for any value at or below zero, so
            // suggestions appear after one typed character.
            fromCityInput.setThreshold(0);
            // One adapter over selectedNames serves both city fields. selectedNames and cityIds
            // must stay index-aligned, because a city's id is read from cityIds at its name's
            // index.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_expandable_list_item_1, selectedNames);
            fromCityInput.setAdapter(adapter);
            fromCityInput.setOnItemClickListener(this::onSourceCitySelected);

            destinationCityInput = findViewById(R.id.destinationCity);
            destinationCityInput.setThreshold(0);
            destinationCityInput.setAdapter(adapter);
            destinationCityInput.setOnItemClickListener(this::onDestinationCitySelected);



            fromSpinner = findViewById(R.id.materialTypeSpinner);


            toSpinner = findViewById(R.id.truckTypeSpinner);
            toSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the prompt entry, so choosing it leaves the previous toId in
                    // place. Any other position maps to the truck type id stored at the same
                    // index.
                    if (position > 0) {
                        toId = Integer.parseInt(truckOptions.get(position));
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });

            loadTypeSpinner = findViewById(R.id.loadTypeSpinner);
            loadTypeSpinner.setSelection(loadTypeIndex);
            loadTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    loadTypeIndex = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });

            dateEditText = findViewById(R.id.date);




            // The literal text "null" is treated like an empty value, so it is never shown as a
            // city.
            if (fromFilter != null && !fromFilter.isEmpty() && !fromFilter.equals("null")) {
                fromCityInput.setText(fromFilter);
            }

            if (destinationCity != null && !destinationCity.isEmpty() && !destinationCity.equals("null")) {
                destinationCityInput.setText(destinationCity);
            }

            if (dateText != null && !dateText.isEmpty() && !dateText.equals("null")) {
                dateEditText.setText(dateValue);
            }

            if (filterText != null) {
                postingIdInput.setText(filterText);
                // This puts the cursor after the restored text so typing continues at the end.
                postingIdInput.setSelection(Objects.requireNonNull(postingIdInput.getText()).length());
            }

            if (companyShortNameFilter != null) {
                amountInput.setText(companyShortNameFilter);
            }


            dateEditText.setOnTouchListener(this::onDateFieldTouch);




            searchButton = findViewById(R.id.btnSearch);
            clearButton = findViewById(R.id.btnClear);
            searchButton.setOnClickListener(this::onSearchClicked);
            clearButton.setOnClickListener(this::onClearClicked);

            // Cancelling resets every filter field to the same defaults as Clear, then reloads the
            // unfiltered board. Keep this list and onClearClicked in step.
            filterDialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    isFilterApplied = false;

                    firstRadio.setChecked(true);

                    fromCityInput.setText("");

                    destinationCityInput.setText("");
                    loadTypeIndex = 0;
                    loadStatusIndex = 0;
                    cityCode = 0;
                    destinationCityId = 0;
                    fromId = 0;
                    toId = 0;
                    postingNumber = null;
                    filterText = null;
                    companyShortNameFilter = null;
                    dateText = "";
                    hasFilter = false;
                    currentPage = 0;
                    pageSize = 10;

                    fromFilter = "";
                    destinationCity = "";
                    fromPageIndex = 0;

                    sortField = 0;

                    dateText = "";

                    if (loads.size() != 0) {

                        loads.clear();
                        loadRecycler.getRecycledViewPool().clear();
                        loadAdapter.notifyDataSetChanged();
                    }

                    loadBoardData();

                    dismiss();

                }
            });


            // Truck types and materials are requested together, each filling its own spinner when
            // it returns.
            loadFilterData();
            fetchMaterials();
        }

        /**
         * Fetches truck types for the filter spinner. The progress bar stays visible until a
         * response or failure arrives.
         */
        private void loadFilterData() {
            progressBar.setVisibility(View.VISIBLE);
            String traderId = AppUtil.prefs.getLoginId(), phoneNumber = AppUtil.prefs.getMobileNumber();
            ApiClient serviceFactory = ApiClient.getClient();
            JsonObject requestBody = new ApiRequestBuilder().buildBasicInfoRequestById(traderId, phoneNumber);
            ApiCall<JsonObject> call = serviceFactory.create(ApiService.class).post(ConfigForAPIURL.truckTypes, requestBody);
            call.enqueue(new ApiCallback<JsonObject>() {
                @Override
                public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {
                    progressBar.setVisibility(View.GONE);
                    JsonObject list = response.body();
                    // Only HTTP 200 is decrypted and parsed. Any other code shows a dialog where
                    // OK retries the request and Cancel closes the task.
                    if (response.code() == 200) {
                        try {
                            JSONObject mainJsonObject = new ApiRequestBuilder().decryptResponse(list);

                            // IsValid false only shows the server message. A valid reply whose
                            // user is no longer authorised logs out and closes every activity in
                            // the task.
                            if (mainJsonObject.getBoolean("IsValid")) {
                                if (mainJsonObject.getBoolean("IsAuthorisedUser")) {
                                    // The lists are rebuilt on each response. Index 0 is the
                                    // prompt entry with id "0", so cityOptions, which holds truck
                                    // type names here, and truckOptions stay parallel for the
                                    // spinner listener.
                                    cityOptions = new ArrayList<>();
                                    truckOptions = new ArrayList<>();
                                    JSONArray marray = new JSONArray(mainJsonObject.getString("TruckTypes"));
                                    cityOptions.add(getString(R.string.select_truck_type));
                                    truckOptions.add("0");
                                    for (int i = 0; i < marray.length(); i++) {
                                        JSONObject jobject = marray.getJSONObject(i);
                                        cityOptions.add(jobject.getString("Name"));
                                        truckOptions.add(jobject.getString("Id"));
                                    }
                                    populateTruckTypeSpinner();
                                } else {
                                    AppUtil.logoutUser(activity);
                                    ToastHelper.makeText(activity, mainJsonObject.getString("Message"), 0).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                ToastHelper.makeText(activity, mainJsonObject.getString("Message"), 1).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity,1);
                        alertDialogBuilder.setTitle(response.message() + " - " + response.code());
                        alertDialogBuilder.setMessage(getString(R.string.error_msg));
                        alertDialogBuilder.setPositiveButton(getString(R.string.ok));
                        alertDialogBuilder.setNegativeButton(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        // Declining the retry ends the whole task, not just this dialog.
                        alertDialogBuilder.setNegativeListener(alertDialogBuilder1 -> activity.finishAffinity());
                        alertDialogBuilder.setPositiveListener(alertDialogBuilder2 -> {
                            loadFilterData();
                            alertDialogBuilder.dismissDialog();
                        });
                        alertDialogBuilder.show();
                    }
                }

                @Override
                public void onFailure(ApiCall<JsonObject> call, Throwable t) {

                    progressBar.setVisibility(View.GONE);
                    // SocketTimeoutException is itself an IOException, so this check and the one
                    // below must stay ahead of the IOException branch, or a timeout would show the
                    // generic connection title.
                    if(t instanceof SocketTimeoutException) {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity,1);
                        alertDialogBuilder.setTitle("Connection Timeout");
                        alertDialogBuilder.setMessage(getString(R.string.error_msg));
                        alertDialogBuilder.setPositiveButton(getString(R.string.ok));
                        alertDialogBuilder.setNegativeButton(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setNegativeListener(alertDialogBuilder1 -> activity.finishAffinity());
                        alertDialogBuilder.setPositiveListener(alertDialogBuilder2 -> {
                            loadFilterData();
                            alertDialogBuilder.dismissDialog();
                        });

                        alertDialogBuilder.show();

                    }else if(t instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity,1);
                        alertDialogBuilder.setTitle("Check your internet connection");
                        alertDialogBuilder.setMessage(getString(R.string.error_msg));
                        alertDialogBuilder.setPositiveButton(getString(R.string.ok));
                        alertDialogBuilder.setNegativeButton(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setNegativeListener(alertDialogBuilder1 -> activity.finishAffinity());
                        alertDialogBuilder.setPositiveListener(alertDialogBuilder2 -> {
                            loadFilterData();
                            alertDialogBuilder.dismissDialog();
                        });
                        alertDialogBuilder.show();
                    }else if(t instanceof IOException) {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity,1);
                        alertDialogBuilder.setTitle("Check your internet connection");
                        alertDialogBuilder.setMessage(getString(R.string.error_msg));
                        alertDialogBuilder.setPositiveButton(getString(R.string.ok));
                        alertDialogBuilder.setNegativeButton(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setNegativeListener(alertDialogBuilder1 -> activity.finishAffinity());
                        alertDialogBuilder.setPositiveListener(alertDialogBuilder2 -> {
                            loadFilterData();
                            alertDialogBuilder.dismissDialog();
                        });
                        alertDialogBuilder.show();
                    }else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity,1);
                        alertDialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                        alertDialogBuilder.setMessage(getString(R.string.error_msg));
                        alertDialogBuilder.setPositiveButton(getString(R.string.ok));
                        alertDialogBuilder.setNegativeButton(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setNegativeListener(alertDialogBuilder1 -> activity.finishAffinity());
                        alertDialogBuilder.setPositiveListener(alertDialogBuilder2 -> {
                            loadFilterData();
                            alertDialogBuilder.dismissDialog();
                        });
                        alertDialogBuilder.show();
                    }

                }
            });
        }


        // Fills the truck type spinner and restores the chosen truck type
        private void populateTruckTypeSpinner() {
            // The response can arrive after the fragment has detached. Without a host activity the
            // spinner is left alone.
            if (getActivity() != null) {
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, cityOptions);
                toSpinner.setAdapter(arrayAdapter);

                // This reselects the truck type chosen before, by finding its id in the parallel
                // id list.
                if(toId != 0){
                    toSpinner.setSelection(truckOptions.indexOf(Integer.toString(toId)));
                }
            }
        }

        // Fills the material type spinner and restores the chosen material type
        private void populateMaterialTypeSpinner() {
            if (getActivity() != null) {
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, materialNames);
                fromSpinner.setAdapter(arrayAdapter);

                // With no material chosen, the entry whose id is "0" is selected.
                if(fromId != 0){
                    fromSpinner.setSelection(materialIds.indexOf(String.valueOf(fromId)));
                }else {
                    fromSpinner.setSelection(materialIds.indexOf(String.valueOf(0)));
                }
            }
        }


        private void onSearchClicked(View view) {
            applyFilters();
        }

        /**
         * Restores all filter state to its defaults, page 0 with a page size of 10, and reloads
         * the board before closing the dialog.
         */
        private void onClearClicked(View view) {

            isFilterApplied = false;

            firstRadio.setChecked(true);

            fromCityInput.setText("");

            destinationCityInput.setText("");
            loadTypeIndex = 0;
            loadStatusIndex = 0;
            cityCode = 0;
            destinationCityId = 0;
            fromId = 0;
            toId = 0;

            postingNumber = null;
            filterText = null;
            companyShortNameFilter = null;
            dateText = "";
            hasFilter = false;
            currentPage = 0;
            pageSize = 10;

            fromFilter = "";
            destinationCity = "";
            fromPageIndex = 0;

            sortField = 0;

            dateText = "";

            // The old rows and recycled views are dropped before reloading, so no filtered row
            // stays on screen mixed with the unfiltered results.
            if (loads.size() != 0) {


                loads.clear();
                loadRecycler.getRecycledViewPool().clear();
                loadAdapter.notifyDataSetChanged();

            }

            loadBoardData();

            dismiss();



        }

        /**
         * The picker opens only on ACTION_UP, once per tap. Returning false lets the field still
         * handle the touch itself.
         */
        private boolean onDateFieldTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                showDatePicker();
            }
            return false;
        }

        /**
         * The adapter filters as the user types, so position indexes the filtered list, not
         * selectedNames. The id is found by the chosen text instead. With duplicate names the
         * first matching id wins.
         */
        private void onSourceCitySelected(AdapterView<?> parent, View view, int position, long id) {
            cityCode = cityIds.get(selectedNames.indexOf((String)parent.getItemAtPosition(position)));
        }

        /**
         * Same text-to-id lookup as the source city, through the shared selectedNames and cityIds
         * lists.
         */
        private void onDestinationCitySelected(AdapterView<?> parent, View view, int position, long id) {
            destinationCityId = cityIds.get(selectedNames.indexOf((String)parent.getItemAtPosition(position)));
        }


    }
}
