/*
 * Shows a pull-to-refresh list of accepted freight quotations for the saved login and posting.
 * onCreate binds the views and posts a reset that starts the spinner and empties the list.
 * onResume and a swipe then clear the shared quotations list and call loadQuotations, which builds
 * a request from three PrefsManager values and posts it asynchronously. The response callback
 * decrypts the reply, turns each LoadPosts entry into a ShipmentData and attaches a
 * QuotationAdapter, which formats each entry's date and fills one row per entry. Failed calls and
 * non-200 replies open a dialog whose confirm button retries the load and whose cancel button
 * calls finishAffinity.
 */
package in.EvriVio.FreightIndia.loadboard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.broker.ShipmentData;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import app.session.PrefsManager;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import dialog.AlertDialogBuilder;

public class AcceptedQuotations extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    SwipeRefreshLayout swipeRefresh;
    TextView countText; // Text view to show a no of record
    TextView noCountText;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    LinearLayout contentLayout;
    ImageButton backButton;
    /**
     * Owned by the activity and passed by reference to each QuotationAdapter, so clearing it and
     * calling notifyDataSetChanged empties the visible list; entries are appended only in
     * onResponse.
     */
    List<ShipmentData> quotations = new ArrayList<>();
    /**
     * Assigned, together with recyclerView, only inside the onResponse loop, so both stay null
     * until a reply with at least one entry has arrived.
     */
    QuotationAdapter adapter;
    /**
     * Set in onResume and reset only after a 200 reply is parsed without a JSONException; after a
     * failure or parse error it stays true, so later resumes skip the reload until then.
     */
    boolean isFetching = false;

    static {
        // Loads the native library when the class is first initialised; if it cannot be found, an
        // UnsatisfiedLinkError stops the class from loading.
        System.loadLibrary("native-lib");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        in.EvriVio.FreightIndia.AppUtil.setLocale(this);
        setContentView(R.layout.receivedquatloadboard);
        // AppUtil.prefs is a shared static; it is created here if absent because loadQuotations
        // reads the login id, last login time and posting id from it.
        if(AppUtil.prefs==null) {
            AppUtil.prefs = new PrefsManager(this);
        }
        backButton = findViewById(R.id.btnImage);
        backButton.setOnClickListener(this::onBackClick);
        progressBar = findViewById(R.id.progress_bar);
        countText = findViewById(R.id.count);
        contentLayout = findViewById(R.id.an);
        noCountText = findViewById(R.id.noCount);

        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        // Deferred with post so it runs later on the main thread; it only shows the spinner and
        // empties the list, while the request itself is started from onResume.
        swipeRefresh.post(this::resetQuotations);

    }

    @Override
    public void onResume() {

        // Reload only when no earlier load is still pending
        if(!isFetching) {
            isFetching = true;
            // A non-empty list means onResponse has already assigned recyclerView and adapter, so
            // both are touched only under this check; the recycled pool is cleared so row views
            // from the old list are not reused.
            if (quotations.size() != 0) {
                quotations.clear();
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadQuotations();
        }
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // Clear the current list before reloading
        if(quotations.size()!=0) {
            quotations.clear();
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        // Unlike onResume, this path neither checks nor sets isFetching, so a swipe can start a
        // second request while one is still pending.
        loadQuotations();
    }

    // Loads the accepted quotations through the API
    private void loadQuotations()
    {
        // Every callback path turns the spinner off first, whether the call succeeds or fails.
        swipeRefresh.setRefreshing(true);
        final String loginID = AppUtil.prefs.getLoginId();
        final String lastLogin = AppUtil.prefs.getLastLoginTime();
        final String postingId = AppUtil.prefs.getPostingId();
        //create request object
        JsonObject jsonObject = new ApiRequestBuilder().buildLoadPostDetailRequest(loginID, lastLogin, postingId);
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // enqueue returns at once; Retrofit on Android runs the callbacks on the main thread,
        // which lets them touch views directly.
        apiService.postRequest(ConfigForAPIURL.acceptedLoadPostFreightsForCustomer, jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable error) {
                swipeRefresh.setRefreshing(false);
                // SocketTimeoutException is a subclass of IOException, so this check must come
                // before the IOException branch or timeouts would get the generic title.
                if (error instanceof SocketTimeoutException) {
                    // Each failure dialog here has the same shape: cancel calls finishAffinity,
                    // which closes this activity and the ones below it in the task, and confirm
                    // starts a new load.
                    AlertDialogBuilder buildAPIFailureDialog = new AlertDialogBuilder(AcceptedQuotations.this, 1);
                    buildAPIFailureDialog.setTitleText("Connection Timeout");
                    buildAPIFailureDialog.setContentText(getString(R.string.error_msg));
                    buildAPIFailureDialog.setConfirmText(getString(R.string.ok));
                    buildAPIFailureDialog.setCancelText(getString(R.string.cancel));
                    buildAPIFailureDialog.showCancelButton(true);
                    buildAPIFailureDialog.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    buildAPIFailureDialog.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // The retry runs before the dismiss; the new request switches the
                            // spinner back on.
                            loadQuotations();
                            buildAPIFailureDialog.dismissDialog();
                        }
                    });
                    buildAPIFailureDialog.show();
                } else if (error instanceof NoConnectionError) {
                    AlertDialogBuilder buildAPIFailureDialog = new AlertDialogBuilder(AcceptedQuotations.this, 1);
                    buildAPIFailureDialog.setTitleText("Check your internet connection");
                    buildAPIFailureDialog.setContentText(getString(R.string.error_msg));
                    buildAPIFailureDialog.setConfirmText(getString(R.string.ok));
                    buildAPIFailureDialog.setCancelText(getString(R.string.cancel));
                    buildAPIFailureDialog.showCancelButton(true);
                    buildAPIFailureDialog.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    buildAPIFailureDialog.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadQuotations();
                            buildAPIFailureDialog.dismissDialog();
                        }
                    });
                    buildAPIFailureDialog.show();
                } else if (error instanceof IOException) {
                    AlertDialogBuilder buildAPIFailureDialog = new AlertDialogBuilder(AcceptedQuotations.this, 1);
                    buildAPIFailureDialog.setTitleText("Check your internet connection");
                    buildAPIFailureDialog.setContentText(getString(R.string.error_msg));
                    buildAPIFailureDialog.setConfirmText(getString(R.string.ok));
                    buildAPIFailureDialog.setCancelText(getString(R.string.cancel));
                    buildAPIFailureDialog.showCancelButton(true);
                    buildAPIFailureDialog.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    buildAPIFailureDialog.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadQuotations();
                            buildAPIFailureDialog.dismissDialog();
                        }
                    });
                    buildAPIFailureDialog.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Fallback for any other throwable; its message is put in the dialog title.
                    System.out.println("Network Error :: " + error.getLocalizedMessage());
                    AlertDialogBuilder buildAPIFailureDialog = new AlertDialogBuilder(AcceptedQuotations.this, 1);
                    buildAPIFailureDialog.setTitleText("Network Error : " + error.getLocalizedMessage());
                    buildAPIFailureDialog.setContentText(getString(R.string.error_msg));
                    buildAPIFailureDialog.setConfirmText(getString(R.string.ok));
                    buildAPIFailureDialog.setCancelText(getString(R.string.cancel));
                    buildAPIFailureDialog.showCancelButton(true);
                    buildAPIFailureDialog.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    buildAPIFailureDialog.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadQuotations();
                            buildAPIFailureDialog.dismissDialog();
                        }
                    });
                    buildAPIFailureDialog.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                swipeRefresh.setRefreshing(false);
                // The body is read only in the 200 branch.
                JsonObject body = response.body();
                if (response.code() == 200) {
                    try {
                        // A missing key or non-boolean value in getBoolean throws JSONException,
                        // which is caught below, so nothing is shown and isFetching stays true.
                        JSONObject jsonResponse = new ApiRequestBuilder().decryptResponse(body);
                        if (jsonResponse.getBoolean("IsValid")) {
                            if(jsonResponse.getBoolean("IsAuthorisedUser")) {
                                // LoadPosts is read as text and parsed again into an array; an
                                // empty array adds nothing and creates no adapter.
                                JSONArray jsonArrayposting = new JSONArray(jsonResponse.getString("LoadPosts"));
                                for (int i = 0; i < jsonArrayposting.length(); i++) {
                                    JSONObject jsonObject = jsonArrayposting.getJSONObject(i);
                                    ShipmentData bookingData = new ShipmentData();
                                    // The server amount gets a unit suffix, so "25000" becomes
                                    // "25000 Rs/FTL".
                                    bookingData.freightAmount =jsonObject.getString("TotleFreight")+" Rs/FTL";// amount
                                    bookingData.addedDate = jsonObject.getString("AddedDt"); // date
                                    bookingData.acceptStatus= jsonObject.getInt("IsAccept"); //status
                                    bookingData.fullName = jsonObject.getString("FullName"); //Owner
                                    bookingData.mobileNo = jsonObject.getString("MobileNo"); //Mobile
                                    bookingData.id = jsonObject.getString("Id"); //Id
                                    bookingData.addedBy = jsonObject.getString("AddedBy");

                                    quotations.add(bookingData);
                                    // Runs for each entry, so n entries create n adapters; since
                                    // every adapter wraps the same list, the last one still shows
                                    // all entries after the loop.
                                    recyclerView = findViewById(R.id.loadboardListView);
                                    adapter = new QuotationAdapter(AcceptedQuotations.this, quotations);
                                    recyclerView.setAdapter(adapter);
                                    recyclerView.setLayoutManager(new LinearLayoutManager(AcceptedQuotations.this));
                                }
                            }else{
                                // An unauthorised reply logs the user out, shows the server
                                // message and closes the task's activities.
                                AppUtil.logoutUser(AcceptedQuotations.this);
                                Toast.makeText(AcceptedQuotations.this, jsonResponse.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        } else {
                            // When IsValid is false, only the server message is shown and the list
                            // stays as cleared.
                            Toast.makeText(AcceptedQuotations.this, jsonResponse.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                            // Reached only when parsing finished without an exception.
                            isFetching=false;
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                    } else {
                        // The title joins the HTTP reason and code, for example "Not Found - 404";
                        // the buttons behave as in the failure dialogs.
                        final AlertDialogBuilder buildErrorDialog = new AlertDialogBuilder(AcceptedQuotations.this, 1);
                        buildErrorDialog.setTitleText(response.message() + " - " + response.code());
                        buildErrorDialog.setContentText(getString(R.string.error_msg));
                        buildErrorDialog.setConfirmText(getString(R.string.ok));
                        buildErrorDialog.setCancelText(getString(R.string.cancel));
                        buildErrorDialog.showCancelButton(true);
                        buildErrorDialog.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                finishAffinity();
                            }
                        });
                        buildErrorDialog.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadQuotations();
                                buildErrorDialog.dismissDialog();
                            }
                        });
                        buildErrorDialog.show();
                    }
                }

        });
    }

    /**
     * Shows the spinner and empties the list without notifying the adapter.
     */
    private void resetQuotations() {
        swipeRefresh.setRefreshing(true);
        quotations.clear();
    }

    /**
     * Closes only this activity.
     */
    private void onBackClick(View view) {
        finish();
    }

    /**
     * Binds one row per ShipmentData in the list it is given; it keeps that list by reference, so
     * the owner's changes show after a notify call.
     */
    static class QuotationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<ShipmentData> items;
        private final Context context;

        public QuotationAdapter(Context fragment, List<ShipmentData> dummyContent) {
            this.context = fragment;
            this.items = dummyContent;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            QuotationViewHolder holder1 = (QuotationViewHolder) holder;
            String curnt_date = items.get(position).addedDate;
            // Expects a date, a literal T and hours and minutes; parse(String) reads from the
            // start and ignores trailing text, so seconds after the minutes do not cause a
            // failure.
            DateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            Date date = null;
            try {
                date = simpleDate.parse(curnt_date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // KK counts hours 0 to 11, so 13:05 shows as 01:05 PM and 12:30 as 00:30 PM.
            DateFormat objSDF = new SimpleDateFormat("dd MMM yyyy  KK:mm a");
            // When parsing fails, the raw server string is shown instead.
            holder1.dateText.setText(date != null ? objSDF.format(date) : curnt_date);
            holder1.amountText.setText(items.get(position).freightAmount);
            holder1.transporterText.setText(items.get(position).fullName);
            holder1.mobileText.setText(items.get(position).mobileNo);
            // The accept button is hidden on every row of this list.
            holder1.acceptButton.setVisibility(View.GONE);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The parent supplies layout params but attachToRoot is false, because RecyclerView
            // attaches the row itself.
            View itemView = LayoutInflater.from(context
            ).inflate(R.layout.receivedquatadapter, parent, false);
            return new QuotationViewHolder(itemView);
        }


        @Override
        public int getItemCount() {
            // Reads the shared list's current size, so clearing it gives zero rows after the next
            // notify call.
            return items.size();
        }

        /**
         * Looks up the row's views once when the row is inflated, so binding does not search the
         * view tree again.
         */
        static class QuotationViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout cardLayout;
            TextView dateText;
            TextView amountText;
            TextView transporterText;
            TextView mobileText;
            Button acceptButton;

            public QuotationViewHolder(View v) {
                super(v);
                cardLayout = v.findViewById(R.id.card);
                dateText = v.findViewById(R.id.date);
                amountText = v.findViewById(R.id.quot);
                transporterText = v.findViewById(R.id.transporterName);
                mobileText = v.findViewById(R.id.mobileNo);
                acceptButton = v.findViewById(R.id.acceptQuotation);
            }


        }

    }
}
