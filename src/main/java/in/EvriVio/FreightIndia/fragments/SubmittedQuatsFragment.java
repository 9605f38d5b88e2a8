/*
 * Shows the current user's submitted quotations in a list that can be narrowed by status, posting
 * id, cities, truck type and date. onCreateView wires the views, and the status spinner's first
 * selection calls onRefresh, which empties the shared list and calls loadSubmittedQuotations. That
 * method posts one search request built from the fragment's filter fields and, on a valid and
 * authorised reply, turns each returned post into a ShipmentData row that QuotationAdapter shows.
 * FilterDialog, opened from the floating button, edits those same fields and then reloads, and
 * DatePickerFragment writes the static date fields that the dialog and the request read. Tapping a
 * row opens SubmittedQuotationDetails with that row's values as extras.
 */
package in.EvriVio.FreightIndia.fragments;

import android.app.Activity;
import android.app.DialogFragment;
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

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Toast;
import app.session.PrefsManager;
import com.android.volley.NoConnectionError;
import in.EvriVio.FreightIndia.loadboard.SubmittedQuotationDetails;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

// Lists the quotations the user has submitted, with filtering and pull-to-refresh.
public class SubmittedQuatsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Same view as refreshLayout; onCreateView sets both, and the loader's callbacks stop the
     * spinner through this name.
     */
    static SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set from rootView in onCreateView and set again for each loaded row; the refresh and filter
     * paths clear its recycled view pool.
     */
    private static RecyclerView recyclerView;
    /**
     * Holds the adapter built by the latest load; the adapter field below names the same object.
     */
    private static QuotationAdapter quotationAdapter;
    /**
     * Inflated layout; the loader looks up the list view through it, so it must be set before any
     * load runs.
     */
    View rootView;

    ProgressBar progressBar;
    Toolbar toolbar;
    TextView textView;
    LinearLayout linearLayout;
    TextView emptyTextView;
    FloatingActionButton floatingActionButton;
    /**
     * Created on the first load and reused, so later loads only show it again.
     */
    ProgressDialog progressDialog;
    Spinner spinner;
    Context hostContext;
    MaterialAutoCompleteTextView firstAutoComplete, secondAutoComplete;
    MaterialEditText materialEditText;
    String filterValue, otherFilterValue, firstText, secondText, thirdText;
    Spinner secondSpinner;
    int number;
    /**
     * Set in onCreateView. Every dialog, toast and adapter in this fragment and its FilterDialog
     * is built on it, so it must be set before a load or a filter dialog starts.
     */
    Activity activity = null;
    /**
     * Rows parsed from the server are appended here; the adapter holds this same list object, so
     * changes appear after notifyDataSetChanged.
     */
    List<ShipmentData> shipmentList = new ArrayList<>();
    String filterCode = null;
    public static EditText inputEditText;
    /**
     * The open filter dialog; each tap on the floating button makes a new one.
     */
    FilterDialog filterDialog;
    public static int filterType;
    /**
     * True from onRefresh until the loader's callback runs, so a pull or a status change during a
     * load is ignored.
     */
    boolean isLoading = false;
    public static String searchText = "";
    ArrayList<Integer> idList = new ArrayList<>();
    ArrayList<String> nameList = new ArrayList<>();
    int firstFilterId = 0;
    int secondFilterId = 0;
    TextView emptyText, countText;
    List<ShipmentData> postings = new ArrayList<>();
    Context context;
    /**
     * Static so the static DatePickerFragment can write it; FilterDialog.onCreate binds it to the
     * dialog's date field each time a dialog is built.
     */
    public static EditText dateField;
    /**
     * Date text sent in the search request; Clear and cancel set it back to empty.
     */
    public static String dateValue = "";
    {
        // The date picker writes dateValue, so it is static; each new screen starts without a date.
        dateValue = "";
    }
    /**
     * Same button as floatingActionButton; a tap opens the filter dialog.
     */
    FloatingActionButton fab;
    static SwipeRefreshLayout refreshLayout;
    /**
     * Status filter sent with the search: null when no status is chosen, otherwise the spinner
     * position as text.
     */
    String pendingQuery = null;
    /**
     * Same adapter as quotationAdapter. The refresh and filter paths call notifyDataSetChanged on
     * it only when the list has rows, and by then a load has created it.
     */
    private static QuotationAdapter adapter;
    LinearLayout container;
    MaterialAutoCompleteTextView fromAutoComplete;
    Spinner statusSpinner;
    /**
     * Filters Related Variables
     **/
    public int sourceCityId = 0;
    /**
     * Posting id field of the filter dialog, bound again for each new dialog.
     */
    MaterialEditText postingIdInput;
    /**
     * Digits of the posting id sent with the search, or null for none; validateAndSearch derives
     * them.
     */
    String postingNumber;
    /**
     * Posting id as the user typed it, trimmed; it is put back into the field when the dialog is
     * built again.
     */
    String postingIdText;

    /**
     * Set back to 0 by Clear and by cancel.
     */
    int pageIndex;

    /**
     * Source city text saved at search time so the next dialog can refill the field.
     */
    String sourceCityName;
    MaterialAutoCompleteTextView destinationCity;
    String destinationCityName;
    /**
     * Date field text saved at search time; it is restored only while dateValue is non-empty.
     */
    String dateText;
    Spinner truckTypeSpinner;
    /**
     * City ids and names kept by index, so the name at position i has the id at position i; city
     * selection relies on this.
     */
    ArrayList<Integer>cityIds=new ArrayList<>();
    ArrayList<String>cityNames=new ArrayList<>();
    /**
     * 0 means no destination city was picked from the suggestions.
     */
    int destinationCityId=0;
    /**
     * 0 means no truck type is chosen.
     */
    int truckTypeId=0;

    static {
        // Loads the native library once, when the class is first initialised; if the library
        // cannot be found, class initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
    }


    /**
     * Builds a new FilterDialog on every tap and shows it at full width. The view argument is the
     * tapped button and is not read.
     */
    private void showFilterDialog(View viewDialog) {

        filterDialog = new FilterDialog(activity);
        // The title is set before the dialog's onCreate removes the title bar, so it is not shown.
        filterDialog.setTitle("Forgot Password");
        // Dialog.show() runs the dialog's onCreate the first time, which sets the content and
        // binds the filter fields.
        filterDialog.show();

        // Copies the window's current attributes and changes only width and height, so every other
        // value the theme set is kept.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = filterDialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

    }

    /**
     * Called once from onCreateView before any load. It shows the pull spinner and empties the
     * list, and the status spinner's first selection then starts the actual load.
     */
    private void startRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        shipmentList.clear();
    }

    /**
     * Loads the submitted quotations that match the fragment's filter fields and appends them to
     * shipmentList. It swaps the pull spinner for a blocking progress dialog, builds one request
     * from the stored login values and filter fields, posts it asynchronously and handles the
     * reply in the callback. Rows are only added here, so callers empty the list first; onRefresh,
     * Clear, cancel and search all do this before calling it.
     */
    private void loadSubmittedQuotations() {
        // The progress dialog takes the place of the pull spinner while the request runs.
        swipeRefreshLayout.setRefreshing(false);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // The dialog is not shown while the activity is finishing, which avoids attaching a window
        // to an activity that is going away.
        if (!this.requireActivity().isFinishing())
            progressDialog.show();

        // The login id fills both the first and the third slot of the request, and
        // getLastLoginTime fills the second; all three are passed as stored.
        String fidyId = AppUtil.prefs.getLoginId();
        String UserId = AppUtil.prefs.getLastLoginTime();
        String PostedById = AppUtil.prefs.getLoginId();
        ApiRequestBuilder apiRequestBuilder  = new ApiRequestBuilder();
        // Filters come from the fragment's postingNumber, sourceCityId, destinationCityId,
        // truckTypeId, dateValue and pendingQuery. Zero ids, nulls and an empty dateValue are the
        // values that Clear and cancel reset them to.
        JsonObject request = apiRequestBuilder.buildPostingSearchRequest(fidyId,UserId,PostedById,
                postingNumber,sourceCityId,destinationCityId,null,truckTypeId,null,dateValue,pendingQuery,null,0,100000);


        // Posts to the URL held in ConfigForAPIURL.loadPostsOfSubmittedQuotationsByLoginId.
        // enqueue runs the call off the main thread, and Retrofit on Android delivers both
        // callbacks on the main thread.
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.loadPostsOfSubmittedQuotationsByLoginId, request);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                // The spinner, progress dialog and loading flag are reset before the isAdded
                // check, so they are cleared even when the fragment has gone.
                swipeRefreshLayout.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                isLoading = false;
                // getString below needs an attached fragment and throws IllegalStateException
                // without one.
                if (!isAdded()) return;
                // SocketTimeoutException is a subclass of IOException, so it must be tested before
                // the IOException branch, or a timeout would get the generic connection text.
                if (t instanceof SocketTimeoutException) {
                    // Every error dialog in this callback works the same way: Cancel closes the
                    // whole task with finishAffinity, and OK calls loadSubmittedQuotations again
                    // with the current filters and closes the dialog.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Connection Timeout");
                    builder.setContentText(getString(R.string.error_msg));
                    builder.setConfirmText(getString(R.string.ok));
                    builder.setCancelText(getString(R.string.cancel));
                    builder.showCancelButton(true);

                    builder.setCancelClickListener(alertDialogBuilder -> {
                        activity.finishAffinity();
                    });

                    builder.setConfirmClickListener(alertDialogBuilder -> {
                        loadSubmittedQuotations();
                        builder.closeDialog();
                    });

                    builder.show();

                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setContentText(getString(R.string.internet_error_msg));
                    builder.setConfirmText(getString(R.string.ok));
                    builder.setCancelText(getString(R.string.cancel));
                    builder.showCancelButton(true);

                    builder.setCancelClickListener(alertDialogBuilder -> {
                        activity.finishAffinity();
                    });

                    builder.setConfirmClickListener(alertDialogBuilder -> {
                        loadSubmittedQuotations();
                        builder.closeDialog();
                    });

                    builder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setContentText(getString(R.string.internet_error_msg));
                    builder.setConfirmText(getString(R.string.ok));
                    builder.setCancelText(getString(R.string.cancel));
                    builder.showCancelButton(true);

                    builder.setCancelClickListener(alertDialogBuilder -> {
                        activity.finishAffinity();
                    });

                    builder.setConfirmClickListener(alertDialogBuilder -> {
                        loadSubmittedQuotations();
                        builder.closeDialog();
                    });

                    builder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                    builder.setContentText(getString(R.string.error_msg));
                    builder.setConfirmText(getString(R.string.ok));
                    builder.setCancelText(getString(R.string.cancel));
                    builder.showCancelButton(true);

                    builder.setCancelClickListener(alertDialogBuilder -> {
                        activity.finishAffinity();
                    });

                    builder.setConfirmClickListener(alertDialogBuilder -> {
                        loadSubmittedQuotations();
                        builder.closeDialog();
                    });

                    builder.show();
                }
            }
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                swipeRefreshLayout.setRefreshing(false);

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // isLoading is cleared when a response or a failure arrives.
                isLoading = false;
                // Same attach check as in onFailure; after it, the code reaches getString and the
                // views.
                if (!isAdded()) return;

                // Retrofit's body() is null on replies that are not 2xx, so the status code is
                // tested before the body is used.
                JsonObject jsonResponse = response.body();
                // Only status 200 is parsed. Any other code, such as 404, gets a dialog titled
                // with the reason and the code, e.g. "Not Found - 404", with the same Cancel and
                // OK actions as the failure dialogs.
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder decryptHelper = new ApiRequestBuilder();
                        // The reply body goes through decryptResponse, and the flags and data are
                        // read from the JSONObject it returns; a missing key throws JSONException
                        // and falls through to the catch below.
                        JSONObject decryptedResponse = decryptHelper.decryptResponse(jsonResponse);

                        // Three flags are checked in order. IsValid false shows the server's
                        // Message, IsAuthorisedOwner false logs the user out and closes the task,
                        // and IsAuthorisedUser false shows the Message. Rows are read only when
                        // all three are true.
                        boolean isValid = decryptedResponse.getBoolean("IsValid");
                        if (isValid) {

                            boolean withOwner = decryptedResponse.getBoolean("IsAuthorisedOwner");
                            if (withOwner) {

                                boolean withUser = decryptedResponse.getBoolean("IsAuthorisedUser");
                                if (withUser) {

                                    // LoadPosts arrives as a string that holds a JSON array, so it
                                    // is parsed a second time.
                                    String LoadPosts = decryptedResponse.getString("LoadPosts");
                                    JSONArray jsonArray = new JSONArray(LoadPosts);
                                    int TotalCount = decryptedResponse.getInt("TotalCount");
                                    // The empty text follows TotalCount, not the array length;
                                    // with TotalCount 0 no rows are read even if the array holds
                                    // some.
                                    if (TotalCount == 0) {
                                        emptyTextView.setVisibility(View.VISIBLE);
                                        emptyTextView.setTextSize(16.0f);
                                    } else {
                                        emptyTextView.setVisibility(View.GONE);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            ShipmentData shipmentData = new ShipmentData();
                                            // Each post becomes one ShipmentData. Fields are
                                            // copied as strings, except the id, counts, status,
                                            // time index and accept flag.
                                            shipmentData.postingId = jsonObject.getInt("Id");

                                            // AddNameFrom is a JSON array stored as a string that
                                            // lists extra pickup names. Each name is joined after
                                            // FromCity with " + ", so FromCity "A" and ["B","C"]
                                            // give "A + B + C". An empty array leaves FromCity
                                            // alone.
                                            JSONArray jsonArray2 = new JSONArray(jsonObject.getString("AddNameFrom"));
                                            if (jsonArray2.length() != 0) {
                                                StringBuilder Additional = new StringBuilder(jsonObject.getString("FromCity"));
                                                for (int j = 0; j < jsonArray2.length(); j++) {
                                                    Additional.append(" + ").append(jsonArray2.get(j));
                                                }
                                                shipmentData.sourceCity = Additional.toString();
                                            } else {
                                                shipmentData.sourceCity = jsonObject.getString("FromCity");
                                            }
                                            // The drop side is joined the same way, starting from
                                            // DestinationNames and adding each entry of AddNameTo.
                                            JSONArray jsonArray3 = new JSONArray(jsonObject.getString("AddNameTo"));
                                            if (jsonArray3.length() != 0) {
                                                StringBuilder Additional = new StringBuilder(jsonObject.getString("DestinationNames"));
                                                for (int j = 0; j < jsonArray3.length(); j++) {
                                                    Additional.append(" + ").append(jsonArray3.get(j));
                                                }
                                                shipmentData.destinationCity = Additional.toString();
                                            } else {
                                                shipmentData.destinationCity = jsonObject.getString("DestinationNames");
                                            }

                                            shipmentData.scheduleDate = jsonObject.getString("Date");
                                            shipmentData.noOfTrucks = jsonObject.getString("NoOfTrucks");
                                            shipmentData.materialType = jsonObject.getString("Material");
                                            shipmentData.truckType = jsonObject.getString("TruckType");
                                            shipmentData.weight = jsonObject.getString("WeightValue");
                                            shipmentData.postedBy = jsonObject.getString("PostedBy");
                                            shipmentData.distance = jsonObject.getString("Distance");
                                            shipmentData.addedByName = jsonObject.getString("AddedByName");
                                            shipmentData.loginId = jsonObject.getString("LoginId");
                                            shipmentData.isAcceptAnQuotation = jsonObject.getBoolean("IsAcceptAnQuotation");
                                            // TimeId is used by the adapter as an index into
                                            // R.array.time_data, and 0 is shown as "NA".
                                            shipmentData.timeIndex = jsonObject.getInt("TimeId");
                                            // The adapter shows NoOfTrucks minus
                                            // TotalReceivedTrucks as the number of trucks still
                                            // needed.
                                            shipmentData.fulfilledTrucks = jsonObject.getInt("TotalReceivedTrucks");
                                            shipmentData.companyShortName = jsonObject.getString("CompanyShortName");
                                            shipmentData.requiredTrucks = jsonObject.getInt("NoOfTrucks");
                                            // Status is used by the adapter as an index into
                                            // R.array.quotations_load_status, so it must be a
                                            // valid index into that array.
                                            shipmentData.loadStatus = jsonObject.getInt("Status");
                                            shipmentData.description = jsonObject.getString("Description");

                                            // LoadPostFreight is a JSON object stored as a string.
                                            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("LoadPostFreight"));
                                            // Android's org.json returns a JSON null from
                                            // getString as the text "null", so that text marks a
                                            // post with no freight, which is shown as "NA" with
                                            // unit index -1.
                                            if (!jsonObject1.getString("Freight").matches("null")) {
                                                String freightAmt = jsonObject1.getString("Freight");
                                                String unit = "";
                                                int unit22 = -1;
                                                // Unit codes 0 to 3 map to the FTL, KG, MT and QTL
                                                // labels and keep the same number as unitIndex; any
                                                // other code leaves the label empty and unitIndex at
                                                // -1. Example: Freight "1500" with Unit 1 gives
                                                // freightDisplay "1500 Rs/KG", freightUnit "RsPerKG"
                                                // and unitIndex 1.
                                                if (jsonObject1.getInt("Unit") == 0) {
                                                    unit = "Rs/FTL";
                                                    unit22 = 0;
                                                } else if (jsonObject1.getInt("Unit") == 1) {
                                                    unit = "Rs/KG";
                                                    unit22 = 1;
                                                } else if (jsonObject1.getInt("Unit") == 2) {
                                                    unit = "Rs/MT";
                                                    unit22 = 2;
                                                } else if (jsonObject1.getInt("Unit") == 3) {
                                                    unit = "Rs/QTL";
                                                    unit22 = 3;
                                                }
                                                shipmentData.freightDisplay = freightAmt + " " + unit;
                                                shipmentData.freight = freightAmt;
                                                // The slash becomes "Per", so "Rs/MT" turns into
                                                // "RsPerMT".
                                                shipmentData.freightUnit = unit.replace("/", "Per");
                                                shipmentData.unitIndex = unit22;
                                            } else {
                                                shipmentData.freightDisplay = "NA";
                                                shipmentData.unitIndex = -1;
                                            }

                                            shipmentList.add(shipmentData);
                                            // After each row, the list view gets a new
                                            // QuotationAdapter over shipmentList and a new
                                            // LinearLayoutManager. Both static adapter fields then
                                            // name the newest adapter, which the refresh and
                                            // filter paths notify after they clear the list.
                                            recyclerView = rootView.findViewById(R.id.loadboardListView);
                                            quotationAdapter = new QuotationAdapter(activity, shipmentList);
                                            recyclerView.setAdapter(quotationAdapter);
                                            adapter = quotationAdapter;
                                            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                                        }
                                    }

                                } else {
                                    String userMessage = decryptedResponse.getString("Message");
                                    Toast.makeText(activity, userMessage, Toast.LENGTH_LONG).show();
                                }

                            } else {
                                // An owner that is not authorised is logged out through AppUtil,
                                // and the whole task is closed after the message toast.
                                AppUtil.logoutUser(activity);
                                String userMessage = decryptedResponse.getString("Message");
                                Toast.makeText(activity, userMessage, Toast.LENGTH_SHORT).show();

                                activity.finishAffinity();
                            }

                        } else {
                            String userMessage = decryptedResponse.getString("Message");
                            Toast.makeText(activity, userMessage, Toast.LENGTH_LONG).show();
                        }


                    } catch (JSONException e) {

                        // A malformed reply is only logged; rows added before the error stay in
                        // the list.
                        e.printStackTrace();
                    }

                } else {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText(response.message() + " - " + response.code());
                    builder.setContentText(getString(R.string.error_msg));
                    builder.setConfirmText(getString(R.string.ok));
                    builder.setCancelText(getString(R.string.cancel));
                    builder.showCancelButton(true);

                    builder.setCancelClickListener(alertDialogBuilder -> {
                        activity.finishAffinity();
                    });

                    builder.setConfirmClickListener(alertDialogBuilder -> {

                        loadSubmittedQuotations();
                        builder.closeDialog();
                    });

                    builder.show();
                }
            }

        });
    }

    /**
     * Shows DatePickerFragment through the platform fragment manager, because DatePickerFragment
     * extends android.app.DialogFragment. The chosen date comes back through the static dateField
     * and dateValue.
     */
    private void showDatePicker() {

        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(activity.getFragmentManager(), "Date Picker");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.submitted_quats_fragment, container, false);
        // The activity is captured here, and all later callbacks, dialogs and adapters use it.
        activity = getActivity();
        activity.setTitle(getString(R.string.submitted_quotations));
        // The toolbar is looked up in the host activity's layout, not in this fragment's.
        toolbar = activity.findViewById(R.id.tool_bar);
        progressBar = rootView.findViewById(R.id.progress_bar);
        countText = rootView.findViewById(R.id.count);
        // Both names point at the same "no results" view; the loader shows and hides it through
        // emptyTextView.
        emptyTextView = emptyText = rootView.findViewById(R.id.noCount);
        recyclerView = rootView.findViewById(R.id.loadboardListView);
        // The loader fills shipmentList, while the refresh and the filter dialog clear postings.
        postings = shipmentList;
        // Both static fields name the same refresh view; pull gestures reach this fragment through
        // onRefresh.
        swipeRefreshLayout = refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        // Each tap builds and shows a new filter dialog.
        fab = floatingActionButton = rootView.findViewById(R.id.fabFilter);
        fab.setOnClickListener(this::showFilterDialog);
        // Shows the pull spinner at once; the load itself starts from the spinner listener below.
        startRefresh();
        // onRefresh turns this spinner's position into pendingQuery; its entries come from the
        // layout.
        statusSpinner = rootView.findViewById(R.id.loadStatus);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first layout reports a selection too, which loads the list.
                onRefresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    /**
     * Reloads the list with the current status and the other stored filters; pull-to-refresh and
     * status changes both come here.
     */
    @Override
    public void onRefresh() {
        // While a load is running, further calls are dropped; the loader's callbacks reset the
        // flag.
        if (!isLoading) {
            isLoading = true;
            // The last spinner entry means "all statuses", so no filter is sent
            if (statusSpinner.getSelectedItemPosition() == 5) {
                pendingQuery = null;
            } else {
                // Positions 0 to 4 are sent as text, so position 2 sends "2".
                pendingQuery = String.valueOf(statusSpinner.getSelectedItemPosition());
            }
            // The list is cleared only when it has rows, which also means an adapter exists by
            // then. Cached row views are dropped from the pool before the adapter is told that the
            // data changed.
            if (postings.size() != 0) {
                postings.clear();
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadSubmittedQuotations();
        }
    }


    /**
     * Binds ShipmentData rows to cards and opens the details screen on a tap. It keeps the list
     * reference it is given, so the fragment's clears and appends change what it shows once it is
     * notified.
     */
    private static class QuotationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<ShipmentData> postings;
        private final Context context;

        public QuotationAdapter(final Context context, List<ShipmentData> postings) {
            this.context = context;
            this.postings = postings;

        }

        /**
         * Opens SubmittedQuotationDetails for the row at position. The posting id is stored
         * through PrefsManager and also passed as an extra; the other extras are the values the
         * card shows, formatted the same way, with "NA" for missing ones.
         */
        private void openDetails(final int position, final View v){
            PrefsManager prefsManager = new PrefsManager(context);
            prefsManager.setPostingId(String.valueOf(postings.get(position).postingId));

            final Intent quotation = new Intent(context, SubmittedQuotationDetails.class);
            quotation.putExtra("mypostingid", String.valueOf(postings.get(position).postingId));
                // Time index 0 means no time and is passed as "NA"; any other value is an index
                // into R.array.time_data.
                if (postings.get(position).timeIndex == 0) {
                    quotation.putExtra("mytime", "NA");
                }
                else {
                    quotation.putExtra("mytime", context.getResources().getStringArray(R.array.time_data)[postings.get(position).timeIndex]);
                }
                // A scheduleDate of the form yyyy-MM-ddT00:00:00 loses its midnight suffix and is
                // parsed as yyyy-MM-dd. DateFormat.parse(String) reads from the start and ignores
                // trailing text, so other time suffixes still parse; if parsing fails, "NA" is
                // passed.
                String dateString = postings.get(position).scheduleDate.replace("T00:00:00", "");
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;

                try {
                    date = format.parse(dateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat dateFormatOut = new SimpleDateFormat("dd MMM yyyy");

                quotation.putExtra("mydate", date != null ? dateFormatOut.format(date) : "NA");
                // Trucks still needed are required minus received, so 5 required and 2 received
                // pass "3".
                quotation.putExtra("mytruckreq", Integer.toString(postings.get(position).requiredTrucks - postings.get(position).fulfilledTrucks));
                // matches("null") is true only for the exact text "null", which is how a missing
                // company name reads back from the JSON.
                if (!postings.get(position).companyShortName.matches("null")) {
                    quotation.putExtra("mycompanyname", postings.get(position).companyShortName);
                }else {
                    quotation.putExtra("mycompanyname", "NA");
                }

                // A description counts as missing when it is null, empty or the text "null".
                if (postings.get(position).description != null && !postings.get(position).description.isEmpty() && !postings.get(position).description.equals("null")){
                    quotation.putExtra("mydescription", postings.get(position).description);
            }
                else {
                    quotation.putExtra("mydescription", "NA");
                }
                // loadStatus must be a valid index into R.array.quotations_load_status, or this
                // line throws ArrayIndexOutOfBoundsException.
                quotation.putExtra("myloadstatus", context.getResources().getStringArray(R.array.quotations_load_status)[postings.get(position).loadStatus]);
                // The intent is started from the context the adapter was built with, which the
                // fragment passes as its activity.
                context.startActivity(quotation);

        }

        /**
         * Fills one card from the row at position, with the same "NA" rules and the same date
         * format as openDetails.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            QuotationViewHolder quotesViewHolder = (QuotationViewHolder) holder;
            // Posting ids are shown with an "LS" prefix, so 1234 becomes "LS1234";
            // validateAndSearch accepts this same form.
            quotesViewHolder.postingIdText.setText("LS"+String.valueOf(postings.get(position).postingId));
            quotesViewHolder.sourceCityText.setText(postings.get(position).sourceCity);
            quotesViewHolder.destinationCityText.setText(postings.get(position).destinationCity);
            if (postings.get(position).description != null && !postings.get(position).description.isEmpty() && !postings.get(position).description.equals("null"))
                quotesViewHolder.descriptionText.setText(postings.get(position).description);
            else
                quotesViewHolder.descriptionText.setText("NA");

            // Dates are handled as in openDetails: the midnight suffix is removed, the value is
            // parsed as yyyy-MM-dd and shown as dd MMM yyyy, or as "NA" when parsing fails.
            String dateString = postings.get(position).scheduleDate.replace("T00:00:00", "");
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;

            try {
                date = format.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat dateFormatOut = new SimpleDateFormat("dd MMM yyyy");
            quotesViewHolder.scheduleDateText.setText(date != null ? dateFormatOut.format(date) : "NA");
            quotesViewHolder.materialTypeText.setText(postings.get(position).materialType);
            quotesViewHolder.truckTypeText.setText(postings.get(position).truckType);
            quotesViewHolder.weightText.setText(postings.get(position).weight);
            quotesViewHolder.loadStatusText.setText(context.getResources().getStringArray(R.array.quotations_load_status)[postings.get(position).loadStatus]);
            if (postings.get(position).timeIndex == 0){
                quotesViewHolder.timeText.setText("NA");
            }
            else {
                quotesViewHolder.timeText.setText(context.getResources().getStringArray(R.array.time_data)[postings.get(position).timeIndex]);
            }
            quotesViewHolder.truckRequirementText.setText(Integer.toString(postings.get(position).requiredTrucks - postings.get(position).fulfilledTrucks));
            if (!postings.get(position).companyShortName.matches("null"))
            {
                quotesViewHolder.companyNameText.setText(postings.get(position).companyShortName);
            }else
            {
                quotesViewHolder.companyNameText.setText("NA");
            }

            // The listener captures the position passed to this bind, and openDetails reads the
            // row at that index on a tap.
            quotesViewHolder.cardLayout.setOnClickListener((View v)->
            {
                openDetails(position, v);

            });

        }

        /**
         * Each card is inflated from expandableloadadapter_submit_quot without attaching it to the
         * parent, as RecyclerView requires.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context)
                    .inflate(R.layout.expandableloadadapter_submit_quot, parent, false);
            return new QuotationViewHolder(v);

        }

        @Override
        public int getItemCount() {
            return postings.size();
        }

        /**
         * Caches the card's text views and its clickable layout, so binding does not look them up
         * again.
         */
        static class QuotationViewHolder extends RecyclerView.ViewHolder {

            TextView postingIdText, sourceCityText, destinationCityText, materialTypeText;
            TextView timeText, scheduleDateText, truckTypeText, truckRequirementText, weightText, companyNameText, loadStatusText;
            TextView descriptionText;
            RelativeLayout cardLayout;

            public QuotationViewHolder(View v) {
                super(v);
                postingIdText = v.findViewById(R.id.mynew_postingId);
                materialTypeText = v.findViewById(R.id.materialType);
                sourceCityText = v.findViewById(R.id.sourceCity);
                destinationCityText = v.findViewById(R.id.destinationCity);
                scheduleDateText = v.findViewById(R.id.scheduleDate);
                truckTypeText = v.findViewById(R.id.truckType);
                weightText = v.findViewById(R.id.weight);
                cardLayout = v.findViewById(R.id.card);
                timeText = v.findViewById(R.id.time);
                truckRequirementText = v.findViewById(R.id.truckRequirement);
                companyNameText =  v.findViewById(R.id.companyShortName);
                loadStatusText =  v.findViewById(R.id.loadStatus);
                descriptionText = v.findViewById(R.id.description);
            }
        }
    }

    /**
     * Lets the user pick a date for the filter. The picker opens on today's date and writes the
     * result into the fragment's static dateField and dateValue, because this static class has no
     * link to a fragment instance.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Calendar.getInstance gives the current date in the default time zone and locale,
            // which becomes the picker's starting value.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(0);
            calendar.set(year, month + 1, day, 0, 0, 0);
            Date chosenDate = calendar.getTime();

            DateFormat df_medium_us = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);
            // DatePicker months start at 0, so one is added for display. Picking day 5 of month
            // index 2 stores dateValue as "3 5 <year>" with spaces, and the field then shows
            // "3/5/<year>".
            String df_medium_us_str = (month + 1) + " " + day + " " + year;
            dateField.setText(df_medium_us_str);
            // dateValue is read from the field before the field is overwritten with the slash
            // form, so the request gets the text with spaces while the user sees slashes.
            dateValue = dateField.getText().toString();
            dateField.setText(month + 1 + "/" + day + "/" + year);

        }

    }


    /**
     * Filter dialog for the submitted list. As an inner class it reads and writes the fragment's
     * filter fields directly, so a value set here outlives the dialog and is used by the next load
     * and the next dialog. Search validates the input and reloads; Clear and cancel reset every
     * filter except the status and reload.
     */
    private class FilterDialog extends Dialog{

        Context context;
        /**
         * Truck type names and ids, kept by index, with a placeholder at index 0 whose id is "0".
         */
        ArrayList<String> truckTypeNames=new ArrayList<>();
        ArrayList<String> truckTypeIds=new ArrayList<>();
        Button searchButton, clearButton;

        public FilterDialog(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Fetches truck types with the stored login values, fills truckTypeNames and truckTypeIds,
         * then calls populateTruckTypes. It runs each time a dialog is created.
         */
        private void loadTruckTypes() {

            final String loginSession = AppUtil.prefs.getLoginId();
            final String authTokenId = AppUtil.prefs.getLastLoginTime();

            ApiClient apiClient = ApiClient.getInstance();

            ApiService service = apiClient.create(ApiService.class);

            JsonObject requestObject = new ApiRequestBuilder()
                    .buildBasicInfoRequestById(loginSession,
                            authTokenId);

            String url = ConfigForAPIURL.truckTypes;
            Call<JsonObject> call = service.post(url, requestObject);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> apiResponse) {

                    final JsonObject responseObject = apiResponse.body();


                    // Only status 200 is parsed; any other code shows a dialog titled with the
                    // reason and the code.
                    if (apiResponse.code() == 200) {

                        try {
                            JSONObject encryptedResponse = new ApiRequestBuilder().decryptResponse(responseObject);
                            boolean valid = encryptedResponse.getBoolean("IsValid");

                            if (valid) {
                                // Unlike the list loader, this reply is checked only for IsValid
                                // and IsAuthorisedUser; a user who is not authorised is logged out
                                // and the task is closed.
                                boolean isAuthorisedUser = encryptedResponse.getBoolean("IsAuthorisedUser");
                                if (isAuthorisedUser) {
                                    // New lists replace the old ones, so a repeated load does not
                                    // add the entries twice.
                                    truckTypeNames = new ArrayList<>();
                                    truckTypeIds = new ArrayList<>();
                                    JSONArray truckArray = new JSONArray(encryptedResponse.getString("TruckTypes"));

                                    // Index 0 is the placeholder entry with id "0", and server
                                    // entries follow it; a reply with one type whose Id is 4 gives
                                    // ids ["0","4"].
                                    truckTypeNames.add(outerFragment().getString(R.string.select_truck_type));
                                    truckTypeIds.add("0");
                                    for (int i = 0; i < truckArray.length(); i++) {
                                        JSONObject SubObject = truckArray.getJSONObject(i);
                                        truckTypeNames.add(SubObject.getString("Name"));
                                        truckTypeIds.add(SubObject.getString("Id"));
                                    }
                                    // The spinner is filled only after both lists are complete.
                                    populateTruckTypes();
                                } else {
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, encryptedResponse.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }

                            } else {
                                Toast.makeText(activity, encryptedResponse.getString("Message"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // In these error dialogs the positive button closes the task with
                        // finishAffinity, and the negative button runs loadTruckTypes again and
                        // closes the dialog.
                        final AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText(apiResponse.message() + " - " + apiResponse.code());
                        builder.setMessage(getString(R.string.error_msg));
                        builder.setPositiveButtonText(getString(R.string.ok));
                        builder.setNegativeButtonText(getString(R.string.cancel));
                        builder.showCancelButton(true);

                        builder.setPositiveListener(alertDialog -> activity.finishAffinity());

                        builder.setNegativeListener(alertDialog -> {
                            loadTruckTypes();
                            builder.closeDialog();
                        });
                        builder.show();
                    }

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable error) {
                    // As in the list loader, the timeout test must come before the IOException
                    // test, because SocketTimeoutException is an IOException.
                    if (error instanceof SocketTimeoutException) {
                        final AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText("Connection Timeout");
                        builder.setMessage(getString(R.string.error_msg));
                        builder.setPositiveButtonText(getString(R.string.ok));
                        builder.setNegativeButtonText(getString(R.string.cancel));
                        builder.showCancelButton(true);

                        builder.setPositiveListener(alertDialog -> activity.finishAffinity());

                        builder.setNegativeListener(alertDialog -> {

                            loadTruckTypes();
                            builder.closeDialog();
                        });
                        builder.show();
                    }else if(error instanceof NoConnectionError){

                        final AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText("Check your internet connection");
                        builder.setMessage(getString(R.string.internet_error_msg));
                        builder.setPositiveButtonText(getString(R.string.ok));
                        builder.setNegativeButtonText(getString(R.string.cancel));
                        builder.showCancelButton(true);

                        builder.setPositiveListener(alertDialog -> activity.finishAffinity());

                        builder.setNegativeListener(alertDialog -> {
                            loadTruckTypes();
                            builder.closeDialog();
                        });
                        builder.show();
                    }else if(error instanceof IOException){

                        final AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText("Check your internet connection");
                        builder.setMessage(getString(R.string.internet_error_msg));
                        builder.setPositiveButtonText(getString(R.string.ok));
                        builder.setNegativeButtonText(getString(R.string.cancel));
                        builder.showCancelButton(true);

                        builder.setPositiveListener(alertDialog -> activity.finishAffinity());

                        builder.setNegativeListener(alertDialog -> {
                            loadTruckTypes();
                            builder.closeDialog();
                        });
                        builder.show();
                    }else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + error.getLocalizedMessage());

                        final AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText("Network Error : " + error.getLocalizedMessage());
                        builder.setMessage(getString(R.string.error_msg));
                        builder.setPositiveButtonText(getString(R.string.ok));
                        builder.setNegativeButtonText(getString(R.string.cancel));
                        builder.showCancelButton(true);


                        builder.setPositiveListener(alertDialog -> activity.finishAffinity());

                        builder.setNegativeListener(alertDialog -> {
                            loadTruckTypes();
                            builder.closeDialog();
                        });
                        builder.show();
                    }

                }
            });
        }


        /**
         * Builds the dialog's views each time a new dialog is shown. It starts the truck type and
         * district loads, wires the selection, touch and button listeners, and refills the fields
         * from the fragment's saved filter values.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // requestWindowFeature must run before setContentView, or Android throws
            // AndroidRuntimeException.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.quotation_history_filter);

            // Binds the fragment's progressBar field to this dialog's progress bar.
            progressBar = findViewById(R.id.progress_bar);

            // Started before the spinner is bound below. The callback arrives later on the main
            // thread, so truckTypeSpinner is set by the time populateTruckTypes reads it.
            loadTruckTypes();

            postingIdInput = findViewById(R.id.postingId);

            fromAutoComplete = findViewById(R.id.sourceCity);
            // AutoCompleteTextView treats a threshold of 0 as 1, so suggestions start after the
            // first character.
            fromAutoComplete.setThreshold(0);
            // One adapter over cityNames serves both city fields, so both offer the same names.
            ArrayAdapter cityAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_expandable_list_item_1, cityNames);
            fromAutoComplete.setAdapter(cityAdapter);
            fromAutoComplete.setOnItemClickListener((parent, v, position, id) -> onSourceCitySelected(parent, v, position, id));

            destinationCity = findViewById(R.id.destinationCity);
            destinationCity.setThreshold(0);
            destinationCity.setAdapter(cityAdapter);
            destinationCity.setOnItemClickListener((parent, v, position, id) -> onDestinationCitySelected(parent, v, position, id));
            // cityNames and cityIds are handed to AppUtil.loadDistricts together with both fields;
            // the selection handlers rely on the two lists matching by index.
            AppUtil.loadDistricts(activity, cityNames, cityIds, fromAutoComplete, destinationCity);

            truckTypeSpinner = findViewById(R.id.truckTypeSpinner);
            truckTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Position 0 is the placeholder, so picking it leaves truckTypeId as it was;
                    // only Clear or cancel set it back to 0.
                    if (position > 0) {
                        // The id is stored on the fragment so it outlives this dialog, which is
                        // built again on every tap of the button.
                        outerFragment().truckTypeId = Integer.parseInt(truckTypeIds.get(position));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            // Binds the static dateField, so DatePickerFragment writes into this dialog's field.
            dateField = findViewById(R.id.date);

            // Fields are refilled from the fragment's saved values, and empty values or the text
            // "null" are skipped.
            if (sourceCityName != null && !sourceCityName.isEmpty() && !sourceCityName.equals("null")) {
                fromAutoComplete.setText(sourceCityName);
            }
            if (destinationCityName != null && !destinationCityName.isEmpty() && !destinationCityName.equals("null")) {
                destinationCity.setText(destinationCityName);
            }
            // The date text is restored only when dateValue is set, so after Clear or cancel the
            // field stays empty.
            if (dateValue != null && !dateValue.isEmpty() && !dateValue.equals("null")) {
                dateField.setText(dateText);
            }

            // The cursor is placed after the restored posting id.
            if (postingIdText != null) {
                postingIdInput.setText(postingIdText);
                postingIdInput.setSelection(Objects.requireNonNull(postingIdInput.getText()).length());
            }

            // A touch on the date field opens the picker instead of the keyboard's text input.
            dateField.setOnTouchListener((view, motionEvent) -> onDateTouch(view, motionEvent));

            searchButton = findViewById(R.id.btnSearch);
            clearButton = findViewById(R.id.btnClear);

            searchButton.setOnClickListener(view -> onSearchClicked(view));
            clearButton.setOnClickListener(view -> onClearClicked(view));

            // Backing out of the dialog resets the filters the same way Clear does. filterDialog
            // names this dialog, because showFilterDialog assigned it before show() ran onCreate.
            filterDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    fromAutoComplete.setText("");
                    destinationCity.setText("");

                    sourceCityId=0;
                    destinationCityId=0;
                    truckTypeId=0;

                    postingNumber = null;

                    postingIdText = null;
                    dateValue = "";
                    sourceCityName = "";
                    destinationCityName = "";
                    pageIndex = 0;

                    dateValue = "";
                    if (postings.size() != 0) {
                        postings.clear();
                        recyclerView.getRecycledViewPool().clear();
                        adapter.notifyDataSetChanged();
                    }
                    loadSubmittedQuotations();
                    dismiss();
                }
            });

        }

        /**
         * Gives the inner listeners a name for the fragment instance.
         */
        final SubmittedQuatsFragment outerFragment(){
            return SubmittedQuatsFragment.this;
        }

        /**
         * Maps the picked name back to its id by finding it in cityNames. With duplicate names the
         * first match wins, and a name that is not in the list gives index -1, so get throws.
         */
        private void onSourceCitySelected(AdapterView parent, View v, int position, long id) {
            sourceCityId = cityIds.get(cityNames.indexOf((String) parent.getItemAtPosition(position)));
        }

        private void onDestinationCitySelected(AdapterView parent, View v, int position, long id) {
            destinationCityId = cityIds.get(cityNames.indexOf((String) parent.getItemAtPosition(position)));
        }

        private void onSearchClicked(View view) {
            validateAndSearch();
        }

        /**
         * Resets every filter field except the status in pendingQuery, empties the list, reloads
         * and closes the dialog. The date field's text is not changed, but the dialog is dismissed
         * and the next one starts empty.
         */
        private void onClearClicked(View view) {
            fromAutoComplete.setText("");
            destinationCity.setText("");

            sourceCityId=0;
            destinationCityId=0;
            truckTypeId=0;

            postingNumber = null;

            postingIdText = null;
            dateValue = "";
            sourceCityName = "";
            destinationCityName = "";
            pageIndex = 0;

            dateValue = "";
            if (postings.size() != 0) {
                postings.clear();
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadSubmittedQuotations();
            dismiss();
        }

        /**
         * Checks the filter inputs, stores them on the fragment and reloads. All checks run first;
         * if any fails, focus goes to the field of the last failing check in the order posting id,
         * destination, source, and the dialog stays open.
         */
        private void validateAndSearch() {
            fromAutoComplete.setError(null);
            destinationCity.setError(null);
            postingIdInput.setError(null);

            // Saved before validation, so the next dialog shows what was typed whether or not the
            // search goes ahead.
            sourceCityName = fromAutoComplete.getText().toString().trim();
            destinationCityName = destinationCity.getText().toString().trim();
            dateText = dateField.getText().toString();
            // The list is emptied before the checks, so a rejected search still leaves it empty
            // until the next load.
            if (postings.size() != 0) {
                postings.clear();
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }

            View focusView = null;
            boolean cancel = false;

            // A posting id is "LS" followed by four or five digits
            if (!TextUtils.isEmpty(postingIdInput.getText().toString().trim()) && !postingIdInput.getText().toString().matches("^[lL][sS][0-9]{4,5}")) {
                postingIdInput.setError(getText(R.string.please_provide_valid_posting_id));
                focusView = postingIdInput;
                cancel = true;
            }  else {
                if (Objects.requireNonNull(postingIdInput.getText()).toString().trim().length() != 0) {
                    postingIdText = postingIdInput.getText().toString().trim();
                    // The prefix is removed after upper-casing, so "ls01234" becomes "LS01234" and
                    // then "01234"; the second replace finds nothing left to remove.
                    postingNumber = postingIdInput.getText().toString().trim().toUpperCase().replaceAll("LS", "").replaceAll("ls", "");
                } else {
                    postingIdText = null;
                    postingNumber = null;
                }
            }
            // Typed text without an id means no city was picked from the suggestions, so the
            // search is refused.
            if (!TextUtils.isEmpty(destinationCity.getText().toString())) {
                if(destinationCityId==0) {
                    destinationCity.setError(getString(R.string.invalid_city));
                    focusView = destinationCity;
                    cancel = true;
                }
            } else {
                // An emptied field drops the city picked in an earlier search.
                destinationCityId = 0;
            }
            if (!TextUtils.isEmpty(fromAutoComplete.getText().toString()) && sourceCityId==0) {
                fromAutoComplete.setError(getString(R.string.invalid_city));
                focusView = fromAutoComplete;
                cancel = true;
            } else if (TextUtils.isEmpty(fromAutoComplete.getText().toString())) {
                sourceCityId = 0;
            }

            // focusView is non-null whenever cancel is true, because every check that sets cancel
            // also sets focusView.
            if (cancel) {
                focusView.requestFocus();
            } else {
                loadSubmittedQuotations();
                dismiss();
            }
        }
    /**
     * Puts the loaded truck type names into the spinner and selects the saved truckTypeId again.
     * It does nothing when the fragment has no activity, since the reply can arrive after the
     * fragment has left.
     */
    private void populateTruckTypes() {

        if (getActivity() != null) {
            ArrayAdapter truckTypeAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, truckTypeNames);
            truckTypeSpinner.setAdapter(truckTypeAdapter);

            if (truckTypeId != 0) {
                // The saved id is looked up by its text in truckTypeIds, so id 4 selects the entry
                // whose id is "4".
                truckTypeSpinner.setSelection(truckTypeIds.indexOf(Integer.toString(truckTypeId)));
            }
        }

    }
    /**
     * Returns false so the field's own touch handling still runs; the picker opens only when the
     * finger lifts, not on every move.
     */
    private boolean onDateTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            showDatePicker();
        }
        return false;
    }
    }
}
