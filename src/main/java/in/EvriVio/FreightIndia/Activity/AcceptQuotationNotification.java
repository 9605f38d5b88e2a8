/*
 * Shows the freight quotes a transporter has accepted for one load post, and lets the user add or
 * edit truck details for each one. A request built from the stored login id, last login time and
 * load post id is posted through Retrofit. The decrypted reply becomes ShipmentData rows in one
 * list that the activity and its nested adapter share, so clearing that list and notifying the
 * adapter empties the screen. The adapter formats each row's date and rate, picks which truck
 * button and contact fields to show, and opens AddTruckDetail. HTTP errors and network failures
 * open dialogs whose confirm button repeats the request and whose cancel button calls
 * finishAffinity.
 */
package in.EvriVio.FreightIndia.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.fragments.AddTruckDetail;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.broker.ShipmentData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.session.PrefsManager;

/**
 * Lists the accepted freight quotations for one load post, named by the int extra "LoadPostId".
 * The list is cleared on every resume, pause, stop, destroy and pull-to-refresh, and fetched again
 * on each of them except destroy.
 */
public class AcceptQuotationNotification extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    ProgressBar progressBar;
    TextView countText;
    TextView noCountText;
    ImageButton imageButton;
    LinearLayout dataLayout;
    /**
     * Shared by reference with every AcceptedFreightAdapter built here, so clearing or filling it
     * changes what the adapter reports. Rows are only added in the response loop, which also
     * creates the adapter, so a non-empty list means adapter and loadBoardList are already set.
     */
    List<ShipmentData> freights = new ArrayList<>();
    /**
     * Set true by onRefresh and reset to false only after a 200 reply is parsed without a
     * JSONException. It guards only the clearing step in onRefresh, not the request itself.
     */
    boolean loading = false;
    /**
     * Static, so the field is shared across instances of this activity. It is looked up again for
     * each parsed row.
     */
    private static RecyclerView loadBoardList;
    /**
     * Replaced by a new adapter for every parsed row. It stays null until the first reply that
     * holds at least one row.
     */
    private AcceptedFreightAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created on the first load and reused by every later load and retry.
     */
    ProgressDialog progressDialog;

    static {
        // Runs once, when the class is first initialized and before onCreate. If the library
        // cannot be found, System.loadLibrary throws UnsatisfiedLinkError and the activity cannot
        // start.
        System.loadLibrary("native-lib");
    }

    /**
     * Builds the screen but sends no request. The first fetch comes from onResume, which the
     * framework calls after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so any configuration it changes is already in place when the
        // layout is inflated.
        AppUtil.setLocale(this);

        setContentView(R.layout.receivedquatloadboard);
        // The preferences holder is static on AppUtil and is created here only if nothing has set
        // it yet. loadAcceptedFreights reads the login id and the last login time from it.
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(this);
        }
        loading = false;
        imageButton = findViewById(R.id.btnImage);
        imageButton.setOnClickListener(this::onImageButtonClick);
        progressBar = findViewById(R.id.progress_bar);
        countText = findViewById(R.id.count);
        dataLayout = findViewById(R.id.an);
        noCountText = findViewById(R.id.noCount);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // post queues clearFreights on the UI thread, so it runs after onCreate has returned.
        swipeRefreshLayout.post(this::clearFreights);
    }

    /**
     * Only stops the refresh spinner and empties the list. It does not notify the adapter.
     */
    private void clearFreights() {
        swipeRefreshLayout.setRefreshing(false);
        freights.clear();
    }

    /**
     * Starts one asynchronous POST and returns at once. The reply is handled in the callback
     * below, where the list is rebuilt or an error dialog opens. Each call sends a new request,
     * whether it comes from a lifecycle method, pull-to-refresh or a retry button.
     */
    private void loadAcceptedFreights() {
        swipeRefreshLayout.setRefreshing(false);

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // Back and outside touches cannot dismiss the dialog while the request runs. Showing it is
        // skipped while the activity is finishing.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!isFinishing()) {
            progressDialog.show();
        }

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        // getIntExtra falls back to 0 when the extra is missing, so the request then carries the
        // string "0".
        String loadPostId = String.valueOf(getIntent().getIntExtra("LoadPostId", 0));
        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        JsonObject jsonObject = apiRequestBuilder.buildLoadPostQueryRequest(loginId, lastLoginTime, loadPostId);
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> apiCall = apiService.post(ConfigForAPIURL.acceptedLoadPostFreightsForTransporter, jsonObject);
        // enqueue sends the call off the main thread. On Android, Retrofit delivers onResponse and
        // onFailure on the main thread, so both can touch views directly.
        apiCall.enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                swipeRefreshLayout.setRefreshing(false);
                if (!isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                JsonObject jsonObject = response.body();
                // Only an HTTP 200 reply is parsed. Any other code goes to the retry dialog below,
                // which never reads the body.
                if (response.code() == 200) {
                    try {
                        // A key missing from the decrypted object, such as IsValid,
                        // IsAuthorisedUser or Message, throws JSONException, which is caught
                        // below.
                        JSONObject jsonObject1 = new ApiRequestBuilder().decryptResponse(jsonObject);
                        if (jsonObject1.getBoolean("IsValid")) {
                            if (jsonObject1.getBoolean("IsAuthorisedUser")) {
                                // The array arrives as a string inside the JSON and is parsed a
                                // second time here. TruckForLoadPostQuotation below works the same
                                // way.
                                JSONArray jsonArray = new JSONArray(jsonObject1.getString("AcceptedLoadPostFreights"));
                                // Old rows are dropped and the current adapter is told before new
                                // rows are added. Because rows exist only after an adapter has
                                // been made, adapter is non-null inside this check.
                                if (freights.size() != 0) {
                                    freights.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                // If the array is empty, no adapter is created. The list view
                                // keeps the earlier adapter, which now sees the emptied shared
                                // list.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    ShipmentData shipmentData = new ShipmentData();
                                    shipmentData.freight = object.getString("Freight");
                                    shipmentData.addedDate = object.getString("AddedDt");
                                    shipmentData.isAccept = object.getInt("IsAccept");
                                    shipmentData.id = object.getString("Id");
                                    shipmentData.unit = object.getInt("Unit");
                                    shipmentData.loadPostId = object.getString("LoadPostId");
                                    shipmentData.addedBy = object.getString("AddedBy");
                                    shipmentData.isSendVehicleDetails = object.getBoolean("IsSendVehcleDetails");
                                    shipmentData.postStatus = object.getString("PostStatus");
                                    // IsSendVehcleDetails is read twice: once into the row, and
                                    // once here to decide whether the nested truck object is
                                    // parsed. Contact and vehicle fields are therefore filled only
                                    // when it is true.
                                    if (object.getBoolean("IsSendVehcleDetails")) {
                                        JSONObject jsonObject2 = new JSONObject(object.getString("TruckForLoadPostQuotation"));
                                        shipmentData.contactName = jsonObject2.getString("ContactName");
                                        shipmentData.contactNumber = jsonObject2.getString("ContactNumber");
                                        // Upper-cased, so a vehicle number sent in lower case
                                        // shows in capitals on the row.
                                        shipmentData.vehicleNumber = jsonObject2.getString("VehicleNumber").toUpperCase();
                                    }
                                    freights.add(shipmentData);
                                    // The view lookup, a new adapter over the whole shared list
                                    // and a new layout manager are all redone for each row. After
                                    // the loop, the list view holds the adapter made on the last
                                    // row, and that adapter sees every row added.
                                    loadBoardList = findViewById(R.id.loadboardListView);
                                    adapter = new AcceptedFreightAdapter(AcceptQuotationNotification.this, freights);
                                    loadBoardList.setAdapter(adapter);
                                    loadBoardList.setLayoutManager(new LinearLayoutManager(AcceptQuotationNotification.this));
                                }
                            } else {
                                // An unauthorised reply logs the user out and shows the server
                                // Message. It then finishes this activity together with those
                                // below it in the task that share its affinity.
                                AppUtil.logoutUser(AcceptQuotationNotification.this);
                                Toast.makeText(AcceptQuotationNotification.this, jsonObject1.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        } else {
                            // A reply with IsValid false shows the server Message only and leaves
                            // the current rows as they were.
                            Toast.makeText(AcceptQuotationNotification.this, jsonObject1.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                        loading = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // For a non-200 code the dialog header joins the HTTP message and the code.
                    // For example, a 500 reply with message "Internal Server Error" shows
                    // "Internal Server Error - 500".
                    final Dialog dialog = new Dialog(AcceptQuotationNotification.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    final TextView infoText = dialog.findViewById(R.id.dialog_info);

                    TextView header = dialog.findViewById(R.id.header);
                    header.setText(response.message() + " - " + response.code());

                    infoText.setText(getString(R.string.error_msg));
                    // retry loading
                    Button btnOK = dialog.findViewById(R.id.dialog_ok);
                    // OK runs retry, which starts a new request and then dismisses this dialog.
                    btnOK.setOnClickListener(v -> retry(dialog, v));

                    // close the app
                    Button btnCancel = dialog.findViewById(R.id.dialog_cancel);
                    btnCancel.setOnClickListener(this::onCancel);

                    // Neither a touch outside nor the back key closes this dialog, so the user
                    // must press one of its two buttons.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            // The new request is started first and the dialog is dismissed afterwards. Each retry
            // builds its own dialog if the next reply fails too.
            private void retry(Dialog dialog, View v) {
                loadAcceptedFreights();
                dialog.dismiss();
            }

            // Called when no HTTP response was received, including when the call was cancelled.
            // Every dialog below pairs OK, which repeats the request, with Cancel, which calls
            // finishAffinity; only the texts differ.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                if (!isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // SocketTimeoutException is itself an IOException, so this check must stay ahead
                // of the IOException branch. Otherwise timeouts would get the connection message
                // instead.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(AcceptQuotationNotification.this, 1);
                    alert.setTitleText("Connection Timeout");
                    alert.setContentText(AcceptQuotationNotification.this.getString(R.string.error_msg));
                    alert.setConfirmText(AcceptQuotationNotification.this.getString(R.string.ok));
                    alert.setCancelText(AcceptQuotationNotification.this.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadAcceptedFreights();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof NoConnectionError) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(AcceptQuotationNotification.this, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(AcceptQuotationNotification.this.getString(R.string.internet_error_msg));
                    alert.setConfirmText(AcceptQuotationNotification.this.getString(R.string.ok));
                    alert.setCancelText(AcceptQuotationNotification.this.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadAcceptedFreights();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(AcceptQuotationNotification.this, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(AcceptQuotationNotification.this.getString(R.string.internet_error_msg));
                    alert.setConfirmText(AcceptQuotationNotification.this.getString(R.string.ok));
                    alert.setCancelText(AcceptQuotationNotification.this.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            loadAcceptedFreights();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else {
                    // A cancelled call is only logged to standard output, with no dialog. Any
                    // other failure puts its localized message in the dialog title.
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder alert = new AlertDialogBuilder(AcceptQuotationNotification.this, 1);
                        alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                        alert.setContentText(AcceptQuotationNotification.this.getString(R.string.error_msg));
                        alert.setConfirmText(AcceptQuotationNotification.this.getString(R.string.ok));
                        alert.setCancelText(AcceptQuotationNotification.this.getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                finishAffinity();
                            }
                        });
                        alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadAcceptedFreights();
                                alert.dismissDialog();
                            }
                        });
                        alert.show();
                    }
                }
            }

            // Cancel handler for the HTTP error dialog.
            private void onCancel(View v) {
                finishAffinity();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Destroying activity
        super.onDestroy();
        // The recycled view pool is handled and the adapter notified. Bound rows then match the
        // emptied list.
        if (freights.size() != 0) {
            freights.clear();
            loadBoardList.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Every pause empties the list and starts a new request. The progress dialog is still shown
     * unless the activity is finishing.
     */
    @Override
    public void onPause() {
        // Pausing activity
        super.onPause();
        // The size check keeps loadBoardList and adapter from being touched before the first rows
        // exist, since both are set only when a row is added.
        if (freights.size() != 0) {
            freights.clear();
            // Clearing the recycled view pool drops cached row views, so none are reused with old
            // contents.
            loadBoardList.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        loadAcceptedFreights();
    }

    /**
     * Runs after onCreate on first launch and on every return to the screen. This is where the
     * list is first loaded.
     */
    @Override
    public void onResume() {
        // Resuming the activity
        super.onResume();
        if (freights.size() != 0) {
            freights.clear();
            loadBoardList.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        loadAcceptedFreights();
    }

    /**
     * Runs after onPause, so hiding the screen calls loadAcceptedFreights twice, once from each
     * method.
     */
    @Override
    public void onStop() {
        // Stopping the activity
        super.onStop();
        if (freights.size() != 0) {
            freights.clear();
            loadBoardList.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        loadAcceptedFreights();
    }

    /**
     * While loading is true, repeated pulls skip the clearing step. The request at the end is
     * still sent on every pull.
     */
    @Override
    public void onRefresh() {
        if (!loading) {
            loading = true;
            if (freights.size() != 0) {
                freights.clear();
                loadBoardList.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
        }
        loadAcceptedFreights();
    }

    /**
     * Closes the screen when the image button is tapped.
     */
    private void onImageButtonClick(View view) {
        finish();
    }

    /**
     * Static nested class, so it holds no implicit reference to the activity. It gets the context
     * and the list through its constructor and reads that same list object, so changes made by the
     * activity show here.
     */
    private static class AcceptedFreightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<ShipmentData> freights;
        private final Context context;

        public AcceptedFreightAdapter(Context context, List<ShipmentData> freights) {
            this.context = context;
            this.freights = freights;
        }

        @Override
        public int getItemCount() {
            return freights.size();
        }

        /**
         * Each branch below sets the visibility of both truck buttons and all three detail
         * layouts. A recycled holder therefore never keeps the previous row's state.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                     final int position) {
            FreightViewHolder freightViewHolder = (FreightViewHolder) holder;
            String str2 = this.freights.get(position).addedDate;

            // Parsing stops after the minutes, so a value with trailing seconds such as 14:30:15
            // still parses as 14:30. Text that does not start in this pattern throws
            // ParseException, and the raw string is shown instead.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            Date date = null;
            try {
                date = formatter.parse(str2);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                date = calendar.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat displaydateformat = new
                    SimpleDateFormat("dd MMM yyyy  KK:mm a");
            freightViewHolder.dateText.setText(date != null ? displaydateformat.format(date) : str2);
            // Unit 0 appends Rs/FTL and unit 1 appends Rs/PMT; for example, freight 25000 with
            // unit 0 shows "25000 Rs/FTL". Other unit values set no text here.
            if (this.freights.get(position).unit == 0) {
                freightViewHolder.quotText.setText(this.freights.get(position).freight + " Rs/FTL");
            } else if (this.freights.get(position).unit == 1) {
                freightViewHolder.quotText.setText(this.freights.get(position).freight + " Rs/PMT");
            }

            // matches tests the whole string, so only a status of exactly 0 or 3 reaches the
            // branches with Add or Edit. Any other status hides both truck buttons and shows
            // contact and vehicle details only if they were already sent.
            if (!this.freights.get(position).postStatus.matches("0") && !this.freights.get(position).postStatus.matches("3")) {
                if (this.freights.get(position).isSendVehicleDetails) {
                    // Truck details is done
                    freightViewHolder.addTruckButton.setVisibility(View.GONE);
                    freightViewHolder.editTruckButton.setVisibility(View.GONE);
                    freightViewHolder.contactPersonText.setText(this.freights.get(position).contactName);
                    freightViewHolder.contactNumberText.setText(this.freights.get(position).contactNumber);
                    freightViewHolder.vehicleNumberText.setText(this.freights.get(position).vehicleNumber);
                    freightViewHolder.contactNameLayout.setVisibility(View.VISIBLE);
                    freightViewHolder.contactNumberLayout.setVisibility(View.VISIBLE);
                    freightViewHolder.vehicleNumberLayout.setVisibility(View.VISIBLE);
                } else {
                    freightViewHolder.addTruckButton.setVisibility(View.GONE);
                    freightViewHolder.editTruckButton.setVisibility(View.GONE);
                    freightViewHolder.contactNameLayout.setVisibility(View.GONE);
                    freightViewHolder.contactNumberLayout.setVisibility(View.GONE);
                    freightViewHolder.vehicleNumberLayout.setVisibility(View.GONE);
                }
            } else if (this.freights.get(position).isSendVehicleDetails) {
                // Truck details is done
                freightViewHolder.addTruckButton.setVisibility(View.GONE);
                // Status 0 or 3 with details already sent: Edit is offered together with the
                // contact and vehicle fields.
                freightViewHolder.editTruckButton.setVisibility(View.VISIBLE);
                freightViewHolder.contactNameLayout.setVisibility(View.VISIBLE);
                freightViewHolder.contactPersonText.setText(this.freights.get(position).contactName);
                freightViewHolder.contactNumberText.setText(this.freights.get(position).contactNumber);
                freightViewHolder.vehicleNumberText.setText(this.freights.get(position).vehicleNumber);
                freightViewHolder.contactNumberLayout.setVisibility(View.VISIBLE);
                freightViewHolder.vehicleNumberLayout.setVisibility(View.VISIBLE);
            } else {
                // Status 0 or 3 with no truck details sent: only Add Truck is offered.
                freightViewHolder.addTruckButton.setVisibility(View.VISIBLE);
                freightViewHolder.editTruckButton.setVisibility(View.GONE);
                freightViewHolder.contactNameLayout.setVisibility(View.GONE);
                freightViewHolder.contactNumberLayout.setVisibility(View.GONE);
                freightViewHolder.vehicleNumberLayout.setVisibility(View.GONE);
            }

            //Add Truck Button Click
            freightViewHolder.addTruckButton.setOnClickListener(view -> openAddTruck(position, view));
            //Edit Truck Button Click
            freightViewHolder.editTruckButton.setOnClickListener(view -> openEditTruck(position, view));
        }

        /**
         * Passes the row's id and load post id as string extras, using the position captured when
         * the row was bound.
         */
        private void openAddTruck(int position, View view) {
            Intent i = new Intent(context, AddTruckDetail.class);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity be called on any Context, not only an
            // Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("LoadPostFreightId", this.freights.get(position).id);
            i.putExtra("LoadPostId", this.freights.get(position).loadPostId);
            context.startActivity(i);
        }

        private void openEditTruck(int position, View view) {
            Intent i = new Intent(context, AddTruckDetail.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("LoadPostFreightId", this.freights.get(position).id);
            i.putExtra("LoadPostId", this.freights.get(position).loadPostId);
            // Editing also passes the row's contact name under the DriverName key.
            i.putExtra("DriverName", freights.get(position).contactName);
            context.startActivity(i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row itself. The parent is still
            // passed so the row's layout parameters are applied.
            View itemView = LayoutInflater.from(this.context).inflate(R.layout.accepted_quot_for_loadpost, parent, false);
            return new FreightViewHolder(itemView);
        }

        /**
         * Looks up each row's views once when the holder is created, so binding does not repeat
         * findViewById.
         */
        static class FreightViewHolder extends RecyclerView.ViewHolder {

            TextView dateText;
            TextView quotText;
            TextView contactPersonText;
            TextView contactNumberText;
            TextView vehicleNumberText;
            LinearLayout contactNameLayout;
            LinearLayout contactNumberLayout;
            LinearLayout vehicleNumberLayout;
            RelativeLayout cardLayout;
            Button addTruckButton;
            Button editTruckButton;

            public FreightViewHolder(View view) {
                super(view);
                this.dateText = view.findViewById(R.id.date);
                this.quotText = view.findViewById(R.id.quot);
                this.contactPersonText = view.findViewById(R.id.contactPerson);
                this.contactNumberText = view.findViewById(R.id.contactNumber);
                this.vehicleNumberText = view.findViewById(R.id.vehicleNumber);
                this.contactNameLayout = view.findViewById(R.id.cname);
                this.contactNumberLayout = view.findViewById(R.id.cno);
                this.vehicleNumberLayout = view.findViewById(R.id.vno);
                this.addTruckButton = view.findViewById(R.id.addTruck);
                this.editTruckButton = view.findViewById(R.id.editTruck);
                this.cardLayout = view.findViewById(R.id.card);
            }
        }
    }
}
