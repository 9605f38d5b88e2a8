/*
 * Shows a paged, filterable list of e-way bill records fetched from a server endpoint. loadBills
 * builds a request from the session's login values, the intent's CompanyId extra, the current
 * filter fields and the page counters, posts it, decodes the reply and appends each row as a
 * ShipmentData to one shared list that BillListAdapter renders. onResume, pull-to-refresh and the
 * filter dialog's Search and Clear buttons start again from page 1 with an emptied list, while the
 * scroll listener raises pageNumber to append the next page. Filter values live in activity fields
 * that the inner FilterDialog reads and writes; the date filter and its input are static so the
 * static date picker fragment can set them. Tapping a row opens a detail screen for that bill
 * number.
 */
package in.EvriVio.FreightIndia.EWayBill;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.broker.ShipmentData;

import com.android.volley.NoConnectionError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import util.StringUtils;

import app.session.PrefsManager;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.AppUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dialog.AlertDialogBuilder;

/**
 * Registers itself as the swipe layout's refresh listener in onCreate, so a pull-down gesture
 * lands in onRefresh.
 */
public class ManuallyStoppedEWayBill extends Activity implements  SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created lazily by the first loadBills call and reused for every later load; the response and
     * failure callbacks dismiss it.
     */
    ProgressDialog progressDialog;

    // Loads the app's native library
    static {
        System.loadLibrary("native-lib");
    }

    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    BillListAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * The one list behind the screen. Each BillListAdapter built in loadBills wraps this same
     * instance, so clearing it and calling notifyDataSetChanged empties the view, and rows from
     * later pages are appended after earlier ones.
     */
    List<ShipmentData> bills = new ArrayList<>();
    boolean loading = false;
    /**
     * pageSize is set to 20 at every reset and never changes in the shown code; pageNumber counts
     * from 1, rises by one per scroll-triggered load and returns to 1 on refresh, resume and
     * filter changes. The first three are scratch values written by the scroll listener.
     */
    int visibleItemCount, totalItemCount, firstVisibleItem, pageSize = 20, pageNumber = 1;
    /**
     * Each filter is null when unset and non-null only when the user typed something; they are
     * passed as they stand to the request builder. companyId is replaced in onCreate by the intent
     * extra, which is null if the extra is absent.
     */
    String ewayBillNumberFilter = null, vehicleNumberFilter = null, amountFilter = null,
            consignorPlaceFilter = null, consigneePlaceFilter = null, consignorNameFilter = null,
            consigneeNameFilter = null, companyId = "0";
    /**
     * List size recorded when the next page is requested, used after that page arrives to scroll
     * back to the last row of the earlier page.
     */
    int previousItemCount = 0;
    /**
     * Gates the scroll listener. It is set from total_rows after each successful page and cleared
     * as soon as a next-page request starts, so one scroll burst produces one request.
     */
    boolean hasMorePages = false;
    /**
     * Static so the static ToDatePickerFragment can write it. Holds the date in the year-month-day
     * form built in onDateSet, which is what the request receives; the dialog converts it to slash
     * form for display.
     */
    static String dateFilterValue;
    TextView noCountText, titleView;
    LinearLayout anLayout;
    /**
     * Reassigned each time a FilterDialog is created, so it always points at the input of the most
     * recently built dialog, which the date picker writes into.
     */
    public static MaterialEditText dateFilterInput;
    FloatingActionButton filterButton;
    /**
     * A new dialog is built on every tap of the filter button; this field only keeps the latest
     * one.
     */
    FilterDialog filterDialog;

    /**
     * Posted from onCreate. It stops the refresh spinner and empties the list without touching the
     * adapter, which does not exist until a first page with rows has arrived.
     */
    private void resetList() {

        swipeRefresh.setRefreshing(false);
        bills.clear();
    }

    /**
     * Because a fresh dialog is built here, its onCreate runs on show() and prefills the inputs
     * from the current filter fields. The window attributes are changed after show() so the dialog
     * spans the screen width while its height wraps its content.
     */
    private void showFilterDialog(View v) {

        filterDialog = new FilterDialog(this);
        filterDialog.setTitle("Forgot Password");
        filterDialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = filterDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

    }

    /**
     * A non-static inner class, so its handlers read and write the activity's filter fields, list,
     * adapter and paging counters directly.
     */
    private class FilterDialog extends Dialog {

        Context context;

        MaterialEditText ewayBillNumberInput, amountInput, consignorPlaceInput, consigneePlaceInput,
                consignorNameInput, consigneeNameInput, vehicleNumberInput;
        Button searchButton, clearButton;

        public FilterDialog(Context context) {
            super(context);
            this.context = context;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.e_way_bill_filter_layout);

            ewayBillNumberInput = findViewById(R.id.e_way_bill_number_filter);
            amountInput = findViewById(R.id.eWay_bill_amount_filter);
            consignorPlaceInput = findViewById(R.id.consignor_place_filter);
            consigneePlaceInput = findViewById(R.id.consignee_place_filter);
            consignorNameInput = findViewById(R.id.consignor_name_filter);
            consigneeNameInput = findViewById(R.id.consignee_name_filter);
            vehicleNumberInput = findViewById(R.id.truck_number_filter);

            // Each input is prefilled only when its saved filter is non-empty, and the cursor is
            // moved to the end of the restored text so further typing appends to it.
            if(!StringUtils.isEmpty(ewayBillNumberFilter)) {
                ewayBillNumberInput.setText(ewayBillNumberFilter);
                ewayBillNumberInput.setSelection(Objects.requireNonNull(ewayBillNumberInput.getText()).length());
            }
            if(!StringUtils.isEmpty(amountFilter)) {
                amountInput.setText(amountFilter);
                amountInput.setSelection(Objects.requireNonNull(amountInput.getText()).length());
            }
            if(!StringUtils.isEmpty(consignorPlaceFilter)) {
                consignorPlaceInput.setText(consignorPlaceFilter);
                consignorPlaceInput.setSelection(Objects.requireNonNull(consignorPlaceInput.getText()).length());
            }
            if(!StringUtils.isEmpty(consigneePlaceFilter)) {
                consigneePlaceInput.setText(consigneePlaceFilter);
                consigneePlaceInput.setSelection(Objects.requireNonNull(consigneePlaceInput.getText()).length());
            }
            if(!StringUtils.isEmpty(consignorNameFilter)) {
                consignorNameInput.setText(consignorNameFilter);
                consignorNameInput.setSelection(Objects.requireNonNull(consignorNameInput.getText()).length());
            }
            if(!StringUtils.isEmpty(consigneeNameFilter)) {
                consigneeNameInput.setText(consigneeNameFilter);
                consigneeNameInput.setSelection(Objects.requireNonNull(consigneeNameInput.getText()).length());
            }
            if(!StringUtils.isEmpty(vehicleNumberFilter)) {
                vehicleNumberInput.setText(vehicleNumberFilter);
                vehicleNumberInput.setSelection(Objects.requireNonNull(vehicleNumberInput.getText()).length());
            }

            // Stored in the static field so ToDatePickerFragment, which has no reference to this
            // dialog, can write the picked date into it.
            dateFilterInput = findViewById(R.id.e_way_bill_date_filter);
            if(!StringUtils.isEmpty(dateFilterValue)) {
                dateFilterInput.setText(AppUtil.formatDateSlash(dateFilterValue));
            }
            // Opening the picker only on ACTION_UP gives one picker per tap instead of one for the
            // down and one for the up event. Returning false lets the input's normal touch
            // handling continue.
            dateFilterInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        showDatePicker();
                    }
                    return false;
                }
            });

            searchButton = findViewById(R.id.btnSearch);
            searchButton.setOnClickListener(this::onSearchClicked);

            clearButton = findViewById(R.id.btnClear);
            clearButton.setOnClickListener(this::onClearClicked);

        }

        /**
         * Reads every input, trimming it, and stores null for blank text or the trimmed text
         * otherwise. Inputs are handled top to bottom, so when the amount or vehicle check fails
         * and returns early, the filters assigned before it already hold their new values, yet no
         * load runs and the dialog stays open.
         */
        private void onSearchClicked(View v) {
            if(TextUtils.isEmpty(ewayBillNumberInput.getText().toString().trim())) {

                ewayBillNumberFilter = null;

            } else {
                ewayBillNumberFilter = ewayBillNumberInput.getText().toString().trim();
            }

            if(TextUtils.isEmpty(amountInput.getText().toString().trim())) {

                amountFilter = null;

            } else {

                // Only an exact zero is rejected after parsing, so "0" and "0.00" fail while any
                // other number, such as "0.5", is kept in its typed form rather than the parsed
                // value.
                if(!TextUtils.isEmpty(amountInput.getText().toString().trim())) {
                    // Zero is rejected with an error and the dialog stays open, as is text that
                    // cannot be read as a number.
                    double amountValue;
                    try {
                        amountValue = Double.parseDouble(amountInput.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        amountInput.setError(getString(R.string.amount_must_be_greater_then_zero));
                        return;
                    }
                    if (amountValue == 0) {
                        amountInput.setError(getString(R.string.amount_must_be_greater_then_zero));
                        return;
                    }
                }

                amountFilter = amountInput.getText().toString().trim();
            }

            if(TextUtils.isEmpty(consignorPlaceInput.getText().toString().trim())) {

                consignorPlaceFilter = null;

            } else {
                consignorPlaceFilter = consignorPlaceInput.getText().toString().trim();
            }

            if(TextUtils.isEmpty(Objects.requireNonNull(consigneePlaceInput.getText()).toString().trim())) {

                consigneePlaceFilter = null;

            } else {
                consigneePlaceFilter = consigneePlaceInput.getText().toString().trim();
            }

            if(TextUtils.isEmpty(consignorNameInput.getText().toString().trim())) {

                consignorNameFilter = null;

            } else {
                consignorNameFilter = consignorNameInput.getText().toString().trim();
            }

            if(TextUtils.isEmpty(Objects.requireNonNull(consigneeNameInput.getText()).toString().trim())) {

                consigneeNameFilter = null;

            } else {
                consigneeNameFilter = consigneeNameInput.getText().toString().trim();
            }

            if(TextUtils.isEmpty(Objects.requireNonNull(vehicleNumberInput.getText()).toString().trim())) {

                vehicleNumberFilter = null;

            } else {

                if(!TextUtils.isEmpty(vehicleNumberInput.getText().toString().trim())) {
                    // Accepts two letters, one or two digits, up to three letters, then exactly
                    // four digits, with no spaces or hyphens; letters may be either case. For
                    // example "MH12AB1234" splits as MH, 12, AB, 1234 and passes, while "MH 12 AB
                    // 1234" fails because of the spaces.
                    if (!vehicleNumberInput.getText().toString().trim().matches("^[A-Za-z]{2}[0-9]{1,2}[A-Za-z]{0,3}[0-9]{4}$")) {
                        vehicleNumberInput.setError(getString(R.string.please_enter_valid_vehicle_number));
                        return;
                    }
                }

                vehicleNumberFilter = vehicleNumberInput.getText().toString().trim();
            }

            // The adapter is only assigned in loadBills when a row is added, so a non-empty list
            // guarantees it is non-null here. With an empty list the counters keep their current
            // values. Clearing the recycled view pool discards cached row views so none bound to
            // old data are reused.
            if(bills.size() != 0) {

                pageSize = 20;
                pageNumber = 1;

                bills.clear();
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();

            }

            // loadBills shows its own progress dialog, then this filter dialog closes.
            loadBills();
            dismiss();

        }

        /**
         * Clears all eight filters, the static date included, and their inputs, then reloads.
         * Unlike Search, it resets pageSize and pageNumber even when the list is already empty.
         */
        private void onClearClicked(View v) {

            ewayBillNumberFilter = null;
            ewayBillNumberInput.setText("");

            amountFilter = null;
            amountInput.setText("");

            consignorPlaceFilter = null;
            consignorPlaceInput.setText("");

            consigneePlaceFilter = null;
            consigneePlaceInput.setText("");

            consignorNameFilter = null;
            consignorNameInput.setText("");

            consigneeNameFilter = null;
            consigneeNameInput.setText("");

            vehicleNumberFilter = null;
            vehicleNumberInput.setText("");

            dateFilterValue =  null;
            dateFilterInput.setText("");

            pageSize = 20;
            pageNumber = 1;

            // Guarded by the list size for the same reason as in Search: a non-empty list implies
            // an adapter exists.
            if(bills.size() != 0) {

                bills.clear();
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }

            loadBills();
            dismiss();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.manage_e_way_bill_details_layout);

        ImageButton back = findViewById(R.id.backImage);
        back.setOnClickListener(this::onBackClicked);

        // Kept for openDetail; loadBills reads the same extra again on each call into its own
        // local variable.
        companyId = getIntent().getStringExtra("CompanyId");

        titleView = findViewById(R.id.headerTitle);

        // loadBills reads the login id and last login time from these preferences, and onResume
        // triggers the first load after onCreate, so they must exist by the end of this method.
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(this);
        }

        layoutManager = new LinearLayoutManager(this);
        recyclerView = findViewById(R.id.e_way_bill_listView);
        filterButton = findViewById(R.id.e_way_bill_filter);
        anLayout = findViewById(R.id.anLL);
        noCountText = findViewById(R.id.noCountTxtVw);

        recyclerView = findViewById(R.id.e_way_bill_listView);

        //pull to refresh
        swipeRefresh = findViewById(R.id.swipes_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        // Runs later on the UI thread queue rather than immediately, stopping the refresh
        // indicator and emptying the list.
        swipeRefresh.post(this::resetList);

        filterButton.setOnClickListener(this::showFilterDialog);

        //listener to check for pagination
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = ManuallyStoppedEWayBill.this.recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                if (hasMorePages) {
                    if ((totalItemCount - visibleItemCount) <= (firstVisibleItem)) {
                        pageNumber++;
                        loadBills();
                        previousItemCount = bills.size();
                        hasMorePages = false;
                    }
                }

            }
        });

    }

    /**
     * Also runs right after onCreate, so it performs the first load of the screen. On later
     * resumes, such as returning from the detail screen, it reloads page 1 with the current
     * filters.
     */
    @Override
    public void onResume() {

        // loading guards against starting a second first-page load on resume. It is set before the
        // request and cleared only when a 200 response has been handled.
        if (!loading) {
            loading = true;
            pageSize = 20;
            pageNumber = 1;

            if (bills.size() != 0) {
                bills.clear();
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }

            loadBills();
        }

        super.onResume();

    }

    /**
     * Called by the swipe layout. Unlike onResume it ignores the loading flag and always restarts
     * from page 1.
     */
    @Override
    public void onRefresh() {

        pageSize = 20;
        pageNumber = 1;

        if (bills.size() != 0) {
            bills.clear();
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }

        loadBills();
    }

    /**
     * Shared by every load path: first load, refresh, filter changes, next page and the retry
     * buttons. It uses whatever pageNumber and filters are current, so a retry requests the same
     * page again.
     */
    private void loadBills() {

        // The swipe spinner is stopped at once because the modal progress dialog takes its place
        // for the duration of the request.
        swipeRefresh.setRefreshing(false);

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }

        // Not cancelable, so the user cannot dismiss it and interact with the list while a request
        // is in flight.
        progressDialog.setCancelable(false);

        progressDialog.setMessage(getString(R.string.please_wait_colon));

        // Showing a dialog on a finishing activity would attach it to a window that is going away,
        // so it is skipped then.
        if (!isFinishing()) {
            progressDialog.show();
        }

        String loginId = AppUtil.prefs.getLoginId();
        String loginTime = AppUtil.prefs.getLastLoginTime();
        String companyId = getIntent().getStringExtra("CompanyId");

        // Only the filter fields, the date, pageSize and pageNumber vary between calls; the empty
        // string, the nulls, -1 and 1 are passed unchanged every time. A null CompanyId extra is
        // passed through as null.
        JsonObject request = new ApiRequestBuilder().buildGsttEwayBillRequest(loginId,
                loginTime, companyId, "", ewayBillNumberFilter, amountFilter,
                consignorPlaceFilter, consigneePlaceFilter, consignorNameFilter,
                consigneeNameFilter, null, vehicleNumberFilter, -1,
                null, 1, null, null,
                dateFilterValue, pageSize, pageNumber);

        ApiService service = ApiClient.getInstance().create(ApiService.class);

        // Retrofit on Android delivers these callbacks on the main thread, which is what lets them
        // update views and show dialogs directly.
        service.post(ConfigForAPIURL.eWayDetailsFetchFromDB, request)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                        swipeRefresh.setRefreshing(false);
                        if (!isFinishing()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }

                        // For a non-2xx reply the body is null; it is only used inside the 200
                        // branch.
                        JsonObject json = response.body();

                        if (response.code() == 200) {

                            try {

                                // Any missing key or malformed value from here down throws
                                // JSONException, which the catch below logs before clearing the
                                // loading flag.
                                JSONObject jObject = new ApiRequestBuilder().decryptResponse(json);

                                if (jObject.getBoolean("IsValid")) {

                                    if (jObject.getBoolean("IsAuthorisedUser")) {

                                        // A Result that is empty or the text "null" is treated as
                                        // no data. org.json's getString returns "null" for a JSON
                                        // null. The error dialog shows the server's Message; OK
                                        // retries the same page and Cancel closes every activity
                                        // in the task.
                                        if(StringUtils.isEmpty(jObject.getString("Result")) ||
                                                jObject.getString("Result").isEmpty() ||
                                                jObject.getString("Result").equals("null")) {

                                            Dialog dialog = new Dialog(ManuallyStoppedEWayBill.this);
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.setContentView(R.layout.e_way_bill_dialog_demo_layout);
                                            TextView text1 = dialog.findViewById(R.id.dialog_info);
                                            TextView textView = dialog.findViewById(R.id.header);
                                            textView.setText(getString(R.string.error));
                                            text1.setText(jObject.getString("Message"));
                                            Button dialogButton = dialog.findViewById(R.id.dialog_ok);
                                            Button dialogCancel = dialog.findViewById(R.id.dialog_cancel);
                                            // retry and onCancel are private methods of this
                                            // anonymous callback, so the method reference binds to
                                            // the callback object, not the activity.
                                            dialogButton.setOnClickListener(view -> retry(dialog, view));
                                            dialogCancel.setOnClickListener(this::onCancel);

                                            dialog.setCanceledOnTouchOutside(false);
                                            dialog.setCancelable(false);
                                            dialog.show();

                                        } else {

                                            // Result and data are both read as text and parsed
                                            // again, which works whether the server sends them as
                                            // nested JSON or as strings holding JSON.
                                            JSONObject resultObj = new JSONObject(jObject.getString("Result"));
                                            JSONArray jArray = new JSONArray(resultObj.getString("data"));

                                            // total_rows counts all matches across pages, not just
                                            // this page, so the title reads, for example, "(45)"
                                            // while only 20 rows are loaded.
                                            if (resultObj.getInt("total_rows") == 0) {

                                                noCountText.setVisibility(View.VISIBLE);
                                                titleView.setText(getString(R.string.manually_stopped));

                                            } else {

                                                noCountText.setVisibility(View.GONE);
                                                titleView.setText(getString(R.string.manually_stopped) +
                                                        " (" + resultObj.getString("total_rows") + ")");
                                            }

                                            // Each field is read with getString, so a row missing
                                            // any key throws and stops the loop, leaving earlier
                                            // rows of this page in the list. A new adapter over
                                            // the same shared list is built and attached on every
                                            // iteration; the last one is what later
                                            // notifyDataSetChanged calls reach. An empty data
                                            // array assigns no adapter.
                                            for (int i = 0; i < jArray.length(); i++) {

                                                JSONObject object = jArray.getJSONObject(i);

                                                ShipmentData singleBill = new ShipmentData();

                                                singleBill.id = object.getString("id");
                                                singleBill.ewayBillNo = object.getString("ewaybill_no");
                                                singleBill.ewbDate = object.getString("ewb_date");
                                                singleBill.ewayBillStatus = object.getString("ewaybill_status");
                                                singleBill.amount = object.getString("amount");
                                                singleBill.documentDate = object.getString("document_date");
                                                singleBill.documentType = object.getString("document_type");
                                                singleBill.documentNumber = object.getString("document_number");
                                                singleBill.truckNumber = object.getString("truck_number");
                                                singleBill.userGstin = object.getString("user_gstin");
                                                singleBill.supplyType = object.getString("supply_type");
                                                singleBill.validUpto = object.getString("valid_upto");
                                                singleBill.subSupplyType = object.getString("sub_supply_type");
                                                singleBill.consignorName = object.getString("consignor_name");
                                                singleBill.consignorGstin = object.getString("consignor_gstin");
                                                singleBill.consignorAddress1 = object.getString("consignor_address1");
                                                singleBill.consignorAddress2 = object.getString("consignor_address2");
                                                singleBill.consignorPlace = object.getString("consignor_place");
                                                singleBill.consignorState = object.getString("consignor_state");
                                                singleBill.consignorPincode = object.getString("consignor_pincode");
                                                singleBill.consigneeName = object.getString("consignee_name");
                                                singleBill.consigneeGstin = object.getString("consignee_gstin");
                                                singleBill.consigneeAddress1 = object.getString("consignee_address1");
                                                singleBill.consigneeAddress2 = object.getString("consignee_address2");
                                                singleBill.consigneePlace = object.getString("consignee_place");
                                                singleBill.consigneeState = object.getString("consignee_state");
                                                singleBill.consigneePincode = object.getString("consignee_pincode");
                                                singleBill.modifiedAt = object.getString("modified_at");
                                                singleBill.createdAt = object.getString("created_at");
                                                singleBill.extendedTimes = object.getString("extended_times");
                                                singleBill.expiredOn = object.getString("expired_on");
                                                singleBill.cewbNo = object.getString("cewb_no");
                                                singleBill.companyId = object.getString("company_id");

                                                bills.add(singleBill);

                                                adapter = new BillListAdapter(ManuallyStoppedEWayBill.this, bills);
                                                recyclerView.setAdapter(adapter);
                                                recyclerView.setLayoutManager(layoutManager);

                                            }

                                            // Compares the rows loaded so far with total_rows. For
                                            // example, total_rows 45 keeps hasMorePages set until
                                            // all 45 rows are loaded.
                                            if (bills.size() < resultObj.getInt("total_rows")) {
                                                hasMorePages = true;
                                            } else {
                                                hasMorePages = false;
                                            }
                                            // Keeps the view at the boundary between pages: with
                                            // 20 rows before and 20 new ones, it scrolls to
                                            // position 19. It is skipped on page 1.
                                            if (pageNumber > 1 && previousItemCount > 0) {
                                                recyclerView.scrollToPosition(previousItemCount - 1);
                                            }
                                        }

                                    } else {

                                        // A request the server marks as unauthorised logs the user
                                        // out and closes every activity in the task, showing the
                                        // server's message as a toast.
                                        AppUtil.logoutUser(ManuallyStoppedEWayBill.this);
                                        Toast.makeText(ManuallyStoppedEWayBill.this, jObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                        finishAffinity();
                                    }

                                } else {

                                    // A reply marked invalid only shows its message; the list and
                                    // hasMorePages keep their previous values.
                                    Toast.makeText(ManuallyStoppedEWayBill.this, jObject.getString("Message"), Toast.LENGTH_LONG).show();
                                }

                                // loading is cleared only once a 200 response has been handled.
                                // After a non-200 response or a network failure it stays true, and
                                // onResume will not start another load.
                                loading = false;

                                if (!isFinishing()) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }

                            } catch (JSONException e) {
                                // A parse failure is only printed; no dialog is shown and the list
                                // keeps whatever rows were added before the failure.
                                e.printStackTrace();
                                loading = false;
                                if (!isFinishing() && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }

                        } else {

                            // Title combines the HTTP status text and code, for example "Not Found
                            // - 404". The positive button closes every activity in the task, while
                            // the negative button reloads the same page and closes this dialog.
                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(ManuallyStoppedEWayBill.this, 1);
                            alertDialogBuilder.setTitleText(response.message() + " - " + response.code());
                            alertDialogBuilder.setMessage(getString(R.string.error_msg));
                            alertDialogBuilder.setPositiveText(getString(R.string.ok));
                            alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                            alertDialogBuilder.showNegativeButton(true);

                            alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {

                                    finishAffinity();
                                }
                            });

                            alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {

                                    loadBills();
                                    alertDialogBuilder.close();
                                }
                            });

                            alertDialogBuilder.show();

                        }
                    }

                    // The progress dialog and spinner are stopped first in every branch. Branch
                    // order matters: SocketTimeoutException is a subclass of IOException, so it
                    // must be tested before the IOException branch or timeouts would get the
                    // generic connection message.
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable e) {

                        swipeRefresh.setRefreshing(false);
                        if (!isFinishing()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }

                        // Same two-button pattern as the HTTP error dialog: OK closes the task,
                        // Cancel retries the current page.
                        if (e instanceof SocketTimeoutException) {

                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(ManuallyStoppedEWayBill.this, 1);
                            alertDialogBuilder.setTitleText("Connection Timeout");
                            alertDialogBuilder.setMessage(getString(R.string.error_msg));
                            alertDialogBuilder.setPositiveText(getString(R.string.ok));
                            alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                            alertDialogBuilder.showNegativeButton(true);

                            alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {

                                    finishAffinity();

                                }
                            });

                            alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {

                                    loadBills();
                                    alertDialogBuilder.close();
                                }
                            });

                            alertDialogBuilder.show();

                        } else if (e instanceof NoConnectionError) {

                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(ManuallyStoppedEWayBill.this, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
                            alertDialogBuilder.setPositiveText(getString(R.string.ok));
                            alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                            alertDialogBuilder.showNegativeButton(true);

                            alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {

                                    finishAffinity();

                                }
                            });

                            alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {

                                    loadBills();
                                    alertDialogBuilder.close();
                                }
                            });

                            alertDialogBuilder.show();

                        } else if (e instanceof IOException) {

                            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(ManuallyStoppedEWayBill.this, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
                            alertDialogBuilder.setPositiveText(getString(R.string.ok));
                            alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                            alertDialogBuilder.showNegativeButton(true);

                            alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {

                                    finishAffinity();
                                }
                            });

                            alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {

                                    loadBills();
                                    alertDialogBuilder.close();
                                }
                            });

                            alertDialogBuilder.show();

                        } else {

                            // A cancelled call shows no dialog, only a log line, since the
                            // progress dialog has already been dismissed above.
                            if (call.isCanceled()) {

                                System.out.println("Call was cancelled forcefully");

                            } else {

                                //Generic error handling
                                System.out.println("Network Error :: " + e.getLocalizedMessage());

                                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(ManuallyStoppedEWayBill.this, 1);
                                alertDialogBuilder.setTitleText("Network Error : " + e.getLocalizedMessage());
                                alertDialogBuilder.setMessage(getString(R.string.error_msg));
                                alertDialogBuilder.setPositiveText(getString(R.string.ok));
                                alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                                alertDialogBuilder.showNegativeButton(true);

                                alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {

                                        finishAffinity();
                                    }
                                });

                                alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {

                                        loadBills();
                                        alertDialogBuilder.close();
                                    }
                                });

                                alertDialogBuilder.show();

                            }

                        }

                    }

                    // Starts a reload of the current page before closing the error dialog;
                    // loadBills shows the progress dialog in its place.
                    private void retry(Dialog dialog, View view) {

                        loadBills();
                        dialog.dismiss();
                    }

                    private void onCancel(View view) {

                        finishAffinity();

                    }


                });

    }

    /**
     * Keeps a reference to the list it was given, not a copy; every instance built in loadBills
     * receives the activity's shared list, so its bills field and the activity's are the same
     * object.
     */
    private class BillListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<ShipmentData> bills;
        private final Context context;

        public BillListAdapter(Context context, List<ShipmentData> bills) {
            this.context = context;
            this.bills = bills;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(this.context).inflate(R.layout.expandable_eway_bill_detail_layout, parent, false);
            return new BillViewHolder(view);
        }

        /**
         * Sends the bill number and the activity's companyId to the detail screen, with both flags
         * set to false.
         */
        private void openDetail(int position, View v) {

            Intent intent = new Intent(ManuallyStoppedEWayBill.this, UpdatedEWayBillDetailActivity.class);
            intent.putExtra("EWayBillNumber", bills.get(position).ewayBillNo);
            intent.putExtra("CompanyId", companyId);
            intent.putExtra("isExpired", false);
            intent.putExtra("isExtend", false);
            startActivity(intent);

        }

        /**
         * Every text field follows one rule: it is shown only if it is non-null, non-empty and not
         * the text "null" that org.json gives for JSON null; otherwise "Not Available" is shown.
         * The amount is wrapped as "Rs." plus the Indian-grouped number plus "/-", and the vehicle
         * number is upper-cased.
         */
        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            final BillViewHolder orderHolder = (BillViewHolder) holder;

            if (bills.get(position).ewayBillNo != null && !bills.get(position).ewayBillNo.isEmpty() && !bills.get(position).ewayBillNo.equals("null")) {
                orderHolder.eWayBillNumberText.setText(bills.get(position).ewayBillNo);
            } else {
                orderHolder.eWayBillNumberText.setText("Not Available");
            }

            if (bills.get(position).ewbDate != null && !bills.get(position).ewbDate.isEmpty() && !bills.get(position).ewbDate.equals("null")) {
                orderHolder.dateText.setText(AppUtil.formatDateTimeAmPm(bills.get(position).ewbDate));
            } else {
                orderHolder.dateText.setText("Not Available");
            }

            if (bills.get(position).ewayBillStatus!= null && !bills.get(position).ewayBillStatus.isEmpty() && !bills.get(position).ewayBillStatus.equals("null")) {
                orderHolder.statusText.setText(bills.get(position).ewayBillStatus);
            } else {
                orderHolder.statusText.setText("Not Available");
            }

            if (bills.get(position).amount != null && !bills.get(position).amount.isEmpty() && !bills.get(position).amount.equals("null")) {
                orderHolder.amountText.setText("Rs." + AppUtil.formatNumberIndian(bills.get(position).amount) + "/-");
            } else {
                orderHolder.amountText.setText("Not Available");
            }

            if (bills.get(position).consignorName != null && !bills.get(position).consignorName.isEmpty() && !bills.get(position).consignorName.equals("null")) {
                orderHolder.consignorNameText.setText(bills.get(position).consignorName);
            } else {
                orderHolder.consignorNameText.setText("Not Available");
            }

            if (bills.get(position).consigneeName != null && !bills.get(position).consigneeName.isEmpty() && !bills.get(position).consigneeName.equals("null")) {
                orderHolder.consigneeNameText.setText(bills.get(position).consigneeName);
            } else {
                orderHolder.consigneeNameText.setText("Not Available");
            }

            if (bills.get(position).truckNumber != null && !bills.get(position).truckNumber.isEmpty() && !bills.get(position).truckNumber.equals("null")) {

                orderHolder.vehicleNumberText.setText(bills.get(position).truckNumber.toUpperCase());

            } else {
                orderHolder.vehicleNumberText.setText("Not Available");
            }

            // Parsed as yyyy-MM-dd HH:mm:ss in the device's default time zone. A time already in
            // the past turns the text red; otherwise the colors captured at holder creation are
            // restored, which is needed because recycled holders would keep red from an earlier
            // row. Text that does not parse prints a stack trace and shows "Not Available".
            if (bills.get(position).validUpto != null && !bills.get(position).validUpto.isEmpty() && !bills.get(position).validUpto.equals("null")) {

                DateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                Date result = null;
                try {
                    result = simple.parse(bills.get(position).validUpto);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (result != null) {

                    long dateTimeInMilliSeconds = System.currentTimeMillis();
                    long dateTimebillValueInMilliSeconds = result.getTime();

                    if (dateTimeInMilliSeconds > dateTimebillValueInMilliSeconds) {

                        orderHolder.validUptoText.setText(AppUtil.formatDateTimeSeconds(bills.get(position).validUpto));
                        orderHolder.validUptoText.setTextColor(Color.RED);

                    } else {

                        orderHolder.validUptoText.setText(AppUtil.formatDateTimeSeconds(bills.get(position).validUpto));
                        orderHolder.validUptoText.setTextColor(orderHolder.defaultValidUptoColors);

                    }

                } else {
                    orderHolder.validUptoText.setText("Not Available");
                }

            } else {
                orderHolder.validUptoText.setText("Not Available");
            }

            if (bills.get(position).consignorPlace != null && !bills.get(position).consignorPlace.isEmpty() && !bills.get(position).consignorPlace.equals("null")) {
                orderHolder.consignorPlaceText.setText(bills.get(position).consignorPlace);
            } else {
                orderHolder.consignorPlaceText.setText("Not Available");
            }

            if (bills.get(position).consigneePlace != null && !bills.get(position).consigneePlace.isEmpty() && !bills.get(position).consigneePlace.equals("null")) {
                orderHolder.consigneePlaceText.setText(bills.get(position).consigneePlace);
            } else {
                orderHolder.consigneePlaceText.setText("Not Available");
            }

            // The lambda captures the position at bind time; RecyclerView rebinds after
            // notifyDataSetChanged, which refreshes it.
            orderHolder.cardLayout.setOnClickListener(view -> openDetail(position, view));

        }

        @Override
        public int getItemCount() {
            return bills.size();
        }

        class BillViewHolder extends RecyclerView.ViewHolder {
            TextView eWayBillNumberText, dateText, statusText, amountText, consignorNameText,
                    consigneeNameText, vehicleNumberText, validUptoText, consignorPlaceText, consigneePlaceText;
            RelativeLayout cardLayout;
            /**
             * Captured in the constructor, before any row can turn the text red, so it holds the
             * layout's own colors for restoring.
             */
            ColorStateList defaultValidUptoColors;

            public BillViewHolder(View view) {
                super(view);

                eWayBillNumberText = view.findViewById(R.id.e_way_bill_number);
                dateText = view.findViewById(R.id.e_way_bill_date);
                statusText = view.findViewById(R.id.eWay_bill_status);
                amountText = view.findViewById(R.id.eWayBillAmount);
                consignorNameText = view.findViewById(R.id.consignor_name);
                consigneeNameText = view.findViewById(R.id.consignee_name);
                vehicleNumberText = view.findViewById(R.id.vehicle_number);
                validUptoText = view.findViewById(R.id.valid_upto);
                defaultValidUptoColors = validUptoText.getTextColors();
                consignorPlaceText = view.findViewById(R.id.consignor_place);
                consigneePlaceText = view.findViewById(R.id.consignee_place);
                cardLayout = view.findViewById(R.id.card);

            }
        }

    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Uses the framework fragment manager because ToDatePickerFragment extends
     * android.app.DialogFragment, not the AndroidX class.
     */
    private void showDatePicker() {

        DialogFragment date = new ToDatePickerFragment();
        date.show(getFragmentManager(), "Date Picker");

    }

    /**
     * Static because the framework recreates fragments through a no-argument constructor; with no
     * link to the activity it reaches the filter input and value through the static fields.
     */
    @SuppressLint("ValidFragment")
    public static class ToDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

            // The picker opens on today's date in the device time zone.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), R.style.CalendarDatePickerDialogEWayBill, this, year, month, day);

        }

        /**
         * DatePicker months count from 0, hence month + 1. The hyphen form is written first and
         * read back into dateFilterValue, then the input is overwritten with the slash form for
         * display. For example, year Y, picker month 2 and day 5 store "Y-3-5" and show "5/3/Y";
         * neither form is zero-padded.
         */
        @SuppressLint("SimpleDateFormat")
        public void onDateSet(DatePicker view, int year, int month, int day) {

            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(0);
            calendar.set(year, month + 1, day, 0, 0, 0);
            dateFilterInput.setText(year + "-" + (month + 1) + "-" + day);
            dateFilterValue = dateFilterInput.getText().toString();
            dateFilterInput.setText(day + "/" + (month + 1) + "/" + year);

        }

    }

}
