/*
 * Shows the preferred transporters for the freight whose id arrives in the launching intent's "Id"
 * extra. onResume and pull-to-refresh both empty the shared transporters list and then call
 * loadTransporters. That method posts a lookup built from the saved login id and last login time,
 * decrypts the reply, and appends one ShipmentData per entry before binding TransporterAdapter to
 * the RecyclerView. The loading flag stops onResume from starting a second request while one is
 * pending. HTTP errors and network failures show a dialog whose OK closes the whole task and whose
 * Cancel runs the load again.
 */
package in.EvriVio.FreightIndia.Activity;

import android.widget.Toast;

import android.annotation.SuppressLint;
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
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewPreferredTransporter extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Created on the first load and reused by every later refresh and retry, so only one progress
     * dialog instance ever exists per activity.
     */
    ProgressDialog progressDialog;
    public static String apiKey;
    private RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Stays null until a 200 response contains at least one entry; onResume and onRefresh only
     * touch it when transporters is non-empty, which can only happen after it is set.
     */
    private TransporterAdapter adapter;
    ImageButton backButton;
    /**
     * The adapter holds this same list object, so clearing it here and calling
     * notifyDataSetChanged empties the rows on screen.
     */
    List<ShipmentData> transporters = new ArrayList<>();
    /**
     * Set to true by onResume just before a load and set back to false by the 200-response
     * handler.
     */
    boolean loading = false;

    static {
        // Runs once when the class is initialised, before any instance exists; if the library
        // cannot be found, class loading fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
        apiKey = null;
    }

    /**
     * Sends one lookup request asynchronously and appends its entries to transporters when the
     * reply arrives. It never clears the list itself, so a caller that does not empty the list
     * first gets every entry twice.
     */
    @SuppressLint("CheckResult")
    private void loadTransporters() {
        // Stops the swipe spinner at once, because the blocking progress dialog becomes the only
        // busy indicator.
        swipeRefreshLayout.setRefreshing(false);

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // Non-cancelable, so back or an outside tap cannot hide it while the request is still
        // pending.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        //Check activity is finishing or not, if yes then do not show progress dialog
        if (!isFinishing()) {
            progressDialog.show();
        }

        // onCreate creates AppUtil.prefs when it is null, so the preferences object exists before
        // onResume first reaches this line.
        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        // Null when the intent carries no "Id" extra; the value is passed to the request builder
        // unchanged.
        String freightId = getIntent().getStringExtra("Id");

        // Build request
        JsonObject request = new ApiRequestBuilder().buildFreightLookupRequest(loginId,lastLoginTime, freightId);

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);

        Call<JsonObject> apiCall = apiService.request(ConfigForAPIURL.allPreferredTransporterByFreightId, request);
        apiCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                swipeRefreshLayout.setRefreshing(false);
                //Check activity is finishing or not, if finishing then do not dismiss progress dialog
                if (!isFinishing()) {

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                // The body is only read inside the 200 branch below; for other status codes it may
                // be null.
                JsonObject body = response.body();
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
                        // getBoolean throws JSONException when "IsValid" is missing or not a
                        // boolean, and that exception lands in the catch below.
                        JSONObject jObject = apiRequestBuilder.decryptResponse(body);
                        boolean IsValid = jObject.getBoolean("IsValid");
                        if (IsValid) {
                            boolean IsAuthorisedUser = jObject.getBoolean("IsAuthorisedUser");
                            if (IsAuthorisedUser) {
                                // The array arrives as a JSON string inside the object, so it is
                                // read with getString and parsed a second time. An empty array
                                // adds no rows and leaves the adapter untouched.
                                JSONArray ListOfFreightAvailableForTransit_Current = new JSONArray(jObject.getString("TransporterDataByFreightId"));

                                // Each entry fills three fields, and the adapter shows
                                // PreferredTransporter as the name and MobileNo as the number. A
                                // reply with three entries ends with three rows after the earlier
                                // clear.
                                for (int i = 0; i < ListOfFreightAvailableForTransit_Current.length(); i++) {
                                    JSONObject listOfFreightsForLoadBoard = ListOfFreightAvailableForTransit_Current.getJSONObject(i);
                                    ShipmentData shipmentData = new ShipmentData();

                                    shipmentData.textValue004 = listOfFreightsForLoadBoard.getString("Id");
                                    shipmentData.textValue108 = listOfFreightsForLoadBoard.getString("PreferredTransporter");
                                    shipmentData.textValue029 = listOfFreightsForLoadBoard.getString("MobileNo");

                                    transporters.add(shipmentData);

                                    // The adapter and layout manager are rebuilt on every pass.
                                    // Because each adapter wraps the same shared list, the last
                                    // one built shows every entry.
                                    recyclerView = (RecyclerView) findViewById(R.id.loadboardListView);
                                    adapter = new TransporterAdapter(ViewPreferredTransporter.this, transporters);
                                    recyclerView.setAdapter(adapter);

                                    LinearLayoutManager layoutManager = new LinearLayoutManager(ViewPreferredTransporter.this);
                                    recyclerView.setLayoutManager(layoutManager);
                                }
                            } else {

                                // The server marked the session as not authorised, so the user is
                                // logged out, shown the server message, and every activity in the
                                // task is closed.
                                AppUtil.logoutUser(ViewPreferredTransporter.this);
                                Toast.makeText(ViewPreferredTransporter.this,jObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        } else {

                            // With IsValid false only the server message appears; the list keeps
                            // whatever it held before.
                            Toast.makeText(ViewPreferredTransporter.this,jObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                        // loading returns to false once a 200 response is handled. After an HTTP
                        // error or a network failure it stays true, and later resumes skip
                        // reloading.
                        loading = false;
                    } catch (JSONException e) {
                        // Rows already added before a malformed entry stay in the list and on
                        // screen.
                        e.printStackTrace();
                        loading = false;
                        Toast.makeText(ViewPreferredTransporter.this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    // The title joins the status text and code, for example a 404 reply gives "Not
                    // Found - 404".
                    AlertDialogBuilder dialog = new AlertDialogBuilder(ViewPreferredTransporter.this, 1);
                    dialog.setTitle(response.message() + " - " + response.code());
                    dialog.setMessage(getString(R.string.error_msg));
                    dialog.setPositiveButton(getString(R.string.ok));
                    dialog.setNegativeButton(getString(R.string.cancel));
                    dialog.showCancelButton(true);
                    // OK ends the task; Cancel, set below, retries the request.
                    dialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    dialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder clicked) {

                            // The retry calls loadTransporters directly and does not go through
                            // onResume, so loading is not changed here.
                            loadTransporters();
                            dialog.dismissAlert();
                        }
                    });
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                swipeRefreshLayout.setRefreshing(false);
                //Check activity is finishing or not, if finishing then do not dismiss progress dialog
                if (!isFinishing()) {

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // SocketTimeoutException is a subclass of IOException, so it has to be tested
                // before the IOException branch; otherwise a timeout would get the general
                // connectivity message.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder dialog = new AlertDialogBuilder(ViewPreferredTransporter.this, 1);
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
                        public void onClick(AlertDialogBuilder clicked) {

                            loadTransporters();
                            dialog.dismissAlert();
                        }
                    });
                    dialog.show();
                } else if (t instanceof NoConnectionError) {
                    AlertDialogBuilder dialog = new AlertDialogBuilder(ViewPreferredTransporter.this, 1);
                    dialog.setTitle("Check your internet connection");
                    dialog.setMessage(getString(R.string.internet_error_msg));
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

                            loadTransporters();
                            dialog.dismissAlert();
                        }
                    });
                    dialog.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder dialog = new AlertDialogBuilder(ViewPreferredTransporter.this, 1);
                    dialog.setTitle("Check your internet connection");
                    dialog.setMessage(getString(R.string.internet_error_msg));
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

                            loadTransporters();
                            dialog.dismissAlert();
                        }
                    });
                    dialog.show();
                } else {
                    // A cancelled call only prints a console line and shows no dialog.
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder dialog = new AlertDialogBuilder(ViewPreferredTransporter.this, 1);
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

                                loadTransporters();
                                dialog.dismissAlert();
                            }
                        });
                        dialog.show();
                    }
                }
            }
        });
    }

    /**
     * Empties the list without notifying any adapter; the only caller is the post from onCreate.
     */
    private void clearTransporters() {
        swipeRefreshLayout.setRefreshing(false);
        transporters.clear();
    }

    @SuppressLint({"MissingInflatedId", "WrongViewCast"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.view_pref_trans);
        //Initialize shared preference
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(this);
        }
        backButton = (ImageButton) findViewById(R.id.btnImage);
        // Back finishes only this activity, while the error dialogs' OK uses finishAffinity.
        backButton.setOnClickListener(this::onBackClicked);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Queued on the main thread, so the clear runs after the current creation work instead of
        // inside onCreate.
        swipeRefreshLayout.post(() -> {
            clearTransporters();
        });
    }

    @Override
    public void onResume() {
        // While loading is true, returning to the screen does not send another request.
        if (!loading) {
            loading = true;
            if (transporters.size() != 0) {
                transporters.clear();
                // Drops cached row views so holders bound to the old data are not reused for the
                // new list.
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadTransporters();
        }
        super.onResume();
    }

    // Onrefresh Listener
    @Override
    public void onRefresh() {
        // Unlike onResume, this path neither reads nor sets loading.
        if (transporters.size() != 0) {
            transporters.clear();
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        loadTransporters();
    }

    private void onBackClicked(View view){
        finish();
    }

    /**
     * Declared static, so it holds no hidden reference to the activity; the context for inflation
     * is passed in explicitly.
     */
    private static class TransporterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<ShipmentData> transporters;
        private final Context context;

        public TransporterAdapter(Context context, List<ShipmentData> transporters) {
            this.context = context;
            // Stores the caller's list reference, which is why changes the activity makes to
            // transporters show up here.
            this.transporters = transporters;
        }

        /**
         * Finds the row's child views once per inflated row, so binding does not repeat
         * findViewById.
         */
        static class TransporterViewHolder extends RecyclerView.ViewHolder {

            TextView nameView, mobileView;
            RelativeLayout cardView;

            public TransporterViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                mobileView = itemView.findViewById(R.id.mobileNo);
                cardView = itemView.findViewById(R.id.card);
            }
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from onCreateViewHolder below, which creates only
            // TransporterViewHolder, so this cast holds.
            TransporterViewHolder shipmentViewHolder = (TransporterViewHolder) holder;
            shipmentViewHolder.nameView.setText(transporters.get(position).textValue108);
            shipmentViewHolder.mobileView.setText(transporters.get(position).textValue029);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches rows itself; the parent is
            // passed only so layout params resolve.
            View view = LayoutInflater.from(context).inflate(R.layout.expandable_view_preferred_transporter, parent, false);
            return new TransporterViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return transporters.size();
        }
    }
}
