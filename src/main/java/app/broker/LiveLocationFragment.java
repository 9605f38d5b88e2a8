/*
 * Shows a refreshable list of allowed location-tracking consents for the logged-in user and lets
 * them add a tracked contact, filter the list, delete an entry, open a live or last-known location
 * map, and check subscription credit. Every server call follows the same pattern: build a JSON
 * request from the saved login id and last login time, post it, decrypt the reply, then check
 * IsValid, IsAuthorisedUser and an action flag in that order. An unauthorised reply logs the user
 * out and closes the task. The filter fields, the consents list, the shared progress dialog and
 * the isValidPackage flag are fragment state read by the nested dialogs and callbacks. Any change
 * to the list goes through onRefresh or loadConsents, which clear it and refill it from the
 * server.
 */
package app.broker;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.EvriVio.FreightIndia.GPSTracker;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.session.PrefsManager;

import in.EvriVio.FreightIndia.Activity.ManageSubscriptionPackages;
import in.EvriVio.FreightIndia.Activity.ViewLastLocationOnMap;
import in.EvriVio.FreightIndia.Activity.ViewLiveLocationOnMap;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import dialog.AlertDialogBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Inner dialogs and callbacks are non-static, so their calls to getString, getText,
 * requireActivity, startActivity and onRefresh go to this fragment, which must still be attached
 * when a reply arrives.
 */
public class LiveLocationFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    View rootView;
    LinearLayout anLayout;
    TextView noConsentText;
    TextView totalCreditText;
    Context context;
    GPSTracker locationHelper;
    /**
     * Shared list that the adapter reads directly. Only loadConsents adds to it, so each reload
     * clears it first or rows would repeat.
     */
    List<ShipmentData> consents = new ArrayList<>();
    /**
     * Static, so the last value assigned is seen by every instance of this fragment. It is
     * assigned in the same loop pass that adds the first consent, so a non-empty consents list
     * means it is set.
     */
    private static RecyclerView consentRecyclerView;
    /**
     * Wraps the consents list and is rebuilt in loadConsents. Static, so it outlives a single
     * fragment instance.
     */
    private static ConsentAdapter consentAdapter;
    /**
     * One progress dialog reused by every request in this fragment; it is created lazily on first
     * use and dismissed by whichever callback runs next.
     */
    ProgressDialog progressDialog;
    Activity activity = null;
    SwipeRefreshLayout swipeRefreshLayout;
    ProgressBar progressBar;
    LocationFilterDialog filterDialog;
    AddMobileDialog addMobileDialog;
    LinearLayout checkCreditLayout;
    CreditCheckDialog creditCheckDialog;
    /**
     * Placeholder credit shown until the consent list reply replaces the text with the server's
     * TotalCredit value.
     */
    int totalCredit = 0;
    /**
     * Filter state kept across dialog openings. The person name, combined vehicle number and
     * mobile number go into every consent list request; the three part values are only used to
     * prefill the filter dialog.
     */
    String vehicleNoFilter = "";
    String vehiclePart1Filter = "";
    String vehiclePart2Filter = "";
    String vehiclePart3Filter = "";
    String mobileNoFilter = "";
    String personNameFilter = "";
    FloatingActionButton addMobileButton;
    FloatingActionButton filterButton;
    /**
     * Written by the subscription check before the credit dialog is built, and read by that
     * dialog's onCreate to choose which section to show.
     */
    boolean isValidPackage = false;
    /**
     * Set by onResume before it starts a load, and cleared only after a 200 reply has been parsed.
     * While it stays set, onResume starts no new load.
     */
    boolean isLoading = false;
    static {
        // Runs once when the class is first initialised. If the library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("native-lib");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept only while attached; onDetach sets it back to null. Most of the code uses the
        // activity field instead.
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.view_live_location_layout, container, false);
        activity = getActivity();
        // All view lookups and listeners are set up only when setLocale returns true. Otherwise
        // the inflated layout is returned with none of these fields assigned.
        if (AppUtil.setLocale(requireActivity())) {
            activity.setTitle(getString(R.string.view_live_location));
            // The shared preferences helper is created on first use, since every request reads the
            // login id and last login time from it.
            if (AppUtil.prefs == null)
                AppUtil.prefs = new PrefsManager(activity);
            locationHelper = new GPSTracker(activity);
            anLayout = rootView.findViewById(R.id.anLL);
            noConsentText = rootView.findViewById(R.id.noCountTxtVw);
            totalCreditText = rootView.findViewById(R.id.totalCredit);
            // Shows the starting value 0 until the first consent reply sets the real credit.
            totalCreditText.setText(Integer.toString(totalCredit));
            addMobileButton = rootView.findViewById(R.id.addMobileNo);
            filterButton = rootView.findViewById(R.id.location_filter);
            // The two floating buttons open the add-contact and filter dialogs. Both dialogs
            // update fragment state and then reload the list.
            addMobileButton.setOnClickListener(v -> showAddMobileDialog(v));
            filterButton.setOnClickListener(v -> showFilterDialog(v));
            checkCreditLayout = rootView.findViewById(R.id.checkCredit);
            // Tapping the credit area runs checkSubscription, which ends in the credit dialog.
            checkCreditLayout.setOnClickListener(v -> checkCredit(v));
            swipeRefreshLayout = rootView.findViewById(R.id.swipes_refresh_layout);
            // A pull on the list calls onRefresh, which clears the list and reloads it.
            swipeRefreshLayout.setOnRefreshListener(this);
            // Posted so it runs on the UI thread after the layout is set up. It switches off the
            // refresh spinner and empties the list.
            swipeRefreshLayout.post(() -> stopRefreshing());
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the context reference once the fragment leaves its activity.
        context = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guard stops a second load while a first one has not yet been parsed. For example,
        // two quick resumes start only one request.
        if (!isLoading) {
            isLoading = true;
            // Existing rows are removed and the view pool is emptied before the reload, so no
            // stale rows or recycled views remain while new data is fetched.
            if (consents.size() != 0) {
                consents.clear();
                consentRecyclerView.getRecycledViewPool().clear();
                consentAdapter.notifyDataSetChanged();
            }
            loadConsents();
        }
    }



    @Override
    public void onRefresh() {
        // Also called after an add, a delete or a location reply with no coordinates. It runs
        // without checking isLoading, so a pull always starts a request.
        if (consents.size() != 0) {
            consents.clear();
            consentRecyclerView.getRecycledViewPool().clear();
            consentAdapter.notifyDataSetChanged();
        }
        loadConsents();
    }

    /**
     * Binds each consent to a card with the name, mobile, vehicle number and status, plus buttons
     * for live location, last location and delete.
     */
    class ConsentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<ShipmentData> consents;
        private final Context context;
        public ConsentAdapter(Context context, List<ShipmentData> consent) {
            this.context = context;
            // Stores the list reference it is given. Since loadConsents passes the fragment's
            // consents list, clears and additions made there show up here after a notify.
            this.consents = consent;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int i) {
            // Uses the adapter's own context to inflate one expandable card per row.
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.expandable_view_live_location, parent, false);
            return new LiveLocationFragment.ConsentAdapter.ConsentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
            ConsentViewHolder holder = (ConsentViewHolder) viewHolder;
            // A value that is null, empty or the literal text null is shown as NA. For example, a
            // name read as "null" displays NA.
            if (consents.get(position).name != null && !consents.get(position).name.isEmpty()
                    && !consents.get(position).name.equals("null"))
                holder.name.setText(consents.get(position).name);
            else
                holder.name.setText("NA");
            if (consents.get(position).mobileNo != null && !consents.get(position).mobileNo.isEmpty()
                    && !consents.get(position).mobileNo.equals("null"))
                holder.mobileNo.setText(consents.get(position).mobileNo);
            else
                holder.mobileNo.setText("NA");
            if (consents.get(position).vehicleNo != null && !consents.get(position).vehicleNo.isEmpty()
                    && !consents.get(position).vehicleNo.equals("null"))
                holder.vehicleNo.setText(consents.get(position).vehicleNo);
            else
                holder.vehicleNo.setText("NA");
            // The status text is shown as the server sent it, without the NA fallback the other
            // fields use.
            holder.consent.setText(consents.get(position).consentStatus);

            // Position is fixed when the row is bound; the listener uses it to look up the consent
            // when clicked.
            holder.showLiveLocationButton.setOnClickListener(new ConsentItemClickListener(this, position));
            // Despite the method name, this button opens the last-location map screen.
            holder.showLastLocationButton.setOnClickListener(v -> showLiveLocation(position, v));
            // Opens a confirmation dialog first; the delete request is sent only from its OK
            // button.
            holder.deleteButton.setOnClickListener(v -> showDeleteConfirm(position, v));
        }

        /**
         * Opens the last-known location map for an allowed consent, passing the mobile number and
         * consent id. Any other status shows a long toast instead.
         */
        private void showLiveLocation(int position, View view) {
            // matches needs the whole string to be exactly ALLOWED in upper case. loadConsents
            // keeps rows case-insensitively, so a status such as Allowed reaches this check and
            // shows the toast.
            if (!consents.get(position).consentStatus.matches("ALLOWED"))
                Toast.makeText(activity, "Consent status " + consents.get(position).consentStatus+". Please allow consent to view location.", Toast.LENGTH_LONG).show();
            else {
                // The map screen gets the identifiers under the keys MobileNo and Id.
                Intent i = new Intent(activity, ViewLastLocationOnMap.class);
                i.putExtra("MobileNo", consents.get(position).mobileNo);
                i.putExtra("Id", consents.get(position).id);
                startActivity(i);
            }
        }

        /**
         * Builds a confirmation dialog with no title bar from the delete layout. OK sends the
         * delete and Cancel simply closes the dialog.
         */
        private void showDeleteConfirm(int position, View view) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.delete_consent_popup);
            TextView title = dialog.findViewById(com.karumi.dexter.R.id.title);
            title.setText(getString(R.string.delete_consent));
            TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
            dialogInfo.setText(getString(R.string.are_your_sure_you_want_to_delete_this_consent));
            Button dialogOk = dialog.findViewById(R.id.dialog_ok);
            // The dialog is passed to the listener so a successful delete can close it.
            dialogOk.setOnClickListener(new LiveLocationFragment.ConsentAdapter.DeleteConsentClickListener(this, position, dialog));
            Button dialogCancel = dialog.findViewById(R.id.dialog_cancel);
            // Cancel calls dialog.cancel, which closes it without any request.
            dialogCancel.setOnClickListener(v -> dismissDialog(dialog, v));
            dialog.show();
        }

        @Override
        public int getItemCount() {
            // Row count follows the shared list, so it drops to zero as soon as the list is
            // cleared.
            return consents.size();
        }

        private  void dismissDialog(Dialog dialog, View view) {
            dialog.cancel();
        }

        /**
         * Handles the live-location button for one row. It fetches the location at once for an
         * ALLOWED consent, or first shows a dialog that the user must answer.
         */
        class ConsentItemClickListener implements View.OnClickListener {
            final ConsentAdapter adapter;
            final int position;
            ConsentItemClickListener(ConsentAdapter adapter, int position) {
                this.adapter = adapter;
                this.position = position;
            }
            @Override
            public void onClick(View v) {
                // Same exact upper-case match as the last-location button.
                if (adapter.consents.get(position).consentStatus.matches("ALLOWED")) {
                    fetchLiveLocation();
                } else {
                    // Shows the current status in a dialog whose OK button is relabelled Allow.
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView title = dialog.findViewById(R.id.header);
                    title.setText("Consent Request");
                    TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                    dialogInfo.setText("Consent status " + adapter.consents.get(position).consentStatus + ". Please allow consent to view location.");
                    Button dialogOk = dialog.findViewById(R.id.dialog_ok);
                    dialogOk.setText("Allow");
                    // Allow runs the same fetch as the allowed case and then closes the dialog; no
                    // status change is sent before the fetch.
                    dialogOk.setOnClickListener(view -> allowConsentAndFetch(dialog, view));
                    Button dialogCancel = dialog.findViewById(R.id.dialog_cancel);
                    dialogCancel.setOnClickListener(view -> closeDialog(dialog, view));
                    // With both flags off, back presses and outside taps are ignored, so only
                    // Allow or Cancel closes the dialog.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            private void allowConsentAndFetch(Dialog dialog, View view) {
                fetchLiveLocation();
                dialog.dismiss();
            }

            private void closeDialog(Dialog dialog, View view) {
                dialog.dismiss();
            }

            /**
             * Posts the consent id and mobile number to the location endpoint. The reply either
             * opens the live map or ends in an error dialog. The error dialogs' retry buttons call
             * this method again.
             */
            final void fetchLiveLocation() {
                // Reuses the fragment-wide progress dialog, creating it only if no earlier request
                // has.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                }
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.please_wait_colon));
                // Showing a dialog on a finishing activity would fail, so the spinner is skipped
                // in that case. requireActivity throws if the fragment is detached.
                if (!requireActivity().isFinishing())
                    progressDialog.show();
                String loginId = AppUtil.prefs.getLoginId();
                String lastLoginTime = AppUtil.prefs.getLastLoginTime();
                String shipmentId = adapter.consents.get(position).id;
                String mobileNo = adapter.consents.get(position).mobileNo;
                // The request holds the login id, the last login time, the consent id and the
                // mobile number of the clicked row.
                JsonObject jsonObject = new ApiRequestBuilder().buildMobileVerifyRequest(loginId, lastLoginTime, shipmentId, mobileNo);
                ApiService client = ApiClient.getClient().create(ApiService.class);
                Call<JsonObject> call = client.post(ConfigForAPIURL.locationAPI, jsonObject);
                // The call runs asynchronously; the nested callback handles the reply and keeps
                // access to this listener's adapter and position.
                call.enqueue(new LiveLocationFragment.ConsentAdapter.ConsentItemClickListener.LocationResponseCallback());
            }

            /**
             * Turns the location reply into either the live map, a list reload, a toast, a logout,
             * or a retry dialog.
             */
            class LocationResponseCallback implements Callback<JsonObject> {
                @Override
                public void onFailure(Call<JsonObject> call, Throwable throwable) {
                    // The spinner is closed first so it never stays on top of the error alert.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // SocketTimeoutException is a subclass of IOException, so it has to be tested
                    // before the general IOException branch or the timeout title would never be
                    // shown.
                    if (throwable instanceof SocketTimeoutException) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitleText("Connection Timeout");
                        alert.setContentText(activity.getString(R.string.error_msg));
                        alert.setConfirmText(activity.getString(R.string.ok));
                        alert.setCancelText(activity.getString(R.string.cancel));
                        alert.showCancelButton(true);
                        // Cancel in these alerts calls finishAffinity, which finishes this
                        // activity and the ones below it in the task.
                        alert.setCancelClickListener(alertDialog -> activity.finishAffinity());
                        // Confirm starts a new fetch, with a new spinner and call, and then closes
                        // the alert.
                        alert.setConfirmClickListener(alertDialog -> {
                            fetchLiveLocation();
                            alert.close();
                        });
                        alert.show();
                    }
                    else if (throwable instanceof com.android.volley.NoConnectionError) {
                        // Handled separately from the IOException branch below. It shows the same
                        // internet message with retry and exit choices.
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitleText("Check your internet connection");
                        alert.setContentText(activity.getString(R.string.internet_error_msg));
                        alert.setConfirmText(activity.getString(R.string.ok));
                        alert.setCancelText(activity.getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setCancelClickListener(alertDialog -> activity.finishAffinity());
                        alert.setConfirmClickListener(alertDialog -> {
                            fetchLiveLocation();
                            alert.close();
                        });
                        alert.show();
                    }
                    else if (throwable instanceof IOException) {
                        // Covers the remaining I/O failures that were not timeouts.
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitleText("Check your internet connection");
                        alert.setContentText(activity.getString(R.string.internet_error_msg));
                        alert.setConfirmText(activity.getString(R.string.ok));
                        alert.setCancelText(activity.getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setCancelClickListener(alertDialog -> activity.finishAffinity());
                        alert.setConfirmClickListener(alertDialog -> {
                            fetchLiveLocation();
                            alert.close();
                        });
                        alert.show();
                    }
                    else {
                        // A call that was cancelled only writes a log line; no alert is shown.
                        if (call.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        } else {
                            System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                            AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                            alert.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                            alert.setContentText(activity.getString(R.string.error_msg));
                            alert.setConfirmText(activity.getString(R.string.ok));
                            alert.setCancelText(activity.getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(alertDialog -> activity.finishAffinity());
                            alert.setConfirmClickListener(alertDialog -> {
                                fetchLiveLocation();
                                alert.close();
                            });
                            alert.show();
                        }
                    }
                }

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // The spinner is dismissed before the status code is looked at, so it closes
                    // on every reply.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    JsonObject body = response.body();
                    // Only a 200 reply is decrypted. Any other code shows a retry dialog whose
                    // header is built from the HTTP message and code.
                    if (response.code() == 200) {
                        try {
                            // The body arrives encrypted; decryptResponse turns it into an
                            // org.json object whose flags are then checked in order.
                            JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(body);
                            // The flags are checked in order IsValid, IsAuthorisedUser, IsSaved. A
                            // missing key throws JSONException, which is only logged, so the user
                            // sees nothing.
                            if (jsonObject.getBoolean("IsValid")) {
                                if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                    if (jsonObject.getBoolean("IsSaved")) {
                                        // Both coordinates must be non-empty and not the text null
                                        // before they are parsed. For example, Latitude "null"
                                        // skips the map and reloads the list.
                                        if (!jsonObject.getString("Latitude").isEmpty() && !jsonObject.getString("Latitude").equals("null")
                                        && !jsonObject.getString("Longitude").isEmpty() && !jsonObject.getString("Longitude").equals("null")) {
                                            Intent i = new Intent(activity, ViewLiveLocationOnMap.class);
                                            // getDouble parses the string coordinates, so "12.5"
                                            // becomes 12.5. Non-numeric text throws JSONException
                                            // and lands in the catch below.
                                            i.putExtra("lat", jsonObject.getDouble("Latitude"));
                                            i.putExtra("lon", jsonObject.getDouble("Longitude"));
                                            i.putExtra("MobileNo", adapter.consents.get(position).mobileNo);
                                            i.putExtra("VehicleNo", adapter.consents.get(position).vehicleNo);
                                            startActivity(i);
                                        }
                                        else {
                                            // With no usable coordinates the list is cleared and
                                            // fetched again.
                                            onRefresh();
                                        }
                                    } else {
                                        Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                    }
                                }
                                else {
                                    // When IsAuthorisedUser is false the session is cleared, the
                                    // server message is shown and the task is closed.
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, jsonObject.getString("Message"),
                                            Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The reply had a non-200 code. The dialog cannot be dismissed by back or
                        // outside taps, so the user must retry or exit.
                        final Dialog dialog = new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_demo);
                        TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                        TextView header = dialog.findViewById(R.id.header);
                        // Header combines the HTTP reason and code, e.g. "Not Found - 404".
                        header.setText(response.message()+" - "+response.code());
                        dialogInfo.setText(activity.getString(R.string.error_msg));
                        Button dialogOk = dialog.findViewById(R.id.dialog_ok);
                        dialogOk.setOnClickListener(v -> retryLocationFetch(dialog, v));
                        Button dialogCancel = dialog.findViewById(R.id.dialog_cancel);
                        dialogCancel.setOnClickListener(v -> exitApp(v));
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }

                /**
                 * Sends the request again before closing this error dialog. The new spinner
                 * appears on top and the dialog is then dismissed.
                 */
                private void retryLocationFetch(Dialog dialog, View view) {
                    fetchLiveLocation();
                    dialog.dismiss();
                }

                private void exitApp(View view) {
                    activity.finishAffinity();
                }
            }
        }

        /**
         * OK handler of the delete confirmation. It keeps the adapter, the row position and the
         * confirmation dialog for use by the reply.
         */
        class DeleteConsentClickListener implements View.OnClickListener {
            final ConsentAdapter adapter;
            final int position;
            final Dialog dialog;
            DeleteConsentClickListener(ConsentAdapter adapter, int position, Dialog dialog) {
                this.adapter = adapter;
                this.position = position;
                this.dialog = dialog;
            }
            @Override
            public void onClick(View v) {
                deleteConsent();
            }

            /**
             * Posts an active-status request with the flag false for the row's consent id. Unlike
             * the other requests, it shows no progress dialog.
             */
            final void deleteConsent() {
                String loginId = AppUtil.prefs.getLoginId();
                String lastLoginTime = AppUtil.prefs.getLastLoginTime();
                String shipmentId = adapter.consents.get(position).id;
                // The same builder call carries the login id, the last login time and the consent
                // id; false is the status being sent.
                JsonObject jsonObject = new ApiRequestBuilder().buildActiveStatusRequest(loginId, lastLoginTime, shipmentId, false);
                ApiService client = ApiClient.getClient().create(ApiService.class);
                Call<JsonObject> call = client.post(ConfigForAPIURL.removeConsentUser, jsonObject);
                // The nested callback can close the confirmation dialog held by this listener once
                // the server confirms the delete.
                call.enqueue(new LiveLocationFragment.ConsentAdapter.DeleteConsentClickListener.DeleteConsentResponseCallback());
            }

            /**
             * Same error handling as the other calls, but there is no spinner to dismiss. On
             * failure the confirmation dialog stays open under the alert.
             */
            class DeleteConsentResponseCallback implements Callback<JsonObject> {
                @Override
                public void onFailure(Call<JsonObject> call, Throwable throwable) {
                    // Timeout is tested before IOException because it is one of its subclasses.
                    if (throwable instanceof SocketTimeoutException) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitleText("Connection Timeout");
                        alert.setContentText(activity.getString(R.string.error_msg));
                        alert.setConfirmText(activity.getString(R.string.ok));
                        alert.setCancelText(activity.getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setCancelClickListener(alertDialog -> activity.finishAffinity());
                        alert.setConfirmClickListener(alertDialog -> {
                            deleteConsent();
                            alert.close();
                        });
                        alert.show();
                    }
                    else if (throwable instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitleText("Check your internet connection");
                        alert.setContentText(activity.getString(R.string.internet_error_msg));
                        alert.setConfirmText(activity.getString(R.string.ok));
                        alert.setCancelText(activity.getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setCancelClickListener(alertDialog -> activity.finishAffinity());
                        alert.setConfirmClickListener(alertDialog -> {
                            deleteConsent();
                            alert.close();
                        });
                        alert.show();
                    }
                    else if (throwable instanceof IOException) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitleText("Check your internet connection");
                        alert.setContentText(activity.getString(R.string.internet_error_msg));
                        alert.setConfirmText(activity.getString(R.string.ok));
                        alert.setCancelText(activity.getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setCancelClickListener(alertDialog -> activity.finishAffinity());
                        alert.setConfirmClickListener(alertDialog -> {
                            deleteConsent();
                            alert.close();
                        });
                        alert.show();
                    }
                    else {
                        // A cancelled delete call only logs and leaves the confirmation dialog as
                        // it was.
                        if (call.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        } else {
                            System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                            AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                            alert.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                            alert.setContentText(activity.getString(R.string.error_msg));
                            alert.setConfirmText(activity.getString(R.string.ok));
                            alert.setCancelText(activity.getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(alertDialog -> activity.finishAffinity());
                            alert.setConfirmClickListener(alertDialog -> {
                                deleteConsent();
                                alert.close();
                            });
                            alert.show();
                        }
                    }
                }

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> result) {
                    // The reply is read as an encrypted JSON body only when the code is 200.
                    JsonObject body = result.body();
                    if (result.code() == 200) {
                        try {
                            JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(body);
                            if (jsonObject.getBoolean("IsValid")) {
                                if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                    // IsDelete true means the server removed the entry. The
                                    // confirmation dialog is closed before the list is reloaded.
                                    if (jsonObject.getBoolean("IsDelete")) {
                                        Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                        // Here dialog is the listener's confirmation dialog
                                        // captured in the constructor.
                                        dialog.cancel();
                                        // Clears the list and fetches it again, so the deleted
                                        // entry no longer appears after the reply.
                                        onRefresh();
                                        adapter.notifyItemChanged(position);
                                    } else {
                                        Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                    }
                                }
                                else {
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, jsonObject.getString("Message"),
                                            Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // This local dialog hides the listener's confirmation dialog of the same
                        // name, so retryDelete below closes only the error dialog.
                        final Dialog dialog = new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_demo);
                        TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                        TextView header = dialog.findViewById(R.id.header);
                        header.setText(result.message() + " - " + result.code());
                        dialogInfo.setText(activity.getString(R.string.error_msg));
                        Button dialogOk = dialog.findViewById(R.id.dialog_ok);
                        dialogOk.setOnClickListener(v -> retryDelete(dialog, v));
                        Button dialogCancel = dialog.findViewById(R.id.dialog_cancel);
                        dialogCancel.setOnClickListener(v -> exitApp(v));
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }

                /**
                 * Sends the delete again for the same position and then closes the error dialog.
                 */
                private void retryDelete(Dialog dialog, View view) {
                    deleteConsent();
                    dialog.dismiss();
                }

                private void exitApp(View view) {
                    activity.finishAffinity();
                }
            }
        }

        /**
         * Holds the card's views, looked up once when the holder is created so binding does not
         * search the layout again.
         */
        class ConsentViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            TextView mobileNo;
            TextView vehicleNo;
            TextView consent;
            ImageView deleteButton;
            Button showLiveLocationButton;
            Button showLastLocationButton;
            RelativeLayout card;

            /**
             * The view ids come from the expandable card layout inflated in onCreateViewHolder.
             */
            public ConsentViewHolder(View view) {
                super(view);
                name = view.findViewById(R.id.name);
                mobileNo = view.findViewById(R.id.mobileNo);
                vehicleNo = view.findViewById(R.id.vehicleNo);
                consent = view.findViewById(R.id.consent);
                showLiveLocationButton = view.findViewById(R.id.btnShowLiveLocation);
                showLastLocationButton = view.findViewById(R.id.btnShowLastLocation);
                deleteButton = view.findViewById(R.id.btnDelete);
                card = view.findViewById(R.id.card);
            }
        }
    }

    /**
     * Fetches the consent list using the current filters and appends each ALLOWED entry to the
     * shared list. It adds without clearing, so callers empty the list first.
     */
    private void loadConsents() {
        // Stops the pull-to-refresh spinner at once, since the progress dialog takes over as the
        // busy indicator.
        swipeRefreshLayout.setRefreshing(false);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // requireActivity throws if the fragment is detached; a finishing activity gets no
        // spinner.
        if (!requireActivity().isFinishing())
            progressDialog.show();
        String loginID = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        // Sends the name, combined vehicle number and mobile filters; an empty string is sent when
        // a filter is not set. The status argument is fixed to ALLOWED.
        JsonObject jsonObject = new ApiRequestBuilder().buildConsentStatusRequest(loginID, lastLoginTime, personNameFilter, vehicleNoFilter, "ALLOWED", mobileNoFilter);
        ApiService client = ApiClient.getClient().create(ApiService.class);
        Call<JsonObject> call = client.post(ConfigForAPIURL.consentCheckByLoginId, jsonObject);
        // Both outcomes dismiss the shared spinner. Retry paths call loadConsents again, so a
        // retry that succeeds appends to whatever the list holds at that time.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                // Also stops the swipe spinner in case a pull started this load.
                swipeRefreshLayout.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (throwable instanceof SocketTimeoutException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitleText("Connection Timeout");
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(alertDialog -> activity.finishAffinity());
                    alert.setConfirmClickListener(alertDialog -> {
                        // Confirm calls loadConsents again and then closes the alert.
                        loadConsents();
                        alert.close();
                    });
                    alert.show();
                }
                else if (throwable instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(activity.getString(R.string.internet_error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(alertDialog -> activity.finishAffinity());
                    alert.setConfirmClickListener(alertDialog -> {
                        loadConsents();
                        alert.close();
                    });
                    alert.show();
                }
                else if (throwable instanceof IOException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(activity.getString(R.string.internet_error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(alertDialog -> activity.finishAffinity());
                    alert.setConfirmClickListener(alertDialog -> {
                        loadConsents();
                        alert.close();
                    });
                    alert.show();
                }
                else {
                    // A cancelled list call only logs a message.
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                        alert.setContentText(activity.getString(R.string.error_msg));
                        alert.setConfirmText(activity.getString(R.string.ok));
                        alert.setCancelText(activity.getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setCancelClickListener(alertDialog -> activity.finishAffinity());
                        alert.setConfirmClickListener(alertDialog -> {
                            loadConsents();
                            alert.close();
                        });
                        alert.show();
                    }
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> result) {
                // The swipe spinner and the progress dialog are stopped before the code is
                // checked.
                swipeRefreshLayout.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                JsonObject body = result.body();
                if (result.code() == 200) {
                    try {
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(body);
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                // AllConsentData arrives as a string holding a JSON array, so it
                                // is parsed a second time into a JSONArray.
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("AllConsentData"));
                                // This first visibility choice uses the raw array length, before
                                // any row is filtered out.
                                if (jsonArray.length() != 0) {
                                    noConsentText.setVisibility(View.GONE);
                                } else {
                                    noConsentText.setVisibility(View.VISIBLE);
                                }
                                // The credit label shows the TotalCredit string as the server sent
                                // it.
                                totalCreditText.setText(jsonObject.getString("TotalCredit"));
                                // Only consents whose status is allowed are listed
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject consent = jsonArray.getJSONObject(i);
                                    // The status is lower-cased before the match, so ALLOWED,
                                    // Allowed and allowed are all kept. For example, statuses
                                    // ALLOWED, PENDING, allowed give two rows.
                                    if (consent.getString("ConsentStatus").toLowerCase().matches("allowed")) {
                                        ShipmentData consentData = new ShipmentData();
                                        // getString throws JSONException if any of these keys is
                                        // missing, which aborts the remaining rows and shows the
                                        // error toast.
                                        consentData.id = consent.getString("Id");
                                        consentData.mobileNo = consent.getString("MobileNo");
                                        consentData.name = consent.getString("Name");
                                        consentData.vehicleNo = consent.getString("VehicleNo");
                                        consentData.consentStatus = consent.getString("ConsentStatus");
                                        consents.add(consentData);
                                        // The recycler view, adapter and layout manager are set in
                                        // each pass that keeps a row. With no allowed rows they
                                        // keep their earlier values, or stay null on the first
                                        // load.
                                        consentRecyclerView = rootView.findViewById(R.id.manage_plant_page_listView);
                                        consentAdapter = new ConsentAdapter(activity, consents);
                                        consentRecyclerView.setAdapter(consentAdapter);
                                        consentRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
                                    }
                                }
                                // This second check wins over the first. For example, three
                                // entries that are all pending first hide the empty text, then
                                // show it again because no row was kept.
                                if (consents.size() != 0) {
                                    noConsentText.setVisibility(View.GONE);
                                } else {
                                    noConsentText.setVisibility(View.VISIBLE);
                                }
                            }
                            else {
                                // An unauthorised reply logs the user out, shows the message and
                                // closes the task.
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, jsonObject.getString("Message"),
                                        Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                        // Reached for valid, invalid and unauthorised replies alike, so onResume
                        // can load again afterwards.
                        isLoading = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error also clears the loading flag and shows the generic error
                        // toast. Rows added before the error stay in the list.
                        isLoading = false;
                        Toast.makeText(activity, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-200 reply leaves isLoading set and shows a dialog that can only be
                    // closed by retrying or exiting.
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                    TextView header = dialog.findViewById(R.id.header);
                    header.setText(result.message()+" - "+result.code());
                    dialogInfo.setText(activity.getString(R.string.error_msg));
                    Button dialogOk = dialog.findViewById(R.id.dialog_ok);
                    dialogOk.setOnClickListener(v -> retryLoad(dialog, v));
                    Button dialogCancel = dialog.findViewById(R.id.dialog_cancel);
                    dialogCancel.setOnClickListener(v -> exitApp(v));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            // Retry reloads with the current filters and then closes this dialog.
            private void retryLoad(Dialog dialog, View view) {
                loadConsents();
                dialog.dismiss();
            }

            private void exitApp(View view) {
                activity.finishAffinity();
            }
        });
    }

    /**
     * Asks the server for the user's package status and shows the credit dialog with the result.
     * It is started by tapping the credit area.
     */
    private void checkSubscription() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!requireActivity().isFinishing())
            progressDialog.show();
        String loginID = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        // tokenID is read with the same getter as loginID, so both request fields carry the login
        // id.
        String tokenID = AppUtil.prefs.getLoginId();
        // The builder gets the login id, the last login time and the token value.
        JsonObject jsonObject = new ApiRequestBuilder().buildUserNameCheckRequest(loginID, lastLoginTime, tokenID);
        ApiService client = ApiClient.getClient().create(ApiService.class);
        Call<JsonObject> call = client.post(ConfigForAPIURL.checkPackageStatus, jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                // Failures close the spinner and offer a retry that runs the whole check again.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (throwable instanceof SocketTimeoutException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitleText("Connection Timeout");
                    alert.setContentText(activity.getString(R.string.error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(alertDialog -> activity.finishAffinity());
                    alert.setConfirmClickListener(alertDialog -> {
                        checkSubscription();
                        alert.close();
                    });
                    alert.show();
                }
                else if (throwable instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(activity.getString(R.string.internet_error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(alertDialog -> activity.finishAffinity());
                    alert.setConfirmClickListener(alertDialog -> {
                        checkSubscription();
                        alert.close();
                    });
                    alert.show();
                }
                else if (throwable instanceof IOException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(activity.getString(R.string.internet_error_msg));
                    alert.setConfirmText(activity.getString(R.string.ok));
                    alert.setCancelText(activity.getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(alertDialog -> activity.finishAffinity());
                    alert.setConfirmClickListener(alertDialog -> {
                        checkSubscription();
                        alert.close();
                    });
                    alert.show();
                }
                else {
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                        alert.setContentText(activity.getString(R.string.error_msg));
                        alert.setConfirmText(activity.getString(R.string.ok));
                        alert.setCancelText(activity.getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setCancelClickListener(alertDialog -> activity.finishAffinity());
                        alert.setConfirmClickListener(alertDialog -> {
                            checkSubscription();
                            alert.close();
                        });
                        alert.show();
                    }
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> result) {
                // The spinner is closed before any dialog opens, so it cannot cover the credit
                // popup.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                JsonObject body = result.body();
                if (result.code() == 200) {
                    try {
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(body);
                        if (jsonObject.getBoolean("IsValid")) {
                            if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                // A valid package passes its expiry date and credit points on to
                                // the dialog as strings.
                                if (jsonObject.getBoolean("IsValidPackage")) {
                                    String expiryDate = jsonObject.getString("ExpiryDt");
                                    String creditPoints = jsonObject.getString("CreditPoints");
                                    // The flag must be set before showCreditDialog, because the
                                    // dialog's onCreate reads it during show to pick its layout.
                                    isValidPackage = true;
                                    showCreditDialog(expiryDate, creditPoints);
                                }
                                else {
                                    isValidPackage = false;
                                    // Without a valid package the dialog gets empty strings and
                                    // shows the request section instead of the details.
                                    showCreditDialog("", "");
                                }
                            }
                            else {
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, jsonObject.getString("Message"),
                                        Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-200 reply gives a retry or exit dialog like the other calls.
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                    TextView header = dialog.findViewById(R.id.header);
                    header.setText(result.message()+" - "+result.code());
                    dialogInfo.setText(activity.getString(R.string.error_msg));
                    Button dialogOk = dialog.findViewById(R.id.dialog_ok);
                    dialogOk.setOnClickListener(v -> retryCheck(dialog, v));
                    Button dialogCancel = dialog.findViewById(R.id.dialog_cancel);
                    dialogCancel.setOnClickListener(v -> exitApp(v));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            private void retryCheck(Dialog dialog, View view) {
                checkSubscription();
                dialog.dismiss();
            }

            private void exitApp(View view) {
                activity.finishAffinity();
            }
        });
    }

    /**
     * A new dialog is made on each tap, so its fields always start empty.
     */
    private void showAddMobileDialog(View v) {
        addMobileDialog = new AddMobileDialog(activity);
        addMobileDialog.setTitle("Forgot Password");
        // show runs the dialog's onCreate the first time, so the layout exists before the window
        // size is changed.
        addMobileDialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = addMobileDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        // The width is stretched to the full screen and the height wraps the content. Copying the
        // current attributes first keeps the other window settings.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * The filter dialog is rebuilt on every tap and prefills itself from the stored filter fields
     * in onCreate.
     */
    private void showFilterDialog(View v) {
        filterDialog = new LocationFilterDialog(activity);
        filterDialog.setTitle("Forgot Password");
        filterDialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = filterDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * The clicked view is not used; the tap only starts the subscription check.
     */
    private void checkCredit(View v) {
        checkSubscription();
    }

    /**
     * Runs once after layout; it turns off the swipe spinner and empties the list without
     * notifying the adapter.
     */
    private void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
        consents.clear();
    }

    /**
     * The values are passed to the constructor and read in onCreate during show, which then
     * stretches the window to full width.
     */
    private void showCreditDialog(String expiryDt, String creditPoints) {
        creditCheckDialog = new CreditCheckDialog(activity, expiryDt, creditPoints);
        creditCheckDialog.setTitle("Forgot Password");
        creditCheckDialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = creditCheckDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Collects a person name, a mobile number and a three-part vehicle number, checks them, and
     * posts them as a new tracked contact. A successful save reloads the list.
     */
    private class AddMobileDialog extends Dialog {
        Context context;
        MaterialEditText personName;
        MaterialEditText vehiclePart1Input;
        MaterialEditText vehiclePart2Input;
        MaterialEditText vehiclePart3Input;
        MaterialEditText mobileNo;
        Button submitButton;
        Button cancelButton;
        public AddMobileDialog(@NonNull Context context) {
            super(context);
            this.context = context;
        }
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The title bar has to be removed before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.add_mobile_number_for_tracking);
            personName = findViewById(R.id.personName);
            mobileNo = findViewById(R.id.mobileNo);
            vehiclePart1Input = findViewById(R.id.vP1);
            // The vehicle part fields move focus forward when a part is complete and back when a
            // later part is emptied.
            vehiclePart1Input.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Moves to part 2 once the trimmed text is exactly two letters or spaces, e.g.
                    // "MH" moves focus and "M" does not.
                    if (Objects.requireNonNull(vehiclePart1Input.getText()).toString().trim().matches("[a-zA-Z ]{2}"))
                        vehiclePart2Input.requestFocus();
                }
            });
            vehiclePart2Input = findViewById(R.id.vP2);
            vehiclePart2Input.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Two digits such as "04" jump to part 3; an emptied field goes back to part
                    // 1.
                    if (Objects.requireNonNull(vehiclePart2Input.getText()).toString().trim().matches("^[0-9]{2}"))
                        vehiclePart3Input.requestFocus();
                    else if (vehiclePart2Input.getText().toString().trim().length() == 0)
                        vehiclePart1Input.requestFocus();
                }
            });
            vehiclePart3Input = findViewById(R.id.vP3);
            vehiclePart3Input.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Emptying part 3 returns focus to part 2, so deleting text walks back across
                    // the parts.
                    if (Objects.requireNonNull(vehiclePart3Input.getText()).toString().trim().length() == 0)
                        vehiclePart2Input.requestFocus();
                }
            });
            // Overwrites the fragment's progressBar field with this dialog's bar.
            progressBar = findViewById(R.id.progress_bars);
            submitButton = findViewById(R.id.buttonSubmit);
            cancelButton = findViewById(R.id.buttonCancel);
            // Cancel only dismisses; no request is made and the filters are not touched.
            cancelButton.setOnClickListener(v -> dismissDialog(v));
            submitButton.setOnClickListener(v -> onSubmitClicked(v));
        }

        private void dismissDialog(View view) {
            dismiss();
        }

        private void onSubmitClicked(View view) {
            validateInputs();
        }

        /**
         * Checks the fields from the last vehicle part back to the person name. Each failure
         * overwrites focusView, so focus lands on the first bad field in screen order.
         */
        private void validateInputs() {
            personName.setError(null);
            mobileNo.setError(null);
            boolean cancel = false;
            View focusView = null;
            // An empty part 3 is reported as required; otherwise its full text is matched against
            // the pattern below.
            if (TextUtils.isEmpty(Objects.requireNonNull(vehiclePart3Input.getText()).toString().trim())) {
                vehiclePart3Input.setError(getText(R.string.required));
                vehiclePart3Input.setErrorColor(Color.parseColor("#CC0000"));
                focusView = vehiclePart3Input;
                cancel = true;
            } else if (!vehiclePart3Input.getText().toString().matches("^[A-Za-z]{0,2}[0-9]{4}")) {
                // Part 3 is up to two letters followed by exactly four digits, e.g. "AB1234" and
                // "1234" pass while "AB123" fails.
                vehiclePart3Input.setError(getText(R.string.invalid));
                vehiclePart3Input.setErrorColor(Color.parseColor("#CC0000"));
                focusView = vehiclePart3Input;
                cancel = true;
            }
            // Part 2 is required and must be exactly two digits.
            if (TextUtils.isEmpty(Objects.requireNonNull(vehiclePart2Input.getText()).toString().trim())) {
                vehiclePart2Input.setError(getText(R.string.required));
                vehiclePart2Input.setErrorColor(Color.parseColor("#CC0000"));
                focusView = vehiclePart2Input;
                cancel = true;
            }
            else if (!vehiclePart2Input.getText().toString().matches("^[0-9]{2}")) {
                // "7" or "123" are marked invalid; "07" passes.
                vehiclePart2Input.setError(getText(R.string.invalid));
                vehiclePart2Input.setErrorColor(Color.parseColor("#CC0000"));
                focusView = vehiclePart2Input;
                cancel = true;
            }
            // Part 1 is required and must be two letters, with no spaces unlike the focus
            // watcher's pattern.
            if (TextUtils.isEmpty(Objects.requireNonNull(vehiclePart1Input.getText()).toString().trim())) {
                vehiclePart1Input.setError(getText(R.string.required));
                vehiclePart1Input.setErrorColor(Color.parseColor("#CC0000"));
                focusView = vehiclePart1Input;
                cancel = true;
            }
            else if (!vehiclePart1Input.getText().toString().matches("[a-zA-Z]{2}")) {
                // "M1" fails here even though it is two characters.
                vehiclePart1Input.setError(getText(R.string.invalid));
                vehiclePart1Input.setErrorColor(Color.parseColor("#CC0000"));
                focusView = vehiclePart1Input;
                cancel = true;
            }
            // The mobile errors use no error colour, unlike the other fields.
            if (TextUtils.isEmpty(Objects.requireNonNull(mobileNo.getText()).toString().trim())) {
                mobileNo.setError(getString(R.string.provide_mobile_no));
                focusView = mobileNo;
                cancel = true;
            }
            else if (!mobileNo.getText().toString().matches("^[6-9][0-9]{9}")) {
                // Ten digits whose first digit is 6 to 9: "9876543210" passes, "5876543210" and
                // "987654321" fail.
                mobileNo.setError(getString(R.string.mobile_no_characters));
                focusView = mobileNo;
                cancel = true;
            }
            // The name is trimmed, then must be 2 to 30 letters, spaces, apostrophes or dots, e.g.
            // "J. O'Neil" passes and "J" fails.
            if (TextUtils.isEmpty(Objects.requireNonNull(personName.getText()).toString().trim())) {
                personName.setError(getText(R.string.provide_person_name));
                personName.setErrorColor(Color.parseColor("#CC0000"));
                focusView = personName;
                cancel = true;
            }
            else if (!personName.getText().toString().trim().matches("^[a-zA-Z '.\\s]{2,30}")) {
                personName.setError(getString(R.string.valid_person_name));
                personName.setErrorColor(Color.parseColor("#CC0000"));
                focusView = personName;
                cancel = true;
            }
            // cancel means at least one field failed, so focusView is set. Only a fully valid form
            // reaches the request.
            if (cancel) {
                focusView.requestFocus();
            } else {
                submitMobileNumber();
            }
        }

        /**
         * Posts the contact to the server. A retry from any error dialog reads the current field
         * texts again.
         */
        private void submitMobileNumber() {
            // Uses the fragment's shared progress dialog, creating it if no earlier request did.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            // requireActivity is the fragment's method, so the fragment must still be attached.
            if (!requireActivity().isFinishing())
                progressDialog.show();
            String loginId = AppUtil.prefs.getLoginId();
            String lastLoginTime = AppUtil.prefs.getLastLoginTime();
            String personName = Objects.requireNonNull(this.personName.getText()).toString().trim();
            String mobileNo = Objects.requireNonNull(this.mobileNo.getText()).toString().trim();
            String vNoPart1 = Objects.requireNonNull(vehiclePart1Input.getText()).toString().trim();
            String vNoPart2 = Objects.requireNonNull(vehiclePart2Input.getText()).toString().trim();
            String vNoPart3 = Objects.requireNonNull(vehiclePart3Input.getText()).toString().trim();
            // The trimmed parts are joined with no separator, e.g. "MH" + "04" + "AB1234" gives
            // "MH04AB1234".
            String vehicleNo = vNoPart1 + vNoPart2 + vNoPart3;
            // The request holds the login id, the last login time, the person name, the mobile
            // number and the joined vehicle number.
            JsonObject jsonObject = new ApiRequestBuilder().buildContactRequest(loginId, lastLoginTime, personName, mobileNo, vehicleNo);
            ApiService client = ApiClient.getClient().create(ApiService.class);
            Call<JsonObject> call = client.post(ConfigForAPIURL.accessTokenCheck, jsonObject);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onFailure(Call<JsonObject> call, Throwable throwable) {
                    // Failures close the spinner and offer a retry of the same submit or an exit.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (throwable instanceof SocketTimeoutException) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitleText("Connection Timeout");
                        alert.setContentText(activity.getString(R.string.error_msg));
                        alert.setConfirmText(activity.getString(R.string.ok));
                        alert.setCancelText(activity.getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setCancelClickListener(alertDialog -> activity.finishAffinity());
                        alert.setConfirmClickListener(alertDialog -> {
                            submitMobileNumber();
                            alert.close();
                        });
                        alert.show();
                    }
                    else if (throwable instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitleText("Check your internet connection");
                        alert.setContentText(activity.getString(R.string.internet_error_msg));
                        alert.setConfirmText(activity.getString(R.string.ok));
                        alert.setCancelText(activity.getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setCancelClickListener(alertDialog -> activity.finishAffinity());
                        alert.setConfirmClickListener(alertDialog -> {
                            submitMobileNumber();
                            alert.close();
                        });
                        alert.show();
                    }
                    else if (throwable instanceof IOException) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitleText("Check your internet connection");
                        alert.setContentText(activity.getString(R.string.internet_error_msg));
                        alert.setConfirmText(activity.getString(R.string.ok));
                        alert.setCancelText(activity.getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setCancelClickListener(alertDialog -> activity.finishAffinity());
                        alert.setConfirmClickListener(alertDialog -> {
                            submitMobileNumber();
                            alert.close();
                        });
                        alert.show();
                    }
                    else {
                        if (call.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        } else {
                            System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                            AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                            alert.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                            alert.setContentText(activity.getString(R.string.error_msg));
                            alert.setConfirmText(activity.getString(R.string.ok));
                            alert.setCancelText(activity.getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(alertDialog -> activity.finishAffinity());
                            alert.setConfirmClickListener(alertDialog -> {
                                submitMobileNumber();
                                alert.close();
                            });
                            alert.show();
                        }
                    }
                }

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> result) {
                    // The spinner is closed before the code is checked, as in the other replies.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    JsonObject body = result.body();
                    if (result.code() == 200) {
                        try {
                            JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(body);
                            if (jsonObject.getBoolean("IsValid")) {
                                if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                    // On IsSaved the message is shown, this dialog closes and the
                                    // list reloads so the new contact can appear. Otherwise only
                                    // the message is shown and the form stays open.
                                    if (jsonObject.getBoolean("IsSaved")) {
                                        Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                        dismiss();
                                        // onRefresh here is the fragment's method, reached from
                                        // inside the dialog.
                                        onRefresh();
                                    } else {
                                        Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                    }
                                }
                                else {
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, jsonObject.getString("Message"),
                                            Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A non-200 reply opens a retry or exit dialog over the still-open form.
                        final Dialog dialog = new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_demo);
                        TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                        TextView header = dialog.findViewById(R.id.header);
                        header.setText(result.message()+" - "+result.code());
                        dialogInfo.setText(activity.getString(R.string.error_msg));
                        Button dialogOk = dialog.findViewById(R.id.dialog_ok);
                        dialogOk.setOnClickListener(v -> retrySubmit(dialog, v));
                        Button dialogCancel = dialog.findViewById(R.id.dialog_cancel);
                        dialogCancel.setOnClickListener(v -> exitApp(v));
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }

                // Resubmits with the form's current values and then closes the error dialog.
                private void retrySubmit(Dialog dialog, View view) {
                    submitMobileNumber();
                    dialog.dismiss();
                }

                private void exitApp(View view) {
                    activity.finishAffinity();
                }
            });
        }
    }

    /**
     * Edits the filter fields used by loadConsents. Apply stores them and reloads, and the cancel
     * button clears them and reloads.
     */
    private class LocationFilterDialog extends Dialog {
        Context context;
        MaterialEditText personName;
        MaterialEditText vehiclePart1Input;
        MaterialEditText vehiclePart2Input;
        MaterialEditText vehiclePart3Input;
        MaterialEditText mobileNo;
        Button submitButton;
        Button cancelButton;

        public LocationFilterDialog(@NonNull Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.location_layout_filter);
            personName = findViewById(R.id.personName);
            mobileNo = findViewById(R.id.mobileNo);
            vehiclePart1Input = findViewById(R.id.vP1);
            vehiclePart2Input = findViewById(R.id.vP2);
            vehiclePart3Input = findViewById(R.id.vP3);
            // Vehicle No. part 1
            vehiclePart1Input.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (Objects.requireNonNull(vehiclePart1Input.getText()).toString().trim().matches("[a-zA-Z ]{2}"))
                        vehiclePart2Input.requestFocus();
                }
            });
            // Vehicle No. part 2
            vehiclePart2Input.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (Objects.requireNonNull(vehiclePart2Input.getText()).toString().trim().matches("^[0-9]{2}"))
                        vehiclePart3Input.requestFocus();
                    else if (vehiclePart2Input.getText().toString().trim().length() == 0)
                        vehiclePart1Input.requestFocus();
                }
            });
            // Vehicle No. part 3
            vehiclePart3Input.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (Objects.requireNonNull(vehiclePart3Input.getText()).toString().trim().length() == 0)
                        vehiclePart2Input.requestFocus();
                }
            });
            // Stored filters are copied back into the fields only when set and not the text null,
            // so the dialog shows the last applied values.
            if (mobileNoFilter != null && !mobileNoFilter.isEmpty() && !mobileNoFilter.equals("null")) {
                mobileNo.setText(mobileNoFilter);
            }
            if (personNameFilter != null && !personNameFilter.isEmpty() && !personNameFilter.equals("null")) {
                personName.setText(personNameFilter);
            }
            if (vehiclePart1Filter != null && !vehiclePart1Filter.isEmpty() && !vehiclePart1Filter.equals("null")) {
                vehiclePart1Input.setText(vehiclePart1Filter);
            }
            if (vehiclePart2Filter != null && !vehiclePart2Filter.isEmpty() && !vehiclePart2Filter.equals("null")) {
                vehiclePart2Input.setText(vehiclePart2Filter);
            }
            if (vehiclePart3Filter != null && !vehiclePart3Filter.isEmpty() && !vehiclePart3Filter.equals("null")) {
                vehiclePart3Input.setText(vehiclePart3Filter);
            }
            // Overwrites the fragment's progressBar field with this dialog's bar.
            progressBar = findViewById(R.id.progress_bars);
            submitButton = findViewById(R.id.buttonSubmit);
            cancelButton = findViewById(R.id.buttonCancel);
            // The cancel button does not only close; it clears every filter and reloads the full
            // list.
            cancelButton.setOnClickListener(v -> clearFilters(v));
            submitButton.setOnClickListener(v -> applyFilters(v));
        }

        /**
         * Resets the stored filters and the fields to empty text, empties the list, reloads
         * without filters and closes the dialog.
         */
        private void clearFilters(View view) {
            vehicleNoFilter = "";
            vehiclePart1Filter = "";
            vehiclePart2Filter = "";
            vehiclePart3Filter = "";
            personNameFilter = "";
            mobileNoFilter = "";
            vehiclePart1Input.setText("");
            vehiclePart2Input.setText("");
            vehiclePart3Input.setText("");
            mobileNo.setText("");
            personName.setText("");
            // The list is emptied before the reload because loadConsents only adds rows.
            if (consents.size() != 0) {
                consents.clear();
                consentRecyclerView.getRecycledViewPool().clear();
                consentAdapter.notifyDataSetChanged();
            }
            loadConsents();
            dismiss();
        }

        /**
         * Stores the trimmed field values and reloads the list with them; no format checks run, so
         * any text is sent as is.
         */
        private void applyFilters(View view) {
            vehiclePart1Filter = Objects.requireNonNull(vehiclePart1Input.getText()).toString().trim();
            vehiclePart2Filter = Objects.requireNonNull(vehiclePart2Input.getText()).toString().trim();
            vehiclePart3Filter = Objects.requireNonNull(vehiclePart3Input.getText()).toString().trim();
            mobileNoFilter = Objects.requireNonNull(mobileNo.getText()).toString().trim();
            personNameFilter = Objects.requireNonNull(personName.getText()).toString().trim();
            // Built from the untrimmed field texts, unlike the three part filters. For example,
            // "MH", "04" and "AB1234" give "MH04AB1234".
            vehicleNoFilter = vehiclePart1Input.getText().toString() + vehiclePart2Input.getText().toString() + vehiclePart3Input.getText().toString();
            if (consents.size() != 0) {
                consents.clear();
                consentRecyclerView.getRecycledViewPool().clear();
                consentAdapter.notifyDataSetChanged();
            }
            // Clears the list first, then reloads with the new filters and closes the dialog.
            loadConsents();
            dismiss();
        }
    }

    /**
     * Shows either the package expiry and credit points, or a request section with a button that
     * opens the subscription packages screen.
     */
    private class CreditCheckDialog extends Dialog {
        Context context;
        TextView headerText;
        LinearLayout packageDetailLayout;
        TextView expiryDateText;
        /**
         * This field hides the fragment's totalCreditText, so inside the dialog the name refers to
         * the dialog's own label.
         */
        TextView totalCreditText;
        TextView packageMessageText;
        Button requestButton;
        Button cancelButton;
        String expiryDate;
        String creditPoints;
        public CreditCheckDialog(@NonNull Context context, String expiryDate, String creditPoints) {
            super(context);
            this.context = context;
            this.expiryDate = expiryDate;
            this.creditPoints = creditPoints;
        }
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.credit_check_popup);
            headerText = findViewById(R.id.header);
            packageDetailLayout = findViewById(R.id.packageDetailLL);
            expiryDateText = findViewById(R.id.expiryDate);
            totalCreditText = findViewById(R.id.totalCredit);
            packageMessageText = findViewById(R.id.packageMessage);
            requestButton = findViewById(R.id.btnRequest);
            cancelButton = findViewById(R.id.buttonCancel);
            // Reads the fragment flag set by checkSubscription just before this dialog was shown.
            if (isValidPackage) {
                packageDetailLayout.setVisibility(View.VISIBLE);
                packageMessageText.setVisibility(View.GONE);
                requestButton.setVisibility(View.GONE);
                expiryDateText.setText(expiryDate);
                totalCreditText.setText(creditPoints);
                // The valid-package case shows the details section and hides the message and the
                // request button.
                headerText.setText(getString(R.string.package_details));
            }
            else {
                packageDetailLayout.setVisibility(View.GONE);
                packageMessageText.setVisibility(View.VISIBLE);
                requestButton.setVisibility(View.VISIBLE);
                // The other case hides the details and shows the message with a request button;
                // the empty expiry and credit strings are not displayed.
                headerText.setText(getString(R.string.send_request));
            }
            cancelButton.setOnClickListener(v -> dismissDialog(v));
            requestButton.setOnClickListener(v -> openSubscriptionPackages(v));
        }

        /**
         * Starts the subscription packages screen through the fragment's startActivity, then
         * closes this dialog.
         */
        private void openSubscriptionPackages(View view) {
            Intent intent = new Intent(activity, ManageSubscriptionPackages.class);
            startActivity(intent);
            dismiss();
        }

        /**
         * Closes the dialog without any request.
         */
        private void dismissDialog(View view) {
            dismiss();
        }
    }
}
