/*
 * Shows a paged, filterable list of e-way bills whose request carries today's date as the
 * extendedToday value, and opens a detail screen for any row tapped. onResume, pull-to-refresh,
 * the filter dialog's Search and Clear buttons, and scrolling near the end all adjust the shared
 * page counters and filter fields, then call loadEWayBills. loadEWayBills posts one Retrofit
 * request built from those fields, and its callback appends parsed rows to ewayBills, the list the
 * adapter binds. The filter dialog and the date picker write back into the activity's filter
 * fields and the static selectedDate, which the next request reads. The hasMore and loading flags
 * keep scroll and resume from starting overlapping loads.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.broker.ShipmentData;
import app.session.PrefsManager;
import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import com.android.volley.NoConnectionError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import dialog.AlertDialogBuilder;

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
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.StringUtils;

/**
 * Activity that owns the list, the paging state and the filter values; it is also the listener for
 * the swipe-to-refresh gesture.
 */
public class ExtendTodayEWayBill extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static so the static ToDatePickerFragment can write into it; it is assigned only when
     * FilterDialog is created, so the picker must open from inside that dialog.
     */
    public static MaterialEditText dateFilterInput;
    /**
     * Single list shared with every EWayBillAdapter built below; rows from later pages are
     * appended to it, and it is cleared only by the reset paths.
     */
    List<ShipmentData> ewayBills = new ArrayList<>();
    private RecyclerView recyclerView;
    private EWayBillAdapter adapter;
    ImageButton backButton;
    TextView headerTitle;
    SwipeRefreshLayout refreshLayout;
    LinearLayoutManager layoutManager;
    boolean loading = false;
    /**
     * pageSize and pageNumber go into each request and are reset to 20 and 1 on reload; the three
     * counters are refreshed by the scroll listener to decide when to fetch the next page.
     */
    int visibleCount, totalCount, firstVisible,pageSize = 20, pageNumber = 1;
    /**
     * Each filter is null when its dialog field was left blank, otherwise the trimmed text; all
     * are sent unchanged with every request.
     */
    String billNumberFilter = null, vehicleNumberFilter = null, amountFilter = null, consignorPlaceFilter = null, consigneePlaceFilter = null, consignorNameFilter = null, consigneeNameFilter = null;
    int previousCount = 0;
    /**
     * Set from each response's total_rows and cleared by the scroll listener as soon as it asks
     * for the next page, so a single scroll gesture fetches at most one page.
     */
    boolean hasMore = false;
    ProgressDialog progressDialog;
    FloatingActionButton filterButton;
    LinearLayout adLayout;
    FilterDialog filterDialog;
    TextView noCountText;
    /**
     * Static, so it outlives one dialog or picker and is shared by every instance of this activity
     * in the process; it is sent as the request's toDate and shown again when the filter dialog
     * reopens.
     */
    static String selectedDate;
    /**
     * Read from the launching intent in onCreate and forwarded to the detail screen; loadEWayBills
     * reads the same extra again into a local.
     */
    String companyId = "0";

    static {
        // Runs once when the class is initialised; if the library cannot be found, initialisation
        // fails with UnsatisfiedLinkError and the activity cannot be created.
        System.loadLibrary("native-lib");
    }

    /**
     * Stops the refresh spinner and empties the backing list without notifying the adapter.
     */
    private void resetList() {
        refreshLayout.setRefreshing(false);
        ewayBills.clear();
    }

    /**
     * Builds a new FilterDialog on each tap, so its fields are filled again from the current
     * filter values each time.
     */
    private void showFilterDialog(View view) {
        filterDialog = new FilterDialog(this);
        filterDialog.setTitle("Forgot Password");
        filterDialog.show();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = filterDialog.getWindow();
        // The window's current attributes are copied first and only the size is changed, so every
        // other window setting is kept when they are applied back.
        layoutParams.copyFrom(window.getAttributes());

        // Set the custom width and height - match_parent fills the width of the screen
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    /**
     * Sends one request for the current page and filters; nothing is returned, and all results
     * reach the screen through the callback below.
     */
    private void loadEWayBills() {
        refreshLayout.setRefreshing(false);

        // The progress dialog is created once and reused, so repeated loads do not stack several
        // dialogs.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(ExtendTodayEWayBill.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // Showing a dialog on a finishing activity can fail, so it is shown only while the
        // activity is alive.
        if (!isFinishing())
            progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        // Same intent extra as the companyId field; when the extra is missing, this local is null
        // rather than the field's initial "0".
        String companyId=getIntent().getStringExtra("CompanyId");
        String eWayBillNumber = "";
        // These -1 values, the empty eWayBillNumber and the null fromDate are passed unchanged to
        // the request builder.
        int isExpired = -1, isExtended = -1;
        String extendedToday = null;
        String fromDate = null;
        String toDate = selectedDate;
        int pageSizeValue = pageSize;
        int pageNumberValue = pageNumber;

        // Today's date in the device's default zone and locale, in year-month-day order, becomes
        // the extendedToday argument.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String date = df.format(new Date());

        extendedToday = date;
        // The argument order must match buildGsttEwayBillRequest; the null and -1 values sit in
        // the builder's fixed positions.
        JsonObject request = new ApiRequestBuilder().buildGsttEwayBillRequest(loginId, lastLoginTime, companyId, eWayBillNumber, billNumberFilter, amountFilter, consignorPlaceFilter, consigneePlaceFilter, consignorNameFilter, consigneeNameFilter, null, vehicleNumberFilter, isExpired, null, isExtended, extendedToday, fromDate, toDate, pageSizeValue, pageNumberValue);
        // enqueue runs asynchronously and delivers onFailure or onResponse later on the main
        // thread, so this method returns before any rows arrive.
        ApiClient.getInstance().create(ApiService.class).call(ConfigForAPIURL.eWayDetailsFetchFromDB, request).enqueue(new Callback<JsonObject>() {

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On failure the spinner and the progress dialog are always dismissed; the type of
                // the throwable then picks which alert is shown.
                refreshLayout.setRefreshing(false);
                if (!isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();

                // SocketTimeoutException is a subclass of IOException, so it must be tested before
                // the IOException branch or the timeout alert would never appear.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(ExtendTodayEWayBill.this, 1);
                    alert.setTitle("Connection Timeout");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveText(getString(R.string.ok));
                    alert.setNegativeText(getString(R.string.cancel));
                    alert.setCancelable(true);
                    // The positive button closes this activity and every activity below it in the
                    // task with finishAffinity.
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    // The negative button retries by calling loadEWayBills again with the same
                    // page and filters, then dismisses the alert.
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadEWayBills();
                            alert.dismiss();
                        }
                    });
                    alert.show();
                } else if (t instanceof NoConnectionError) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(ExtendTodayEWayBill.this, 1);
                    alert.setTitle("Check your internet connection");
                    alert.setMessage(getString(R.string.internet_error_msg));
                    alert.setPositiveText(getString(R.string.ok));
                    alert.setNegativeText(getString(R.string.cancel));
                    alert.setCancelable(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadEWayBills();
                            alert.dismiss();
                        }
                    });
                    alert.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(ExtendTodayEWayBill.this, 1);
                    alert.setTitle("Check your internet connection");
                    alert.setMessage(getString(R.string.internet_error_msg));
                    alert.setPositiveText(getString(R.string.ok));
                    alert.setNegativeText(getString(R.string.cancel));
                    alert.setCancelable(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadEWayBills();
                            alert.dismiss();
                        }
                    });
                    alert.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Every other throwable shows its message in the alert title, with the same
                    // close and retry buttons as the branches above.
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder alert = new AlertDialogBuilder(ExtendTodayEWayBill.this, 1);
                    alert.setTitle("Network Error : " + t.getLocalizedMessage());
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveText(getString(R.string.ok));
                    alert.setNegativeText(getString(R.string.cancel));
                    alert.setCancelable(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadEWayBills();
                            alert.dismiss();
                        }
                    });
                    alert.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                refreshLayout.setRefreshing(false);
                if (!isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();
                // Retrofit gives a null body for unsuccessful statuses, so the body is only used
                // inside the 200 branch.
                JsonObject object = response.body();
                // Only status 200 is parsed; any other code, including other 2xx codes, goes to
                // the error dialog further below.
                if (response.code() == 200) {
                    try {
                        // The body is passed through decryptResponse, and the JSONObject it
                        // returns holds the IsValid, IsAuthorisedUser, Result and Message fields
                        // read next.
                        JSONObject responseObj = new ApiRequestBuilder().decryptResponse(object);
                        if (responseObj.getBoolean("IsValid")) {
                            if (responseObj.getBoolean("IsAuthorisedUser")) {
                                // Result must be present, non-empty and not the literal text
                                // "null" before it is parsed; otherwise the error dialog shows
                                // Message.
                                if (!StringUtils.isEmpty(responseObj.getString("Result")) && !responseObj.getString("Result").isEmpty() && !responseObj.getString("Result").equals("null")) {
                                    JSONObject result = new JSONObject(responseObj.getString("Result"));
                                    // Both Result and its data field arrive as strings holding
                                    // JSON, so each one is parsed a second time.
                                    JSONArray dataArray = new JSONArray(result.getString("data"));

                                    // A total of zero shows the empty-state text and a plain
                                    // title; otherwise the title carries the count, for example 45
                                    // rows gives the title followed by (45).
                                    if (result.getInt("total_rows") == 0) {
                                        noCountText.setVisibility(View.VISIBLE);
                                        headerTitle.setText(getString(R.string.extended_today));
                                    } else {
                                        noCountText.setVisibility(View.GONE);
                                        headerTitle.setText(getString(R.string.extended_today) + " (" + result.getString("total_rows") + ")");
                                    }
                                    // Each row is read with getString, so a missing key throws
                                    // JSONException; rows parsed before that point stay in the
                                    // list. A JSON null arrives as the text "null", which the
                                    // adapter later shows as Not Available.
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject jsonObject = dataArray.getJSONObject(i);
                                        ShipmentData shipment = new ShipmentData();
                                        shipment.ewayBillId= jsonObject.getString("id");
                                        shipment.ewayBillNo= jsonObject.getString("ewaybill_no");
                                        shipment.ewayBillDate= jsonObject.getString("ewb_date");
                                        shipment.ewayBillStatus= jsonObject.getString("ewaybill_status");
                                        shipment.amount= jsonObject.getString("amount");
                                        shipment.documentDate= jsonObject.getString("document_date");
                                        shipment.documentType= jsonObject.getString("document_type");
                                        shipment.documentNumber= jsonObject.getString("document_number");
                                        shipment.truckNumber= jsonObject.getString("truck_number");
                                        shipment.userGstin= jsonObject.getString("user_gstin");
                                        shipment.supplyType= jsonObject.getString("supply_type");
                                        shipment.validUpto= jsonObject.getString("valid_upto");
                                        shipment.subSupplyType= jsonObject.getString("sub_supply_type");
                                        shipment.consignorName= jsonObject.getString("consignor_name");
                                        shipment.consignorGstin= jsonObject.getString("consignor_gstin");
                                        shipment.consignorAddress1= jsonObject.getString("consignor_address1");
                                        shipment.consignorAddress2= jsonObject.getString("consignor_address2");
                                        shipment.consignorPlace= jsonObject.getString("consignor_place");
                                        shipment.consignorState= jsonObject.getString("consignor_state");
                                        shipment.consignorPincode= jsonObject.getString("consignor_pincode");
                                        shipment.consigneeName= jsonObject.getString("consignee_name");
                                        shipment.consigneeGstin= jsonObject.getString("consignee_gstin");
                                        shipment.consigneeAddress1= jsonObject.getString("consignee_address1");
                                        shipment.consigneeAddress2= jsonObject.getString("consignee_address2");
                                        shipment.consigneePlace= jsonObject.getString("consignee_place");
                                        shipment.consigneeState= jsonObject.getString("consignee_state");
                                        shipment.consigneePincode= jsonObject.getString("consignee_pincode");
                                        shipment.modifiedAt= jsonObject.getString("modified_at");
                                        shipment.createdAt= jsonObject.getString("created_at");
                                        shipment.extendedTimes= jsonObject.getString("extended_times");
                                        shipment.expiredOn= jsonObject.getString("expired_on");
                                        shipment.cewbNo= jsonObject.getString("cewb_no");
                                        shipment.companyId= jsonObject.getString("company_id");

                                        ewayBills.add(shipment);

                                        // After each row a new adapter over the same ewayBills
                                        // list is attached, so the view shows every row appended
                                        // so far across pages. Rows are only ever added here, so a
                                        // non-empty list always means an adapter exists.
                                        adapter = new EWayBillAdapter(ExtendTodayEWayBill.this,ewayBills);
                                        recyclerView.setAdapter(adapter);
                                        recyclerView.setLayoutManager(layoutManager);
                                    }

                                    // More pages remain while the pages loaded so far cover fewer
                                    // rows than total_rows. For example, 45 rows set hasMore for
                                    // pages 1 and 2 but not for page 3.
                                    if (pageSize * pageNumber < result.getInt("total_rows")) {
                                        hasMore = true;
                                    } else {
                                        hasMore = false;
                                    }
                                    // For page 2 this scrolls to position 20.
                                    recyclerView.scrollToPosition((pageNumber - 1) * pageSize);

                                } else {
                                    // Shown when the response is valid and authorised but Result
                                    // is empty; it cannot be dismissed by touching outside or
                                    // pressing back.
                                    final Dialog dialog = new Dialog(ExtendTodayEWayBill.this);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.e_way_bill_dialog_demo_layout);
                                    TextView dialogBodyView = (TextView) dialog.findViewById(R.id.dialog_info);
                                    TextView dialogHeaderView = (TextView) dialog.findViewById(R.id.header);

                                    dialogHeaderView.setText(getString(R.string.error));
                                    dialogBodyView.setText(responseObj.getString("Message"));

                                    Button okButton = (Button) dialog.findViewById(R.id.dialog_ok);
                                    // OK retries the same page and filters, then closes the
                                    // dialog.
                                    okButton.setOnClickListener(view -> {
                                        loadEWayBills();
                                        dialog.dismiss();
                                    });

                                    Button cancelButton = (Button) dialog.findViewById(R.id.dialog_cancel);
                                    // Cancel closes this activity and the ones below it in the
                                    // task.
                                    cancelButton.setOnClickListener(view -> finishAffinity());

                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                    dialog.show();
                                }
                            } else {
                                // An unauthorised user is logged out, shown the server's message,
                                // and every activity in the task is closed.
                                AppUtil.logoutUser(ExtendTodayEWayBill.this);
                                Toast.makeText(ExtendTodayEWayBill.this, responseObj.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }


                        } else {
                            // An invalid response only shows the server's message; the list and
                            // the page counters stay as they were.
                            Toast.makeText(ExtendTodayEWayBill.this, responseObj.getString("Message"), Toast.LENGTH_LONG).show();
                        }

                        // loading is cleared only once a 200 response has been handled. After a
                        // failure it stays true, and onResume will not start another load.
                        loading = false;
                        if (!isFinishing() && progressDialog.isShowing())
                            progressDialog.dismiss();
                    } catch (JSONException e) {
                        // On a parse error the trace is printed, loading is cleared and the
                        // progress dialog is closed; no message is shown to the user.
                        e.printStackTrace();
                        loading = false;
                        if (!isFinishing() && progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                } else {
                    // Any status other than 200 shows this dialog with the status text and code in
                    // the header, plus the same retry and close buttons.
                    final Dialog dialog = new Dialog(ExtendTodayEWayBill.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.e_way_bill_dialog_demo_layout);
                    TextView dialogBodyView = (TextView) dialog.findViewById(R.id.dialog_info);
                    TextView dialogHeaderView = (TextView) dialog.findViewById(R.id.header);

                    // For example, a 500 response shows its reason phrase followed by " - 500".
                    dialogHeaderView.setText(response.message() + " - " + response.code());
                    dialogBodyView.setText(getString(R.string.error_msg));

                    Button okButton = (Button) dialog.findViewById(R.id.dialog_ok);
                    okButton.setOnClickListener(view -> {
                        loadEWayBills();
                        dialog.dismiss();
                    });

                    Button cancelButton = (Button) dialog.findViewById(R.id.dialog_cancel);
                    cancelButton.setOnClickListener(view -> finishAffinity());

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the locale before inflating the layout so the views pick up strings in that locale;
        // the first load is left to onResume.
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.manage_e_way_bill_details_layout);

        backButton = findViewById(R.id.backImage);
        backButton.setOnClickListener(this::onBackClicked);
        headerTitle = findViewById(R.id.headerTitle);
        // Read here for openDetail; loadEWayBills reads the same extra again for its request.
        companyId = getIntent().getStringExtra("CompanyId");

        // AppUtil.prefs is static and may be null after the process is recreated, and
        // loadEWayBills reads login values from it.
        if (AppUtil.prefs == null)
            AppUtil.prefs = new PrefsManager(this);

        layoutManager = new LinearLayoutManager(this);
        recyclerView = findViewById(R.id.e_way_bill_listView);
        filterButton = findViewById(R.id.e_way_bill_filter);
        adLayout = findViewById(R.id.anLL);
        noCountText = findViewById(R.id.noCountTxtVw);

        recyclerView = findViewById(R.id.e_way_bill_listView);
        refreshLayout = findViewById(R.id.swipes_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        // Deferred with post so it runs once the refresh layout is attached; it hides the spinner
        // and empties the list.
        refreshLayout.post(this::resetList);

        filterButton.setOnClickListener(this::showFilterDialog);

        // Paging trigger: when the last loaded row comes into view and more rows exist, the next
        // page is requested.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleCount = ExtendTodayEWayBill.this.recyclerView.getChildCount();
                totalCount = layoutManager.getItemCount();
                firstVisible = layoutManager.findFirstVisibleItemPosition();

                // The check fires once the first visible position reaches the rows not on screen;
                // for example, with 20 rows loaded and 8 visible, it fires when position 12 is
                // first.
                if (hasMore && (totalCount - visibleCount) <= firstVisible) {
                    pageNumber += 1;
                    loadEWayBills();
                    previousCount = ewayBills.size();
                    // Cleared at once so further scroll events cannot request the same page again
                    // before the response sets hasMore anew.
                    hasMore = false;
                }
            }
        });
    }

    @Override
    public void onResume() {
        // The loading flag keeps a resume from reloading while it is set; each load started here
        // resets to page 1 and clears any rows already shown.
        if (!loading) {
            loading = true;
            pageSize = 20;
            pageNumber = 1;
            // The list is non-empty only once an adapter exists, so notifyDataSetChanged is called
            // only then and never on a null adapter.
            if (ewayBills.size() != 0) {
                ewayBills.clear();
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadEWayBills();
        }
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reloads from page 1 with pageSize 20.
        pageSize = 20;
        pageNumber = 1;
        // Unlike onResume, this ignores the loading flag and always starts a new request.
        if (ewayBills.size() != 0) {
            ewayBills.clear();
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        loadEWayBills();
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Called only from the filter dialog's date field, which is when dateFilterInput has been
     * assigned for the picker to write into.
     */
    private void showDatePicker() {
        DialogFragment dateFragment = new ToDatePickerFragment();
        dateFragment.show(getFragmentManager(), "Date Picker");
    }

    /**
     * Static nested fragment, so it reaches the activity only through the static dateFilterInput
     * and selectedDate.
     */
    public static class ToDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the date picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), R.style.CalendarDatePickerDialogEWayBill, this, year, month, day);
        }

        /**
         * The picker's month starts at 0, so 1 is added before the date is written; for month
         * index 2 and day 7 the stored value is year-3-7 and the field then shows 7/3/year.
         */
        @SuppressLint("DefaultLocale")
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(0);
            calendar.set(year, month + 1, day, 0, 0, 0);

            // The request form, year-month-day without zero padding, is written to the field first
            // so it can be read back into selectedDate.
            dateFilterInput.setText(year + "-" + (month + 1) + "-" + day);
            // This value is sent as the request's toDate when Search is pressed.
            selectedDate = dateFilterInput.getText().toString();
            // The field is then overwritten with the day/month/year form for display, leaving
            // selectedDate in the request form.
            dateFilterInput.setText(day + "/" + (month + 1) + "/" + year);
        }
    }

    /**
     * Inner class, so its buttons write straight into the activity's filter fields and paging
     * state and then start a new load.
     */
    private class FilterDialog extends Dialog {
        Context context;
        MaterialEditText billNumberInput, amountInput, consignorPlaceInput, consigneePlaceInput, consignorNameInput, consigneeNameInput, vehicleNumberInput;
        Button searchButton, clearButton;

        public FilterDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The no-title feature has to be requested before setContentView, or the window
            // rejects the request.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.e_way_bill_filter_layout);

            billNumberInput = findViewById(R.id.e_way_bill_number_filter);
            amountInput = findViewById(R.id.eWay_bill_amount_filter);
            consignorPlaceInput = findViewById(R.id.consignor_place_filter);
            consigneePlaceInput = findViewById(R.id.consignee_place_filter);
            consignorNameInput = findViewById(R.id.consignor_name_filter);
            consigneeNameInput = findViewById(R.id.consignee_name_filter);
            vehicleNumberInput = findViewById(R.id.truck_number_filter);

            // Each non-empty filter is copied back into its field with the cursor placed at the
            // end of the text, so the dialog reopens showing the active filters.
            if (!StringUtils.isEmpty(billNumberFilter)) {
                billNumberInput.setText(billNumberFilter);
                billNumberInput.setSelection(Objects.requireNonNull(billNumberInput.getText()).length());
            }
            if (!StringUtils.isEmpty(amountFilter)) {
                amountInput.setText(amountFilter);
                amountInput.setSelection(Objects.requireNonNull(amountInput.getText()).length());
            }
            if (!StringUtils.isEmpty(consignorPlaceFilter)) {
                consignorPlaceInput.setText(consignorPlaceFilter);
                consignorPlaceInput.setSelection(Objects.requireNonNull(consignorPlaceInput.getText()).length());
            }
            if (!StringUtils.isEmpty(consigneePlaceFilter)) {
                consigneePlaceInput.setText(consigneePlaceFilter);
                consigneePlaceInput.setSelection(Objects.requireNonNull(consigneePlaceInput.getText()).length());
            }
            if (!StringUtils.isEmpty(consignorNameFilter)) {
                consignorNameInput.setText(consignorNameFilter);
                consignorNameInput.setSelection(Objects.requireNonNull(consignorNameInput.getText()).length());
            }
            if (!StringUtils.isEmpty(consigneeNameFilter)) {
                consigneeNameInput.setText(consigneeNameFilter);
                consigneeNameInput.setSelection(Objects.requireNonNull(consigneeNameInput.getText()).length());
            }
            if (!StringUtils.isEmpty(vehicleNumberFilter)) {
                vehicleNumberInput.setText(vehicleNumberFilter);
                vehicleNumberInput.setSelection(Objects.requireNonNull(vehicleNumberInput.getText()).length());
            }

            // Assigns the static field the date picker writes into; a stored date is shown
            // reformatted with slashes.
            dateFilterInput = findViewById(R.id.e_way_bill_date_filter);
            if (!StringUtils.isEmpty(selectedDate))
                dateFilterInput.setText(AppUtil.formatDateSlash(selectedDate));
            // Opens the date picker when the touch ends, so one tap opens one picker.
            dateFilterInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        showDatePicker();
                    }
                    // Returning false leaves the touch unconsumed, so the field's normal touch
                    // handling still runs.
                    return false;
                }
            });

            searchButton = findViewById(R.id.btnSearch);
            searchButton.setOnClickListener(this::applyFilters);
            clearButton = findViewById(R.id.btnClear);
            clearButton.setOnClickListener(this::clearFilters);
        }

        /**
         * Reads every field in order into its filter; blank fields become null, then the list is
         * reset and reloaded before the dialog closes.
         */
        private void applyFilters(View view) {
            if (TextUtils.isEmpty(billNumberInput.getText().toString().trim()))
                billNumberFilter = null;
            else billNumberFilter = billNumberInput.getText().toString().trim();

            if (TextUtils.isEmpty(amountInput.getText().toString().trim()))
                amountFilter = null;
            else {
                // The amount must parse as a number other than zero. "0" or "00" sets an error,
                // returns, and keeps the dialog open with the filters already read above left
                // applied to the fields.
                if (!TextUtils.isEmpty(amountInput.getText().toString().trim()) && Double.parseDouble(amountInput.getText().toString().trim()) == 0) {
                    amountInput.setError(getString(R.string.amount_must_be_greater_then_zero));
                    return;
                } else amountFilter = amountInput.getText().toString().trim();
            }

            if (TextUtils.isEmpty(consignorPlaceInput.getText().toString().trim()))
                consignorPlaceFilter = null;
            else consignorPlaceFilter = consignorPlaceInput.getText().toString().trim();

            if (TextUtils.isEmpty(Objects.requireNonNull(consigneePlaceInput.getText()).toString().trim()))
                consigneePlaceFilter = null;
            else consigneePlaceFilter = consigneePlaceInput.getText().toString().trim();

            if (TextUtils.isEmpty(consignorNameInput.getText().toString().trim()))
                consignorNameFilter = null;
            else consignorNameFilter = consignorNameInput.getText().toString().trim();

            if (TextUtils.isEmpty(Objects.requireNonNull(consigneeNameInput.getText()).toString().trim()))
                consigneeNameFilter = null;
            else consigneeNameFilter = consigneeNameInput.getText().toString().trim();

            if (TextUtils.isEmpty(Objects.requireNonNull(vehicleNumberInput.getText()).toString().trim()))
                vehicleNumberFilter = null;
            else {
                // Requires two letters, one or two digits, up to three letters, then exactly four
                // digits: ab12cd3456 passes, while AB12CD345 fails and keeps the dialog open, as
                // with the amount.
                if (!TextUtils.isEmpty(vehicleNumberInput.getText().toString().trim()) && !vehicleNumberInput.getText().toString().trim().matches("^[A-Za-z]{2}[0-9]{1,2}[A-Za-z]{0,3}[0-9]{4}$")) {
                    vehicleNumberInput.setError(getString(R.string.please_enter_valid_vehicle_number));
                    return;
                } else vehicleNumberFilter = vehicleNumberInput.getText().toString().trim();
            }

            // The page is reset to 1 only inside this branch, so with an empty list the current
            // pageNumber and pageSize are sent as they are.
            if (ewayBills.size() != 0) {
                pageSize = 20;
                pageNumber = 1;
                ewayBills.clear();
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            // The load is started before the dialog closes; its results arrive later through the
            // callback.
            loadEWayBills();
            dismiss();
        }

        /**
         * Clears every filter, including the static selectedDate, both in the fields and in the
         * activity, then reloads.
         */
        private void clearFilters(View view) {
            billNumberFilter = null;
            billNumberInput.setText("");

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

            selectedDate = null;
            dateFilterInput.setText("");

            // Unlike applyFilters, the page is reset to 1 even when the list is already empty.
            pageSize = 20;
            pageNumber = 1;
            if (ewayBills.size() != 0) {
                ewayBills.clear();
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadEWayBills();
            dismiss();
        }
    }

    /**
     * Binds ShipmentData rows to cards and opens the detail screen when one is tapped.
     */
    private class EWayBillAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        /**
         * Holds a reference to the list it is given, not a copy, so changes to the activity's
         * ewayBills show up on the next bind or notify.
         */
        List<ShipmentData> ewayBills;

        public EWayBillAdapter(Context context, List<ShipmentData> transactions) {
            this.context = context;
            this.ewayBills = transactions;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because the RecyclerView attaches item views
            // itself; passing the parent still lets the item's layout params apply.
            View view = LayoutInflater.from(context).inflate(R.layout.expandable_eway_bill_detail_layout, parent, false);
            return new EWayBillViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder only ever builds EWayBillViewHolder, so this cast always
            // succeeds.
            EWayBillViewHolder EWayBillViewHolder = (EWayBillViewHolder) holder;

            // Every text field follows the same rule: null, empty, or the literal "null" that
            // getString returns for a JSON null shows Not Available.
            if (ewayBills.get(position).ewayBillNo != null && !ewayBills.get(position).ewayBillNo.isEmpty() && !ewayBills.get(position).ewayBillNo.equals("null"))
                EWayBillViewHolder.eWayBillNumberView.setText(ewayBills.get(position).ewayBillNo);
            else
                EWayBillViewHolder.eWayBillNumberView.setText("Not Available");

            if (ewayBills.get(position).ewayBillDate != null && !ewayBills.get(position).ewayBillDate.isEmpty() && !ewayBills.get(position).ewayBillDate.equals("null")) {
                EWayBillViewHolder.dateView.setText(AppUtil.formatDateTimeAmPm(ewayBills.get(position).ewayBillDate));
            } else
                EWayBillViewHolder.dateView.setText("Not Available");

            if (ewayBills.get(position).ewayBillStatus != null && !ewayBills.get(position).ewayBillStatus.isEmpty() && !ewayBills.get(position).ewayBillStatus.equals("null"))
                EWayBillViewHolder.statusView.setText(ewayBills.get(position).ewayBillStatus);
            else
                EWayBillViewHolder.statusView.setText("Not Available");

            // For example, an amount that formatNumberIndian turns into 1,25,000 is shown as
            // Rs.1,25,000/-.
            if (ewayBills.get(position).amount != null && !ewayBills.get(position).amount.isEmpty() && !ewayBills.get(position).amount.equals("null"))
                EWayBillViewHolder.amountView.setText("Rs." + AppUtil.formatNumberIndian(ewayBills.get(position).amount) + "/-");
            else
                EWayBillViewHolder.amountView.setText("Not Available");

            if (ewayBills.get(position).consignorName != null && !ewayBills.get(position).consignorName.isEmpty() && !ewayBills.get(position).consignorName.equals("null"))
                EWayBillViewHolder.consignorNameView.setText(ewayBills.get(position).consignorName);
            else
                EWayBillViewHolder.consignorNameView.setText("Not Available");

            if (ewayBills.get(position).consigneeName != null && !ewayBills.get(position).consigneeName.isEmpty() && !ewayBills.get(position).consigneeName.equals("null"))
                EWayBillViewHolder.consigneeNameView.setText(ewayBills.get(position).consigneeName);
            else
                EWayBillViewHolder.consigneeNameView.setText("Not Available");

            // Vehicle numbers are shown in upper case whatever case the server sends.
            if (ewayBills.get(position).truckNumber != null && !ewayBills.get(position).truckNumber.isEmpty() && !ewayBills.get(position).truckNumber.equals("null"))
                EWayBillViewHolder.vehicleNumberView.setText(ewayBills.get(position).truckNumber.toUpperCase());
            else
                EWayBillViewHolder.vehicleNumberView.setText("Not Available");

            if (ewayBills.get(position).validUpto != null && !ewayBills.get(position).validUpto.isEmpty() && !ewayBills.get(position).validUpto.equals("null")) {
                // Parsed with the device's default time zone and locale, and the pattern needs
                // seconds, so a value without them fails to parse and shows Not Available.
                DateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try {
                    // On ParseException the trace is printed and date stays null, which leads to
                    // the Not Available text below.
                    date = FORMATTER.parse(ewayBills.get(position).validUpto);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (date != null) {
                    long timestamp1 = System.currentTimeMillis();
                    long timestamp2 = date.getTime();
                    // already past its validity: show in red
                    if (timestamp1 > timestamp2) {
                        EWayBillViewHolder.validUptoView.setText(AppUtil.formatDateTimeSeconds(ewayBills.get(position).validUpto));
                        EWayBillViewHolder.validUptoView.setTextColor(Color.RED);
                    } else {
                        EWayBillViewHolder.validUptoView.setText(AppUtil.formatDateTimeSeconds(ewayBills.get(position).validUpto));
                        EWayBillViewHolder.validUptoView.setTextColor(getResources().getColor(R.color.normal_text_color));
                    }
                } else
                    EWayBillViewHolder.validUptoView.setText("Not Available");
            } else
                EWayBillViewHolder.validUptoView.setText("Not Available");

            if (ewayBills.get(position).consignorPlace != null && !ewayBills.get(position).consignorPlace.isEmpty() && !ewayBills.get(position).consignorPlace.equals("null"))
                EWayBillViewHolder.consignorPlaceView.setText(ewayBills.get(position).consignorPlace);
            else
                EWayBillViewHolder.consignorPlaceView.setText("Not Available");

            if (ewayBills.get(position).consigneePlace != null && !ewayBills.get(position).consigneePlace.isEmpty() && !ewayBills.get(position).consigneePlace.equals("null"))
                EWayBillViewHolder.consigneePlaceView.setText(ewayBills.get(position).consigneePlace);
            else
                EWayBillViewHolder.consigneePlaceView.setText("Not Available");

            // The position is captured when the row is bound and is used to look up the row when
            // it is tapped.
            EWayBillViewHolder.cardLayout.setOnClickListener(view -> openDetail(position, view));
        }

        /**
         * The detail screen gets the bill number, the company id from the intent, and the fixed
         * flags isExpired false and isExtend true.
         */
        private void openDetail(int position, View view) {
            Intent intent = new Intent(ExtendTodayEWayBill.this, UpdatedEWayBillDetailActivity.class);
            intent.putExtra("EWayBillNumber", ewayBills.get(position).ewayBillNo);
            intent.putExtra("CompanyId", companyId);
            intent.putExtra("isExpired", false);
            intent.putExtra("isExtend", true);
            startActivity(intent);
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so rows appended by a later page are counted once the
            // adapter is rebuilt or notified.
            return ewayBills.size();
        }

        /**
         * Looks up each card's views once, so binding only sets text and colour.
         */
        class EWayBillViewHolder extends RecyclerView.ViewHolder {
            TextView eWayBillNumberView, dateView, statusView, amountView, consignorNameView, consigneeNameView, vehicleNumberView, validUptoView, consignorPlaceView, consigneePlaceView;
            RelativeLayout cardLayout;

            public EWayBillViewHolder(@NonNull View itemView) {
                super(itemView);
                eWayBillNumberView = itemView.findViewById(R.id.e_way_bill_number);
                dateView = itemView.findViewById(R.id.e_way_bill_date);
                statusView = itemView.findViewById(R.id.eWay_bill_status);
                amountView = itemView.findViewById(R.id.eWayBillAmount);

                consignorNameView = itemView.findViewById(R.id.consignor_name);
                consigneeNameView = itemView.findViewById(R.id.consignee_name);
                vehicleNumberView = itemView.findViewById(R.id.vehicle_number);
                validUptoView = itemView.findViewById(R.id.valid_upto);
                consignorPlaceView = itemView.findViewById(R.id.consignor_place);
                consigneePlaceView = itemView.findViewById(R.id.consignee_place);
                cardLayout = itemView.findViewById(R.id.card);
            }
        }
    }

}
