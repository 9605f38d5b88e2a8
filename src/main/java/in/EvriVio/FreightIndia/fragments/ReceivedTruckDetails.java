/*
 * Shows the trucks that the server returns for the login and posting values kept in AppUtil.prefs,
 * in a pull-to-refresh list, and lets the user open a truck's track history, upload its documents
 * or move its transit status one step forward. loadTrucks posts one request, decrypts the reply
 * through ApiRequestBuilder and appends one ShipmentData per array element to the shared trucks
 * list, which TruckAdapter renders. onResume, guarded by loading, and onRefresh both empty the
 * list before calling loadTrucks, and loadGeneration lets only the newest reply fill it. A row's
 * update button opens StatusDialog, which fetches the last status, sends that value plus one and,
 * on success, calls onRefresh to reload. All three requests handle errors the same way: a blocking
 * dialog for non-200 codes, one alert per failure kind offering retry or finishAffinity, and
 * logout when the reply marks the user unauthorised.
 */
package in.EvriVio.FreightIndia.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

import app.broker.ShipmentData;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.navigationviewpagerliveo.TrackHistoryPopup;
import in.EvriVio.FreightIndia.navigationviewpagerliveo.UploadPODImages;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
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

/**
 * This screen lists the trucks returned from truckForLoadPostQuotationByLoadPostId for the stored user.
 * Pull-to-refresh and every resume reload the list, and each row can open the track history or
 * advance the truck's transit status.
 */
public class ReceivedTruckDetails extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    static {
        // Runs once, when the class is first initialized and before any instance is created; if
        // native-lib cannot be found on the device, class initialization fails with
        // UnsatisfiedLinkError and the screen cannot open.
        System.loadLibrary("native-lib");
    }
    ImageButton backButton;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Static, so it is shared by every instance of this screen and outlives any one of them. It is
     * assigned only inside the parse loop of loadTrucks, so it stays null until a reply with at
     * least one parsed entry arrives.
     */
    private static RecyclerView recyclerView;
    /**
     * Also static and assigned only in that loop. Each adapter wraps this activity's trucks list
     * itself rather than a copy, so clearing trucks and calling notifyDataSetChanged empties the
     * rows on screen.
     */
    private static TruckAdapter adapter;
    /**
     * The one list that loadTrucks fills and TruckAdapter reads. It is emptied before each reload
     * from onResume or onRefresh, and entries are appended in the order of the reply's array.
     */
    List<ShipmentData> trucks = new ArrayList<>();
    ProgressBar progressBar;
    TextView countText, noCountText;
    LinearLayout contentLayout;
    /**
     * This guards onResume against starting a second load while one is in flight. It is set only
     * in onResume, and it is cleared once a 200 response has been handled, parsed or
     * not. On failure or a non-200 code it stays true, and later resumes
     * skip loading. onRefresh neither reads nor sets it.
     */
    boolean loading = false;
    /** Only the response of the most recently started load is applied to the list. */
    int loadGeneration = 0;

    /**
     * Wires views and listeners only; fetching the data is left to onResume, which runs after
     * onCreate on every start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before setContentView so that the layout is inflated after whatever locale
        // AppUtil applies.
        AppUtil.setLocale(this);

        setContentView(R.layout.receivedquatloadboard);

        backButton = (ImageButton) findViewById(R.id.btnImage);
        // Back closes only this activity through finishScreen, unlike the error dialogs, whose
        // cancel buttons call finishAffinity.
        backButton.setOnClickListener(this::finishScreen);

        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        countText = (TextView)findViewById(R.id.count);
        contentLayout = (LinearLayout)findViewById(R.id.an);
        noCountText = (TextView)findViewById(R.id.noCount);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        // post() defers showLoading until the view's message queue runs it, after onCreate has
        // returned, instead of setting the spinner while the layout is still being built.
        swipeRefresh.post(this::showLoading);

    }

    /**
     * Turns on the pull-to-refresh spinner and empties trucks; loadTrucks turns the spinner off
     * again when it starts and when its reply or failure arrives.
     */
    private void showLoading() {
        swipeRefresh.setRefreshing(true);
        trucks.clear();
    }

    /**
     * Reloads on every resume, including the first one after onCreate and each return from
     * TrackHistoryPopup or UploadPODImages, unless the loading flag is still set.
     */
    @Override
    public void onResume() {
        if(!loading) {
            loading = true;
            // A non-empty trucks list means the parse loop has run at least once, and that loop
            // also assigned recyclerView and adapter, so neither is null here. When the list is
            // empty this block is skipped, which matters on the first resume while both are still
            // null.
            if(trucks.size() != 0) {
                trucks.clear();
                // Discards the row views that the RecyclerView keeps cached for reuse, so rows for
                // the coming list are inflated anew.
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();

            }
            // loading was set just above and is cleared only in this load's 200 branch, so a
            // resume during the request won't start a second one.
            loadTrucks();
        }
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // This is the same reset as in onResume, but it ignores the loading flag. A pull, or a
        // successful status update, can overlap a load that is still running; only the newest
        // load's response is applied.
        if(trucks.size() != 0) {
            trucks.clear();
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        loadTrucks();
    }

    /**
     * Sends the list request and returns at once; the reply fills trucks later. Callers empty
     * trucks first, because each reply appends to it. It is called from onResume, onRefresh and
     * the retry buttons of its own error dialogs, and it never reads or writes loading itself.
     */
    private void loadTrucks() {

        // The spinner is stopped here, before the call is made, and stopped again in both
        // callbacks.
        swipeRefresh.setRefreshing(false);

        // All three values are read from AppUtil.prefs at call time, so a retry picks up any
        // change made since the first attempt.
        String emailId = AppUtil.prefs.getLoginId();
        String userType = AppUtil.prefs.getLastLoginTime();
        String roleId = AppUtil.prefs.getPostingId();
        // Each call takes a new number. With load 1 still pending, a pull starts load 2; when load
        // 1's reply arrives, 1 != 2, so it is dropped and only load 2's reply fills the list.
        final int generation = ++loadGeneration;

        JsonObject data = new ApiRequestBuilder().buildLoadPostCheckRequest(emailId, userType, roleId);

        // enqueue returns immediately; onResponse or onFailure runs later, and both touch this
        // activity's views and open dialogs on it.
        ApiClient.getClient()
                .create(ApiService.class).post(ConfigForAPIURL.truckForLoadPostQuotationByLoadPostId,data)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                        // A superseded reply returns before touching anything, so it neither stops
                        // the spinner nor clears loading; the newer load handles both.
                        if(generation != loadGeneration) {
                            return;
                        }
                        // Stops the spinner for the current load whatever the status code is.
                        swipeRefresh.setRefreshing(false);

                        // Only the 200 branch uses the body; for other codes the dialog shows
                        // response.message() and the code instead.
                        JsonObject jsonObject = response.body();

                        // Only exactly 200 counts as success; any other code, even another 2xx
                        // such as 201, gets the error dialog below.
                        if(response.code() == 200) {
                            try {
                                // The body is handed to ApiRequestBuilder for decryption and the
                                // result is read with org.json. A missing IsValid or
                                // IsAuthorisedUser key throws JSONException and lands in the catch
                                // below.
                                JSONObject jsonResponse = new ApiRequestBuilder().decryptResponse(jsonObject);
                                if(jsonResponse.getBoolean("IsValid")) {
                                    if(jsonResponse.getBoolean("IsAuthorisedUser")) {
                                        // The field is read as text and then parsed again. This
                                        // works whether the server sends a real array or the array
                                        // as a string. A missing key or a bad element throws
                                        // JSONException, which ends the loop. Entries already
                                        // added stay in trucks, and loading is cleared.
                                        JSONArray detailsArray = new JSONArray(jsonResponse.getString("TruckForLoadPostQuotation"));
                                        for(int i=0; i<detailsArray.length();i++) {
                                            JSONObject details = detailsArray.getJSONObject(i);

                                            // Every field is read with getString or getBoolean,
                                            // which throw on a missing key, so each element must
                                            // carry all seven keys it reads plus the two inside
                                            // LoadPostFreight.
                                            ShipmentData data = new ShipmentData();
                                            data.vehicleNumber = details.getString("VehicleNumber");
                                            data.contactNumber = details.getString("ContactNumber");
                                            data.contactName = details.getString("ContactName");
                                            data.id = details.getString("Id");
                                            data.addedBy = details.getString("AddedBy");
                                            // LoadPostFreight is read as a string and parsed
                                            // again, the same way as the outer array, so either a
                                            // nested object or its JSON text is accepted.
                                            JSONObject detailss = new JSONObject(details.getString("LoadPostFreight"));
                                            data.totalFreight = detailss.getString("TotleFreight");
                                            data.addedDate = detailss.getString("AddedDt");
                                            // getBoolean accepts a JSON boolean or the strings
                                            // true and false; the value later decides whether the
                                            // row's button bar is shown.
                                            data.isTracking = details.getBoolean("IsTracking");

                                            trucks.add(data);
                                            // These four lines run once per element, so after n
                                            // elements the adapter has been replaced n times. The
                                            // last one assigned wraps the same trucks list as all
                                            // the others, which is why onResume and onRefresh can
                                            // notify whichever adapter is current.
                                            recyclerView = (RecyclerView)findViewById(R.id.loadboardListView);
                                            adapter = new TruckAdapter(getApplication(),trucks);
                                            recyclerView.setAdapter(adapter);
                                            recyclerView.setLayoutManager(new LinearLayoutManager(getApplication()));
                                        }
                                    }
                                    else {
                                        // A valid reply that marks the user unauthorised logs out,
                                        // shows the server's Message and closes every activity of
                                        // the task with finishAffinity; loading is still cleared
                                        // below, as for any 200 reply.
                                        AppUtil.logoutUser(ReceivedTruckDetails.this);

                                        Toast.makeText(ReceivedTruckDetails.this,jsonResponse.getString("Message"), Toast.LENGTH_SHORT).show();

                                        finishAffinity();

                                    }

                                }
                                else {

                                    // IsValid false adds nothing to trucks and only shows the
                                    // server's Message in a long toast.
                                    Toast.makeText(ReceivedTruckDetails.this,jsonResponse.getString("Message"), Toast.LENGTH_LONG).show();

                                }
                                // This is reached after both valid and invalid responses; the
                                // catch below clears it after a JSONException.
                                loading = false;

                            } catch (JSONException e) {
                                e.printStackTrace();
                                loading = false;
                                // The generic error text is shown instead of the server's Message,
                                // since the reply could not be read.
                                Toast.makeText(ReceivedTruckDetails.this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            // For any code other than 200, a blocking dialog shows the HTTP reason
                            // and code, such as Not Found - 404. loading stays true here, so
                            // onResume will not reload until a retry from this dialog gets a 200
                            // reply, which clears it.
                            Dialog dialog = new Dialog(ReceivedTruckDetails.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_demo);
                            TextView desc = (TextView) dialog.findViewById(R.id.dialog_info);
                            TextView header = (TextView) dialog.findViewById(R.id.header);
                            header.setText(response.message() + " - " + response.code());
                            desc.setText(getString(R.string.error_msg));

                            Button yesButton = dialog.findViewById(R.id.dialog_ok);
                            // Retry starts a fresh load with a new generation and only then
                            // dismisses this dialog; it does not empty trucks first.
                            yesButton.setOnClickListener(view -> onRetryClick(dialog, view));

                            Button cancelButton = dialog.findViewById(R.id.dialog_cancel);
                            // Inside the Callback, this::onExitClick refers to the callback's own
                            // private method, which calls the activity's finishAffinity.
                            cancelButton.setOnClickListener(this::onExitClick);
                            // With both set, only the two buttons can close the dialog; back
                            // presses and outside taps do nothing.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.show();

                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable throwable) {

                        // Each failure kind below gets its own alert whose OK retries loadTrucks
                        // and whose Cancel closes the task; only a cancelled call that is not an
                        // IOException shows nothing.
                        swipeRefresh.setRefreshing(false);

                        // SocketTimeoutException is a subclass of IOException, so it has to be
                        // tested before the IOException branch; if the order were swapped,
                        // timeouts would get the generic internet-connection dialog instead of
                        // "Connection Timeout". The NoConnectionError branch also comes before IOException, so
                        // it is matched first as well.
                        if (throwable instanceof SocketTimeoutException) {

                            AlertDialogBuilder alert = new AlertDialogBuilder(ReceivedTruckDetails.this, 1);
                            alert.setTitleText("Connection Timeout");
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {

                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {

                                    // Retrying calls loadTrucks before dismissing, so the new
                                    // request is already queued when the alert closes; like the
                                    // dialog retry, it leaves trucks as it is.
                                    loadTrucks();

                                    alert.dismissAlert();

                                }
                            });

                            alert.show();
                        }
                        else if (throwable instanceof NoConnectionError) {

                            AlertDialogBuilder alert = new AlertDialogBuilder(ReceivedTruckDetails.this, 1);
                            alert.setTitleText("Check your internet connection");
                            alert.setContentText(getString(R.string.internet_error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {

                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {

                                    loadTrucks();

                                    alert.dismissAlert();

                                }
                            });

                            alert.show();
                        }
                        else if (throwable instanceof IOException) {

                            // Any other IOException, for example an unknown host or a refused
                            // connection, falls here and gets the same texts as the
                            // NoConnectionError branch.
                            AlertDialogBuilder alert = new AlertDialogBuilder(ReceivedTruckDetails.this, 1);
                            alert.setTitleText("Check your internet connection");
                            alert.setContentText(getString(R.string.internet_error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {

                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {

                                    loadTrucks();

                                    alert.dismissAlert();

                                }
                            });

                            alert.show();
                        }
                        else if(call.isCanceled()) {

                            // Reached only when the throwable is not an IOException and the call
                            // was cancelled; it is logged to standard output and no alert appears.
                            System.out.println("Call was cancelled forcefully");
                        }
                        else {

                            // Everything else, such as a runtime exception thrown while converting
                            // the body, is logged, and its localized message goes into the alert
                            // title.
                            System.out.println("Network Error :: " + throwable.getLocalizedMessage());

                            AlertDialogBuilder alert = new AlertDialogBuilder(ReceivedTruckDetails.this, 1);
                            alert.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {

                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {

                                    loadTrucks();

                                    alert.dismissAlert();

                                }
                            });

                            alert.show();

                        }
                    }

                    // Used by the non-200 dialog; it lives on the anonymous Callback, so it can
                    // reach both that dialog and the enclosing loadTrucks.
                    private void onRetryClick(Dialog dialog, View view) {

                        loadTrucks();

                        dialog.dismiss();
                    }

                    // finishAffinity closes this activity and every activity below it in the task
                    // that shares its affinity, not just this screen.
                    private void onExitClick(View view) {

                        finishAffinity();
                    }
                });
    }

    /**
     * Binds rows from the list it was given. Since that is the activity's trucks list, changes
     * made by onResume or onRefresh show up once notifyDataSetChanged is called. As an inner
     * class, its click handlers call startActivity on the enclosing activity.
     */
    private class TruckAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;
        List<ShipmentData> trucks;

        public TruckAdapter(Context context, List<ShipmentData> trucks) {
            this.context = context;
            // Only the reference is stored; the adapter itself never adds or removes entries.
            this.trucks = trucks;
        }

        @Override
        public TruckViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
            // so the row's layout params are resolved against it.
            View view = LayoutInflater.from(context).inflate(R.layout.received_trucks_adapter, parent, false);
            return new TruckViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // The cast holds because onCreateViewHolder always returns a TruckViewHolder.
            TruckViewHolder viewHolder = (TruckViewHolder) holder;

            // The vehicle number is shown upper-cased, so ab12cd shows as AB12CD; the contact
            // number and name are shown as stored.
            viewHolder.vehicleNoText.setText(trucks.get(position).vehicleNumber.toUpperCase());
            viewHolder.contactNoText.setText(trucks.get(position).contactNumber);
            viewHolder.contactNameText.setText(trucks.get(position).contactName);

            String created = trucks.get(position).addedDate;

            // The server text must start with the pattern yyyy-MM-dd'T'HH:mm. parse(String)
            // ignores whatever follows, so seconds or a fraction after the minutes do not make it
            // fail.
            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            Date date = null;
            try {
                // A ParseException is only printed and leaves date null, which shows as NA below.
                date = inputFormat.parse(created);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // KK is the hour from 0 to 11 and a adds AM or PM, so 14:05 shows as 02:05 PM and
            // 12:30 as 00:30 PM; the two spaces before the time are part of the pattern.
            DateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy  KK:mm a");
            viewHolder.dateText.setText(date != null ? outputFormat.format(date) : "NA");
            // The freight string gets a fixed suffix, so 45000 shows as 45000 Rs/FTL.
            viewHolder.freightText.setText(trucks.get(position).totalFreight + " Rs/FTL");

            // Every row gets the same fixed background colour, parsed from its hex string on each
            // bind.
            viewHolder.card.setBackgroundColor(Color.parseColor("#ABEBC6"));

            // Because holders are reused, both branches set the visibility; setting it in only one
            // would leave a recycled row showing the previous truck's state.
            if (trucks.get(position).isTracking == true) {
                viewHolder.buttonLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.buttonLayout.setVisibility(View.GONE);
            }

            // Listeners are replaced on every bind and capture that bind's position, so a click
            // uses the index in trucks that the row was last bound to.
            viewHolder.trackHistoryButton.setOnClickListener(
                    (view)->{

                        onTrackHistoryClick(position, view);

                    }
            );

            viewHolder.updateStatusButton.setOnClickListener(
                    (view)->{

                        onUpdateStatusClick(position, view);
                    }
            );

            viewHolder.addDocumentButton.setOnClickListener(view -> onAddDocumentClick(position, view));
        }

        /** The truck's POD images, on the load whose id the list was opened with. */
        private void onAddDocumentClick(int position, View view) {
            Intent intent = new Intent(context, UploadPODImages.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The posting id is sent twice, as an int under PostingId and as the stored string
            // under LoadPostId. Integer.parseInt throws NumberFormatException if the stored value
            // is null or not a plain base-10 integer, and the click then fails.
            intent.putExtra("PostingId", Integer.parseInt(AppUtil.prefs.getPostingId()));
            // TruckId is the row's Id from the server, passed as a string.
            intent.putExtra("TruckId", trucks.get(position).id);
            intent.putExtra("LoadPostId", AppUtil.prefs.getPostingId());
            startActivity(intent);
        }

        /**
         * Opens a new StatusDialog for this row's truck on each click; show() triggers the
         * dialog's onCreate, which fetches the current status itself.
         */
        private void onUpdateStatusClick(int position, View view) {

            dialog = new StatusDialog(ReceivedTruckDetails.this, trucks.get(position).id);
            dialog.setTitle("Forgot Password");
            dialog.show();

            // The window is resized only after show(), by which point the dialog's onCreate has
            // set its content. Copying the current attributes keeps every other setting and
            // changes just the width, to the full screen, and the height, to the content's.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        /**
         * Passes only the row's TruckId to TrackHistoryPopup, with the same new-task flag as the
         * upload intent.
         */
        private void onTrackHistoryClick(int position, View view) {

            Intent intent = new Intent(context, TrackHistoryPopup.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("TruckId", trucks.get(position).id);
            startActivity(intent);
        }

        /**
         * Holds the last StatusDialog opened from any row; each update click replaces it, and
         * nothing else in the adapter reads it.
         */
        StatusDialog dialog;

        @Override
        public int getItemCount() {
            // Counts the shared list at the moment RecyclerView asks, so it is 0 right after a
            // reload has emptied trucks.
            return trucks.size();
        }

        /**
         * Looks up each row's views once, when the row is inflated; onBindViewHolder only sets
         * their content.
         */
        class TruckViewHolder extends RecyclerView.ViewHolder {

            TextView vehicleNoText, contactNoText, contactNameText, dateText;
            TextView freightText;
            RelativeLayout card;
            Button updateStatusButton, trackHistoryButton, addDocumentButton;
            LinearLayout buttonLayout;
            public TruckViewHolder(View itemView) {
                super(itemView);

                card = (RelativeLayout) itemView.findViewById(R.id.card);
                vehicleNoText = (TextView) itemView.findViewById(R.id.vehicleNo);
                contactNoText = (TextView) itemView.findViewById(R.id.contactNo);
                dateText = (TextView) itemView.findViewById(R.id.date);
                freightText = (TextView) itemView.findViewById(R.id.freight);
                contactNameText = (TextView) itemView.findViewById(R.id.contactName);

                updateStatusButton = (Button) itemView.findViewById(R.id.updateStatus);
                trackHistoryButton = (Button) itemView.findViewById(R.id.trackHistory);
                addDocumentButton = (Button) itemView.findViewById(R.id.addDocument);

                buttonLayout = (LinearLayout) itemView.findViewById(R.id.btnLL);
            }
        }

        /**
         * Shows what the truck's next transit step would be and, on Update, asks the server to
         * move it one step on. It fetches the status when created, and advanceStatus sends nothing
         * until that fetch has succeeded. As an inner class of the adapter, its callbacks call
         * finishAffinity, getString and onRefresh on the enclosing activity.
         */
        private class StatusDialog extends Dialog {

            Button updateButton, cancelButton;
            TextView statusText;
            Context context;
            String truckId;
            int transitStatus = 0; // current status; advanceStatus() requests transitStatus + 1
            /**
             * Never reset to false; once a fetch succeeds, a later failed retry leaves the earlier
             * value and flag in place.
             */
            boolean statusFetched = false;

            /**
             * The context here is the activity itself, since onUpdateStatusClick passes
             * ReceivedTruckDetails.this.
             */
            public StatusDialog(Context context, String truckId) {
                super(context);
                this.context = context;
                this.truckId = truckId;
            }

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                // requestWindowFeature must come before setContentView, because a window's
                // features can't be changed once content has been set.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.update_status_popup);
                statusText = (TextView) findViewById(R.id.statusText);

                updateButton = (Button) findViewById(R.id.update);
                updateButton.setOnClickListener(this::onUpdateClick);

                cancelButton = (Button) findViewById(R.id.cancel);
                cancelButton.setOnClickListener(this::onCancelClick);

                // The label is filled in only when this request returns; until then statusText
                // shows the layout's own text.
                fetchStatus();
            }

            /**
             * Sends the truck id with the stored login values and, on a valid authorised reply,
             * records TransitStatus and sets the matching label. Its retry buttons call it again,
             * so several fetches can overlap, and the last reply to arrive wins.
             */
            private void fetchStatus() {

                String emailId = AppUtil.prefs.getLoginId();
                String userType = AppUtil.prefs.getLastLoginTime();

                JsonObject data = new ApiRequestBuilder().buildTruckIdRequest(emailId,userType,truckId);

                ApiClient.getClient()
                        .create(ApiService.class).post(ConfigForAPIURL.lastTrackingStatus,data)
                        .enqueue(new Callback<JsonObject>() {
                            @Override
                            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                                JsonObject jsonObject = response.body();

                                if(response.code() == 200) {

                                    try {
                                        JSONObject jsonResponse = new ApiRequestBuilder().decryptResponse(jsonObject);
                                        if(jsonResponse.getBoolean("IsValid")) {

                                            if(jsonResponse.getBoolean("IsAuthorisedUser")) {

                                                    // getInt also accepts a numeric string such as "3";
                                                    // a missing or non-numeric value throws before
                                                    // statusFetched is set.
                                                    transitStatus = jsonResponse.getInt("TransitStatus");
                                                    statusFetched = true;

                                                    // The label follows the fetched value: with 3 it
                                                    // reads Change Status To In Transit, and Update will
                                                    // send 4. Values outside 1 to 5 leave the text
                                                    // unchanged while statusFetched is still true.
                                                    if(transitStatus == 1) {

                                                        statusText.setText("Change Status To Out For Loading Point");
                                                    }
                                                    else if(transitStatus == 2) {

                                                        statusText.setText("Change Status To In Loading");
                                                    }
                                                    else if(transitStatus == 3) {

                                                        statusText.setText("Change Status To In Transit");
                                                    }
                                                    else if(transitStatus == 4) {

                                                        statusText.setText("Change Status To Unloading");
                                                    }
                                                    else if(transitStatus == 5) {

                                                        statusText.setText("Change Status To Delivered");
                                                    }

                                            }
                                            else {

                                                // Same unauthorised handling as loadTrucks: log out,
                                                // show the server's Message and close the task.
                                                AppUtil.logoutUser(ReceivedTruckDetails.this);

                                                Toast.makeText(ReceivedTruckDetails.this,jsonResponse.getString("Message"), Toast.LENGTH_SHORT).show();

                                                finishAffinity();

                                            }
                                        }
                                        else {

                                            Toast.makeText(ReceivedTruckDetails.this,jsonResponse.getString("Message"), Toast.LENGTH_LONG).show();

                                        }

                                    } catch (JSONException e) {
                                        // A read error is only printed; no toast or dialog
                                        // appears, and statusFetched stays as it was, so if no
                                        // fetch has succeeded the Update button keeps doing
                                        // nothing.
                                        e.printStackTrace();
                                    }
                                }
                                else {
                                    // The same blocking non-200 dialog as in loadTrucks, except
                                    // that its retry calls fetchStatus.
                                    Dialog dialog = new Dialog(ReceivedTruckDetails.this);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.dialog_demo);
                                    TextView desc = (TextView) dialog.findViewById(R.id.dialog_info);
                                    TextView header = (TextView) dialog.findViewById(R.id.header);
                                    header.setText(response.message() + " - " + response.code());
                                    desc.setText(getString(R.string.error_msg));

                                    Button yesButton = dialog.findViewById(R.id.dialog_ok);
                                    yesButton.setOnClickListener(view -> onRetryClick(dialog, view));

                                    Button cancelButton = dialog.findViewById(R.id.dialog_cancel);
                                    cancelButton.setOnClickListener(this::onExitClick);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                    dialog.show();

                                }
                            }

                            @Override
                            public void onFailure(Call<JsonObject> call, Throwable throwable) {

                                // The four failure branches mirror those of loadTrucks, with
                                // fetchStatus as the retry; Cancel still closes the whole task,
                                // not just this dialog.
                                if (throwable instanceof SocketTimeoutException) {

                                    AlertDialogBuilder alert = new AlertDialogBuilder(ReceivedTruckDetails.this, 1);
                                    alert.setTitleText("Connection Timeout");
                                    alert.setContentText(getString(R.string.error_msg));
                                    alert.setConfirmText(getString(R.string.ok));
                                    alert.setCancelText(getString(R.string.cancel));
                                    alert.showCancelButton(true);
                                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder dialog) {

                                            finishAffinity();
                                        }
                                    });
                                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder dialog) {

                                            fetchStatus();

                                            alert.dismissAlert();

                                        }
                                    });

                                    alert.show();
                                }
                                else if (throwable instanceof NoConnectionError) {

                                    AlertDialogBuilder alert = new AlertDialogBuilder(ReceivedTruckDetails.this, 1);
                                    alert.setTitleText("Check your internet connection");
                                    alert.setContentText(getString(R.string.internet_error_msg));
                                    alert.setConfirmText(getString(R.string.ok));
                                    alert.setCancelText(getString(R.string.cancel));
                                    alert.showCancelButton(true);
                                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder dialog) {

                                            finishAffinity();
                                        }
                                    });
                                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder dialog) {

                                            fetchStatus();

                                            alert.dismissAlert();

                                        }
                                    });

                                    alert.show();
                                }
                                else if (throwable instanceof IOException) {

                                    AlertDialogBuilder alert = new AlertDialogBuilder(ReceivedTruckDetails.this, 1);
                                    alert.setTitleText("Check your internet connection");
                                    alert.setContentText(getString(R.string.internet_error_msg));
                                    alert.setConfirmText(getString(R.string.ok));
                                    alert.setCancelText(getString(R.string.cancel));
                                    alert.showCancelButton(true);
                                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder dialog) {

                                            finishAffinity();
                                        }
                                    });
                                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder dialog) {

                                            fetchStatus();

                                            alert.dismissAlert();

                                        }
                                    });

                                    alert.show();
                                }
                                else if(call.isCanceled()) {

                                    System.out.println("Call was cancelled forcefully");
                                }
                                else {

                                    System.out.println("Network Error :: " + throwable.getLocalizedMessage());

                                    AlertDialogBuilder alert = new AlertDialogBuilder(ReceivedTruckDetails.this, 1);
                                    alert.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                                    alert.setContentText(getString(R.string.error_msg));
                                    alert.setConfirmText(getString(R.string.ok));
                                    alert.setCancelText(getString(R.string.cancel));
                                    alert.showCancelButton(true);
                                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder dialog) {

                                            finishAffinity();
                                        }
                                    });
                                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder dialog) {

                                            fetchStatus();

                                            alert.dismissAlert();

                                        }
                                    });

                                    alert.show();

                                }
                            }

                            private void onRetryClick(Dialog dialog, View view) {

                                fetchStatus();
                                dialog.dismiss();
                            }

                            private void onExitClick(View view) {

                                finishAffinity();
                            }
                        });

            }

            /**
             * Handles Update only; the status dialog stays open while the request runs and after
             * it returns.
             */
            private void onUpdateClick(View view) {

                advanceStatus();
            }

            /**
             * Sends transitStatus + 1 for this truck and, on a valid authorised reply, reloads the
             * activity's list through onRefresh. transitStatus is not fetched again after a
             * success, so pressing Update a second time in the same dialog sends the same value
             * again.
             */
            private void advanceStatus() {

                String emailId = AppUtil.prefs.getLoginId();
                String userType = AppUtil.prefs.getLastLoginTime();

                // This asks for the step after the last fetched status, so a fetched 3 sends 4. If
                // the fetch has not completed or failed, nothing is sent.
                if(!statusFetched) {
                    return;
                }
                int status = transitStatus + 1;

                // The truck id comes from the row that opened this dialog and is fixed at
                // construction.
                JsonObject data = new ApiRequestBuilder().buildTransitStatusRequest(emailId,userType,truckId,status);

                ApiClient.getClient()
                        .create(ApiService.class).post(ConfigForAPIURL.updateTrackingStatus,data)
                        .enqueue(new Callback<JsonObject>() {
                            @Override
                            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                                JsonObject jsonObject = response.body();

                                if(response.code() == 200) {

                                    try {
                                        JSONObject jsonResponse = new ApiRequestBuilder().decryptResponse(jsonObject);
                                        if(jsonResponse.getBoolean("IsValid")) {

                                            if(jsonResponse.getBoolean("IsAuthorisedUser")) {

                                                // onRefresh empties trucks and starts a new load
                                                // that supersedes any load still in flight; the
                                                // status dialog itself stays open.
                                                onRefresh();

                                            }
                                            else {

                                                AppUtil.logoutUser(ReceivedTruckDetails.this);

                                                Toast.makeText(ReceivedTruckDetails.this,jsonResponse.getString("Message"), Toast.LENGTH_SHORT).show();

                                                finishAffinity();

                                            }
                                        }
                                        else {

                                            Toast.makeText(ReceivedTruckDetails.this,jsonResponse.getString("Message"), Toast.LENGTH_LONG).show();

                                        }

                                    } catch (JSONException e) {
                                        // As in fetchStatus, a read error is only printed; no
                                        // toast is shown and the list is not reloaded.
                                        e.printStackTrace();
                                    }
                                }
                                else {
                                    // Retry from this dialog repeats advanceStatus, which computes
                                    // the status again from the unchanged transitStatus, so the
                                    // same value is sent.
                                    Dialog dialog = new Dialog(ReceivedTruckDetails.this);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.dialog_demo);
                                    TextView desc = (TextView) dialog.findViewById(R.id.dialog_info);
                                    TextView header = (TextView) dialog.findViewById(R.id.header);
                                    header.setText(response.message() + " - " + response.code());
                                    desc.setText(getString(R.string.error_msg));

                                    Button yesButton = dialog.findViewById(R.id.dialog_ok);
                                    yesButton.setOnClickListener(view -> onRetryClick(dialog, view));

                                    Button cancelButton = dialog.findViewById(R.id.dialog_cancel);
                                    cancelButton.setOnClickListener(this::onExitClick);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                    dialog.show();

                                }
                            }

                            @Override
                            public void onFailure(Call<JsonObject> call, Throwable throwable) {

                                if (throwable instanceof SocketTimeoutException) {

                                    AlertDialogBuilder alert = new AlertDialogBuilder(ReceivedTruckDetails.this, 1);
                                    alert.setTitleText("Connection Timeout");
                                    alert.setContentText(getString(R.string.error_msg));
                                    alert.setConfirmText(getString(R.string.ok));
                                    alert.setCancelText(getString(R.string.cancel));
                                    alert.showCancelButton(true);
                                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder dialog) {

                                            finishAffinity();
                                        }
                                    });
                                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder dialog) {

                                            // Each failure retry likewise calls advanceStatus
                                            // again; since a failed call leaves transitStatus
                                            // alone, the value sent matches the first attempt.
                                            advanceStatus();

                                            alert.dismissAlert();

                                        }
                                    });

                                    alert.show();
                                }
                                else if (throwable instanceof NoConnectionError) {

                                    AlertDialogBuilder alert = new AlertDialogBuilder(ReceivedTruckDetails.this, 1);
                                    alert.setTitleText("Check your internet connection");
                                    alert.setContentText(getString(R.string.internet_error_msg));
                                    alert.setConfirmText(getString(R.string.ok));
                                    alert.setCancelText(getString(R.string.cancel));
                                    alert.showCancelButton(true);
                                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder dialog) {

                                            finishAffinity();
                                        }
                                    });
                                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder dialog) {

                                            advanceStatus();

                                            alert.dismissAlert();

                                        }
                                    });

                                    alert.show();
                                }
                                else if (throwable instanceof IOException) {

                                    AlertDialogBuilder alert = new AlertDialogBuilder(ReceivedTruckDetails.this, 1);
                                    alert.setTitleText("Check your internet connection");
                                    alert.setContentText(getString(R.string.internet_error_msg));
                                    alert.setConfirmText(getString(R.string.ok));
                                    alert.setCancelText(getString(R.string.cancel));
                                    alert.showCancelButton(true);
                                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder dialog) {

                                            finishAffinity();
                                        }
                                    });
                                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder dialog) {

                                            advanceStatus();

                                            alert.dismissAlert();

                                        }
                                    });

                                    alert.show();
                                }
                                else if(call.isCanceled()) {

                                    System.out.println("Call was cancelled forcefully");
                                }
                                else {

                                    System.out.println("Network Error :: " + throwable.getLocalizedMessage());

                                    AlertDialogBuilder alert = new AlertDialogBuilder(ReceivedTruckDetails.this, 1);
                                    alert.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                                    alert.setContentText(getString(R.string.error_msg));
                                    alert.setConfirmText(getString(R.string.ok));
                                    alert.setCancelText(getString(R.string.cancel));
                                    alert.showCancelButton(true);
                                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder dialog) {

                                            finishAffinity();
                                        }
                                    });
                                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder dialog) {

                                            advanceStatus();

                                            alert.dismissAlert();

                                        }
                                    });

                                    alert.show();

                                }
                            }

                            // Private to this Callback, like the helpers of fetchStatus; each of
                            // the three callbacks keeps its own pair because each retries a
                            // different request.
                            private void onRetryClick(Dialog dialog, View view) {

                                advanceStatus();

                                dialog.dismiss();
                            }

                            private void onExitClick(View view) {

                                finishAffinity();
                            }
                        });
            }

            /**
             * Closes only this dialog; nothing is sent and the list is not reloaded.
             */
            private void onCancelClick(View view) {

                dismiss();
            }
        }
    }

    /**
     * Target of the back button's listener; it ends only this activity, so the previous screen in
     * the task reappears.
     */
    private void finishScreen(View v) {

        finish();
    }
}
