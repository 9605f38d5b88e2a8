/*
 * Shows the freight quotations posted against one load, fetched from a server and listed in a
 * swipe-to-refresh RecyclerView. onResume and onRefresh share one guarded path: if no fetch is
 * flagged as running, they empty the shared quotations list, then call loadQuotations when the
 * network is up or show a retry dialog when it is not. loadQuotations builds a request from stored
 * login values and the "LoadPostId" intent extra, posts it with Retrofit, decrypts the reply and
 * appends one ShipmentData per freight entry to that list. The inner adapter binds rows from the
 * same list, formatting freight by unit and reformatting the added date.
 */
package in.EvriVio.FreightIndia.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.ApiRequestBuilder;
import api.ApiClient;
import app.api.ApiService;

import app.broker.ShipmentData;

import com.google.gson.JsonObject;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.StringUtils;

public class QuotaionDetails extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView quotationList;
    QuotationAdapter adapter;
    TextView noDataText;
    SwipeRefreshLayout swipeRefresh;
    ProgressDialog progressDialog;
    /**
     * Shared row list: the adapter is built around this same list object, so clearing or appending
     * here changes what it shows once notified.
     */
    List<ShipmentData> quotations = new ArrayList<>();
    /**
     * Set to true before a fetch in onResume or onRefresh, and back to false only after a
     * decrypted reply was handled without a JSONException; while it is true, both entry points
     * skip fetching.
     */
    boolean loading = false;

    ImageButton backButton;

    static {
        // Runs once when the class is first initialised, before any instance exists; loadLibrary
        // throws UnsatisfiedLinkError if the library cannot be found.
        System.loadLibrary("native-lib");
    }

    /**
     * Stops the refresh spinner and empties the list without notifying any adapter; it is only
     * reached through the runnable posted from onCreate.
     */
    private void clearQuotations() {
        swipeRefresh.setRefreshing(false);
        quotations.clear();
    }

    /**
     * Shows a blocking progress dialog, then posts the load-post request asynchronously; rows are
     * added only in the success callback, and both callbacks dismiss the dialog first.
     */
    private void loadQuotations() {
        swipeRefresh.setRefreshing(false);

        // The dialog is created on the first call and reused by retries, so repeated calls never
        // stack separate dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(QuotaionDetails.this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // Showing a dialog over a finishing activity can throw because its window is going away,
        // so it is shown only while the activity is live.
        if (!isFinishing()) {
            progressDialog.show();
        }

        String uniqueID = AppUtil.prefs.getLoginId();
        String userType = AppUtil.prefs.getLastLoginTime();
        // Falls back to 0 when the launching intent carries no "LoadPostId" extra.
        int postId = getIntent().getIntExtra("LoadPostId", 0);

        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        JsonObject request = requestBuilder.buildLoadPostActionRequest(uniqueID, userType, postId);

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // enqueue returns at once; Retrofit on Android delivers onResponse and onFailure on the
        // main thread, which is why the callbacks can touch views directly.
        apiService.postData(ConfigForAPIURL.ViewAllQuotationDetailsByLoadPostID, request)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        swipeRefresh.setRefreshing(false);
                        if (!isFinishing()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }

                        // body() is null for non-2xx replies; it is only read inside the 200
                        // branch.
                        JsonObject responseData = response.body();

                        // Only exactly 200 counts as success; any other code, for example 500,
                        // leads to the dialog below titled with the message and the code.
                        if (response.code() == 200) {
                            try {
                                ApiRequestBuilder decryptBuilder = new ApiRequestBuilder();
                                JSONObject jsonResponse = decryptBuilder.decryptResponse(responseData);
                                // A missing key makes getBoolean throw JSONException; the catch
                                // below only logs it, so loading stays true and later resume or
                                // refresh calls will not fetch.
                                boolean isValid = jsonResponse.getBoolean("IsValid");

                                if (isValid) {
                                    boolean isAuthorised = jsonResponse.getBoolean("IsAuthorisedUser");
                                    if (isAuthorised) {
                                        // The freights arrive as a string that holds a JSON array,
                                        // so it is read with getString and parsed a second time.
                                        JSONArray freightsArray = new JSONArray(jsonResponse.getString("LoadPostFreights"));
                                        if (freightsArray.length() > 0) {
                                            noDataText.setVisibility(View.GONE);
                                            // Each entry is appended with no check for duplicates,
                                            // so the list must already be empty when the call
                                            // starts.
                                            for (int j = 0; j < freightsArray.length(); j++) {
                                                JSONObject jsonObj = freightsArray.getJSONObject(j);
                                                ShipmentData data = new ShipmentData();
                                                data.mobileNo = jsonObj.getString("MobileNo");
                                                data.addedDt = jsonObj.getString("AddedDt");
                                                data.transportName = jsonObj.getString("TransportName");
                                                data.freight = jsonObj.getString("Freight");
                                                // "TotleFreight" is the key as the server spells it.
                                                data.totalFreight = jsonObj.getString("TotleFreight");
                                                // The adapter maps unit 0 to "Rs/FTL" and 1 to
                                                // "Rs/PMT".
                                                data.unit = jsonObj.getInt("Unit");
                                                data.weight = jsonObj.getString("Weight");
                                                quotations.add(data);

                                                // These three are assigned inside the loop, once per
                                                // entry; the last adapter wraps the whole shared
                                                // list. Because they are first set here, onResume
                                                // and onRefresh only touch them after the list has
                                                // become non-empty.
                                                quotationList = findViewById(R.id.loadboardQuotationDetails);
                                                adapter = new QuotationAdapter(QuotaionDetails.this, quotations);
                                                quotationList.setAdapter(adapter);
                                                quotationList.setLayoutManager(new LinearLayoutManager(QuotaionDetails.this));
                                            }
                                        } else {
                                            noDataText.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        // An unauthorised user is logged out, shown the server's
                                        // Message, and every activity in this task is closed.
                                        AppUtil.logoutUser(QuotaionDetails.this);
                                        Toast.makeText(QuotaionDetails.this, jsonResponse.getString("Message"), Toast.LENGTH_SHORT).show();
                                        finishAffinity();
                                    }
                                } else {
                                    // An invalid reply only shows the server's Message; the screen
                                    // stays open with whatever rows it had.
                                    Toast.makeText(QuotaionDetails.this, jsonResponse.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                                loading = false;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // On a non-200 code, confirm calls loadQuotations again directly,
                            // skipping both the loading guard and the network check, while cancel
                            // closes every activity in the task.
                            final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(QuotaionDetails.this, 1);
                            dialogBuilder.setTitleText(response.message() + " - " + response.code());
                            dialogBuilder.setContentText(getString(R.string.error_msg));
                            dialogBuilder.setConfirmText(getString(R.string.ok));
                            dialogBuilder.setCancelText(getString(R.string.cancel));
                            dialogBuilder.showCancelButton(true);

                            dialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dlg) {
                                    finishAffinity();
                                }
                            });
                            dialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dlg) {
                                    loadQuotations();
                                    dialogBuilder.dismissDialog();
                                }
                            });
                            dialogBuilder.show();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // Runs when no HTTP response arrives or the body cannot be converted; it
                        // offers the same retry or close choice as the non-200 branch, under a
                        // generic title.
                        swipeRefresh.setRefreshing(false);
                        if (!isFinishing()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }

                        final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(QuotaionDetails.this, 1);
                        dialogBuilder.setTitleText(getString(R.string.error));
                        dialogBuilder.setContentText(getString(R.string.error_msg));
                        dialogBuilder.setConfirmText(getString(R.string.ok));
                        dialogBuilder.setCancelText(getString(R.string.cancel));
                        dialogBuilder.showCancelButton(true);

                        dialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dlg) {
                                finishAffinity();
                            }
                        });
                        dialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dlg) {
                                loadQuotations();
                                dialogBuilder.dismissDialog();
                            }
                        });
                        dialogBuilder.show();
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotaion_details);

        noDataText = findViewById(R.id.noCount);
        backButton = findViewById(R.id.btnImageback);
        backButton.setOnClickListener(this::onBackClicked);
        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);

        // post defers the clear until the swipe layout's message is handled on the main thread,
        // not during onCreate itself.
        swipeRefresh.post(() -> clearQuotations());
    }

    @Override
    protected void onResume() {

        // Guards against a second fetch while one is flagged as running, for example a resume
        // during an active load.
        if (!loading) {
            loading = true;

            // A non-empty list implies a successful load already assigned quotationList and
            // adapter, so they are not null here.
            if (quotations.size() != 0) {
                quotations.clear();
                // Drops cached row holders as well as the data so the emptied list redraws with no
                // leftover rows.
                quotationList.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }

            // check network availability and load data
            if (AppUtil.isNetworkAvailable(QuotaionDetails.this)) {
                loadQuotations();
            } else {
                // The offline dialog hides its cancel button; retry dismisses it and calls
                // loadQuotations without checking the network again.
                final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this, 1);
                dialogBuilder.setTitleText(getString(R.string.internet_error));
                dialogBuilder.setContentText(getString(R.string.internet_error_msg));
                dialogBuilder.setConfirmText(getString(R.string.retry));
                dialogBuilder.showCancelButton(false);

                dialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder dlg) {
                        dialogBuilder.dismissDialog();
                    }
                });
                dialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder dlg) {
                        dialogBuilder.dismissDialog();
                        loadQuotations();
                    }
                });
                dialogBuilder.show();
            }
        }
        // The superclass call comes after the fetch has been scheduled; the request itself is
        // asynchronous, so it does not block here.
        super.onResume();
    }

    @Override
    public void onRefresh() {

        if (!loading) {
            loading = true;

            if (quotations.size() != 0) {
                quotations.clear();
                quotationList.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }

            // check network availability and load data
            if (AppUtil.isNetworkAvailable(QuotaionDetails.this)) {
                loadQuotations();
            } else {
                final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this, 1);
                dialogBuilder.setTitleText(getString(R.string.internet_error));
                dialogBuilder.setContentText(getString(R.string.internet_error_msg));
                dialogBuilder.setConfirmText(getString(R.string.retry));
                dialogBuilder.showCancelButton(false);

                dialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder dlg) {
                        dialogBuilder.dismissDialog();
                    }
                });
                dialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder dlg) {
                        dialogBuilder.dismissDialog();
                        loadQuotations();
                    }
                });
                dialogBuilder.show();
            }
        }
        super.onResume();
    }

    /**
     * Closes only this activity, unlike the error dialogs, which close every activity in the task.
     */
    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Binds ShipmentData rows; built with the activity's quotations list, so items and quotations
     * point to the same list and the two are read interchangeably below.
     */
    private class QuotationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        List<ShipmentData> items;

        public QuotationAdapter(Context context, List<ShipmentData> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // attachToRoot is false because RecyclerView attaches row views itself.
            View postView = inflater.inflate(R.layout.expendable_quotation_details, viewGroup, false);
            return new QuotationViewHolder(postView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position1) {

            QuotationViewHolder viewHolder = (QuotationViewHolder) holder;

            // A null or empty transport name shows "Not Available" instead of a blank field.
            if ((items.get(position1).transportName != null) && (!items.get(position1).transportName.isEmpty())) {
                viewHolder.transportName.setText(items.get(position1).transportName);
            } else {
                viewHolder.transportName.setText("Not Available");
            }

            // Freight gets its unit suffix, e.g. freight "2500" with unit 1 shows "2500 Rs/PMT";
            // for any other unit value, no text is set in this branch.
            if (quotations.get(position1).unit == 0) {
                viewHolder.freightText.setText(quotations.get(position1).freight + " Rs/FTL");
            } else if (quotations.get(position1).unit == 1) {
                viewHolder.freightText.setText(quotations.get(position1).freight + " Rs/PMT");
            }

            // A JSON null read through org.json getString arrives as the text "null", so that
            // string is treated like a missing weight.
            if (StringUtils.isNullOrEmpty(quotations.get(position1).weight) || quotations.get(position1).weight.isEmpty()
                    || quotations.get(position1).weight.equals("null")) {
                viewHolder.weightText.setText("Not Available");
            } else {
                viewHolder.weightText.setText(quotations.get(position1).weight);
            }
            // Total is shown as given by the server, only prefixed, e.g. "18000" becomes "Rs
            // 18000".
            viewHolder.totalText.setText("Rs " + quotations.get(position1).totalFreight);
            viewHolder.mobileText.setText(items.get(position1).mobileNo);

            String dateAsString = quotations.get(position1).addedDt;
            // parse(String) reads from the start and ignores trailing text, so a value that also
            // carries seconds still parses to the minute; both formats use the device's default
            // time zone and locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            Date date = null;
            try {
                date = dateFormat.parse(dateAsString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // KK is the hour 0 to 11 with an AM/PM marker, so 12:30 in the afternoon prints as
            // "00:30 PM"; the pattern holds two spaces between year and hour.
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd MMM yyyy  KK:mm a");
            // date stays null when parsing threw ParseException, and the row then shows "Not
            // Available".
            if (date != null) {
                viewHolder.dateText.setText(dateFormat2.format(date));
            } else {
                viewHolder.dateText.setText("Not Available");
            }
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so rows appear once the activity adds entries and notifies
            // the adapter.
            return items.size();
        }

        /**
         * Looks up the row's views once per inflated layout so binding only sets text on cached
         * references.
         */
        class QuotationViewHolder extends RecyclerView.ViewHolder {
            TextView transportName, freightText, totalText, mobileText, dateText, weightText;
            RelativeLayout cardView;

            public QuotationViewHolder(View itemView) {
                super(itemView);
                transportName = itemView.findViewById(R.id.qtransport_namee);
                freightText = itemView.findViewById(R.id.quotationdetail);
                totalText = itemView.findViewById(R.id.tv_totalQuotation);
                mobileText = itemView.findViewById(R.id.qmobileNo);
                dateText = itemView.findViewById(R.id.qaddedDt);
                weightText = itemView.findViewById(R.id.tv_weithtQuotationDetails);
                cardView = itemView.findViewById(R.id.card);
            }
        }
    }
}
