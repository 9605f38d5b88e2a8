/*
 * Shows the transporters attached to one load post, whose id arrives as the LoadPostId intent
 * extra. onResume and pull-to-refresh both empty the shared transporters list and call
 * loadTransporters. That method shows a non-cancelable progress dialog and posts a request built
 * from the stored login id and last login time. On a 200 reply that is valid and authorised, it
 * fills the list from the LoadPost array and binds it to the RecyclerView through
 * TransporterAdapter. Any other HTTP code or a failed call opens a dialog offering a retry or
 * leaving, and isFetching keeps onResume from starting a second load while one is pending.
 */
package in.EvriVio.FreightIndia.Activity;

import android.widget.Toast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import dialog.AlertDialogBuilder;

public class TransporterDetails extends Activity implements SwipeRefreshLayout.OnRefreshListener{

    RecyclerView recyclerView;
    /**
     * Backing list for the screen; the adapter is given this same list object, so clearing or
     * filling it here changes what the adapter shows.
     */
    List<ShipmentData> transporters = new ArrayList<>();
    TransporterAdapter adapter;
    TextView noCountText;
    SwipeRefreshLayout swipeRefreshLayout;
    ImageButton backButton;

    /**
     * Created lazily on the first load and reused by every later load and retry.
     */
    ProgressDialog progressDialog;
    /**
     * Set in onResume before a load starts and cleared only after a 200 reply has been handled, so
     * returning to the screen mid-request does not enqueue a second call.
     */
    boolean isFetching = false;

    static {
        // Runs once, when the class is first loaded, before any instance exists; a missing native
        // library would fail class loading here.
        System.loadLibrary("native-lib");
    }

    // Clear all the previous data from list
    private void clearList() {
        // Only stops the refresh spinner and empties the data list; the adapter is not notified
        // here.
        swipeRefreshLayout.setRefreshing(false);
        transporters.clear();
    }

    // Function to load transporters by their LoadPostId.
    private void loadTransporters(){
        // Stops the swipe spinner at once because the progress dialog takes over as the busy
        // indicator.
        swipeRefreshLayout.setRefreshing(false);

        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // Showing a dialog on a finishing activity can raise a window error, so it is skipped in
        // that case.
        if (!isFinishing())
            progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        // Falls back to 0 when the launching intent carries no LoadPostId extra.
        int LoadPostId = getIntent().getIntExtra("LoadPostId", 0);

        JsonObject requestObject = new ApiRequestBuilder()
                .buildLoadPostActionRequest(loginId, lastLoginTime, LoadPostId);

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        // Retrofit's enqueue runs the call off the main thread and delivers onResponse or
        // onFailure back on Android's main thread, which is why the callbacks can touch views
        // directly.
        Call<JsonObject> apiCall = apiService.call(ConfigForAPIURL.viewTransporterByLoadPostId, requestObject);
        apiCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> apiCall, Response<JsonObject> apiResponse) {
                swipeRefreshLayout.setRefreshing(false);
                // The isShowing check avoids dismissing a dialog that was never shown because the
                // activity was already finishing.
                if (!TransporterDetails.this.isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();
                JsonObject jsonObject = apiResponse.body();
                switch (apiResponse.code()){
                    case 200:{
                        try {
                            // Converts the raw response body into an org.json object before any
                            // field is read; a missing key throws JSONException and lands in the
                            // catch below.
                            JSONObject resObj = new ApiRequestBuilder().decryptResponse(jsonObject);
                            if (resObj.getBoolean("IsValid")){
                                if (resObj.getBoolean("IsAuthorisedUser")){
                                    // LoadPost holds a JSON array as a string, so it is parsed a
                                    // second time here.
                                    JSONArray jsonArray = new JSONArray(resObj.getString("LoadPost"));
                                    if (jsonArray.length() > 0){
                                        noCountText.setVisibility(View.GONE);
                                        // Each array element becomes one ShipmentData; getString
                                        // throws if any of the four keys is absent, stopping the
                                        // loop and leaving earlier rows in the list.
                                        for (int i = 0; i < jsonArray.length(); i++){
                                            JSONObject transporterObj = jsonArray.getJSONObject(i);
                                            ShipmentData data = new ShipmentData();
                                            data.preferredTransporter = transporterObj.getString("PreferredTransporter");
                                            data.mobileNo = transporterObj.getString("MobileNo");
                                            data.addedDt = transporterObj.getString("AddedDt");
                                            data.transportName = transporterObj.getString("TransportName");

                                            transporters.add(data);

                                            // The adapter and layout manager are set inside the
                                            // loop, so after the last element the view shows the
                                            // full list.
                                            recyclerView = findViewById(R.id.loadboardListView);
                                            adapter = new TransporterAdapter(TransporterDetails.this, transporters);
                                            recyclerView.setAdapter(adapter);
                                            recyclerView.setLayoutManager(new LinearLayoutManager(TransporterDetails.this));
                                        }
                                    } else {
                                        noCountText.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // When the server reports the user as not authorised, the
                                    // session is logged out, the server message shown, and this
                                    // activity plus those below it in the task are closed.
                                    AppUtil.logoutUser(TransporterDetails.this);
                                    Toast.makeText(TransporterDetails.this, resObj.getString("Message"), Toast.LENGTH_SHORT).show();
                                    finishAffinity();
                                }
                            } else {
                                // IsValid false: the server message is shown and the list is left
                                // as it was.
                                Toast.makeText(TransporterDetails.this, resObj.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                            isFetching = false;
                        } catch (JSONException e){
                            e.printStackTrace();
                        }
                        break;
                    }
                    // Every non-200 status lands here; the title combines the HTTP reason phrase
                    // and code, e.g. "Not Found - 404".
                    default:{
                        final AlertDialogBuilder dialog = new AlertDialogBuilder(TransporterDetails.this, 1);
                        dialog.setTitle(apiResponse.message() + " - " + apiResponse.code());
                        dialog.setMessage(getString(R.string.error_msg));
                        dialog.setPositiveButton(getString(R.string.ok));
                        dialog.setNegativeButton(getString(R.string.cancel));
                        dialog.showCancelButton(true);
                        dialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                // OK ends this activity and every activity below it in the same
                                // task.
                                finishAffinity();
                            }
                        });
                        dialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                // The cancel-labelled button retries the load, then closes the
                                // dialog it was opened from.
                                loadTransporters();
                                dialog.close();
                            }
                        });
                        dialog.show();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> apiCall, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                if (!TransporterDetails.this.isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();
                // SocketTimeoutException is a subclass of IOException, so it must be tested before
                // the IOException branch or timeouts would get the generic connection title.
                if (t instanceof SocketTimeoutException){
                    final AlertDialogBuilder dialog = new AlertDialogBuilder(TransporterDetails.this, 1);
                    dialog.setTitle("Connection Timeout");
                    dialog.setMessage(getString(R.string.error_msg));
                    dialog.setPositiveButton(getString(R.string.ok));
                    dialog.setNegativeButton(getString(R.string.cancel));
                    dialog.showCancelButton(true);
                    dialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    dialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder clickedDialog) {
                            loadTransporters();
                            dialog.close();
                        }
                    });
                    dialog.show();
                } else if (t instanceof NoConnectionError){
                    final AlertDialogBuilder dialog = new AlertDialogBuilder(TransporterDetails.this, 1);
                    dialog.setTitle("Check your internet connection");
                    dialog.setMessage(getString(R.string.error_msg));
                    dialog.setPositiveButton(getString(R.string.ok));
                    dialog.setNegativeButton(getString(R.string.cancel));
                    dialog.showCancelButton(true);
                    dialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    dialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder clickedDialog) {
                            loadTransporters();
                            dialog.close();
                        }
                    });
                    dialog.show();
                } else if (t instanceof IOException) {
                    final AlertDialogBuilder dialog = new AlertDialogBuilder(TransporterDetails.this, 1);
                    dialog.setTitle("Check your internet connection");
                    dialog.setMessage(getString(R.string.error_msg));
                    dialog.setPositiveButton(getString(R.string.ok));
                    dialog.setNegativeButton(getString(R.string.cancel));
                    dialog.showCancelButton(true);
                    dialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    dialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder clickedDialog) {
                            loadTransporters();
                            dialog.close();
                        }
                    });
                    dialog.show();
                } else if (apiCall.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                }  else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    final AlertDialogBuilder dialog = new AlertDialogBuilder(TransporterDetails.this, 1);
                    dialog.setTitle("Network Error : " + t.getLocalizedMessage());
                    dialog.setMessage(getString(R.string.error_msg));
                    dialog.setPositiveButton(getString(R.string.ok));
                    dialog.setNegativeButton(getString(R.string.cancel));
                    dialog.showCancelButton(true);
                    dialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    dialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder clickedDialog) {
                            loadTransporters();
                            dialog.close();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locale is applied before the layout is inflated so the inflated strings use it.
        AppUtil.setLocale(this);
        setContentView(R.layout.transporter_details);

        // Preferences are created here if absent because loadTransporters, called from onResume
        // right after onCreate, reads the login id and time from them.
        if (AppUtil.prefs == null)
            AppUtil.prefs = new PrefsManager(this);

        noCountText = findViewById(R.id.noCount);

        backButton = findViewById(R.id.btnImage);
        backButton.setOnClickListener(this::onBackButtonClick);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posted so it runs after the layout is attached, giving an empty list and a stopped
        // spinner at start.
        swipeRefreshLayout.post(this::clearList);
    }

    @Override
    public void onResume() {
        // Skips reloading while an earlier load is still pending; the flag is cleared in
        // onResponse.
        if (!isFetching){
            isFetching = true;
            // Only a non-empty list has a bound adapter and RecyclerView to reset, since those are
            // created by the first successful load.
            if (transporters.size() != 0) {
                transporters.clear();
                // Drops cached row views so no stale rows are reused before the new data arrives.
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadTransporters();
        }
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // Same reset as onResume, but without the isFetching guard, so a pull-to-refresh always
        // starts a new request.
        if (transporters.size() != 0) {
            transporters.clear();
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        loadTransporters();
    }

    private void onBackButtonClick(View view){
        finish();
    }

    private class TransporterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;
        /**
         * The same list instance as the activity field, so rows added there appear here after a
         * notify call.
         */
        List<ShipmentData> transporters;

        public TransporterAdapter(Context context, List<ShipmentData> transporters) {
            this.context = context;
            this.transporters = transporters;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view to the parent itself.
            View view = LayoutInflater.from(context).inflate(R.layout.expandable_view_transporter, parent, false);
            return new TransporterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            final TransporterViewHolder viewHolder = (TransporterViewHolder)holder;
            // Null or empty transport names show "Not Available" instead of a blank line.
            if (transporters.get(position).transportName != null && !transporters.get(position).transportName.isEmpty()) {
                viewHolder.transportNameText.setText(transporters.get(position).transportName);
            } else {
                viewHolder.transportNameText.setText("Not Available");
            }
            viewHolder.preferredTransporterText.setText(transporters.get(position).preferredTransporter);
            viewHolder.mobileNoText.setText(transporters.get(position).mobileNo);

            // Reads from the activity's list, which is the same object as this adapter's list.
            String dt = TransporterDetails.this.transporters.get(position).addedDt;
            // parse reads from the start of the text and ignores what follows, so a value with
            // seconds after the minutes still parses, with the seconds dropped.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            Date d1 = null;
            try {
                d1 = sdf.parse(dt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // KK gives hours 0 to 11 and a appends AM or PM, so 14:30 becomes 02:30 PM; a date
            // that failed to parse shows "Not Available".
            SimpleDateFormat sdfn = new SimpleDateFormat("dd MMM yyyy  KK:mm a");
            viewHolder.addedDateText.setText(d1 != null ? sdfn.format(d1) : "Not Available");
        }

        @Override
        public int getItemCount() {
            // Reflects the current size of the shared list.
            return transporters.size();
        }

        /**
         * Caches the four text views and the card container once per inflated row so binding does
         * not search the view tree again.
         */
        class TransporterViewHolder extends RecyclerView.ViewHolder{
            TextView transportNameText, preferredTransporterText, mobileNoText, addedDateText;
            RelativeLayout card;
            public TransporterViewHolder(@NonNull View itemView) {
                super(itemView);
                transportNameText = itemView.findViewById(R.id.transport_namee);
                preferredTransporterText = itemView.findViewById(R.id.prefTrans);
                mobileNoText = itemView.findViewById(R.id.mobileNo);
                addedDateText = itemView.findViewById(R.id.addedDt);
                card = itemView.findViewById(R.id.card);
            }
        }
    }
}
