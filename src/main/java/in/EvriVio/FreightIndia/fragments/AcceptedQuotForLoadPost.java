/*
 * Shows the freight quotations accepted for one load post, whose id arrives as the "PostingId"
 * intent extra. onResume (guarded by the loading flag) and swipe-to-refresh both empty the shared
 * freights list and then call fetchAcceptedFreights. That method sends the stored login id and
 * last login time with the post id, decrypts the reply and turns each record into a ShipmentData.
 * The nested adapter reads the same list instance and renders each row's date, freight per unit
 * and truck details, choosing which buttons and detail rows to show from the post status and the
 * vehicle-details flag. Request failures and non-200 replies open a dialog whose OK calls
 * finishAffinity and whose Cancel retries the request.
 */
package in.EvriVio.FreightIndia.fragments;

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

import app.broker.ShipmentData;

import app.session.PrefsManager;

import com.google.gson.JsonObject;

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
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so the swipe layout can call onRefresh on this instance, which
 * onCreate registers.
 */
public class AcceptedQuotForLoadPost extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    static {
        // Runs once when the class is initialized, before any instance exists; a library that
        // cannot be found makes class loading fail with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    LinearLayout anLayout;
    TextView countText;
    SwipeRefreshLayout swipeRefresh;
    ProgressDialog progressDialog;
    TextView noCountText;
    ImageButton imgButton;
    ProgressBar progress;
    /**
     * Static, so the adapter and the list view are shared by every instance of this activity; both
     * are assigned only in onResponse, right after a row is added to freights.
     */
    private static LoadBoardAdapter loadBoardAdapter;
    private static RecyclerView loadBoardList;
    /**
     * The one list object that both this activity and LoadBoardAdapter read; it is cleared in
     * place rather than replaced, so the adapter's reference stays valid.
     */
    List<ShipmentData> freights = new ArrayList<>();
    /**
     * Set by onResume before fetching and cleared once a 200 response has been handled, parsed
     * or not. While it stays true, later resumes do not fetch again.
     */
    boolean loading = false;

    /**
     * Starts one asynchronous request for the load post's accepted freights and appends the parsed
     * rows to freights; callers clear the list first when it must start empty. Retrofit delivers
     * the callbacks later on the main thread, so the progress dialog shown here is dismissed
     * there.
     */
    private void fetchAcceptedFreights() {
        // The blocking progress dialog replaces the swipe spinner as the busy indicator, so the
        // spinner is stopped at once.
        swipeRefresh.setRefreshing(false);
        // Reused across calls, including retries from the error dialogs, so each activity instance
        // keeps a single progress dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // No window is shown for an activity that is finishing; the callbacks check the same
        // condition before dismissing.
        if (!isFinishing()) {
            progressDialog.show();
        }

        String loginId = AppUtil.prefs.getLoginId();
        String lastVerified = AppUtil.prefs.getLastLoginTime();
        // Null if the starting intent carried no "PostingId" extra; the value is passed on to the
        // request builder as it is.
        String loadId = getIntent().getStringExtra("PostingId");

        JsonObject requestBody = new ApiRequestBuilder()
                .buildLoadPostQueryRequest(loginId, lastVerified, loadId);

        // The endpoint comes from ConfigForAPIURL, and the built body is sent to it through the
        // shared service; enqueue below makes the call asynchronous.
        Call<JsonObject> call = ApiClient
                .getInstance()
                .create(ApiService.class)
                .request(ConfigForAPIURL.acceptedLoadPostFreightsForTransporter, requestBody);

        call.enqueue(new Callback<JsonObject>() {

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Both callbacks stop the spinner and dismiss the progress dialog first, so no
                // outcome below leaves either one showing.
                swipeRefresh.setRefreshing(false);
                if (!isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // Order matters: SocketTimeoutException is itself an IOException, so it must be
                // tested before the IOException branch to get its own title.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder dialog =
                            new AlertDialogBuilder(AcceptedQuotForLoadPost.this, 1);
                    dialog.setTitle("Connection Timeout");
                    dialog.setMessage(getString(R.string.error_msg));
                    dialog.setPositiveButton(getString(R.string.ok));
                    dialog.setNegativeButton(getString(R.string.cancel));
                    dialog.showCancelButton(true);
                    // OK finishes this activity along with the ones below it in its task that
                    // share its affinity; Cancel retries with the same intent extras.
                    dialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    dialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder clicked) {
                            // Retries without touching loading, which is still true from onResume,
                            // so a later resume will not start a second fetch while this one is
                            // pending.
                            fetchAcceptedFreights();
                            dialog.close();
                        }
                    });
                    dialog.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder dialog =
                            new AlertDialogBuilder(AcceptedQuotForLoadPost.this, 1);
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
                        public void onClick(AlertDialogBuilder clicked) {
                            fetchAcceptedFreights();
                            dialog.close();
                        }
                    });
                    dialog.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder dialog =
                            new AlertDialogBuilder(AcceptedQuotForLoadPost.this, 1);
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
                        public void onClick(AlertDialogBuilder clicked) {
                            fetchAcceptedFreights();
                            dialog.close();

                        }
                    });
                    dialog.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Remaining errors put the throwable's message into the dialog title.
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder dialog =
                            new AlertDialogBuilder(AcceptedQuotForLoadPost.this, 1);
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
                        public void onClick(AlertDialogBuilder clicked) {
                            fetchAcceptedFreights();
                            dialog.close();

                        }
                    });
                    dialog.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                swipeRefresh.setRefreshing(false);
                if (!isFinishing()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // Read before the code check but used only on a 200 reply, where it is handed to
                // decryptResponse.
                JsonObject body = response.body();
                if (response.code() == 200) {
                    try {
                        // The body is decrypted before any field is read. A missing key or wrong
                        // type throws JSONException, which skips the rest of this block; the catch
                        // clears loading.
                        JSONObject object = new ApiRequestBuilder().decryptResponse(body);
                        // IsValid false shows the server's Message and leaves the list as it was.
                        // IsAuthorisedUser false logs the user out and finishes the task affinity.
                        if (object.getBoolean("IsValid")) {
                            if (object.getBoolean("IsAuthorisedUser")) {
                                // getString returns the field as text whether the server sent an
                                // array or its string form, and that text is parsed again into an
                                // array; an empty array adds no rows and sets no adapter.
                                JSONArray receivedQuotRecords = new JSONArray(object.getString("AcceptedLoadPostFreights"));
                                for (int i = 0; i < receivedQuotRecords.length(); i++) {
                                    JSONObject jsonobject = receivedQuotRecords.getJSONObject(i);
                                    // One ShipmentData per record. If a later record throws, the
                                    // rows added before it stay in freights and stay shown by the
                                    // adapter attached for the last good row.
                                    ShipmentData list = new ShipmentData();
                                    list.freight = jsonobject.getString("Freight");
                                    list.addedDate = jsonobject.getString("AddedDt");
                                    list.acceptStatus = jsonobject.getInt("IsAccept");
                                    list.unit = jsonobject.getInt("Unit");
                                    list.id = jsonobject.getString("Id");
                                    list.loadPostId = jsonobject.getString("LoadPostId");
                                    list.addedBy = jsonobject.getString("AddedBy");
                                    list.isSendVehicleDetails = jsonobject.getBoolean("IsSendVehcleDetails");
                                    list.postStatus = jsonobject.getString("PostStatus");


                                    // Contact and vehicle fields are filled only when this flag is
                                    // true; otherwise they keep whatever ShipmentData starts with,
                                    // and onBindViewHolder reads them only for rows with the flag
                                    // set.
                                    if (jsonobject.getBoolean("IsSendVehcleDetails")) {
                                        JSONObject jsonObject1 =
                                                new JSONObject(jsonobject.getString("TruckForLoadPostQuotation"));
                                        list.contactName = jsonObject1.getString("ContactName");
                                        list.contactNumber = jsonObject1.getString("ContactNumber");
                                        list.vehicleNumber = jsonObject1.getString("VehicleNumber");
                                    }
                                    freights.add(list);
                                    // A new adapter over the same list is attached after each row,
                                    // so after the loop the last one shows every parsed row. This
                                    // is also why a non-empty freights list means both static
                                    // fields have been set.
                                    loadBoardList = (RecyclerView) findViewById(R.id.loadboardListView);
                                    loadBoardAdapter = new LoadBoardAdapter(AcceptedQuotForLoadPost.this, freights);
                                    loadBoardList.setAdapter(loadBoardAdapter);
                                    loadBoardList.setLayoutManager(new LinearLayoutManager(AcceptedQuotForLoadPost.this));
                                }
                            } else {
                                // Logs out, shows the server's Message and then finishes the task
                                // affinity; loading is still cleared below.
                                AppUtil.logoutUser(AcceptedQuotForLoadPost.this);
                                Toast.makeText(AcceptedQuotForLoadPost.this, object.getString("Message"),
                                        Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        } else {
                            Toast.makeText(AcceptedQuotForLoadPost.this, object.getString("Message"),
                                    Toast.LENGTH_LONG).show();
                        }
                        // loading is cleared here and in the catch, so only a failure or non-200
                        // response keeps onResume from fetching again.
                        loading = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loading = false;
                        Toast.makeText(AcceptedQuotForLoadPost.this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Non-200 replies leave loading true. Here OK closes the dialog before
                    // finishing, and Cancel closes it before retrying.
                    AlertDialogBuilder dialog =
                            new AlertDialogBuilder(AcceptedQuotForLoadPost.this, 1);
                    dialog.setTitle(response.message() + " - " + response.code());
                    dialog.setMessage(getString(R.string.error_msg));
                    dialog.setPositiveButton(getString(R.string.ok));
                    dialog.setNegativeButton(getString(R.string.cancel));
                    dialog.showCancelButton(true);
                    dialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder clicked) {
                            dialog.close();
                            finishAffinity();
                        }
                    });
                    dialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder clicked) {
                            dialog.close();
                            fetchAcceptedFreights();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * Stops the spinner and empties the rows without notifying any adapter.
     */
    private void clearList() {
        swipeRefresh.setRefreshing(false);
        freights.clear();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so the layout is inflated after the locale has been
        // applied.
        AppUtil.setLocale(this);
        setContentView(R.layout.receivedquatloadboard);
        // fetchAcceptedFreights reads AppUtil.prefs, and onCreate runs before the onResume that
        // triggers the fetch, so creating it here keeps the fetch from seeing null.
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(this);
        }
        imgButton = (ImageButton) findViewById(R.id.btnImage);
        imgButton.setOnClickListener(this::onImageClick);
        progress = (ProgressBar) findViewById(R.id.progress_bar);
        countText = (TextView) findViewById(R.id.count);
        anLayout = (LinearLayout) findViewById(R.id.an);
        noCountText = (TextView) findViewById(R.id.noCount);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);

        // Posted rather than called, so it runs later on the UI thread after onCreate has
        // returned, not during it.
        swipeRefresh.post(this::clearList);
    }

    @Override
    public void onResume() {
        // Skips the fetch while an earlier one is unresolved; the flag is reset only in onResponse
        // for a 200 reply.
        if (!loading) {
            loading = true;
            // The static adapter and list view are touched only when rows exist, since rows are
            // added only alongside setting both. On a first resume with an empty list, both can
            // still be null.
            if (freights.size() != 0) {
                freights.clear();
                // Dropping the pooled holders before notifying makes the list bind fresh views
                // instead of reusing the holders of the cleared rows.
                loadBoardList.getRecycledViewPool().clear();
                loadBoardAdapter.notifyDataSetChanged();
            }
            fetchAcceptedFreights();
        }
        // super.onResume runs after the request has been queued; the request itself completes
        // later.
        super.onResume();
    }


    @Override
    public void onRefresh() {
        // Unlike onResume, there is no loading check here, so a pull always clears and fetches
        // again, even while a request is pending.
        if (freights.size() != 0) {
            freights.clear();
            loadBoardList.getRecycledViewPool().clear();
            loadBoardAdapter.notifyDataSetChanged();
        }
        fetchAcceptedFreights();
    }

    private void onImageClick(View view) {
        // Finishes only this activity, unlike the dialogs' finishAffinity.
        this.finish();
    }

    /**
     * A static nested class, so it reaches the activity only through the context passed to its
     * constructor.
     */
    private static class LoadBoardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        static class LoadBoardViewHolder extends RecyclerView.ViewHolder {
            TextView dateText;
            TextView quotText;
            TextView contactPersonText;
            TextView contactNumberText;
            TextView vehicleNumberText;
            LinearLayout contactNameLayout;
            LinearLayout contactNumberLayout;
            LinearLayout vehicleNumberLayout;
            Button addTruckButton;
            Button editTruckButton;
            RelativeLayout cardLayout;

            public LoadBoardViewHolder(View itemView) {
                super(itemView);
                this.dateText = (TextView) itemView.findViewById(R.id.date);
                this.quotText = (TextView) itemView.findViewById(R.id.quot);
                this.contactPersonText = (TextView) itemView.findViewById(R.id.contactPerson);
                this.contactNumberText = (TextView) itemView.findViewById(R.id.contactNumber);
                this.vehicleNumberText = (TextView) itemView.findViewById(R.id.vehicleNumber);
                this.contactNameLayout = (LinearLayout) itemView.findViewById(R.id.cname);
                this.contactNumberLayout = (LinearLayout) itemView.findViewById(R.id.cno);
                this.vehicleNumberLayout = (LinearLayout) itemView.findViewById(R.id.vno);
                this.addTruckButton = (Button) itemView.findViewById(R.id.addTruck);
                this.editTruckButton = (Button) itemView.findViewById(R.id.editTruck);
                this.cardLayout = (RelativeLayout) itemView.findViewById(R.id.card);
            }
        }

        /**
         * The same list object as the activity's freights, so a clear there empties this adapter
         * too once it is notified.
         */
        List<ShipmentData> items;
        private final Context context;

        public LoadBoardAdapter(Context context, List<ShipmentData> freights) {
            this.context = context;
            this.items = freights;
        }

        /**
         * Opens AddTruckDetail for the row's quotation with NEW_TASK set, passing its freight id
         * and its load post id.
         */
        private void onAddTruckClick(int position, View v) {
            Intent intent = new Intent(context, AddTruckDetail.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("LoadPostFreightId", items.get(position).id);
            intent.putExtra("LoadPostId", items.get(position).loadPostId);
            context.startActivity(intent);
        }

        /**
         * Same as onAddTruckClick plus the row's contact name as DriverName. That name is filled
         * only when vehicle details were sent, which is also the only case where the edit button
         * is visible.
         */
        private void onEditTruckClick(int position, View v) {
            Intent intent = new Intent(context, AddTruckDetail.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("LoadPostFreightId", items.get(position).id);
            intent.putExtra("LoadPostId", items.get(position).loadPostId);
            intent.putExtra("DriverName", items.get(position).contactName);
            context.startActivity(intent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder creates only LoadBoardViewHolder, so this cast holds.
            LoadBoardViewHolder viewHolder = (LoadBoardViewHolder) holder;
            String dateString = items.get(position).addedDate;
            // Parses the leading yyyy-MM-dd'T'HH:mm part; parse(String) ignores any text after it,
            // such as seconds. A ParseException leaves myDate null, and the row then shows NA.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            Date myDate = null;
            try {
                myDate = format.parse(dateString);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(myDate);
                myDate = calendar.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Width trace: dd, a space, a three-letter month, a space and yyyy take 11 characters,
            // then two spaces follow, so the time starts at index 13. In an English locale 14:30
            // becomes 02:30 PM, since KK counts hours 0 to 11. The fixed offsets assume a
            // three-character month abbreviation.
            DateFormat timeFormat = new SimpleDateFormat("dd MMM yyyy  KK:mm a");
            // Date on the first line, time on the second
            String finalDate = myDate == null ? "NA" : timeFormat.format(myDate).substring(0, 11) + "\n" +
                    timeFormat.format(myDate).substring(13);
            viewHolder.dateText.setText(finalDate);
            // Unit 0 appends Rs/FTL and unit 1 appends Rs/PMT; any other value sets no text here,
            // so the view keeps what it had.
            if (items.get(position).unit == 0) {
                viewHolder.quotText.setText(items.get(position).freight + " Rs/FTL");
            } else if (items.get(position).unit == 1) {
                viewHolder.quotText.setText(items.get(position).freight + " Rs/PMT");
            }
            // Truck details can only be added or edited for post status 0 or 3
            if (items.get(position).postStatus.matches("0") ||
                    items.get(position).postStatus.matches("3")) {
                // Every branch below sets all five toggled views (the two buttons and the three
                // detail rows), so a recycled holder never keeps the previous row's visibility.
                if (items.get(position).isSendVehicleDetails) {
                    viewHolder.addTruckButton.setVisibility(View.GONE);
                    viewHolder.editTruckButton.setVisibility(View.VISIBLE);
                    viewHolder.contactNameLayout.setVisibility(View.VISIBLE);
                    // An empty contact name shows NA in place of the name.
                    if (items.get(position).contactName.isEmpty() ||
                            items.get(position).contactName == null
                            || Objects.equals(items.get(position).contactName, null)) {
                        viewHolder.contactPersonText.setText("NA");
                    } else
                        viewHolder.contactPersonText.setText(items.get(position).contactName);
                    viewHolder.contactNumberText.setText(items.get(position).contactNumber);
                    viewHolder.vehicleNumberText.setText(items.get(position).vehicleNumber);
                    viewHolder.contactNumberLayout.setVisibility(View.VISIBLE);
                    viewHolder.vehicleNumberLayout.setVisibility(View.VISIBLE);

                } else {
                    viewHolder.addTruckButton.setVisibility(View.VISIBLE);
                    viewHolder.editTruckButton.setVisibility(View.GONE);
                    viewHolder.contactNameLayout.setVisibility(View.GONE);
                    viewHolder.contactNumberLayout.setVisibility(View.GONE);
                    viewHolder.vehicleNumberLayout.setVisibility(View.GONE);
                }
            } else if (items.get(position).isSendVehicleDetails) {
                viewHolder.addTruckButton.setVisibility(View.GONE);
                viewHolder.editTruckButton.setVisibility(View.GONE);
                if (items.get(position).contactName.isEmpty() ||
                        items.get(position).contactName == null
                        || Objects.equals(items.get(position).contactName, null)) {
                    viewHolder.contactPersonText.setText("NA");
                } else
                    viewHolder.contactPersonText.setText(items.get(position).contactName);
                viewHolder.contactNumberText.setText(items.get(position).contactNumber);
                viewHolder.vehicleNumberText.setText(items.get(position).vehicleNumber);
                viewHolder.contactNameLayout.setVisibility(View.VISIBLE);
                viewHolder.contactNumberLayout.setVisibility(View.VISIBLE);
                viewHolder.vehicleNumberLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.addTruckButton.setVisibility(View.GONE);
                viewHolder.editTruckButton.setVisibility(View.GONE);
                viewHolder.contactNameLayout.setVisibility(View.GONE);
                viewHolder.contactNumberLayout.setVisibility(View.GONE);
                viewHolder.vehicleNumberLayout.setVisibility(View.GONE);
            }


            // Listeners are replaced on every bind and capture this bind's position, so a click
            // opens the row the holder currently shows.
            viewHolder.addTruckButton.setOnClickListener(v ->
                    onAddTruckClick(position, v)
            );
            viewHolder.editTruckButton.setOnClickListener(v ->
                    onEditTruckClick(position, v)
            );

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent with attachToRoot false, so the layout params come from
            // the RecyclerView, which attaches the view itself.
            View v = LayoutInflater.from(context).inflate(R.layout.accepted_quot_for_loadpost, parent, false);
            return new LoadBoardViewHolder(v);
        }


        @Override
        public int getItemCount() {
            // Reads the shared list's current size, so it reflects clears made by the activity
            // once the activity notifies.
            return items.size();
        }
    }
}
