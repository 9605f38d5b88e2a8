/*
 * Shows the logged-in user's wallet balance and a paged list of wallet transactions, fetched from
 * the server ten at a time and appended as the user scrolls. loadTransactions posts the login id,
 * last login time, pageOffset and pageSize. On success it writes the total into balanceText,
 * appends each entry to the shared transactions list and rebinds the nested adapter. The scroll
 * listener advances pageOffset and clears canLoadMore before each further request, and the
 * response sets the flag again only for a full page. Pull-to-refresh and a return from the
 * recharge screen clear the list and restart at offset zero, and failures open dialogs whose retry
 * reissues the same request.
 */
package in.EvriVio.FreightIndia.ManageWallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import android.widget.Toast;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import app.broker.ShipmentData;
import app.session.DigestUtil;
import app.session.PrefsManager;
import app.ui.ToastFactory;

import com.android.volley.NoConnectionError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.Activity.ManageCreditBasedPackages;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paging state is kept in plain fields that the network callbacks and the scroll listener read and
 * write directly, with no locking.
 */
public class ManageWalletTransactions extends Activity {
    private RecyclerView recyclerView;
    private TransactionListAdapter adapter;
    /**
     * Backing list for the adapter. Pages are appended in arrival order, and only refreshList and
     * reloadTransactions empty it.
     */
    List<ShipmentData> transactions = new ArrayList();
    SwipeRefreshLayout swipeRefresh;
    /**
     * Created lazily and shared by loadTransactions and the row payment check, so both show and
     * dismiss the same dialog object.
     */
    ProgressDialog progressDialog;
    LinearLayout contentLayout;
    TextView balanceText;
    FloatingActionButton rechargeFab;
    ImageButton backButton;
    /**
     * Written by the scroll listener on each scroll event and used only inside it, to test whether
     * the end of the list is near.
     */
    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    LinearLayoutManager layoutManager;
    /**
     * Index of the first transaction to request. It grows by pageSize for each scroll-triggered
     * page (0, then 10, then 20) and is set back to 0 on refresh.
     */
    int pageOffset = 0;
    int pageSize = 10;
    int lastLoadedCount = 0;
    /**
     * Starts false, so no scroll can request a page before the first response has arrived.
     */
    boolean canLoadMore = false;
    private static int pageIndex = 0;

    static {
        // Loads the native library when the class is first initialised; if the library cannot be
        // found, the class fails to initialise with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    /**
     * Requests one page starting at pageOffset and appends its rows. First load, refresh,
     * scrolling and every retry button all use this one loader, so callers must set pageOffset
     * before calling it.
     */
    private void loadTransactions(){
        swipeRefresh.setRefreshing(true);
        // The dialog is reused across calls, so a retry does not stack a second one on top.
        if (progressDialog == null){
            progressDialog = new ProgressDialog(ManageWalletTransactions.this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        // Both values come from the preferences manager that onCreate makes sure exists.
        String loginUserId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();

        // Build request body
        JsonObject requestBody = new ApiRequestBuilder().buildPagedRequest(loginUserId, lastLoginTime, pageOffset, pageSize);

        ApiService api = ApiClient.getClient().create(ApiService.class);
        // The call is asynchronous: this method returns at once, and the spinner and progress
        // dialog stay up until one of the two callbacks runs.
        Call<JsonObject> call = api.postRequest(ConfigForAPIURL.transactionDetailsByLoginId, requestBody);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Stops the pull-to-refresh spinner before any dialog opens, so the list does not
                // look busy behind the error.
                swipeRefresh.setRefreshing(false);
                if (progressDialog.getOwnerActivity() == null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // SocketTimeoutException is itself an IOException, so it must be tested first to
                // get the timeout title instead of the generic connection title.
                if (t instanceof SocketTimeoutException) {
                    final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(ManageWalletTransactions.this, 1);
                    alertDialogBuilder.setTitleText("Connection Timeout");
                    alertDialogBuilder.setContentText(getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    // Cancel calls finishAffinity, which closes this activity and the ones beneath
                    // it in the task, leaving this part of the app entirely.
                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // Retry reissues the request at the unchanged pageOffset, so a page
                            // whose scroll load failed is retried rather than skipped.
                            loadTransactions();
                            alertDialogBuilder.dismissDialog();
                        }
                    });
                    alertDialogBuilder.show();
                } else if (t instanceof NoConnectionError) {
                    final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(ManageWalletTransactions.this, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(getString(R.string.internet_error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadTransactions();
                            alertDialogBuilder.dismissDialog();
                        }
                    });
                    alertDialogBuilder.show();
                } else if (t instanceof IOException) {
                    final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(ManageWalletTransactions.this, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(getString(R.string.internet_error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadTransactions();
                            alertDialogBuilder.dismissDialog();
                        }
                    });
                    alertDialogBuilder.show();
                }  else if (call.isCanceled()) {
                    // Reached only for a cancelled call that matched none of the exception types
                    // above. It is logged, no dialog opens, and the screen stays as it is.
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Any other failure puts its message in the title and keeps the same cancel
                    // and retry behaviour as the branches above.
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    // In case of unknown error, show error dialog
                    final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(ManageWalletTransactions.this, 1);
                    alertDialogBuilder.setTitleText("Network Error : " + t.getLocalizedMessage());
                    alertDialogBuilder.setContentText(getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadTransactions();
                            alertDialogBuilder.dismissDialog();
                        }
                    });
                    alertDialogBuilder.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The dialog and spinner are cleared before the status code is checked, so they go
                // away for every response, including ones whose body later fails to parse.
                if (progressDialog.getOwnerActivity() == null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                swipeRefresh.setRefreshing(false);
                // The body is read before the status check but used only when the code is 200;
                // Retrofit gives null here for error responses.
                JsonObject responseObject = response.body();
                if (response.code() == 200) {
                    try {
                        // ApiRequestBuilder turns the wrapped body into a plain JSON object. A
                        // missing key here or in any entry throws JSONException, which skips the
                        // rest of this page.
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(responseObject);
                        // If IsValid is false, the server message is shown and the current list is
                        // kept. If IsAuthorisedUser is false, the user is logged out and the task
                        // is closed.
                        boolean isValid = jsonObject.getBoolean("IsValid");
                        if (isValid){
                            boolean isAuthorisedUser = jsonObject.getBoolean("IsAuthorisedUser");
                            if (isAuthorisedUser){
                                // The balance is overwritten on every page, so the value shown is
                                // the TotalAmount from the latest response.
                                balanceText.setText("\u20B9" + jsonObject.getString("TotalAmount"));
                                // TransactionList is read as a string and parsed into an array. An
                                // empty array adds no rows and, through the page-size rule below,
                                // stops further paging.
                                JSONArray array = new JSONArray(jsonObject.getString("TransactionList"));
                                // The content area becomes visible only after an authorised
                                // response arrives.
                                contentLayout.setVisibility(View.VISIBLE);
                                // Each entry becomes one ShipmentData. Every key listed must be
                                // present, and TransactionType must be numeric for getInt to
                                // succeed.
                                for (int i = 0; i < array.length(); i++){
                                    JSONObject object = array.getJSONObject(i);
                                    ShipmentData data = new ShipmentData();
                                    data.addedDate = object.getString("AddedDt");
                                    data.transactionType = object.getInt("TransactionType");
                                    data.id = object.getString("Id");
                                    data.orderId = object.getString("OrderId");
                                    data.amount = object.getString("Amount");
                                    data.transactionId = object.getString("TransactionId");
                                    data.onlinePaymentStatus = object.getString("OnlinePaymentStatus");
                                    // Rows are appended rather than replaced, so earlier pages
                                    // stay in place; with pageSize 10, the second page lands at
                                    // positions 10 to 19.
                                    transactions.add(data);
                                    // The adapter is first created here, once an item exists. This
                                    // is why the clearing methods touch the adapter only when the
                                    // list is non-empty.
                                    recyclerView = (RecyclerView) findViewById(R.id.loadboardListView);
                                    adapter = new TransactionListAdapter(ManageWalletTransactions.this, transactions);
                                    recyclerView.setLayoutManager(layoutManager);
                                    recyclerView.setAdapter(adapter);
                                    adapter.notifyItemInserted(transactions.size());
                                }
                                // This is set only when the page came back full, so a short or
                                // empty page ends paging. The scroll listener clears it when it requests the next
                                // page, so scrolling starts at most one page request at a time.
                                canLoadMore = array.length() >= pageSize;
                                // Brings the start of the new page into view. After the second
                                // request pageOffset is 10, so position 9, the last row of the
                                // first page, is scrolled to.
                                recyclerView.scrollToPosition(pageOffset-1);
                            } else {
                                // The user is logged out before the toast and finishAffinity, so
                                // the session is cleared before the screens close.
                                AppUtil.logoutUser(ManageWalletTransactions.this);
                                Toast.makeText(ManageWalletTransactions.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                finishAffinity();
                            }
                        } else {
                            // An invalid response only shows the message and leaves canLoadMore as
                            // it was. After a scroll request, which cleared the flag, no more
                            // pages load until a refresh.
                            Toast.makeText(ManageWalletTransactions.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        // A parse error is only printed. The dialog is already gone, and the list
                        // keeps the rows it had.
                        e.printStackTrace();
                    }
                } else {
                    // Any code other than 200 titles the dialog with the HTTP message and code,
                    // for example "Not Found - 404". Here cancel uses finish, which closes only
                    // this screen.
                    final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(ManageWalletTransactions.this, 1);
                    alertDialogBuilder.setTitleText(response.message() + " - " + response.code());
                    alertDialogBuilder.setContentText(getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finish();
                        }
                    });
                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadTransactions();
                            alertDialogBuilder.dismissDialog();
                        }
                    });
                    alertDialogBuilder.show();
                }
            }
        });
    }

    /**
     * Pull-to-refresh handler. When AppUtil.loaded is false, it empties the list, sets pageOffset
     * back to 0 and loads the first page again. When AppUtil.loaded is true, nothing is reloaded.
     */
    private void refreshList() {
        if (!AppUtil.loaded) {
            if (transactions.size() != 0) {
                transactions.clear();
                adapter.notifyDataSetChanged();
            }
            pageOffset = 0;
            // Drops recycled row views, so no holder bound to the old rows is reused for the new
            // ones.
            recyclerView.getRecycledViewPool().clear();
            loadTransactions();
        }
    }

    /**
     * Runs once from the post in onCreate, so the refresh spinner shows during the first load. It
     * uses the current pageOffset, which is 0 at that point.
     */
    private void startRefresh() {
        swipeRefresh.setRefreshing(true);
        if (!AppUtil.loaded) {
            loadTransactions();
        }
    }

    /**
     * Works like refreshList but skips the AppUtil.loaded check, so it always reloads.
     * onActivityResult calls it after another screen returns.
     */
    public void reloadTransactions() {
        // The adapter exists only once rows have been added, so the clear and notify run only for
        // a non-empty list. pageOffset is reset in either case.
        if (transactions.size() != 0) {
            transactions.clear();
            pageIndex = 0;
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        pageOffset = 0;
        loadTransactions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 reloads only on RESULT_OK.
        if (requestCode == 100){
            if (resultCode == Activity.RESULT_OK){
                reloadTransactions();
            }
        }
        // Code 121, which onAddRechargeClicked uses to open the recharge screen, reloads for any
        // result code, including a cancelled one.
        if (requestCode == 121) {
            reloadTransactions();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Wires up the views, the refresh and scroll listeners and the recharge button. The first
        // load is started by the post below, not called directly.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_transactions);
        // Creates the shared preferences manager if no earlier screen did, because
        // loadTransactions and the payment check read it through AppUtil.prefs.
        if (AppUtil.prefs == null){
            AppUtil.prefs = new PrefsManager(this);
        }

        pageIndex = 0;

        backButton = findViewById(R.id.imgBack);
        backButton.setOnClickListener(v -> onBackClicked(v));

        balanceText = findViewById(R.id.txtWalletBalance);
        contentLayout = findViewById(R.id.and);
        recyclerView = (RecyclerView) findViewById(R.id.loadboardListView);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // The layout manager is kept in a field because the scroll listener queries it and each
        // response attaches it to the list again.
        layoutManager = new LinearLayoutManager(this);
        swipeRefresh.setOnRefreshListener(()-> refreshList());
        // post defers startRefresh until the view's message queue runs it, after onCreate has
        // returned.
        swipeRefresh.post(()-> startRefresh());
        pageIndex = 0;
        // Load the next page once the list is scrolled near its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = ManageWalletTransactions.this.recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (canLoadMore){
                    // The end counts as near when the first visible position reaches the number of
                    // rows off screen. For example, with 10 rows and 6 on screen, firstVisibleItem
                    // 4 gives 10 - 6 <= 4, and the next page loads.
                    if ((totalItemCount - visibleItemCount) <= firstVisibleItem){
                        // pageOffset is advanced before the call because loadTransactions reads it
                        // to build the request.
                        pageOffset = pageOffset + pageSize;
                        loadTransactions();
                        lastLoadedCount = transactions.size();
                        // The flag is cleared right after enqueuing and before any response,
                        // because loadTransactions returns at once. A retried page keeps the flag
                        // off until its own response arrives.
                        canLoadMore = false;
                    }
                }
            }
        });
        rechargeFab = (FloatingActionButton) findViewById(R.id.fabAddRecharge);
        rechargeFab.setOnClickListener(v -> onAddRechargeClicked(v));
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Opens the recharge screen with request code 121, and onActivityResult reloads the list when
     * that screen returns.
     */
    private void onAddRechargeClicked(View v) {
        startActivityForResult(new Intent(ManageWalletTransactions.this, ManageCreditBasedPackages.class), 121);
    }

    /**
     * Binds rows from the activity's transactions list. It holds that same list object, so rows
     * the activity appends are seen on the next notify.
     */
    class TransactionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final LayoutInflater inflater;
        List<ShipmentData> items;

        public TransactionListAdapter(Context context,
                                List<ShipmentData> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TransactionViewHolder vh = (TransactionViewHolder) holder;

            // The id is parsed as an int and padded to four digits: id "7" shows as "#0007" and
            // "12345" as "#12345". A non-numeric id throws NumberFormatException during binding.
            vh.orderNumberText.setText("Order No. " + String.format("#%04d", Integer.parseInt(items.get(position).id)));
            vh.dateText.setText(AppUtil.formatDateTimeUtcShort(items.get(position).addedDate));
            // Only typeOne shows the credit column, with the receive icon. The other three types
            // all use the debit column and differ only in their icon.
            if (items.get(position).transactionType == AppUtil.RequestTypes.typeOne){
                vh.creditText.setVisibility(View.VISIBLE);
                vh.debitText.setVisibility(View.GONE);
                vh.creditText.setText("\u20B9" + items.get(position).amount);
                vh.statusImage.setImageResource(R.drawable.receive_transaction);
            } else if (items.get(position).transactionType == AppUtil.RequestTypes.typeNone){
                vh.creditText.setVisibility(View.GONE);
                vh.debitText.setVisibility(View.VISIBLE);
                vh.debitText.setText("\u20B9" + items.get(position).amount);
                vh.statusImage.setImageResource(R.drawable.send_transaction);
            } else if (items.get(position).transactionType == AppUtil.RequestTypes.typeThree){
                vh.creditText.setVisibility(View.GONE);
                vh.debitText.setVisibility(View.VISIBLE);
                vh.debitText.setText("\u20B9" + items.get(position).amount);
                vh.statusImage.setImageResource(R.drawable.cancel_tranaction);
            } else if (items.get(position).transactionType == AppUtil.RequestTypes.typeTwo){
                vh.creditText.setVisibility(View.GONE);
                vh.debitText.setVisibility(View.VISIBLE);
                vh.debitText.setText("\u20B9" + items.get(position).amount);
                vh.statusImage.setImageResource(R.drawable.pending_transaction);
            }
            // The status is parsed only when it is non-empty and not the text "null", which
            // org.json's getString can return for a JSON null.
            if (items.get(position).onlinePaymentStatus != null && !items.get(position).onlinePaymentStatus.isEmpty() && !items.get(position).onlinePaymentStatus.equals("null")){
                // A status equal to 2 replaces the type icon with the pending one; any other value
                // leaves the type icon set above.
                if (Integer.parseInt(items.get(position).onlinePaymentStatus) == 2){
                    vh.checkPaymentButton.setVisibility(View.GONE);
                    vh.statusImage.setImageResource(R.drawable.pending_transaction);
                } else {
                    vh.checkPaymentButton.setVisibility(View.GONE);
                }
            } else {
                vh.checkPaymentButton.setVisibility(View.GONE);
            }
            // The listener captures the position bound here and reads that row's id, orderId and
            // amount when it is clicked.
            vh.checkPaymentButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    checkPaymentStatus(items.get(position).id, items.get(position).orderId, items.get(position).amount);
                }
                // Asks the payment service for an order's status with a signed request. Every
                // retry button in its dialogs calls it again with the same three arguments.
                void checkPaymentStatus(String id, String orderId, String amount) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(ManageWalletTransactions.this);
                    }
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("Please Wait...");
                    // The dialog is shown only while the activity is not finishing, so no window
                    // is added to a screen that is closing.
                    if (!isFinishing()) {
                        progressDialog.show();
                    }
                    String login = DigestUtil.apiUrl;
                    // Request signature: SHA-512 over the pipe-joined fields
                    String login1 = login + "|" + orderId + "|" + Float.parseFloat(amount) + "|" + AppUtil.prefs.getEmail() + "|" + AppUtil.prefs.getUserId() + "|" + DigestUtil.apiKey;

                    ApiService apiService = ApiClient.getClient().create(ApiService.class);
                    // Float.parseFloat turns an amount of "150" into 150.0, and that same float
                    // text goes into both the signed string and the request parameter, so the two
                    // match. A non-numeric amount throws NumberFormatException before any call is
                    // made.
                    Call<JsonObject> call = apiService.checkPayment(orderId, login, Float.parseFloat(amount), AppUtil.prefs.getEmail(), AppUtil.prefs.getUserId(), DigestUtil.hash("SHA-512", login1));

                    call.enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            // The dialog is dismissed only while the activity is still active.
                            // Unlike the list loader, cancel in these dialogs calls finish, which
                            // closes just this screen.
                            if (!isFinishing()) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                            if (t instanceof SocketTimeoutException) {
                                final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(ManageWalletTransactions.this, 1);
                                alertDialogBuilder.setTitleText("Connection Timeout");
                                alertDialogBuilder.setContentText(getString(R.string.error_msg));
                                alertDialogBuilder.setConfirmText(getString(R.string.ok));
                                alertDialogBuilder.setCancelText(getString(R.string.cancel));
                                alertDialogBuilder.showCancelButton(true);
                                alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        finish();
                                    }
                                });
                                alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        checkPaymentStatus(id, orderId, amount);
                                        alertDialogBuilder.dismissDialog();
                                    }
                                });
                                alertDialogBuilder.show();
                            } else if (t instanceof NoConnectionError) {
                                final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(ManageWalletTransactions.this, 1);
                                alertDialogBuilder.setTitleText("Check your internet connection");
                                alertDialogBuilder.setContentText(getString(R.string.internet_error_msg));
                                alertDialogBuilder.setConfirmText(getString(R.string.ok));
                                alertDialogBuilder.setCancelText(getString(R.string.cancel));
                                alertDialogBuilder.showCancelButton(true);
                                alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        finish();
                                    }
                                });
                                alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        checkPaymentStatus(id, orderId, amount);
                                        alertDialogBuilder.dismissDialog();
                                    }
                                });
                                alertDialogBuilder.show();
                            } else if (t instanceof IOException) {
                                final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(ManageWalletTransactions.this, 1);
                                alertDialogBuilder.setTitleText("Check your internet connection");
                                alertDialogBuilder.setContentText(getString(R.string.internet_error_msg));
                                alertDialogBuilder.setConfirmText(getString(R.string.ok));
                                alertDialogBuilder.setCancelText(getString(R.string.cancel));
                                alertDialogBuilder.showCancelButton(true);
                                alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        finish();
                                    }
                                });
                                alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        checkPaymentStatus(id, orderId, amount);
                                        alertDialogBuilder.dismissDialog();
                                    }
                                });
                                alertDialogBuilder.show();
                            } else if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                System.out.println("Network Error :: " + t.getLocalizedMessage());
                                // In case of unknown error, show error dialog
                                final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(ManageWalletTransactions.this, 1);
                                alertDialogBuilder.setTitleText("Network Error : " + t.getLocalizedMessage());
                                alertDialogBuilder.setContentText(getString(R.string.error_msg));
                                alertDialogBuilder.setConfirmText(getString(R.string.ok));
                                alertDialogBuilder.setCancelText(getString(R.string.cancel));
                                alertDialogBuilder.showCancelButton(true);
                                alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        finish();
                                    }
                                });
                                alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        checkPaymentStatus(id, orderId, amount);
                                        alertDialogBuilder.dismissDialog();
                                    }
                                });
                                alertDialogBuilder.show();
                            }
                        }

                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            if (!isFinishing()) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                            JsonObject responseObject = response.body();

                            // For a 200 response, the body is re-read with org.json. Status 1
                            // requires a data field; any other status shows error_desc as an error
                            // toast and closes the screen.
                            if (response.code() == 200) {
                                try {
                                    JSONObject Jobject = new JSONObject(responseObject.toString());
                                    int status = Jobject.getInt("status");
                                    if (status == 1) {
                                        Jobject.getString("data");
                                    }else {
                                        ToastFactory.makeErrorToast(ManageWalletTransactions.this, Jobject.getString("error_desc"), 1).show();
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {

                                // For any other code, the dialog offers to retry the same check or
                                // to close this screen.
                                final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(ManageWalletTransactions.this, 1);
                                alertDialogBuilder.setTitleText(response.message() + " - " + response.code());
                                alertDialogBuilder.setContentText(getString(R.string.error_msg));
                                alertDialogBuilder.setConfirmText(getString(R.string.ok));
                                alertDialogBuilder.setCancelText(getString(R.string.cancel));
                                alertDialogBuilder.showCancelButton(true);
                                alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        finish();
                                    }
                                });
                                alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        checkPaymentStatus(id, orderId, amount);
                                        dialog.dismissDialog();
                                    }
                                });
                                alertDialogBuilder.show();
                            }
                        }
                    });
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses this one layout, because the adapter has a single view type.
            View pView = inflater.inflate(R.layout.show_all_erning, parent, false);
            return new TransactionViewHolder(pView);
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so the count includes rows appended since the last notify.
            return items.size();
        }

        /**
         * Looks up the row's views once per holder, so binding a row does no view lookups.
         */
        class TransactionViewHolder extends RecyclerView.ViewHolder{
            TextView orderNumberText, creditText, debitText, dateText;
            ImageView statusImage;
            Button checkPaymentButton;
            CardView card;

            public TransactionViewHolder(View pView) {
                super(pView);

                creditText = pView.findViewById(R.id.addRewards);
                debitText = pView.findViewById(R.id.removeRewards);
                dateText = pView.findViewById(R.id.addedDate);
                orderNumberText = pView.findViewById(R.id.orderNo);
                statusImage = pView.findViewById(R.id.imgStatus);
                checkPaymentButton = pView.findViewById(R.id.btnCheckPayment);
                card = pView.findViewById(R.id.card);
            }
        }
    }
}
