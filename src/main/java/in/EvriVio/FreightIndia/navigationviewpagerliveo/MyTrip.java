package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.broker.ShipmentData;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import toast.ToastHelper;
import dialog.AlertDialogBuilder;

public class MyTrip extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView loadboardRecyclerView;
    private LoadboardAdapter adapter;
    List<ShipmentData> trips = new ArrayList<>();
    String sourceFilter = "";
    String destinationFilter = "";
    String companyNameFilter = "";
    int pageIndex = 0;
    public static EditText dateField;
    public static String selectedDate;
    String selectedDate2=null;
    int fromCityId=0;
    int destinationCityId=0;
    ArrayList<Integer> cityIds = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<>();
    int fromIndex=0;
    int toIndex=0;
    boolean hasLoaded=false;
    View rootView;
    ProgressDialog progressDialog;
    FilterDialog filterDialog;
    ProgressBar progressBar;
    Activity activity=null;
    Toolbar toolbar;
    LinearLayout containerLayout;
    TextView emptyTextView;
    SwipeRefreshLayout swipeRefreshLayout;
    FloatingActionButton fab;
    MaterialAutoCompleteTextView fromCityField;
    MaterialAutoCompleteTextView destinationCityField;
    Context context;
    MaterialEditText companyNameField;
    MaterialEditText filterFieldTwo;
    MaterialEditText contactNameEditText;
    MaterialEditText contactNumberEditText;
    MaterialEditText filterFieldFive;
    Spinner statusSpinner;
    ArrayList<String> fromCities ;
    ArrayList<String> statusNames;
    static {
        // Runs once when the class is first initialized; if the library is not packaged, the class
        // fails to load with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept from attach time and is not cleared here when the fragment detaches.
        this.context = context;
    }
    private void clearTrips() {
        // Nothing here tells the adapter about the cleared list; rows change on screen only when a
        // later response sets a new adapter.
        swipeRefreshLayout.setRefreshing(true);
        trips.clear();
    }
    private void showForgotPasswordDialog(final View v) {
        filterDialog = new FilterDialog(activity);
        filterDialog.setTitle("Forgot Password");
        filterDialog.show();
        // Params are copied from the shown window so only width and height change and its other
        // attributes are kept.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = filterDialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }
    private void loadTrips() {
        // The swipe spinner is turned off so it doesn't show together with the blocking dialog.
        swipeRefreshLayout.setRefreshing(false);
        // One dialog is kept and reused, so repeated retries don't stack progress dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // requireActivity() throws IllegalStateException when the fragment is not attached, so
        // this method may only run while attached; a finishing activity skips the dialog.
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        String authKey = AppUtil.prefs.getLoginId();
        String loginUserId = AppUtil.prefs.getLastLoginTime();
        String ipAddress = AppUtil.prefs.getLoginId();

        // Build the JSON object
        JsonObject request = new ApiRequestBuilder().buildTripUpdateRequest(
                authKey, loginUserId, ipAddress, pageIndex, fromCityId,
                destinationCityId, sourceFilter, fromIndex, selectedDate,
                companyNameFilter, null, null, null, null, null);

        // Create the API service instance
        ApiService service = ApiClient.get().create(ApiService.class);

        // Define the call
        Call<JsonObject> call = service.post(
                ConfigForAPIURL.loadPostsByLoginIdByTruck,
                request
        );

        // Enqueue the call
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Each outcome first clears both indicators, so a retry starts from an idle
                // screen.
                swipeRefreshLayout.setRefreshing(false);
                // The isShowing check covers the case where show() was skipped for a finishing
                // activity.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // SocketTimeoutException is an IOException, so this check must stay ahead of the
                // IOException branch or timeouts would get the generic connection title.
                if (t instanceof SocketTimeoutException) {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitle("Connection Timeout");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveText(getString(R.string.ok));
                    alert.setNegativeText(getString(R.string.cancel));
                    alert.setCancelable(true);
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            // Cancel closes every activity in the task, not only this screen.
                            activity.finishAffinity();
                        }
                    });
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            // Retry sends the same filters and page again, and trips is not
                            // cleared first.
                            loadTrips();
                            alert.dismiss();
                        }
                    });
                    alert.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitle("Check your internet connection");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveText(getString(R.string.ok));
                    alert.setNegativeText(getString(R.string.cancel));
                    alert.setCancelable(true);
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            loadTrips();
                            alert.dismiss();
                        }
                    });
                    alert.show();
                } else if (t instanceof IOException) {
                    // Handle IO exceptions (network issues)
                    final AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitle("Check your internet connection");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveText(getString(R.string.ok));
                    alert.setNegativeText(getString(R.string.cancel));
                    alert.setCancelable(true);
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            loadTrips();
                            alert.dismiss();
                        }
                    });
                    alert.show();
                } else {
                    // A cancelled call also arrives in onFailure; it is only logged and no alert
                    // is shown.
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        final AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitle("Network Error : " + t.getLocalizedMessage());
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveText(getString(R.string.ok));
                        alert.setNegativeText(getString(R.string.cancel));
                        alert.setCancelable(true);
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadTrips();
                                alert.dismiss();
                            }
                        });
                        alert.show();
                    }
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                swipeRefreshLayout.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // body() can be null for a non-2xx code; it is only used inside the 200 branch.
                JsonObject responseObject = response.body();
                int statusCode = response.code();

                // Only exactly 200 is treated as success; any other code, including other 2xx,
                // goes to the error alert.
                if (statusCode == 200) {
                    try {
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(responseObject);
                        // Invalid gives a long toast; not an authorised owner clears the session
                        // and closes the app; not an authorised user gives a short toast and
                        // leaves the list as it is.
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedOwner")) {
                                if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                    // TruckPost is read as a string and parsed again, which
                                    // accepts both an embedded array and its text form.
                                    JSONArray loadPostArray = new JSONArray(jsonObject.getString("TruckPost"));

                                    // The empty label reflects only this response, even when trips
                                    // still holds rows from earlier loads.
                                    if (loadPostArray.length() == 0) {
                                        emptyTextView.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyTextView.setVisibility(View.GONE);
                                    }

                                    // A missing key or a wrong type throws JSONException and ends
                                    // the loop; rows already added stay in trips.
                                    for (int i = 0; i < loadPostArray.length(); i++) {
                                        JSONObject loadPostJson = loadPostArray.getJSONObject(i);

                                        ShipmentData shipmentData = new ShipmentData();
                                        shipmentData.id = loadPostJson.getString("Id");
                                        shipmentData.truckId = loadPostJson.getString("MappTruckAndTransporterId");
                                        shipmentData.loadPostId = loadPostJson.getString("LoadPostId");
                                        shipmentData.scheduleDate = loadPostJson.getString("ScheduledDate");
                                        shipmentData.vehicleNo = loadPostJson.getString("VehicleNumber");
                                        shipmentData.name = loadPostJson.getString("ContactName");
                                        shipmentData.mobileNo = loadPostJson.getString("ContactNumber");
                                        // org.json getInt and getBoolean also accept numeric
                                        // strings and "true"/"false" strings.
                                        shipmentData.transitStatus = loadPostJson.getInt("TransitStatus");
                                        shipmentData.trackingEnabled = loadPostJson.getBoolean("IsTracking");
                                        shipmentData.companyName = loadPostJson.getString("CompanyShortName");
                                        shipmentData.addedDate = loadPostJson.getString("AddedDt");
                                        shipmentData.poId = loadPostJson.getString("PoId");
                                        shipmentData.vendorName = loadPostJson.getString("VendorName");
                                        shipmentData.weightQuantity = loadPostJson.getString("QuantityLoad");

                                        // Extract AddNameFrom from JSON and add SourceCity
                                        JSONArray addNameFromArray = new JSONArray(loadPostJson.getString("AddNameFrom"));

                                        // Extra stops are joined to the main city, e.g. "A" with
                                        // ["B","C"] gives "A + B + C"; an empty array leaves just
                                        // "A".
                                        if (addNameFromArray.length() != 0) {
                                            StringBuilder addNameFrom = new StringBuilder(loadPostJson.getString("SorurceCity"));
                                            for (int j = 0; j < addNameFromArray.length(); j++) {
                                                // get(j) appends the element's string form, so
                                                // numbers or nested values come through as text.
                                                addNameFrom.append(" + ").append(addNameFromArray.get(j));
                                            }
                                            shipmentData.sourceCity = addNameFrom.toString();
                                        } else {
                                            shipmentData.sourceCity = loadPostJson.getString("SorurceCity");
                                        }

                                        JSONArray addNameToArray = new JSONArray(loadPostJson.getString("AddNameTo"));

                                        if (addNameToArray.length() != 0) {
                                            StringBuilder addNameTo = new StringBuilder(loadPostJson.getString("DestinationCity"));
                                            for (int j = 0; j < addNameToArray.length(); j++) {
                                                addNameTo.append(" + ").append(addNameToArray.get(j));
                                            }
                                            shipmentData.destinationCity = addNameTo.toString();
                                        } else {
                                            shipmentData.destinationCity = loadPostJson.getString("DestinationCity");
                                        }

                                        shipmentData.truckStatus = loadPostJson.getString("Remark");
                                        shipmentData.reportingTime = loadPostJson.getString("ReportingTime");

                                        // Rows are appended to trips, never replaced here;
                                        // clearTrips() is what empties the list before a fresh
                                        // load.
                                        trips.add(shipmentData);

                                        // The adapter is set again for each row, so the full list
                                        // shows after the last one; an empty response sets no
                                        // adapter and the earlier one stays.
                                        loadboardRecyclerView = rootView.findViewById(R.id.loadboardListView);
                                        adapter = new LoadboardAdapter(activity, trips);
                                        loadboardRecyclerView.setAdapter(adapter);
                                        loadboardRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
                                    }
                                } else {
                                    ToastHelper.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // The session is cleared before Message is shown and the whole
                                // task is closed.
                                AppUtil.logoutUser(activity);
                                ToastHelper.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else {
                            ToastHelper.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                        // hasLoaded is reset after every 200 response that decrypts and parses,
                        // whatever the flags said, but not when parsing throws.
                        hasLoaded = false;

                    } catch (JSONException e) {
                        // A parse failure is only logged: both indicators are already gone and no
                        // alert appears.
                        e.printStackTrace();
                    }
                } else {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    // The title joins the HTTP reason phrase and code, e.g. "Not Found - 404";
                    // with an empty reason it reads " - 404".
                    alert.setTitle(response.message() + " - " + statusCode);
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveText(getString(R.string.ok));
                    alert.setNegativeText(getString(R.string.cancel));
                    alert.setCancelable(true);
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            loadTrips();
                            alert.dismiss();
                        }
                    });
                    alert.show();
                }
            }
        });
    }

    public void showDatePicker() {
        DatePickerFragment newFragment = new DatePickerFragment();
        // This uses the activity's platform FragmentManager, so DatePickerFragment has to be an
        // android.app dialog fragment for this call.
        newFragment.show(activity.getFragmentManager(), "Date Picker");
    }

}
