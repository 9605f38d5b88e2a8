/*
 * Shows a paged, filterable list of e-way bill records fetched from the server and opens a detail
 * screen when a row is tapped. onResume, pull-to-refresh, the filter dialog and the scroll
 * listener each reset or advance pageNumber and then call loadBills. loadBills posts one request
 * through Retrofit and, on a 200 reply, appends the parsed rows to the bills list that the adapter
 * shares. hasMorePages and loading limit when further requests start. Filter values live in
 * activity fields, except the date, which the static picker fragment writes into the static
 * selectedDate and dateFilterField.
 */
package in.EvriVio.FreightIndia.EWayBill;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import app.broker.ShipmentData;
import app.session.PrefsManager;

import com.android.volley.NoConnectionError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.StringUtils;

/**
 * Registered as its own SwipeRefreshLayout listener in onCreate, so a pull gesture calls
 * onRefresh.
 */
public class ExpiredLastWeekEWayBill extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static so that ToDatePickerFragment, a static nested class, can reach it.
     * FilterDialog.onCreate assigns it each time a dialog is built, so it points at the date box
     * of the most recent filter dialog; onDateSet writes into it and relies on that assignment
     * having happened.
     */
    public static MaterialEditText dateFilterField;
    /**
     * Built anew in onResponse for every parsed row and reattached to recyclerView. It stays null
     * until the first row arrives, which is why each reset path touches it only when bills is
     * non-empty.
     */
    private ExpiredLastWeekEWayBill.EWayBillAdapter adapter;
    static {
        // Runs once, when the class is initialised; if the library cannot be loaded,
        // System.loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("native-lib");
    }

    /**
     * Date filter sent with every request. onDateSet stores it as year-month-day with no zero
     * padding, clearFilters sets it to null, and because it is static it keeps its value across
     * instances of this activity.
     */
    static String selectedDate;
    /**
     * Optional filters passed to buildGsttEwayBillRequest, where null means the filter is not
     * applied. applyFilters stores trimmed text, or null for blank input; the FilterDialog fields
     * with the same names are its edit boxes, not these strings.
     */
    String billNumberFilter = null, truckNumberFilter = null, amountFilter = null, consignorPlaceFilter = null, consigneePlaceFilter = null, consignorNameFilter = null, consigneeNameFilter = null;
    /**
     * The one list that the activity and every EWayBillAdapter read, so rows reach the screen by
     * appending here and then calling setAdapter or notifyDataSetChanged.
     */
    List<ShipmentData> bills = new ArrayList<>();
    /**
     * Written only by the scroll listener, from the layout manager, on each scroll event.
     */
    int visibleItemCount, totalItemCount, firstVisibleItem;
    /**
     * Pages are numbered from 1. pageNumber only grows while scrolling and returns to 1 on filter
     * changes, refreshes and reloads.
     */
    int pageSize = 20, pageNumber = 1;
    /**
     * Set by the scroll listener to bills.size() right after loadBills returns. That is before the
     * next page arrives, because the request is only enqueued.
     */
    int lastLoadedCount = 0;
    /**
     * True only after a parsed 200 reply reports more rows than pageSize * pageNumber. The scroll
     * listener clears it as soon as it requests a page, so repeated scroll events cannot fetch the
     * same page twice while the reply is pending.
     */
    boolean hasMorePages = false;
    TextView headerTitle, noCountView;
    LinearLayout contentLayout;
    ImageButton backButton;
    FilterDialog filterDialog;
    ProgressDialog progressDialog;
    FloatingActionButton filterButton;
    LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Stops onResume from starting a second request while one is pending. It is set back to false
     * only after a 200 response has been handled, so any other outcome leaves onResume unable to
     * reload.
     */
    boolean loading = false;
    /**
     * Copied from the CompanyId intent extra in onCreate and passed to the detail screen.
     * loadBills reads the extra again into a local of the same name instead of using this field.
     */
    String companyId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so whatever it changes is already in place when the layout
        // is inflated.
        AppUtil.setLocale(this);
        setContentView(R.layout.manage_e_way_bill_details_layout);

        backButton = (ImageButton) findViewById(R.id.backImage);
        backButton.setOnClickListener(this::onBackClicked);
        headerTitle = (TextView) findViewById(R.id.headerTitle);

        // Null if the launching intent has no CompanyId extra; the null is then forwarded to the
        // detail screen as is.
        companyId = getIntent().getStringExtra("CompanyId");

        // loadBills reads the login id and last login time from AppUtil.prefs, so it must exist
        // before onResume starts the first request.
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(this);
        }

        // The scroll listener queries this instance directly, even though it is attached to
        // recyclerView only when the first page is parsed in onResponse.
        layoutManager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView) findViewById(R.id.e_way_bill_listView);
        filterButton = (FloatingActionButton) findViewById(R.id.e_way_bill_filter);
        contentLayout = (LinearLayout) findViewById(R.id.anLL);
        noCountView = (TextView) findViewById(R.id.noCountTxtVw);
        recyclerView = (RecyclerView) findViewById(R.id.e_way_bill_listView);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipes_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        // Runs once the view is attached: it stops any refresh indicator and empties bills without
        // notifying an adapter.
        swipeRefresh.post(() -> {
            resetList();
        });

        filterButton.setOnClickListener(this::showFilterDialog);

        // Runs on every scroll event, however small, so the hasMorePages guard is what keeps it
        // from firing a request on each one.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = ExpiredLastWeekEWayBill.this.recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // load the next page once the end of the list comes into view
                if (hasMorePages) {
                    // Trips when the last item is on screen. With 20 items, 6 child views and the
                    // first visible at 14, 20 - 6 = 14 <= 14, so the next page loads.
                    if (totalItemCount - visibleItemCount <= firstVisibleItem) {
                        // pageNumber is advanced before loadBills because loadBills reads it to
                        // build the request.
                        pageNumber++;
                        loadBills();
                        lastLoadedCount = bills.size();
                        hasMorePages = false;
                    }
                }
            }
        });
    }

    /**
     * Resets paging to page 1 and reloads whenever loading is false, so returning from the detail
     * screen refetches the list from the start. Because loading is set before the request starts,
     * a second onResume while that request is pending does nothing.
     */
    @Override
    public void onResume() {
        if (!loading) {
            loading = true;
            pageSize = 20;
            pageNumber = 1;
            // A non-empty list means onResponse has already created adapter, so this check also
            // keeps notifyDataSetChanged from running on a null adapter.
            if (bills.size() != 0) {
                bills.clear();
                // Clearing the recycled view pool drops cached row views too, so the next bind
                // inflates fresh ones.
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadBills();
        }
        super.onResume();
    }

    /**
     * Same reset as onResume, but loading is neither checked nor set, so a pull-to-refresh can
     * start a request while another is still pending.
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
     * Stops the refresh spinner and empties bills; the adapter is not notified here.
     */
    private void resetList() {
        swipeRefresh.setRefreshing(false);
        bills.clear();
    }

    /**
     * Binds each ShipmentData in the shared list to an expandable_eway_bill_detail_layout card and
     * opens the detail screen on tap. It keeps a reference to the activity's list, not a copy, so
     * rows appended in onResponse appear after the next setAdapter or notify.
     */
    private class EWayBillAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        List<ShipmentData> bills;

        public EWayBillAdapter(Context context, List<ShipmentData> bills) {
            this.context = context;
            this.bills = bills;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup holder, int position) {
            // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
            // The int argument, named position here, is the view type that RecyclerView passes.
            View itemView = LayoutInflater.from(context).
                    inflate(R.layout.expandable_eway_bill_detail_layout, holder, false);
            return new BillViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // Reads the shared list, so the count changes as soon as onResponse appends rows or a
            // reset clears them.
            return bills.size();
        }

        private void openBillDetail(int position, View view) {
            // Opens UpdatedEWayBillDetailActivity for the tapped row. It passes the row's bill
            // number, the activity's companyId, and false for both isExpired and isExtend.
            // Returning from that screen triggers onResume, which reloads page 1 if no request is
            // pending.
            Intent intent = new Intent(ExpiredLastWeekEWayBill.this, UpdatedEWayBillDetailActivity.class);
            intent.putExtra("EWayBillNumber", bills.get(position).ewayBillNo);
            intent.putExtra("CompanyId", companyId);
            intent.putExtra("isExpired", false);
            intent.putExtra("isExtend", false);
            startActivity(intent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BillViewHolder viewHolder = (BillViewHolder) holder;
            // Each field is shown only when it is non-null, non-empty and not the text "null".
            // org.json's getString turns a JSON null value into that literal text, and onResponse
            // stores it unchanged.
            if (bills.get(position).ewayBillNo != null &&
                    !bills.get(position).ewayBillNo.isEmpty() &&
                    !bills.get(position).ewayBillNo.equals("null")) {
                viewHolder.billNumberView.setText(bills.get(position).ewayBillNo);
            } else {
                viewHolder.billNumberView.setText("Not Available");
            }

            if (bills.get(position).ewbDate != null &&
                    !bills.get(position).ewbDate.isEmpty() &&
                    !bills.get(position).ewbDate.equals("null")) {
                viewHolder.billDateView.setText(AppUtil.formatDateTimeAmPm(bills.get(position).ewbDate));
            } else {
                viewHolder.billDateView.setText("Not Available");
            }

            if (bills.get(position).ewayBillStatus != null &&
                    !bills.get(position).ewayBillStatus.isEmpty() &&
                    !bills.get(position).ewayBillStatus.equals("null")) {
                viewHolder.statusView.setText(bills.get(position).ewayBillStatus);
            } else {
                viewHolder.statusView.setText("Not Available");
            }

            if (bills.get(position).amount != null &&
                    !bills.get(position).amount.isEmpty() &&
                    !bills.get(position).amount.equals("null")) {
                // The amount is shown as Rs., then the AppUtil.formatNumberIndian result, then /-.
                viewHolder.amountView.setText("Rs." + AppUtil.formatNumberIndian(bills.get(position).amount) + "/-");
            } else {
                viewHolder.amountView.setText("Not Available");
            }

            if (bills.get(position).consignorName != null &&
                    !bills.get(position).consignorName.isEmpty() &&
                    !bills.get(position).consignorName.equals("null")) {
                viewHolder.consignorView.setText(bills.get(position).consignorName);
            } else {
                viewHolder.consignorView.setText("Not Available");
            }

            if (bills.get(position).consigneeName != null &&
                    !bills.get(position).consigneeName.isEmpty() &&
                    !bills.get(position).consigneeName.equals("null")) {
                viewHolder.consigneeView.setText(bills.get(position).consigneeName);
            } else {
                viewHolder.consigneeView.setText("Not Available");
            }

            if (bills.get(position).truckNumber != null &&
                    !bills.get(position).truckNumber.isEmpty() &&
                    !bills.get(position).truckNumber.equals("null")) {
                // Vehicle numbers are upper-cased for display only; the stored value is unchanged.
                viewHolder.vehicleView.setText(bills.get(position).truckNumber.toUpperCase());
            } else {
                viewHolder.vehicleView.setText("Not Available");
            }

            if (bills.get(position).validUpto != null &&
                    !bills.get(position).validUpto.isEmpty() &&
                    !bills.get(position).validUpto.equals("null")) {

                // validUpto must match yyyy-MM-dd HH:mm:ss and is read in the device's default
                // time zone. Text that does not parse leaves validDate null, and the row shows Not
                // Available.
                DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date validDate = null;
                try {
                    validDate = inputFormat.parse(bills.get(position).validUpto);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (validDate != null) {
                    // A time already in the past is drawn in red, otherwise in normal_text_color;
                    // the displayed text is the same in both branches.
                    if (System.currentTimeMillis() > validDate.getTime()) {
                        viewHolder.validUptoView.setText(AppUtil.formatDateTimeSeconds(bills.get(position).validUpto));
                        viewHolder.validUptoView.setTextColor(Color.RED);
                    } else {
                        viewHolder.validUptoView.setText(AppUtil.formatDateTimeSeconds(bills.get(position).validUpto));
                        viewHolder.validUptoView.setTextColor(getResources().getColor(R.color.normal_text_color));
                    }
                } else{
                    viewHolder.validUptoView.setText("Not Available");
                }
            } else {
                viewHolder.validUptoView.setText("Not Available");
            }

            if (bills.get(position).consignorPlace != null &&
                    !bills.get(position).consignorPlace.isEmpty() &&
                    !bills.get(position).consignorPlace.equals("null")) {
                viewHolder.consignorPlaceView.setText(bills.get(position).consignorPlace);
            } else {
                viewHolder.consignorPlaceView.setText("Not Available");
            }

            if (bills.get(position).consigneePlace != null &&
                    !bills.get(position).consigneePlace.isEmpty() &&
                    !bills.get(position).consigneePlace.equals("null")) {
                viewHolder.consigneePlaceView.setText(bills.get(position).consigneePlace);
            } else {
                viewHolder.consigneePlaceView.setText("Not Available");
            }
            // The listener captures the position from this bind. RecyclerView rebinds rows after
            // notifyDataSetChanged or setAdapter, which replaces the captured value.
            viewHolder.cardView.setOnClickListener(v -> {
                openBillDetail(position, v);
            });
        }

        /**
         * Caches the ten text views and the clickable card of one row so that binding does not
         * search the layout again.
         */
        class BillViewHolder extends RecyclerView.ViewHolder {
            TextView billNumberView;
            TextView billDateView;
            TextView statusView;
            TextView amountView;
            TextView consignorView;
            TextView consigneeView;
            TextView vehicleView;
            TextView validUptoView;
            TextView consignorPlaceView;
            TextView consigneePlaceView;
            RelativeLayout cardView;

            public BillViewHolder(View itemView) {
                super(itemView);
                this.billNumberView = (TextView) itemView.findViewById(R.id.e_way_bill_number);
                this.billDateView = (TextView) itemView.findViewById(R.id.e_way_bill_date);
                this.statusView = (TextView) itemView.findViewById(R.id.eWay_bill_status);
                this.amountView = (TextView) itemView.findViewById(R.id.eWayBillAmount);
                this.consignorView = (TextView) itemView.findViewById(R.id.consignor_name);
                this.consigneeView = (TextView) itemView.findViewById(R.id.consignee_name);
                this.vehicleView = (TextView) itemView.findViewById(R.id.vehicle_number);
                this.validUptoView = (TextView) itemView.findViewById(R.id.valid_upto);
                this.consignorPlaceView = (TextView) itemView.findViewById(R.id.consignor_place);
                this.consigneePlaceView = (TextView) itemView.findViewById(R.id.consignee_place);
                this.cardView = (RelativeLayout) itemView.findViewById(R.id.card);
            }
        }
    }

    /**
     * Starts one asynchronous request for page pageNumber of size pageSize, with the current
     * filters and selectedDate, and returns as soon as the call is enqueued. Every screen update
     * happens in the callbacks, which Retrofit runs on the main thread on Android.
     */
    private void loadBills() {
        swipeRefresh.setRefreshing(false);
        // One ProgressDialog is reused across calls. It is made non-cancelable so that it cannot
        // be dismissed while the request runs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // The show is skipped while the activity is finishing, but the request still goes out.
        if (!isFinishing()) {
            progressDialog.show();
        }
        String authorization = AppUtil.prefs.getLoginId();
        String lastLogin = AppUtil.prefs.getLastLoginTime();
        // This local shadows the companyId field and is read from the intent on every call.
        String companyId = getIntent().getStringExtra("CompanyId");
        String status = "1";
        int sizeCount = pageSize;

        int pageCount = pageNumber;
        // Argument order must match buildGsttEwayBillRequest's parameters. Swapping two String
        // filters still compiles but sends each value under the wrong field.
        final JsonObject jsonObject = new ApiRequestBuilder().buildGsttEwayBillRequest(authorization, lastLogin, companyId, status, billNumberFilter, amountFilter, consignorPlaceFilter, consigneePlaceFilter, consignorNameFilter, consigneeNameFilter, null, truckNumberFilter, -1, null, -1, null, null, selectedDate, sizeCount, pageCount);

        ApiService request = ApiClient.getClient().create(ApiService.class);
        Call<JsonObject> call = request.postRequest(ConfigForAPIURL.eWayDetailsFetchFromDB, jsonObject);
        call.enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The refresh spinner is stopped on every reply, before the status code is
                // checked.
                swipeRefresh.setRefreshing(false);
                // Retrofit gives a null body for non-2xx codes; the body is only used inside the
                // 200 branch.
                JsonObject jsonResponse = response.body();
                if (response.code() == 200) {
                    try {

                        // The decrypted object is checked in three steps: IsValid, then
                        // IsAuthorisedUser, then a non-empty Result that holds the page.
                        JSONObject result = new ApiRequestBuilder().decryptResponse(jsonResponse);
                        if (result.getBoolean("IsValid")) {
                            if (result.getBoolean("IsAuthorisedUser")) {
                                if (!StringUtils.isEmpty(result.getString("Result"))
                                        && !result.getString("Result").isEmpty()
                                        && !result.getString("Result").equals("null")) {
                                    // Result is itself a JSON string, and its data field holds the
                                    // rows as another JSON string, hence the two extra parses.
                                    JSONObject object = new JSONObject(result.getString("Result"));
                                    JSONArray jsonArray = new JSONArray(object.getString("data"));
                                    // total_rows counts every matching row, not just this page, so
                                    // the header shows the overall total.
                                    if (object.getInt("total_rows") == 0) {
                                        noCountView.setVisibility(View.VISIBLE);
                                        headerTitle.setText(getString(R.string.expired_last_week));
                                    } else {
                                        noCountView.setVisibility(View.GONE);
                                        headerTitle.setText(getString(R.string.expired_last_week) + " (" + object.getString("total_rows") + ")");
                                    }
                                    // Rows are appended to the existing list, so earlier pages
                                    // stay on screen and the adapter shares this same list. Every
                                    // key read below must be present: a missing key throws
                                    // JSONException, which skips the rest of this page.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        ShipmentData bill = new ShipmentData();
                                        bill.id = jsonObject1.getString("id");
                                        bill.ewayBillNo = jsonObject1.getString("ewaybill_no");
                                        bill.ewbDate = jsonObject1.getString("ewb_date");
                                        bill.ewayBillStatus = jsonObject1.getString("ewaybill_status");
                                        bill.amount = jsonObject1.getString("amount");
                                        bill.documentDate = jsonObject1.getString("document_date");
                                        bill.documentType = jsonObject1.getString("document_type");
                                        bill.documentNumber = jsonObject1.getString("document_number");
                                        bill.truckNumber = jsonObject1.getString("truck_number");
                                        bill.userGstin = jsonObject1.getString("user_gstin");
                                        bill.supplyType = jsonObject1.getString("supply_type");
                                        bill.validUpto = jsonObject1.getString("valid_upto");
                                        bill.subSupplyType = jsonObject1.getString("sub_supply_type");
                                        bill.consignorName = jsonObject1.getString("consignor_name");
                                        bill.consignorGstin = jsonObject1.getString("consignor_gstin");
                                        bill.consignorAddress1 = jsonObject1.getString("consignor_address1");
                                        bill.consignorAddress2 = jsonObject1.getString("consignor_address2");
                                        bill.consignorPlace = jsonObject1.getString("consignor_place");
                                        bill.consignorState = jsonObject1.getString("consignor_state");
                                        bill.consignorPincode = jsonObject1.getString("consignor_pincode");
                                        bill.consigneeName = jsonObject1.getString("consignee_name");
                                        bill.consigneeGstin = jsonObject1.getString("consignee_gstin");
                                        bill.consigneeAddress1 = jsonObject1.getString("consignee_address1");
                                        bill.consigneeAddress2 = jsonObject1.getString("consignee_address2");
                                        bill.consigneePlace = jsonObject1.getString("consignee_place");
                                        bill.consigneeState = jsonObject1.getString("consignee_state");
                                        bill.consigneePincode = jsonObject1.getString("consignee_pincode");
                                        bill.modifiedAt = jsonObject1.getString("modified_at");
                                        bill.createdAt = jsonObject1.getString("created_at");
                                        bill.extendedTimes = jsonObject1.getString("extended_times");
                                        bill.expiredOn = jsonObject1.getString("expired_on");
                                        bill.cewbNo = jsonObject1.getString("cewb_no");
                                        bill.companyId = jsonObject1.getString("company_id");
                                        bills.add(bill);
                                        // A new adapter is made and attached after every row, so a
                                        // page of 20 rows builds 20 adapters and keeps the last
                                        // one, and each setAdapter makes the list rebind from
                                        // scratch. An empty data array sets no adapter at all.
                                        adapter = new EWayBillAdapter(ExpiredLastWeekEWayBill.this, bills);
                                        recyclerView.setAdapter(adapter);
                                        recyclerView.setLayoutManager(layoutManager);
                                    }
                                    // Paging stays enabled only while the server reports more rows
                                    // than the pages loaded so far. For example, total_rows 45 with
                                    // pageSize 20 sets hasMorePages for pages 1 and 2, not for page 3.
                                    if (pageSize * pageNumber < object.getInt("total_rows")) {
                                        hasMorePages = true;
                                    } else {
                                        hasMorePages = false;
                                    }
                                    // Scrolls to the first row of the page just loaded. Page 3
                                    // with pageSize 20 goes to position 40, and page 1 goes to
                                    // position 0.
                                    recyclerView.scrollToPosition((pageNumber - 1) * pageSize);
                                } else {
                                    // A valid reply for an authorised user, but with an empty or
                                    // null Result, shows its Message in a non-cancelable dialog.
                                    // OK retries the same page, and Cancel finishes this task's
                                    // activities.
                                    final Dialog alertMessage = new Dialog(ExpiredLastWeekEWayBill.this);
                                    alertMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    alertMessage.setContentView(R.layout.e_way_bill_dialog_demo_layout);

                                    TextView dialogText = (TextView) alertMessage.findViewById(R.id.dialog_info);
                                    TextView dialogHeader = (TextView) alertMessage.findViewById(R.id.header);
                                    dialogHeader.setText(getString(R.string.error));
                                    dialogText.setText(result.getString("Message"));

                                    Button dialog_ok = (Button) alertMessage.findViewById(R.id.dialog_ok);
                                    dialog_ok.setOnClickListener(view -> retryLoad(alertMessage, view));
                                    Button dialog_cancel = (Button) alertMessage.findViewById(R.id.dialog_cancel);
                                    dialog_cancel.setOnClickListener(view -> exitApp(view));

                                    alertMessage.setCanceledOnTouchOutside(false);
                                    alertMessage.setCancelable(false);
                                    alertMessage.show();
                                }
                            } else {
                                // An unauthorised user is logged out and shown the message, and
                                // then the task's activities are finished.
                                AppUtil.logoutUser(ExpiredLastWeekEWayBill.this);
                                Toast.makeText(ExpiredLastWeekEWayBill.this, result.getString("Message"), Toast.LENGTH_SHORT).show();
                                ExpiredLastWeekEWayBill.this.finishAffinity();
                            }
                        } else {
                            // An invalid reply only shows its Message; the list, paging and
                            // hasMorePages are left as they were.
                            Toast.makeText(ExpiredLastWeekEWayBill.this, result.getString("Message"), Toast.LENGTH_LONG).show();
                        }

                        // All three outcomes above reach this point, so loading is cleared and the
                        // progress dialog is dismissed even when an error dialog was shown.
                        loading = false;
                        if (!isFinishing()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        // A missing key or malformed JSON stops processing here. Rows added before
                        // the exception stay in bills, and hasMorePages keeps its old value, which
                        // is false after a scroll-triggered page.
                        e.printStackTrace();
                        loading = false;
                        if (!isFinishing() && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                } else {
                    // A non-200 status shows the response message and code. Neither loading nor
                    // the progress dialog is reset on this path. OK reloads the same page through
                    // loadBills, which reuses the dialog, and Cancel finishes the task's
                    // activities.
                    final AlertDialogBuilder dialogueBuilder = new AlertDialogBuilder(ExpiredLastWeekEWayBill.this, 1);
                    dialogueBuilder.setTitleText(response.message() + " - " + response.code());
                    dialogueBuilder.setContentText(getString(R.string.error_msg));
                    dialogueBuilder.setConfirmText(getString(R.string.ok));
                    dialogueBuilder.setCancelText(getString(R.string.cancel));
                    dialogueBuilder.showCancelButton(true);
                    dialogueBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            ExpiredLastWeekEWayBill.this.finishAffinity();
                        }
                    });
                    dialogueBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            loadBills();
                            dialogueBuilder.dismissDialog();
                        }
                    });
                    dialogueBuilder.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                swipeRefresh.setRefreshing(false);
                // SocketTimeoutException is an IOException, so it must be tested before the
                // IOException branch to get its own title.
                if (t instanceof SocketTimeoutException) {
                    final AlertDialogBuilder dialogueBuilder = new AlertDialogBuilder(ExpiredLastWeekEWayBill.this, 1);
                    dialogueBuilder.setTitleText("Connection Timeout");
                    dialogueBuilder.setContentText(getString(R.string.error_msg));
                    dialogueBuilder.setConfirmText(getString(R.string.ok));
                    dialogueBuilder.setCancelText(getString(R.string.cancel));
                    dialogueBuilder.showCancelButton(true);
                    dialogueBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            ExpiredLastWeekEWayBill.this.finishAffinity();
                        }
                    });
                    dialogueBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            loadBills();
                            dialogueBuilder.dismissDialog();
                        }
                    });
                    dialogueBuilder.show();
                } else if (t instanceof NoConnectionError) {
                    // NoConnectionError is a Volley error class, not an IOException, so it is
                    // matched here by its own type.
                    final AlertDialogBuilder dialogueBuilder = new AlertDialogBuilder(ExpiredLastWeekEWayBill.this, 1);
                    dialogueBuilder.setTitleText("Check your internet connection");
                    dialogueBuilder.setContentText(getString(R.string.internet_error_msg));
                    dialogueBuilder.setConfirmText(getString(R.string.ok));
                    dialogueBuilder.setCancelText(getString(R.string.cancel));
                    dialogueBuilder.showCancelButton(true);
                    dialogueBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            ExpiredLastWeekEWayBill.this.finishAffinity();
                        }
                    });
                    dialogueBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            loadBills();
                            dialogueBuilder.dismissDialog();
                        }
                    });
                    dialogueBuilder.show();
                } else if (t instanceof IOException) {
                    final AlertDialogBuilder dialogueBuilder = new AlertDialogBuilder(ExpiredLastWeekEWayBill.this, 1);
                    dialogueBuilder.setTitleText("Check your internet connection");
                    dialogueBuilder.setContentText(getString(R.string.internet_error_msg));
                    dialogueBuilder.setConfirmText(getString(R.string.ok));
                    dialogueBuilder.setCancelText(getString(R.string.cancel));
                    dialogueBuilder.showCancelButton(true);
                    dialogueBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            ExpiredLastWeekEWayBill.this.finishAffinity();
                        }
                    });
                    dialogueBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            loadBills();
                            dialogueBuilder.dismissDialog();
                        }
                    });
                    dialogueBuilder.show();
                } else if (call.isCanceled()) {
                    // A cancelled call is only logged; no dialog or retry is offered.
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Any other throwable puts its localized message into the dialog title.
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    final AlertDialogBuilder dialogueBuilder = new AlertDialogBuilder(ExpiredLastWeekEWayBill.this, 1);
                    dialogueBuilder.setTitleText("Network Error : " + t.getLocalizedMessage());
                    dialogueBuilder.setContentText(getString(R.string.error_msg));
                    dialogueBuilder.setConfirmText(getString(R.string.ok));
                    dialogueBuilder.setCancelText(getString(R.string.cancel));
                    dialogueBuilder.showCancelButton(true);
                    dialogueBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            ExpiredLastWeekEWayBill.this.finishAffinity();
                        }
                    });
                    dialogueBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            loadBills();
                            dialogueBuilder.dismissDialog();
                        }
                    });
                    dialogueBuilder.show();
                }
            }

            // Cancel handler for the empty-Result dialog; finishAffinity closes this activity and
            // the ones below it in the same task.
            private void exitApp(View view) {
                ExpiredLastWeekEWayBill.this.finishAffinity();
            }

            // OK handler for the empty-Result dialog: it starts a new request for the same page
            // and then dismisses the dialog.
            private void retryLoad(Dialog myDialog, View view) {
                loadBills();
                myDialog.dismiss();
            }
        });
    }


    /**
     * Builds a fresh FilterDialog on every tap, so its onCreate prefills from the current activity
     * filters and reassigns dateFilterField.
     */
    private void showFilterDialog(View origin) {
        filterDialog = new FilterDialog(this);
        filterDialog.setTitle("Forgot Password");
        filterDialog.show();
        // Layout params are copied from the shown window and widened to the screen width. They are
        // applied after show(), onto the dialog's window.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = filterDialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    /**
     * Edits the filters. Its edit-box fields reuse the names of the activity's filter strings, so
     * the activity's values are reached through ExpiredLastWeekEWayBill.this. Applying or clearing
     * the filters reloads the list and then dismisses the dialog.
     */
    private class FilterDialog extends Dialog {
        Button searchButton, clearButton;
        Context context;
        MaterialEditText billNumberFilter, amountFilter, consignorPlaceFilter, consigneePlaceFilter, consignorNameFilter, consigneeNameFilter, truckNumberFilter;

        public FilterDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.e_way_bill_filter_layout);

            billNumberFilter = (MaterialEditText) findViewById(R.id.e_way_bill_number_filter);
            amountFilter = (MaterialEditText) findViewById(R.id.eWay_bill_amount_filter);
            consignorPlaceFilter = (MaterialEditText) findViewById(R.id.consignor_place_filter);
            consigneePlaceFilter = (MaterialEditText) findViewById(R.id.consignee_place_filter);
            consignorNameFilter = (MaterialEditText) findViewById(R.id.consignor_name_filter);
            consigneeNameFilter = (MaterialEditText) findViewById(R.id.consignee_name_filter);
            truckNumberFilter = (MaterialEditText) findViewById(R.id.truck_number_filter);

            // Each box is prefilled from the stored filter, with the cursor placed at the end; a
            // null or empty filter leaves the box blank.
            if (!StringUtils.isEmpty(ExpiredLastWeekEWayBill.this.billNumberFilter)) {
                billNumberFilter.setText(ExpiredLastWeekEWayBill.this.billNumberFilter);
                // move cursor to the end
                billNumberFilter.setSelection(Objects.requireNonNull(billNumberFilter.getText()).length());
            }

            if (!StringUtils.isEmpty(ExpiredLastWeekEWayBill.this.amountFilter)) {
                amountFilter.setText(ExpiredLastWeekEWayBill.this.amountFilter);
                // move cursor to the end
                amountFilter.setSelection(Objects.requireNonNull(amountFilter.getText()).length());
            }

            if (!StringUtils.isEmpty(ExpiredLastWeekEWayBill.this.consignorPlaceFilter)) {
                consignorPlaceFilter.setText(ExpiredLastWeekEWayBill.this.consignorPlaceFilter);
                // move cursor to the end
                consignorPlaceFilter.setSelection(Objects.requireNonNull(consignorPlaceFilter.getText()).length());
            }

            if (!StringUtils.isEmpty(ExpiredLastWeekEWayBill.this.consigneePlaceFilter)) {
                consigneePlaceFilter.setText(ExpiredLastWeekEWayBill.this.consigneePlaceFilter);
                // move cursor to the end
                consigneePlaceFilter.setSelection(Objects.requireNonNull(consigneePlaceFilter.getText()).length());
            }

            if (!StringUtils.isEmpty(ExpiredLastWeekEWayBill.this.consignorNameFilter)) {
                consignorNameFilter.setText(ExpiredLastWeekEWayBill.this.consignorNameFilter);
                // move cursor to the end
                consignorNameFilter.setSelection(Objects.requireNonNull(consignorNameFilter.getText()).length());
            }

            if (!StringUtils.isEmpty(ExpiredLastWeekEWayBill.this.consigneeNameFilter)) {
                consigneeNameFilter.setText(ExpiredLastWeekEWayBill.this.consigneeNameFilter);
                // move cursor to the end
                consigneeNameFilter.setSelection(Objects.requireNonNull(consigneeNameFilter.getText()).length());
            }

            if (!StringUtils.isEmpty(ExpiredLastWeekEWayBill.this.truckNumberFilter)) {
                truckNumberFilter.setText(ExpiredLastWeekEWayBill.this.truckNumberFilter);
                // move cursor to the end
                truckNumberFilter.setSelection(Objects.requireNonNull(truckNumberFilter.getText()).length());
            }

            // Assigns the static field that the picker fragment writes to. The stored
            // year-month-day value is displayed through AppUtil.formatDateSlash.
            dateFilterField = (MaterialEditText) findViewById(R.id.e_way_bill_date_filter);
            if (!StringUtils.isEmpty(selectedDate)) {
                dateFilterField.setText(AppUtil.formatDateSlash(selectedDate));
            }

            dateFilterField.setOnTouchListener(this::onDateFieldTouch);

            searchButton = (Button) findViewById(R.id.btnSearch);
            searchButton.setOnClickListener(this::applyFilters);

            clearButton = (Button) findViewById(R.id.btnClear);
            clearButton.setOnClickListener(this::clearFilters);
        }

        /**
         * Opens the picker when the finger lifts; returning false lets the field handle the touch
         * as well.
         */
        private boolean onDateFieldTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showDatePicker();
            }
            return false;
        }

        /**
         * Copies each trimmed box into the activity, using null for blank. A validation error
         * returns early with the dialog still open and no reload, but the filters copied before
         * the failing box are already stored.
         */
        private void applyFilters(View view) {
            if (TextUtils.isEmpty(billNumberFilter.getText().toString().trim())) {
                ExpiredLastWeekEWayBill.this.billNumberFilter = null;
            } else {
                ExpiredLastWeekEWayBill.this.billNumberFilter = billNumberFilter.getText().toString().trim();
            }

            if (TextUtils.isEmpty(amountFilter.getText().toString().trim())) {
                ExpiredLastWeekEWayBill.this.amountFilter = null;
            } else {
                // Zero is refused.
                if (!TextUtils.isEmpty(amountFilter.getText().toString().trim())
                        && Double.parseDouble(amountFilter.getText().toString().trim()) == 0) {
                    amountFilter.setError(getString(R.string.amount_must_be_greater_then_zero));
                    return;
                }
                ExpiredLastWeekEWayBill.this.amountFilter = amountFilter.getText().toString().trim();
            }

            if (TextUtils.isEmpty(consignorPlaceFilter.getText().toString().trim())) {
                ExpiredLastWeekEWayBill.this.consignorPlaceFilter = null;
            } else {
                ExpiredLastWeekEWayBill.this.consignorPlaceFilter = consignorPlaceFilter.getText().toString().trim();
            }

            if (TextUtils.isEmpty(Objects.requireNonNull(consigneePlaceFilter.getText()).toString().trim())) {
                ExpiredLastWeekEWayBill.this.consigneePlaceFilter = null;
            } else {
                ExpiredLastWeekEWayBill.this.consigneePlaceFilter = consigneePlaceFilter.getText().toString().trim();
            }

            if (TextUtils.isEmpty(consignorNameFilter.getText().toString().trim())) {
                ExpiredLastWeekEWayBill.this.consignorNameFilter = null;
            } else {
                ExpiredLastWeekEWayBill.this.consignorNameFilter = consignorNameFilter.getText().toString().trim();
            }

            if (TextUtils.isEmpty(Objects.requireNonNull(consigneeNameFilter.getText()).toString().trim())) {
                ExpiredLastWeekEWayBill.this.consigneeNameFilter = null;
            } else {
                ExpiredLastWeekEWayBill.this.consigneeNameFilter = consigneeNameFilter.getText().toString().trim();
            }

            if (TextUtils.isEmpty(Objects.requireNonNull(truckNumberFilter.getText()).toString().trim())) {
                ExpiredLastWeekEWayBill.this.truckNumberFilter = null;
            } else {
                // Accepts two letters, one or two digits, up to three letters, then four digits.
                // AB12CD3456 and AB12345 pass; AB1234 fails because only three digits remain after
                // the first.
                if (!TextUtils.isEmpty(truckNumberFilter.getText().toString().trim())
                        && !truckNumberFilter.getText().toString().trim().matches("^[A-Za-z]{2}[0-9]{1,2}[A-Za-z]{0,3}[0-9]{4}$")) {
                    truckNumberFilter.setError(getString(R.string.please_enter_valid_vehicle_number));
                    return;
                }
                ExpiredLastWeekEWayBill.this.truckNumberFilter = truckNumberFilter.getText().toString().trim();
            }

            // Paging is reset only when rows are shown; with an empty list, pageNumber keeps
            // whatever value it had. The same check keeps adapter, which is null until the first
            // row arrives, from being used.
            if (bills.size() != 0) {
                pageSize = 20;
                pageNumber = 1;
                bills.clear();
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadBills();
            this.dismiss();
        }

        /**
         * Clears every filter, the static selectedDate and all the boxes, then always resets to
         * page 1 and reloads.
         */
        private void clearFilters(View view) {
            ExpiredLastWeekEWayBill.this.billNumberFilter = null;
            billNumberFilter.setText("");

            ExpiredLastWeekEWayBill.this.amountFilter = null;
            amountFilter.setText("");

            ExpiredLastWeekEWayBill.this.consignorPlaceFilter = null;
            consignorPlaceFilter.setText("");

            ExpiredLastWeekEWayBill.this.consigneePlaceFilter = null;
            consigneePlaceFilter.setText("");

            ExpiredLastWeekEWayBill.this.consignorNameFilter = null;
            consignorNameFilter.setText("");

            ExpiredLastWeekEWayBill.this.consigneeNameFilter = null;
            consigneeNameFilter.setText("");

            ExpiredLastWeekEWayBill.this.truckNumberFilter = null;
            truckNumberFilter.setText("");

            ExpiredLastWeekEWayBill.selectedDate = null;
            dateFilterField.setText("");

            pageSize = 20;
            pageNumber = 1;
            if (bills.size() != 0) {
                bills.clear();
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadBills();
            this.dismiss();
        }
    }

    /**
     * Uses the framework DialogFragment with getFragmentManager, matching the android.app import.
     */
    private void showDatePicker() {
        DialogFragment fragment = new ExpiredLastWeekEWayBill.ToDatePickerFragment();
        fragment.show(getFragmentManager(), "Date Picker");
    }

    /**
     * Static, so it holds no reference to the activity and reaches it only through the static
     * selectedDate and dateFilterField.
     */
    public static class ToDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), R.style.CalendarDatePickerDialogEWayBill, this, year, month, day);
        }

        /**
         * The picker gives a zero-based month, so one is added before storing: month index 0 is
         * stored as 1.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(0);
            month = month + 1;
            calendar.set(year, month, day, 0, 0, 0);
            // The field first holds year-month-day so that selectedDate can be read back from it,
            // and is then overwritten with day/month/year for display. The order matters because
            // selectedDate takes whatever text the field holds at that moment.
            dateFilterField.setText(year + "-" + month + "-" + day);
            selectedDate = Objects.requireNonNull(dateFilterField.getText()).toString();
            dateFilterField.setText(day + "/" + month + "/" + year);
        }
    }

    /**
     * Finishes only this activity, unlike the error dialogs, which call finishAffinity.
     */
    private void onBackClicked(View view) {
        this.finish();
    }

}
