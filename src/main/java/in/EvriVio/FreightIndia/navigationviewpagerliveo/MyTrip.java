/*
 * Shows the signed-in user's trips as a pull-to-refresh list fetched from the server, with
 * optional filters. loadTrips sends the current filter fields to one endpoint and decrypts the
 * reply. It turns each post into a ShipmentData and appends it to the trips list that the inner
 * adapter renders; each card's buttons open document, history, detail or map screens for that
 * trip. The floating button opens FilterDialog, which loads city suggestions and truck statuses,
 * validates the typed trip id, cities and vehicle number, writes them into the fragment's filter
 * fields and reloads. DatePickerFragment writes the picked date through the static dateField and
 * selectedDate. The list is rebuilt on the first resume, on a pull, on search, clear or cancel of
 * the filter, and on the next resume after a 200 reply that parsed.
 */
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

import dialog.AlertDialogBuilder;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import in.EvriVio.FreightIndia.Activity.ShowTruckOnMap;
import in.EvriVio.FreightIndia.Activity.TripDetailActivity;
import java.util.Calendar;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import app.session.PrefsManager;

public class MyTrip extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView loadboardRecyclerView;
    private LoadboardAdapter adapter;
    /**
     * Shared with LoadboardAdapter by reference, so clearing or appending here changes what the
     * adapter shows once it is notified. Items are only added inside the parse loop that also
     * creates the adapter, so whenever this list is non-empty the adapter is non-null. The size
     * checks before every adapter.notifyDataSetChanged call rely on this.
     */
    List<ShipmentData> trips = new ArrayList<>();
    /**
     * Vehicle number filter sent to the server. Only saveVehicleNumber gives it a non-empty value,
     * and only a full registration number such as MH12AB1234.
     */
    String sourceFilter = "";
    /**
     * Raw concatenation of the three vehicle number fields, built on every search before any
     * check. It becomes sourceFilter only if it is empty or passes the full pattern.
     */
    String destinationFilter = "";
    /**
     * Company name text sent with the request; it is trimmed on search and written back into the
     * dialog when the dialog opens again.
     */
    String companyNameFilter = "";
    /**
     * Holds the numeric part of a typed trip id (MT12345 gives 12345) and is sent as the fourth
     * request value; 0 means no trip filter. The dialog also treats a non-zero value as the cue to
     * restore the typed id.
     */
    int pageIndex = 0;
    /**
     * Static because the static DatePickerFragment writes the chosen date into it. Each
     * FilterDialog.onCreate points it at the newly inflated field.
     */
    public static EditText dateField;
    /**
     * Date as sent to the server, in the month day year form that onDateSet builds, or null when
     * no date is filtered.
     */
    public static String selectedDate;
    /**
     * The trip id text as typed and trimmed, for example MT12345, kept so the dialog can show it
     * again while pageIndex is non-zero.
     */
    String selectedDate2=null;
    /**
     * City ids chosen from the suggestion lists; 0 means no city. Typing in a city field resets
     * its id to 0, and only picking a suggestion sets it again.
     */
    int fromCityId=0;
    int destinationCityId=0;
    /**
     * Parallel lists: cityIds.get(i) is the id of cityNames.get(i). The selection handlers find a
     * picked name's index in cityNames and read the id at that index, so both lists must keep the
     * same length and order.
     */
    ArrayList<Integer> cityIds = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<>();
    /**
     * fromIndex holds the selected truck status id that is sent to the server. toIndex holds the
     * spinner position it came from, used to reselect it when the status list loads again. Both
     * are 0 when no status is chosen.
     */
    int fromIndex=0;
    int toIndex=0;
    /**
     * False means the next onResume clears and reloads the list. onResume sets it true before
     * loading, and a 200 reply that parses sets it back to false, so coming back to this screen
     * after such a reply fetches fresh trips.
     */
    boolean hasLoaded=false;
    View rootView;
    ProgressDialog progressDialog;
    /**
     * The filter dialog last opened, assigned before show(). FilterDialog.onCreate attaches its
     * cancel listener through this field, so the assignment has to come first.
     */
    FilterDialog filterDialog;
    ProgressBar progressBar;
    /**
     * Cached in onCreateView and used for dialogs, toasts and intents, including from the network
     * callbacks.
     */
    Activity activity=null;
    Toolbar toolbar;
    LinearLayout containerLayout;
    TextView emptyTextView;
    SwipeRefreshLayout swipeRefreshLayout;
    FloatingActionButton fab;
    /**
     * Form views of the open FilterDialog, assigned in its onCreate. They stay null until the
     * dialog is first shown, and resetFilters, validateAndSearch and the cancel listener all use
     * them.
     */
    MaterialAutoCompleteTextView fromCityField;
    MaterialAutoCompleteTextView destinationCityField;
    Context context;
    MaterialEditText companyNameField;
    MaterialEditText filterFieldTwo;
    MaterialEditText contactNameEditText;
    MaterialEditText contactNumberEditText;
    MaterialEditText filterFieldFive;
    Spinner statusSpinner;
    /**
     * Truck status ids as strings, index-aligned with statusNames: position 0 holds "0" for the
     * prompt entry. Both lists are recreated each time a filter dialog is built.
     */
    ArrayList<String> fromCities ;
    ArrayList<String> statusNames;
    static {
        // Runs once when the class is loaded. If the native library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and the class fails to load.
        System.loadLibrary("native-lib");
    }
    /**
     * Inflates the list layout and wires the refresh listener and the filter button. It loads no
     * data; that is left to onResume. AppUtil.prefs is created here if still null because
     * loadTrips and the filter dialog read the login values from it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_trip, container, false);
        activity = getActivity();
        // Called before the title is set, so the title string resource is read after the locale is
        // applied.
        AppUtil.setLocale(requireActivity());
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(activity);
        }
        activity.setTitle(R.string.my_trip);
        loadboardRecyclerView = rootView.findViewById(R.id.loadboardListView);
        emptyTextView = rootView.findViewById(R.id.noCount);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        fab = rootView.findViewById(R.id.fab_filter);
        // The method reference passes the clicked view to showForgotPasswordDialog.
        fab.setOnClickListener(this::showForgotPasswordDialog);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
    private void clearTrips() {
        swipeRefreshLayout.setRefreshing(true);
        trips.clear();
    }
    /**
     * Creates a new FilterDialog on every click, so its form is rebuilt from the fragment's filter
     * state each time. show() runs the dialog's onCreate, which reads the filterDialog field, so
     * the field is set before show(). After that, the current window attributes are copied,
     * widened to the full parent width and applied back, while the height follows the content.
     */
    private void showForgotPasswordDialog(final View v) {
        filterDialog = new FilterDialog(activity);
        filterDialog.setTitle("Forgot Password");
        filterDialog.show();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = filterDialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }
    /**
     * Sends the current filters to loadPostsByLoginIdByTruck and appends the returned trips to
     * trips. It never clears the list itself: its callers empty it first, and the retry buttons
     * only run after a load that added nothing. Filter values are read when the request is built,
     * so later changes affect only the next load. Network failures and non-200 codes show a dialog
     * whose OK retries this method and whose Cancel calls finishAffinity.
     */
    private void loadTrips() {
        // Stops the swipe spinner at once; the blocking progress dialog below shows the wait
        // instead.
        swipeRefreshLayout.setRefreshing(false);
        // The progress dialog is created once and reused across loads.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // Shown only while the activity is not finishing. The later dismiss calls check isShowing,
        // so they do nothing if it was never shown.
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        // The first and third request values both come from getLoginId, and the second from
        // getLastLoginTime.
        String authKey = AppUtil.prefs.getLoginId();
        String loginUserId = AppUtil.prefs.getLastLoginTime();
        // Filter state enters the request in this order: pageIndex (trip number), fromCityId,
        // destinationCityId, sourceFilter (vehicle number), fromIndex (status id), selectedDate
        // and companyNameFilter, followed by five nulls.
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
            // Failure types are tested in order. SocketTimeoutException is itself an IOException,
            // so it has to come before the IOException branch or it would get that branch's title.
            // Each branch shows the same retry dialog with its own title.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The swipe spinner and the progress dialog are both stopped before any alert, so
                // a retry starts from an idle screen.
                swipeRefreshLayout.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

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
                            // finishAffinity ends this activity and the ones below it in the task
                            // that share its affinity, so Cancel leaves rather than returning to
                            // the list.
                            activity.finishAffinity();
                        }
                    });
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            // OK retries with the same filter state. The failed load added no
                            // trips, so nothing is duplicated.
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
                    // A cancelled call is only logged and shows no dialog.
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        final AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        // The title carries the throwable's localized message. When that message
                        // is null, string concatenation shows it as "Network Error : null".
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

            // Handles the reply in layers: HTTP 200 first, then three flags in the decrypted body.
            // IsValid false shows its Message. IsAuthorisedOwner false logs the user out and
            // closes the task. IsAuthorisedUser false only shows the Message. The TruckPost list
            // is parsed only when all three flags are true.
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                swipeRefreshLayout.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Retrofit returns a null body for non-2xx replies; the body is only used inside
                // the 200 branch.
                JsonObject responseObject = response.body();
                int statusCode = response.code();

                if (statusCode == 200) {
                    try {
                        // Any missing key read below throws JSONException. That skips the rest of
                        // the block, including the hasLoaded reset, so the next resume does not
                        // reload.
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(responseObject);
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedOwner")) {
                                if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                    // TruckPost arrives as a string holding a JSON array, so it is
                                    // read with getString and parsed a second time.
                                    JSONArray loadPostArray = new JSONArray(jsonObject.getString("TruckPost"));

                                    // Shown when the server returns no trips. With no items the
                                    // loop below never runs, so the adapter stays as it was, which
                                    // is null after a first empty load.
                                    if (loadPostArray.length() == 0) {
                                        emptyTextView.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyTextView.setVisibility(View.GONE);
                                    }

                                    // Each element becomes one ShipmentData. getString returns
                                    // numbers as text and a JSON null as the text "null", which
                                    // onBindViewHolder treats as missing.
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
                                        // TransitStatus and IsTracking must be an int and a
                                        // boolean, or strings convertible to them. Otherwise
                                        // JSONException ends the whole parse and the trips added
                                        // so far stay in the list.
                                        shipmentData.transitStatus = loadPostJson.getInt("TransitStatus");
                                        shipmentData.trackingEnabled = loadPostJson.getBoolean("IsTracking");
                                        shipmentData.companyName = loadPostJson.getString("CompanyShortName");
                                        shipmentData.addedDate = loadPostJson.getString("AddedDt");
                                        shipmentData.poId = loadPostJson.getString("PoId");
                                        shipmentData.vendorName = loadPostJson.getString("VendorName");
                                        shipmentData.weightQuantity = loadPostJson.getString("QuantityLoad");

                                        // Extract AddNameFrom from JSON and add SourceCity
                                        JSONArray addNameFromArray = new JSONArray(loadPostJson.getString("AddNameFrom"));

                                        // When extra pickup names exist, the source text joins the
                                        // main city and each extra with " + ". SorurceCity Pune
                                        // with AddNameFrom ["Satara","Sangli"] gives "Pune +
                                        // Satara + Sangli". An empty array leaves the main city
                                        // alone.
                                        if (addNameFromArray.length() != 0) {
                                            StringBuilder addNameFrom = new StringBuilder(loadPostJson.getString("SorurceCity"));
                                            for (int j = 0; j < addNameFromArray.length(); j++) {
                                                addNameFrom.append(" + ").append(addNameFromArray.get(j));
                                            }
                                            shipmentData.sourceCity = addNameFrom.toString();
                                        } else {
                                            shipmentData.sourceCity = loadPostJson.getString("SorurceCity");
                                        }

                                        // AddNameTo is joined onto DestinationCity the same way
                                        // for the destination text.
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

                                        // Remark is stored as the truck status text that the card
                                        // shows.
                                        shipmentData.truckStatus = loadPostJson.getString("Remark");
                                        shipmentData.reportingTime = loadPostJson.getString("ReportingTime");

                                        // Appended, not replaced: the caller cleared the list
                                        // before the load.
                                        trips.add(shipmentData);

                                        loadboardRecyclerView = rootView.findViewById(R.id.loadboardListView);
                                        // Creating the adapter here, inside the append loop, is
                                        // what keeps adapter non-null whenever trips has items.
                                        // Each adapter wraps the same trips list.
                                        adapter = new LoadboardAdapter(activity, trips);
                                        loadboardRecyclerView.setAdapter(adapter);
                                        loadboardRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
                                    }
                                } else {
                                    Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // An unauthorised owner is logged out, shown the server's message,
                                // and the task's activities are closed.
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                        // Reached after any 200 reply that parsed without JSONException, whatever
                        // the flags said. The next onResume will then reload.
                        hasLoaded = false;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Non-200 replies get the same retry dialog, titled with the status text and
                    // code, for example "Not Found - 404".
                    final AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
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

    /**
     * Uses the activity's framework FragmentManager because DatePickerFragment extends
     * android.app.DialogFragment rather than the AndroidX class. The chosen date reaches the form
     * through the static dateField.
     */
    public void showDatePicker() {
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.show(activity.getFragmentManager(), "Date Picker");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    /**
     * Reloads only when hasLoaded is false: on the first resume, and on the first resume after a
     * parsed 200 reply. The size check guards adapter, which is null until a load has added a
     * trip. Clearing the recycled view pool as well as notifying drops cached item views before
     * new data arrives.
     */
    @Override
    public void onResume() {
        if (hasLoaded == false) {
            hasLoaded = true;
            if(trips.size() != 0) {
                trips.clear();
                loadboardRecyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadTrips();
        }
        super.onResume();
    }

    /**
     * A pull keeps every filter and reloads with it. The size check prevents touching a null
     * adapter when nothing has been loaded yet.
     */
    @Override
    public void onRefresh() {
        if(trips.size() != 0) {
            trips.clear();
            loadboardRecyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        loadTrips();
    }

    /**
     * Binds each ShipmentData to an expandable_my_trip card and routes the card's buttons to other
     * screens, with the trip's ids as extras. It reads from the list it was given, which is the
     * fragment's trips list, so appends and clears there show up after a notify.
     */
    private class LoadboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;
        List<ShipmentData> trips;

        public LoadboardAdapter(Context context, List<ShipmentData> ld) {
            this.context = context;
            this.trips = ld;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.expandable_my_trip, parent, false);

            return new TripViewHolder(view);
        }

        /**
         * Opens the add-document screen for the trip at this position, with its TruckId and
         * LoadPostId. The document, history and detail screens all receive this same pair.
         */
        private void openAddDocument(int position, View v) {
            Intent intent = new Intent(activity, AddTruckDocumentForMyTrip.class);
            intent.putExtra("TruckId", trips.get(position).truckId);
            intent.putExtra("LoadPostId", trips.get(position).loadPostId);
            startActivity(intent);
        }

        private void openViewDocuments(int position, View v) {
            Intent intent = new Intent(activity, ViewTruckDocumentsForSpactialCustomer.class);
            intent.putExtra("TruckId", trips.get(position).truckId);
            intent.putExtra("LoadPostId", trips.get(position).loadPostId);
            startActivity(intent);
        }

        /**
         * Besides the two ids, the history screen gets the trip's AddedDt string as received from
         * the server.
         */
        private void openTrackHistory(int position, View v) {
            Intent intent = new Intent(activity, TrackHistoryPopup.class);
            intent.putExtra("TruckId", trips.get(position).truckId);
            intent.putExtra("LoadPostId", trips.get(position).loadPostId);
            intent.putExtra("AddedDt", trips.get(position).addedDate);
            startActivity(intent);
        }
        /**
         * The trip detail screen is the only one that also gets the PO id and the trip's own Id.
         */
        private void openTripDetail(int position, View v) {
            Intent intent = new Intent(activity, TripDetailActivity.class);
            intent.putExtra("TruckId", trips.get(position).truckId);
            intent.putExtra("LoadPostId", trips.get(position).loadPostId);
            intent.putExtra("POId", trips.get(position).poId);
            intent.putExtra("TripId", trips.get(position).id);
            startActivity(intent);
        }

        /**
         * Most optional text fields fall back to "NA" when they are null, empty, or the text
         * "null" that getString yields for a JSON null. The mobile number, vehicle number and both
         * cities are shown as received. The click listeners capture position at bind time, so a
         * click acts on the trip that held that position when the card was bound.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            final TripViewHolder viewHolder = (TripViewHolder) holder;

                if(trips.get(position).name !=null && !trips.get(position).name.isEmpty() && !trips.get(position).name.equals("null"))
                viewHolder.nameText.setText(
                        trips.get(position).name);
                else
                viewHolder.nameText.setText("NA");
                viewHolder.numberText.setText(
                        trips.get(position).mobileNo);
                viewHolder.vehicleNoText.setText(trips.get(position).vehicleNo);

                if(trips.get(position).companyName !=null && !trips.get(position).companyName.isEmpty() && !trips.get(position).companyName.equals("null"))
                viewHolder.companyNameText.setText(
                        trips.get(position).companyName
                );
                else
                viewHolder.companyNameText.setText("NA");

                viewHolder.sourceCityText.setText(trips.get(position).sourceCity);
                viewHolder.destinationCityText.setText(trips.get(position).destinationCity);

                if(trips.get(position).truckStatus !=null && !trips.get(position).truckStatus.isEmpty() && !trips.get(position).truckStatus.equals("null"))
                viewHolder.truckStatusText.setText(trips.get(position).truckStatus);
                else
                viewHolder.truckStatusText.setText("NA");

                if(trips.get(position).reportingTime !=null && !trips.get(position).reportingTime.isEmpty() && !trips.get(position).reportingTime.equals("null"))
                viewHolder.reportingTimeText.setText(trips.get(position).reportingTime);
                else
                viewHolder.reportingTimeText.setText("NA");

                // The PO id also counts as missing when it is "0"; otherwise it gets a PO prefix,
                // so 123 shows as PO123.
                if(trips.get(position).poId !=null && !trips.get(position).poId.isEmpty() && !trips.get(position).poId.equals("null") && !trips.get(position).poId.equals("0"))
                viewHolder.poIdText.setText("PO"+trips.get(position).poId);
                else
                viewHolder.poIdText.setText("NA");

                if(trips.get(position).vendorName !=null && !trips.get(position).vendorName.isEmpty() && !trips.get(position).vendorName.equals("null"))
             viewHolder.vendorNameText.setText(trips.get(position).vendorName);
             else
             viewHolder.vendorNameText.setText("NA");

                if(trips.get(position).weightQuantity !=null && !trips.get(position).weightQuantity.isEmpty() && !trips.get(position).weightQuantity.equals("null"))
                viewHolder.weightQuantityText.setText(trips.get(position).weightQuantity);
              else
              viewHolder.weightQuantityText.setText("NA");

                // Trip and posting ids get MT and LS prefixes. The MT form is what the filter's
                // trip id field accepts, so trip 12345 shows as MT12345 and can be typed back as a
                // filter.
                viewHolder.tripIdText.setText("MT"+trips.get(position).id);
                viewHolder.postingIdText.setText("LS"+trips.get(position).loadPostId);
            // Keeps everything before the last T, so a timestamp written as a date, T, then a time
            // shows only its date part. A value with no T makes lastIndexOf return -1, and
            // substring then throws StringIndexOutOfBoundsException.
            viewHolder.scheduleDateText.setText(
                    trips.get(position).scheduleDate.substring(0, trips.get(position).scheduleDate.lastIndexOf("T"))
            );
            // The track history button is hidden in both cases; only the map button depends on
            // IsTracking.
            if (trips.get(position).trackingEnabled) {
                    viewHolder.trackHistoryButton.setVisibility(View.GONE);
                    viewHolder.updateStatusButton.setVisibility(View.VISIBLE);
                } else {
                viewHolder.trackHistoryButton.setVisibility(View.GONE);
                viewHolder.updateStatusButton.setVisibility(View.GONE);
                }

                viewHolder.addDocButton.setOnClickListener(v -> openAddDocument(position, v));
                viewHolder.viewDocumentButton.setOnClickListener(v -> openViewDocuments(position, v));
                viewHolder.trackHistoryButton.setOnClickListener(v -> openTrackHistory(position, v));
                viewHolder.tripDetailButton.setOnClickListener(v -> openTripDetail(position, v));

            viewHolder.updateStatusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent mapIntent = new Intent(MyTrip.this.activity, ShowTruckOnMap.class);
                    mapIntent.putExtra("MobileNo", trips.get(position).mobileNo);
                    mapIntent.putExtra("VehicleNo", trips.get(position).vehicleNo);
                    mapIntent.putExtra("LoadPostId", trips.get(position).loadPostId);
                    mapIntent.putExtra("TruckId", trips.get(position).truckId);
                    startActivity(mapIntent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return trips.size();
        }

        /**
         * Looks up every card view once when the holder is created, so binding only sets text,
         * visibility and listeners.
         */
        class TripViewHolder extends RecyclerView.ViewHolder {
            TextView nameText,numberText,scheduleDateText,postingIdText,tripIdText,vehicleNoText;
            TextView companyNameText,sourceCityText,destinationCityText;
            TextView truckStatusText,reportingTimeText,vendorNameText;
            TextView poIdText,weightQuantityText;

            Button updateStatusButton, trackHistoryButton,addDocButton,viewDocumentButton;
            Button tripDetailButton;

            RelativeLayout cardLayout;

            public TripViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.name);
                numberText = itemView.findViewById(R.id.number);
                scheduleDateText = itemView.findViewById(R.id.scheduleDate);
                postingIdText = itemView.findViewById(R.id.postingId);
                tripIdText = itemView.findViewById(R.id.tripId);
                vehicleNoText = itemView.findViewById(R.id.vehicleNo);
                companyNameText = itemView.findViewById(R.id.companyName);
                sourceCityText = itemView.findViewById(R.id.sourceCity);
                destinationCityText = itemView.findViewById(R.id.destinationCity);
                truckStatusText = itemView.findViewById(R.id.truckStatus);
                reportingTimeText = itemView.findViewById(R.id.reportingTime);
                poIdText = itemView.findViewById(R.id.text_po_id);
                vendorNameText = itemView.findViewById(R.id.text_vendor_name);
                weightQuantityText = itemView.findViewById(R.id.weight_quantity_text);
                updateStatusButton = itemView.findViewById(R.id.updateStatus);
                trackHistoryButton = itemView.findViewById(R.id.trackHistory);
                addDocButton = itemView.findViewById(R.id.addDoc);
                viewDocumentButton = itemView.findViewById(R.id.viewDocument);
                tripDetailButton = itemView.findViewById(R.id.btn_trip_detail);
                cardLayout = itemView.findViewById(R.id.card);
            }

        }


    }

    /**
     * Form over the fragment's filter state. onCreate fills the form from the current filter
     * fields and starts the city and status loads. Search validates the fields, commits them and
     * reloads, while Clear and cancel reset everything and reload. It reads and writes the outer
     * MyTrip fields directly, so the dialog and the fragment share one set of filter values.
     */
    private class FilterDialog extends Dialog {

        Context dialogContext;
        Button applyButton, clearButton;

        public FilterDialog(final Context context) {
            super(context);
            dialogContext = context;

        }

        /**
         * Loads the truck status list from truckStatus and fills the spinner through
         * setupTruckStatusSpinner. The request is built from the login id and the getLastLoginTime
         * value. Its error dialogs swap the button roles used by loadTrips: OK calls
         * finishAffinity and Cancel retries this fetch.
         */
        private void fetchTruckStatus(){
            final String logInId = AppUtil.prefs.getLoginId();
            final String categoryId = AppUtil.prefs.getLastLoginTime();

            ApiRequestBuilder apiRequest = new ApiRequestBuilder();
            JsonObject jObjP = apiRequest.buildHeartbeatRequest(logInId, categoryId);

            ApiService service = ApiClient.getInstance().create(ApiService.class);
            Call<JsonObject> call = service.request(ConfigForAPIURL.truckStatus, jObjP);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // As in loadTrips, the timeout case is tested before the general IOException
                    // case because SocketTimeoutException is a subtype of it.
                    if (t instanceof SocketTimeoutException) {
                        final AlertDialogBuilder alert = new AlertDialogBuilder(MyTrip.this.activity, 1);
                        // Here the cause goes in the message and the generic error text in the
                        // title, the other way round from the loadTrips dialogs.
                        alert.setMessage("Connection Timeout");
                        alert.setTitle(getString(R.string.error_msg));
                        alert.setPositiveButton(
                                getString(R.string.ok));
                        alert.setNegativeButton(getString(R.string.cancel));
                        alert.setCancelable(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                MyTrip.this.activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                fetchTruckStatus();
                                alert.dismiss();
                            }
                        });
                        alert.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        final AlertDialogBuilder alert = new AlertDialogBuilder(MyTrip.this.activity, 1);
                        alert.setMessage("Check your internet connection");
                        alert.setTitle(getString(R.string.error_msg));
                        alert.setPositiveButton(
                                getString(R.string.ok));
                        alert.setNegativeButton(getString(R.string.cancel));
                        alert.setCancelable(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                MyTrip.this.activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                fetchTruckStatus();
                                alert.dismiss();
                            }
                        });
                        alert.show();
                    } else if (t instanceof IOException) {
                        final AlertDialogBuilder alert = new AlertDialogBuilder(MyTrip.this.activity, 1);
                        alert.setMessage("Check your internet connection");
                        alert.setTitle(getString(R.string.error_msg));
                        alert.setPositiveButton(
                                getString(R.string.ok));
                        alert.setNegativeButton(getString(R.string.cancel));
                        alert.setCancelable(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                MyTrip.this.activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                fetchTruckStatus();
                                alert.dismiss();
                            }
                        });
                        alert.show();
                    } else {
                        if (call.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        } else {
                            //Generic error handling
                            System.out.println("Network Error :: " + t.getLocalizedMessage());
                            final AlertDialogBuilder alert = new AlertDialogBuilder(MyTrip.this.activity, 1);
                            alert.setMessage("Network Error : " + t.getLocalizedMessage());
                            alert.setTitle(getString(R.string.error_msg));
                            alert.setPositiveButton(
                                    getString(R.string.ok));
                            alert.setNegativeButton(getString(R.string.cancel));
                            alert.setCancelable(true);
                            alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialog) {
                                    MyTrip.this.activity.finishAffinity();
                                }
                            });
                            alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialog) {
                                    fetchTruckStatus();
                                    alert.dismiss();
                                }
                            });
                            alert.show();
                        }
                    }
                }

                // Checks IsValid and IsAuthorisedUser only. A false IsAuthorisedUser logs the user
                // out and closes the task here, while loadTrips does that for IsAuthorisedOwner.
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    JsonObject resJson = response.body();

                    if (response.code() == 200) {
                        JSONObject decrypted;
                        try {

                            ApiRequestBuilder apiRequest = new ApiRequestBuilder();
                            decrypted = apiRequest.decryptResponse(resJson);
                            Boolean isValid = decrypted.getBoolean("IsValid");
                            if (isValid) {
                                Boolean isAuthorisedUser = decrypted.getBoolean("IsAuthorisedUser");
                                if (isAuthorisedUser) {
                                    // TruckStatus is a JSON array carried as a string, so it is
                                    // parsed a second time.
                                    String result = decrypted.getString("TruckStatus");
                                    final JSONArray jsonArray = new JSONArray(result);

                                    // The prompt entry and the id "0" go in first, so spinner
                                    // position i maps to fromCities.get(i) and position 0 means no
                                    // status.
                                    statusNames.add(getString(R.string.select_truck_status));
                                    fromCities.add("0");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        final JSONObject object1 = jsonArray.getJSONObject(i);
                                        // Capitalises only the first letter, so "loading" becomes
                                        // "Loading". An empty Name makes substring(0, 1) throw
                                        // StringIndexOutOfBoundsException, which the JSONException
                                        // catch does not handle.
                                        statusNames.add(object1.getString("Name").substring(0, 1).toUpperCase() +
                                                object1.getString("Name").substring(1));
                                        fromCities.add(object1.getString("Id"));
                                    }

                                    // The spinner is built only after both lists are filled, so
                                    // its adapter never sees a partial list.
                                    setupTruckStatusSpinner();
                                } else {
                                    AppUtil.logoutUser(MyTrip.this.activity);
                                    Toast.makeText(MyTrip.this.activity, decrypted.getString("Message"), Toast.LENGTH_SHORT).show();
                                    MyTrip.this.activity.finishAffinity();
                                }
                            } else {
                                String message = decrypted.getString("Message");
                                Toast.makeText(MyTrip.this.activity, message,Toast.LENGTH_LONG).show();
                            }
                        }
                        catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // Non-200 replies show the status text and code in the message, with OK
                        // closing the task and Cancel retrying.
                        final AlertDialogBuilder alert = new AlertDialogBuilder(MyTrip.this.activity, 1);
                        alert.setMessage(response.message()+" - "+response.code());
                        alert.setTitle(getString(R.string.error_msg));
                        alert.setPositiveButton(
                                getString(R.string.ok));
                        alert.setNegativeButton(getString(R.string.cancel));
                        alert.setCancelable(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                MyTrip.this.activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                fetchTruckStatus();
                                alert.dismiss();
                            }
                        });
                        alert.show();
                    }
                }
            });
        }

        /**
         * The Clear button returns every filter value to empty, blanks the form, reloads the
         * unfiltered list and closes the dialog. The cancel listener in onCreate runs the same
         * steps.
         */
        private void resetFilters(View v) {
            pageIndex = 0;
            selectedDate2 = null;
            companyNameFilter = "";
            fromIndex = 0;
            toIndex = 0;
            fromCityId = 0;
            destinationCityId = 0;
            sourceFilter = "";
            selectedDate = null;

            // Blanking the city fields fires their TextWatchers, which set the city ids to 0
            // again; both are already 0 at this point.
            filterFieldFive.setText("");
            fromCityField.setText("");
            destinationCityField.setText("");
            // Position 0 is the prompt entry. If the spinner was elsewhere, its listener also sets
            // fromIndex and toIndex to 0.
            statusSpinner.setSelection(0);

            companyNameField.setText("");
            filterFieldTwo.setText("");
            contactNameEditText.setText("");
            contactNumberEditText.setText("");
            dateField.setText("");

            if(trips.size() != 0) {
                trips.clear();
                loadboardRecyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadTrips();

            dismiss();
        }


        FilterDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        /**
         * Runs during show(), so the view fields it assigns, including the static dateField, point
         * at this dialog's views only once show() has been called. It restores the trip id,
         * company name and vehicle number from the filter state, and the status is reselected when
         * its list arrives. The city and date fields start empty even when those filters are set.
         * Because empty city fields reset their ids on Search, a city filter has to be picked
         * again.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Has to come before setContentView, because a window feature must be requested before
            // content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.my_trip_filter);
            progressBar = findViewById(R.id.progress_bar);
            filterFieldFive = findViewById(R.id.tripId);
            // A non-zero pageIndex means a trip id filter is active, and selectedDate2 then holds
            // the text that was typed.
            if (pageIndex != 0) {
                filterFieldFive.setText(selectedDate2);
                filterFieldFive.setSelection(filterFieldFive.getText().length());
            }
            fromCityField = findViewById(R.id.sourceCity);
            fromCityField.setThreshold(0);
            // One adapter over cityNames serves both city fields, so both offer the same
            // suggestions.
            ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_expandable_list_item_1, cityNames);
            fromCityField.setAdapter(cityAdapter);
            // When a suggestion is picked, AutoCompleteTextView replaces the text before calling
            // the item click listener. The watcher's reset to 0 therefore runs first, and the id
            // set by onSourceCitySelected is kept.
            fromCityField.setOnItemClickListener((parent, view, position, id) -> onSourceCitySelected(parent, view, position, id));
            fromCityField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any edit clears the chosen id. Text typed without picking a suggestion
                    // leaves fromCityId at 0, and validateAndSearch rejects it as an invalid city.
                    fromCityId = 0;
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            destinationCityField = findViewById(R.id.destinationCity);
            destinationCityField.setThreshold(0);
            destinationCityField.setAdapter(cityAdapter);
            destinationCityField.setOnItemClickListener((parent, view, position, id) -> onDestinationCitySelected(parent, view, position, id));
            destinationCityField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Same rule for the destination: editing the text clears destinationCityId
                    // until a suggestion is picked.
                    destinationCityId = 0;
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Receives the shared name and id lists along with both fields. The selection handlers
            // rely on those lists staying index-aligned.
            AppUtil.loadDistricts(activity, cityNames, cityIds, fromCityField, destinationCityField);
            companyNameField = findViewById(R.id.companyName);
            companyNameField.setText(companyNameFilter);
            filterFieldTwo = findViewById(R.id.vP1);
            contactNameEditText = findViewById(R.id.vP2);
            contactNumberEditText = findViewById(R.id.vP3);
            // Fresh status lists for this dialog, filled by fetchTruckStatus, which starts right
            // after the spinner is found.
            fromCities = new ArrayList<String>();
            statusNames = new ArrayList<String>();
            statusSpinner = findViewById(R.id.truckStatusSpinner);
            // The request is asynchronous. Until it returns, the spinner has no adapter and its
            // listener has nothing to report.
            fetchTruckStatus();
            statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // Position 0 is the prompt. Otherwise fromIndex takes the status id at that
                    // position and toIndex takes the position: with fromCities ["0", "5", "7"],
                    // picking position 2 gives fromIndex 7 and toIndex 2. A non-numeric id would
                    // make parseInt throw NumberFormatException.
                    if (position > 0) {
                        fromIndex = Integer.parseInt(fromCities.get(position));
                        toIndex = position;
                    } else {
                        fromIndex = 0;
                        toIndex = 0;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Splits the stored vehicle number back into the three fields by position: two
            // characters, then two, then the rest, so MH12AB1234 fills MH, 12 and AB1234. The two-
            // and four-character cases fill only the first one or two fields.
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
            // The static field is pointed at this dialog's date view, so DatePickerFragment writes
            // into the visible field.
            dateField = findViewById(R.id.date);
            dateField.setOnTouchListener((view, event) -> onDateFieldTouch(view, event));
            // Registered on the outer filterDialog field, which showForgotPasswordDialog assigns
            // before calling show(), so it refers to this dialog. Cancelling the dialog, for
            // example with Back, clears every filter and reloads just as Clear does.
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
                        loadboardRecyclerView.getRecycledViewPool().clear();
                        adapter.notifyDataSetChanged();
                    }
                    loadTrips();
                    dismiss();
                }
            });
        }

        /**
         * Finds the picked name in cityNames and takes the id at the same index. indexOf returns
         * the first match, so duplicate names map to the first id. A name missing from the list
         * gives -1, and cityIds.get then throws IndexOutOfBoundsException.
         */
        private void onSourceCitySelected(AdapterView<?> parent, View view, int position, long id) {
            String item = (String) parent.getItemAtPosition(position);
            int index = cityNames.indexOf(item);
            fromCityId = cityIds.get(index);
        }

        /**
         * The destination field uses the same name-to-id lookup.
         */
        private void onDestinationCitySelected(AdapterView<?> parent, View view, int position, long id) {
            String item = (String) parent.getItemAtPosition(position);
            int index = cityNames.indexOf(item);
            destinationCityId = cityIds.get(index);
        }

        private void onSearchClick(View view) {
            validateAndSearch();
        }

        /**
         * Opens the picker when the finger lifts. Returning false leaves the touch to the field's
         * own handling as well.
         */
        private boolean onDateFieldTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showDatePicker();
            }
            return false;
        }

        /**
         * Checks each filter field and writes the results into the fragment's filter state as it
         * goes. It reloads only if nothing failed. Errors are marked on the fields and the last
         * flagged field takes focus. Every branch that sets cancel also sets focusView, so the
         * final requestFocus never sees null. Filter values are committed even when a check fails.
         */
        private void validateAndSearch() {
            filterFieldFive.setError(null);
            fromCityField.setError(null);
            destinationCityField.setError(null);
            filterFieldTwo.setError(null);
            contactNameEditText.setError(null);
            contactNumberEditText.setError(null);
            View focusView = null;
            boolean cancel = false;
            // response is true when the trip id field is blank.
            boolean response = TextUtils.isEmpty(filterFieldFive.getText().toString().trim());
            // matches() needs the whole text to fit: MT in any letter case, then four or five
            // digits. MT1234 and mt12345 pass, while MT123 and MT1234X fail.
            if (!response && !filterFieldFive.getText().toString().matches("^[mM][tT][0-9]{4,5}")) {
                filterFieldFive.setError(getText(R.string.please_provide_valid_trip_id));
                focusView = filterFieldFive;
                cancel = true;
            } else if (filterFieldFive.getText().toString().trim().length() != 0) {
                // The trip id is entered as "MT" followed by its number
                selectedDate2 = filterFieldFive.getText().toString().trim();
                // Upper-casing first means only the MT prefix has to be removed, so MT12345 leaves
                // 12345 for parseInt. Five digits at most keeps the value well inside int range.
                String input = filterFieldFive.getText().toString().trim().toUpperCase().replaceAll("MT", "").replaceAll("mt", "");
                pageIndex = Integer.parseInt(input);
            } else {
                // A blank trip id field removes any earlier trip filter.
                pageIndex = 0;
                selectedDate2 = null;
            }
            // A city needs both non-empty text and a picked suggestion; text alone leaves the id
            // at 0 and is flagged.
            if (!TextUtils.isEmpty(destinationCityField.getText().toString())) {
                if (destinationCityId == 0) {
                    destinationCityField.setError(getString(R.string.invalid_city));
                    focusView = destinationCityField;
                    cancel = true;
                }
            } else {
                // An emptied field drops the city picked in an earlier search.
                destinationCityId = 0;
            }
            if (!TextUtils.isEmpty(fromCityField.getText().toString())) {
                if (fromCityId == 0) {
                    fromCityField.setError(getString(R.string.invalid_city));
                    focusView = fromCityField;
                    cancel = true;
                }
            } else {
                fromCityId = 0;
            }
            // Built from the three trimmed fields before they are checked, so saveVehicleNumber
            // sees whatever was typed: MH, 12 and AB1234 give MH12AB1234.
            destinationFilter = filterFieldTwo.getText().toString().trim() + contactNameEditText.getText().toString().trim() + contactNumberEditText.getText().toString().trim();
            // First part: exactly two capital letters. Lower-case input fails here, since nothing
            // is upper-cased.
            if (!TextUtils.isEmpty(filterFieldTwo.getText().toString().trim())
                    && !filterFieldTwo.getText().toString().trim().matches("^[A-Z]{2}$")) {
                filterFieldTwo.setError(getText(R.string.invalid));
                focusView = filterFieldTwo;
                cancel = true;
            }
            // The three parts go together: if any one is filled, the other two are required. The
            // same rule is repeated below for each part.
            if (!TextUtils.isEmpty(filterFieldTwo.getText().toString().trim())) {
                if (contactNameEditText.getText().toString().trim().length() != 0 && contactNumberEditText.getText().toString().trim().length() != 0) {
                    // Also called at the end of the method. Extra calls change nothing, since each
                    // one only copies destinationFilter when the pattern allows it.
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
            // Second part: exactly two digits.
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
            // Third part: one or two capital letters, an optional separator, then four digits. In
            // the Java string the four backslashes become one escaped backslash in the regex, so
            // the separator can be a backslash, a space or a hyphen.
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
            // registration number or an empty one.
            saveVehicleNumber();
            // The company name is taken as typed, with no check.
            companyNameFilter = companyNameField.getText().toString().trim();
            // The list is emptied here, before the validation result is used, so a failed check
            // still leaves the screen without trips until the next load.
            if (trips.size() != 0) {
                trips.clear();
                loadboardRecyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            // On failure the dialog stays open with its errors shown. On success the reload starts
            // before the dialog closes.
            if (cancel) {
                focusView.requestFocus();
            } else {
                loadTrips();
                dismiss();
            }
        }

        // Keeps the combined vehicle number as filter only when it is a complete registration number
        private void saveVehicleNumber() {
            // The full pattern is the three parts run together: two capitals, two digits, one or
            // two capitals, then four digits, with an optional backslash, space or hyphen between
            // parts. A partial or invalid combination leaves sourceFilter at its previous value.
            if (destinationFilter.matches("^[A-Z]{2}[\\\\ -]{0,1}[0-9]{2}[\\\\ -]{0,1}[A-Z]{1,2}[\\\\ -]{0,1}[0-9]{4}$")
                    || destinationFilter == ""
                    || destinationFilter.equals("")
                    || (destinationFilter == null || destinationFilter.isEmpty())) {
                // An empty combination is stored too, so emptying the three fields clears the
                // filter.
                sourceFilter = destinationFilter;
            }
        }

        /**
         * Setting the adapter and then toIndex reselects, by position, the status chosen in an
         * earlier search; position 0 shows the prompt.
         */
        private void setupTruckStatusSpinner() {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
                    activity, R.layout.custom_spinner, statusNames);
            statusSpinner.setAdapter(dataAdapter);
            statusSpinner.setSelection(toIndex);
        }

    }

    /**
     * Date picker opened by showDatePicker. Being static, it reaches the filter form only through
     * MyTrip's static dateField and selectedDate. It opens on today's date.
     */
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
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);
            DatePicker datePicker = datePickerDialog.getDatePicker();
            // The current time as the maximum date stops any future day from being picked.
            datePicker.setMaxDate(c.getTimeInMillis());
            return datePickerDialog;
        }

        /**
         * month is zero-based here, hence the +1. selectedDate stores month, day and year
         * separated by spaces, and the field then shows day/month/year. For month index 2 and day
         * 5, "3 5 " plus the year is stored and "5/3/" plus the year is shown.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(0);
            cal.set(year, month+1, day, 0, 0, 0);
            dateField.setText(  (month+1) +" "+day+" "+ year);
            // selectedDate is read back from the field between the two setText calls, which is why
            // its format differs from the text the user sees.
            selectedDate = dateField.getText().toString();
            dateField.setText(day+"/"+(month+1)+"/"+year);
        }
    }
}
