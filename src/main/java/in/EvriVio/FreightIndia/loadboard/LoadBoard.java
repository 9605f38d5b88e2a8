/*
 * Shows a paged list of open load posts in a fragment, with a filter dialog that narrows the list.
 * loadBoardData builds a filter request from the fragment's fields, posts it, decrypts the reply
 * and appends each record to the shared loads list, which LoadAdapter renders. Scrolling to the
 * end fetches the next page, while a swipe refresh, onResume, search, clear or cancel empties the
 * list and starts again from page 0. FilterDialog fetches truck types and materials for its
 * spinners, writes the chosen values back into the fragment's fields and then calls loadBoardData.
 * The date picker writes to static fields so the static DatePickerFragment can reach them, and
 * every network call reports failures in an alert offering to close the app's task or retry.
 */
package in.EvriVio.FreightIndia.loadboard;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import dialog.AlertDialogBuilder;

import util.StringUtils;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import retrofit2.Call;
import retrofit2.Callback;

/**
 * The fragment is its own swipe listener, so pulling the list down calls onRefresh, which reloads
 * from the first page.
 */
public class LoadBoard extends Fragment implements
                                        SwipeRefreshLayout.OnRefreshListener {

    int loadCount = 0;
    private RecyclerView loadRecycler;
    /**
     * True while the server holds more records than are in loads. The scroll listener clears it
     * before fetching a page so that repeated scroll events start only one request, and each
     * response sets it again from TotalCount.
     */
    boolean isLoading = false;
    SwipeRefreshLayout refreshLayout;


    View rootView;
    ProgressBar progressBar;
    Toolbar toolbar;
    /**
     * Parallel to selectedNames: the city name at index i in selectedNames maps to the id at index
     * i here. Both lists are handed to AppUtil.loadDistricts, and the city pickers look ids up by
     * name index.
     */
    ArrayList<Integer> cityIds = new ArrayList<>();
    /**
     * City names shown in both autocomplete fields of the filter dialog; one adapter over this
     * list serves both fields.
     */
    ArrayList<String> selectedNames = new ArrayList<>();
    /**
     * Source city id for the filter, 0 when no source city is set. It is static, so its value
     * outlives one board instance until resetFilters, clear or cancel sets it back to 0.
     */
    public static int cityCode;
    int cityFilterId = 0;
    /**
     * Position picked in the load type spinner, sent as-is in the request and restored into the
     * spinner when the dialog opens again.
     */
    int loadTypeIndex = 0;
    TextView count_text,emptyListText;
    Button searchButton, clearButton;
    boolean hasFilter = false;
    /**
     * fromId holds the chosen material id and toId the chosen truck type id, each 0 for none. Both
     * go into the request and are used to reselect the spinners after their lists load.
     */
    int fromId = 0, toId = 0, truckTypeId = 0;
    /**
     * Static so DatePickerFragment, a static nested class, can write the picked date into it.
     * FilterDialog.onCreate points it at the date field of the dialog being built.
     */
    public static EditText dateEditText;
    /**
     * Date filter text sent to the server, in the form month, day and year separated by spaces;
     * empty means no date filter.
     */
    public static String dateText = "";
    /**
     * dateValue holds the date as shown in the field, filterText the typed posting id,
     * companyShortNameFilter the typed company name or null, fromFilter the typed source city
     * text; the dialog uses them to refill its fields when it is shown again.
     */
    String dateValue, filterText, companyShortNameFilter, fromFilter, destination;
    /**
     * pageSize fixes how many records each request asks for; currentPage advances by one each time
     * the list is scrolled to its end while more records remain.
     */
    int currentPage = 0, currentPage2, pageSize = 10;
    int fromPageIndex, sortField;
    /**
     * radioChecked is sent in the request: false for the all-loads radio and true for the
     * preferred-loads radio.
     */
    boolean isFilterApplied = false, radioChecked;
    /**
     * Copied from IsPref in each list response; FilterDialog.onCreate uses it to decide which
     * radio starts checked.
     */
    boolean preferenceEnabled = false;
    /**
     * Set true by onResume when it starts a load and back to false once a 200 response has been
     * parsed, so onResume does not start a second load while one is pending.
     */
    boolean dataLoaded = false;
    Activity activity = null;
    /**
     * The one list of rows shown; LoadAdapter keeps the same list object, so clearing or appending
     * here changes what the adapter shows once it is notified.
     */
    List<ShipmentData> loads = new ArrayList<>();
    Context context;
    private LoadAdapter loadAdapter;
    LinearLayoutManager layoutManager;
    LinearLayout linearLayoutFilter;
    FilterDialog filterDialog;
    ProgressDialog loadingDialog;
    Spinner spinnerCityFrom, spinnerCityTo, spinnerLoadType;
    int loadedCount, totalCount;
    FloatingActionButton fabAddLead;
    MaterialAutoCompleteTextView fromCity,destCity;
    MaterialEditText input_LeadId, input_CompanyName;
    String postingId;
    TextView emptyStateText;
    LinearLayout contentLayout;
    String searchFrom;
    String searchTo;
    Button filterButton;
    int selectedPosition;
    TextView messageText;
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    FloatingActionButton filterFab;
    MaterialAutoCompleteTextView sourceAutoComplete;
    MaterialAutoCompleteTextView destinationAutoComplete;
    MaterialEditText materialEditText;
    MaterialEditText descriptionEditText;
    int previousTotal = 0;
    ArrayList<Integer> idList = new ArrayList<>();
    ArrayList<String> nameList = new ArrayList<>();
    boolean filterApplied = false;
    int filterType = 0;
    int pageIndex = 0;
    /**
     * Destination city id for the filter, 0 for none; set by picking a name in the destination
     * field.
     */
    int destinationCityId = 0;
    int materialPosition = 0;
    /**
     * Posting id sent to the server with its letter prefix removed, or null when the field is
     * empty.
     */
    String postingNumber;
    /**
     * Destination city text as typed, kept to refill the field when the dialog opens again.
     */
    String destinationCity;
    MaterialAutoCompleteTextView fromCityInput, destinationCityInput;
    /**
     * Fields of the filter dialog: the posting id input and, under the name amountInput, the
     * company short name input.
     */
    MaterialEditText postingIdInput, amountInput;
    TextView countText;
    Context hostContext;
    /**
     * Position chosen in the load status spinner of the dialog, sent in the request.
     */
    int loadStatusIndex = 0;
    Spinner loadTypeSpinner, fromSpinner, toSpinner;

    static {
        // Runs when the class is first loaded; if the library cannot be found, System.loadLibrary
        // throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("native-lib");
    }

    /**
     * Clears the static and instance filter values so a new board starts unfiltered. It touches
     * refreshLayout, so it may only be called after onCreateView has assigned that view.
     */
    private void resetFilters() {


        cityCode = 0;
        cityFilterId = 0;
        fromId = 0;
        toId = 0;
        fromFilter = "";
        destination = "";
        fromPageIndex = 0;
        sortField = 0;
        // dateText is static, so without this a date chosen on an earlier board instance would
        // still filter the new one.
        dateText = "";


        refreshLayout.setRefreshing(false);
        // Only the list is emptied here; the adapter is not notified, which is enough at creation
        // time because no rows have been shown yet.
        loads.clear();
    }


    /**
     * Builds a new filter dialog on each press of the floating button; its onCreate runs on the
     * first show() and loads the spinner data.
     */
    private void showForgotPasswordDialog(View view) {

        filterDialog = new FilterDialog(activity);
        filterDialog.setTitle("Forgot Password");
        filterDialog.show();

        // The window attributes are copied and changed after show(), so the shown dialog spans the
        // full screen width while its height wraps its content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = filterDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the fragment's lifetime and cleared again in onDetach.
        this.context = context;
    }


    // load list data
    private void loadBoardData() {
        // Fetches one page of load posts for the current filter and page number. Any swipe spinner
        // is stopped and a non-cancelable wait dialog covers the screen until the reply arrives;
        // the reply is appended to loads, so callers wanting a fresh list must clear loads and
        // reset currentPage first.
        refreshLayout.setRefreshing(false);
        // The wait dialog is created once and reused for every later page and retry.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(activity);
        }
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(getString(R.string.please_wait_colon));
        // Showing a dialog on a finishing activity would fail, so the dialog is only shown while
        // the activity is still live.
        if (!requireActivity().isFinishing())
            loadingDialog.show();


        // The identity values are read from stored preferences on every call, so a change there
        // takes effect on the next page request.
        String loginId = AppUtil.prefs.getLoginId();
        String companyId = AppUtil.prefs.getLastLoginTime();
        String authKey = AppUtil.prefs.getLoginId();

        // Every filter field goes into the request together with currentPage and pageSize; for
        // example page 2 with size 10 asks for the third block of ten records.
        JsonObject jsonObject = new ApiRequestBuilder().buildLoadPostFilterRequest(loginId, companyId, authKey, postingNumber,
                companyShortNameFilter,
                cityCode, destinationCityId, fromId, toId,
                dateText, loadTypeIndex, loadStatusIndex, null, radioChecked, currentPage, pageSize);

        ApiService service = ApiClient.instance().create(ApiService.class);
        // The call is asynchronous; both callbacks run later on the main thread, which is why they
        // may touch views directly.
        retrofit2.Call<JsonObject> call = service.post(ConfigForAPIURL.openLoadPosts, jsonObject);
        call.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
                // Every failure path first stops the spinner and closes the wait dialog, so the
                // screen is never left blocked.
                refreshLayout.setRefreshing(false);
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // SocketTimeoutException is itself an IOException, so it has to be tested before
                // the IOException branch to get its own timeout title.
                if (t instanceof SocketTimeoutException) {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitle("Connection Timeout");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.setCancelable(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            // The OK button closes every activity in the app's task.
                            activity.finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            // The Cancel button retries the same request with the same page and
                            // filters.
                            loadBoardData();
                            alert.dismiss();
                        }
                    });
                    alert.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitle("Check your internet connection");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.setCancelable(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            loadBoardData();
                            alert.dismiss();

                        }
                    });
                    alert.show();
                } else if (t instanceof IOException) {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitle("Check your internet connection");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.setCancelable(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            loadBoardData();
                            alert.dismiss();

                        }
                    });
                    alert.show();
                } else if (call.isCanceled()) {
                    System.out.println(("Call was cancelled forcefully"));
                } else {
                    //Generic error handling
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitle("Network Error : " + t.getLocalizedMessage());
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.setCancelable(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            loadBoardData();
                            alert.dismiss();

                        }
                    });
                    alert.show();
                }
            }

            @Override
            public void onResponse(retrofit2.Call<JsonObject> call, Response<JsonObject> response) {
                refreshLayout.setRefreshing(false);
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The body is read before the status check; it is only used when the code is 200.
                JsonObject result = response.body();
                if (response.code() == 200) {
                    try {
                        // The reply is decrypted into a plain JSON object before any field is
                        // read; a missing field throws JSONException, which is caught below.
                        JSONObject object = new ApiRequestBuilder().decryptResponse(result);
                        boolean isValid = object.getBoolean("IsValid");
                        // Checks run in order: IsValid, then IsAuthorisedOwner, then
                        // IsAuthorisedUser, and rows are parsed only when all three are true.
                        if (isValid) {
                            if (object.getBoolean("IsAuthorisedOwner")) {
                                if (object.getBoolean("IsAuthorisedUser")) {
                                    int totalLoads = object.getInt("TotalCount");
                                    // Stored for the filter dialog, which preselects the
                                    // preferred-loads radio when this is true.
                                    preferenceEnabled = object.getBoolean("IsPref");



                                    // With records present the empty-state texts and the filter
                                    // bar are hidden; with none, the count text is shown and the
                                    // screen title is set again.
                                    if (totalLoads != 0) {
                                        emptyListText.setVisibility(View.GONE);

                                        linearLayoutFilter.setVisibility(View.GONE);
                                        count_text.setVisibility(View.GONE);
                                    } else {
                                        activity.setTitle(getString(R.string.load_board));
                                        linearLayoutFilter.setVisibility(View.GONE);
                                        count_text.setVisibility(View.VISIBLE);
                                    }

                                    // LoadPost arrives as a string holding a JSON array, so it is
                                    // parsed a second time.
                                    JSONArray jsonArray = new JSONArray(object.getString("LoadPost"));


                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                        ShipmentData data = new ShipmentData();
                                        data.m_LoadPostId = jsonObject2.getInt("Id");
                                        // Extra source names are joined after the main city:
                                        // FromCity A with AddNameFrom of B and C gives the text A
                                        // + B + C; an empty array leaves just A.
                                        JSONArray from_list_addName = new JSONArray(jsonObject2.getString("AddNameFrom"));
                                        if (from_list_addName.length() == 0) {
                                            data.SourceCity = jsonObject2.getString("FromCity");
                                        } else {
                                            StringBuilder stringBuilder = new StringBuilder(jsonObject2.getString("FromCity"));
                                            for (int j = 0; j < from_list_addName.length(); j++) {
                                                stringBuilder.append(" + ");
                                                stringBuilder.append(from_list_addName.get(j));
                                            }
                                            data.SourceCity = stringBuilder.toString();
                                        }
                                        // Destinations are joined the same way, starting from
                                        // DestinationNames.
                                        JSONArray to_list_addName = new JSONArray(jsonObject2.getString("AddNameTo"));
                                        if (to_list_addName.length() == 0) {
                                            data.DestinationCity = jsonObject2.getString("DestinationNames");
                                        } else {
                                            StringBuilder stringBuilder = new StringBuilder(jsonObject2.getString("DestinationNames"));
                                            for (int j = 0; j < to_list_addName.length(); j++) {
                                                stringBuilder.append(" + ");
                                                stringBuilder.append(to_list_addName.get(j));
                                            }
                                            data.DestinationCity = stringBuilder.toString();
                                        }

                                        data.m_ScheduleDate = jsonObject2.getString("Date");
                                        // RequiredTruck keeps the truck count as text for display
                                        // and the details screen, while NoOfTrucks below keeps it
                                        // as a number for the remaining-trucks sum.
                                        data.RequiredTruck = jsonObject2.getString("NoOfTrucks");
                                        data.MaterialType = jsonObject2.getString("Material");
                                        data.TruckType = jsonObject2.getString("TruckType");
                                        data.m_CompanyShortName=jsonObject2.getString("CompanyShortName");
                                        data.WeightCombo = jsonObject2.getString("WeightValue");
                                        data.m_Freight = jsonObject2.getString("TotleFreight");
                                        data.m_LoginID = jsonObject2.getString("LoginId");
                                        data.isBoolean = jsonObject2.getBoolean("IsSpecial");
                                        data.m_TimeId = jsonObject2.getInt("TimeId");
                                        data.BookedNoOfTrucks = jsonObject2.getInt("TotalReceivedTrucks");
                                        data.NoOfTrucks = jsonObject2.getInt("NoOfTrucks");
                                        data.m_PaymentCondition = jsonObject2.getString("PaymentType");
                                        data.m_PaymentTypeName = jsonObject2.getString("PaymentTypeName");
                                        data.isAutoAccepted = jsonObject2.getBoolean("IsBookingAgent");
                                        data.m_PO_ID = jsonObject2.getInt("POId");
                                        // a description holding ten or more digits is not shown
                                        Pattern pattern = Pattern.compile("\\d");
                                        // Digits are counted wherever they appear in the text: one
                                        // run of 6 and another of 4 make 10, so that description
                                        // is dropped, while 9 digits in all are kept.
                                        String desc = jsonObject2.getString("Description");
                                        Matcher matcher = pattern.matcher(desc);
                                        int count = 0;
                                        while (matcher.find()) {
                                            count++;
                                        }
                                        if (count >= 10) {
                                            data.Remarks = "";
                                        } else {
                                            data.Remarks = jsonObject2.getString("Description");
                                        }
                                        // The server may send the text null here, which is read as
                                        // not accepted.
                                        if (!jsonObject2.getString("getQuotePrefTrans").matches("null")) {
                                            data.accepted = jsonObject2.getBoolean("getQuotePrefTrans");
                                        } else {
                                            data.accepted = false;
                                        }
                                        data.m_AssignedLoginId = jsonObject2.getInt("PreLoginId");
                                        data.Distance = jsonObject2.getString("Distance");
                                        // LoadPostFreight also arrives as a string holding a JSON
                                        // object and is parsed separately.
                                        JSONObject loadPostFreightObj = new JSONObject(jsonObject2.getString("LoadPostFreight"));
                                        if (!loadPostFreightObj.getString("Freight").matches("null")) {
                                            String freight = loadPostFreightObj.getString("Freight");
                                            String unit_txt = "";
                                            // A missing, empty or null unit gives the quote text
                                            // NA and unit id -1, whichever freight value was sent.
                                            if (StringUtils.isNull(loadPostFreightObj.getString("Unit")) || loadPostFreightObj.getString("Unit").isEmpty() || loadPostFreightObj.getString("Unit").equals("null")) {
                                                data.Quot = "NA";
                                                data.unitID = -1;
                                            } else {
                                                int unitType = -1;
                                                // Units 0 to 3 map to fixed labels and the same id;
                                                // any other unit number leaves the label empty and
                                                // the id -1, so the quote text becomes the freight
                                                // followed by a single space.
                                                if (loadPostFreightObj.getInt("Unit") == 0) {
                                                    unit_txt = "Rs/FTL";
                                                    unitType = 0;
                                                } else if (loadPostFreightObj.getInt("Unit") == 1) {
                                                    unit_txt = "Rs/PMT";
                                                    unitType = 1;
                                                } else if (loadPostFreightObj.getInt("Unit") == 2) {
                                                    unit_txt = "Rs/MT";
                                                    unitType = 2;
                                                } else if (loadPostFreightObj.getInt("Unit") == 3) {
                                                    unit_txt = "Rs/QTL";
                                                    unitType = 3;
                                                }
                                                // For example freight 25000 with unit 1 gives Quot
                                                // 25000 Rs/PMT, unitItem RsPerPMT and unitID 1.
                                                data.Quot = freight + " " + unit_txt;
                                                data.Freight = freight;
                                                // The slash is replaced so the unit label reads as
                                                // one word, for example Rs/MT becomes RsPerMT.
                                                data.unitItem = unit_txt.replace("/", "Per");
                                                data.unitID = unitType;
                                            }
                                        } else {
                                            // A null freight leaves Freight and unitItem unset on
                                            // the row, which the adapter then treats as no
                                            // quotation yet.
                                            data.Quot = "NA";
                                            data.unitID = -1;
                                        }

                                        loads.add(data);
                                        // The adapter wraps the shared loads list and is set on
                                        // the list again after each row, together with the layout
                                        // manager.
                                        loadAdapter = new LoadAdapter(activity, loads);
                                        loadRecycler.setAdapter(loadAdapter);
                                        loadRecycler.setLayoutManager(layoutManager);

                                    }


                                    // When every record is already loaded, for example 8 rows
                                    // and TotalCount 8, isLoading turns false; otherwise it stays
                                    // true so the next page is fetched on scroll. The list is
                                    // positioned at the last row shown before this page.
                                    if (loads.size() >= object.getInt("TotalCount")) {
                                        isLoading = false;
                                    } else {
                                        isLoading = true;
                                    }
                                    // Keeps the view near where reading stopped: with 20 rows
                                    // after a second page of 10, it scrolls to position 9, the
                                    // last row of the earlier page.
                                    loadRecycler.scrollToPosition(loads.size() - jsonArray.length() - 1);

                                } else {
                                    // An authorised owner who is not an authorised user only sees
                                    // the server message; no rows are shown.
                                    Toast.makeText(activity, object.getString("Message"), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // A failed owner check signs the user out and closes the app's
                                // task.
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, object.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }


                        } else {
                            Toast.makeText(activity, object.getString("Message"), Toast.LENGTH_LONG).show();

                        }
                        // Reached for every reply that parsed, whichever check failed, so the next
                        // onResume loads afresh; a JSONException skips this line and leaves
                        // dataLoaded true.
                        dataLoaded = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-200 response shows response.message() and response.code() in the title and
                    // offers the same close or retry choice as a failure.
                    AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitle(response.message() + " - " + response.code());
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.setCancelable(true);
                    // As in the failure paths, OK closes the app's task and Cancel repeats the
                    // request.
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            loadBoardData();
                            alert.dismiss();

                        }
                    });
                    alert.show();
                }
            }
        });
    }

    private void showDatePicker() {
        // DatePickerFragment extends the platform DialogFragment, so it is shown through the
        // activity's platform fragment manager.
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(activity.getFragmentManager(), "Date Picker");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up once here; loadBoardData and the adapter use these fields later, so
        // they must be set before the first load starts in onResume.
        rootView = inflater.inflate(R.layout.load_board, container, false);
        activity = getActivity();
        activity.setTitle(getString(R.string.load_board));
        // The toolbar belongs to the hosting activity, not to this fragment's layout.
        toolbar = activity.findViewById(R.id.tool_bar);
        progressBar = rootView.findViewById(R.id.progress_bar);
        count_text = rootView.findViewById(R.id.noCount);
        emptyListText = rootView.findViewById(R.id.count);
        linearLayoutFilter = rootView.findViewById(R.id.an);
        layoutManager = new LinearLayoutManager(activity);
        loadRecycler = rootView.findViewById(R.id.loadboardListView);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        // The refresh listener is the fragment itself.
        refreshLayout.setOnRefreshListener(this);
        // Pages are fetched on scroll rather than all at once.
        loadRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Reaching the end while more records remain fetches the next page once.
                if (isLoading && dy > 0 && !recyclerView.canScrollVertically(1)) {
                    // Cleared before the request so later scroll events in the same gesture do not
                    // fetch the same page again; the response sets it back when records remain.
                    isLoading = false;
                    // The page number rises before the call, so a retry from an error alert asks
                    // for this same page again.
                    currentPage++;
                    loadBoardData();
                }
            }
        });
        fabAddLead = rootView.findViewById(R.id.fabFilter);
        // The floating filter button opens the filter dialog.
        fabAddLead.setOnClickListener(this::showForgotPasswordDialog);
        // The filters are static, so a new board starts from none; onResume then loads page 0.
        resetFilters();
        return rootView;
    }


    @Override
    public void onResume() {
        // The first resume starts a load; a later resume reloads only after the previous reply has
        // been parsed, which reset dataLoaded to false.
        if (!dataLoaded) {
            dataLoaded = true;

            // Rows from before are removed and paging starts from page 0, so a return to the board
            // shows the list afresh.
            if (loads.size() != 0) {
                pageIndex = 0;
                currentPage = 0;
                loads.clear();
                // The recycled view pool is also cleared so no stale row views are reused for the
                // new data.
                loadRecycler.getRecycledViewPool().clear();
                loadAdapter.notifyDataSetChanged();
            }

            loadBoardData();
        }
        // The load is started before the parent's onResume runs.
        super.onResume();
    }


    @Override
    public void onRefresh() {

        if (loads.size() != 0) {
            pageIndex = 0;
            currentPage = 0;
            loads.clear();
            loadRecycler.getRecycledViewPool().clear();
            // loadAdapter only exists once a page with rows has arrived, and this branch only runs
            // when loads has rows, so the adapter is set by then.
            loadAdapter.notifyDataSetChanged();
        }

        loadBoardData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the context reference once the fragment leaves its activity.
        context = null;
    }


    /**
     * Binds each ShipmentData row to a card, chooses which button groups the signed-in user sees
     * and wires the buttons to listeners that open details, booking or quotation actions.
     */
    class LoadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context mContext;
        List<ShipmentData> products;
        // The row listeners reach the list and the board under these names.
        List<ShipmentData> items;
        final LoadBoard board = LoadBoard.this, loadBoard = LoadBoard.this;
        int i = 0;

        /**
         * products and items both refer to the list passed in, which is the fragment's loads list,
         * so rows added there show after a notify.
         */
        public LoadAdapter(Context mContext, List<ShipmentData> products) {
            this.mContext = mContext;
            this.products = products;
            this.items = products;
        }

        // Opens the load details screen from the freight row (quotation already given)
        private void onLoadDetail1Click(int position, View view) {
            Intent intent = new Intent(activity, LoadBoardDetails.class);
            // The posting id is shown with the prefix LS before the numeric id, for example
            // LS1234.
            intent.putExtra("PostingId", "LS" + products.get(position).m_LoadPostId);
            intent.putExtra("LoadPostId", Integer.valueOf(products.get(position).m_LoadPostId));
            intent.putExtra("SourceCity", products.get(position).SourceCity);
            intent.putExtra("DestinationCity", products.get(position).DestinationCity);
            intent.putExtra("TruckType", products.get(position).TruckType);
            intent.putExtra("Weight", products.get(position).WeightCombo);
            // A schedule date ending in T00:00:00 is sent with that time part removed, leaving
            // only the date part.
            intent.putExtra("ScheduleDate", products.get(position).m_ScheduleDate.replace("T00:00:00", ""));
            intent.putExtra("Material", products.get(position).MaterialType);
            intent.putExtra("RequiredTruck", products.get(position).RequiredTruck);
            intent.putExtra("Quot", products.get(position).Quot);
            intent.putExtra("Freight", products.get(position).Freight);
            intent.putExtra("unitItem", products.get(position).unitItem);
            intent.putExtra("unitID", products.get(position).unitID);
            intent.putExtra("LOGINID", products.get(position).m_LoginID);
            intent.putExtra("CompanyShortName", products.get(position).m_CompanyShortName);
            intent.putExtra("NoOfTrucks", products.get(position).NoOfTrucks);
            intent.putExtra("PaymentCondition", products.get(position).m_PaymentCondition);
            intent.putExtra("PaymentTypeName", products.get(position).m_PaymentTypeName);
            intent.putExtra("TimeId", products.get(position).m_TimeId);
            intent.putExtra("Description", products.get(position).Remarks);
            intent.putExtra("Distance", products.get(position).Distance);
            intent.putExtra("TotalFreight", products.get(position).m_Freight);
            intent.putExtra("isBoolean", true);
            mContext.startActivity(intent);
        }

        // Opens the load details screen from the regular load row
        private void onLoadDetailClick(int position, View view) {
            Intent intent = new Intent(activity, LoadBoardDetails.class);
            intent.putExtra("PostingId", "LS" + products.get(position).m_LoadPostId);
            intent.putExtra("LoadPostId", Integer.valueOf(products.get(position).m_LoadPostId));
            intent.putExtra("SourceCity", products.get(position).SourceCity);
            intent.putExtra("DestinationCity", products.get(position).DestinationCity);
            intent.putExtra("TruckType", products.get(position).TruckType);
            intent.putExtra("Weight", products.get(position).WeightCombo);
            intent.putExtra("ScheduleDate", products.get(position).m_ScheduleDate.replace("T00:00:00", ""));
            intent.putExtra("Material", products.get(position).MaterialType);
            intent.putExtra("RequiredTruck", products.get(position).RequiredTruck);
            intent.putExtra("Quot", products.get(position).Quot);
            intent.putExtra("Freight", products.get(position).Freight);
            intent.putExtra("FreightInteger", products.get(position).Freight);
            intent.putExtra("unitItem", products.get(position).unitItem);
            intent.putExtra("unitID", products.get(position).unitID);
            intent.putExtra("LOGINID", products.get(position).m_LoginID);
            intent.putExtra("POId", products.get(position).m_PO_ID);
            intent.putExtra("CompanyShortName", products.get(position).m_CompanyShortName);
            intent.putExtra("NoOfTrucks", products.get(position).NoOfTrucks);
            intent.putExtra("PaymentCondition", products.get(position).m_PaymentCondition);
            intent.putExtra("TimeId", products.get(position).m_TimeId);
            intent.putExtra("Description", products.get(position).Remarks);
            intent.putExtra("Distance", products.get(position).Distance);
            intent.putExtra("isBoolean", false);
            mContext.startActivity(intent);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            // Every row uses the same layout, so the viewType argument is not consulted.
            View itemView = mInflater.inflate(R.layout.expandableloadadapter, parent, false);

            return new LoadViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            // The cast is sound because onCreateViewHolder only creates LoadViewHolder.
            final LoadViewHolder myHolder = (LoadViewHolder) holder;
            // The time field shows the posting id with its LS prefix.
            myHolder.time.setText("LS" + String.valueOf(products.get(position).m_LoadPostId));
            myHolder.source.setText(products.get(position).SourceCity);

            // A company short name sent as the text null is shown as NA.
            if (!products.get(position).m_CompanyShortName.matches("null"))
                myHolder.companyShortName.setText(products.get(position).m_CompanyShortName);
            else
                myHolder.companyShortName.setText("NA");


            myHolder.destination.setText(products.get(position).DestinationCity);


            // An empty, null or null-text description shows NA; this also covers descriptions
            // blanked for holding ten or more digits.
            if (products.get(position).Remarks == null
                    || products.get(position).Remarks.isEmpty()
                    || products.get(position).Remarks.equals("null"))
                myHolder.description.setText("NA");
            else
                myHolder.description.setText(products.get(position).Remarks);


            String date = products.get(position).m_ScheduleDate;
            // The time part is removed so the text fits the yyyy-MM-dd pattern below.
            date = date.replace("T00:00:00", "");

            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Date formatDate = null;
            try {
                // A date that does not parse leaves formatDate null and the row shows NA instead
                // of a date.
                formatDate = df.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A parsed date is shown as day, short month name and year, for example 07 Mar and
            // then the year.
            DateFormat formatter = new SimpleDateFormat("dd MMM yyyy");


            // When a freight was quoted the unit spinner is locked and the field prefilled;
            // otherwise the spinner is open and the field emptied, so a recycled view keeps no
            // value from another row.
            if (!StringUtils.isEmpty(products.get(position).Freight) && !products.get(position).Freight.isEmpty() && !products.get(position).Freight.equals("null")) {
                myHolder.spinnerUnit.setEnabled(false);
                myHolder.materialEditText.setText(products.get(position).Freight);
            } else {
                myHolder.spinnerUnit.setEnabled(true);
                myHolder.materialEditText.setText("");
            }

            // The cursor is placed after any prefilled freight.
            myHolder.materialEditText.setSelection(myHolder.materialEditText.getText().length());

            myHolder.scheduleDate.setText(formatDate != null ? formatter.format(formatDate) : "NA");
            myHolder.materialType.setText(products.get(position).MaterialType);
            myHolder.truckType.setText(products.get(position).TruckType);
            myHolder.WeightCombo.setText(products.get(position).WeightCombo);
            // The stored login id is parsed as a number to compare with the ids in each row; a
            // non-numeric value would throw NumberFormatException.
            int pref_id = Integer.parseInt(AppUtil.prefs.getLoginId());

            // When getRollId() returns 2, the freight group shows alone if this user is the
            // assigned one and the quote is not yet accepted; otherwise the freight and load
            // button groups show.
            if (AppUtil.prefs.getRollId() == 2) {
                if (products.get(position).m_AssignedLoginId == pref_id && !products.get(position).accepted) {
                    myHolder.fll.setVisibility(View.VISIBLE);
                    myHolder.freightButtonLL.setVisibility(View.GONE);
                    myHolder.loadButtonLL.setVisibility(View.GONE);
                } else {
                    myHolder.fll.setVisibility(View.GONE);
                    myHolder.freightButtonLL.setVisibility(View.VISIBLE);
                    myHolder.loadButtonLL.setVisibility(View.VISIBLE);
                }

            } else {

                // For any other role, the user's own load posts are hidden entirely by hiding the
                // card.
                if (Integer.parseInt(products.get(position).m_LoginID) == pref_id) {

                    myHolder.fll.setVisibility(View.GONE);
                    myHolder.freightButtonLL.setVisibility(View.GONE);
                    myHolder.loadButtonLL.setVisibility(View.GONE);
                    myHolder.card.setVisibility(View.GONE);

                } else {
                    myHolder.card.setVisibility(View.VISIBLE);

                    // An assigned user sees the freight group alone on special or auto-accepted
                    // loads until the quote is accepted, then the two button groups.
                    if (products.get(position).m_AssignedLoginId == pref_id && (products.get(position).isBoolean || products.get(position).isAutoAccepted)) {
                        if (!products.get(position).accepted) {
                            myHolder.fll.setVisibility(View.VISIBLE);
                            myHolder.freightButtonLL.setVisibility(View.GONE);
                            myHolder.loadButtonLL.setVisibility(View.GONE);
                        } else {
                            myHolder.fll.setVisibility(View.GONE);
                            myHolder.freightButtonLL.setVisibility(View.VISIBLE);
                            myHolder.loadButtonLL.setVisibility(View.VISIBLE);
                        }

                    } else if (products.get(position).m_AssignedLoginId != pref_id && products.get(position).isBoolean) {
                        // The last two branches give the same result: both button groups visible
                        // and the freight group hidden.
                        myHolder.fll.setVisibility(View.GONE);
                        myHolder.freightButtonLL.setVisibility(View.VISIBLE);
                        myHolder.loadButtonLL.setVisibility(View.VISIBLE);
                    } else {
                        myHolder.fll.setVisibility(View.GONE);
                        myHolder.freightButtonLL.setVisibility(View.VISIBLE);
                        myHolder.loadButtonLL.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Shows trucks still needed: NoOfTrucks 5 with 2 received shows 3.
            myHolder.truckRequirement.setText(Integer.toString(products.get(position).NoOfTrucks - products.get(position).BookedNoOfTrucks));


            // Spinner position 0 stands for no unit, so ids shift by one: unit id -1 selects
            // position 0 and unit id 2 selects position 3.
            myHolder.spinnerUnit.setSelection(products.get(position).unitID + 1);


            // The quotation button reads edit when a freight was quoted and submit otherwise.
            if (products.get(position).Freight != null && !products.get(position).Freight.isEmpty() && !products.get(position).Freight.equals("null"))
                myHolder.addQuot.setText(getString(R.string.edit_quotation));
            else
                myHolder.addQuot.setText(getString(R.string.submit_quotation));


            // position is captured when the row is bound; each bind sets fresh listeners, so a
            // recycled view gets the new row's position.
            myHolder.loaddetail1.setOnClickListener(view -> onLoadDetail1Click(position, view));

            // The booking, quotation check, submit and get-quote listeners each receive this
            // adapter and the bound position; the submit and get-quote listeners also receive the
            // holder to read its freight and unit fields.
            myHolder.addTruck.setOnClickListener(new BookingClickListener(this, position));

            myHolder.checkL1.setOnClickListener(new QuotationClickListener(this, position));

            myHolder.loaddetail.setOnClickListener(view -> onLoadDetailClick(position, view));

            myHolder.addQuot.setOnClickListener(new QuoteSubmitListener(this, myHolder, position));

            myHolder.btnGetQuote.setOnClickListener(new ForgotPasswordListener(this, position, myHolder));
        }

        @Override
        public int getItemCount() {

            // The count follows the shared list, so it changes as pages are appended or the list
            // is cleared.
            return products.size();
        }


        /**
         * Holds the card's views, looked up once per inflated row and reused when the row is
         * recycled.
         */
        class LoadViewHolder extends RecyclerView.ViewHolder {

            TextView source, destination, scheduleDate, materialType, truckType, id, WeightCombo, companyShortName, time, truckRequirement, description;
            Button addTruck, addQuot, loaddetail, btnGetQuote, checkL1, loaddetail1;
            RelativeLayout card;
            LinearLayout fll, freightButtonLL, loadButtonLL, idLL, idLL1;

            EditText materialEditText;
            Spinner spinnerUnit;
            // The quote listeners' names for the freight field, the unit and the get-quote button.
            EditText materialEdit, amountInput;
            Spinner unitSpinner;
            Button getQuoteButton;

            public LoadViewHolder(View itemView) {
                super(itemView);


                source = (TextView) itemView.findViewById(R.id.sourceCity);
                destination = (TextView) itemView.findViewById(R.id.destinationCity);
                scheduleDate = (TextView) itemView.findViewById(R.id.scheduleDate);
                materialType = (TextView) itemView.findViewById(R.id.materialType);
                truckType = (TextView) itemView.findViewById(R.id.truckType);
                id = (TextView) itemView.findViewById(R.id.id);
                WeightCombo = (TextView) itemView.findViewById(R.id.weight);
                companyShortName = (TextView) itemView.findViewById(R.id.companyShortName);
                time = (TextView) itemView.findViewById(R.id.time);
                truckRequirement = (TextView) itemView.findViewById(R.id.truckRequirement);
                addTruck = (Button) itemView.findViewById(R.id.addTruck);
                description = itemView.findViewById(R.id.description);
                addQuot = itemView.findViewById(R.id.addQuot);
                loaddetail = itemView.findViewById(R.id.loaddetail);
                btnGetQuote = itemView.findViewById(R.id.btnGetQuote);
                checkL1 = itemView.findViewById(R.id.btnCheckL1);

                card = itemView.findViewById(R.id.card);
                fll = itemView.findViewById(R.id.fll);
                freightButtonLL = itemView.findViewById(R.id.freightButtonLL);
                materialEditText = itemView.findViewById(R.id.materialEditText);
                spinnerUnit = itemView.findViewById(R.id.spinnerUnit);
                loaddetail1 = itemView.findViewById(R.id.loaddetail1);
                loadButtonLL = itemView.findViewById(R.id.loadButtonLL);

                idLL = itemView.findViewById(R.id.idLL);
                idLL1 = itemView.findViewById(R.id.idLL1);
                // The extra names point at the same field, spinner and button objects, not at
                // copies, so a listener reading amountInput reads what the user typed in
                // materialEditText.
                materialEdit = amountInput = materialEditText;
                unitSpinner = spinnerUnit;
                getQuoteButton = btnGetQuote;


            }
        }


    }
    /**
     * Picks a date for the load filter and writes it into the static date field and dateText of
     * the enclosing fragment.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {


            // The picker opens on today's date.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);


            // The dialog uses the app's calendar style and reports the chosen date back to this
            // fragment.
            DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), R.style.CalendarDatePickerDialog, this, year, month, day);
            DatePicker dp = mDatePicker.getDatePicker();
            c.add(Calendar.MONTH, 2);
            // Dates more than two calendar months after today cannot be picked.
            dp.setMaxDate(c.getTimeInMillis());

            c.add(Calendar.DAY_OF_MONTH, -1);
            return mDatePicker;
        }


        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(0);

            cal.set(year, month + 1, day, 0, 0, 0);
            dateEditText.setText((month + 1) + " " + day + " " + year);
            // dateText keeps the space-separated form that is sent to the server, captured before
            // the field is rewritten with slashes for display.
            dateText = dateEditText.getText().toString();
            dateEditText.setText((month + 1) + "/" + (day) + "/" + year);
        }
    }


    /**
     * Filter dialog: loads truck types and materials for its spinners, restores earlier choices
     * into its fields, validates input and then reloads the board, or clears every filter on clear
     * or cancel.
     */
    private class FilterDialog extends Dialog {
        Context context;
        RadioGroup filterRadioGroup;
        RadioButton firstRadio, secondRadio;
        /**
         * cityOptions holds truck type names and truckOptions their ids at the same positions;
         * materialNames and materialIds pair the same way. Position 0 of each pair is a prompt
         * entry with id 0.
         */
        ArrayList<String> cityOptions = new ArrayList<>();
        ArrayList<String> truckOptions = new ArrayList<>();
        ArrayList<String> materialNames = new ArrayList<>();
        ArrayList<String> materialIds = new ArrayList<>();
        Spinner dialogSpinner;

        public FilterDialog(Context mContext) {
            super(mContext);

            context = mContext;
        }

        // Loads the material list from the server and fills the spinner.
        private void fetchMaterials() {
            // Fetches the material list; the progress bar shown here is the dialog's own, assigned
            // in onCreate.
            progressBar.setVisibility(View.VISIBLE);
            String userID = AppUtil.prefs.getLoginId();
            String sessionToken = AppUtil.prefs.getLastLoginTime();
            // The request carries the stored login values and false as its last flag.
            JsonObject requestObject = new ApiRequestBuilder().buildLoadTypeRequest(userID, sessionToken, false);
            ApiClient.getClient()
                    .create(ApiService.class)
                    .post(ConfigForAPIURL.materials, requestObject)
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable throwable) {
                            progressBar.setVisibility(View.GONE);
                            // As in loadBoardData the timeout is tested before the wider
                            // IOException branch.
                            if (throwable instanceof SocketTimeoutException) {

                                AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                                alert.setTitleText("Connection Timeout");
                                alert.setContentText(getString(R.string.error_msg));
                                alert.setConfirmText(getString(R.string.ok));
                                alert.setCancelText(getString(R.string.cancel));
                                alert.showCancelButton(true);
                                // Here the cancel button closes the app's task and the confirm
                                // button retries, the reverse of the board's own alerts.
                                alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        activity.finishAffinity();
                                    }
                                });
                                alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        // A retry starts a fresh material request.
                                        fetchMaterials();
                                        alert.dismissWithAnimation();
                                    }
                                });
                                alert.show();
                            }
                            else if (throwable instanceof com.android.volley.NoConnectionError) {
                                AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                                alert.setTitleText("Check your internet connection");
                                alert.setContentText(getString(R.string.error_msg));
                                alert.setConfirmText(getString(R.string.ok));
                                alert.setCancelText(getString(R.string.cancel));
                                alert.showCancelButton(true);
                                alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        activity.finishAffinity();
                                    }
                                });
                                alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        fetchMaterials();
                                        alert.dismissWithAnimation();
                                    }
                                });
                                alert.show();
                            }
                            else if (throwable instanceof IOException) {
                                AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                                alert.setTitleText("Check your internet connection");
                                alert.setContentText(getString(R.string.error_msg));
                                alert.setConfirmText(getString(R.string.ok));
                                alert.setCancelText(getString(R.string.cancel));
                                alert.showCancelButton(true);
                                alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        activity.finishAffinity();
                                    }
                                });
                                alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        fetchMaterials();
                                        alert.dismissWithAnimation();
                                    }
                                });
                                alert.show();
                            } else if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                                AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                                alert.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                                alert.setContentText(getString(R.string.error_msg));
                                alert.setConfirmText(getString(R.string.ok));
                                alert.setCancelText(getString(R.string.cancel));
                                alert.showCancelButton(true);
                                alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        activity.finishAffinity();
                                    }
                                });
                                alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        fetchMaterials();
                                        alert.dismissWithAnimation();
                                    }
                                });
                                alert.show();
                            }
                        }

                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            progressBar.setVisibility(View.GONE);
                            JsonObject result = response.body();
                            // Only a 200 reply is decrypted; any other code shows the retry alert.
                            if (response.code() == 200) {
                                try {
                                    JSONObject responseObject = new ApiRequestBuilder().decryptResponse(result);
                                    if (responseObject.getBoolean("IsValid")) {
                                        boolean isAuthorisedUser = responseObject.getBoolean("IsAuthorisedUser");
                                        if (isAuthorisedUser) {
                                            JSONArray jsonArray = new JSONArray(responseObject.getString("Materials"));
                                            // New lists replace the old ones, so a repeated fetch
                                            // does not add duplicate entries.
                                            materialNames = new ArrayList<>();
                                            materialIds = new ArrayList<>();
                                            // The prompt entry takes position 0 with id 0, keeping
                                            // names and ids aligned: the material at position n
                                            // has its id at position n.
                                            materialNames.add(getString(R.string.select_material));
                                            materialIds.add("0");
                                            for (int index = 0; index < jsonArray.length(); index++) {
                                                JSONObject jsonObject = jsonArray.getJSONObject(index);
                                                materialNames.add(jsonObject.getString("Name"));
                                                materialIds.add(jsonObject.getString("Id"));
                                            }
                                            // Builds the spinner adapter and restores any earlier
                                            // material choice.
                                            populateMaterialTypeSpinner();
                                        } else {
                                            // An unauthorised user is signed out and the app's
                                            // task is closed.
                                            AppUtil.logoutUser(activity);
                                            Toast.makeText(activity, responseObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                            activity.finishAffinity();
                                        }
                                    } else {
                                        Toast.makeText(activity, responseObject.getString("Message"), Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException jsonExec) {
                                    jsonExec.printStackTrace();
                                }
                            } else {
                                AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                                alert.setTitleText(response.message() + " - " + response.code());
                                alert.setContentText(getString(R.string.error_msg));
                                alert.setConfirmText(getString(R.string.ok));
                                alert.setCancelText(getString(R.string.cancel));
                                alert.showCancelButton(true);
                                alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        activity.finishAffinity();
                                    }
                                });
                                alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        fetchMaterials();
                                        alert.dismissWithAnimation();
                                    }
                                });
                                alert.show();
                            }
                        }
                    });

        }

        /**
         * Reads the dialog fields into the fragment's filter values, resets paging to page 0, then
         * checks the inputs; only when every check passes does it load the board and close the
         * dialog.
         */
        private void applyFilters() {
            //reset filter values
            fromCityInput.setError(null);
            destinationCityInput.setError(null);
            postingIdInput.setError(null);

            // The typed texts are kept so the dialog can refill its fields when opened again.
            fromFilter = fromCityInput.getText().toString().trim();
            destinationCity = destinationCityInput.getText().toString().trim();

            // When neither radio is checked, radioChecked keeps its earlier value.
            if (firstRadio.isChecked()) {
                radioChecked = false;
            } else if (secondRadio.isChecked()) {
                radioChecked = true;
            }

            hasFilter = false;
            // The load status is read from the spinner position at search time rather than from a
            // selection listener.
            loadStatusIndex = dialogSpinner.getSelectedItemPosition();
            // Starting again from page 0 keeps the new filter from continuing an older page count.
            currentPage = 0;

            Editable text = amountInput.getText();
            Objects.requireNonNull(text);
            // A blank company name becomes null so no company filter is sent.
            if (text.toString().trim().length() != 0) {
                companyShortNameFilter = amountInput.getText().toString();
            } else {
                companyShortNameFilter = null;
            }
            // The shown date text is kept for refilling the field later; dateText itself was set
            // by the picker.
            dateValue = dateEditText.getText().toString();
            // The list is emptied before validation runs, and the adapter is notified only when
            // rows were present.
            if (loads.size() != 0) {
                loads.clear();
                loadRecycler.getRecycledViewPool().clear();
                loadAdapter.notifyDataSetChanged();
            }

            Editable postingText = postingIdInput.getText();
            Objects.requireNonNull(postingText);
            // Typed input such as ls1234 gives filterText ls1234 and postingNumber 1234, since the
            // text is uppercased before the LS prefix is removed.
            if (postingText.toString().trim().length() != 0) {
                filterText = postingIdInput.getText().toString().trim();
                postingNumber = postingIdInput.getText().toString().trim().toUpperCase().replaceAll("LS", "").replaceAll("ls", "");
            } else {
                filterText = null;
                postingNumber = null;
            }


            //validate fields
            boolean cancel = false;
            View focusView = null;
            // Text in the destination field counts only when a name was picked from the list;
            // typed text with destinationCityId still 0 is flagged as an invalid city.
            if (!TextUtils.isEmpty(destinationCityInput.getText().toString())) {
                if (destinationCityId == 0) {
                    destinationCityInput.setError(getString(R.string.invalid_city));
                    focusView = destinationCityInput;
                    cancel = true;
                }
            } else {
                // An emptied field drops the city picked in an earlier search.
                destinationCityId = 0;
            }
            // The source city field follows the same rule through cityCode, and an empty field
            // drops the earlier pick.
            if (!TextUtils.isEmpty(fromCityInput.getText().toString())) {
                if (cityCode == 0) {
                    fromCityInput.setError(getString(R.string.invalid_city));
                    focusView = fromCityInput;
                    cancel = true;
                }
            } else {
                cityCode = 0;
            }
            if (!TextUtils.isEmpty(postingIdInput.getText().toString().trim())) {
                // matches() needs the whole text to fit: LS followed by 4 or 5 digits in either
                // letter case, so LS1234 and ls12345 pass while LS123 and LS123456 fail.
                if (!postingIdInput.getText().toString().trim().matches("^[lL][sS][0-9]{4,5}")) {
                    postingIdInput.setError(getText(R.string.please_provide_valid_posting_id));
                    focusView = postingIdInput;
                    cancel = true;
                }
            }
            // With several errors focus goes to the last checked field: the posting id, then the
            // source city, then the destination.
            if (cancel) {
                focusView.requestFocus();
            } else {
                // The load runs with the values set above and the dialog then closes.
                loadBoardData();
                dismiss();
            }
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The window feature has to be requested before setContentView, which Android
            // requires.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.load_board_filter);
            filterRadioGroup = findViewById(R.id.myRadioGroup);
            firstRadio = findViewById(R.id.showAllLoads);
            secondRadio = findViewById(R.id.showPreferredLoads);
            // The radio follows the IsPref flag of the latest list reply: preferred loads when
            // true, all loads otherwise.
            if (!preferenceEnabled) {
                firstRadio.setChecked(true);
                secondRadio.setChecked(false);
            } else {

                firstRadio.setChecked(false);
                secondRadio.setChecked(true);


            }

            // The fragment's progressBar field now points at the dialog's bar, which the two
            // spinner requests show and hide.
            progressBar = findViewById(R.id.progress_bar);


            postingIdInput = findViewById(R.id.postingId);
            amountInput = findViewById(R.id.companyShortName);

            dialogSpinner = findViewById(R.id.loadStatusSpinner);
            // The load status spinner reopens on the position used in the last search.
            dialogSpinner.setSelection(loadStatusIndex);




            fromCityInput = findViewById(R.id.sourceCity);
            // A threshold of 0 lets the suggestion list open before any letters are typed.
            fromCityInput.setThreshold(0);
            // One adapter over selectedNames backs both city fields, so both suggest the same
            // cities.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_expandable_list_item_1, selectedNames);
            fromCityInput.setAdapter(adapter);
            fromCityInput.setOnItemClickListener(this::onSourceCitySelected);

            destinationCityInput = findViewById(R.id.destinationCity);
            destinationCityInput.setThreshold(0);
            destinationCityInput.setAdapter(adapter);
            destinationCityInput.setOnItemClickListener(this::onDestinationCitySelected);
            // The district list and the two fields are passed to AppUtil.loadDistricts together
            // with the parallel name and id lists.
            AppUtil.loadDistricts(activity, selectedNames, cityIds, fromCityInput, destinationCityInput);



            // Despite its field name, this spinner chooses the material and writes fromId.
            fromSpinner = findViewById(R.id.materialTypeSpinner);
            fromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // As for the truck type below: position 0 is the prompt entry.
                    if (position > 0) {
                        // The id is read at the chosen position from materialIds, which lines up
                        // with materialNames.
                        fromId = Integer.parseInt(materialIds.get(position));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });


            // This spinner chooses the truck type; names come from cityOptions and ids from
            // truckOptions at the same position.
            toSpinner = findViewById(R.id.truckTypeSpinner);
            toSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position > 0) {
                        // Position 0 is the truck type prompt, so picking it leaves toId
                        // unchanged.
                        toId = Integer.parseInt(truckOptions.get(position));
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });

            loadTypeSpinner = findViewById(R.id.loadTypeSpinner);
            // The load type spinner reopens on the last chosen position and updates loadTypeIndex
            // on every selection.
            loadTypeSpinner.setSelection(loadTypeIndex);
            loadTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    loadTypeIndex = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });

            // The static field is pointed at this dialog's date field so the date picker writes
            // into the field now on screen.
            dateEditText = findViewById(R.id.date);




            // Typed city texts are shown again only when they hold something other than empty or
            // the text null.
            if (fromFilter != null && !fromFilter.isEmpty() && !fromFilter.equals("null")) {
                fromCityInput.setText(fromFilter);
            }

            if (destinationCity != null && !destinationCity.isEmpty() && !destinationCity.equals("null")) {
                destinationCityInput.setText(destinationCity);
            }

            // The date field is refilled from dateValue, the shown form, but only when dateText is
            // set.
            if (dateText != null && !dateText.isEmpty() && !dateText.equals("null")) {
                dateEditText.setText(dateValue);
            }

            // The posting id is restored with the cursor at its end.
            if (filterText != null) {
                postingIdInput.setText(filterText);
                postingIdInput.setSelection(Objects.requireNonNull(postingIdInput.getText()).length());
            }

            if (companyShortNameFilter != null) {
                amountInput.setText(companyShortNameFilter);
            }


            // Lifting a finger on the date field opens the date picker.
            dateEditText.setOnTouchListener(this::onDateFieldTouch);




            searchButton = findViewById(R.id.btnSearch);
            clearButton = findViewById(R.id.btnClear);
            // Search validates and applies the filters; clear resets all of them and reloads.
            searchButton.setOnClickListener(this::onSearchClicked);
            clearButton.setOnClickListener(this::onClearClicked);

            // The listener is set on the fragment's filterDialog field, which holds this dialog
            // because the fragment assigns it before show().
            filterDialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Cancelling the dialog resets every filter the same way as the clear button,
                    // so backing out also drops an active filter.
                    isFilterApplied = false;

                    firstRadio.setChecked(true);
                    radioChecked = false;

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
                    // pageSize goes back to its starting value of 10 records a page.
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

                    // The board reloads unfiltered from page 0 and the dialog closes.
                    loadBoardData();

                    dismiss();

                }
            });


            // Both spinner lists are requested each time the dialog is created; the two replies
            // can arrive in either order.
            loadFilterData();
            fetchMaterials();
        }

        /**
         * Fetches the truck type list, fills the truck type spinner and restores any earlier
         * choice.
         */
        private void loadFilterData() {
            progressBar.setVisibility(View.VISIBLE);
            // The same stored login values as the other requests are used here.
            String traderId = AppUtil.prefs.getLoginId(), phoneNumber = AppUtil.prefs.getLastLoginTime();
            ApiClient serviceFactory = ApiClient.getClient();
            JsonObject requestBody = new ApiRequestBuilder().buildBasicInfoRequestById(traderId, phoneNumber);
            Call<JsonObject> call = serviceFactory.create(ApiService.class).post(ConfigForAPIURL.truckTypes, requestBody);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    progressBar.setVisibility(View.GONE);
                    JsonObject list = response.body();
                    if (response.code() == 200) {
                        try {
                            JSONObject mainJsonObject = new ApiRequestBuilder().decryptResponse(list);

                            if (mainJsonObject.getBoolean("IsValid")) {
                                if (mainJsonObject.getBoolean("IsAuthorisedUser")) {
                                    // Fresh lists keep a repeated fetch from adding duplicates;
                                    // the prompt takes position 0 with id 0.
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
                                    // Fills the spinner and reselects the truck type held in toId.
                                    populateTruckTypeSpinner();
                                } else {
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, mainJsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                Toast.makeText(activity, mainJsonObject.getString("Message"), Toast.LENGTH_LONG).show();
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
                        // In this method the negative button closes the app's task and the
                        // positive button retries.
                        alertDialogBuilder.setNegativeListener(alertDialogBuilder1 -> activity.finishAffinity());
                        alertDialogBuilder.setPositiveListener(alertDialogBuilder2 -> {
                            loadFilterData();
                            alertDialogBuilder.dismissDialog();
                        });
                        alertDialogBuilder.show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {

                    progressBar.setVisibility(View.GONE);
                    // The timeout is tested before IOException, which covers it as well.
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
            // The spinner is filled only while the fragment is still attached to an activity.
            if (getActivity() != null) {
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, cityOptions);
                toSpinner.setAdapter(arrayAdapter);

                if(toId != 0){
                    // The chosen truck type is found by its id's position in truckOptions, which
                    // is also its position in the name list.
                    toSpinner.setSelection(truckOptions.indexOf(Integer.toString(toId)));
                }
            }
        }

        // Fills the material type spinner and restores the chosen material type
        private void populateMaterialTypeSpinner() {
            // Skipped when the fragment has lost its activity.
            if (getActivity() != null) {
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, materialNames);
                fromSpinner.setAdapter(arrayAdapter);

                if(fromId != 0){
                    // fromId is looked up as text because materialIds holds the ids as strings.
                    fromSpinner.setSelection(materialIds.indexOf(String.valueOf(fromId)));
                }else {
                    // With no material chosen the spinner shows the prompt at position 0, whose id
                    // is 0.
                    fromSpinner.setSelection(materialIds.indexOf(String.valueOf(0)));
                }
            }
        }


        /**
         * Search runs the same validation and load as applyFilters.
         */
        private void onSearchClicked(View view) {
            applyFilters();
        }

        /**
         * Resets every filter, radio and typed text to its starting value, reloads the board from
         * page 0 and closes the dialog.
         */
        private void onClearClicked(View view) {

            isFilterApplied = false;

            firstRadio.setChecked(true);
            radioChecked = false;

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

            // The reload runs with all filters cleared and currentPage at 0.
            loadBoardData();

            dismiss();



        }

        /**
         * Returning false leaves the touch unconsumed, so the field still handles it in its usual
         * way.
         */
        private boolean onDateFieldTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                showDatePicker();
            }
            return false;
        }

        private void onSourceCitySelected(AdapterView<?> parent, View view, int position, long id) {
            // The picked name is matched to its index in selectedNames and the id is read from
            // cityIds at that index; if a name occurs twice the first match's id is used.
            cityCode = cityIds.get(selectedNames.indexOf((String)parent.getItemAtPosition(position)));
        }

        private void onDestinationCitySelected(AdapterView<?> parent, View view, int position, long id) {
            // The destination pick uses the same name-to-id lookup and stores the result in
            // destinationCityId.
            destinationCityId = cityIds.get(selectedNames.indexOf((String)parent.getItemAtPosition(position)));
        }


    }
}
