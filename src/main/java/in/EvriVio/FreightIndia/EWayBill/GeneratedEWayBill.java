/*
 * Fetches the generated e-way bills for a date range from a server and lists them, with a count in
 * the header title. The request is sent when the screen resumes, on swipe-to-refresh, and from the
 * filter dialog's search and clear buttons. The filter dialog and its date-picker fragments share
 * the range through static fields (fromDate, toDate, fromDateMillis and the two date EditTexts),
 * which the loader reads when it builds the request. A successful response is decrypted, each row
 * is mapped into a ShipmentData, and the rows are shown through a RecyclerView adapter; tapping a
 * card opens the detail screen for that bill.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
 * Activity that owns the list, the progress dialog and the refresh state, and acts as the
 * SwipeRefreshLayout listener so a pull-down runs onRefresh.
 */
public class GeneratedEWayBill extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Holds the dash-form date written by ToDatePickerFragment, captured before the field is
     * rewritten in day/month/year form.
     */
    static String dateText;
    /**
     * Assigned only in FilterDialog.onCreate and written by the picker fragments, so a picker's
     * onDateSet depends on the filter dialog having been created first.
     */
    public static EditText fromDateField, toDateField;
    /**
     * The range sent to the server. These are static so the nested static fragments can update
     * them without a reference to the activity. The loader's defaults use zero-padded yyyy-MM-dd,
     * while picker values are unpadded year-month-day.
     */
    public static String fromDate, toDate;
    /**
     * Midnight, local time, of fromDate in epoch millis; it is the lower bound of the to-date
     * picker.
     */
    public static long fromDateMillis;
    public static MaterialEditText dateField;
    SwipeRefreshLayout swipeRefresh;
    /**
     * The adapter is given this same list object, so clearing it and calling notifyDataSetChanged
     * empties the screen without building a new adapter.
     */
    List<ShipmentData> ewayBills = new ArrayList<>();
    FilterDialog filterDialog;
    FloatingActionButton filterButton;
    ImageButton backButton;
    TextView titleText, noCountText;
    LinearLayoutManager layoutManager;
    /**
     * Guards onResume against starting a second load. It is set true in onResume and set back to
     * false only after a 200 response has been handled.
     */
    boolean isLoading = false;
    private RecyclerView recyclerView;
    private EWayBillAdapter adapter;
    ProgressDialog progressDialog;
    LinearLayout anLayout;

    static {
        System.loadLibrary("native-lib");
    }

    /**
     * Stops the refresh spinner and empties the backing list. Posted from onCreate, so it runs
     * after the layout is attached.
     */
    private void resetList() {
        swipeRefresh.setRefreshing(false);
        ewayBills.clear();
    }

    /**
     * Builds a fresh filter dialog on each tap. The window's width is changed after show(),
     * starting from a copy of its current attributes so that only the width and height differ.
     */
    private void showFilterDialog(View v) {
        filterDialog = new FilterDialog(this);
        filterDialog.setTitle("Forgot Password");
        filterDialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = filterDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Shows a blocking progress dialog, builds the request from the stored login id, last login
     * time, the intent's CompanyId and the date range, and enqueues it. The callback parses the
     * rows into ewayBills, or shows an alert whose OK button calls this method again.
     */
    private void loadEWayBills() {

        swipeRefresh.setRefreshing(false);
        // The progress dialog is created once and reused on later loads and retries.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(GeneratedEWayBill.this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // The dialog is not shown if the activity is finishing, because it cannot be attached to a
        // window that is going away.
        if (!isFinishing())
            progressDialog.show();
        String userId = AppUtil.prefs.getLoginId();
        String lastLoginDateTime = AppUtil.prefs.getLastLoginTime();

        // Today's date is used for both ends only when both are null. If only one is null, the
        // range is sent as it stands.
        if (fromDate == null && toDate == null) {
            fromDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
            toDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        }
        // Read from the launching intent. It is null if the caller did not put the extra.
        String CompanyId = getIntent().getStringExtra("CompanyId");
        JsonObject params = new ApiRequestBuilder().buildGeneratedReportRequest(userId, lastLoginDateTime, CompanyId, fromDate, toDate);

        ApiService service = ApiClient.getInstance().createService(ApiService.class);

        Call<JsonObject> request = service.request(ConfigForAPIURL.eWayBillCount, params);

        // Asynchronous call. On Android, Retrofit delivers these callbacks on the main thread,
        // which is why they can touch views directly.
        request.enqueue(new Callback<JsonObject>() {
            // Every failure stops the spinner and hides the progress dialog, then picks an alert
            // by exception type. In each alert, OK retries the load and Cancel closes the task's
            // activities through finishAffinity.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                swipeRefresh.setRefreshing(false);
                if (!isFinishing()) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
                // SocketTimeoutException is a subclass of IOException, so it must be tested before
                // the IOException branch or it would get the generic connection message.
                if (e instanceof SocketTimeoutException) {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(GeneratedEWayBill.this, 1);
                    alert.setTitleText("Connection Timeout");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButtonText(getString(R.string.ok));
                    alert.setNegativeButtonText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadEWayBills();
                            alert.dismissAlert();
                        }
                    });
                    alert.show();
                } else if (e instanceof NoConnectionError) {
                    // This branch has the same buttons as the timeout alert but different text.
                    final AlertDialogBuilder alert = new AlertDialogBuilder(GeneratedEWayBill.this, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setMessage(getString(R.string.internet_error_msg));
                    alert.setPositiveButtonText(getString(R.string.ok));
                    alert.setNegativeButtonText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadEWayBills();
                            alert.dismissAlert();
                        }
                    });
                    alert.show();
                } else if (e instanceof IOException) {
                    // Any other I/O failure is reported as a connectivity problem.
                    final AlertDialogBuilder alert = new AlertDialogBuilder(GeneratedEWayBill.this, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setMessage(getString(R.string.internet_error_msg));
                    alert.setPositiveButtonText(getString(R.string.ok));
                    alert.setNegativeButtonText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadEWayBills();
                            alert.dismissAlert();
                        }
                    });
                    alert.show();
                } else if (call.isCanceled()) {
                    // A cancelled call only logs and shows no dialog.
                    System.out.println("Call was cancelled forcefully");
                } else {
                    //Generic error handling
                    System.out.println("Network Error :: " + e.getLocalizedMessage());
                    // Any other throwable puts its localized message into the alert title.
                    final AlertDialogBuilder alert = new AlertDialogBuilder(GeneratedEWayBill.this, 1);
                    alert.setTitleText("Network Error : " + e.getLocalizedMessage());
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButtonText(getString(R.string.ok));
                    alert.setNegativeButtonText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadEWayBills();
                            alert.dismissAlert();
                        }
                    });
                    alert.show();
                }
            }

            // Stops the spinner, then handles only HTTP 200 as data. Every other status shows a
            // retry/cancel alert titled with the reason phrase and code.
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                swipeRefresh.setRefreshing(false);

                // The body is read before checking the status. It stays unused when the status is
                // not 200.
                final JsonObject responseBody = response.body();
                int status = response.code();

                if (status == 200) {

                    try {
                        // The body is decrypted into an org.json object carrying IsValid,
                        // IsAuthorisedUser, Message and Result. Any missing key raises
                        // JSONException and goes to the catch below.
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(responseBody);

                        // Three-way outcome: a valid and authorised response fills the list; an
                        // unauthorised user is logged out; an invalid response only shows Message
                        // in a toast.
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {

                                // An empty Result, or the literal text "null" that getString
                                // returns for a JSON null, shows the server's Message in a dialog
                                // with retry and exit instead of a list.
                                if (StringUtils.isNullOrEmpty(jsonObject.getString("Result")) || jsonObject.getString("Result").isEmpty() || jsonObject.getString("Result").equals("null")) {
                                    final Dialog confirmationDialog = new Dialog(GeneratedEWayBill.this);
                                    confirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    confirmationDialog.setContentView(R.layout.e_way_bill_dialog_demo_layout);

                                    TextView dialogInfo = (TextView) confirmationDialog
                                            .findViewById(R.id.dialog_info);
                                    TextView dialogHeader = (TextView) confirmationDialog.findViewById(R.id.header);
                                    dialogHeader.setText(GeneratedEWayBill.this.getString(R.string.error));
                                    dialogInfo.setText(jsonObject.getString("Message"));

                                    Button yesBtn = (Button) confirmationDialog
                                            .findViewById(R.id.dialog_ok);
                                    Button noBtn = (Button) confirmationDialog
                                            .findViewById(R.id.dialog_cancel);

                                    // Both buttons are bound to the callback's private helpers
                                    // below: OK reloads and closes the dialog, Cancel closes the
                                    // task.
                                    yesBtn.setOnClickListener(view -> retry(confirmationDialog, view));
                                    noBtn.setOnClickListener(this::exit);

                                    // The dialog cannot be dismissed by a back press or an outside
                                    // touch, so the user must choose retry or exit.
                                    confirmationDialog.setCanceledOnTouchOutside(false);
                                    confirmationDialog.setCancelable(false);
                                    confirmationDialog.show();
                                } else {
                                    // Result is itself a JSON string and must be parsed a second
                                    // time. Its "data" member is a string holding a JSON array. If
                                    // "data" is absent, nothing is shown and the progress dialog
                                    // is still dismissed below.
                                    JSONObject resultData = new JSONObject(jsonObject.getString("Result"));
                                    if (resultData.has("data")) {
                                        JSONArray eWayBills = new JSONArray(resultData.getString("data"));
                                        // The count comes from total_rows, not from the array
                                        // length. When it is zero, the empty-state text is shown
                                        // and the title has no count.
                                        if (resultData.getInt("total_rows") == 0) {
                                            noCountText.setVisibility(View.VISIBLE);
                                            titleText.setText(getString(R.string.generated_eway_bill_count));
                                        } else {
                                            noCountText.setVisibility(View.GONE);
                                            // For example, a total_rows of 12 gives the title as
                                            // the count label followed by " (12)".
                                            titleText.setText(getString(R.string.generated_eway_bill_count) + " (" + resultData.getString("total_rows") + ")");
                                        }

                                        // Each row's keys are read with getString, so a JSON null
                                        // becomes the string "null", which the adapter shows as
                                        // "Not Available". A missing key throws mid-loop; rows
                                        // added before it stay in the list.
                                        for (int i = 0; i < eWayBills.length(); i++) {
                                            JSONObject eWayBillObj = eWayBills.getJSONObject(i);
                                            ShipmentData shipmentData = new ShipmentData();
                                            shipmentData.id = eWayBillObj.getString("id");
                                            shipmentData.ewayBillNo = eWayBillObj.getString("ewaybill_no");
                                            shipmentData.ewbDate = eWayBillObj.getString("ewb_date");
                                            shipmentData.ewayBillStatus = eWayBillObj.getString("ewaybill_status");
                                            shipmentData.amount = eWayBillObj.getString("amount");
                                            shipmentData.documentDate = eWayBillObj.getString("document_date");
                                            shipmentData.documentType = eWayBillObj.getString("document_type");
                                            shipmentData.documentNumber = eWayBillObj.getString("document_number");
                                            shipmentData.truckNumber = eWayBillObj.getString("truck_number");
                                            shipmentData.userGstin = eWayBillObj.getString("user_gstin");
                                            shipmentData.supplyType = eWayBillObj.getString("supply_type");
                                            shipmentData.validUpto = eWayBillObj.getString("valid_upto");
                                            shipmentData.subSupplyType = eWayBillObj.getString("sub_supply_type");
                                            shipmentData.consignorName = eWayBillObj.getString("consignor_name");
                                            shipmentData.consignorGstin = eWayBillObj.getString("consignor_gstin");
                                            shipmentData.consignorAddress1 = eWayBillObj.getString("consignor_address1");
                                            shipmentData.consignorAddress2 = eWayBillObj.getString("consignor_address2");
                                            shipmentData.consignorPlace = eWayBillObj.getString("consignor_place");
                                            shipmentData.consignorState = eWayBillObj.getString("consignor_state");
                                            shipmentData.consignorPincode = eWayBillObj.getString("consignor_pincode");
                                            shipmentData.consigneeName = eWayBillObj.getString("consignee_name");
                                            shipmentData.consigneeGstin = eWayBillObj.getString("consignee_gstin");
                                            shipmentData.consigneeAddress1 = eWayBillObj.getString("consignee_address1");
                                            shipmentData.consigneeAddress2 = eWayBillObj.getString("consignee_address2");
                                            shipmentData.consigneePlace = eWayBillObj.getString("consignee_place");
                                            shipmentData.consigneeState = eWayBillObj.getString("consignee_state");
                                            shipmentData.consigneePincode = eWayBillObj.getString("consignee_pincode");
                                            shipmentData.modifiedAt = eWayBillObj.getString("modified_at");
                                            shipmentData.createdAt = eWayBillObj.getString("created_at");
                                            shipmentData.extendedTimes = eWayBillObj.getString("extended_times");
                                            shipmentData.expiredOn = eWayBillObj.getString("expired_on");
                                            shipmentData.cewbNo = eWayBillObj.getString("cewb_no");
                                            shipmentData.companyId = eWayBillObj.getString("company_id");
                                            // The adapter and layout manager are attached after
                                            // each row is added, so the list already shows the
                                            // rows parsed so far.
                                            ewayBills.add(shipmentData);
                                            adapter = new EWayBillAdapter(GeneratedEWayBill.this, ewayBills);
                                            recyclerView.setAdapter(adapter);
                                            recyclerView.setLayoutManager(layoutManager);
                                        }
                                    }
                                }
                            } else {
                                // The session is rejected: the user is logged out, the server
                                // message is shown, and every activity in the task is closed.
                                AppUtil.logoutUser(GeneratedEWayBill.this);
                                Toast.makeText(GeneratedEWayBill.this, jsonObject
                                        .getString("Message"), Toast.LENGTH_SHORT)
                                        .show();
                                finishAffinity();
                            }
                        } else {
                            // IsValid false only shows Message in a toast; the list stays empty.
                            Toast.makeText(GeneratedEWayBill.this,
                                    jsonObject.getString("Message"),
                                    Toast.LENGTH_LONG).show();
                        }

                        // Reached after any of the three outcomes above, so a later onResume can
                        // load again.
                        isLoading = false;
                        if (!isFinishing()) {
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        // A malformed body is only logged. The loading flag and the progress
                        // dialog are still cleared so the screen is not left blocked.
                        e.printStackTrace();
                        isLoading = false;
                        if (!isFinishing()) {
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                        }
                    }
                } else {
                    // For example, a 500 response whose reason phrase is "Internal Server Error"
                    // gives the title "Internal Server Error - 500".
                    final AlertDialogBuilder alert = new AlertDialogBuilder(GeneratedEWayBill.this, 1);
                    alert.setTitleText(response.message() + " - " + response.code());
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButtonText(getString(R.string.ok));
                    alert.setNegativeButtonText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadEWayBills();
                            alert.dismissAlert();
                        }
                    });
                    alert.show();
                }
            }

            // Reloads, then closes the empty-result dialog.
            private void retry(Dialog d, View view) {
                loadEWayBills();
                d.dismiss();
            }

            // Closes this activity and those below it in the task that share its affinity.
            private void exit(View view) {
                finishAffinity();
            }
        });
    }

    /**
     * Both pickers use the framework DialogFragment and getFragmentManager, matching the
     * android.app fragment classes nested below.
     */
    public void showFromDatePicker() {
        DialogFragment newFragment = new GeneratedFromDatePickerFragment();
        newFragment.show(getFragmentManager(), "Date Picker");
    }

    public void showToDatePicker() {
        DialogFragment newFragment = new GeneratedToDatePickerFragment();
        newFragment.show(getFragmentManager(), "Date Picker");
    }

    /**
     * Wires up the views, makes sure the shared preferences holder exists before any load reads
     * it, and resets the date range to today. It does not load data itself; the first load runs
     * from onResume, which follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtil.setLocale(GeneratedEWayBill.this);

        setContentView(R.layout.manage_e_way_bill_details_layout);

        backButton = findViewById(R.id.backImage);
        backButton.setOnClickListener(this::goBack);

        titleText = findViewById(R.id.headerTitle);

        // AppUtil.prefs is a shared static. It is created here only if no earlier screen has set
        // it.
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(GeneratedEWayBill.this);
        }

        layoutManager = new LinearLayoutManager(GeneratedEWayBill.this);
        recyclerView = findViewById(R.id.e_way_bill_listView);
        filterButton = findViewById(R.id.e_way_bill_filter);
        anLayout = findViewById(R.id.anLL);
        noCountText = findViewById(R.id.noCountTxtVw);
        recyclerView = findViewById(R.id.e_way_bill_listView);

        swipeRefresh = findViewById(R.id.swipes_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);

        // Posted so the reset runs once the refresh layout has been attached and laid out.
        swipeRefresh.post(this::resetList);

        // Each new instance resets the static range to today, discarding dates kept from an
        // earlier visit.
        fromDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        try {
            // Parsing today's date back gives its local midnight. For example, the current moment
            // late in a day becomes that day at 00:00, which is the earliest date the to-picker
            // offers.
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            Date d = f.parse(fromDate);
            fromDateMillis = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        toDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

        // The filter dialog is the only way to change the range once the screen is open.
        filterButton.setOnClickListener(this::showFilterDialog);
    }

    /**
     * Reloads every time the screen returns to the foreground, unless a load started here has not
     * yet finished with a 200 response.
     */
    @SuppressLint("InflateParams")
    @Override
    public void onResume() {
        if(!isLoading) {
            isLoading=true;
            // A non-empty list implies the adapter has already been created, since it is only
            // built once a row is added, so notifyDataSetChanged cannot hit a null adapter here.
            if (ewayBills.size() != 0) {
                ewayBills.clear();
                // Clearing the recycled pool stops holders bound to old rows from being reused for
                // the new result.
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadEWayBills();
        }
        super.onResume();
    }

    /**
     * Same clearing as in onResume but without the isLoading guard, so a pull-down always sends a
     * new request.
     */
    @Override
    public void onRefresh() {
        if (ewayBills.size() != 0) {
            ewayBills.clear();
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        loadEWayBills();
    }

    /**
     * Closes only this screen, unlike finishAffinity in the error paths.
     */
    private void goBack(View view) {
        finish();
    }

    /**
     * Picker that writes the static dateField and dateText rather than the range fields. It sets
     * no minimum or maximum date.
     */
    public static class ToDatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker opens on today's date.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), R.style.CalendarDatePickerDialogEWayBill, this, year, month, day);
        }

        /**
         * The picker's month is zero-based, so it is incremented before being written. For
         * example, the fifth day of the third month arrives as month 2, and dateText becomes year
         * + "-3-5" while the field then shows "5/3/" + year.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(0);
            month++;
            c.set(year, month, day, 0, 0, 0);
            DateFormat mediumDateFormat = DateFormat.getDateInstance(DateFormat.DEFAULT, Locale.US);
            dateField.setText((year + "-" + month + "-" + day));
            dateText = Objects.requireNonNull(dateField.getText()).toString();

            dateField.setText((day + "/" + month + "/" + year));
        }
    }

    /**
     * Picks the start of the range, limited to today or earlier. Opening it clears the end date,
     * so the user has to pick a new end date that is not earlier than the new start.
     */
    public static class GeneratedFromDatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.CalendarDatePickerDialogEWayBill, this, year, month, day);

            // The maximum is the current moment, so no future date can be chosen.
            dialog.getDatePicker().setMaxDate(c.getTimeInMillis());

            // Runs each time the picker is built, not when a date is confirmed, so opening and
            // cancelling the picker still leaves toDate null.
            toDateField.setText("");
            toDate = null;

            return dialog;
        }

        /**
         * Stores the chosen day in fromDate in unpadded dash form, shows it as day/month/year, and
         * updates fromDateMillis to bound the to-picker.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(0);
            month++;
            c.set(year, month, day, 0, 0, 0);

            // The field is used as a scratch buffer: the dash form is written, read into fromDate,
            // then replaced by the display form.
            fromDateField.setText((year + "-" + month + "-" + day));
            fromDate = fromDateField.getText().toString();
            fromDateField.setText((day + "/" + month + "/" + year));
            // SimpleDateFormat accepts unpadded numbers here, so a value like year + "-3-5" parses
            // to the local midnight of that day.
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
                Date d = f.parse(fromDate);
                fromDateMillis = d.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the end of the range between the chosen start date and today.
     */
    public static class GeneratedToDatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.CalendarDatePickerDialogEWayBill, this, year, month, day);

            // The minimum comes from the shared fromDateMillis, so the start date must have been
            // set before this picker is opened.
            dialog.getDatePicker().setMinDate(fromDateMillis);
            dialog.getDatePicker().setMaxDate(c.getTimeInMillis());

            return dialog;
        }

        /**
         * Stores the end date in toDate in unpadded dash form and shows it as day/month/year. It
         * does not reload; Search in the filter dialog does.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(0);
            month++;
            c.set(year, month, day, 0, 0, 0);

            toDateField.setText((year + "-" + month + "-" + day));
            toDate = toDateField.getText().toString();
            toDateField.setText((day + "/" + month + "/" + year));
        }
    }

    /**
     * Inner dialog that reads and writes the outer activity's static range. It assigns the shared
     * date fields that the picker fragments write to.
     */
    private class FilterDialog extends Dialog {
        Context context;

        Button clearButton, searchButton;

        public FilterDialog(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Opens the picker only on ACTION_UP, so each tap opens it once. Returning false leaves
         * the touch to the EditText's normal handling.
         */
        private boolean onFromDateTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showFromDatePicker();
            }
            return false;
        }

        /**
         * The end-date picker opens only when a start date is set; otherwise a toast asks for the
         * start date first.
         */
        private boolean onToDateTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (fromDate != null) {
                    showToDatePicker();
                } else {
                    Toast.makeText(GeneratedEWayBill.this, GeneratedEWayBill.this.getString(R.string.please_select_generated_from_date_first), Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }

        /**
         * Reloads with whatever range is now stored in the static fields, then closes.
         */
        private void onSearch(View v) {
            onRefresh();
            dismiss();
        }

        /**
         * Resets both ends and fromDateMillis to today, reloads, and closes, matching the state
         * set in the activity's onCreate.
         */
        private void onClear(View v) {
            fromDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
                Date d = null;
                d = f.parse(fromDate);
                fromDateMillis = d.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            toDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

            onRefresh();
            dismiss();
        }

        /**
         * Fills the fields from the current range, converted to slash form by AppUtil, and
         * attaches the touch and button handlers.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.generated_e_way_bill_filter_layout);

            fromDateField = findViewById(R.id.generatedFromDate);
            toDateField = findViewById(R.id.generatedToDate);


            // When toDate is null because the from-picker was opened earlier, this receives null.
            fromDateField.setText(AppUtil.formatDateSlash(fromDate));
            toDateField.setText(AppUtil.formatDateSlash(toDate));

            fromDateField.setOnTouchListener(this::onFromDateTouch);
            toDateField.setOnTouchListener(this::onToDateTouch);

            searchButton = findViewById(R.id.btnSearch);
            searchButton.setOnClickListener(this::onSearch);

            clearButton = findViewById(R.id.btnClear);
            clearButton.setOnClickListener(this::onClear);
        }
    }

    /**
     * Adapter over the activity's ewayBills list; the list is not copied, so changes to ewayBills
     * show up after a notify call.
     */
    private class EWayBillAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<ShipmentData> shipments;
        private final Context context;

        public EWayBillAdapter(Context context, List<ShipmentData> shipments) {
            this.context = context;
            this.shipments = shipments;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent but not attached, so the RecyclerView's layout params are
            // applied when it adds the row.
            @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.expandable_eway_bill_detail_layout, parent, false);

            return new EWayBillViewHolder(view);
        }

        /**
         * Binds ten summary fields. Each one shows "Not Available" when its value is null, empty,
         * or the text "null" produced from a JSON null.
         */
        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            EWayBillViewHolder viewHolder = (EWayBillViewHolder) holder;

            if (shipments.get(position).ewayBillNo != null && !shipments.get(position).ewayBillNo.isEmpty() && !shipments.get(position).ewayBillNo.equals("null")) {
                viewHolder.numberText.setText(shipments.get(position).ewayBillNo);
            } else {
                viewHolder.numberText.setText("Not Available");
            }

            if (shipments.get(position).ewbDate != null && !shipments.get(position).ewbDate.isEmpty() && !shipments.get(position).ewbDate.equals("null")) {
                viewHolder.dateText.setText(AppUtil.formatDateTimeAmPm(shipments.get(position).ewbDate));
            } else {
                viewHolder.dateText.setText("Not Available");
            }

            if (shipments.get(position).ewayBillStatus != null && !shipments.get(position).ewayBillStatus.isEmpty() && !shipments.get(position).ewayBillStatus.equals("null")) {
                viewHolder.statusText.setText(shipments.get(position).ewayBillStatus);
            } else {
                viewHolder.statusText.setText("Not Available");
            }

            if (shipments.get(position).amount != null && !shipments.get(position).amount.isEmpty() && !shipments.get(position).amount.equals("null")) {
                // For example, an amount of 125000 is shown as "Rs." +
                // AppUtil.formatNumberIndian("125000") + "/-".
                viewHolder.amountText.setText("Rs."+AppUtil.formatNumberIndian(shipments.get(position).amount)+"/-");
            } else {
                viewHolder.amountText.setText("Not Available");
            }

            if (shipments.get(position).consignorName != null && !shipments.get(position).consignorName.isEmpty() && !shipments.get(position).consignorName.equals("null")) {
                viewHolder.consignorText.setText(shipments.get(position).consignorName);
            } else {
                viewHolder.consignorText.setText("Not Available");
            }

            if (shipments.get(position).consigneeName != null && !shipments.get(position).consigneeName.isEmpty() && !shipments.get(position).consigneeName.equals("null")) {
                viewHolder.consigneeText.setText(shipments.get(position).consigneeName);
            } else {
                viewHolder.consigneeText.setText("Not Available");
            }

            if (shipments.get(position).truckNumber != null && !shipments.get(position).truckNumber.isEmpty() && !shipments.get(position).truckNumber.equals("null")) {
                // The vehicle number is shown in upper case whatever case the server sent.
                viewHolder.vehicleText.setText(shipments.get(position).truckNumber.toUpperCase());
            } else {
                viewHolder.vehicleText.setText("Not Available");
            }

            // validUpto must parse as yyyy-MM-dd HH:mm:ss. If it does not, the parse error is only
            // logged and the row shows "Not Available".
            if (shipments.get(position).validUpto != null && !shipments.get(position).validUpto.isEmpty() && !shipments.get(position).validUpto.equals("null")) {
                final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date confirmDate = null;
                try {
                    confirmDate = formatter.parse(shipments.get(position).validUpto);
                } catch (ParseException pe) {
                    pe.printStackTrace();
                }

                if (confirmDate != null) {
                    // A validity time already in the past is shown in red. Otherwise the normal
                    // colour is set explicitly, since a recycled holder may still be red from an
                    // earlier row.
                    if (System.currentTimeMillis() > confirmDate.getTime()) {
                        viewHolder.validUptoText.setText(AppUtil.formatDateTimeSeconds(shipments.get(position).validUpto));
                        viewHolder.validUptoText.setTextColor(Color.RED);
                    } else {
                        viewHolder.validUptoText.setText(AppUtil.formatDateTimeSeconds(shipments.get(position).validUpto));
                        viewHolder.validUptoText.setTextColor(getResources().getColor(R.color.normal_text_color));
                    }
                } else {
                    viewHolder.validUptoText.setText("Not Available");
                }
            } else {
                viewHolder.validUptoText.setText("Not Available");
            }

            if (shipments.get(position).consignorPlace != null && !shipments.get(position).consignorPlace.isEmpty() && !shipments.get(position).consignorPlace.equals("null")) {
                viewHolder.consignorPlaceText.setText(shipments.get(position).consignorPlace);
            } else {
                viewHolder.consignorPlaceText.setText("Not Available");
            }

            if (shipments.get(position).consigneePlace != null && !shipments.get(position).consigneePlace.isEmpty() && !shipments.get(position).consigneePlace.equals("null")) {
                viewHolder.consigneePlaceText.setText(shipments.get(position).consigneePlace);
            } else {
                viewHolder.consigneePlaceText.setText("Not Available");
            }

            // The listener captures the bind-time position and passes it to openDetail.
            viewHolder.card.setOnClickListener(v -> openDetail(position, v));
        }

        /**
         * Opens the detail screen for the bill number at that position, always with isExpired true
         * and isExtend false.
         */
        private void openDetail(int position, View v) {
            Intent i = new Intent(GeneratedEWayBill.this, UpdatedEWayBillDetailActivity.class);
            i.putExtra("EWayBillNumber", shipments.get(position).ewayBillNo);
            i.putExtra("isExpired", true);
            i.putExtra("isExtend", false);
            startActivity(i);
        }

        /**
         * Reports the size of the shared list, so it drops to zero as soon as ewayBills is
         * cleared.
         */
        @Override
        public int getItemCount() {
            return shipments.size();
        }

        /**
         * Caches the row's views once at creation so binding does not repeat the view lookups.
         */
        class EWayBillViewHolder extends RecyclerView.ViewHolder {
            TextView numberText, dateText, statusText, amountText, consignorText, consigneeText, vehicleText, validUptoText, consignorPlaceText, consigneePlaceText;
            RelativeLayout card;

            public EWayBillViewHolder(View itemView) {
                super(itemView);

                numberText = itemView.findViewById(R.id.e_way_bill_number);
                dateText = itemView.findViewById(R.id.e_way_bill_date);
                statusText = itemView.findViewById(R.id.eWay_bill_status);
                amountText = itemView.findViewById(R.id.eWayBillAmount);
                consignorText = itemView.findViewById(R.id.consignor_name);
                consigneeText = itemView.findViewById(R.id.consignee_name);
                vehicleText = itemView.findViewById(R.id.vehicle_number);
                validUptoText = itemView.findViewById(R.id.valid_upto);
                consignorPlaceText = itemView.findViewById(R.id.consignor_place);
                consigneePlaceText = itemView.findViewById(R.id.consignee_place);

                card = itemView.findViewById(R.id.card);
            }
        }
    }
}
