/*
 * Shows the user's wallet recharge requests in a RecyclerView, loaded ten rows at a time by
 * fetchRechargeRequests using offset and the filter fields. The scroll listener asks for the next
 * page when canLoadMore is set and the list nears its end. Pull-to-refresh, the filter dialog and
 * a saved status update all clear rechargeList, reset offset to zero and fetch again. The add
 * button first fetches the wallet balance, then opens a recharge form that starts one of two
 * activities and refreshes when either returns OK. All server requests and the proof-image
 * download share the single progressDialog field, and the static date fields link the static
 * picker fragments to the filter dialog.
 */
package in.EvriVio.FreightIndia.ManageWallet;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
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
import android.widget.ImageView;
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

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import app.broker.ShipmentData;
import app.session.PrefsManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.utils.ZoomableImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletRechargeRequestSubmited extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    LinearLayout contentLayout;
    /**
     * One progress dialog shared by the list fetches, the balance fetch, status updates from
     * CancelClickListener and image downloads. Each of them creates it on first use.
     */
    ProgressDialog progressDialog;
    ProgressBar progressBar;
    /**
     * Rows accumulated across pages. The adapter is given this same list object, so clearing it
     * also empties what the adapter shows.
     */
    List<ShipmentData> rechargeList = new ArrayList<>();
    /**
     * Filter values sent with every list fetch. The filter dialog's search sets them, and its
     * clear button resets them to "" and 0.
     */
    String rechargeRequestId = "";
    String amountFilter = "";
    int paymentTypeFilter = 0;
    private RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView noCountText;
    /**
     * Balance kept as text from the balance reply. showRechargeDialog parses it with
     * Double.parseDouble, so it must hold a number; it starts as "0".
     */
    String walletBalance = "0";
    private RechargeRequestAdapter adapter;

    /**
     * loadedCount records the row count at the moment the scroll listener asks for another page.
     */
    int loadedCount = 0;
    /**
     * Set by each successful page and cleared as soon as the scroll listener asks for the next
     * one, so a burst of scroll events sends at most one extra request.
     */
    boolean canLoadMore = false;
    /**
     * Row index where the next page starts. It is stepped by 10 to match the page size sent in
     * each request.
     */
    int offset = 0;
    FloatingActionButton addRechargeFab, filterFab;
    FilterDialog filterDialog;

    /**
     * Written by the scroll listener: childCount is the number of attached row views,
     * firstVisibleItem the layout manager's item count, and lastVisibleItem its first visible
     * position.
     */
    int childCount;
    int firstVisibleItem;
    int lastVisibleItem;
    LinearLayoutManager layoutManager;
    View rootView;
    /**
     * Static so the static date-picker fragments can write into them. fromDate and toDate hold the
     * picked day as space-separated "M d yyyy" text, with a one-based month, and are sent as the
     * date filters. fromDateMillis sets the earliest day the to-date picker allows.
     */
    public static EditText fromDateField;
    public static EditText toDateField;
    public static String fromDate;
    public static String toDate;
    public static long fromDateMillis;
    /**
     * Set in onCreateView and used afterwards by every callback, dialog and picker.
     */
    Activity hostActivity = (Activity) null;

    // Loads the app's native library
    static {
        // Runs once, when the class is first initialized. If the library cannot be found, class
        // initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.submited_wallet_recharge_request,
                container, false);
        hostActivity = getActivity();
        // AppUtil.prefs is a static shared instance. It is created here only when nothing has
        // created it yet, because every request below reads the login data from it.
        if(AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(hostActivity);
        }

        noCountText = (TextView) rootView.findViewById(R.id.noCount);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.and);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.loadboardListView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The posted runnable runs after onCreateView returns, so it comes after the synchronous
        // start of fetchRechargeRequests below. It switches off the spinner that fetch turned on
        // and swaps in a new empty rechargeList.
        swipeRefreshLayout.post(
                () -> resetRefreshing()
        );

        offset = 0;
        // First page, rows 0 to 9, with whatever filter values the fields hold.
        fetchRechargeRequests();

        addRechargeFab = (FloatingActionButton) rootView.findViewById(R.id.fabAddRecharge);
        addRechargeFab.setOnClickListener(view -> onAddRechargeClicked(view));

        filterFab = rootView.findViewById(R.id.fab_filter);
        filterFab.setOnClickListener(view -> showFilterDialog(view));

        offset = 0;
        // This layout manager is attached to the RecyclerView only when a page of rows arrives;
        // until then it reports no items.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                childCount = recyclerView.getChildCount();
                firstVisibleItem = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findFirstVisibleItemPosition();

                if (canLoadMore) {
                    // Loads the next page once the rows after the first visible one fit on screen.
                    // Example: 10 items, 6 attached row views and first visible position 4 give 10
                    // - 6 = 4 <= 4, so offset goes from 0 to 10 and rows 10 to 19 are requested.
                    if ((firstVisibleItem - childCount) <= lastVisibleItem) {
                        offset = offset + 10;
                        fetchRechargeRequests();
                        loadedCount = rechargeList.size();
                        // Cleared before any reply arrives, so further scroll events do not
                        // request the same page again.
                        canLoadMore = false;
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Requests one page of up to 10 rows starting at offset, using the current filters, and
     * appends what comes back to rechargeList. Callers that want a fresh list must clear
     * rechargeList and reset offset first, as onRefresh does; otherwise the page is added after
     * the rows already held.
     */
    private void fetchRechargeRequests() {
        swipeRefreshLayout.setRefreshing(true);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(hostActivity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();
        String loginId = AppUtil.prefs.getLoginId();
        // authKey is filled from the login id here, and the last login time is passed separately
        // as lastLoginTime.
        String authKey = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        // The two trailing arguments are the paging offset and the page size of 10. The scroll
        // listener's step of 10 has to match, or rows would be skipped or repeated between pages.
        JsonObject request = apiRequestBuilder.buildUserSearchRequest(
                loginId,                             // loginId
                rechargeRequestId,                   // recharge request Id
                null,
                paymentTypeFilter,                         // payment Type
                fromDate,                            // from Date
                toDate,                              // To Date
                0,
                null,
                amountFilter,                              // amount
                null,
                null,
                null,
                null,
                null,
                null,
                authKey,                             // authKey
                lastLoginTime,                       // lastLoginTime
                offset,
                10
        );

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<JsonObject> call = apiService.post(ConfigForAPIURL.allWalletRechargeRequest ,request);

        // Retrofit on Android delivers these callbacks on the main thread, so they can update
        // views directly.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                // getString needs the fragment attached to a context, so nothing is shown once the
                // fragment has been detached. The spinner is turned off before this check either
                // way.
                if (!isAdded()) return;
                // SocketTimeoutException is an IOException, so it is tested before the IOException
                // branch. Every dialog here either retries the same page with the same filters or
                // finishes the host activity.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitleText("Connection Timeout");
                    builder.setContentText(getString(R.string.error_msg));
                    builder.setConfirmText(getString(R.string.ok));
                    builder.setCancelText(getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setCancelClickListener(alertDialog -> hostActivity.finish());
                    builder.setConfirmClickListener(alertDialog -> {
                        fetchRechargeRequests();
                        builder.close();
                    });
                    builder.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setContentText(getString(R.string.internet_error_msg));
                    builder.setConfirmText(getString(R.string.ok));
                    builder.setCancelText(getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setCancelClickListener(alertDialog -> hostActivity.finish());
                    builder.setConfirmClickListener(alertDialog -> {
                        fetchRechargeRequests();
                        builder.close();
                    });
                    builder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setContentText(getString(R.string.internet_error_msg));
                    builder.setConfirmText(getString(R.string.ok));
                    builder.setCancelText(getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setCancelClickListener(alertDialog -> hostActivity.finish());
                    builder.setConfirmClickListener(alertDialog -> {
                        fetchRechargeRequests();
                        builder.close();
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                    builder.setContentText(getString(R.string.error_msg));
                    builder.setConfirmText(getString(R.string.ok));
                    builder.setCancelText(getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setCancelClickListener(alertDialog -> hostActivity.finish());
                    builder.setConfirmClickListener(alertDialog -> {
                        fetchRechargeRequests();
                        builder.close();
                    });
                    builder.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                swipeRefreshLayout.setRefreshing(false);
                if (progressDialog.getOwnerActivity() == null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Checked after the dialogs are handled, so a detached fragment still gets its
                // spinner and progress dialog closed before returning.
                if (!isAdded()) return;
                JsonObject res = response.body();
                if (response.code() == 200) {
                    try {
                        JSONObject json = new ApiRequestBuilder().decryptResponse(res);
                        // IsValid false shows the server message only. IsValid true with
                        // IsAuthorisedUser false logs out and closes the activities of this
                        // affinity. Both true fills the list.
                        if (json.getBoolean("IsValid")) {
                            if (json.getBoolean("IsAuthorisedUser")) {
                                // RechargeRequest arrives as a JSON array encoded in a string, so
                                // it is read with getString and parsed a second time.
                                JSONArray recharge = new JSONArray(json.getString("RechargeRequest"));
                                // The first tab's label shows the server's TotalCount for the
                                // whole filtered result, not the rows loaded so far; for example
                                // "Submitted (25)" after the first 10 of 25 rows.
                                ManageRechargeRequest.setTabLabel(0, "Submitted (" + json.getString("TotalCount") + ")");
                                // A TotalCount of 0 shows the empty-state text in place of the
                                // list.
                                if (json.getInt("TotalCount") != 0) {
                                    noCountText.setVisibility(View.GONE);
                                    contentLayout.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < recharge.length(); i++) {

                                        JSONObject jsonObject = recharge.getJSONObject(i);
                                        ShipmentData loadboardData = new ShipmentData();
                                        // Each key is read with getString or getInt, which throw
                                        // JSONException when the key is missing. A JSON null read
                                        // with getString comes back as the text "null", which the
                                        // adapter treats as not available.
                                        loadboardData.id = jsonObject.getString("Id");
                                        loadboardData.paymentType = jsonObject.getInt("PaymentType");
                                        loadboardData.status = jsonObject.getInt("Status");
                                        loadboardData.rechargeAmount = jsonObject.getString("RechargeAmount");
                                        loadboardData.addedDate = jsonObject.getString("AddedDt");
                                        loadboardData.paymentProofPath = jsonObject.getString("PaymentProofPath");
                                        loadboardData.remark = jsonObject.getString("Remark");
                                        // Add this request to the list
                                        rechargeList.add(loadboardData);

                                        // Pass the results to the adapter
                                        adapter = new RechargeRequestAdapter(getActivity(), rechargeList);

                                        // Binds the adapter to the RecyclerView
                                        recyclerView.setAdapter(adapter);
                                        // Setting the layout manager here is what gives the scroll
                                        // listener's layoutManager its items. The adapter is
                                        // rebuilt on each pass over the same rechargeList, so
                                        // after the loop it holds every row.
                                        recyclerView.setLayoutManager(layoutManager);
                                    }

                                    // Set only when this page brought rows and fewer rows than
                                    // TotalCount have been loaded so far.
                                    canLoadMore = recharge.length() != 0 && rechargeList.size() < json.getInt("TotalCount");
                                    // Keeps the view near the join of old and new rows: after the
                                    // second page, offset 10 scrolls to position 9, the last row
                                    // of the first page.
                                    recyclerView.scrollToPosition(offset - 1);
                                } else {
                                    noCountText.setVisibility(View.VISIBLE);
                                    contentLayout.setVisibility(View.GONE);
                                }
                            } else {
                                AppUtil.logoutUser(hostActivity);
                                Toast.makeText(hostActivity, json.getString("Message"), Toast.LENGTH_LONG).show();
                                hostActivity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(hostActivity, json.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // A missing or mistyped key ends up here. Rows parsed before it stay in
                        // rechargeList, and canLoadMore keeps its previous value.
                        e.printStackTrace();
                    }
                } else {
                    // Any code other than 200 opens a dialog that cannot be cancelled, titled with
                    // the reason phrase and code. Its retry fetches the same page again.
                    Dialog dialog = new Dialog(hostActivity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView message = (TextView) dialog.findViewById(R.id.dialog_info);
                    TextView header = (TextView) dialog.findViewById(R.id.header);
                    header.setText(response.message() + " - " + response.code());
                    message.setText(getString(R.string.error_msg));
                    Button yes = (Button) dialog.findViewById(R.id.dialog_ok);
                    yes.setOnClickListener(view1 -> retryAndDismiss(dialog, view1));
                    Button no = (Button) dialog.findViewById(R.id.dialog_cancel);
                    no.setOnClickListener(view1 -> closeActivity(view1));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            private void retryAndDismiss(Dialog dialog, View v) {
                fetchRechargeRequests();
                dialog.dismiss();
            }

            private void closeActivity(View v) {
                hostActivity.finish();
            }
        });
    }

    /**
     * Fetches the current wallet balance. Only a valid, authorised reply stores it in
     * walletBalance and opens the recharge form, so the form is always built from a balance
     * fetched just before.
     */
    private void fetchWalletBalance() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(hostActivity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();
        String loginId = AppUtil.prefs.getLoginId();
        // The last login time is sent as authKey for this request.
        String authKey = AppUtil.prefs.getLastLoginTime();

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        JsonObject request = apiRequestBuilder.buildUserAuthRequest(
                loginId,                             // loginId
                authKey                              // authKey
        );

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<JsonObject> call = apiService.post(ConfigForAPIURL.walletBalanceByLoginId, request);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (progressDialog.getOwnerActivity() == null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;

                // Each retry calls fetchWalletBalance again, which shows the progress dialog anew;
                // cancel finishes the host activity.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitleText("Connection Timeout");
                    builder.setContentText(getString(R.string.error_msg));
                    builder.setConfirmText(getString(R.string.ok));
                    builder.setCancelText(getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setCancelClickListener(alertDialog -> hostActivity.finish());
                    builder.setConfirmClickListener(alertDialog -> {
                        fetchWalletBalance();
                        builder.close();
                    });
                    builder.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setContentText(getString(R.string.internet_error_msg));
                    builder.setConfirmText(getString(R.string.ok));
                    builder.setCancelText(getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setCancelClickListener(alertDialog -> hostActivity.finish());
                    builder.setConfirmClickListener(alertDialog -> {
                        fetchWalletBalance();
                        builder.close();
                    });
                    builder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setContentText(getString(R.string.internet_error_msg));
                    builder.setConfirmText(getString(R.string.ok));
                    builder.setCancelText(getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setCancelClickListener(alertDialog -> hostActivity.finish());
                    builder.setConfirmClickListener(alertDialog -> {
                        fetchWalletBalance();
                        builder.close();
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder builder = new AlertDialogBuilder(hostActivity, 1);
                    builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                    builder.setContentText(getString(R.string.error_msg));
                    builder.setConfirmText(getString(R.string.ok));
                    builder.setCancelText(getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setCancelClickListener(alertDialog -> hostActivity.finish());
                    builder.setConfirmClickListener(alertDialog -> {
                        fetchWalletBalance();
                        builder.close();
                    });
                    builder.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (progressDialog.getOwnerActivity() == null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;
                JsonObject res = response.body();
                if (response.code() == 200) {
                    try {
                        JSONObject json = new ApiRequestBuilder().decryptResponse(res);
                        if (json.getBoolean("IsValid")) {
                            if (json.getBoolean("IsAuthorisedUser")) {
                                // TotalAmount is kept as text and only parsed when the form is
                                // built.
                                walletBalance = json.getString("TotalAmount");
                                showRechargeDialog();
                            } else {
                                AppUtil.logoutUser(hostActivity);
                                Toast.makeText(hostActivity, json.getString("Message"), Toast.LENGTH_LONG).show();
                                hostActivity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(hostActivity, json.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Dialog dialog = new Dialog(hostActivity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView message = (TextView) dialog.findViewById(R.id.dialog_info);
                    TextView header = (TextView) dialog.findViewById(R.id.header);
                    header.setText(response.message() + " - " + response.code());
                    message.setText(getString(R.string.error_msg));
                    Button yes = (Button) dialog.findViewById(R.id.dialog_ok);
                    yes.setOnClickListener(view1 -> retryAndDismiss(dialog, view1));
                    Button no = (Button) dialog.findViewById(R.id.dialog_cancel);
                    no.setOnClickListener(view1 -> closeActivity(view1));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            private void retryAndDismiss(Dialog dialog, View v) {
                fetchWalletBalance();
                dialog.dismiss();
            }

            private void closeActivity(View v) {
                hostActivity.finish();
            }

        });
    }

    /**
     * Builds the recharge form: a balance header, remark and amount fields, a payment-type spinner
     * whose position 0 counts as no choice, and a submit button that validates before leaving.
     * requireActivity throws IllegalStateException when detached, but the only caller runs after
     * an isAdded check.
     */
    private void showRechargeDialog() {
        Dialog rechargeDialog = new Dialog(requireActivity());
        rechargeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rechargeDialog.setContentView(R.layout.dialog_recharge_payment);
        rechargeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView availableBalance = (TextView) rechargeDialog.findViewById(R.id.availableBalance);
        // The "##.##" pattern keeps at most two decimals and drops trailing zeros: "1500.00" shows
        // 1500, "1234.5" shows 1234.5 and "3.456" shows 3.46.
        DecimalFormat df = new DecimalFormat("##.##");
        // parseDouble throws NumberFormatException if walletBalance is not numeric text.
        double amount = Double.parseDouble(walletBalance);
        availableBalance.setText("Available Balance \u20b9 " + df.format(amount));

        MaterialEditText remark = (MaterialEditText) rechargeDialog.findViewById(R.id.remark);
        // The remark is capped at 50 characters, and AppUtil.CharacterInputFilter also applies to
        // what is typed.
        remark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50), new AppUtil.CharacterInputFilter()});
        MaterialEditText amountEt = (MaterialEditText) rechargeDialog.findViewById(R.id.amount);
        Spinner paymentType = (Spinner) rechargeDialog.findViewById(R.id.paymentType);
        TextView paymentError = (TextView) rechargeDialog.findViewById(R.id.paymentError);

        paymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // Picking any option past position 0 hides the payment error; position 0 leaves it
                // as it is.
                if (pos > 0) {
                    paymentError.setVisibility(View.GONE);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });

        Button submit = (Button) rechargeDialog.findViewById(R.id.btnSubmit);
        submit.setOnClickListener(view -> validateAndProceed(remark, amountEt, paymentType, paymentError, rechargeDialog, view));
        // Outside touches do not close the form, but back still does, since setCancelable is left
        // at its default.
        rechargeDialog.setCanceledOnTouchOutside(false);
        rechargeDialog.show();
    }

    /**
     * Checks every field before deciding, so all errors show at once; cancel records whether any
     * check failed.
     */
    private void validateAndProceed(MaterialEditText remark, MaterialEditText amountEt, Spinner paymentType, TextView paymentError, Dialog rechargeDialog, View view) {
        boolean cancel = false;
        // The remark is tested untrimmed here, so a remark of only spaces passes.
        if (TextUtils.isEmpty(remark.getText().toString())) {
            remark.setError("Please provide remark.");
            cancel = true;
        }
        if (TextUtils.isEmpty(amountEt.getText().toString())) {
            amountEt.setError("Please provide recharge amount.");
            cancel = true;
        } else if (Integer.parseInt(amountEt.getText().toString()) < 100) {
            amountEt.setError("Amount should be greater than 100.");
            cancel = true;
        }

        // Position 0 counts as no selection.
        if (paymentType.getSelectedItemPosition() == 0) {
            paymentError.setVisibility(View.VISIBLE);
            paymentError.setText("Select payment option.");
            paymentError.setTextSize(12);
            cancel = true;
        } else if (paymentType.getSelectedItemPosition() > 0) {
            paymentError.setVisibility(View.GONE);
        }

        if (!cancel) {
            // Position 7 goes to the online payment activity with request code 208. Every
            // other position goes to AddWalletRechargeRequest with request code 209, and
            // onActivityResult refreshes on RESULT_OK.
            if (paymentType.getSelectedItemPosition() == 7) {
                Intent intent = new Intent(getActivity(), EasebuzzOnlinePaymentActivity.class);
                // Both targets get the same three extras: the amount as raw text, the payment type
                // as the spinner position and the remark as typed.
                intent.putExtra("TotalAmount", amountEt.getText().toString());
                intent.putExtra("PaymentType", paymentType.getSelectedItemPosition());
                intent.putExtra("Remark", remark.getText().toString());
                startActivityForResult(intent, 208);
                rechargeDialog.dismiss();
            } else {
                Intent intent = new Intent(getActivity(), AddWalletRechargeRequest.class);
                intent.putExtra("TotalAmount", amountEt.getText().toString());
                intent.putExtra("PaymentType", paymentType.getSelectedItemPosition());
                intent.putExtra("Remark", remark.getText().toString());
                startActivityForResult(intent, 209);
                rechargeDialog.dismiss();
            }
        }
    }

    /**
     * Binds rechargeList rows to cards and wires each card's buttons. The listeners it creates
     * read the outer fragment's fields through the fragment field.
     */
    class RechargeRequestAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        // Outer fragment, reached by the cancel-request listeners in this package
        final WalletRechargeRequestSubmited fragment = WalletRechargeRequestSubmited.this;
        final Context context;
        private final LayoutInflater inflater;
        /**
         * The same list object the fragment fills; the adapter keeps the reference and makes no
         * copy.
         */
        List<ShipmentData> items;

        public RechargeRequestAdapter(Context context,
                                      List<ShipmentData> items ) {

            this.context = context;
            inflater =
                    LayoutInflater.from(context);
            this.items = items;

        }
        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Each text field is checked for null, empty and the literal text "null" before display,
         * and shows "Not Available" otherwise. The "null" case covers JSON nulls read with
         * getString.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RechargeViewHolder rechargeViewHolder = (RechargeViewHolder) holder;

            if (items.get(position).id != null && !(items.get(position).id.isEmpty()) && !(items.get(position).id.equals("null"))) {
                // The id is padded on the left to four characters and the padding is turned into
                // zeros: "42" becomes "LS0042", while "12345" stays "LS12345". replaceAll would
                // also turn any space inside the id into 0.
                rechargeViewHolder.rechargeIdText.setText("LS" + String.format("%4s", items.get(position).id).replaceAll(" ", "0"));
            } else {
                rechargeViewHolder.rechargeIdText.setText("Not Available");
            }

            if (items.get(position).addedDate != null && !(items.get(position).addedDate.isEmpty()) && !(items.get(position).addedDate.equals("null"))) {
                rechargeViewHolder.addedDateText.setText(AppUtil.formatDateTimeUtcShort(items.get(position).addedDate));
            } else {
                rechargeViewHolder.addedDateText.setText("Not Available");
            }

            if (items.get(position).addedDate != null && !(items.get(position).addedDate.isEmpty()) && !(items.get(position).addedDate.equals("null"))) {
                rechargeViewHolder.addedDateText.setText(AppUtil.formatDateTimeUtcShort(items.get(position).addedDate));
            } else {
                rechargeViewHolder.addedDateText.setText("Not Available");
            }

            if (items.get(position).rechargeAmount != null && !(items.get(position).rechargeAmount.isEmpty()) && !(items.get(position).rechargeAmount.equals("null"))) {
                rechargeViewHolder.amountText.setText(items.get(position).rechargeAmount);
            } else {
                rechargeViewHolder.amountText.setText("Not Available");
            }

            // There is no Java null check here because getString never returns null, so rows
            // filled by fetchRechargeRequests always have text. It is trimmed for the tests but
            // shown untrimmed.
            if (items.get(position).remark.trim().isEmpty() || items.get(position).remark.trim().equals("null")) {
                rechargeViewHolder.remarkText.setText("Not Available");
            } else {
                rechargeViewHolder.remarkText.setText(items.get(position).remark);
            }

            // Codes 1 to 6 map to these labels, and 0 or any other code shows NA.
            if (items.get(position).paymentType == 0) {
                rechargeViewHolder.paymentTypeText.setText("NA");
            } else if (items.get(position).paymentType == 1) {
                rechargeViewHolder.paymentTypeText.setText("Paytm");
            } else if (items.get(position).paymentType == 2) {
                rechargeViewHolder.paymentTypeText.setText("NEFT");
            } else if (items.get(position).paymentType == 3) {
                rechargeViewHolder.paymentTypeText.setText("Cash");
            } else if (items.get(position).paymentType == 4) {
                rechargeViewHolder.paymentTypeText.setText("Cheque");
            } else if (items.get(position).paymentType == 5) {
                rechargeViewHolder.paymentTypeText.setText("RTGS");
            } else if (items.get(position).paymentType == 6) {
                rechargeViewHolder.paymentTypeText.setText("IMPS");
            } else {
                rechargeViewHolder.paymentTypeText.setText("NA");
            }

            // position is captured when the row is bound, and the listener reads items at that
            // index when tapped.
            rechargeViewHolder.viewImageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    String proofPath = items.get(position).paymentProofPath;
                    if (proofPath == null || proofPath.isEmpty() || proofPath.equals("null")) {
                        Toast.makeText(context, "Not Available", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Dialog viewProofDialog = new Dialog(context);
                    viewProofDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    viewProofDialog.setContentView(R.layout.dialog_view_payment_proof);
                    viewProofDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    ZoomableImageView imgView = (ZoomableImageView) viewProofDialog.findViewById(R.id.img);
                    String path = items.get(position).paymentProofPath;
                    // Keeps the text starting two characters after the last "~": for example,
                    // "~/Uploads/p.jpg" gives "Uploads/p.jpg". This is appended to
                    // ConfigForAPIURL.liveUrlKey to form the download URL.
                    String imgFileName = path.substring(path.lastIndexOf("~") + 2);
                    String imgUrl = ConfigForAPIURL.liveUrlKey + imgFileName;

                    // The download runs off the main thread; the dialog opens right away, and the
                    // image appears when the task completes.
                    new ImageDownloadTask(imgUrl, imgView).execute();


                    ImageView close = (ImageView) viewProofDialog.findViewById(R.id.close);
                    close.setOnClickListener(view2 -> dismissDialog(viewProofDialog, view2));
                    viewProofDialog.setCanceledOnTouchOutside(false);
                    viewProofDialog.setCancelable(false);
                    viewProofDialog.show();
                }

                private static void dismissDialog(Dialog viewProofDialog, View v) {
                    viewProofDialog.dismiss();
                }

                // onPreExecute and onPostExecute run on the main thread around doInBackground on a
                // worker thread, so only those two touch views.
                class ImageDownloadTask extends AsyncTask<Void, Void, Bitmap> {

                    private final String url;
                    private final ZoomableImageView imageView;

                    public ImageDownloadTask(String url, ZoomableImageView imageView) {
                        this.url = url;
                        this.imageView = imageView;
                    }

                    @Override
                    protected Bitmap doInBackground(Void... params) {
                        // Any failure, from a bad URL to a broken stream, is printed and turns
                        // into a null bitmap. BitmapFactory.decodeStream also returns null when
                        // the bytes are not an image.
                        try {
                            URL urlConnection = new URL(url);
                            HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection();
                            connection.setDoInput(true);
                            connection.connect();
                            InputStream input = connection.getInputStream();

                            return BitmapFactory.decodeStream(input);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        super.onPostExecute(bitmap);
                        if (progressDialog.getOwnerActivity() == null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // A null bitmap leaves the viewer empty.
                        imageView.setImageBitmap(bitmap);
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // Reuses the fragment's shared progress dialog, creating it on first use,
                        // and gives it a title and message for the download.
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(hostActivity);
                        }
                        progressDialog.setCancelable(false);
                        progressDialog.setTitle("Downloading Image");
                        progressDialog.setMessage(getString(R.string.please_wait_colon));
                        progressDialog.show();
                    }
                }
            });

            // The edit button is hidden on every row, so its toast listener only runs if something
            // makes the button visible again.
            rechargeViewHolder.editButton.setVisibility(View.GONE);
            rechargeViewHolder.editButton.setOnClickListener(view -> showDevelopmentToast(view));

            // Each tap builds a fresh remark dialog for this row's position.
            rechargeViewHolder.cancelButton.setOnClickListener(view -> showCancelDialog(position, view));
        }

        private void showDevelopmentToast(View view) {
            Toast.makeText(context, "Functionality in Development", Toast.LENGTH_LONG).show();
        }

        /**
         * Opens a remark dialog that cannot be cancelled. Its close button just dismisses it, and
         * submit is handled by CancelClickListener, whose callback dismisses the dialog and
         * refreshes the list once the server reports the change saved.
         */
        private void showCancelDialog(int position, View view) {

            Dialog cancelDialog = new Dialog(hostActivity);
            cancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cancelDialog.setContentView(R.layout.dialog_cancel_recharge_request);
            cancelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Button cancel = (Button) cancelDialog.findViewById(R.id.btnClose);
            cancel.setOnClickListener(cancelView -> dismissDialog(cancelDialog, cancelView));

            MaterialEditText remark = (MaterialEditText) cancelDialog.findViewById(R.id.remark);

            Button submit = (Button) cancelDialog.findViewById(R.id.btnSubmit);
            submit.setOnClickListener(new CancelClickListener(this, remark, position, cancelDialog));

            cancelDialog.setCanceledOnTouchOutside(false);
            cancelDialog.setCancelable(false);
            cancelDialog.show();
        }

        private static void dismissDialog(Dialog cancelDialog, View v) {
            cancelDialog.dismiss();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                        int viewType) {
            // attachToRoot is false because RecyclerView adds the view itself; parent is passed so
            // the row's layout params are resolved against it.
            View view = inflater.inflate(R.layout.view_submited_wallet_recharge_request, parent, false);

            return new RechargeViewHolder(view);
        }

        /**
         * Looks up each row view once, at creation, so binding only sets text and listeners.
         */
        class RechargeViewHolder
                extends RecyclerView.ViewHolder {

            TextView rechargeIdText, amountText, paymentTypeText, remarkText, addedDateText;
            Button viewImageButton, editButton, cancelButton;
            CardView cardView;

            public RechargeViewHolder(View view) {
                super(view);
                rechargeIdText = (TextView) view.findViewById(R.id.rechargeId);
                amountText = (TextView) view.findViewById(R.id.recharge_amount);
                paymentTypeText = (TextView) view.findViewById(R.id.payment_type);
                remarkText = (TextView) view.findViewById(R.id.remark);
                addedDateText = (TextView) view.findViewById(R.id.addedDt);
                viewImageButton = (Button) view.findViewById(R.id.btnViewImage);
                editButton = (Button) view.findViewById(R.id.btnEdit);
                cancelButton = (Button) view.findViewById(R.id.btnCancel);
                cardView = (CardView) view.findViewById(R.id.card);

            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requireActivity().setTitle("Recharge Request");
    }

    /**
     * Both request codes refresh only when resultCode is -1, the value of Activity.RESULT_OK.
     * Other results and request codes leave the list as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 208) {

            if (resultCode == -1) {
                onRefresh();
            }
        } else if (requestCode == 209) {
            if (resultCode == -1) {
                onRefresh();
            }
        }
    }

    /**
     * Turns off the refresh spinner and gives the fragment a new empty list. An adapter built
     * earlier keeps the old list object.
     */
    private void resetRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
        rechargeList = new ArrayList<>();
    }

    /**
     * A new dialog is built on each tap and filled in from the current filter fields. After
     * show(), its window is widened to the full screen width, with a height that wraps its
     * content.
     */
    private void showFilterDialog(View view) {
        filterDialog = new FilterDialog(getContext());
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
     * Edits the fragment's filter fields in place. Search and Clear both fetch again and close the
     * dialog.
     */
    private class FilterDialog extends Dialog {
        Button searchButton, clearButton;
        Spinner paymentTypeSpinner;
        MaterialEditText rechargeIdField, amountField;
        Context context;

        public FilterDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.manage_recharge_request_filter);

            paymentTypeSpinner = (Spinner) findViewById(R.id.paymentType);
            // Restores the saved choice. The listener then writes every new selection straight
            // into paymentTypeFilter, even if the dialog is closed without Search.
            paymentTypeSpinner.setSelection(paymentTypeFilter);
            paymentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int pos, long id) {
                    paymentTypeFilter = pos;
                }

                public void onNothingSelected(AdapterView<?> parent) {
                    // Another interface callback
                }
            });

            rechargeIdField = (MaterialEditText) findViewById(R.id.rechargeRequestId);
            rechargeIdField.setText(rechargeRequestId);
            // Places the cursor at the end of the restored text.
            rechargeIdField.setSelection(rechargeIdField.getText().length());
            amountField = (MaterialEditText) findViewById(R.id.et_recharge_amount);
            amountField.setText(amountFilter);
            amountField.setSelection(amountField.getText().length());

            fromDateField = (EditText) findViewById(R.id.fromDate);
            toDateField = (EditText) findViewById(R.id.toDate);

            // fromDate is held as "MM dd yyyy" text and shown as "d/M/yyyy": with Y as the year,
            // "3 5 Y" shows as "5/3/Y". A ParseException only leaves the field empty.
            if (fromDate != null) {
                DateFormat formatter = new java.text.SimpleDateFormat("MM dd yyyy");
                try {
                    Date date = formatter.parse(fromDate);
                    SimpleDateFormat fmt = new SimpleDateFormat("d/M/yyyy");
                    String fromDateText = fmt.format(date);
                    fromDateField.setText(fromDateText);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            if (toDate != null) {
                DateFormat formatter = new java.text.SimpleDateFormat("MM dd yyyy");
                try {
                    Date date = formatter.parse(toDate);
                    SimpleDateFormat fmt = new SimpleDateFormat("d/M/yyyy");
                    String toDateText = fmt.format(date);
                    toDateField.setText(toDateText);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            searchButton = (Button) findViewById(R.id.btnSearch);
            searchButton.setOnClickListener(view -> onSearchClicked(view));

            clearButton = (Button) findViewById(R.id.btnClear);
            clearButton.setOnClickListener(view -> onClearClicked(view));

            fromDateField.setOnTouchListener((view, motionEvent) -> onFromDateTouch(view, motionEvent));
            toDateField.setOnTouchListener((view, motionEvent) -> onToDateTouch(view, motionEvent));
        }

        private void onSearchClicked(View view) {
            rechargeRequestId = rechargeIdField.getText().toString().trim();
            amountFilter = amountField.getText().toString().trim();
            // The list is cleared, the offset reset and the adapter notified only when rows exist.
            // adapter is non-null then, since it is created as rows are added.
            if (rechargeList.size() != 0) {
                rechargeList.clear();
                offset = 0;
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            fetchRechargeRequests();
            dismiss();
        }

        private void onClearClicked(View view) {
            // Resets every filter to its empty value and clears the fields, including the static
            // date strings, so the next fetch sends no filter values.
            paymentTypeFilter = 0;
            paymentTypeSpinner.setSelection(0);
            rechargeRequestId = "";
            amountFilter = "";
            rechargeIdField.setText("");
            amountField.setText("");
            fromDateField.setText("");
            fromDate = null;
            toDateField.setText("");
            toDate = null;
            if (rechargeList.size() != 0) {
                rechargeList.clear();
                offset = 0;
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            fetchRechargeRequests();
            dismiss();

        }

        /**
         * Opens the picker only when the finger lifts. Returning false lets the EditText handle
         * the touch as usual too.
         */
        private boolean onFromDateTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                showFromDatePicker();
            }
            return false;
        }

        private boolean onToDateTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                showToDatePicker();
            }
            return false;
        }
    }

    /**
     * A public static nested class, as the framework needs to recreate fragments, so it reaches
     * the filter dialog only through the static fields.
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
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.CalendarDatePickerDialog, this, year, month, day);
            // No day after today can be picked.
            datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());

            return datePickerDialog;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(0);
            cal.set(year, month + 1, day, 0, 0, 0);
            Date chosenDate = cal.getTime();

            DateFormat df_medium_us = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);
            String df_medium_us_str = df_medium_us.format(chosenDate);


            // DatePicker months are zero-based, hence month + 1. The field first gets the "M d
            // yyyy" form so that fromDate can copy it, and is then overwritten with the "d/M/yyyy"
            // display form: month index 2 and day 5 give "3 5 Y" and then "5/3/Y".
            fromDateField.setText((month + 1) + " " + day + " " + year);
            fromDate = fromDateField.getText().toString();
            fromDateField.setText(day + "/" + (month + 1) + "/" + year);
            try {
                SimpleDateFormat format = new SimpleDateFormat("MM dd yyyy");
                // fromDateMillis becomes local midnight of the chosen day, which is the earliest
                // day the to-date picker then allows.
                Date fromDateString = format.parse(fromDate);
                fromDateMillis = fromDateString.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public static class ToDatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.CalendarDatePickerDialog, this, year, month, day);

            // Don't permit to select day before "From" date
            final DatePicker datePicker = datePickerDialog.getDatePicker();
            // fromDateMillis stays 0, the start of the epoch, until a from-date is picked; the
            // upper bound is today.
            datePicker.setMinDate(fromDateMillis);
            datePicker.setMaxDate(c.getTimeInMillis());

            return datePickerDialog;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(000);
            cal.set(year, month + 1, day, 0, 0, 0);
            Date chosenDate = cal.getTime();

            DateFormat df_medium_us = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);
            String df_medium_us_str = df_medium_us.format(chosenDate);

            // Same two-step write as the from-date picker; no millisecond value is kept for the
            // to-date.
            toDateField.setText((month + 1) + " " + day + " " + year);
            toDate = toDateField.getText().toString();
            toDateField.setText(day + "/" + (month + 1) + "/" + year);
        }
    }

    /**
     * Uses the activity's framework fragment manager because these pickers extend
     * android.app.DialogFragment rather than the androidx one.
     */
    public void showFromDatePicker() {
        DialogFragment newFragment = new FromDatePickerFragment();
        newFragment.show(hostActivity.getFragmentManager(), "Date Picker");
    }

    public void showToDatePicker() {
        DialogFragment newFragment = new ToDatePickerFragment();
        newFragment.show(hostActivity.getFragmentManager(), "Date Picker");
    }

    /**
     * Called by pull-to-refresh, by CancelCallback after a saved update and by onActivityResult.
     * It resets to the first page only when rows are held. Clearing the recycled view pool stops
     * stale row views from being reused.
     */
    @Override
    public void onRefresh() {
        if (rechargeList.size() != 0) {
            rechargeList.clear();
            offset = 0;
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        fetchRechargeRequests();
    }

    /**
     * The recharge form needs a fresh balance, so the tap only starts the balance request, and the
     * form opens from its reply.
     */
    private void onAddRechargeClicked(View view) {
        fetchWalletBalance();
    }
}
