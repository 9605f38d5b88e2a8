/*
 * Shows the unloading points saved for one truck on one load post, and lets the user add, edit or
 * delete them through a server API. The truck and load post ids come from the launching intent.
 * onResume and the swipe gesture empty the shared loadPosts list and call fetchLoadPosts, which
 * refills it from the decrypted reply and binds it to PointListAdapter. Row buttons open
 * EditPointDialog or send a delete, the floating button opens AddPointDialog, and each dialog
 * loads the area list into the activity's shared areaNames and areaIds before its spinner is
 * filled. Every successful add, edit or delete ends in onRefresh, so the list is rebuilt from the
 * server rather than patched in place.
 */
package in.EvriVio.FreightIndia.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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

import com.android.volley.NoConnectionError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.SearchableSpinner.SearchableSpinner;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;


import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.StringUtils;

/**
 * The activity is also the swipe layout's refresh listener. Its onRefresh serves both the pull
 * gesture and the success paths of the three write requests, so all of them share one reload
 * routine.
 */
public class SetUnloadingPoint extends Activity implements SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Assigned only inside the fetch loop, when the first row of a reply is appended. It stays
     * null until some fetch returns at least one row, which is why onResume and onRefresh only
     * touch it when loadPosts is non-empty.
     */
    private RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    TextView noCountView;
    ImageButton backButton;
    /**
     * Read from the intent extras "TruckId" and "LoadPostId" in onCreate and passed unchanged into
     * every request and dialog. A missing extra leaves the value null, and the null is sent as is.
     */
    String truckId,loadPostId;
    FloatingActionButton addButton;
    /**
     * Replaced by a new instance on each press of the floating button, so no dialog state carries
     * over between two add sessions.
     */
    AddPointDialog addPointDialog;
    private PointListAdapter adapter;
    /**
     * This list object is handed to each new PointListAdapter, so the adapter reads it directly.
     * Clearing or appending here changes what the adapter reports, which is why each clear is
     * followed by notifyDataSetChanged.
     */
    List<ShipmentData> loadPosts = new ArrayList<>();
    /**
     * Set when onResume starts a fetch and cleared only after a 200 reply has been parsed. While
     * it is true, a later onResume starts no second fetch. A failed call or a JSON error leaves it
     * true, so only the retry alert or a swipe reloads after that.
     */
    boolean loadPending = false;
    /**
     * Lazily created and shared by the loadAreas methods of both dialogs. It is built on the
     * activity, so it outlives any single dialog.
     */
    ProgressDialog progressDialog;
    /**
     * Parallel to areaIds: the entry at an index is the name for the id at the same index. Index 0
     * is always the placeholder after a successful area load, and loadAreas replaces both lists
     * with new ones on each load.
     */
    ArrayList<String> areaNames = new ArrayList<>();
    ArrayList<Integer> areaIds = new ArrayList<>();
    /**
     * Written only by the add dialog's spinner listener and read by submitNewPoint. It stays null
     * until the user picks a real area.
     */
    String selectedAreaName;
    EditPointDialog editPointDialog;
    /**
     * Holds the modal spinner from fetchLoadPosts. The field is overwritten each time a fetch
     * starts, so the callbacks always check the most recent one.
     */
    ProgressDialog loadingDialog;

    static {
        // Runs once when the class is first initialised, before onCreate. A missing "native-lib"
        // library makes class loading fail with UnsatisfiedLinkError, and then this screen cannot
        // open at all.
        System.loadLibrary("native-lib");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so whatever it changes is in place before the layout is
        // inflated.
        AppUtil.setLocale(SetUnloadingPoint.this);
        setContentView(R.layout.set_unloading_point);
        backButton = findViewById(R.id.btnImage);
        backButton.setOnClickListener(v ->
        {
           onBackClick(v);
        });
        // These are the only two inputs taken from the launching intent. Both dialogs and all list
        // and delete requests depend on them.
        truckId = getIntent().getStringExtra("TruckId");
        loadPostId = getIntent().getStringExtra("LoadPostId");
        noCountView = findViewById(R.id.noCount);
        addButton = findViewById(R.id.fab_add);
        addButton.setOnClickListener(v->{
           onAddClick(v);
        });
        swipeRefresh = findViewById(R.id.swipes_refresh_layout);
        // The refresh callback is onRefresh in this class. It clears the list and then fetches
        // again.
        swipeRefresh.setOnRefreshListener(this);
        // post defers the clear to the view's message queue, so it runs after onCreate returns
        // instead of during the setup pass.
        swipeRefresh.post(() ->
        {
            clearLoadPosts();
        });
    }

    /**
     * Stops the swipe spinner and empties the shared list. It does not notify the adapter, which
     * is safe here because it is only queued from onCreate, before any fetch has bound an adapter
     * in this instance.
     */
    private void clearLoadPosts() {
        swipeRefresh.setRefreshing(false);
        loadPosts.clear();
    }

    /**
     * Sends the truck and load post ids to the unloading-point endpoint and appends one
     * ShipmentData per returned item to loadPosts. The method does not clear the list itself;
     * onResume and onRefresh clear it first, so each reply replaces the old rows instead of adding
     * to them. The request is queued, so the method returns before any reply arrives.
     */
    private void fetchLoadPosts() {

        // The swipe spinner is stopped at once because the modal loading dialog opened next shows
        // the progress instead.
        swipeRefresh.setRefreshing(false);

        // The four-argument ProgressDialog.show makes an indeterminate spinner with an empty title
        // that the user cannot cancel. Only the callbacks below take it down.
        loadingDialog = ProgressDialog.show(SetUnloadingPoint.this, "",getString(R.string.please_wait), true);

        // Every request on this screen sends the login id from getLoginId as its token, together
        // with the user id.
        String token = AppUtil.prefs.getLoginId();
        String userId = AppUtil.prefs.getUserId();

        JsonObject jsonObject = new ApiRequestBuilder().buildTruckDetachRequest(token,userId,loadPostId, truckId);

        ApiService apiService = ApiClient.getClient().create(ApiService.class);

        // Both outcomes are handled in this callback: onResponse for any HTTP reply, including
        // error codes, and onFailure when no reply was read.
        apiService.post(ConfigForAPIURL.unloadingPointDetails, jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                swipeRefresh.setRefreshing(false);

                // The spinner is closed only when getOwnerActivity returns null and the dialog is
                // still showing; in any other state it is left as is.
                if (loadingDialog.getOwnerActivity() == null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                // Read before the status check, but used only inside the 200 branch.
                JsonObject respObj = response.body();

                if(response.code() == 200){
                    try {
                        // decryptResponse turns the encrypted body into an org.json object. Every
                        // getBoolean, getString and getInt below throws JSONException for a
                        // missing or mistyped key, and that exception lands in the catch.
                        JSONObject obj = new ApiRequestBuilder().decryptResponse(respObj);

                        // Two flags gate the data. IsValid false means the server refused the
                        // request and only its Message is shown. IsAuthorisedUser false means the
                        // session is no longer accepted, and the user is logged out.
                        boolean isValid = obj.getBoolean("IsValid");

                        if(isValid){
                            boolean isAuthorizedUser = obj.getBoolean("IsAuthorisedUser");
                            if(isAuthorizedUser) {

                                // The LoadPost field holds the array as a JSON string, not as a
                                // nested array, so it is parsed a second time here.
                                JSONArray jsonArray = new JSONArray(obj.getString("LoadPost"));

                                // An empty array shows the no-records view. The list was already
                                // cleared by the caller, so the screen ends up with no rows and
                                // the empty message.
                                if (jsonArray.length() != 0) {

                                    noCountView.setVisibility(View.GONE);

                                    // Each item becomes one ShipmentData, appended in server
                                    // order. The index of a row in loadPosts is the position the
                                    // adapter later uses for edit and delete.
                                    for(int i = 0;i<jsonArray.length();i++){
                                        JSONObject object = jsonArray.getJSONObject(i);

                                        ShipmentData shipmentData = new ShipmentData();
                                        // The server's row Id is stored in countValue022. It is
                                        // the key sent back by delete as loadingItemId and by edit
                                        // as loadPostItemId.
                                        shipmentData.countValue022 = object.getInt("Id");
                                        shipmentData.loadingPersonName = object.getString("LoadingPersonName");
                                        shipmentData.mobileNo = object.getString("MobileNo");
                                        shipmentData.areaName = object.getString("AreaName");
                                        shipmentData.weightValue = object.getString("WeightValue");
                                        shipmentData.lrGrNo = object.getString("LRGRNo");

                                        // getString returns the text "null" for a JSON null, so
                                        // the value is tested against null, the empty string and
                                        // the literal "null" before getInt is tried. Example:
                                        // AreaId null gives "null" and then 0; AreaId 17 gives
                                        // "17" and then 17. The edit dialog reads 0 as meaning
                                        // there is no area to preselect.
                                        shipmentData.areaId = (!StringUtils.isNull(object.getString("AreaId")) && !object.getString("AreaId").isEmpty() && !object.getString("AreaId").equals("null")) ? object.getInt("AreaId") : 0;

                                        loadPosts.add(shipmentData);

                                        // This block runs inside the loop, so a reply with three
                                        // rows builds three adapters in turn. Each one wraps the
                                        // same shared list, and the one from the last pass stays
                                        // bound showing every row.
                                        recyclerView = (RecyclerView) findViewById(R.id.loadboardListView);

                                        adapter = new PointListAdapter(SetUnloadingPoint.this, loadPosts);
                                        recyclerView.setAdapter(adapter);
                                        recyclerView.setLayoutManager(new LinearLayoutManager(SetUnloadingPoint.this));
                                    }
                                } else {
                                    noCountView.setVisibility(View.VISIBLE);
                                }
                            }else{
                                // The server marked the session as not authorised. The user is
                                // logged out, the server's message is shown, and finishAffinity
                                // closes this activity and the ones below it in the same task.
                                AppUtil.logoutUser(SetUnloadingPoint.this);
                                Toast.makeText(SetUnloadingPoint.this, obj.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        }else{
                            Toast.makeText(SetUnloadingPoint.this, obj.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                        // Cleared only after a 200 reply whose flags could be read. This is the
                        // point at which onResume may start a new fetch again.
                        loadPending = false;
                    } catch (JSONException e) {
                        // A parse error stops processing at that point. Rows appended before the
                        // bad item stay in the list, and loadPending stays true.
                        e.printStackTrace();
                    }
                }else{
                    // For any status other than 200, the alert title joins the HTTP reason and the
                    // code, for example "Not Found - 404". Confirm repeats the fetch, and cancel
                    // closes the task through finishAll.
                    AlertDialogBuilder alert = new AlertDialogBuilder(SetUnloadingPoint.this, 1);
                    alert.setTitleText(response.message() +" - "+ response.code());
                    alert.setContentText(getString(R.string.error_msg));
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    alert.showCancelButton(true);

                    alert.setCancelClickListener(dialog -> {
                        finishAll(dialog);
                    });

                    alert.setConfirmClickListener(dialog -> {
                        // The retry reuses the same truck and load post ids and does not clear
                        // loadPosts. Nothing was appended by the failed attempt, so the list still
                        // holds what the caller left in it.
                        fetchLoadPosts();
                        alert.dismissAlert();
                    });

                    alert.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The swipe spinner and the loading dialog are taken down before any alert, so the
                // alert is not stacked over the spinner.
                swipeRefresh.setRefreshing(false);

                if (loadingDialog.getOwnerActivity() == null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                // SocketTimeoutException is a subclass of IOException, so it has to be tested
                // before the IOException branch. Otherwise a timeout would get the generic
                // connection message instead of "Connection Timeout".
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(SetUnloadingPoint.this, 1);
                    alert.setTitleText("Connection Timeout");
                    alert.setContentText(getString(R.string.error_msg));
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    alert.showCancelButton(true);

                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {

                        @Override
                        public void onClick(AlertDialogBuilder dialog)
                        {
                            finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {

                        @Override
                        public void onClick(AlertDialogBuilder dialog)
                        {
                            fetchLoadPosts();
                            alert.dismissAlert();
                        }
                    });
                    alert.show();
                }else if (t instanceof NoConnectionError) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(SetUnloadingPoint.this, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(getString(R.string.internet_error_msg));
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    alert.showCancelButton(true);

                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {

                        @Override
                        public void onClick(AlertDialogBuilder dialog)
                        {
                            finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {

                        @Override
                        public void onClick(AlertDialogBuilder dialog)
                        {
                            fetchLoadPosts();
                            alert.dismissAlert();
                        }
                    });
                    alert.show();
                }else if (t instanceof IOException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(SetUnloadingPoint.this, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(getString(R.string.internet_error_msg));
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    alert.showCancelButton(true);

                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {

                        @Override
                        public void onClick(AlertDialogBuilder dialog)
                        {
                            finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {

                        @Override
                        public void onClick(AlertDialogBuilder dialog)
                        {
                            fetchLoadPosts();
                            alert.dismissAlert();
                        }
                    });
                    alert.show();
                } else {
                    // A cancelled call is only logged, with no alert, so a call cancelled on
                    // purpose does not ask the user to retry. Any other throwable shows its
                    // localized message in the alert title.
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder alert = new AlertDialogBuilder(SetUnloadingPoint.this, 1);
                        alert.setTitleText("Network Error : "+t.getLocalizedMessage());
                        alert.setContentText(getString(R.string.error_msg));
                        alert.setConfirmText(getString(R.string.ok));
                        alert.setCancelText(getString(R.string.cancel));
                        alert.showCancelButton(true);

                        alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {

                            @Override
                            public void onClick(AlertDialogBuilder dialog)
                            {
                                finishAffinity();
                            }
                        });
                        alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {

                            @Override
                            public void onClick(AlertDialogBuilder dialog)
                            {
                                fetchLoadPosts();
                                alert.dismissAlert();
                            }
                        });
                        alert.show();
                    }
                }
            }

            // Wraps finishAffinity so it can serve as a lambda cancel listener. The alert passed
            // in is ignored and is not dismissed first.
            private void finishAll(AlertDialogBuilder dialog){
                finishAffinity();
            }
        });
    }

    /**
     * Starts a reload each time the activity comes to the front, including on its first start and
     * on return from the area-creation screen, unless a fetch is still pending.
     */
    @Override
    public void onResume() {
        if(!loadPending){
            loadPending = true;
            // A non-empty list means a fetch has already bound recyclerView and adapter, so both
            // are non-null here. The list is cleared and the view told before the new fetch, so
            // old rows are not shown alongside new ones.
            if(loadPosts.size() != 0){
                loadPosts.clear();
                // Clearing the recycled view pool drops holders bound to the old rows, so none of
                // them is reused with stale text or stale click positions.
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            fetchLoadPosts();
        }
        super.onResume();
    }

    /**
     * Used by the pull gesture and by the success paths of add, edit and delete. Unlike onResume
     * it ignores loadPending, so a swipe always sends a new request, even while an earlier one is
     * still in flight.
     */
    @Override
    public void onRefresh() {
        if(loadPosts.size() != 0){
            loadPosts.clear();
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }

        fetchLoadPosts();
    }

    private void onBackClick(View view)
    {
        // Ends only this activity; the activities below it in the task stay.
        finish();
    }

    private void onAddClick(View view)
    {
       showAddDialog(truckId,loadPostId);
    }

    /**
     * Opens a new add dialog for the current truck and load post, then widens it to the full
     * screen width.
     */
    private void showAddDialog(String truckId, String loadPostId)
    {
        addPointDialog = new AddPointDialog(SetUnloadingPoint.this, truckId, loadPostId);
        addPointDialog.setTitle("Forgot Password");
        addPointDialog.show();
        // The window attributes are copied and changed after show, so the full width and content
        // height apply to the window that is actually displayed. The dialog's own onCreate runs
        // during show and requests no title bar.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = addPointDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Binds ShipmentData rows to cards and owns the delete request. Edit is passed to
     * showEditDialog, which opens a dialog that submits on its own.
     */
    private class PointListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {

        private final Context context;
        /**
         * The same list instance as the activity's loadPosts, not a copy. Its size is the item
         * count, and each click handler reads from it when it runs.
         */
        List<ShipmentData> items;

        public PointListAdapter(Context context, List<ShipmentData> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false, so the RecyclerView adds the view itself while the parent's
            // layout params still apply to the card.
            View view = LayoutInflater.from(context).inflate(R.layout.expandable_loading_point_detail, parent, false);
            return new PointViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The cast is sound because onCreateViewHolder only ever returns PointViewHolder.
            PointViewHolder viewHolder = (PointViewHolder) holder;

            // The five text fields are shown exactly as the server sent them. The area id and the
            // row id are not displayed.
            viewHolder.nameView.setText(items.get(position).loadingPersonName);
            viewHolder.mobileView.setText(items.get(position).mobileNo);
            viewHolder.areaView.setText(items.get(position).areaName);
            viewHolder.weightView.setText(items.get(position).weightValue);
            viewHolder.lrGrNoView.setText(items.get(position).lrGrNo);

            // position is the index at bind time. The edit and delete handlers read
            // items.get(position) when clicked, so they act on whatever row sits at that index in
            // the shared list at that moment.
            viewHolder.editButton.setOnClickListener(v ->
            {
                showEditDialog(position, v);
            });

            // An anonymous class is used here, not a lambda, so deleteRecord can be a method of
            // the listener. The retry buttons below call it again on the same position.
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    deleteRecord();
                }

                // Sends the row's server id to the unloading-delete endpoint. On success it shows
                // the server message and reloads the whole list through onRefresh, so the row
                // disappears only once the server confirms.
                private void deleteRecord()
                {
                    String token = AppUtil.prefs.getLoginId();
                    String userId = AppUtil.prefs.getUserId();
                    // countValue022 holds the server Id parsed in fetchLoadPosts, so this is the
                    // key the server uses to find the row to delete.
                    int loadingItemId = items.get(position).countValue022;

                    // The id is sent through buildLoadingStatusRequest, the same request shape
                    // used for the token and user id, with the row id added.
                    JsonObject jsonObject = new ApiRequestBuilder().buildLoadingStatusRequest(token, userId, loadingItemId);

                    ApiService apiService = ApiClient.getClient().create(ApiService.class);

                    // No progress dialog is shown for a delete. The card stays visible until the
                    // reply arrives and triggers onRefresh.
                    apiService.post(ConfigForAPIURL.unLoadingDelete, jsonObject).enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                            JsonObject respObj = response.body();

                            if(response.code() == 200){
                                try {
                                    JSONObject obj = new ApiRequestBuilder().decryptResponse(respObj);

                                    boolean isValid = obj.getBoolean("IsValid");

                                    if(isValid){
                                        boolean isAuthorizedUser = obj.getBoolean("IsAuthorisedUser");
                                        if(isAuthorizedUser){
                                            // context is the activity passed into the adapter, so
                                            // this toast and the ones using SetUnloadingPoint.this
                                            // appear in the same place.
                                            Toast.makeText(context, obj.getString("Message"), Toast.LENGTH_SHORT).show();
                                            onRefresh();
                                        }else{
                                            AppUtil.logoutUser(SetUnloadingPoint.this);
                                            Toast.makeText(SetUnloadingPoint.this, obj.getString("Message"), Toast.LENGTH_SHORT).show();
                                            finishAffinity();
                                        }
                                    }else{
                                        Toast.makeText(SetUnloadingPoint.this, obj.getString("Message"), Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                // For a non-200 status the same title format as the list fetch is
                                // used. Confirm sends the delete again for the same position, and
                                // cancel closes the task.
                                AlertDialogBuilder alert = new AlertDialogBuilder(SetUnloadingPoint.this, 1);
                                alert.setTitleText(response.message() +" - "+ response.code());
                                alert.setContentText(getString(R.string.error_msg));
                                alert.setConfirmText(getString(R.string.ok));
                                alert.setCancelText(getString(R.string.cancel));
                                alert.showCancelButton(true);

                                alert.setCancelClickListener(dialog -> {
                                    finishAll(dialog);
                                });

                                alert.setConfirmClickListener(dialog -> {
                                    deleteRecord();
                                    alert.dismissAlert();
                                });

                                alert.show();
                            }
                        }

                        // The failure branches below follow the same order as in the list fetch,
                        // with the timeout before the general IOException. Each confirm button
                        // repeats deleteRecord, not the list fetch.
                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {

                            if (t instanceof SocketTimeoutException) {
                                AlertDialogBuilder alert = new AlertDialogBuilder(SetUnloadingPoint.this, 1);
                                alert.setTitleText("Connection Timeout");
                                alert.setContentText(getString(R.string.error_msg));
                                alert.setConfirmText(getString(R.string.ok));
                                alert.setCancelText(getString(R.string.cancel));
                                alert.showCancelButton(true);

                                alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {

                                    @Override
                                    public void onClick(AlertDialogBuilder dialog)
                                    {
                                        finishAffinity();
                                    }
                                });
                                alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {

                                    @Override
                                    public void onClick(AlertDialogBuilder dialog)
                                    {
                                        deleteRecord();
                                        alert.dismissAlert();
                                    }
                                });
                                alert.show();
                            }else if (t instanceof NoConnectionError) {
                                AlertDialogBuilder alert = new AlertDialogBuilder(SetUnloadingPoint.this, 1);
                                alert.setTitleText("Check your internet connection");
                                alert.setContentText(getString(R.string.internet_error_msg));
                                alert.setConfirmText(getString(R.string.ok));
                                alert.setCancelText(getString(R.string.cancel));
                                alert.showCancelButton(true);

                                alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {

                                    @Override
                                    public void onClick(AlertDialogBuilder dialog)
                                    {
                                        finishAffinity();
                                    }
                                });
                                alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {

                                    @Override
                                    public void onClick(AlertDialogBuilder dialog)
                                    {
                                        deleteRecord();
                                        alert.dismissAlert();
                                    }
                                });
                                alert.show();
                            }else if (t instanceof IOException) {
                                AlertDialogBuilder alert = new AlertDialogBuilder(SetUnloadingPoint.this, 1);
                                alert.setTitleText("Check your internet connection");
                                alert.setContentText(getString(R.string.internet_error_msg));
                                alert.setConfirmText(getString(R.string.ok));
                                alert.setCancelText(getString(R.string.cancel));
                                alert.showCancelButton(true);

                                alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {

                                    @Override
                                    public void onClick(AlertDialogBuilder dialog)
                                    {
                                        finishAffinity();
                                    }
                                });
                                alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {

                                    @Override
                                    public void onClick(AlertDialogBuilder dialog)
                                    {
                                        deleteRecord();
                                        alert.dismissAlert();
                                    }
                                });
                                alert.show();
                            } else {
                                // A cancelled delete is only logged. The row stays on screen until
                                // the next reload.
                                if (call.isCanceled()) {
                                    System.out.println("Call was cancelled forcefully");
                                } else {
                                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                                    AlertDialogBuilder alert = new AlertDialogBuilder(SetUnloadingPoint.this, 1);
                                    alert.setTitleText("Network Error : "+t.getLocalizedMessage());
                                    alert.setContentText(getString(R.string.error_msg));
                                    alert.setConfirmText(getString(R.string.ok));
                                    alert.setCancelText(getString(R.string.cancel));
                                    alert.showCancelButton(true);

                                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {

                                        @Override
                                        public void onClick(AlertDialogBuilder dialog)
                                        {
                                            finishAffinity();
                                        }
                                    });
                                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {

                                        @Override
                                        public void onClick(AlertDialogBuilder dialog)
                                        {
                                            deleteRecord();
                                            alert.dismissAlert();
                                        }
                                    });
                                    alert.show();
                                }
                            }
                        }

                        // Lets the lambda cancel listeners in this callback close the task. The
                        // dialog argument is unused.
                        private void finishAll(AlertDialogBuilder dialog){
                            finishAffinity();
                        }
                    });
                }
            });
        }

        /**
         * Reads the size of the shared list, so it drops to zero as soon as onResume or onRefresh
         * clears loadPosts.
         */
        @Override
        public int getItemCount()
        {
            return items.size();
        }

        /**
         * Caches the row's views once per inflated card, so binding only sets text and listeners.
         */
        class PointViewHolder extends RecyclerView.ViewHolder
        {
            TextView nameView,mobileView,areaView,weightView,lrGrNoView;
            Button editButton,deleteButton;
            RelativeLayout cardView;

            public PointViewHolder(View view)
            {
                super(view);
                nameView = (TextView) view.findViewById(R.id.name);
                mobileView = (TextView) view.findViewById(R.id.mobileNo);
                areaView = view.findViewById(R.id.areaName);
                weightView = (TextView) view.findViewById(R.id.weightValue);
                lrGrNoView = view.findViewById(R.id.lr_gr_no);
                editButton = (Button) view.findViewById(R.id.btnEdit);
                deleteButton = (Button) view.findViewById(R.id.btnDelete);
                cardView = (RelativeLayout) view.findViewById(R.id.card);
            }
        }

        /**
         * Builds an edit dialog from the row at the given index, copying its five text fields, its
         * server id and its area id, then widens the window the same way showAddDialog does.
         */
        private void showEditDialog(int position,View v)
        {
            // The values are copied in when the dialog is built. A reload that happens while the
            // dialog is open does not change them.
            editPointDialog = new EditPointDialog(context, truckId, loadPostId, items.get(position).loadingPersonName, items.get(position).mobileNo
                    , items.get(position).areaName, items.get(position).weightValue, items.get(position).lrGrNo,items.get(position).countValue022,items.get(position).areaId);
            editPointDialog.setTitle("Forgot Password");
            editPointDialog.show();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = editPointDialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    /**
     * Edits one existing unloading point. onCreate fills the inputs from the constructor values
     * and starts loading the area list; validateEditForm gates submitEdit; and a successful update
     * closes the dialog and reloads the activity's list.
     */
    private class EditPointDialog extends Dialog
    {
        MaterialEditText partyNameInput,mobileInput,weightInput,lrGrInput;
        SearchableSpinner areaSpinner;
        Button saveButton,cancelButton;
        ImageView addPointButton;
        TextView areaErrorView;
        Context context;

        /**
         * These hold the row as it was passed in. areaId and areaName are then overwritten by the
         * spinner listener, and submitEdit reads them from here, while the text fields are read
         * again from the inputs.
         */
        String truckId,loadPostId,partyName,mobileNo,areaName,weight,lrGrNo;
        /**
         * loadPostItemId is the server row id sent with the update. areaId starts as the row's
         * area, 0 when it had none, and selects the matching spinner entry once areas load.
         */
        int loadPostItemId,areaId;

        /**
         * Stores the values only. Views are looked up in onCreate, which runs when the dialog is
         * first shown.
         */
        public EditPointDialog(Context context, String truckId
                ,String loadPostId
                ,String partyName
                ,String mobileNo
                ,String areaName
                ,String weight
                ,String lrGrNo
                ,int loadPostItemId, int areaId) {
            super(context);
            this.context = context;
            this.truckId = truckId;
            this.loadPostId = loadPostId;
            this.partyName = partyName;
            this.mobileNo = mobileNo;
            this.areaName = areaName;
            this.weight = weight;
            this.lrGrNo = lrGrNo;
            this.loadPostItemId = loadPostItemId;
            this.areaId = areaId;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // requestWindowFeature has to come before setContentView; Android refuses window
            // features once the content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.edit_unloading_point);
            addPointButton = findViewById(R.id.addNewPoint);
            areaErrorView = findViewById(R.id.areaIdError);
            // The image button leaves the dialog to create a new area on another screen.
            addPointButton.setOnClickListener(v -> {
                onAddNewPointClick(v);
            });
            partyNameInput = findViewById(R.id.partyName);
            partyNameInput.setText(partyName);
            mobileInput = findViewById(R.id.mobileNo);
            mobileInput.setText(mobileNo);
            areaSpinner = findViewById(R.id.area);
            areaSpinner.setTitle("Select Area");
            areaSpinner.setPositiveButton("Select");
            // loadAreas is queued before the selection listener is attached, but its reply is
            // handled later, so the listener is already in place when populateAreaSpinner fills
            // the spinner.
            loadAreas();

            areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
                {
                    // Index 0 is the "Select Area" placeholder with id 0, so picking it leaves the
                    // earlier area in place. Example: names ["Select Area","A","B"] with ids
                    // [0,12,15]; picking index 2 sets areaId to 15 and areaName to "B".
                    if(position > 0) {
                        areaErrorView.setVisibility(View.GONE);
                        areaId = areaIds.get(position);
                        areaName = areaNames.get(position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView)
                {

                }
            });

            weightInput = findViewById(R.id.weight);
            weightInput.setText(weight);
            lrGrInput = findViewById(R.id.LR_GRNo);
            lrGrInput.setText(lrGrNo);
            saveButton = findViewById(R.id.btnSave);
            saveButton.setOnClickListener(v ->
            {
                onSaveClick(v);
            });

            cancelButton = findViewById(R.id.cancel);
            cancelButton.setOnClickListener(v ->
            {
                onCancelClick(v);
            });
        }

        /**
         * Save only starts validation; the request is sent only when every field passes.
         */
        private void onSaveClick(View v)
        {
            validateEditForm();
        }

        private void validateEditForm()
        {
            View focusView = null;
            boolean cancel = false;

            // Errors from a previous attempt are cleared first, so only the problems found in this
            // pass are shown.
            partyNameInput.setError(null);
            mobileInput.setError(null);
            areaErrorView.setVisibility(View.GONE);
            weightInput.setError(null);
            lrGrInput.setError(null);

            // Fields are checked bottom-up so the topmost invalid one takes focus
            if (TextUtils.isEmpty(Objects.requireNonNull(lrGrInput.getText()).toString().trim())) {
                lrGrInput.setError(getString(R.string.please_provide_lr_gr_number));
                focusView = lrGrInput;
                cancel = true;
            }

            if (TextUtils.isEmpty(Objects.requireNonNull(weightInput.getText()).toString().trim())) {
                weightInput.setError(getString(R.string.please_provide_weight_value));
                focusView = weightInput;
                cancel = true;
            }else if(!weightInput.getText().toString().trim().matches("^[0-9]*[1-9][0-9]*$")){
                weightInput.setError(getString(R.string.zero_weight_not_accepted));
                focusView = weightInput;
                cancel = true;
            }

            // -1, a spinner whose area list did not load, counts as no pick, like the placeholder.
            if (areaSpinner.getSelectedItemPosition() <= 0)
            {
                areaErrorView.setVisibility(View.VISIBLE);
                areaErrorView.setText(getString(R.string.please_provide_area_name));
                areaErrorView.setTextColor(Color.parseColor("#CC0000"));
                focusView = areaSpinner;
                cancel = true;
            }else{
                areaErrorView.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(Objects.requireNonNull(mobileInput.getText()).toString().trim())) {
                mobileInput.setError(getString(R.string.please_provide_mobile_number));
                focusView = mobileInput;
                cancel = true;
            }else if (!mobileInput.getText().toString().matches("^[6-9][0-9]{9}")) {
                mobileInput.setError(getString(R.string.mobile_no_must_have_numeric));
                focusView = mobileInput;
                cancel = true;
            }

            if (TextUtils.isEmpty(Objects.requireNonNull(partyNameInput.getText()).toString().trim())) {
                partyNameInput.setError(getString(R.string.please_provide_party_name));
                focusView = partyNameInput;
                cancel = true;
            } else if (!partyNameInput.getText().toString().matches("^[a-zA-Z0-9 '.\\s]{2,50}$")) {
                partyNameInput.setError(getString(R.string.party_name_must_have_characters));
                focusView = partyNameInput;
                cancel = true;
            }

            // Each branch that sets cancel also sets focusView, so focusView is never null when it
            // is used here. Because the checks run bottom-up, the field that ends up focused is
            // the highest invalid one.
            if (cancel) {
                focusView.requestFocus();
            } else {
                submitEdit();
            }
        }

        /**
         * Sends the trimmed inputs, the chosen area and the row id to the update endpoint. It is
         * called only from validateEditForm and from the retry buttons, so a retry sends whatever
         * the inputs hold at that moment.
         */
        private void submitEdit()
        {
            String token = AppUtil.prefs.getLoginId();
            String userId = AppUtil.prefs.getUserId();
            // agentId and imeiNo are both filled from getLoginId, the same value that is sent as
            // the token.
            String agentId = AppUtil.prefs.getLoginId();
            String imeiNo = AppUtil.prefs.getLoginId();
            // These locals shadow the fields of the same names, so the request uses the trimmed
            // current input rather than the values the dialog was opened with.
            String partyName = Objects.requireNonNull(partyNameInput.getText()).toString().trim();
            String mobileNo = Objects.requireNonNull(mobileInput.getText()).toString().trim();
            String weight = Objects.requireNonNull(weightInput.getText()).toString().trim();
            String lrGrNo = Objects.requireNonNull(lrGrInput.getText()).toString().trim();

            // The area is sent both by id and by name, taken from the fields the spinner listener
            // keeps up to date.
            JsonObject jsonObject = new ApiRequestBuilder().buildLoadingUpdateRequest(token, userId, loadPostId, truckId, loadPostItemId, partyName, areaName, mobileNo, weight, areaId, lrGrNo, agentId, imeiNo);

            ApiService apiService = ApiClient.getClient().create(ApiService.class);

            apiService.post(ConfigForAPIURL.updateUnLoadingDetail, jsonObject).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                    JsonObject respObj = response.body();

                    if(response.code() == 200){
                        try {
                            JSONObject obj = new ApiRequestBuilder().decryptResponse(respObj);

                            boolean isValid = obj.getBoolean("IsValid");

                            if(isValid){
                                boolean isAuthorizedUser = obj.getBoolean("IsAuthorisedUser");
                                if(isAuthorizedUser){
                                    Toast.makeText(SetUnloadingPoint.this, obj.getString("Message"), Toast.LENGTH_SHORT).show();
                                    // After a successful update the area id is reset to 0, the
                                    // dialog is dismissed, and onRefresh reloads the list from the
                                    // server so the edited row shows the saved values.
                                    areaId = 0;
                                    dismiss();
                                    onRefresh();
                                }else{
                                    AppUtil.logoutUser(SetUnloadingPoint.this);
                                    Toast.makeText(SetUnloadingPoint.this, obj.getString("Message"), Toast.LENGTH_SHORT).show();
                                    finishAffinity();
                                }
                            }else{
                                Toast.makeText(SetUnloadingPoint.this, obj.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // For a non-200 status the title shows the reason and the code. Confirm
                        // resubmits through submitEdit, reading the inputs again, and cancel
                        // closes the whole task, not just this dialog.
                        AlertDialogBuilder alert = new AlertDialogBuilder(SetUnloadingPoint.this, 1);
                        alert.setTitleText(response.message() +" - "+ response.code());
                        alert.setContentText(getString(R.string.error_msg));
                        alert.setConfirmText(getString(R.string.ok));
                        alert.setCancelText(getString(R.string.cancel));
                        alert.showCancelButton(true);

                        alert.setCancelClickListener(dialog -> {
                            finishAll(dialog);
                        });

                        alert.setConfirmClickListener(dialog -> {
                            submitEdit();
                            alert.dismissAlert();
                        });

                        alert.show();
                    }
                }

                // The failure handling matches the other requests, with the timeout tested before
                // the IOException; every retry button here calls submitEdit. None of these paths
                // dismisses the edit dialog.
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {

                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(SetUnloadingPoint.this, 1);
                        alert.setTitleText("Connection Timeout");
                        alert.setContentText(getString(R.string.error_msg));
                        alert.setConfirmText(getString(R.string.ok));
                        alert.setCancelText(getString(R.string.cancel));
                        alert.showCancelButton(true);

                        alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {

                            @Override
                            public void onClick(AlertDialogBuilder dialog)
                            {
                                finishAffinity();
                            }
                        });
                        alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {

                            @Override
                            public void onClick(AlertDialogBuilder dialog)
                            {
                                submitEdit();
                                alert.dismissAlert();
                            }
                        });
                        alert.show();
                    }else if (t instanceof NoConnectionError) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(SetUnloadingPoint.this, 1);
                        alert.setTitleText("Check your internet connection");
                        alert.setContentText(getString(R.string.internet_error_msg));
                        alert.setConfirmText(getString(R.string.ok));
                        alert.setCancelText(getString(R.string.cancel));
                        alert.showCancelButton(true);

                        alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {

                            @Override
                            public void onClick(AlertDialogBuilder dialog)
                            {
                                finishAffinity();
                            }
                        });
                        alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {

                            @Override
                            public void onClick(AlertDialogBuilder dialog)
                            {
                                submitEdit();
                                alert.dismissAlert();
                            }
                        });
                        alert.show();
                    }else if (t instanceof IOException) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(SetUnloadingPoint.this, 1);
                        alert.setTitleText("Check your internet connection");
                        alert.setContentText(getString(R.string.internet_error_msg));
                        alert.setConfirmText(getString(R.string.ok));
                        alert.setCancelText(getString(R.string.cancel));
                        alert.showCancelButton(true);

                        alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {

                            @Override
                            public void onClick(AlertDialogBuilder dialog)
                            {
                                finishAffinity();
                            }
                        });
                        alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {

                            @Override
                            public void onClick(AlertDialogBuilder dialog)
                            {
                                submitEdit();
                                alert.dismissAlert();
                            }
                        });
                        alert.show();
                    } else {
                        if (call.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        } else {
                            System.out.println("Network Error :: " + t.getLocalizedMessage());
                            AlertDialogBuilder alert = new AlertDialogBuilder(SetUnloadingPoint.this, 1);
                            alert.setTitleText("Network Error : "+t.getLocalizedMessage());
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);

                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {

                                @Override
                                public void onClick(AlertDialogBuilder dialog)
                                {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {

                                @Override
                                public void onClick(AlertDialogBuilder dialog)
                                {
                                    submitEdit();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        }
                    }
                }

                private void finishAll(AlertDialogBuilder dialog){
                    finishAffinity();
                }
            });
        }

        /**
         * Closes the dialog without sending anything. The list is not reloaded.
         */
        private void onCancelClick(View v)
        {
            dismiss();
        }

        /**
         * startActivity and dismiss belong to the enclosing activity and to this dialog. The new
         * screen opens first, then the dialog closes, and its entered values are lost. When the
         * activity resumes, onResume reloads the list unless an earlier fetch is still pending.
         */
        private void onAddNewPointClick(View v)
        {
            Intent intent = new Intent(context, AddFvtLoadingUnloading.class);
            startActivity(intent);
            dismiss();
        }

        /**
         * Fetches all areas and rebuilds the shared parallel lists, with the placeholder at index
         * 0, then fills the spinner. It shows the shared progress dialog, and only the callbacks
         * close it.
         */
        private void loadAreas()
        {

            // The progress dialog is created on first use and reused by later calls from either
            // dialog; only its message and cancel setting are set again each time.
            if (progressDialog == null)
            {
                progressDialog = new ProgressDialog(SetUnloadingPoint.this);
            }

            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            // isFinishing is the activity's method, since Dialog has none. No progress window is
            // shown for an activity that is already closing.
            if(!isFinishing()) {
                progressDialog.show();
            }

            String token = AppUtil.prefs.getLoginId();
            String userId = AppUtil.prefs.getUserId();

            // The area list request uses buildProfileRequest, which takes only the token and the
            // user id.
            JsonObject jsonObject = new ApiRequestBuilder().buildProfileRequest(token, userId);

            ApiService apiService = ApiClient.getClient().create(ApiService.class);

            apiService.post(ConfigForAPIURL.allAreasLoading, jsonObject).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // The spinner is closed in both callbacks, but only while the activity is not
                    // finishing and the dialog is still visible.
                    if(!isFinishing() && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }

                    JsonObject respObj = response.body();

                    if(response.code() == 200){
                        try {
                            JSONObject obj = new ApiRequestBuilder().decryptResponse(respObj);

                            boolean isValid = obj.getBoolean("IsValid");

                            if(isValid){
                                boolean isAuthorizedUser = obj.getBoolean("IsAuthorisedUser");
                                if(isAuthorizedUser){
                                    // New lists are assigned rather than cleared, so an adapter
                                    // built earlier keeps its old list. Index 0 pairs "Select
                                    // Area" with id 0, and so a real area is always at index 1 or
                                    // higher.
                                    areaNames = new ArrayList<>();
                                    areaIds = new ArrayList<>();
                                    areaNames.add("Select Area");
                                    areaIds.add(0);
                                    // As in the point list, the areas come as a JSON string under
                                    // LoadPost and are parsed again. A bad item raises
                                    // JSONException, populateAreaSpinner is never reached, and the
                                    // spinner keeps any earlier adapter.
                                    JSONArray jsonArray = new JSONArray(obj.getString("LoadPost"));

                                    for(int i = 0; i < jsonArray.length(); i++){
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        areaNames.add(jsonObject.getString("Name"));
                                        areaIds.add(jsonObject.getInt("Id"));
                                    }

                                    // Runs only after both lists are complete, so the adapter
                                    // never sees a name without its id.
                                    populateAreaSpinner();

                                }else{
                                    AppUtil.logoutUser(SetUnloadingPoint.this);
                                    Toast.makeText(SetUnloadingPoint.this, obj.getString("Message"), Toast.LENGTH_SHORT).show();
                                    finishAffinity();
                                }
                            }else{
                                Toast.makeText(SetUnloadingPoint.this, obj.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // For a non-200 area load, confirm runs loadAreas again, which shows the
                        // progress dialog again. Cancel closes the task.
                        AlertDialogBuilder alert = new AlertDialogBuilder(SetUnloadingPoint.this, 1);
                        alert.setTitleText(response.message() +" - "+ response.code());
                        alert.setContentText(getString(R.string.error_msg));
                        alert.setConfirmText(getString(R.string.ok));
                        alert.setCancelText(getString(R.string.cancel));
                        alert.showCancelButton(true);

                        alert.setCancelClickListener(dialog -> {
                            finishAll(dialog);
                        });

                        alert.setConfirmClickListener(dialog -> {
                            loadAreas();
                            alert.dismissAlert();
                        });

                        alert.show();
                    }
                }

                // The progress dialog is taken down first, then the same failure alerts as the
                // other requests are shown, with confirm reloading the areas.
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if(!isFinishing() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(SetUnloadingPoint.this, 1);
                        alert.setTitleText("Connection Timeout");
                        alert.setContentText(getString(R.string.error_msg));
                        alert.setConfirmText(getString(R.string.ok));
                        alert.setCancelText(getString(R.string.cancel));
                        alert.showCancelButton(true);

                        alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {

                            @Override
                            public void onClick(AlertDialogBuilder dialog)
                            {
                                finishAffinity();
                            }
                        });
                        alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {

                            @Override
                            public void onClick(AlertDialogBuilder dialog)
                            {
                                loadAreas();
                                alert.dismissAlert();
                            }
                        });
                        alert.show();
                    }else if (t instanceof NoConnectionError) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(SetUnloadingPoint.this, 1);
                        alert.setTitleText("Check your internet connection");
                        alert.setContentText(getString(R.string.internet_error_msg));
                        alert.setConfirmText(getString(R.string.ok));
                        alert.setCancelText(getString(R.string.cancel));
                        alert.showCancelButton(true);

                        alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {

                            @Override
                            public void onClick(AlertDialogBuilder dialog)
                            {
                                finishAffinity();
                            }
                        });
                        alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {

                            @Override
                            public void onClick(AlertDialogBuilder dialog)
                            {
                                loadAreas();
                                alert.dismissAlert();
                            }
                        });
                        alert.show();
                    }else if (t instanceof IOException) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(SetUnloadingPoint.this, 1);
                        alert.setTitleText("Check your internet connection");
                        alert.setContentText(getString(R.string.internet_error_msg));
                        alert.setConfirmText(getString(R.string.ok));
                        alert.setCancelText(getString(R.string.cancel));
                        alert.showCancelButton(true);

                        alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {

                            @Override
                            public void onClick(AlertDialogBuilder dialog)
                            {
                                finishAffinity();
                            }
                        });
                        alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {

                            @Override
                            public void onClick(AlertDialogBuilder dialog)
                            {
                                loadAreas();
                                alert.dismissAlert();
                            }
                        });
                        alert.show();
                    } else {
                        if (call.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        } else {
                            System.out.println("Network Error :: " + t.getLocalizedMessage());
                            AlertDialogBuilder alert = new AlertDialogBuilder(SetUnloadingPoint.this, 1);
                            alert.setTitleText("Network Error : "+t.getLocalizedMessage());
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);

                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {

                                @Override
                                public void onClick(AlertDialogBuilder dialog)
                                {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {

                                @Override
                                public void onClick(AlertDialogBuilder dialog)
                                {
                                    loadAreas();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        }
                    }
                }

                private void finishAll(AlertDialogBuilder dialog){
                    finishAffinity();
                }
            });
        }

        /**
         * Binds areaNames to the spinner, using one layout for both the closed view and the
         * drop-down rows.
         */
        private void populateAreaSpinner()
        {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(SetUnloadingPoint.this, R.layout.custom_spinner, areaNames);
            adapter.setDropDownViewResource(R.layout.custom_spinner);
            areaSpinner.setAdapter(adapter);
            // When the row already had an area, its index in areaIds is selected. Example: areaId
            // 15 with ids [0,12,15] gives index 2, and if the spinner reports that selection to
            // its listener, areaName is set from the loaded list. An areaId of 0 leaves the
            // placeholder selected.
            if(areaId != 0) {
                areaSpinner.setSelection(areaIds.indexOf(areaId));
            }
        }
    }

    /**
     * Creates a new unloading point for the current truck and load post. It checks some fields as
     * the user leaves them, checks them all again on save, and sends the point only when the full
     * check passes; success closes the dialog and reloads the activity's list.
     */
    private class AddPointDialog extends Dialog
    {
        MaterialEditText partyNameInput,mobileInput,weightInput,lrGrInput;
        SearchableSpinner areaSpinner;
        Button saveButton,cancelButton;
        ImageView addPointButton;
        TextView areaErrorView;
        Context context;

        String truckId,loadPostId;
        /**
         * Starts at 0 and is set only by the spinner listener for indexes above 0. The area name
         * for this dialog lives in the activity's selectedAreaName, not in a field of its own.
         */
        int areaId;

        /**
         * Keeps the ids for the request. Views are looked up in onCreate when the dialog is first
         * shown.
         */
        public AddPointDialog(Context context, String truckId, String loadPostId) {
            super(context);
            this.context = context;
            this.truckId = truckId;
            this.loadPostId = loadPostId;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // As in the edit dialog, the title bar must be turned off before setContentView adds
            // the layout.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.add_unloading_point);
            addPointButton = findViewById(R.id.addNewPoint);
            areaErrorView = findViewById(R.id.areaIdError);
            addPointButton.setOnClickListener(v ->
            {
                onAddNewPointClick(v);
            });
            partyNameInput = findViewById(R.id.partyName);
            mobileInput = findViewById(R.id.mobileNo);
            areaSpinner = findViewById(R.id.area);
            areaSpinner.setTitle("Select Area");
            areaSpinner.setPositiveButton("Select");
            // The area request is queued before the listener is attached, and its reply comes
            // later, so the listener sees the selections made on the filled spinner.
            loadAreas();

            areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
                {
                    // Position 0 is the placeholder and is skipped. Example: picking index 1 of
                    // names ["Select Area","A"] with ids [0,12] sets areaId to 12 and
                    // selectedAreaName to "A".
                    if(position > 0) {
                        areaErrorView.setVisibility(View.GONE);
                        areaId = areaIds.get(position);
                        selectedAreaName = areaNames.get(position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView)
                {

                }
            });

            weightInput = findViewById(R.id.weight);
            lrGrInput = findViewById(R.id.LR_GRNo);
            // These focus handlers flag the LR/GR number, weight and party name as soon as the
            // user leaves the field, before Save is pressed. The mobile number and the area are
            // checked only on Save.
            lrGrInput.setOnFocusChangeListener((view, hasFocus) ->
            {
                validateLrGrOnFocus(view, hasFocus);
            });

            weightInput.setOnFocusChangeListener((view, hasFocus) ->
            {
                validateWeightOnFocus(view, hasFocus);
            });

            partyNameInput.setOnFocusChangeListener((view, hasFocus) ->
            {
                validatePartyNameOnFocus(view, hasFocus);
            });

            // Save runs the full check, and only validateForm calls submitNewPoint.
            saveButton = findViewById(R.id.btnSave);
            saveButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    validateForm();
                }
            });

            cancelButton = findViewById(R.id.cancel);
            cancelButton.setOnClickListener(v ->
            {
                onCancelClick(v);
            });

        }

        /**
         * Opens the area creation screen and closes this dialog, so anything already typed is
         * dropped. A new add dialog has to be opened after returning.
         */
        private void onAddNewPointClick(View v)
        {
            Intent intent = new Intent(context, AddFvtLoadingUnloading.class);
            startActivity(intent);
            dismiss();
        }

        private void onCancelClick(View v)
        {
            dismiss();
        }

        /**
         * Same structure as the edit form, but every text check here runs on trimmed input, and
         * the LR/GR number must also match a pattern.
         */
        private void validateForm()
        {
            View focusView = null;
            boolean cancel = false;

            partyNameInput.setError(null);
            mobileInput.setError(null);
            areaErrorView.setVisibility(View.GONE);
            weightInput.setError(null);
            lrGrInput.setError(null);

            // Fields are checked bottom-up so the topmost invalid one takes focus
            if (TextUtils.isEmpty(Objects.requireNonNull(lrGrInput.getText()).toString().trim())) {
                lrGrInput.setError(getString(R.string.please_provide_lr_gr_number));
                focusView = lrGrInput;
                cancel = true;
            }else if(!lrGrInput.getText().toString().trim().matches("^[0-9a-zA-Z]{2,20}$")){
                lrGrInput.setError(getString(R.string.lr_gr_must_have_2_to_20_characters));
                focusView = lrGrInput;
                cancel = true;
            }

            if (TextUtils.isEmpty(Objects.requireNonNull(weightInput.getText()).toString().trim())) {
                weightInput.setError(getString(R.string.please_provide_weight_value));
                focusView = weightInput;
                cancel = true;
            }else if(!weightInput.getText().toString().trim().matches("^[0-9]*[1-9][0-9]*$")){
                weightInput.setError(getString(R.string.zero_weight_not_accepted));
                focusView = weightInput;
                cancel = true;
            }

            // -1, a spinner whose area list did not load, counts as no pick, like the placeholder.
            if (areaSpinner.getSelectedItemPosition() <= 0)
            {
                areaErrorView.setVisibility(View.VISIBLE);
                areaErrorView.setText(getString(R.string.please_provide_area_name));
                areaErrorView.setTextColor(Color.parseColor("#CC0000"));
                focusView = areaSpinner;
                cancel = true;
            }else{
                areaErrorView.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(Objects.requireNonNull(mobileInput.getText()).toString().trim())) {
                mobileInput.setError(getString(R.string.please_provide_mobile_number));
                focusView = mobileInput;
                cancel = true;
            }else if (!mobileInput.getText().toString().trim().matches("^[6-9][0-9]{9}")) {
                mobileInput.setError(getString(R.string.mobile_no_must_have_numeric));
                focusView = mobileInput;
                cancel = true;
            }

            if (TextUtils.isEmpty(Objects.requireNonNull(partyNameInput.getText()).toString().trim())) {
                partyNameInput.setError(getString(R.string.please_provide_party_name));
                focusView = partyNameInput;
                cancel = true;
            } else if (!partyNameInput.getText().toString().trim().matches("^[a-zA-Z0-9 '.\\s]{2,50}$")) {
                partyNameInput.setError(getString(R.string.party_name_must_have_characters));
                focusView = partyNameInput;
                cancel = true;
            }

            // focusView is set by each failing branch, so it is non-null whenever cancel is true.
            // The highest invalid field, checked last, takes the focus.
            if (cancel) {
                focusView.requestFocus();
            } else {
                submitNewPoint();
            }
        }

        /**
         * Sends the new point with the trimmed inputs, the chosen area id and the activity's
         * selectedAreaName. A retry reads the inputs again, so edits made while the alert was open
         * are sent.
         */
        private void submitNewPoint()
        {
            String token = AppUtil.prefs.getLoginId();
            String userId = AppUtil.prefs.getUserId();
            String agentId = AppUtil.prefs.getLoginId();
            String partyName = Objects.requireNonNull(partyNameInput.getText()).toString().trim();
            String mobileNo = Objects.requireNonNull(mobileInput.getText()).toString().trim();
            String weight = Objects.requireNonNull(weightInput.getText()).toString().trim();
            String lrGrNo = Objects.requireNonNull(lrGrInput.getText()).toString().trim();

            // agentId is read from getLoginId, the same source as the token. Unlike the update, no
            // imeiNo is sent.
            JsonObject jsonObject = new ApiRequestBuilder().buildLoadingPersonRequest(token, userId, areaId, loadPostId, truckId, partyName, selectedAreaName, mobileNo, weight, lrGrNo, agentId);

            ApiService apiService = ApiClient.getClient().create(ApiService.class);

            // No progress dialog covers this request, so the dialog stays open and Save can be
            // pressed again before the reply arrives.
            apiService.post(ConfigForAPIURL.addUnLoadingDetail, jsonObject).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                    JsonObject respObj = response.body();

                    if(response.code() == 200){
                        try {
                            JSONObject obj = new ApiRequestBuilder().decryptResponse(respObj);

                            boolean isValid = obj.getBoolean("IsValid");

                            if(isValid){
                                boolean isAuthorizedUser = obj.getBoolean("IsAuthorisedUser");
                                if(isAuthorizedUser){
                                    // On success the server message is shown, the dialog is
                                    // closed, and onRefresh reloads the list so the new point
                                    // appears with its server-side id.
                                    Toast.makeText(context, obj.getString("Message"), Toast.LENGTH_SHORT).show();
                                    dismiss();
                                    onRefresh();
                                }else{
                                    AppUtil.logoutUser(SetUnloadingPoint.this);
                                    Toast.makeText(SetUnloadingPoint.this, obj.getString("Message"), Toast.LENGTH_SHORT).show();
                                    finishAffinity();
                                }
                            }else{
                                Toast.makeText(SetUnloadingPoint.this, obj.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // For a non-200 status, confirm resubmits the point and cancel closes the
                        // task. The add dialog stays open behind the alert.
                        AlertDialogBuilder alert = new AlertDialogBuilder(SetUnloadingPoint.this, 1);
                        alert.setTitleText(response.message() +" - "+ response.code());
                        alert.setContentText(getString(R.string.error_msg));
                        alert.setConfirmText(getString(R.string.ok));
                        alert.setCancelText(getString(R.string.cancel));
                        alert.showCancelButton(true);

                        alert.setCancelClickListener(dialog -> {
                            finishAll(dialog);
                        });

                        alert.setConfirmClickListener(dialog -> {
                            submitNewPoint();
                            alert.dismissAlert();
                        });

                        alert.show();
                    }
                }

                // Failures follow the shared pattern, with the timeout tested before the
                // IOException. Each retry calls submitNewPoint again, and a cancelled call is only
                // logged.
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {

                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(SetUnloadingPoint.this, 1);
                        alert.setTitleText("Connection Timeout");
                        alert.setContentText(getString(R.string.error_msg));
                        alert.setConfirmText(getString(R.string.ok));
                        alert.setCancelText(getString(R.string.cancel));
                        alert.showCancelButton(true);

                        alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {

                            @Override
                            public void onClick(AlertDialogBuilder dialog)
                            {
                                finishAffinity();
                            }
                        });
                        alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {

                            @Override
                            public void onClick(AlertDialogBuilder dialog)
                            {
                                submitNewPoint();
                                alert.dismissAlert();
                            }
                        });
                        alert.show();
                    }else if (t instanceof NoConnectionError) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(SetUnloadingPoint.this, 1);
                        alert.setTitleText("Check your internet connection");
                        alert.setContentText(getString(R.string.internet_error_msg));
                        alert.setConfirmText(getString(R.string.ok));
                        alert.setCancelText(getString(R.string.cancel));
                        alert.showCancelButton(true);

                        alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {

                            @Override
                            public void onClick(AlertDialogBuilder dialog)
                            {
                                finishAffinity();
                            }
                        });
                        alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {

                            @Override
                            public void onClick(AlertDialogBuilder dialog)
                            {
                                submitNewPoint();
                                alert.dismissAlert();
                            }
                        });
                        alert.show();
                    }else if (t instanceof IOException) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(SetUnloadingPoint.this, 1);
                        alert.setTitleText("Check your internet connection");
                        alert.setContentText(getString(R.string.internet_error_msg));
                        alert.setConfirmText(getString(R.string.ok));
                        alert.setCancelText(getString(R.string.cancel));
                        alert.showCancelButton(true);

                        alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {

                            @Override
                            public void onClick(AlertDialogBuilder dialog)
                            {
                                finishAffinity();
                            }
                        });
                        alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {

                            @Override
                            public void onClick(AlertDialogBuilder dialog)
                            {
                                submitNewPoint();
                                alert.dismissAlert();
                            }
                        });
                        alert.show();
                    } else {
                        if (call.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        } else {
                            System.out.println("Network Error :: " + t.getLocalizedMessage());
                            AlertDialogBuilder alert = new AlertDialogBuilder(SetUnloadingPoint.this, 1);
                            alert.setTitleText("Network Error : "+t.getLocalizedMessage());
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);

                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {

                                @Override
                                public void onClick(AlertDialogBuilder dialog)
                                {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {

                                @Override
                                public void onClick(AlertDialogBuilder dialog)
                                {
                                    submitNewPoint();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        }
                    }
                }

                private void finishAll(AlertDialogBuilder dialog){
                    finishAffinity();
                }
            });
        }

        /**
         * Runs when focus leaves the LR/GR field, using the same blank and 2-to-20 alphanumeric
         * checks as validateForm. It only ever sets an error and never clears one; the clear
         * happens at the start of validateForm.
         */
        private void validateLrGrOnFocus(View view,boolean hasFocus)
        {
            if (!hasFocus) {
                if (TextUtils.isEmpty(Objects.requireNonNull(lrGrInput.getText()).toString().trim())) {
                    lrGrInput.setError(getString(R.string.please_provide_lr_gr_number));
                }else if(!lrGrInput.getText().toString().trim().matches("^[0-9a-zA-Z]{2,20}$")){
                    lrGrInput.setError(getString(R.string.lr_gr_must_have_2_to_20_characters));
                }
            }
        }

        /**
         * Applies the non-zero digits rule when the weight field loses focus. "0" gets the
         * zero-weight error, and an empty field gets the missing-value error.
         */
        private void validateWeightOnFocus(View view, boolean hasFocus)
        {
            if (!hasFocus) {
                if (TextUtils.isEmpty(Objects.requireNonNull(weightInput.getText()).toString().trim())) {
                    weightInput.setError(getString(R.string.please_provide_weight_value));
                }else if(!weightInput.getText().toString().trim().matches("^[0-9]*[1-9][0-9]*$")){
                    weightInput.setError(getString(R.string.zero_weight_not_accepted));
                }
            }
        }

        /**
         * Checks the trimmed party name when focus leaves it. Gaining focus does nothing, so an
         * error stays visible while the user retypes.
         */
        private void validatePartyNameOnFocus(View view, boolean hasFocus)
        {
            if (!hasFocus) {
                if (TextUtils.isEmpty(Objects.requireNonNull(partyNameInput.getText()).toString().trim())) {
                    partyNameInput.setError(getString(R.string.please_provide_party_name));
                } else if (!partyNameInput.getText().toString().trim().matches("^[a-zA-Z0-9 '.\\s]{2,50}$")) {
                    partyNameInput.setError(getString(R.string.party_name_must_have_characters));
                }
            }
        }

        /**
         * The same area load as in the edit dialog, writing the activity's shared areaNames and
         * areaIds. Whichever dialog loads last decides the lists both dialogs' listeners read.
         */
        private void loadAreas()
        {
            // Shares the activity's lazily created progress dialog with the edit dialog's loader.
            if (progressDialog == null)
            {
                progressDialog = new ProgressDialog(SetUnloadingPoint.this);
            }

            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            if(!isFinishing()) {
                progressDialog.show();
            }

            String token = AppUtil.prefs.getLoginId();
            String userId = AppUtil.prefs.getUserId();

            JsonObject jsonObject = new ApiRequestBuilder().buildProfileRequest(token, userId);

            ApiService apiService = ApiClient.getClient().create(ApiService.class);

            // The reply is handled in the callbacks below; the method returns as soon as the
            // request is queued.
            apiService.post(ConfigForAPIURL.allAreasLoading, jsonObject).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if(!isFinishing() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    JsonObject respObj = response.body();

                    if(response.code() == 200){
                        try {
                            JSONObject obj = new ApiRequestBuilder().decryptResponse(respObj);

                            boolean isValid = obj.getBoolean("IsValid");

                            if(isValid){
                                boolean isAuthorizedUser = obj.getBoolean("IsAuthorisedUser");
                                if(isAuthorizedUser){
                                    // New lists replace the shared ones, placeholder first, so
                                    // index i of the spinner maps to areaIds.get(i) for the
                                    // listener.
                                    areaNames = new ArrayList<>();
                                    areaIds = new ArrayList<>();
                                    areaNames.add("Select Area");
                                    areaIds.add(0);
                                    JSONArray jsonArray = new JSONArray(obj.getString("LoadPost"));

                                    for(int i = 0; i < jsonArray.length(); i++){
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        areaNames.add(jsonObject.getString("Name"));
                                        areaIds.add(jsonObject.getInt("Id"));
                                    }

                                    populateAreaSpinner();
                                }else{
                                    AppUtil.logoutUser(SetUnloadingPoint.this);
                                    Toast.makeText(SetUnloadingPoint.this, obj.getString("Message"), Toast.LENGTH_SHORT).show();
                                    finishAffinity();
                                }
                            }else{
                                Toast.makeText(SetUnloadingPoint.this, obj.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // For a non-200 area load, the retry reloads the areas and shows the
                        // progress dialog again. Cancel closes the task.
                        AlertDialogBuilder alert = new AlertDialogBuilder(SetUnloadingPoint.this, 1);
                        alert.setTitleText(response.message() +" - "+ response.code());
                        alert.setContentText(getString(R.string.error_msg));
                        alert.setConfirmText(getString(R.string.ok));
                        alert.setCancelText(getString(R.string.cancel));
                        alert.showCancelButton(true);

                        alert.setCancelClickListener(dialog -> {
                            finishAll(dialog);
                        });

                        alert.setConfirmClickListener(dialog -> {
                            loadAreas();
                            alert.dismissAlert();
                        });

                        alert.show();
                    }
                }

                // The progress dialog is closed before the alert, so the retry can show it again
                // cleanly.
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if(!isFinishing() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(SetUnloadingPoint.this, 1);
                        alert.setTitleText("Connection Timeout");
                        alert.setContentText(getString(R.string.error_msg));
                        alert.setConfirmText(getString(R.string.ok));
                        alert.setCancelText(getString(R.string.cancel));
                        alert.showCancelButton(true);

                        alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {

                            @Override
                            public void onClick(AlertDialogBuilder dialog)
                            {
                                finishAffinity();
                            }
                        });
                        alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {

                            @Override
                            public void onClick(AlertDialogBuilder dialog)
                            {
                                loadAreas();
                                alert.dismissAlert();
                            }
                        });
                        alert.show();
                    }else if (t instanceof NoConnectionError) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(SetUnloadingPoint.this, 1);
                        alert.setTitleText("Check your internet connection");
                        alert.setContentText(getString(R.string.internet_error_msg));
                        alert.setConfirmText(getString(R.string.ok));
                        alert.setCancelText(getString(R.string.cancel));
                        alert.showCancelButton(true);

                        alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {

                            @Override
                            public void onClick(AlertDialogBuilder dialog)
                            {
                                finishAffinity();
                            }
                        });
                        alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {

                            @Override
                            public void onClick(AlertDialogBuilder dialog)
                            {
                                loadAreas();
                                alert.dismissAlert();
                            }
                        });
                        alert.show();
                    }else if (t instanceof IOException) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(SetUnloadingPoint.this, 1);
                        alert.setTitleText("Check your internet connection");
                        alert.setContentText(getString(R.string.internet_error_msg));
                        alert.setConfirmText(getString(R.string.ok));
                        alert.setCancelText(getString(R.string.cancel));
                        alert.showCancelButton(true);

                        alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {

                            @Override
                            public void onClick(AlertDialogBuilder dialog)
                            {
                                finishAffinity();
                            }
                        });
                        alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {

                            @Override
                            public void onClick(AlertDialogBuilder dialog)
                            {
                                loadAreas();
                                alert.dismissAlert();
                            }
                        });
                        alert.show();
                    } else {
                        if (call.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        } else {
                            System.out.println("Network Error :: " + t.getLocalizedMessage());
                            AlertDialogBuilder alert = new AlertDialogBuilder(SetUnloadingPoint.this, 1);
                            alert.setTitleText("Network Error : "+t.getLocalizedMessage());
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);

                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {

                                @Override
                                public void onClick(AlertDialogBuilder dialog)
                                {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {

                                @Override
                                public void onClick(AlertDialogBuilder dialog)
                                {
                                    loadAreas();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        }
                    }
                }

                private void finishAll(AlertDialogBuilder dialog){
                    finishAffinity();
                }
            });
        }

        /**
         * Unlike the edit version, nothing is preselected, so the spinner opens on the placeholder
         * and the area check fails until the user picks an area.
         */
        private void populateAreaSpinner()
        {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(SetUnloadingPoint.this, R.layout.custom_spinner, areaNames);
            adapter.setDropDownViewResource(R.layout.custom_spinner);
            areaSpinner.setAdapter(adapter);
        }
    }
}
