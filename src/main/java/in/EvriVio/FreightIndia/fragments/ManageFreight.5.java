package in.EvriVio.FreightIndia.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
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
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import dialog.AlertDialogBuilder;

import toast.ToastHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that lists freight entries and offers a filter dialog. The filter values are fields of
 * the fragment, not the dialog, so they survive between openings of the dialog.
 */
public class ManageFreight extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    Activity activity = null;
   FilterDialog filterDialog;

    View rootView;

    /**
     * pageSize and pageIndex hold the ids picked for the source and destination city. They are
     * taken from selectedIds, and 0 means no city is chosen.
     */
    int pageIndex = 0, pageSize = 0;
    ArrayList<String> transporterIds = new ArrayList<>();

    ArrayList<String> cityNamesList = new ArrayList<>();

    int materialTypeIndex=0, dropIndex=0;
   ArrayList<String> cityIds=new ArrayList<>();

    private RecyclerView recyclerView;

    List<ShipmentData> freightList = new ArrayList<>();

    /**
     * -1 means no status filter. This matches spinner position 0, because the value is always the
     * selected position minus one.
     */
    int statusFilter = -1;
    static String applicableForDate;
    static EditText applicableForField;
    static String applicableToDate;
    static EditText applicableToField;
    int freightRateFor=0,  ownerId=0;

    ArrayList<String> fromCityNames = new ArrayList<>();

    FloatingActionButton addFab;

    LinearLayout contentLayout;
    Button actionButton;
   ArrayList<String> cityNames = new ArrayList<>();

    private FreightAdapter adapter;

    String fromCity=null, destinationCityName=null;

    int fromCityId=0;
   int fromCityPosition=0;

    SwipeRefreshLayout swipeRefresh;

    TextView emptyText;
   String contractNo=null, destination=null;

    /**
     * Same offset rule as statusFilter: -1 stands for position 0 of the freightFor spinner.
     */
    int contractId=-1;

    ArrayList<String> cityNames2 = new ArrayList<>();
  ArrayList<String> truckTypeIds = new ArrayList<>();

    /**
     * Parallel to cityNames2: the id at index i belongs to the city name at index i. Both city
     * inputs depend on this.
     */
    ArrayList<Integer> selectedIds = new ArrayList<Integer>();
    int packagePosition=0;
    int materialId=0;

    // Filter dialog for the freight list.
    private class FilterDialog extends Dialog {
        MaterialEditText contractNoInput,freightInput;
        Context context;
        Spinner packageSpinner, materialSpinner, fromCitySpinner,materialTypeSpinner, freightForSpinner, freightTypeSpinner;
       MaterialAutoCompleteTextView fromCityInput, toCityInput;

       Button cancelButton, searchButton;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.manage_freight_filter);


            contractNoInput = findViewById(R.id.contractNo);
            if (contractNo != null)
                contractNoInput.setText(contractNo);

            freightInput = findViewById(R.id.freight);

            freightTypeSpinner = findViewById(R.id.statusSpinner);
            // Undoes the minus-one offset. For example, statusFilter -1 selects position 0, and
            // statusFilter 2 selects position 3.
            freightTypeSpinner.setSelection(statusFilter+1);

            fromCityInput = findViewById(R.id.sourceCity);
            // The old source text is shown only when a source id was actually picked. Text typed
            // without choosing a suggestion is not restored.
            if(pageSize != 0){
                fromCityInput.setText(fromCity);
            }
            fromCityInput.setThreshold(0);
            // One adapter over cityNames2 serves both the source and destination inputs.
            ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_expandable_list_item_1, cityNames2);
            fromCityInput.setAdapter(cityAdapter);
            fromCityInput.setOnItemClickListener((parent, view, position, id) -> onSourceCitySelected(parent, view, position, id));

            toCityInput = findViewById(R.id.destinationCity);
            if(pageIndex != 0){
                toCityInput.setText(destinationCityName);
            }
            toCityInput.setThreshold(0);
            toCityInput.setAdapter(cityAdapter);
            toCityInput.setOnItemClickListener((parent, view, position, id) -> onDestinationCitySelected(parent, view, position, id));

            materialTypeSpinner = findViewById(R.id.materialTypeSpinner);
            materialSpinner = findViewById(R.id.truckTypeSpinner);
            packageSpinner = findViewById(R.id.preferredTransporterSpinner);
            fromCitySpinner = findViewById(R.id.weightSpinner);
            freightForSpinner = findViewById(R.id.freightFor);

            // These loads are asynchronous. On Android their callbacks run on the main thread
            // after onCreate returns, so the listeners below are already attached when the
            // adapters arrive.
            fetchMaterials();
            loadWeights();
            loadTruckTypes();
            loadTransporters();
            materialTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // cityIds must be parallel to the labels in cityNames. Each entry must parse
                    // as an int, or parseInt throws NumberFormatException.
                    int index = Integer.parseInt(cityIds.get(position));
                    fromCityId = index;
                    materialTypeIndex = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            fromCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Position 0 is the "select weight" placeholder with id "0", so choosing it
                    // sets dropIndex back to 0.
                    int index = Integer.parseInt(fromCityNames.get(position));
                    dropIndex = index;
                    fromCityPosition = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            materialSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    materialId = Integer.parseInt(truckTypeIds.get(position));
                    packagePosition = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            packageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // freightRateFor receives the parsed id, while ownerId keeps the raw spinner
                    // position.
                    freightRateFor = Integer.parseInt(transporterIds.get(position));
                    ownerId = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            searchButton = findViewById(R.id.btnSearch);
            cancelButton = findViewById(R.id.btnClear);
            searchButton.setOnClickListener(view -> onSearchClicked(view));

            cancelButton.setOnClickListener(view -> onClearClicked(view));

            applicableForField = findViewById(R.id.applicableFrom);
            applicableForField.setOnTouchListener((v, event) -> onApplicableFromTouched(v, event));
            applicableToField = findViewById(R.id.applicableTo);
            applicableToField.setOnTouchListener((v, event) -> onApplicableToTouched(v, event));
        }

        /**
         * Fetches the weight list and rebuilds the weight spinner with a placeholder at index 0.
         */
        private void loadWeights(){
            ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
            JsonObject jsonObject = requestBuilder.buildLoadTypeUpdateRequest(AppUtil.prefs.getLoginId(),
                    AppUtil.prefs.getLastLoginTime(), false);
            Retrofit retrofit = ApiClient.getRetrofit();
            ApiService apiService = retrofit.create(ApiService.class);
            Call<JsonObject> apiCall = apiService.getWeights(ConfigForAPIURL.weights, jsonObject);
            apiCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    JsonObject jsonObject1 = response.body();
                    // Only a 200 response is decoded. Any other status shows a dialog in which OK
                    // ends every activity in the task and Cancel retries the load.
                    if (response.code() == 200) {
                        try {
                            JSONObject decryptedFetchTripsData = new ApiRequestBuilder().decryptResponse(jsonObject1);
                            // IsValid false means the request was rejected, so only the server
                            // message is shown. IsAuthorisedUser false logs the user out and
                            // closes the task.
                            if (decryptedFetchTripsData.getBoolean("IsValid")) {
                                boolean isAuthUser = decryptedFetchTripsData.getBoolean("IsAuthorisedUser");
                                if (isAuthUser) {
                                    JSONArray weights = new JSONArray(decryptedFetchTripsData.getString("Weights"));
                                    // Fresh lists are built on every load so that a retry does not
                                    // append duplicates. Index 0 of the names list and the ids
                                    // list stays the placeholder pair, which keeps the two lists
                                    // aligned.
                                    cityNamesList = new ArrayList<>();
                                    fromCityNames = new ArrayList<>();
                                    cityNamesList.add(getString(R.string.select_weight));
                                    fromCityNames.add("0");
                                    for (int i = 0; i < weights.length(); i++) {
                                        JSONObject object = weights.getJSONObject(i);
                                        cityNamesList.add(object.getString("Name"));
                                        fromCityNames.add(object.getString("Id"));
                                    }
                                    setupFromCitySpinner();
                                } else {
                                    AppUtil.logoutUser(activity);
                                    ToastHelper.makeText(activity, decryptedFetchTripsData.getString("Message"), 0).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                ToastHelper.makeText(activity, decryptedFetchTripsData.getString("Message"), 1).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        AlertDialogBuilder alertBuilder = new AlertDialogBuilder(activity, 1);
                        alertBuilder.setTitle(response.message() + " - " + response.code());
                        alertBuilder.setMessage(getString(R.string.error_msg));
                        alertBuilder.setPositiveButton(getString(R.string.ok));
                        alertBuilder.setNegativeButton(getString(R.string.cancel));
                        alertBuilder.setCancelable(true);
                        alertBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder listener) {
                                activity.finishAffinity();
                            }
                        });
                        alertBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder listener) {
                                loadWeights();
                                alertBuilder.dismiss();
                            }
                        });
                        alertBuilder.show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable throwable) {
                    // SocketTimeoutException is itself an IOException, so this check has to come
                    // before the IOException branch. Otherwise a timeout would show the generic
                    // connection message.
                    if (throwable instanceof SocketTimeoutException) {
                        AlertDialogBuilder alertBuilder = new AlertDialogBuilder(activity, 1);
                        alertBuilder.setTitle("Connection Timeout");
                        alertBuilder.setMessage(getString(R.string.error_msg));
                        alertBuilder.setPositiveButton(getString(R.string.ok));
                        alertBuilder.setNegativeButton(getString(R.string.cancel));
                        alertBuilder.setCancelable(true);
                        alertBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder listener) {
                                activity.finishAffinity();
                            }
                        });
                        alertBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder listener) {
                                loadWeights();
                                alertBuilder.dismiss();
                            }
                        });
                        alertBuilder.show();
                    } else if (throwable instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder alertBuilder = new AlertDialogBuilder(activity, 1);
                        alertBuilder.setTitle("Check your internet connection");
                        alertBuilder.setMessage(getString(R.string.internet_error_msg));
                        alertBuilder.setPositiveButton(getString(R.string.ok));
                        alertBuilder.setNegativeButton(getString(R.string.cancel));
                        alertBuilder.setCancelable(true);
                        alertBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder listener) {
                                activity.finishAffinity();
                            }
                        });
                        alertBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder listener) {
                                loadWeights();
                                alertBuilder.dismiss();
                            }
                        });
                        alertBuilder.show();
                    } else if (throwable instanceof IOException) {
                        AlertDialogBuilder alertBuilder = new AlertDialogBuilder(activity, 1);
                        alertBuilder.setTitle("Check your internet connection");
                        alertBuilder.setMessage(getString(R.string.internet_error_msg));
                        alertBuilder.setPositiveButton(getString(R.string.ok));
                        alertBuilder.setNegativeButton(getString(R.string.cancel));
                        alertBuilder.setCancelable(true);
                        alertBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder listener) {
                                activity.finishAffinity();
                            }
                        });
                        alertBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder listener) {
                                loadWeights();
                                alertBuilder.dismiss();
                            }
                        });
                        alertBuilder.show();
                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        //Generic error handling
                        System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                        AlertDialogBuilder alertBuilder = new AlertDialogBuilder(activity, 1);
                        alertBuilder.setTitle("Network Error : " + throwable.getLocalizedMessage());
                        alertBuilder.setMessage(getString(R.string.error_msg));
                        alertBuilder.setPositiveButton(getString(R.string.ok));
                        alertBuilder.setNegativeButton(getString(R.string.cancel));
                        alertBuilder.setCancelable(true);
                        alertBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder listener) {
                                activity.finishAffinity();
                            }
                        });
                        alertBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder listener) {
                                loadWeights();
                                alertBuilder.dismiss();
                            }
                        });
                        alertBuilder.show();
                    }
                }
            });
        }

        private void onSourceCitySelected(AdapterView<?> parent, View view, int position, long id) {
            // The click position refers to the filtered suggestion list, not cityNames2. The
            // clicked text is therefore looked up in cityNames2 to find the matching id. This
            // requires the name to be present; indexOf gives -1 otherwise.
            pageSize = selectedIds.get(cityNames2.indexOf((String) parent.getItemAtPosition(position)));
            fromCity = fromCityInput.getText().toString();
        }

        private void onDestinationCitySelected(AdapterView<?> parent, View view, int position, long id) {
            // Same lookup as the source city, but it sets the destination id.
            pageIndex = selectedIds.get(cityNames2.indexOf((String) parent.getItemAtPosition(position)));
            destinationCityName = toCityInput.getText().toString();
        }

        private void onSearchClicked(View view) {
            Editable contractText = contractNoInput.getText();
            // Throws NullPointerException if the field has no Editable, before any filter state is
            // changed.
            Objects.requireNonNull(contractText);
            contractNo = contractText.toString().trim();

            // Stores the spinner position minus one, so the first entry gives -1, meaning no
            // filter.
            statusFilter = freightTypeSpinner.getSelectedItemPosition()-1;

            contractId = freightForSpinner.getSelectedItemPosition()-1;

            // Emptying the list and the recycled view pool before the new search keeps rows from
            // the previous result from being shown or reused.
            if (freightList.size() != 0){
                freightList.clear();
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            validateCities();
        }

        /**
         * Resets every filter to its "none" value. The ids and positions go to 0, and statusFilter
         * and contractId go to -1 so they line up with position 0 on the next opening.
         */
        private void onClearClicked(View view) {
            contractNo = null;

            fromCityInput.setText("");
            fromCity = null;
            toCityInput.setText("");
            destinationCityName = null;
            pageSize = 0;
            pageIndex = 0;
            dropIndex = 0;
            fromCityId = 0;
            materialId = 0;
            fromCityPosition = 0;
            materialTypeIndex = 0;
            packagePosition = 0;
            applicableForField.setText("");
            applicableForDate = null;
            applicableToField.setText("");
            applicableToDate = null;

            statusFilter = -1;
            contractId = -1;
            freightRateFor = 0;
            ownerId = 0;

            if (freightList.size() != 0){
                freightList.clear();
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            // The unfiltered list is reloaded before the dialog closes.
            loadFreightData();
            dismiss();
        }

        private boolean onApplicableFromTouched(View v, MotionEvent event) {
            // Reacting only on ACTION_UP opens the picker once per tap, not on both press and
            // release.
            if(event.getAction() == MotionEvent.ACTION_UP) {
                showApplicableForPicker();
            }
            // Returning false leaves the event unconsumed, so the EditText still handles the touch
            // normally.
            return false;
        }

        private boolean onApplicableToTouched(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_UP) {
                showApplicableToPicker();
            }
            return false;
        }

        private void setupMaterialTypeSpinner() {
            ArrayAdapter<String> materialAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, cityNames);
            materialTypeSpinner.setAdapter(materialAdapter);
            // Index 0 is the placeholder, so there is only a previous choice to restore when the
            // index is nonzero.
            if (materialTypeIndex != 0) {
                materialTypeSpinner.setSelection(materialTypeIndex);
            }
        }
    }

    
}
