/*
 * Shows a paged, filterable list of wallet recharge requests fetched from the server, and lets the
 * user start a new recharge. loadRechargeRequests posts the current filter fields and pageOffset,
 * decrypts the reply and appends rows to rechargeItems, which WalletRechargeAdapter reads through
 * the same list reference. Swipe refresh, the filter dialog and a successful return from a
 * recharge screen all clear that list, reset pageOffset and reload. Scrolling near the end adds 10
 * to pageOffset and loads the next page while canLoadMore is set. The add button fetches the
 * wallet balance first, then shows a form whose spinner position decides which recharge screen is
 * started for a result.
 */
package in.EvriVio.FreightIndia.ManageWallet;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.broker.ShipmentData;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import app.session.PrefsManager;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.DecimalFormat;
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

/**
 * Acts as its own swipe refresh listener; onRefresh is also called directly from onActivityResult
 * after a successful return from either recharge screen.
 */
public class WalletRechargeRequestRechargeDone extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    View rootView;
    Activity activity = null;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefresh;
    TextView noCountView;
    FloatingActionButton addRechargeButton, filterButton;
    FilterDialog filterDialog;
    /**
     * Written only by the scroll listener: firstVisibleItem holds the total item count and
     * lastVisibleItem holds the first visible position, as assigned in onScrolled.
     */
    int firstVisibleItem,lastVisibleItem,childCount;
    LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private WalletRechargeAdapter adapter;
    /**
     * Backing list for the adapter, which keeps this same reference, so clearing or appending here
     * changes what the list shows after notifyDataSetChanged or a newly set adapter.
     */
    List<ShipmentData> rechargeItems = new ArrayList<>();;
    /**
     * Text filters sent with every list request; they stay empty strings until the filter dialog's
     * search button stores the trimmed input.
     */
    String rechargeIdFilter = "", amountFilter = "";
    /**
     * Spinner position from the filter dialog, sent to the request builder as is; 0 is the
     * spinner's first entry and the cleared state.
     */
    int paymentTypeFilter = 0;
    LinearLayout filterLayout;
    /**
     * Wallet balance text from the balance call; it must parse as a double when the recharge form
     * formats it.
     */
    String availableBalance = "0";
    ProgressDialog progressDialog;
    int previousItemCount=0;
    /**
     * Gate for the next page: the response sets it when more rows remain, and the scroll listener
     * clears it as soon as it requests a page, so repeated scroll events cannot request the same
     * page twice before the reply.
     */
    boolean canLoadMore=false;
    /**
     * Row offset of the next request; it moves in steps of 10, matching the page size of 10 passed
     * to the request builder.
     */
    int pageOffset =0;
    /**
     * Static so the static date picker fragments can write to them; being static, they outlive one
     * instance of this fragment, so picked dates carry over to the next instance until Clear sets
     * them back to null.
     */
    public static EditText fromDateField, toDateField;
    public static String fromDateText, toDateText;
    /**
     * From date in milliseconds, used as the lower bound of the to-date picker; it stays 0, the
     * epoch start, until a from date is picked.
     */
    public static long minDateMillis;

    static {
        // Runs when the class is first initialized; if the library cannot be found, class
        // initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    /**
     * Filter form that edits the outer fragment's filter fields directly and reloads the list from
     * the first page on search or clear.
     */
    private class FilterDialog extends Dialog {
        Button searchButton,clearButton;
        Spinner paymentTypeSpinner;
        MaterialEditText rechargeIdInput, amountInput;
        Context context;

        public FilterDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.wallet_recharge_done_request_filter);
            paymentTypeSpinner = (Spinner) findViewById(R.id.paymentType);
            // Restores the last chosen payment type; the listener below writes each change
            // straight back to paymentTypeFilter, so the next load of any kind uses it even if the
            // dialog is dismissed without searching.
            paymentTypeSpinner.setSelection(paymentTypeFilter);
            paymentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    paymentTypeFilter = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            rechargeIdInput = (MaterialEditText) findViewById(R.id.rechargeRequestId);
            rechargeIdInput.setText(rechargeIdFilter);
            // Puts the cursor after the restored text.
            rechargeIdInput.setSelection(rechargeIdInput.getText().length());

            amountInput = (MaterialEditText) findViewById(R.id.et_recharge_amount);
            amountInput.setText(amountFilter);
            amountInput.setSelection(amountInput.getText().length());

            // These assignments replace the static fields, so the pickers always write into the
            // views of the most recently opened filter dialog.
            fromDateField = (EditText) findViewById(R.id.fromDate);
            toDateField = (EditText) findViewById(R.id.toDate);

            // Stored dates are month, day and year separated by spaces; they are parsed and shown
            // as day/month/year. For example month 3 and day 5 stored as 3 5 and the year shows as
            // 5/3 and the year. A parse failure leaves the field empty and only prints the stack
            // trace.
            if (fromDateText != null) {
                DateFormat df = new SimpleDateFormat("MM dd yyyy");
                try {
                    Date newDate = df.parse(fromDateText);
                    SimpleDateFormat sdf = new SimpleDateFormat("d/M/yyyy");
                    String dateFormatted = sdf.format(newDate);
                    fromDateField.setText(dateFormatted);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Same conversion for the to date.
            if (toDateText != null) {
                DateFormat df = new SimpleDateFormat("MM dd yyyy");
                try {
                    Date newDate = df.parse(toDateText);
                    SimpleDateFormat sdf = new SimpleDateFormat("d/M/yyyy");
                    String dateFormatted = sdf.format(newDate);
                    toDateField.setText(dateFormatted);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            searchButton = (Button)findViewById(R.id.btnSearch);
            // Method references keep the button handlers inside this dialog, where they can reach
            // its input views.
            searchButton.setOnClickListener(this::onSearchClicked);

            clearButton = (Button)findViewById(R.id.btnClear);
            clearButton.setOnClickListener(this::onClearClicked);

            // Date fields open pickers on touch instead of relying on typed input.
            fromDateField.setOnTouchListener(this::onFromDateTouch);
            toDateField.setOnTouchListener(this::onToDateTouch);
        }

        /**
         * Opens the to-date picker only on ACTION_UP, so one tap opens it once; returning false
         * leaves the event to the EditText's own touch handling.
         */
        private boolean onToDateTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                showToDatePicker();
            }
            return false;
        }

        /**
         * Same as onToDateTouch, for the from-date picker.
         */
        private boolean onFromDateTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                showFromDatePicker();
            }
            return false;
        }

        /**
         * Resets every filter, including the static dates, then reloads from the first page and
         * closes. Rows are cleared and pageOffset reset only when rows exist; that non-empty check
         * also means adapter has been set, since rows are only added in the loop that creates the
         * adapter.
         */
        private void onClearClicked(View view) {
            paymentTypeFilter = 0;
            paymentTypeSpinner.setSelection(0);
            rechargeIdFilter = "";
            amountFilter = "";
            rechargeIdInput.setText("");
            amountInput.setText("");
            fromDateField.setText("");
            fromDateText = null;
            toDateField.setText("");
            toDateText = null;
            if(rechargeItems.size()!=0) {
                rechargeItems.clear();
                pageOffset = 0;
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadRechargeRequests();
            dismiss();
        }

        /**
         * Copies the trimmed text filters; payment type and dates are already stored by their own
         * listener and pickers. Loaded rows are then discarded and page one is requested with the
         * new filters.
         */
        private void onSearchClicked(View view) {
            rechargeIdFilter = rechargeIdInput.getText().toString().trim();
            amountFilter = amountInput.getText().toString().trim();

            if(rechargeItems.size()!=0) {
                rechargeItems.clear();
                pageOffset = 0;
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }

            loadRechargeRequests();
            dismiss();
        }
    }

    /**
     * Both recharge screens are started with these request codes from validateRechargeForm;
     * RESULT_OK from either reloads the list, and any other result leaves it unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==214) {
            if (resultCode == Activity.RESULT_OK) {
                onRefresh();
            }
        }
        else if(requestCode==215) {
            if(resultCode == Activity.RESULT_OK) {
                onRefresh();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.submited_wallet_recharge_request, container, false);
        activity = getActivity();
        // Creates AppUtil.prefs if it is still null; both request methods read the login id and
        // last login time from it.
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(activity);
        }
        noCountView = (TextView) rootView.findViewById(R.id.noCount);
        filterLayout = (LinearLayout) rootView.findViewById(R.id.and);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.loadboardListView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        // post defers this to a later main-thread pass, after loadRechargeRequests below has
        // already turned the spinner on and enqueued its call; when it runs it turns the spinner
        // off and empties the list.
        swipeRefresh.post(this::resetRechargeList);

        // Start at the first page.
        pageOffset = 0;
        loadRechargeRequests();

        addRechargeButton = (FloatingActionButton) rootView.findViewById(R.id.fabAddRecharge);
        addRechargeButton.setOnClickListener(this::onAddRechargeClick);

        filterButton = (FloatingActionButton) rootView.findViewById(R.id.fab_filter);
        filterButton.setOnClickListener(this::showFilterDialog);

        pageOffset = 0;
        // Created after the first load is enqueued; the response callback that attaches it is
        // delivered later on the main thread, after onCreateView has returned.
        layoutManager = new LinearLayoutManager(getActivity());
        // Loads the next page near the end of the list while canLoadMore is set. Example: 10 rows
        // loaded, 6 children attached and first visible position 4 gives 10 - 6 = 4, which is at
        // most 4, so offset 10 is requested.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                childCount = recyclerView.getChildCount();
                firstVisibleItem = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (canLoadMore) {
                    if ((firstVisibleItem - childCount) <= lastVisibleItem) {
                        // Destination reached
                        pageOffset = pageOffset + 10;
                        loadRechargeRequests();
                        // Row count before the requested page arrives.
                        previousItemCount = rechargeItems.size();
                        // Cleared at once so further scroll events do not request again; the
                        // response sets it again when rows remain.
                        canLoadMore = false;
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is set here because activity is assigned in onCreateView, which runs before
        // this.
        activity.setTitle("Recharge Request");
    }

    /**
     * Posted from onCreateView; stops the refresh spinner and empties the backing list without
     * notifying the adapter.
     */
    private void resetRechargeList() {
        swipeRefresh.setRefreshing(false);
        rechargeItems.clear();
    }

    /**
     * Builds a new filter dialog on each tap, so its fields are filled from the stored filters
     * every time.
     */
    private void showFilterDialog(View view) {
        filterDialog = new FilterDialog(activity);
        // The dialog removes its title bar in onCreate, so this title text is not displayed.
        filterDialog.setTitle("Forgot Password");
        filterDialog.show();
        // Window attributes are copied after show, then set to the parent's full width with a
        // height that fits the content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = filterDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Uses the platform DialogFragment and the activity's platform fragment manager, matching the
     * android.app DialogFragment subclasses below.
     */
    public void showFromDatePicker() {
        DialogFragment newFragment = new FromDatePickerFragment();
        newFragment.show(activity.getFragmentManager(), "Date Picker");
    }

    /**
     * Static nested fragment, so it reaches the list screen only through the static date fields.
     */
    public static class FromDatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dpd = new DatePickerDialog(getActivity(), R.style.CalendarDatePickerDialog, this, year, month, day);
            // The latest selectable date is today.
            dpd.getDatePicker().setMaxDate(c.getTimeInMillis());
            return dpd;
        }

        /**
         * DatePicker months start at 0, so 1 is added before the text is built. The field first
         * holds month, day and year with spaces, which is saved to fromDateText for the request
         * and the filter dialog, then it is replaced by the day/month/year display form; picking
         * month index 2 and day 5 stores 3 5 and the year and shows 5/3 and the year.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(0);
            month = month + 1;
            cal.set(year, month, day, 0, 0, 0);
            Date chosenDate = cal.getTime();

            DateFormat df_medium_us = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);
            fromDateField.setText(month + " " + day + " " + year);
            fromDateText = fromDateField.getText().toString();
            fromDateField.setText(day + "/" + month + "/" + year);
            // Parsed in the default time zone with no time part, so minDateMillis is local
            // midnight of the chosen day; on a parse failure it keeps its previous value.
            SimpleDateFormat f = new SimpleDateFormat("MM dd yyyy");
            try {
                Date d = f.parse(fromDateText);
                long milliseconds = d.getTime();
                minDateMillis = milliseconds;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public void showToDatePicker() {
        DialogFragment newFragment = new ToDatePickerFragment();
        newFragment.show(activity.getFragmentManager(), "Date Picker");
    }

    /**
     * Like the from picker, but bounded below by minDateMillis, so the to date cannot fall before
     * the chosen from date.
     */
    public static class ToDatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dpd = new DatePickerDialog(getActivity(), R.style.CalendarDatePickerDialog, this, year, month, day);
            DatePicker datePisker = dpd.getDatePicker();
            // With no from date picked, minDateMillis is 0 and the range starts at the epoch.
            datePisker.setMinDate(minDateMillis);
            datePisker.setMaxDate(c.getTimeInMillis());
            return dpd;
        }

        /**
         * Same text handling as the from picker, writing toDateText; no bound is updated here.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(0);
            month = month + 1;
            cal.set(year, month, day, 0, 0, 0);
            toDateField.setText(month + " " + day + " " + year);
            toDateText = toDateField.getText().toString();
            toDateField.setText(day + "/" + month + "/" + year);
        }
    }

    /**
     * Loads one page of up to 10 rows for the current filters at pageOffset and appends them to
     * rechargeItems. Callers that want a fresh list must clear rechargeItems and reset pageOffset
     * first, as onRefresh and the filter buttons do. The swipe spinner and a blocking progress
     * dialog are both shown until a reply or a failure arrives.
     */
    private void loadRechargeRequests() {
        swipeRefresh.setRefreshing(true);
        // One ProgressDialog is reused by both request methods.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        // The same login id value is passed both as the registered-by argument and as the login id
        // argument.
        String encryptedRegisteredBy = AppUtil.prefs.getLoginId();
        String encryptedLoginId = AppUtil.prefs.getLoginId();
        String encryptedLastLoginTime = AppUtil.prefs.getLastLoginTime();

        // The page size of 10 is the final argument and pageOffset the one before it; the other
        // literals and nulls are passed to the builder unchanged.
        JsonObject jsonObject = new ApiRequestBuilder().buildUserSearchRequest(encryptedRegisteredBy, rechargeIdFilter, null, paymentTypeFilter, fromDateText, toDateText, 3, null, amountFilter, null, null, null, null, null, null, encryptedLoginId, encryptedLastLoginTime, pageOffset, 10);

        ApiService connection = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> apiCall = connection.call(ConfigForAPIURL.allWalletRechargeRequest, jsonObject);
        // Callbacks run after this method returns; every retry path calls this method again with
        // the same pageOffset.
        apiCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                swipeRefresh.setRefreshing(false);
                // The progress dialog is dismissed only when it is showing and has no owner
                // activity set.
                if ((progressDialog.getOwnerActivity() == null) && (progressDialog.isShowing())) {
                    progressDialog.dismiss();
                }
                // Stops here if the fragment was detached while the call was in flight, so
                // getString and view updates never run on a detached fragment.
                if (!isAdded()) return;
                JsonObject apiResponse = response.body();
                // Only HTTP 200 is parsed, after the body is decrypted into a JSONObject. A
                // JSONException, including a missing key, is printed and rows already appended
                // stay in the list.
                if (response.code() == 200) {
                    try {
                        JSONObject jsonResponse = new ApiRequestBuilder().decryptResponse(apiResponse);

                        boolean isValid = jsonResponse.getBoolean("IsValid");
                        // IsValid false shows the server Message; a valid reply for an
                        // unauthorised user logs out, shows the message and finishes this activity
                        // along with those below it in the task with the same affinity.
                        if (isValid) {
                            boolean isAuthorizedUser = jsonResponse.getBoolean("IsAuthorisedUser");
                            if (isAuthorizedUser) {
                                // The tab label shows the server's TotalCount, not the number of
                                // rows loaded so far.
                                ManageRechargeRequest.setTabLabel(3, "Recharge Done (" + jsonResponse.getString("TotalCount") + ")");
                                // RechargeRequest is read as a string and then parsed into an
                                // array.
                                JSONArray rechargeArray = new JSONArray(jsonResponse.getString("RechargeRequest"));

                                if(jsonResponse.getInt("TotalCount")!=0) {
                                    noCountView.setVisibility(View.GONE);
                                    filterLayout.setVisibility(View.VISIBLE);
                                    // Each record is copied into a ShipmentData; getString and
                                    // getInt throw when a key is missing, which stops the rest of
                                    // the page.
                                    for (int i = 0; i < rechargeArray.length(); i++) {
                                        JSONObject rechargeObject = rechargeArray.getJSONObject(i);
                                        ShipmentData rechargeData = new ShipmentData();
                                        rechargeData.textValue028 = rechargeObject.getString("Id");
                                        rechargeData.countValue014 = rechargeObject.getInt("PaymentType");
                                        rechargeData.countValue029 = rechargeObject.getInt("Status");
                                        rechargeData.textValue084 = rechargeObject.getString("RechargeAmount");
                                        rechargeData.textValue092 = rechargeObject.getString("RechargeByName");
                                        rechargeData.textValue162 = rechargeObject.getString("RechargeRemark");
                                        rechargeData.textValue112 = rechargeObject.getString("RechargeDt");
                                        rechargeData.textValue088 = rechargeObject.getString("AddedDt");
                                        rechargeData.textValue087 = rechargeObject.getString("PaymentProofPath");

                                        rechargeItems.add(rechargeData);
                                        // The adapter keeps the rechargeItems reference, so
                                        // rebuilding it here shows every row loaded so far, not
                                        // just this page.
                                        adapter = new WalletRechargeAdapter(getActivity(), rechargeItems);
                                        recyclerView.setAdapter(adapter);
                                        recyclerView.setLayoutManager(layoutManager);
                                    }
                                    // Re-enabled only when this page returned rows and fewer rows
                                    // than TotalCount have been loaded so far.
                                    canLoadMore = rechargeArray.length() != 0 && rechargeItems.size() < jsonResponse.getInt("TotalCount");
                                    // move the list back to where the newly loaded page starts
                                    recyclerView.scrollToPosition(pageOffset - 1);
                                } else {
                                    // A TotalCount of zero shows the empty message and hides the
                                    // filter layout; canLoadMore keeps its value.
                                    noCountView.setVisibility(View.VISIBLE);
                                    filterLayout.setVisibility(View.GONE);
                                }
                            } else {
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, jsonResponse.getString("Message"), Toast.LENGTH_LONG).show();
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, jsonResponse.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Non-200 replies show the HTTP message and code, with an OK button that
                    // reloads the same page and a cancel button that finishes the host activity.
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView dialogDescription = (TextView) dialog.findViewById(R.id.dialog_info);
                    TextView dialogHeader = (TextView) dialog.findViewById(R.id.header);
                    dialogHeader.setText(response.message() + " - " + response.code());
                    dialogDescription.setText(getString(R.string.error_msg));

                    Button dialogOkButton = (Button) dialog.findViewById(R.id.dialog_ok);
                    dialogOkButton.setOnClickListener(view -> onRetryClicked(dialog, view));

                    Button dialogCancelButton = (Button) dialog.findViewById(R.id.dialog_cancel);
                    dialogCancelButton.setOnClickListener(this::onCancelClicked);

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            private void onRetryClicked(Dialog dialog, View view) {
                loadRechargeRequests();
                dialog.dismiss();
            }

            private void onCancelClicked(View view) {
                activity.finish();
            }

            // Failures are tested in order; SocketTimeoutException is itself an IOException, so it
            // must come before the IOException branch to get its own title.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                swipeRefresh.setRefreshing(false);
                if ((progressDialog.getOwnerActivity() == null) && (progressDialog.isShowing())) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;
                if (t instanceof SocketTimeoutException) {
                    // In each of these dialogs the positive button finishes the host activity, and
                    // the negative button retries the load and closes the dialog.
                    final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Connection Timeout");
                    dialogBuilder.setMessage(getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(getString(R.string.ok));
                    dialogBuilder.setNegativeButton(getString(R.string.cancel));
                    dialogBuilder.showNegativeButton(true);
                    dialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder builder) {
                            activity.finish();
                        }
                    });
                    dialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder builder) {
                            loadRechargeRequests();
                            dialogBuilder.closeDialog();
                        }
                    });
                    dialogBuilder.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Check your internet connection");
                    dialogBuilder.setMessage(getString(R.string.internet_error_msg));
                    dialogBuilder.setPositiveButton(getString(R.string.ok));
                    dialogBuilder.setNegativeButton(getString(R.string.cancel));
                    dialogBuilder.showNegativeButton(true);
                    dialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder builder) {
                            activity.finish();
                        }
                    });
                    dialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder builder) {
                            loadRechargeRequests();
                            dialogBuilder.closeDialog();
                        }
                    });
                    dialogBuilder.show();
                } else if (t instanceof IOException) {
                    final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Check your internet connection");
                    dialogBuilder.setMessage(getString(R.string.internet_error_msg));
                    dialogBuilder.setPositiveButton(getString(R.string.ok));
                    dialogBuilder.setNegativeButton(getString(R.string.cancel));
                    dialogBuilder.showNegativeButton(true);
                    dialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder builder) {
                            activity.finish();
                        }
                    });
                    dialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder builder) {
                            loadRechargeRequests();
                            dialogBuilder.closeDialog();
                        }
                    });
                    dialogBuilder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                    dialogBuilder.setMessage(getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(getString(R.string.ok));
                    dialogBuilder.setNegativeButton(getString(R.string.cancel));
                    dialogBuilder.showNegativeButton(true);
                    dialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder builder) {
                            activity.finish();
                        }
                    });
                    dialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder builder) {
                            loadRechargeRequests();
                            dialogBuilder.closeDialog();
                        }
                    });
                    dialogBuilder.show();
                }
            }
        });
    }

    /**
     * Discards loaded rows and reloads page one; clearing the recycled view pool drops cached row
     * views before the change is announced. When the list is already empty, pageOffset is left as
     * it is and only the load runs.
     */
    @Override
    public void onRefresh() {
        if (rechargeItems.size() != 0) {
            rechargeItems.clear();
            pageOffset = 0;
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        loadRechargeRequests();
    }

    /**
     * The balance is fetched first so the recharge form can display it.
     */
    private void onAddRechargeClick(View view) {
        loadAvailableBalance();
    }

    /**
     * Fetches the wallet balance with the login credentials, stores TotalAmount in
     * availableBalance and then opens the recharge form. Error handling follows
     * loadRechargeRequests, with every retry calling this method; unlike that method it never
     * touches the swipe spinner.
     */
    private void loadAvailableBalance() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        String encryptedLoginId = AppUtil.prefs.getLoginId();
        String encryptedLastLoginTime = AppUtil.prefs.getLastLoginTime();

        JsonObject jsonObject = new ApiRequestBuilder().buildUserAuthRequest(encryptedLoginId, encryptedLastLoginTime);

        ApiService connection = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> apiCall = connection.call(ConfigForAPIURL.walletBalanceByLoginId, jsonObject);
        apiCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if ((progressDialog.getOwnerActivity() == null) && (progressDialog.isShowing())) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;
                JsonObject apiResponse = response.body();
                if (response.code() == 200) {
                    try {
                        JSONObject jsonResponse = new ApiRequestBuilder().decryptResponse(apiResponse);

                        boolean isValid = jsonResponse.getBoolean("IsValid");
                        if (isValid) {
                            boolean isAuthorizedUser = jsonResponse.getBoolean("IsAuthorisedUser");
                            if (isAuthorizedUser) {
                                availableBalance = jsonResponse.getString("TotalAmount");
                                showRechargeDialog();
                            } else {
                                AppUtil.logoutUser(activity);
                                // Here the activities are finished before the toast is shown.
                                activity.finishAffinity();
                                Toast.makeText(activity, jsonResponse.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(activity, jsonResponse.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView dialogDescription = (TextView) dialog.findViewById(R.id.dialog_info);
                    TextView dialogHeader = (TextView) dialog.findViewById(R.id.header);
                    dialogHeader.setText(response.message() + " - " + response.code());
                    dialogDescription.setText(getString(R.string.error_msg));

                    Button dialogOkButton = (Button) dialog.findViewById(R.id.dialog_ok);
                    dialogOkButton.setOnClickListener(view -> onRetryClicked(dialog, view));

                    Button dialogCancelButton = (Button) dialog.findViewById(R.id.dialog_cancel);
                    dialogCancelButton.setOnClickListener(this::onCancelClicked);

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            private void onRetryClicked(Dialog dialog, View view) {
                loadAvailableBalance();
                dialog.dismiss();
            }

            private void onCancelClicked(View view) {
                activity.finish();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if ((progressDialog.getOwnerActivity() == null) && (progressDialog.isShowing())) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;
                if (t instanceof SocketTimeoutException) {
                    final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Connection Timeout");
                    dialogBuilder.setMessage(getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(getString(R.string.ok));
                    dialogBuilder.setNegativeButton(getString(R.string.cancel));
                    dialogBuilder.showNegativeButton(true);
                    dialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder builder) {
                            activity.finish();
                        }
                    });
                    dialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder builder) {
                            loadAvailableBalance();
                            dialogBuilder.closeDialog();
                        }
                    });
                    dialogBuilder.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Check your internet connection");
                    dialogBuilder.setMessage(getString(R.string.internet_error_msg));
                    dialogBuilder.setPositiveButton(getString(R.string.ok));
                    dialogBuilder.setNegativeButton(getString(R.string.cancel));
                    dialogBuilder.showNegativeButton(true);
                    dialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder builder) {
                            activity.finish();
                        }
                    });
                    dialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder builder) {
                            loadAvailableBalance();
                            dialogBuilder.closeDialog();
                        }
                    });
                    dialogBuilder.show();
                } else if (t instanceof IOException) {
                    final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Check your internet connection");
                    dialogBuilder.setMessage(getString(R.string.internet_error_msg));
                    dialogBuilder.setPositiveButton(getString(R.string.ok));
                    dialogBuilder.setNegativeButton(getString(R.string.cancel));
                    dialogBuilder.showNegativeButton(true);
                    dialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder builder) {
                            activity.finish();
                        }
                    });
                    dialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder builder) {
                            loadAvailableBalance();
                            dialogBuilder.closeDialog();
                        }
                    });
                    dialogBuilder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                    dialogBuilder.setMessage(getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(getString(R.string.ok));
                    dialogBuilder.setNegativeButton(getString(R.string.cancel));
                    dialogBuilder.showNegativeButton(true);
                    dialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder builder) {
                            activity.finish();
                        }
                    });
                    dialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder builder) {
                            loadAvailableBalance();
                            dialogBuilder.closeDialog();
                        }
                    });
                    dialogBuilder.show();
                }
            }
        });
    }

    /**
     * Builds the recharge form; its submit button runs validateRechargeForm, which dismisses the
     * dialog only when the input passes.
     */
    private void showRechargeDialog() {
        final Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_recharge_payment);

        // A transparent window background lets the layout's own background show; requireNonNull
        // fails at once if the dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView availableBalanceView = (TextView) dialog.findViewById(R.id.availableBalance);
        // Pattern ##.## keeps at most two decimals and drops trailing zeros: 250 shows as 250,
        // 10.5 as 10.5 and 10.567 as 10.57.
        availableBalanceView.setText("Available Balance ₹ " + new DecimalFormat("##.##").format(Double.parseDouble(availableBalance)));

        MaterialEditText remarkInput = (MaterialEditText) dialog.findViewById(R.id.remark);
        // The remark is capped at 50 characters and is also passed through
        // AppUtil.CharacterInputFilter.
        remarkInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(50),            //Filter to 50 characters
                new AppUtil.CharacterInputFilter()});

        MaterialEditText amountInput = (MaterialEditText) dialog.findViewById(R.id.amount);
        Spinner paymentType = (Spinner) dialog.findViewById(R.id.paymentType);
        TextView paymentError = (TextView) dialog.findViewById(R.id.paymentError);

        Button btnSubmit = (Button) dialog.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(view1 -> {
            validateRechargeForm(amountInput, paymentType, paymentError, remarkInput, dialog, view1);
        });
        // Touching outside does not close the form, while the back key still can, since
        // setCancelable keeps its default.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Checks the amount and the payment type independently so both errors can show at once, and
     * starts a recharge screen only if neither check fails. Amounts below 100 are rejected: 99
     * fails and 100 passes.
     */
    private void validateRechargeForm(MaterialEditText amountInput, Spinner paymentType, TextView paymentError, MaterialEditText remarkInput, Dialog dialog, View view) {
        boolean cancel = false;
        if (TextUtils.isEmpty(Objects.requireNonNull(amountInput.getText()).toString())) {
            amountInput.setError("Please provide recharge amount.");
            cancel = true;
        } else if (Integer.parseInt(amountInput.getText().toString()) < 100) {
            amountInput.setError("Amount should be greater than 100.");
            cancel = true;
        }

        // Position 0 of the payment spinner counts as no choice.
        if (paymentType.getSelectedItemPosition() == 0) {
            paymentError.setVisibility(View.VISIBLE);
            paymentError.setText("Select payment option.");
            paymentError.setTextSize(12);
            cancel = true;
        } else if (paymentType.getSelectedItemPosition() > 0) {
            paymentError.setVisibility(View.GONE);
        }

        if (!cancel) {
            // Position 7 opens the online payment screen with request code 214. Every other
            // position opens AddWalletRechargeRequest with request code 215, whose RESULT_OK
            // refreshes the list. The spinner position itself is sent as PaymentType.
            if (paymentType.getSelectedItemPosition() == 7) {
                //online payment
                final Intent intent = new Intent(getActivity(), EasebuzzOnlinePaymentActivity.class);
                // Both screens get the same three extras; the amount is passed as the raw text.
                intent.putExtra("TotalAmount", amountInput.getText().toString());
                intent.putExtra("PaymentType", paymentType.getSelectedItemPosition());
                intent.putExtra("Remark", remarkInput.getText().toString());
                startActivityForResult(intent, 214);
                dialog.dismiss();
            } else {
                final Intent intent = new Intent(getActivity(), AddWalletRechargeRequest.class);
                intent.putExtra("TotalAmount", amountInput.getText().toString());
                intent.putExtra("PaymentType", paymentType.getSelectedItemPosition());
                intent.putExtra("Remark", remarkInput.getText().toString());
                startActivityForResult(intent, 215);
                dialog.dismiss();
            }
        }
    }

    /**
     * List adapter over the fragment's shared ShipmentData list; it has one view type and binds
     * each row through RechargeViewHolder.
     */
    private static class WalletRechargeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<ShipmentData> items;

        private final LayoutInflater inflater;

        public WalletRechargeAdapter(Context context, List<ShipmentData> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RechargeViewHolder rechargeViewHolder = (RechargeViewHolder) holder;

            // Ids are left-padded with zeros to four characters after LS: 7 becomes LS0007, and
            // 12345 stays LS12345. Null, empty and the literal text null all show Not Available,
            // as in the similar checks below.
            if ((items.get(position).textValue028 != null) && (!items.get(position).textValue028.isEmpty()) && (!items.get(position).textValue028.equals("null"))) {
                rechargeViewHolder.rechargeIdView.setText("LS" + String.format("%4s", items.get(position).textValue028).replaceAll(" ", "0"));
            } else {
                rechargeViewHolder.rechargeIdView.setText("Not Available");
            }

            if ((items.get(position).textValue088 != null) && (!items.get(position).textValue088.isEmpty()) && (!items.get(position).textValue088.equals("null"))) {
                // Dates are passed to AppUtil.formatDateTimeUtcShort as received from the server.
                rechargeViewHolder.addedDateView.setText(AppUtil.formatDateTimeUtcShort(items.get(position).textValue088));
            } else {
                rechargeViewHolder.addedDateView.setText("Not Available");
            }

            if ((items.get(position).textValue112 != null) && (!items.get(position).textValue112.isEmpty()) && (!items.get(position).textValue112.equals("null"))) {
                rechargeViewHolder.rechargeDateView.setText(AppUtil.formatDateTimeUtcShort(items.get(position).textValue112));
            } else {
                rechargeViewHolder.rechargeDateView.setText("Not Available");
            }

            // This check and the remark check trim first, so whitespace-only text also shows Not
            // Available.
            if ((items.get(position).textValue092.trim().isEmpty()) || (items.get(position).textValue092.trim().equals("null"))) {
                rechargeViewHolder.rechargeByView.setText("Not Available");
            } else {
                rechargeViewHolder.rechargeByView.setText(items.get(position).textValue092);
            }

            if ((items.get(position).textValue162.trim().isEmpty()) || (items.get(position).textValue162.trim().equals("null"))) {
                rechargeViewHolder.remarkView.setText("Not Available");
            } else {
                rechargeViewHolder.remarkView.setText(items.get(position).textValue162);
            }

            if ((items.get(position).textValue084 != null) && (!items.get(position).textValue084.isEmpty()) && (!items.get(position).textValue084.equals("null"))) {
                rechargeViewHolder.amountView.setText(items.get(position).textValue084);
            } else {
                rechargeViewHolder.amountView.setText("Not Available");
            }

            // Codes 0 to 7 are mapped to labels. Any other code shows "NA".
            if (items.get(position).countValue014 == 0) {
                rechargeViewHolder.paymentTypeView.setText("NA");
            } else if (items.get(position).countValue014 == 1) {
                rechargeViewHolder.paymentTypeView.setText("Paytm");
            } else if (items.get(position).countValue014 == 2) {
                rechargeViewHolder.paymentTypeView.setText("NEFT");
            } else if (items.get(position).countValue014 == 3) {
                rechargeViewHolder.paymentTypeView.setText("Cash");
            } else if (items.get(position).countValue014 == 4) {
                rechargeViewHolder.paymentTypeView.setText("Cheque");
            } else if (items.get(position).countValue014 == 5) {
                rechargeViewHolder.paymentTypeView.setText("RTGS");
            } else if (items.get(position).countValue014 == 6) {
                rechargeViewHolder.paymentTypeView.setText("IMPS");
            } else if (items.get(position).countValue014 == 7) {
                rechargeViewHolder.paymentTypeView.setText("Online Payment");
            } else {
                rechargeViewHolder.paymentTypeView.setText("NA");
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = inflater.inflate(R.layout.view_recharge_done_wallet_recharge_request, parent, false);
            return new RechargeViewHolder(rootView);
        }

        @Override
        public int getItemCount() {
            // Reads the shared list each time, so a clear made by the fragment shows up after
            // notifyDataSetChanged.
            return items.size();
        }

        /**
         * Looks up the row's views once when the holder is created, so each bind only sets text.
         */
        static class RechargeViewHolder extends RecyclerView.ViewHolder {
            TextView rechargeIdView, amountView, paymentTypeView, rechargeByView, rechargeDateView, addedDateView, remarkView;
            CardView cardView;

            public RechargeViewHolder(View itemView) {
                super(itemView);
                rechargeIdView = (TextView) itemView.findViewById(R.id.rechargeId);
                amountView = (TextView) itemView.findViewById(R.id.recharge_amount);
                paymentTypeView = (TextView) itemView.findViewById(R.id.payment_type);
                rechargeByView = (TextView) itemView.findViewById(R.id.recharge_by);
                rechargeDateView = (TextView) itemView.findViewById(R.id.recharge_date);
                addedDateView = (TextView) itemView.findViewById(R.id.addedDt);
                remarkView = (TextView) itemView.findViewById(R.id.remark);
                cardView = (CardView) itemView.findViewById(R.id.card);
            }
        }
    }
}
