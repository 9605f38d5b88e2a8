/*
 * Shows all trips of one purchase order, whose id comes from the launching intent, as a
 * pull-to-refresh list of cards. loadTrips posts the login id, last login time and PO id, decrypts
 * the reply, and fills tripList from its PurchaseOrder array. onResume and a swipe both empty the
 * list first, so each load rebuilds it. TripAdapter binds each trip's id, truck, dispatched
 * quantity and formatted delivery date, opens the full trip view on a card tap, and attaches a
 * DispatchWeightClickListener for weight updates. Server errors and network failures bring up
 * dialogs that offer to reload or close the task.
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
import com.google.gson.JsonObject;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewAllTripDetail extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Backing list shared with the adapter; emptied before each reload and appended to as trips
     * are parsed.
     */
    List<ShipmentData> tripList = new ArrayList<>();

    private static RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    private static TripAdapter adapter;
    static SwipeRefreshLayout swipeRefreshLayout;
    ProgressDialog progressDialog;
    TextView noRecordText;
    ImageButton backButton;
    int lastPosition = 0;
    boolean dataLoaded = false;
    /**
     * PO id parsed from the intent in onCreate and sent with every load; being static, it holds
     * the id of the most recently created instance.
     */
    public static int poId;
    /**
     * Set in onResume and reset once a 200 response is handled. While it is true, onResume
     * starts no new load.
     */
    boolean isLoading = false;

    static {
        // Loads "native-lib" when the class is first initialised, before any instance exists; if
        // the library is absent, initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    /**
     * Starts an asynchronous fetch of this PO's trips. It does not empty tripList itself, so
     * callers clear it first or new rows follow the old ones. Called from onResume, onRefresh and
     * every retry button.
     */
    private void loadTrips() {

        // The swipe spinner stops at once because the modal progress dialog shows the wait
        // instead.
        swipeRefreshLayout.setRefreshing(false);

        // Made once and reused across loads; it is not shown while the activity is finishing.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if(!isFinishing())
        {
            progressDialog.show();
        }

        String strLogin = AppUtil.prefs.getLoginId();
        String strLastLoginTime = AppUtil.prefs.getLastLoginTime();

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        JsonObject params = apiRequestBuilder.buildPurchaseOrderRequest(strLogin, strLastLoginTime, poId);

        ApiService api = ApiClient.getInstance().create(ApiService.class);
        api.post(ConfigForAPIURL.allTripDetailsByPOId, params).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                swipeRefreshLayout.setRefreshing(false);
                if (!isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                JsonObject res = response.body();
                // Only status 200 is read as data; any other status shows a retry dialog with the
                // status line.
                if (response.code() == 200) {

                    try {
                        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
                        // The body is decrypted before its keys are read. A missing key throws
                        // JSONException, which ends processing with an error toast.
                        JSONObject jsonObjectResponse = apiRequestBuilder.decryptResponse(res);
                        if (jsonObjectResponse.getBoolean("IsValid")) {
                            if (jsonObjectResponse.getBoolean("IsAuthorisedUser")) {
                                // PurchaseOrder holds the trip array as a JSON string, so it is
                                // parsed a second time here.
                                JSONArray jsonArray = new JSONArray(jsonObjectResponse.getString("PurchaseOrder"));
                                // The empty-state text is shown only for an empty array.
                                if (jsonArray.length() != 0) {
                                    noRecordText.setVisibility(View.GONE);
                                } else {
                                    noRecordText.setVisibility(View.VISIBLE);
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    ShipmentData tripData = new ShipmentData();

                                    // Id and POId are read as ints and the other fields as
                                    // strings. A missing key ends the loop with JSONException, and
                                    // rows added before it stay in the list.
                                    tripData.tripId = jsonObject.getInt("Id");
                                    tripData.dispatchedQuantity = jsonObject.getString("DispatchedQuantityInt");
                                    tripData.totalQuantity = jsonObject.getString("TotalQuantity");
                                    tripData.balanceQuantity = jsonObject.getString("BalanceQuantity");
                                    tripData.truckNo = jsonObject.getString("TruckNo");
                                    tripData.deliveryDate = jsonObject.getString("DeliveryDate");
                                    tripData.loadPostId = jsonObject.getString("LoadPostId");
                                    tripData.m_PO_ID = jsonObject.getInt("POId");

                                    tripList.add(tripData);

                                    adapter = new TripAdapter(ViewAllTripDetail.this, tripList);
                                    recyclerView.setAdapter(adapter);
                                    recyclerView.setLayoutManager(layoutManager);
                                }
                            } else {
                                // An unauthorised session is logged out, the message is shown, and
                                // the task is closed.
                                AppUtil.logoutUser(ViewAllTripDetail.this);
                                Toast.makeText(ViewAllTripDetail.this, jsonObjectResponse.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        } else {
                            Toast.makeText(ViewAllTripDetail.this, jsonObjectResponse.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                        // Reached after any 200 reply that parsed, valid or not; clearing
                        // isLoading lets the next onResume load again.
                        dataLoaded = true;
                        recyclerView.scrollToPosition(lastPosition - 1);
                        isLoading = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error also clears the loading flag before a generic error toast
                        // is shown.
                        isLoading = false;
                        Toast.makeText(ViewAllTripDetail.this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    final Dialog dialog = new Dialog(ViewAllTripDetail.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView textView = dialog.findViewById(R.id.dialog_info);
                    TextView header = dialog.findViewById(R.id.header);
                    // The header joins the HTTP reason and code, e.g. "Internal Server Error -
                    // 500".
                    header.setText(response.message() + " - " + response.code());
                    textView.setText(getString(R.string.error_msg));
                    Button cancelButton = (Button) dialog.findViewById(R.id.dialog_cancel);
                    Button okButton = (Button) dialog.findViewById(R.id.dialog_ok);
                    // OK reloads the trips; Cancel closes the whole task through finishAffinity.
                    okButton.setOnClickListener(v -> onRetryClick(dialog, v));
                    cancelButton.setOnClickListener(v -> onExitClick(v));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            private void onExitClick(View v) {
                finishAffinity();
            }

            private void onRetryClick(Dialog dialog, View v) {
                // loadTrips runs before dismiss, so its progress dialog is already up when this
                // dialog closes.
                loadTrips();
                dialog.dismiss();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                if (!isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // Timeout is tested before IOException because SocketTimeoutException is an
                // IOException subclass. In these failure dialogs the positive (OK) button closes
                // the task and the negative (Cancel) button reloads.
                if (t instanceof SocketTimeoutException) {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(ViewAllTripDetail.this, 1);
                    alert.setTitleText("Connection Timeout");
                    alert.setMessageText(getString(R.string.error_msg));
                    alert.setPositiveLabel(getString(R.string.ok));
                    alert.setNegativeLabel(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadTrips();
                            alert.closeDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof NoConnectionError) {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(ViewAllTripDetail.this, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setMessageText(getString(R.string.error_msg));
                    alert.setPositiveLabel(getString(R.string.ok));
                    alert.setNegativeLabel(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadTrips();
                            alert.closeDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof IOException) {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(ViewAllTripDetail.this, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setMessageText(getString(R.string.error_msg));
                    alert.setPositiveLabel(getString(R.string.ok));
                    alert.setNegativeLabel(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadTrips();
                            alert.closeDialog();
                        }
                    });
                    alert.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    //Generic error handling
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    final AlertDialogBuilder alert = new AlertDialogBuilder(ViewAllTripDetail.this, 1);
                    // The title carries the throwable's message, which reads "null" when there is
                    // none.
                    alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                    alert.setMessageText(getString(R.string.error_msg));
                    alert.setPositiveLabel(getString(R.string.ok));
                    alert.setNegativeLabel(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadTrips();
                            alert.closeDialog();
                        }
                    });
                    alert.show();
                }
            }
        });
    }

    /**
     * Empties the list and stops the swipe spinner without notifying the adapter; onCreate posts
     * it to the swipe layout, so it runs on the main thread once that view is attached.
     */
    private void clearTrips() {
        swipeRefreshLayout.setRefreshing(false);
        tripList.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.view_all_trip_detail);
        setTitle(getString(R.string.view_all_trip_details));

        // prefs is shared; it is created here when no earlier screen has made it, because
        // loadTrips reads the login id and time from it.
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(this);
        }

        layoutManager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView) findViewById(R.id.loadboardListView);
        noRecordText = (TextView) findViewById(R.id.noCount);
        String strPOId = getIntent().getStringExtra("POId");
        // The PO id arrives as a string extra; a missing extra throws NullPointerException and
        // non-numeric text throws NumberFormatException, both during onCreate.
        poId = Integer.parseInt(Objects.requireNonNull(strPOId));
        backButton = (ImageButton) findViewById(R.id.btnImage);

        backButton.setOnClickListener(v -> onBackClick(v));

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        swipeRefreshLayout.post(this::clearTrips);
    }

    @Override
    public void onResume() {
        // When a list already exists, it is emptied and the view pool dropped before reloading, so
        // the reload replaces the old rows rather than appending to them.
        if (!isLoading) {
            isLoading = true;
            //This will clear all the old contents from list
            if (tripList.size() != 0) {
                tripList.clear();
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadTrips();
        }
        super.onResume();
    }

    @Override
    public void onRefresh() {
        if (tripList.size() != 0) {
            tripList.clear();

            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        loadTrips();
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Adapter over tripList; DispatchWeightClickListener and DispatchResponseCallback also reach
     * the context, the trips and the activity through it.
     */
    class TripAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        final Context context;
        List<ShipmentData> trips;
        // outer activity, used by the dispatch weight dialog and its callback
        final ViewAllTripDetail activity = ViewAllTripDetail.this;

        public TripAdapter(Context context,
                           List<ShipmentData> trips) {
            this.context = context;
            this.trips = trips;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            TripViewHolder holders = (TripViewHolder) holder;
            holders.tripIdText.setText(String.valueOf(trips.get(position).tripId));
            holders.truckNumberText.setText(trips.get(position).truckNo);
            holders.dispatchedQuantityText.setText(trips.get(position).dispatchedQuantity);
            String strDate = trips.get(position).deliveryDate;
            // A date followed by "T00:00:00" loses that suffix, is parsed as "yyyy-MM-dd", and is
            // shown as day, short month name and year; if parsing fails, the stripped text is
            // shown as it is.
            strDate = strDate.replace("T00:00:00", "");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            java.util.Date DeliveryDate = null;
            try {
                DeliveryDate = formatter.parse(strDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat formatDateOnUI = new SimpleDateFormat("dd MMM yyyy");
            holders.deliveryDateText.setText(DeliveryDate != null ? formatDateOnUI.format(DeliveryDate) : strDate);
            // A new listener per bind captures this row's position.
            holders.dispatchWeightButton.setOnClickListener(new DispatchWeightClickListener(this, position));
            holders.cardLayout.setOnClickListener(v -> openTripDetail(position, v));

            //if the Total quantity is equal to the Balance quantity then hide the Dispatch Weight Button
            if (Integer.parseInt(trips.get(position).totalQuantity) == Integer.parseInt(trips.get(position).balanceQuantity)) {
                holders.dispatchWeightButton.setVisibility(View.GONE);
            } else {
                holders.dispatchWeightButton.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Opens the full trip view for the tapped row, passing TripId and POId as ints and
         * LoadPostId as a string.
         */
        private void openTripDetail(int position, View view) {
            Intent openTripDetail = new Intent(context, ViewFullPOTripDetail.class);
            openTripDetail.putExtra("TripId", trips.get(position).tripId);
            openTripDetail.putExtra("LoadPostId", trips.get(position).loadPostId);
            openTripDetail.putExtra("POId", trips.get(position).m_PO_ID);
            context.startActivity(openTripDetail);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
            View v = LayoutInflater.from(context).inflate(R.layout.exapandable_view_all_trip_detail, parent, false);
            return new TripViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return trips.size();
        }

        /**
         * Looks up the card's views once by id, so each bind only sets their contents.
         */
        class TripViewHolder extends RecyclerView.ViewHolder {

            TextView tripIdText, truckNumberText, dispatchedQuantityText, deliveryDateText;
            Button dispatchWeightButton;
            RelativeLayout cardLayout;

            public TripViewHolder(View itemView) {
                super(itemView);
                tripIdText = (TextView) itemView.findViewById(R.id.tripId_text);
                truckNumberText = (TextView) itemView.findViewById(R.id.truckNumber_text);
                dispatchedQuantityText = (TextView) itemView.findViewById(R.id.dispatchedQuantity_text);
                deliveryDateText = (TextView) itemView.findViewById(R.id.deliveryDate_text);
                dispatchWeightButton = (Button) itemView.findViewById(R.id.btnDispatchWeight);

                cardLayout = (RelativeLayout) itemView.findViewById(R.id.card);
            }
        }
    }
}
