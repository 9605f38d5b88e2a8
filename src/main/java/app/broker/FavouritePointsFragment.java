/*
 * Shows the signed-in user's favourite points in a pull-to-refresh list, loaded from one encrypted
 * list request to the server. onCreateView binds the views, onResume starts the first load, and
 * onRefresh reloads. Both clear the points list first, and the adapter holds that same list, so it
 * redraws empty before new rows arrive. loadPoints sends the request through Retrofit and fills
 * points from the decrypted LoadPost array, then attaches the adapter. On error it shows a dialog
 * whose retry calls loadPoints again and whose dismissal closes the task. The loaded flag stops
 * onResume from starting a second load until a decoded 200 response has been handled.
 */
package app.broker;

import android.widget.Toast;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NoConnectionError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.Activity.AddFvtLoadingUnloading;
import in.EvriVio.FreightIndia.Activity.EditFvtLoadingUnloading;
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
 * Acts as its own refresh listener, so a swipe gesture lands in onRefresh.
 */
public class FavouritePointsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    View rootView;
    Toolbar toolbar;
    TextView countText;
    LinearLayout headerLayout;
    TextView emptyText;
    /**
     * Static, so one swipe layout reference is shared by all instances of this fragment;
     * loadPoints and both response paths stop its spinner.
     */
    static SwipeRefreshLayout refreshLayout;
    FloatingActionButton addButton;
    Context context;
    /**
     * Static list view and adapter, assigned only inside onResponse once at least one point has
     * arrived; onResume and onRefresh touch them only when points is non-empty, which can happen
     * only after that assignment.
     */
    private static RecyclerView pointsList;
    private static PointsAdapter adapter;
    ProgressDialog progressDialog;
    /**
     * Backing list shared by reference with the adapter, so clearing or adding here changes what
     * the adapter shows after notifyDataSetChanged.
     */
    List<ShipmentData> points = new ArrayList<>();
    /**
     * Set true when onResume starts a load and reset to false only after a 200 response whose JSON
     * decodes without error. Failures, non-200 codes and JSONException leave it true, so the next
     * resume does not reload.
     */
    boolean loaded = false;
    /**
     * Captured in onCreateView and used by the network callbacks for dialogs, toasts and
     * finishAffinity.
     */
    Activity activity = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept only while attached; onDetach sets it back to null.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView= inflater.inflate(R.layout.favourite_points, container, false);
        activity = getActivity();
        // Title, views and listeners are set up only when setLocale reports true; otherwise the
        // inflated view is returned unbound.
        boolean status = AppUtil.setLocale(requireActivity());
        if(status) {
            activity.setTitle(getString(R.string.fav_points));
            // The toolbar belongs to the host activity, so it is looked up there rather than in
            // the inflated view.
            toolbar = (Toolbar) activity.findViewById(R.id.tool_bar);
            countText = rootView.findViewById(R.id.count);
            headerLayout = rootView.findViewById(R.id.an);
            emptyText = rootView.findViewById(R.id.noCount);
            refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
            refreshLayout.setOnRefreshListener(this);
            // Posted so the clearing runs after the view is laid out, dropping any points this
            // instance kept from an earlier view and stopping the spinner.
            refreshLayout.post(() -> {
                clearPoints();
            });
            addButton = rootView.findViewById(R.id.fab_add);
            // The add screen starts with no extras; coming back from it calls onResume, which
            // reloads only when loaded is false.
            addButton.setOnClickListener(this::onAddClick);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    @Override
    public void onResume() {
        // Prevents a second request while one started by an earlier resume has not yet been
        // handled.
        if(!loaded) {
            loaded = true;
            // Only a non-empty list needs clearing, and a non-empty list guarantees pointsList and
            // adapter exist. The recycled view pool is cleared so no old row views are reused.
            if(points.size() != 0) {
                points.clear();
                pointsList.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadPoints();
        }
        super.onResume();
    }


    private void loadPoints() {
        // The spinner is stopped at once because the blocking progress dialog takes over as the
        // busy indicator.
        refreshLayout.setRefreshing(false);
        // One progress dialog is created lazily and reused for every later load, retries included.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // Skips showing the dialog while the host activity is finishing.
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }
        // The stored login id and last login time form the session pair the list request is built
        // from.
        String loginId = AppUtil.prefs.getLoginId();
        String sessionId = AppUtil.prefs.getLastLoginTime();
        JsonObject request = new ApiRequestBuilder().buildListRequest(loginId, sessionId);

        // Retrofit on Android delivers onFailure and onResponse on the main thread, so both
        // callbacks touch views directly.
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).request(ConfigForAPIURL.allFvtPointDetails, request);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Each callback first stops the spinner and closes the progress dialog, so the
                // screen is not left blocked whichever branch follows.
                refreshLayout.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // SocketTimeoutException is a subclass of IOException, so it must be tested before
                // the IOException branch to get its own timeout title.
                if (t instanceof SocketTimeoutException) {
                    // Every failure dialog pairs a retry that reruns loadPoints and then closes
                    // itself with a dismiss handler that ends the whole task through
                    // finishAffinity.
                    AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
                    dialog.setTitle("Connection Timeout");
                    dialog.setMessage(activity.getString(R.string.error_msg));
                    dialog.setPositiveButton(activity.getString(R.string.ok));
                    dialog.setNegativeButton(activity.getString(R.string.cancel));
                    dialog.setCancelable(true);
                    dialog.setOnDismissListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    dialog.setOnRetryListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder clickedDialog) {
                            // Starts a fresh request with the reused progress dialog, then
                            // dismisses the captured dialog rather than the clicked one.
                            loadPoints();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else if (t instanceof NoConnectionError) {
                    AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
                    dialog.setTitle("Check your internet connection");
                    dialog.setMessage(activity.getString(R.string.internet_error_msg));
                    dialog.setPositiveButton(activity.getString(R.string.ok));
                    dialog.setNegativeButton(activity.getString(R.string.cancel));
                    dialog.setCancelable(true);
                    dialog.setOnDismissListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    dialog.setOnRetryListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder clickedDialog) {
                            loadPoints();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
                    dialog.setTitle("Check your internet connection");
                    dialog.setMessage(activity.getString(R.string.internet_error_msg));
                    dialog.setPositiveButton(activity.getString(R.string.ok));
                    dialog.setNegativeButton(activity.getString(R.string.cancel));
                    dialog.setCancelable(true);
                    dialog.setOnDismissListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    dialog.setOnRetryListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder clickedDialog) {
                            loadPoints();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    // A call cancelled on purpose is only logged, with no dialog.
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        // Any other throwable puts its localized message into the dialog title.
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
                        dialog.setTitle("Network Error : " + t.getLocalizedMessage());
                        dialog.setMessage(activity.getString(R.string.error_msg));
                        dialog.setPositiveButton(activity.getString(R.string.ok));
                        dialog.setNegativeButton(activity.getString(R.string.cancel));
                        dialog.setCancelable(true);
                        dialog.setOnDismissListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        dialog.setOnRetryListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                loadPoints();
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                refreshLayout.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // body is read only in the 200 branch; for non-2xx codes Retrofit leaves it null
                // and the status line is shown instead.
                JsonObject body = response.body();
                if (response.code() == 200) {
                    try {
                        // The server payload is decrypted into an org.json object whose flags are
                        // checked in order: IsValid first, then IsAuthorisedUser.
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(body);
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                // LoadPost holds the array as JSON text, so it is parsed a second
                                // time into a JSONArray.
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("LoadPost"));
                                // An empty array shows the empty-state text; a non-empty one hides
                                // it before rows are added.
                                if(jsonArray.length() != 0) {
                                    emptyText.setVisibility(View.GONE);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        ShipmentData shipment = new ShipmentData();
                                        // Each get call throws JSONException when its key is
                                        // missing or has the wrong type. The catch below then ends
                                        // the loop, keeping the points already added and leaving
                                        // loaded true.
                                        shipment.id = jsonObject1.getString("Id");
                                        shipment.pointName = jsonObject1.getString("PointName");
                                        shipment.active = jsonObject1.getBoolean("ActiveInActive");
                                        shipment.location = jsonObject1.getString("Location");
                                        shipment.latitude = jsonObject1.getDouble("GpsLocationLatitude");
                                        shipment.longitude = jsonObject1.getDouble("GpsLocationLongitude");
                                        shipment.addedDate = jsonObject1.getString("AddedDt");
                                        points.add(shipment);
                                        // List view, adapter and layout manager are assigned again
                                        // after every added point, so the last pass leaves an
                                        // adapter over the full list.
                                        pointsList = rootView.findViewById(R.id.loadboardListView);
                                        adapter = new PointsAdapter(activity, points);
                                        pointsList.setAdapter(adapter);
                                        pointsList.setLayoutManager(new LinearLayoutManager(activity));
                                    }
                                }
                                else{
                                    emptyText.setVisibility(View.VISIBLE);
                                }
                            }
                            else
                            {
                                // An unauthorised session logs the user out, shows the server
                                // message and closes every activity in the task.
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else {
                            // A response marked invalid only shows the server message; the list is
                            // left as it is.
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                        // Re-enabled so the next onResume, for example after returning from the
                        // add or edit screen, loads the list again.
                        loaded = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
                    // A non-200 status titles the dialog with the HTTP reason phrase and code,
                    // such as "Not Found - 404".
                    dialog.setTitle(response.message() + " - " + response.code());
                    dialog.setMessage(activity.getString(R.string.error_msg));
                    dialog.setPositiveButton(activity.getString(R.string.ok));
                    dialog.setNegativeButton(activity.getString(R.string.cancel));
                    dialog.setCancelable(true);
                    dialog.setOnDismissListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    dialog.setOnRetryListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder clickedDialog) {
                            loadPoints();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Clears the list and notifies the adapter first so old rows vanish while the new request
        // runs; the size guard ensures pointsList and adapter already exist.
        if(points.size() != 0) {
            points.clear();
            pointsList.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        loadPoints();
    }

    private void clearPoints() {
        // Empties the list without notifying the adapter; the load that follows rebuilds the rows.
        refreshLayout.setRefreshing(false);
        points.clear();
    }

    private void onAddClick(View view) {
        Intent intent = new Intent(activity, AddFvtLoadingUnloading.class);
        startActivity(intent);
    }

    /**
     * Adapter over the fragment's own points list; it binds one card per point and opens the edit
     * screen for a tapped row.
     */
    private class PointsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;
        /**
         * The same list object the fragment fills, not a copy.
         */
        List<ShipmentData> points;

        public PointsAdapter(Context context, List<ShipmentData> points) {
            this.context = context;
            this.points = points;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                PointViewHolder pointHolder = (PointViewHolder) holder;
                pointHolder.nameText.setText(points.get(position).pointName);
                // Status text, badge drawable and card colour all follow the active flag, with one
                // fixed card colour for active points and another for inactive ones.
                pointHolder.statusText.setText(points.get(position).active ? "Active" : "Inactive");
                if(points.get(position).active) {
                    pointHolder.statusText.setBackground(ContextCompat.getDrawable(context, R.drawable.fav_point_active));
                    pointHolder.cardView.setCardBackgroundColor(Color.rgb(255, 240, 219));
                }
                else{
                    pointHolder.statusText.setBackground(ContextCompat.getDrawable(context, R.drawable.fav_point_inactive));
                    pointHolder.cardView.setCardBackgroundColor(Color.rgb(241, 241, 241));
                }
                pointHolder.locationText.setText(points.get(position).location);
                // Inserts a space after the first ten characters of addedDate, so ABCDEFGHIJKLMN
                // becomes ABCDEFGHIJ KLMN; a value shorter than ten characters throws
                // StringIndexOutOfBoundsException.
                String date = points.get(position).addedDate.substring(0, 10) + " " + points.get(position).addedDate.substring(10);
                pointHolder.dateText.setText(date);
                // The listener captures the position at bind time, and openEditor reads the point
                // at that index when the button is tapped.
                pointHolder.editButton.setOnClickListener(view -> {
                    openEditor(position, view);
                });

        }

        /**
         * Passes the point's id, name, active flag, location and coordinates to the edit screen as
         * extras; the added date is not passed.
         */
        private void openEditor(int index, View view) {
            Intent intent = new Intent(activity, EditFvtLoadingUnloading.class);
            intent.putExtra("Id", points.get(index).id);
            intent.putExtra("PointName", points.get(index).pointName);
            intent.putExtra("Status", points.get(index).active);
            intent.putExtra("Location", points.get(index).location);
            intent.putExtra("Latitude", points.get(index).latitude);
            intent.putExtra("Longitude", points.get(index).longitude);
            startActivity(intent);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates each card with the adapter's context, which is the activity given when the
            // adapter was built.
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.expandable_favourite_points, parent, false);
            return new PointsAdapter.PointViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so clears made by the fragment show up after the next
            // notify.
            return points.size();
        }

        /**
         * Looks up the card's child views once, so binding only sets text, drawables and colours.
         */
        class PointViewHolder extends RecyclerView.ViewHolder {

            TextView nameText;
            TextView statusText;
            TextView locationText;
            TextView dateText;
            TextView editButton;
            CardView cardView;

            public PointViewHolder(View rootView) {
                super(rootView);
                this.nameText = (TextView) rootView.findViewById(R.id.pointName);
                this.statusText = (TextView) rootView.findViewById(R.id.status);
                this.locationText = (TextView) rootView.findViewById(R.id.location);
                this.dateText = (TextView) rootView.findViewById(R.id.addedDate);
                this.editButton = (TextView) rootView.findViewById(R.id.btnEdit);
                this.cardView = (CardView) rootView.findViewById(R.id.card_favpoint);
            }
        }
    }

    static {
        // Loads the native library when the class is first initialised, before any instance
        // exists; UnsatisfiedLinkError is thrown if it cannot be found.
        System.loadLibrary("native-lib");
    }
}
