/*
 * Lists the signed-in user's rejected wallet recharge requests ten rows at a time, and lets the
 * user filter that list or start a new recharge. loadRejectedRequests builds a search request from
 * the filter fields, the static date strings and pageStart, then appends the decoded rows to
 * rechargeRequests, which RejectedRequestAdapter renders. Scrolling near the end of the list
 * raises pageStart by 10 and loads again while canLoadMore is set. Refresh, Search and Clear first
 * empty the list and reset pageStart to 0. The add button fetches the wallet balance, shows a
 * recharge form, and starts one of two activities; an OK result from either one triggers a
 * refresh.
 */
package in.EvriVio.FreightIndia.ManageWallet;

import android.widget.Toast;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.broker.ShipmentData;

import com.android.volley.NoConnectionError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.session.PrefsManager;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import dialog.AlertDialogBuilder;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.AppUtil;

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
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletRechargeRequestRejected extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * These fields are static so that the static date picker fragments can write into the filter
     * dialog's date inputs. FilterDialog.onCreate assigns them, and the pickers are opened only
     * from that dialog's touch listeners, so the dialog is always created before a picker uses
     * them.
     */
    public static EditText fromDateField, toDateField;
    /**
     * Date bounds sent with every search, stored as text in the "MM dd yyyy" pattern, for example
     * "3 5" followed by the year. They are null until a picker sets them, and Clear sets them back
     * to null. Because they are static, their values outlive any single fragment instance.
     */
    public static String fromDate, toDate;
    /**
     * Epoch milliseconds of the chosen from date, parsed in FromDatePickerFragment.onDateSet.
     * ToDatePickerFragment uses it as the earliest selectable day. It stays 0 until a from date is
     * picked, and Clear does not reset it.
     */
    public static long fromDateMillis;
    ProgressBar progressBar;
    ProgressDialog progressDialog;
    LinearLayout resultsLayout;
    TextView noCountView;
    SwipeRefreshLayout swipeRefreshLayout;
    View rootView;
    FloatingActionButton addRechargeButton;
    FloatingActionButton filterButton;
    FilterDialog filterDialog;
    /**
     * Scroll bookkeeping rewritten on every onScrolled call. visibleItemCount holds the
     * RecyclerView child count, firstVisibleItem holds the total item count and lastVisibleItem
     * holds the first visible position.
     */
    int visibleItemCount;
    int firstVisibleItem;
    int lastVisibleItem;
    LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private RejectedRequestAdapter adapter;
    /**
     * The adapter is given this same list object. Clearing it and then calling
     * notifyDataSetChanged therefore empties the screen without building a new adapter.
     */
    List<ShipmentData> rechargeRequests = new ArrayList<>();

    /**
     * Text filters kept between openings of the filter dialog. Search copies them from its inputs
     * and Clear resets them to empty strings. Every load sends them as they are at that moment.
     */
    String requestIdFilter = "", amountFilter = "";
    /**
     * Spinner position of the payment type filter. The dialog's spinner listener writes it on
     * every change, and Clear resets it to 0.
     */
    int paymentTypeFilter = 0;

    /**
     * Balance text taken from TotalAmount in the balance response. showRechargeDialog parses it
     * with Double.parseDouble.
     */
    String availableBalance = "0";

    /**
     * Set to the list size at the moment the scroll listener asks for another page.
     */
    int loadedCount = 0;
    /**
     * Gates scroll-triggered paging. It is cleared as soon as a page is requested, and the
     * response handler sets it again only when more rows remain on the server.
     */
    boolean canLoadMore = false;
    /**
     * Row offset of the page to request. It grows by 10 per scroll load, so after two scroll loads
     * it is 20. Refresh, Search and Clear reset it to 0 when the list has rows.
     */
    int pageStart = 0;
    /**
     * Host activity captured in onCreateView. The network callbacks use it for dialogs, toasts,
     * logout and finishing the screen.
     */
    Activity activity = null;

    /**
     * Inflates the list layout, creates the shared prefs holder if needed, and starts the first
     * page load. It then wires the two floating buttons and the paging scroll listener. The first
     * load is sent before layoutManager is assigned. This works because Retrofit delivers the
     * enqueued response on a later main-thread pass, after this method has returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.submited_wallet_recharge_request, container, false);
        activity = getActivity();
        // Every request in this class reads the login id and last login time from AppUtil.prefs,
        // so it must exist before loadRejectedRequests runs.
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(activity);
        }

        noCountView = (TextView) rootView.findViewById(R.id.noCount);
        resultsLayout = (LinearLayout) rootView.findViewById(R.id.and);
        this.recyclerView = rootView.findViewById(R.id.loadboardListView);
        this.progressBar = rootView.findViewById(R.id.progress_bar);

        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The posted call runs on a later main-thread pass, after loadRejectedRequests below has
        // switched the refresh indicator on. refreshDone then switches the indicator off and
        // empties the list.
        swipeRefreshLayout.post(this::refreshDone);

        // Start the first load at offset 0.
        pageStart = 0;
        loadRejectedRequests();

        addRechargeButton = rootView.findViewById(R.id.fabAddRecharge);
        addRechargeButton.setOnClickListener(this::onAddRechargeClicked);
        filterButton = rootView.findViewById(R.id.fab_filter);
        filterButton.setOnClickListener(this::showFilterDialog);
        pageStart = 0;

        // Created here but attached to the RecyclerView only inside the response loop, together
        // with each new adapter.
        layoutManager = new LinearLayoutManager(getActivity());
        // Loads the next page of 10 once the list is scrolled near its end
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView,
                                   int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = WalletRechargeRequestRejected.this.recyclerView.getChildCount();
                firstVisibleItem = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Requests more rows when the items not yet on screen number no more than the
                // first visible position. For example, with 10 items loaded, 6 children on screen
                // and first visible position 4, the test is 10 - 6 = 4 <= 4, so the page at offset
                // 10 is requested.
                if (canLoadMore && ((firstVisibleItem - visibleItemCount)
                        <= lastVisibleItem)) {
                    pageStart = pageStart + 10;
                    loadRejectedRequests();
                    loadedCount = rechargeRequests.size();
                    // Cleared right away so that further scroll events do not send duplicate
                    // requests before the response decides whether more rows exist.
                    canLoadMore = false;
                }
            }
        });
        return rootView;
    }

    /**
     * Sets the host activity's title each time this fragment's view is created.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requireActivity().setTitle("Recharge Request");
    }

    /**
     * Pull-to-refresh handler, also called by onActivityResult after a successful recharge screen.
     * The list is emptied, the offset reset and recycled views dropped only when rows exist. With
     * an empty list pageStart keeps its current value. It then reloads with the current filters.
     */
    @Override
    public void onRefresh() {
        if (rechargeRequests.size() != 0) {
            this.rechargeRequests.clear();
            this.pageStart = 0;
            this.recyclerView.getRecycledViewPool().clear();
            // The adapter is non-null here, because rows are only ever added inside the response
            // loop that also creates the adapter.
            this.adapter.notifyDataSetChanged();
        }
        loadRejectedRequests();
    }

    /**
     * Stops the refresh indicator and empties the shared row list.
     */
    private void refreshDone() {
        swipeRefreshLayout.setRefreshing(false);
        rechargeRequests.clear();
    }

    /**
     * Opens the filter dialog and then widens it to full screen width. The attributes are copied
     * from the window after show(), so that only width and height change.
     */
    private void showFilterDialog(View view) {
        filterDialog = new FilterDialog(getContext());
        filterDialog.setTitle("Forgot Password");
        filterDialog.show();
        Window window = filterDialog.getWindow();
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();

        wlp.copyFrom(window.getAttributes());
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        window.setAttributes(wlp);
    }

    private void onAddRechargeClicked(View v) {
        loadAvailableBalance();
    }

    /**
     * Shows the shared progress dialog and posts the user's login id and last login time to the
     * balance endpoint. On a valid, authorised reply it stores TotalAmount and opens the recharge
     * form. Each error dialog it raises offers a retry that calls this method again.
     */
    private void loadAvailableBalance() {
        // One ProgressDialog serves both this method and loadRejectedRequests. It is created on
        // first use and reused afterwards.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        ApiRequestBuilder builder = new ApiRequestBuilder();
        String loginId = AppUtil.prefs.getLoginId();
        String tempId = AppUtil.prefs.getLastLoginTime();
        JsonObject dataObject = builder.buildUserAuthRequest(loginId, tempId);

        ApiClient.getInstance()
                .createService(ApiService.class)
                .request(ConfigForAPIURL.walletBalanceByLoginId, dataObject)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable e) {
                        // The progress dialog is dismissed only when it reports no owner activity
                        // and is currently showing.
                        if (progressDialog.getOwnerActivity() == null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        // Once the fragment is detached, getString would throw because no context
                        // is left, so the handler stops after the progress dialog is dismissed.
                        if (!isAdded()) return;
                        // The failure type picks the header and message: timeout, no connection,
                        // other I/O error, or a generic error that shows the exception text. In
                        // each case the positive button finishes the activity and the negative
                        // button retries the balance fetch, then dismisses the dialog.
                        if (e instanceof SocketTimeoutException) {
                            final AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                            builder.setHeaderText("Connection Timeout");
                            builder.setMessage(getString(R.string.error_msg));
                            builder.setPositiveButton(getString(R.string.ok));
                            builder.setNegativeButton(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finish();
                                }
                            });
                            builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadAvailableBalance();
                                    builder.dismissAnimated();
                                }
                            });
                            builder.show();
                        } else if (e instanceof NoConnectionError) {
                            final AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                            builder.setHeaderText("Check your internet connection");
                            builder.setMessage(getString(R.string.internet_error_msg));
                            builder.setPositiveButton(getString(R.string.ok));
                            builder.setNegativeButton(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finish();
                                }
                            });
                            builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadAvailableBalance();
                                    builder.dismissAnimated();
                                }
                            });
                            builder.show();
                        } else if (e instanceof IOException) {
                            final AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                            builder.setHeaderText("Check your internet connection");
                            builder.setMessage(getString(R.string.internet_error_msg));
                            builder.setPositiveButton(getString(R.string.ok));
                            builder.setNegativeButton(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finish();
                                }
                            });
                            builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadAvailableBalance();
                                    builder.dismissAnimated();
                                }
                            });
                            builder.show();
                        } else {
                            // A cancelled call is only logged, and no dialog is shown.
                            if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                System.out.println("Network Error :: " + e.getLocalizedMessage());
                                final AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                                builder.setHeaderText("Network Error : " + e.getLocalizedMessage());
                                builder.setMessage(getString(R.string.error_msg));
                                builder.setPositiveButton(getString(R.string.ok));
                                builder.setNegativeButton(getString(R.string.cancel));
                                builder.showCancelButton(true);
                                builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        activity.finish();
                                    }
                                });
                                builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        loadAvailableBalance();
                                        builder.dismissAnimated();
                                    }
                                });
                                builder.show();
                            }
                        }
                    }

                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (progressDialog.getOwnerActivity() == null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        if (!isAdded()) return;
                        JsonObject resObjct = response.body();

                        // Only HTTP 200 bodies are decoded. decryptResponse turns the body into a
                        // JSONObject. If IsValid is false, the server's Message is shown as a
                        // toast. If IsAuthorisedUser is false, the user is logged out and every
                        // activity in the task is finished.
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(resObjct);
                                boolean isValid = jsonObject.getBoolean("IsValid");

                                if (isValid) {
                                    boolean isAuthorisedUser = jsonObject.getBoolean("IsAuthorisedUser");

                                    if (isAuthorisedUser) {
                                        availableBalance = jsonObject.getString("TotalAmount");
                                        showRechargeDialog();
                                    } else {
                                        AppUtil.logoutUser(activity);
                                        activity.finishAffinity();
                                        Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                    }

                                } else {
                                    Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Any other status opens a blocking dialog titled with the reason
                            // phrase and the code, for example "Not Found - 404". OK retries the
                            // fetch, and Cancel finishes the activity. The dialog cannot be
                            // cancelled or closed by an outside touch, so the user must pick one
                            // of the two buttons.
                            final Dialog dialog = new Dialog(activity);
                            // Feature id 1 is Window.FEATURE_NO_TITLE.
                            dialog.requestWindowFeature(1);
                            dialog.setContentView(R.layout.dialog_demo);
                            TextView textView = dialog.findViewById(R.id.dialog_info);
                            TextView titleView = dialog.findViewById(R.id.header);
                            titleView.setText(response.message() + " - " + response.code());
                            textView.setText(getString(R.string.error_msg));
                            Button ok = dialog.findViewById(R.id.dialog_ok);
                            ok.setOnClickListener(view -> retryAndDismiss(dialog, view));
                            Button no = dialog.findViewById(R.id.dialog_cancel);
                            no.setOnClickListener(this::onExitClicked);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    }

                    // Helpers of the anonymous callback. The retry re-runs the whole fetch,
                    // progress dialog included, before closing the error dialog.
                    private void retryAndDismiss(Dialog dialog, View view) {
                        loadAvailableBalance();
                        dialog.dismiss();
                    }

                    private void onExitClicked(View view) {
                        activity.finish();
                    }
                });
    }

    /**
     * Builds the recharge form with a transparent window background and shows the balance fetched
     * by loadAvailableBalance. It is reached only from the balance response, after the isAdded
     * check, so requireActivity has an activity to return. Tapping outside the form does not close
     * it.
     */
    private void showRechargeDialog() {
        final Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_recharge_payment);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView availableBalanceView = dialog.findViewById(R.id.availableBalance);
        // The "##.##" pattern keeps at most two decimals and drops trailing zeros. "1500.50" shows
        // as 1500.5, and "250" shows as 250.
        DecimalFormat decimalFormat = new DecimalFormat("##.##");
        availableBalanceView.setText("Available Balance ₹ " + decimalFormat.format(Double.parseDouble(availableBalance)));
        final MaterialEditText remark = dialog.findViewById(R.id.remark);
        // The remark is capped at 50 characters and also passes through
        // AppUtil.CharacterInputFilter.
        remark.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(50),
                new AppUtil.CharacterInputFilter()
        });
        final MaterialEditText amount = dialog.findViewById(R.id.amount);
        final Spinner paymentType = dialog.findViewById(R.id.paymentType);
        final TextView paymentError = dialog.findViewById(R.id.paymentError);
        final Button submit = dialog.findViewById(R.id.btnSubmit);
        // Submit validates the form and closes it only when the input passes.
        submit.setOnClickListener(view ->
                validateAndProceed(amount, paymentType, paymentError, remark, dialog, view));

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Runs every check before deciding, so the amount error and the payment error can show
     * together. The form is closed only when both pass.
     */
    private void validateAndProceed(MaterialEditText amount, Spinner paymentType, TextView paymentError, MaterialEditText remark, Dialog dialog, View view) {
        boolean error = false;

        if (TextUtils.isEmpty(Objects.requireNonNull(amount.getText()).toString())) {
            amount.setError("Please provide recharge amount.");
            error = true;
        } else if (Integer.parseInt(amount.getText().toString()) < 100) {
            amount.setError("Amount should be greater than 100.");
            error = true;
        }

        // Spinner position 0 counts as no payment option chosen. Any later position hides the
        // error text again.
        if (paymentType.getSelectedItemPosition() == 0) {
            paymentError.setVisibility(View.VISIBLE);
            paymentError.setText("Select payment option.");
            paymentError.setTextSize(12);
            error = true;
        } else if (paymentType.getSelectedItemPosition() > 0) {
            paymentError.setVisibility(View.GONE);
        }

        // Amount text, spinner position and remark travel as extras. The request codes are matched
        // again in onActivityResult.
        if (!error) {
            // Position 7 opens the online payment screen with request code 213. Every other
            // option goes to AddWalletRechargeRequest with request code 212.
            if (paymentType.getSelectedItemPosition() == 7) {
                Intent intent = new Intent(getActivity(), EasebuzzOnlinePaymentActivity.class);
                intent.putExtra("TotalAmount", amount.getText().toString());
                intent.putExtra("PaymentType", paymentType.getSelectedItemPosition());
                intent.putExtra("Remark", Objects.requireNonNull(remark.getText()).toString());
                startActivityForResult(intent, 213);
                dialog.dismiss();
            } else {
                Intent intent = new Intent(getActivity(), AddWalletRechargeRequest.class);
                intent.putExtra("TotalAmount", amount.getText().toString());
                intent.putExtra("PaymentType", paymentType.getSelectedItemPosition());
                intent.putExtra("Remark", Objects.requireNonNull(remark.getText()).toString());
                startActivityForResult(intent, 212);
                dialog.dismiss();
            }
        }
    }

    /**
     * Switches on the refresh indicator and the shared progress dialog, then posts a search for
     * one page of requests. The page uses a fixed status of 2, the current filters, pageStart as
     * the offset and 10 as the page size. On success it appends the rows and updates the tab label
     * and the paging flag. Every error dialog offers a retry that calls this method again.
     */
    private void loadRejectedRequests() {
        swipeRefreshLayout.setRefreshing(true);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        ApiRequestBuilder builder = new ApiRequestBuilder();
        String loginId = AppUtil.prefs.getLoginId();
        String requestId = requestIdFilter;
        int status = 2;
        int paymentType = paymentTypeFilter;
        String amount = amountFilter;
        // These locals copy the static date bounds at send time, so the request carries whatever
        // the pickers or Clear last stored.
        String fromDate = WalletRechargeRequestRejected.fromDate;
        String toDate = WalletRechargeRequestRejected.toDate;
        String userId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        // The login id fills both the first slot and the user id slot, and slots this list does
        // not use are passed as null.
        JsonObject dataObject = builder.buildUserSearchRequest(loginId, requestId, null, paymentType,
                null, null, status, null, amount, null, null, fromDate, toDate,
                null, null, userId, lastLoginTime, this.pageStart, 10);

        ApiClient.getInstance()
                .createService(ApiService.class)
                .request(ConfigForAPIURL.allWalletRechargeRequest, dataObject)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable e) {
                        // Both callbacks stop the refresh indicator before the isAdded check, so
                        // the indicator is switched off even when the fragment has left.
                        swipeRefreshLayout.setRefreshing(false);
                        if (progressDialog.getOwnerActivity() == null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        if (!isAdded()) return;
                        // Same error dialogs as in loadAvailableBalance, except that the retry
                        // button reloads this page of requests.
                        if (e instanceof SocketTimeoutException) {
                            final AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                            builder.setHeaderText("Connection Timeout");
                            builder.setMessage(getString(R.string.error_msg));
                            builder.setPositiveButton(getString(R.string.ok));
                            builder.setNegativeButton(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finish();
                                }
                            });
                            builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadRejectedRequests();
                                    builder.dismissAnimated();
                                }
                            });
                            builder.show();
                        } else if (e instanceof NoConnectionError) {
                            final AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                            builder.setHeaderText("Check your internet connection");
                            builder.setMessage(getString(R.string.internet_error_msg));
                            builder.setPositiveButton(getString(R.string.ok));
                            builder.setNegativeButton(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finish();
                                }
                            });
                            builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadRejectedRequests();
                                    builder.dismissAnimated();
                                }
                            });
                            builder.show();
                        } else if (e instanceof IOException) {
                            final AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                            builder.setHeaderText("Check your internet connection");
                            builder.setMessage(getString(R.string.internet_error_msg));
                            builder.setPositiveButton(getString(R.string.ok));
                            builder.setNegativeButton(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finish();
                                }
                            });
                            builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadRejectedRequests();
                                    builder.dismissAnimated();
                                }
                            });
                            builder.show();
                        } else {
                            // A cancelled call is only logged, and no dialog is shown.
                            if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                System.out.println("Network Error :: " + e.getLocalizedMessage());
                                final AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                                builder.setHeaderText("Network Error : " + e.getLocalizedMessage());
                                builder.setMessage(getString(R.string.error_msg));
                                builder.setPositiveButton(getString(R.string.ok));
                                builder.setNegativeButton(getString(R.string.cancel));
                                builder.showCancelButton(true);
                                builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        activity.finish();
                                    }
                                });
                                builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        loadRejectedRequests();
                                        builder.dismissAnimated();
                                    }
                                });
                                builder.show();
                            }
                        }
                    }

                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (progressDialog.getOwnerActivity() == null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        if (!isAdded()) return;
                        JsonObject resObjct = response.body();

                        // Only HTTP 200 bodies are decoded. Invalid replies show Message as a
                        // toast. Unauthorised replies log the user out and finish every activity
                        // in the task.
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(resObjct);
                                boolean isValid = jsonObject.getBoolean("IsValid");

                                if (isValid) {
                                    boolean isAuthorisedUser = jsonObject.getBoolean("IsAuthorisedUser");

                                    if (isAuthorisedUser) {
                                        // The Rejected tab, at index 2, shows the server's total
                                        // across all pages. TotalCount 23 produces "Rejected
                                        // (23)".
                                        ManageRechargeRequest.setTabLabel(2, "Rejected (" + jsonObject.getString("TotalCount") + ")");
                                        // RechargeRequest arrives as a string that holds a JSON
                                        // array, so it is read with getString and then parsed.
                                        JSONArray jsonArray = new JSONArray(jsonObject.getString("RechargeRequest"));

                                        // A total of 0 shows the empty-state view and hides the
                                        // list. In that case no rows are added and canLoadMore
                                        // keeps its value.
                                        if (jsonObject.getInt("TotalCount") != 0) {
                                            noCountView.setVisibility(View.GONE);
                                            resultsLayout.setVisibility(View.VISIBLE);

                                            // org.json's getString turns a JSON null into the text
                                            // "null", so these string fields are never Java null.
                                            // A missing key throws JSONException, which ends the
                                            // loop; rows already added stay in the list.
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject data = jsonArray.getJSONObject(i);
                                                // This local shares its name with the list field, so
                                                // the list is reached through
                                                // WalletRechargeRequestRejected.this.
                                                ShipmentData rechargeRequests = new ShipmentData();
                                                rechargeRequests.id = data.getString("Id");
                                                rechargeRequests.paymentType = data.getInt("PaymentType");
                                                rechargeRequests.approvedByName = data.getString("ApprovedByName");
                                                rechargeRequests.approvedRemark = data.getString("ApprovedRemark");
                                                rechargeRequests.rechargeAmount = data.getString("RechargeAmount");
                                                rechargeRequests.approvedDt = data.getString("ApprovedDt");
                                                rechargeRequests.addedDt = data.getString("AddedDt");
                                                rechargeRequests.paymentProofPath = data.getString("PaymentProofPath");
                                                rechargeRequests.modifiedDt = data.getString("ModifiedDt");
                                                rechargeRequests.fullName = data.getString("FullName");
                                                rechargeRequests.remark = data.getString("Remark");

                                                WalletRechargeRequestRejected.this.rechargeRequests.add(rechargeRequests);
                                                // A new adapter over the same shared list, together
                                                // with the layout manager, is set on every pass. The
                                                // one from the last row is the one that stays
                                                // attached.
                                                adapter = new RejectedRequestAdapter(getActivity(), WalletRechargeRequestRejected.this.rechargeRequests);
                                                recyclerView.setAdapter(adapter);
                                                recyclerView.setLayoutManager(layoutManager);
                                            }
                                            // Set only when this page brought rows and fewer rows
                                            // than TotalCount have been loaded, which re-opens
                                            // paging for the next scroll.
                                            canLoadMore = jsonArray.length() != 0 && rechargeRequests.size() < jsonObject.getInt("TotalCount");
                                            // Keeps the view at the seam between pages. After the
                                            // second page, pageStart is 10, so position 9, the
                                            // last row of the earlier page, is scrolled into view.
                                            recyclerView.scrollToPosition(pageStart - 1);
                                        } else {
                                            noCountView.setVisibility(View.VISIBLE);
                                            resultsLayout.setVisibility(View.GONE);
                                        }
                                    } else {
                                        AppUtil.logoutUser(activity);
                                        Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                        activity.finishAffinity();
                                    }
                                } else {
                                    // Shown when IsValid is false; no rows are changed.
                                    Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            // Any status other than 200 opens a blocking dialog titled with the
                            // reason phrase and the code. OK reloads this page, and Cancel
                            // finishes the activity.
                            final Dialog dialog = new Dialog(activity);
                            dialog.requestWindowFeature(1);
                            dialog.setContentView(R.layout.dialog_demo);
                            TextView textView = dialog.findViewById(R.id.dialog_info);
                            TextView titleView = dialog.findViewById(R.id.header);
                            titleView.setText(response.message() + " - " + response.code());
                            textView.setText(getString(R.string.error_msg));
                            Button ok = dialog.findViewById(R.id.dialog_ok);
                            ok.setOnClickListener(view -> retryAndDismiss(dialog, view));
                            Button no = dialog.findViewById(R.id.dialog_cancel);
                            no.setOnClickListener(this::onExitClicked);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    }

                    // Helpers of the anonymous callback. The retry resends the same page with the
                    // current offset and filters.
                    private void retryAndDismiss(Dialog dialog, View view) {
                        loadRejectedRequests();
                        dialog.dismiss();
                    }

                    private void onExitClicked(View view) {
                        activity.finish();
                    }
                });
    }

    /**
     * Opens the from-date picker through the activity's platform fragment manager, because the
     * picker extends android.app.DialogFragment.
     */
    public void showFromDatePicker() {
        DialogFragment dialogFragment = new FromDatePickerFragment();
        dialogFragment.show(activity.getFragmentManager(), "Date Picker");
    }

    /**
     * Opens the to-date picker. Its earliest selectable day comes from fromDateMillis.
     */
    public void showToDatePicker() {
        DialogFragment dialogFragment = new ToDatePickerFragment();
        dialogFragment.show(activity.getFragmentManager(), "Date Picker");
    }

    /**
     * Codes 212 and 213 are the two launches made in validateAndProceed. Either one returning
     * RESULT_OK reloads the list through onRefresh, and any other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 212) {
            if (resultCode == Activity.RESULT_OK) {
                onRefresh();
            }
        } else if (requestCode == 213) {
            if (resultCode == Activity.RESULT_OK) {
                onRefresh();
            }
        }
    }

    /**
     * Binds rejected request rows to cards. It holds the fragment's list object itself, so changes
     * to that list show after a notify call.
     */
    private static class RejectedRequestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final LayoutInflater inflater;
        List<ShipmentData> items;

        public RejectedRequestAdapter(Context context, List<ShipmentData> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        /**
         * Each text field falls back when its value is null, empty or the literal text "null",
         * which is how a JSON null arrives from getString.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RejectedRequestViewHolder viewHolder = (RejectedRequestViewHolder) holder;
            // Non-empty ids are left-padded with spaces to at least four characters, and every
            // space is then turned into 0. So "7" becomes "LS0007" and "12345" becomes "LS12345".
            if (items.get(position).id != null) {
                if (items.get(position).id.isEmpty() ||
                        items.get(position).id.equals("null")) {
                    viewHolder.rechargeIdView.setText("Not Available");
                } else {
                    viewHolder.rechargeIdView.setText("LS" + String.format("%4s",
                            items.get(position).id).replaceAll(" ", "0"));
                }
            } else {
                viewHolder.rechargeIdView.setText("Not Available");
            }

            // The added date is formatted by AppUtil.formatDateTimeUtcShort.
            if (items.get(position).addedDt != null) {
                if (items.get(position).addedDt.isEmpty() ||
                        items.get(position).addedDt.equals("null")) {
                    viewHolder.addedDateView.setText("Not Available");
                } else {
                    viewHolder.addedDateView.setText(AppUtil.formatDateTimeUtcShort(items.get(position).addedDt));
                }
            } else {
                viewHolder.addedDateView.setText("Not Available");
            }

            // When no approval date is present, the rejected date falls back to modifiedDt and is
            // formatted the same way.
            if (items.get(position).approvedDt != null) {
                if (items.get(position).approvedDt.isEmpty() ||
                        items.get(position).approvedDt.equals("null")) {
                    viewHolder.rejectedDateView.setText(AppUtil.formatDateTimeUtcShort(items.get(position).modifiedDt));
                } else {
                    viewHolder.rejectedDateView.setText(AppUtil.formatDateTimeUtcShort(items.get(position).approvedDt));
                }
            } else {
                viewHolder.rejectedDateView.setText(AppUtil.formatDateTimeUtcShort(items.get(position).modifiedDt));
            }

            if (items.get(position).rechargeAmount != null) {
                if (items.get(position).rechargeAmount.isEmpty() ||
                        items.get(position).rechargeAmount.equals("null")) {
                    viewHolder.amountView.setText("Not Available");
                } else {
                    viewHolder.amountView.setText(items.get(position).rechargeAmount);
                }
            } else {
                viewHolder.amountView.setText("Not Available");
            }

            // approvedRemark is dereferenced without a null check. The response handler fills it
            // through getString, which never returns null. The user's own remark is shown when no
            // reviewer remark was given.
            if (!items.get(position).approvedRemark.trim().isEmpty() && !items.get(position).approvedRemark.trim().equals("null")) {
                viewHolder.remarkView.setText(items.get(position).approvedRemark);
            } else {
                viewHolder.remarkView.setText(items.get(position).remark);
            }

            // Shows the reviewer's name when present, and otherwise the request owner's full name.
            if (!items.get(position).approvedByName.trim().isEmpty() && !items.get(position).approvedByName.trim().equals("null")) {
                viewHolder.rejectedByView.setText(items.get(position).approvedByName);
            } else {
                viewHolder.rejectedByView.setText(items.get(position).fullName);
            }

            // Payment codes 0 to 6 map to labels. Any other code shows "NA".
            if (items.get(position).paymentType == 0) {
                viewHolder.paymentTypeView.setText("NA");
            } else if (items.get(position).paymentType == 1) {
                viewHolder.paymentTypeView.setText("Paytm");
            } else if (items.get(position).paymentType == 2) {
                viewHolder.paymentTypeView.setText("NEFT");
            } else if (items.get(position).paymentType == 3) {
                viewHolder.paymentTypeView.setText("Cash");
            } else if (items.get(position).paymentType == 4) {
                viewHolder.paymentTypeView.setText("Cheque");
            } else if (items.get(position).paymentType == 5) {
                viewHolder.paymentTypeView.setText("RTGS");
            } else if (items.get(position).paymentType == 6) {
                viewHolder.paymentTypeView.setText("IMPS");
            } else {
                viewHolder.paymentTypeView.setText("NA");
            }
        }

        /**
         * Inflates one card from view_rejected_wallet_recharge_request without attaching it,
         * because the RecyclerView adds it itself.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.view_rejected_wallet_recharge_request, parent, false);
            return new RejectedRequestViewHolder(view);
        }

        /**
         * Counts the shared list directly, so a clear followed by notifyDataSetChanged shows zero
         * rows.
         */
        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Caches the card's text views once, so binding does not search the layout again.
         */
        static class RejectedRequestViewHolder extends RecyclerView.ViewHolder {

            TextView rechargeIdView;
            TextView amountView;
            TextView paymentTypeView;
            TextView rejectedByView;
            TextView remarkView;
            TextView rejectedDateView;
            TextView addedDateView;
            CardView cardView;

            public RejectedRequestViewHolder(View itemView) {
                super(itemView);
                rechargeIdView = itemView.findViewById(R.id.rechargeId);
                amountView = itemView.findViewById(R.id.recharge_amount);
                paymentTypeView = itemView.findViewById(R.id.payment_type);
                rejectedByView = itemView.findViewById(R.id.rejected_by);
                remarkView = itemView.findViewById(R.id.remark);
                rejectedDateView = itemView.findViewById(R.id.rejected_date);
                addedDateView = itemView.findViewById(R.id.addedDt);
                cardView = itemView.findViewById(R.id.card);
            }
        }
    }

    /**
     * From-date picker that opens on today and allows no later day. The chosen date is written to
     * the static fromDate and fromDateMillis, which the filter dialog and the to-date picker read.
     */
    public static class FromDatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dpd = new DatePickerDialog(getActivity(), R.style.CalendarDatePickerDialog, this, year, month, day);
            DatePicker datePicker = dpd.getDatePicker();
            datePicker.setMaxDate(c.getTimeInMillis());
            return dpd;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(0);
            c.set(year, month + 1, day, 0, 0, 0);
            // The server form is month, day and year without zero padding. Month index 2 and day 5
            // give "3 5" followed by the year. The displayed field then becomes "5/3" followed by
            // the year.
            String myDate = (month + 1) + " " + day + " " + year;
            fromDateField.setText(myDate);
            // The static string is read back from the field before the next line replaces the
            // field's text with the display form.
            WalletRechargeRequestRejected.fromDate = fromDateField.getText().toString();
            myDate = day + "/" + (month + 1) + "/" + year;
            fromDateField.setText(myDate);
            // A lenient default SimpleDateFormat also accepts single-digit month and day. The
            // result is midnight in the device's default time zone, which becomes the earliest day
            // the to-date picker allows.
            SimpleDateFormat formatter = new SimpleDateFormat("MM dd yyyy");
            Date date;
            try {
                date = formatter.parse(WalletRechargeRequestRejected.fromDate);
                fromDateMillis = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * To-date picker that allows days from fromDateMillis up to today. It stores only the text
     * form in toDate, in the same unpadded month, day and year order, and then shows the
     * day/month/year form in the field.
     */
    public static class ToDatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dpd = new DatePickerDialog(getActivity(), R.style.CalendarDatePickerDialog, this, year, month, day);
            DatePicker datePicker = dpd.getDatePicker();
            datePicker.setMinDate(fromDateMillis);
            datePicker.setMaxDate(c.getTimeInMillis());
            return dpd;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(0);
            c.set(year, month + 1, day, 0, 0, 0);
            String myDate = (month + 1) + " " + day + " " + year;
            toDateField.setText(myDate);
            // Read back before the display form overwrites the field, as in the from picker.
            WalletRechargeRequestRejected.toDate = toDateField.getText().toString();
            myDate = day + "/" + (month + 1) + "/" + year;
            toDateField.setText(myDate);
        }
    }

    /**
     * Inner class, so it reads and writes the fragment's filter fields and list directly. onCreate
     * fills the inputs from the current filters and the static date strings, then wires Search,
     * Clear and the date fields.
     */
    private class FilterDialog extends Dialog {
        Context context;
        MaterialEditText requestIdInput, amountInput;
        Spinner paymentTypeSpinner;
        Button clearButton, searchButton;

        public FilterDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.manage_rejected_recharge_request_filter);
            paymentTypeSpinner = findViewById(R.id.paymentType);
            // The spinner listener writes paymentTypeFilter on every change, even without Search.
            // Any later load, such as a pull-to-refresh, therefore uses the new value.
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
            // The text inputs reach the filters only on Search. Placing the cursor at the end lets
            // the user continue typing after the restored value.
            requestIdInput = findViewById(R.id.rechargeRequestId);
            requestIdInput.setText(requestIdFilter);
            requestIdInput.setSelection(Objects.requireNonNull(requestIdInput.getText()).length());
            amountInput = findViewById(R.id.et_recharge_amount);
            amountInput.setText(amountFilter);
            amountInput.setSelection(Objects.requireNonNull(amountInput.getText()).length());
            // Assigns the static fields that the date pickers write into.
            fromDateField = findViewById(R.id.fromDate);
            toDateField = findViewById(R.id.toDate);

            // A stored "MM dd yyyy" value is shown in the "d/M/yyyy" form, which matches what the
            // pickers display after a selection.
            if (fromDate != null) {
                DateFormat inputFormat = new SimpleDateFormat("MM dd yyyy");
                Date date = null;
                try {
                    date = inputFormat.parse(fromDate);
                    DateFormat outputFormat = new SimpleDateFormat("d/M/yyyy");
                    String outputText = outputFormat.format(date);
                    fromDateField.setText(outputText);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (toDate != null) {
                DateFormat inputFormat = new SimpleDateFormat("MM dd yyyy");
                Date date = null;
                try {
                    date = inputFormat.parse(toDate);
                    DateFormat outputFormat = new SimpleDateFormat("d/M/yyyy");
                    String outputText = outputFormat.format(date);
                    toDateField.setText(outputText);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            searchButton = findViewById(R.id.btnSearch);
            searchButton.setOnClickListener(this::onSearchClicked);
            clearButton = findViewById(R.id.btnClear);
            clearButton.setOnClickListener(this::onClearClicked);
            fromDateField.setOnTouchListener(this::onFromDateTouch);
            toDateField.setOnTouchListener(this::onToDateTouch);
        }

        /**
         * Copies the trimmed text filters, empties the list and resets the offset when rows exist,
         * then reloads and closes. The payment type and dates are already stored by the spinner
         * listener and the pickers.
         */
        private void onSearchClicked(View view) {
            WalletRechargeRequestRejected.this.requestIdFilter = requestIdInput.getText().toString().trim();
            WalletRechargeRequestRejected.this.amountFilter = amountInput.getText().toString().trim();

            if (rechargeRequests.size() != 0) {
                rechargeRequests.clear();
                WalletRechargeRequestRejected.this.pageStart = 0;
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadRejectedRequests();
            dismiss();
        }

        /**
         * Resets every filter, including the static date strings, so the next search sends null
         * dates. It then empties the list when it has rows, reloads the unfiltered first page and
         * closes the dialog.
         */
        private void onClearClicked(View view) {
            WalletRechargeRequestRejected.this.paymentTypeFilter = 0;
            paymentTypeSpinner.setSelection(0);
            WalletRechargeRequestRejected.this.requestIdFilter = "";
            WalletRechargeRequestRejected.this.amountFilter = "";
            requestIdInput.setText("");
            amountInput.setText("");
            fromDateField.setText("");
            fromDate = null;
            toDateField.setText("");
            toDate = null;

            if (rechargeRequests.size() != 0) {
                rechargeRequests.clear();
                WalletRechargeRequestRejected.this.pageStart = 0;
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadRejectedRequests();
            dismiss();
        }

        /**
         * Opens the picker only when the finger lifts, so one tap opens one picker. Returning
         * false leaves the event to the field's own handling.
         */
        private boolean onFromDateTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showFromDatePicker();
            }
            return false;
        }

        /**
         * Same as the from-date handler, but opens the to-date picker.
         */
        private boolean onToDateTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showToDatePicker();
            }
            return false;
        }
    }

    static {
        // Runs once when the class is initialized. System.loadLibrary throws UnsatisfiedLinkError
        // if "native-lib" is not packaged with the app.
        System.loadLibrary("native-lib");
    }
}
