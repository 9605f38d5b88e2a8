/*
 * Shows the transporters assigned to the logged-in user and lets the user add one by mobile number
 * or delete a non-default one. The list lives in the transporters field, which the adapter shares
 * by reference; onResume and onRefresh clear it and call loadTransporters, whose reply appends
 * parsed rows. AddTransporterDialog first looks a number up, keeps the returned loginId, then
 * saves it and refreshes the list. Each request carries session values from AppUtil.prefs, runs
 * asynchronously, and its decrypted reply is checked against validity and authorisation flags;
 * failures open a dialog offering to exit or retry.
 */
package app.broker;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.session.PrefsManager;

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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import dialog.AlertDialogBuilder;

/**
 * Registered as the swipe listener in onCreateView, so a pull-down calls onRefresh.
 */
public class TransporterAssignFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Assigned from the add dialog's layout in that dialog's onCreate, not from the fragment's own
     * view.
     */
    ProgressBar progressBar;
    View rootView;
    Button addButton;
    TextView noCountText;
    LinearLayout emptyLayout;
    /**
     * Each tap on the add button builds a new dialog; this holds the latest one.
     */
    AddTransporterDialog addDialog;
    /**
     * Set in onAttach and cleared in onDetach.
     */
    Context context;
    /**
     * Shared by lookupByMobile and submitTransporter; created on first use with the fragment's
     * activity and reused afterwards.
     */
    ProgressDialog progressDialog;
    /**
     * Shows the spinner; loadTransporters turns it off at its start and again in each callback
     * while the fragment is still added.
     */
    SwipeRefreshLayout refreshLayout;
    /**
     * Held by reference by the adapter, so clearing or appending here changes what the
     * RecyclerView shows once it is notified.
     */
    List<ShipmentData> transporters = new ArrayList<>();
    private RecyclerView recyclerView;
    private TransporterAdapter adapter;
    /**
     * Set by onResume before a load and cleared after a 200 reply parses without JSONException;
     * while it is true, onResume does not reload.
     */
    boolean listLoaded = false;
    /**
     * Captured in onCreateView with getActivity(); every callback and dialog in this file uses it.
     */
    Activity activity = null;
    boolean saving = false;

    static {
        // Runs once when the class is initialised; if the native library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("native-lib");
    }

    /**
     * Posted from onCreateView: shows the refresh spinner and empties the list, without notifying
     * the adapter or starting a load.
     */
    private void resetList() {
        refreshLayout.setRefreshing(true);
        transporters.clear();
    }

    /**
     * Requests every transporter assigned to the login id and appends them to transporters. It
     * does not clear the list itself; onResume and onRefresh clear it before calling.
     */
    private void loadTransporters() {
        // Hides any spinner left by resetList or a swipe, so the request runs with no refresh
        // indicator.
        refreshLayout.setRefreshing(false);
        String loginId = AppUtil.prefs.getLoginId();
        // Read on every call, so a retry uses the session values stored at that moment.
        String lastLoginDate = AppUtil.prefs.getLastLoginTime();

        JsonObject mainObject = new ApiRequestBuilder().buildProfileCheckRequest(loginId, lastLoginDate);

        // create(ApiService.class) builds the service proxy on every call; the endpoint path comes
        // from ConfigForAPIURL.
        Call<JsonObject> call = ApiClient.getInstance()
                .create(ApiService.class)
                .request(ConfigForAPIURL.customerAllAssignTransporterByLoginId, mainObject);

        // Both callbacks touch refreshLayout, the views and activity, so both return at once when
        // the user has left the screen (fragment no longer added) before the call completes.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!isAdded()) return;
                // The spinner is turned off for every reply, before the status is checked.
                refreshLayout.setRefreshing(false);
                JsonObject jsonObject = response.body();

                if (response.code() == 200) {
                    try {
                        // decryptResponse turns the body into an org.json JSONObject; a missing
                        // key in any read below throws JSONException, which is only printed.
                        JSONObject mainJSONObj = new ApiRequestBuilder().decryptResponse(jsonObject);
                        boolean isValid = mainJSONObj.getBoolean("IsValid");
                        if (isValid) {
                            boolean isAuthorisedUser = mainJSONObj.getBoolean("IsAuthorisedUser");
                            if (isAuthorisedUser) {
                                // LoadPost holds the array as a JSON string, so it is parsed a
                                // second time. An empty array only reveals the no-items text, and
                                // the loop then adds nothing.
                                JSONArray transporterListJSONArray = new JSONArray(mainJSONObj.getString("LoadPost"));
                                if (transporterListJSONArray.length() == 0) {
                                    noCountText.setVisibility(View.VISIBLE);
                                } else {
                                    noCountText.setVisibility(View.GONE);
                                }
                                // Each element needs Id, Name, TransportName, MobileNo and
                                // IsDefault. One missing key aborts the loop and keeps the rows
                                // already added, and listLoaded is then left true.
                                for (int i = 0; i < transporterListJSONArray.length(); i++) {
                                    JSONObject transporterJSONObj = transporterListJSONArray.getJSONObject(i);
                                    ShipmentData transporters1 = new ShipmentData();
                                    // countValue022 keeps the server Id; ConfirmDeleteListener
                                    // sends it back to delete this row.
                                    transporters1.countValue022 = transporterJSONObj.getInt("Id");
                                    transporters1.name = transporterJSONObj.getString("Name");
                                    transporters1.transportName = transporterJSONObj.getString("TransportName");
                                    transporters1.mobileNo = transporterJSONObj.getString("MobileNo");

                                    // A default entry gets no delete button in onBindViewHolder.
                                    transporters1.isDefault = transporterJSONObj.getBoolean("IsDefault");
                                    transporters.add(transporters1);

                                    recyclerView = rootView.findViewById(R.id.assign_transporter_listView);
                                    adapter = new TransporterAdapter(activity, transporters);
                                    recyclerView.setAdapter(adapter);
                                    recyclerView.setLayoutManager(new LinearLayoutManager(activity));

                                }
                            } else {
                                // The session is no longer authorised: log out, show the server
                                // message, and close the task.
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, mainJSONObj.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else {
                            // IsValid false: the server message is shown and the list stays as it
                            // is.
                            Toast.makeText(activity, mainJSONObj.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                        // Reached after any branch above that parsed without exception, so the
                        // next onResume loads again.
                        listLoaded = false;
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                } else {
                    // A non-200 status is shown with its reason and code in the title, for example
                    // "Not Found - 404".
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle(response.message() + " - " + response.code());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelButtonShown(true);
                    // OK closes the task; the negative button loads again and then closes the
                    // dialog. The later dialogs in this file use the same pair with their own
                    // retry method.
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadTransporters();
                            builder.close();
                        }
                    });
                    builder.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!isAdded()) return;
                // Stops the spinner for every failure type, including a cancelled call.
                refreshLayout.setRefreshing(false);
                // SocketTimeoutException is a subclass of IOException, so it must be tested first
                // to get its own title. The NoConnectionError check also comes before the IOException branch.
                if (t instanceof SocketTimeoutException) {
                    // Timeout dialog. The branches below differ only in title, message and which
                    // failures they catch.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Connection Timeout");
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelButtonShown(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadTransporters();
                            builder.close();
                        }
                    });
                    builder.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    // No-connection errors get the internet-error message instead of the generic
                    // one.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelButtonShown(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadTransporters();
                            builder.close();
                        }
                    });
                    builder.show();
                } else if (t instanceof IOException) {
                    // Any other IOException, such as a refused or dropped connection, also gets
                    // the internet message.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitle("Check your internet connection");
                    builder.setMessage(activity.getString(R.string.internet_error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelButtonShown(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadTransporters();
                            builder.close();
                        }
                    });
                    builder.show();
                } else if (call.isCanceled()) {
                    // Cancelled calls of other types are only logged.
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Anything else that was not cancelled is logged to standard output and then
                    // shown.
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    // The title carries the throwable's localized message; when that is null,
                    // string concatenation shows the text null.
                    builder.setTitle("Network Error : " + t.getLocalizedMessage());
                    builder.setMessage(activity.getString(R.string.error_msg));
                    builder.setPositiveButton(activity.getString(R.string.ok));
                    builder.setNegativeButton(activity.getString(R.string.cancel));
                    builder.setCancelButtonShown(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadTransporters();
                            builder.close();
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.assign_transporter_layout, container, false);
        activity = getActivity();
        // The screen setup below runs only when AppUtil.setLocale returns true; the inflated view
        // is returned either way.
        if (AppUtil.setLocale(requireActivity())) {

            activity.setTitle(getString(R.string.assign_transporter));

            // Creates the preferences manager if none exists yet, since every request reads the
            // login id and last login time from it.
            if (AppUtil.prefs == null) {
                AppUtil.prefs = new PrefsManager(activity);
            }

            emptyLayout = rootView.findViewById(R.id.anLL);

            noCountText = rootView.findViewById(R.id.noCountTxtVw);
            addButton = rootView.findViewById(R.id.add_assign_transporter);
            recyclerView = rootView.findViewById(R.id.assign_transporter_listView);

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Each tap builds a new dialog. Its onCreate runs during show(), so the window
                    // attributes below are set after its views exist.
                    addDialog = new AddTransporterDialog(activity);
                    addDialog.setTitle("Forgot Password");
                    addDialog.show();

                    // Copies the window's current attributes and overrides only the width and
                    // height.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    Window window = addDialog.getWindow();
                    lp.copyFrom(window.getAttributes());
                    //This makes the dialog take up the full width
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);
                }
            });

            refreshLayout = rootView.findViewById(R.id.swipes_refresh_layout);
            // The fragment itself handles pull-to-refresh through onRefresh.
            refreshLayout.setOnRefreshListener(this);
            // Posting defers resetList until the UI thread's queued work after this setup, instead
            // of running it inside onCreateView.
            refreshLayout.post(() -> resetList());
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    /**
     * Runs on the first resume after creation, or after a parsed reply has reset listLoaded. It
     * empties the list, drops recycled row views and requests the list again. adapter exists
     * whenever transporters is non-empty, because rows are added only alongside creating the
     * adapter.
     */
    @Override
    public void onResume() {
        if (!listLoaded) {
            listLoaded = true;
            if (transporters.size() != 0) {
                transporters.clear();
                // Clearing the recycled pool discards cached row views, so no old holder is reused
                // for the new data.
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadTransporters();
        }
        super.onResume();
    }

    /**
     * Called by a swipe and after a successful delete or add. Unlike onResume, it reloads every
     * time, regardless of listLoaded.
     */
    @Override
    public void onRefresh() {
        if (transporters.size() != 0) {
            transporters.clear();
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        loadTransporters();
    }

    /**
     * Binds each ShipmentData to a row card. It exposes fragment so DeleteClickListener and its
     * callbacks can reach the activity and onRefresh.
     */
    class TransporterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        final TransporterAssignFragment fragment = TransporterAssignFragment.this;
        private final Context context;
        List<ShipmentData> transporters;

        public TransporterAdapter(Context context, List<ShipmentData> transporterItemList) {
            this.context = context;
            // The list is kept by reference, so the fragment's clear and add calls change what
            // this adapter reports.
            this.transporters = transporterItemList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated with the context given to the constructor, which is the fragment's
            // activity.
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.expandable_assign_transporter_layout, parent, false);
            return new TransporterViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Every holder comes from onCreateViewHolder, so this cast holds.
            TransporterViewHolder mainHolder = (TransporterViewHolder) holder;

            // transportName falls back to NA when it is null, empty or the literal text null;
            // org.json getString returns that text for a JSON null TransportName.
            if (transporters.get(position).transportName != null &&
                    !transporters.get(position).transportName.isEmpty() &&
                    !transporters.get(position).transportName.equals("null")) {
                mainHolder.transportNameText.setText(transporters.get(position).transportName);
            } else {
                mainHolder.transportNameText.setText("NA");
            }
            mainHolder.transporterNameText.setText(transporters.get(position).name);
            mainHolder.mobileText.setText(transporters.get(position).mobileNo);

            // A long press only shows a hint toast; returning false leaves the long click
            // unconsumed.
            mainHolder.deleteButton.setOnLongClickListener(view -> {
                final View rootView = view;
                onItemLongClick(rootView);
                return false;
            });

            // Default transporters cannot be deleted from here: their button is hidden.
            if (transporters.get(position).isDefault) {
                mainHolder.deleteButton.setVisibility(View.GONE);
            } else {
                mainHolder.deleteButton.setVisibility(View.VISIBLE);
            }

            // The listener captures the bind-time position; each bind sets a fresh one, replacing
            // the old.
            mainHolder.deleteButton.setOnClickListener(new DeleteClickListener(this, position));
        }

        /**
         * Used only by the long-press listener above, which ignores its return value.
         */
        private boolean onItemLongClick(View view) {
            Toast.makeText(activity, getString(R.string.delete_this_details), Toast.LENGTH_SHORT).show();
            return false;
        }

        @Override
        public int getItemCount() {
            return transporters.size();
        }

        /**
         * Holds the row's text views and delete button, found once per inflated row rather than on
         * each bind.
         */
        class TransporterViewHolder extends RecyclerView.ViewHolder {

            TextView transporterNameText;
            TextView transportNameText;
            TextView mobileText;

            ImageButton deleteButton;
            RelativeLayout cardLayout;

            public TransporterViewHolder(View itemView) {
                super(itemView);
                transporterNameText = itemView.findViewById(R.id.transporterName);
                transportNameText = itemView.findViewById(R.id.transport_name);
                mobileText = itemView.findViewById(R.id.mobile_number);

                deleteButton = itemView.findViewById(R.id.delete);
                cardLayout = itemView.findViewById(R.id.card);


            }
        }
    }

    /**
     * Collects a mobile number, looks it up to fill the read-only name and transport fields and
     * loginId, and then saves the assignment. It uses the fragment's progressDialog, activity and
     * onRefresh.
     */
    private class AddTransporterDialog extends Dialog {

        MaterialEditText mobileInput;
        MaterialEditText nameInput;
        MaterialEditText transportInput;

        Button cancelButton, saveButton;
        /**
         * Set only by a lookup that returned IsTransporter true, and sent by submitTransporter.
         * Editing the mobile number does not clear it.
         */
        String loginId;

        Context context;

        /**
         * Built with the fragment's activity; onCreate sets up the views when the dialog is first
         * shown.
         */
        public AddTransporterDialog(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Checks the name, then the mobile number; when both fail, focus goes to the mobile field
         * because it is checked last. Example: an empty name with 5123456789 marks both fields and
         * focuses mobile, while a filled name with 9123456789 passes and submits.
         */
        private void validateInput() {
            View focusView = null;
            boolean cancel = false;

            // The name field is disabled and is filled only by a lookup, so this check fails until
            // a lookup has written a name.
            if (TextUtils.isEmpty(Objects.requireNonNull(nameInput.getText()).toString().trim())) {
                nameInput.setError(getString(R.string.provide_transporter_name));
                focusView = nameInput;
                cancel = true;
            }
            if (TextUtils.isEmpty(Objects.requireNonNull(mobileInput.getText()).toString().trim())) {
                mobileInput.setError(getString(R.string.provide_mobile_no));
                focusView = mobileInput;
                cancel = true;
            } else if (!mobileInput.getText().toString().matches("^[6-9][0-9]{9}")) {
                mobileInput.setError(getString(R.string.mobile_no_characters));
                focusView = mobileInput;
                cancel = true;
            }
            if (cancel) {
                AppUtil.loaded = false;
                focusView.requestFocus();
            } else {
                // All checks passed: send the save request with the loginId stored by the lookup.
                submitTransporter();
            }
        }

        private void lookupByMobile() {
            // The progress dialog is created once with the activity and reused by later lookups
            // and saves; setCancelable(false) stops the user from dismissing it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            // The progress dialog is skipped when the activity is finishing; the request is still
            // sent.
            if (!requireActivity().isFinishing()) {
                progressDialog.show();
            }
            // The session values and the trimmed mobile number go into the lookup request.
            String tunnelId = AppUtil.prefs.getLoginId();
            String lastLoginDate = AppUtil.prefs.getLastLoginTime();
            String mobile = Objects.requireNonNull(mobileInput.getText()).toString().trim();

            JsonObject mainObject = new ApiRequestBuilder().buildMobileRequestById(tunnelId, lastLoginDate, mobile);

            Call<JsonObject> call = ApiClient.getInstance()
                    .create(ApiService.class)
                    .request(ConfigForAPIURL.validateTask, mainObject);

            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Dismissed before the isAdded check, so the spinner does not stay up after
                    // the fragment has gone.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!isAdded()) return;
                    JsonObject jsonObject = response.body();
                    if (response.code() == 200) {
                        try {
                            JSONObject mainJSONObj = new ApiRequestBuilder().decryptResponse(jsonObject);
                            boolean isValid = mainJSONObj.getBoolean("IsValid");
                            if (isValid) {
                                boolean isAuthorisedUser = mainJSONObj.getBoolean("IsAuthorisedUser");
                                if (isAuthorisedUser) {
                                    boolean isRegisteredUser = mainJSONObj.getBoolean("IsRegisteredUser");
                                    if (isRegisteredUser) {
                                        boolean isTransporter = mainJSONObj.getBoolean("IsTransporter");
                                        if (isTransporter) {
                                            // Task is itself a JSON string and is parsed again.
                                            JSONObject taskJSONObj = new JSONObject(mainJSONObj.getString("Task"));
                                            loginId = taskJSONObj.getString("LoginId");
                                            String name = taskJSONObj.getString("Name");
                                            String tName = taskJSONObj.getString("TransportName");
                                            // Each field ends up disabled again, as onCreate left
                                            // it, with its text forced to black.
                                            nameInput.setEnabled(true);
                                            nameInput.setText(name);
                                            nameInput.setEnabled(false);
                                            nameInput.setTextColor(Color.BLACK);

                                            transportInput.setEnabled(true);
                                            transportInput.setText(tName);
                                            transportInput.setEnabled(false);
                                            transportInput.setTextColor(Color.BLACK);
                                        } else {
                                            // Registered but not a transporter, and below that not
                                            // registered at all: both show the server message on
                                            // the mobile field and leave loginId unchanged.
                                            mobileInput.setError(mainJSONObj.getString("Message"));
                                        }
                                    } else {
                                        mobileInput.setError(mainJSONObj.getString("Message"));
                                    }
                                } else {
                                    // An unauthorised session logs the user out and closes the
                                    // task, as in the list load.
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, mainJSONObj.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                // IsValid false shows the message as a toast rather than on the
                                // field.
                                Toast.makeText(activity, mainJSONObj.getString("Message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    } else {
                        // Non-200 lookups get a fixed title; OK closes the task and the negative
                        // button looks the number up again.
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle(activity.getString(R.string.error));
                        builder.setMessage(activity.getString(R.string.error_msg));
                        builder.setPositiveButton(activity.getString(R.string.ok));
                        builder.setNegativeButton(activity.getString(R.string.cancel));
                        builder.setCancelButtonShown(true);
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();

                            }
                        });

                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                // The retry runs the whole lookup again with whatever is in the
                                // mobile field at that moment.
                                lookupByMobile();
                                builder.close();
                            }
                        });
                        builder.show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!isAdded()) return;
                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Connection Timeout");
                        builder.setMessage(activity.getString(R.string.error_msg));
                        builder.setPositiveButton(activity.getString(R.string.ok));
                        builder.setNegativeButton(activity.getString(R.string.cancel));
                        builder.setCancelButtonShown(true);
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                lookupByMobile();
                                builder.close();
                            }
                        });
                        builder.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Check your internet connection");
                        builder.setMessage(activity.getString(R.string.internet_error_msg));
                        builder.setPositiveButton(activity.getString(R.string.ok));
                        builder.setNegativeButton(activity.getString(R.string.cancel));
                        builder.setCancelButtonShown(true);
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                lookupByMobile();
                                builder.close();
                            }
                        });
                        builder.show();
                    } else if (t instanceof IOException) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Check your internet connection");
                        builder.setMessage(activity.getString(R.string.internet_error_msg));
                        builder.setPositiveButton(activity.getString(R.string.ok));
                        builder.setNegativeButton(activity.getString(R.string.cancel));
                        builder.setCancelButtonShown(true);
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                lookupByMobile();
                                builder.close();
                            }
                        });
                        builder.show();
                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Network Error : " + t.getLocalizedMessage());
                        builder.setMessage(activity.getString(R.string.error_msg));
                        builder.setPositiveButton(activity.getString(R.string.ok));
                        builder.setNegativeButton(activity.getString(R.string.cancel));
                        builder.setCancelButtonShown(true);
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                lookupByMobile();
                                builder.close();
                            }
                        });
                        builder.show();
                    }
                }
            });
        }

        /**
         * Runs on the first show. The name and transport fields start disabled and only
         * lookupByMobile fills them; typing a complete number in the mobile field triggers that
         * lookup.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // A window feature must be requested before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.add_assign_transporter_layout);

            // Assigns the fragment's progressBar field from this dialog's layout.
            progressBar = findViewById(R.id.progress_bars);
            nameInput = findViewById(R.id.transporter_name);
            transportInput = findViewById(R.id.transport_name_et);
            mobileInput = findViewById(R.id.transporter_mobile_no);

            cancelButton = findViewById(R.id.cancel);

            nameInput.setEnabled(false);
            transportInput.setEnabled(false);

            // When focus leaves an empty name field, it is marked with an error in a fixed red.
            nameInput.setOnFocusChangeListener((view, hasFocus) -> {
                if (!hasFocus) {
                    if (TextUtils.isEmpty(Objects.requireNonNull(nameInput.getText()).toString().trim())) {
                        nameInput.setError(getString(R.string.provide_transporter_name));
                        nameInput.setErrorColor(Color.parseColor("#CC0000"));
                    }
                }
            });

            mobileInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A trimmed length of ten plus a full match means a complete number. Example:
                    // typing the tenth digit of 9123456789 starts a lookup, unless it equals the
                    // user's own stored number.
                    if (Objects.requireNonNull(mobileInput.getText()).toString().trim().length() == 10 &&
                            mobileInput.getText().toString().matches("^[6-9][0-9]{9}")) {
                        // The input is compared with the value from AppUtil.prefs.getMobileNo()
                        // using matches(), so that value acts as a pattern that must cover the
                        // whole input.
                        if (!mobileInput.getText().toString().trim().matches(AppUtil.prefs.getMobileNo())) {
                            lookupByMobile();
                        } else {
                            // Clearing the text fires this watcher again; that pass takes the last
                            // branch and blanks the name and transport fields.
                            mobileInput.setText("");
                            mobileInput.setError(getFragment().getString(R.string.own_number_could_not_be_added));
                        }
                    } else if (mobileInput.getText().toString().length() == 10 &&
                            !Objects.requireNonNull(mobileInput.getText()).toString().matches("^[6-9][0-9]{9}")) {
                        // Ten characters that fail the pattern, such as 5123456789, mark the field
                        // and blank the looked-up details.
                        mobileInput.setError(getFragment().getString(R.string.please_provide_valid_mobile_number));
                        nameInput.setText("");
                        transportInput.setText("");
                    } else {
                        // At any other length, the previous lookup result is blanked while the
                        // number is being edited.
                        nameInput.setText("");
                        transportInput.setText("");
                    }
                }
            });

            saveButton = findViewById(R.id.btnSave);

            // validateInput decides whether a request is sent.
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    validateInput();
                }
            });

            // Cancel only dismisses; nothing typed or looked up carries over, since each add tap
            // builds a new dialog.
            cancelButton.setOnClickListener(view -> onCancelClicked(view));
        }

        private void onCancelClicked(View view) {
            this.dismiss();
        }

        /**
         * Saves the assignment of the looked-up account to the logged-in user, sending whatever
         * loginId the last successful lookup stored. On a saved result it refreshes the fragment's
         * list and closes this dialog.
         */
        private void submitTransporter() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            if (!requireActivity().isFinishing()) {
                progressDialog.show();
            }
            // The session values plus the stored loginId form the save request.
            String tunnelId = AppUtil.prefs.getLoginId();
            String lastLoginDate = AppUtil.prefs.getLastLoginTime();

            JsonObject mainObject = new ApiRequestBuilder().buildAssignTransporterRequest(tunnelId, lastLoginDate, loginId);

            Call<JsonObject> call = ApiClient.getInstance()
                    .create(ApiService.class)
                    .request(ConfigForAPIURL.saveAssignTransporter, mainObject);

            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    saving = false;
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!isAdded()) return;
                    JsonObject jsonObject = response.body();
                    if (response.code() == 200) {
                        try {
                            JSONObject mainJSONObj = new ApiRequestBuilder().decryptResponse(jsonObject);
                            boolean isValid = mainJSONObj.getBoolean("IsValid");
                            if (isValid) {
                                // This reply checks IsAuthorisedOwner before IsAuthorisedUser;
                                // only a false owner flag logs the user out, while a false user
                                // flag just shows the message.
                                boolean isAuthorisedOwner = mainJSONObj.getBoolean("IsAuthorisedOwner");
                                if (isAuthorisedOwner) {
                                    boolean isAuthorisedUser = mainJSONObj.getBoolean("IsAuthorisedUser");
                                    if (isAuthorisedUser) {
                                        boolean isSaved = mainJSONObj.getBoolean("IsSaved");
                                        if (isSaved) {
                                            Toast.makeText(activity, mainJSONObj.getString("Message"), Toast.LENGTH_SHORT).show();
                                            // onRefresh clears and reloads the list, and dismiss
                                            // closes only this dialog; on the other outcomes it
                                            // stays open with its inputs.
                                            onRefresh();
                                            dismiss();
                                        } else {
                                            Toast.makeText(activity, mainJSONObj.getString("Message"), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(activity, mainJSONObj.getString("Message"), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, mainJSONObj.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                // IsValid false shows the message with LENGTH_LONG.
                                Toast.makeText(activity, mainJSONObj.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                            saving = false;
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    } else {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle(response.message() + " - " + response.code());
                        builder.setMessage(activity.getString(R.string.error_msg));
                        builder.setPositiveButton(activity.getString(R.string.ok));
                        builder.setNegativeButton(activity.getString(R.string.cancel));
                        builder.setCancelButtonShown(true);
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                // The retry sends the same loginId again.
                                submitTransporter();
                                builder.close();
                            }
                        });
                        builder.show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Dismissed before the isAdded check, so a detached fragment does not leave it
                    // showing.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!isAdded()) return;
                    // Each failure dialog offers to close the task or to send the save again with
                    // the same loginId.
                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Connection Timeout");
                        builder.setMessage(activity.getString(R.string.error_msg));
                        builder.setPositiveButton(activity.getString(R.string.ok));
                        builder.setNegativeButton(activity.getString(R.string.cancel));
                        builder.setCancelButtonShown(true);
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                submitTransporter();
                                builder.close();
                            }
                        });
                        builder.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Check your internet connection");
                        builder.setMessage(activity.getString(R.string.internet_error_msg));
                        builder.setPositiveButton(activity.getString(R.string.ok));
                        builder.setNegativeButton(activity.getString(R.string.cancel));
                        builder.setCancelButtonShown(true);
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                submitTransporter();
                                builder.close();
                            }
                        });
                        builder.show();
                    } else if (t instanceof IOException) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Check your internet connection");
                        builder.setMessage(activity.getString(R.string.internet_error_msg));
                        builder.setPositiveButton(activity.getString(R.string.ok));
                        builder.setNegativeButton(activity.getString(R.string.cancel));
                        builder.setCancelButtonShown(true);
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                submitTransporter();
                                builder.close();
                            }
                        });
                        builder.show();
                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitle("Network Error : " + t.getLocalizedMessage());
                        builder.setMessage(activity.getString(R.string.error_msg));
                        builder.setPositiveButton(activity.getString(R.string.ok));
                        builder.setNegativeButton(activity.getString(R.string.cancel));
                        builder.setCancelButtonShown(true);
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                submitTransporter();
                                builder.close();
                            }
                        });
                        builder.show();
                    }
                }
            });
        }

        /**
         * Gives code inside nested listeners, such as the TextWatcher above, the enclosing
         * fragment for string lookups.
         */
        final TransporterAssignFragment getFragment() {
            return TransporterAssignFragment.this;
        }
    }
}
