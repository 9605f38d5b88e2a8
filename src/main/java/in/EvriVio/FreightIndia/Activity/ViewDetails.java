/*
 * Shows the material rate rows stored under one freight entry, whose id arrives as the "Id" intent
 * extra, and lets the user edit or delete each row. loadFreightDetails builds a request with
 * ApiRequestBuilder, sends it through ApiClient, decrypts the reply, turns each MaterialData
 * record into a ShipmentData and appends it to freightDetails. The inner FreightDetailAdapter
 * reads that same list. onResume and pull-to-refresh both empty the list before reloading, and the
 * dataRequested flag stops onResume from starting another load until a 200 reply has been parsed.
 * Deleting a row calls a second endpoint and, when the server reports it saved, reloads through
 * onRefresh.
 */
package in.EvriVio.FreightIndia.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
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

public class ViewDetails extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Created only inside the load callback, once a reply holds at least one record, so it stays
     * null until then; code that touches it first checks that freightDetails is non-empty.
     */
    FreightDetailAdapter adapter;
    /**
     * The adapter is given this same list instance, so adding or clearing here changes what the
     * RecyclerView shows once notifyDataSetChanged runs.
     */
    List<ShipmentData> freightDetails = new ArrayList<>();
    /**
     * Looked up only inside the load callback, so like the adapter it is null until the first
     * record arrives.
     */
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * One dialog serves both loading and deleting; it is created on first use and reused
     * afterwards.
     */
    ProgressDialog progressDialog;
    /**
     * Set to true when onResume starts a load and set back to false only after a 200 reply has
     * been parsed without a JSONException. Failures, non-200 replies and parse errors leave it
     * true, so onResume will not reload again by itself after them.
     */
    boolean dataRequested = false;
    ImageButton imageButton;

    static {
        // Runs once, when the class is first initialised and before any instance exists; if the
        // library cannot be loaded, an UnsatisfiedLinkError stops the class from loading at all.
        System.loadLibrary("native-lib");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.view_details);
        // loadFreightDetails and deleteFreightDetail both read AppUtil.prefs, so it must exist
        // before the first load. It is created here only when nothing has set it yet.
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(this);
        }

        imageButton = findViewById(R.id.btnImage);
        // The header button closes only this screen (see closeScreen), unlike the error dialogs,
        // which end the whole task.
        imageButton.setOnClickListener(view -> closeScreen(view));

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Queued on the view's message queue rather than called directly, so it runs only after
        // onCreate has returned.
        swipeRefreshLayout.post(() -> beginRefresh());
    }

    @Override
    public void onResume() {
        // Guards against a second load while one started from here has not yet produced a parsed
        // 200 reply. The flag is set before the call so a quick repeat of onResume is skipped.
        if (!dataRequested) {
            dataRequested = true;
            // A non-empty list implies recyclerView and adapter are already set, because rows are
            // only ever added in the load callback right where both are assigned. Clearing the
            // recycled view pool drops cached row views so that stale rows are not reused.
            if (freightDetails.size() != 0) {
                freightDetails.clear();
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadFreightDetails();
        }
        super.onResume();
    }

    private void beginRefresh() {
        // Shows the swipe spinner and empties the list. It does not touch the adapter, so the view
        // catches up at the next notify or rebind.
        swipeRefreshLayout.setRefreshing(true);
        freightDetails.clear();
    }

    private void loadFreightDetails() {
        // The spinner is switched off straight away because the modal progress dialog covers the
        // wait instead.
        swipeRefreshLayout.setRefreshing(false);

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // Skipped when the activity is already finishing, so that no window is attached to a
        // closing screen.
        if (!isFinishing()) progressDialog.show();
        // Login id and last login time from the stored session are passed, with the freight id, as
        // the three request arguments.
        String deviceId = AppUtil.prefs.getLoginId();
        String platform = AppUtil.prefs.getLastLoginTime();
        String freightId = getIntent().getStringExtra("Id");
        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        JsonObject requestObj = requestBuilder.buildFreightDetailRequest(deviceId, platform, freightId);
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        // The endpoint path comes from ConfigForAPIURL. The same generic call method is used for
        // the delete request, with a different path.
        Call<JsonObject> call = service.call(ConfigForAPIURL.allMaterialByFreightId, requestObj);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                swipeRefreshLayout.setRefreshing(false);
                // Checked first so that both outcomes below start with the dialog gone.
                if (!isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The body is read for every reply but used only on the 200 branch; for other
                // codes Retrofit places the content in the error body instead.
                JsonObject jsonObject = response.body();
                if (response.code() == 200) {
                    try {
                        // Any missing key or wrong type in the decrypted reply throws
                        // JSONException and lands in the catch below. Records added before the
                        // failing one stay in the list, and dataRequested stays true.
                        JSONObject response1 = new ApiRequestBuilder().decryptResponse(jsonObject);
                        if (response1.getBoolean("IsValid")) {
                            // A valid reply for an unauthorised user logs out, shows the server
                            // message and calls finishAffinity, which closes this activity and
                            // those beneath it in the task.
                            if (response1.getBoolean("IsAuthorisedUser")) {
                                JSONArray data = new JSONArray(response1.getString("MaterialData"));
                                // One ShipmentData per array element, in server order. For
                                // example, three records give three rows at positions 0, 1 and 2.
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject detail = data.getJSONObject(i);
                                    ShipmentData lrData = new ShipmentData();
                                    // The server Id kept here is later sent as DetailId to the
                                    // edit screen and as the mapping id in the delete request.
                                    lrData.countValue022 = detail.getInt("Id");
                                    lrData.materialId = detail.getInt("MaterialId");
                                    lrData.materialName = detail.getString("MaterialName");
                                    lrData.truckTypeId = detail.getString("TruckTypeId");
                                    lrData.truckTypeName = detail.getString("TruckTypeName");
                                    lrData.weightId = detail.getString("WeightId");
                                    lrData.weightName = detail.getString("WeightName");
                                    lrData.freightRateFor = detail.getString("FreightRateFor");
                                    lrData.freight = detail.getString("Freight");

                                    freightDetails.add(lrData);
                                    // The view is bound again on every pass. Each new adapter
                                    // wraps the same freightDetails list, so the binding made
                                    // after the last record shows every row. An empty array binds
                                    // nothing and leaves any earlier adapter in place.
                                    recyclerView = findViewById(R.id.loadboardListView);
                                    adapter = new FreightDetailAdapter(ViewDetails.this, freightDetails);
                                    recyclerView.setAdapter(adapter);
                                    recyclerView.setLayoutManager(new LinearLayoutManager(ViewDetails.this));
                                }
                            } else {
                                AppUtil.logoutUser(ViewDetails.this);
                                Toast.makeText(ViewDetails.this, response1.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        } else {
                            // An invalid reply only shows the server message; the list keeps
                            // whatever it held before.
                            Toast.makeText(ViewDetails.this, response1.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                        // Reached on both valid and invalid replies, but not after a
                        // JSONException, which skips it.
                        dataRequested = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The title joins the HTTP reason and code, for example "Not Found - 404".
                    AlertDialogBuilder dialog = new AlertDialogBuilder(ViewDetails.this, 1);
                    dialog.setTitleText(response.message() + " - " + response.code());
                    dialog.setMessage(getString(R.string.error_msg));
                    dialog.setPositiveButton(getString(R.string.ok));
                    dialog.setNegativeButton(getString(R.string.cancel));
                    dialog.showCancelButton(true);
                    // OK ends the task through finishAffinity, while Cancel retries the same load
                    // and then closes the dialog.
                    dialog.setOnPositiveClick(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder source) {
                            finishAffinity();
                        }
                    });
                    dialog.setOnNegativeClick(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder source) {
                            loadFreightDetails();
                            dialog.close();
                        }
                    });
                    dialog.show();
                }
            }

            // Called when no HTTP reply arrived. Both spinners are stopped first, then a dialog is
            // picked by the type of the throwable.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                if (!isFinishing() && progressDialog.isShowing()) progressDialog.dismiss();
                // SocketTimeoutException is a subclass of IOException, so it must be tested before
                // the IOException branch or a timeout would get the generic connection message.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder dialog = new AlertDialogBuilder(ViewDetails.this, 1);
                    dialog.setTitleText("Connection Timeout");
                    dialog.setMessage(getString(R.string.error_msg));
                    dialog.setPositiveButton(getString(R.string.ok));
                    dialog.setNegativeButton(getString(R.string.cancel));
                    dialog.showCancelButton(true);
                    dialog.setOnPositiveClick(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder source) {
                            finishAffinity();
                        }
                    });
                    dialog.setOnNegativeClick(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder source) {
                            loadFreightDetails();
                            dialog.close();
                        }
                    });
                    dialog.show();
                } else if (t instanceof NoConnectionError) {
                    AlertDialogBuilder dialog = new AlertDialogBuilder(ViewDetails.this, 1);
                    dialog.setTitleText("Check your internet connection");
                    dialog.setMessage(getString(R.string.internet_error_msg));
                    dialog.setPositiveButton(getString(R.string.ok));
                    dialog.setNegativeButton(getString(R.string.cancel));
                    dialog.showCancelButton(true);
                    dialog.setOnPositiveClick(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder source) {
                            finishAffinity();
                        }
                    });
                    dialog.setOnNegativeClick(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder source) {
                            loadFreightDetails();
                            dialog.close();
                        }
                    });
                    dialog.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder dialog = new AlertDialogBuilder(ViewDetails.this, 1);
                    dialog.setTitleText("Check your internet connection");
                    dialog.setMessage(getString(R.string.internet_error_msg));
                    dialog.setPositiveButton(getString(R.string.ok));
                    dialog.setNegativeButton(getString(R.string.cancel));
                    dialog.showCancelButton(true);
                    dialog.setOnPositiveClick(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder source) {
                            finishAffinity();
                        }
                    });
                    dialog.setOnNegativeClick(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder source) {
                            loadFreightDetails();
                            dialog.close();
                        }
                    });
                    dialog.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder dialog = new AlertDialogBuilder(ViewDetails.this, 1);
                    dialog.setTitleText("Network Error : " + t.getLocalizedMessage());
                    dialog.setMessage(getString(R.string.error_msg));
                    dialog.setPositiveButton(getString(R.string.ok));
                    dialog.setNegativeButton(getString(R.string.cancel));
                    dialog.showCancelButton(true);
                    dialog.setOnPositiveClick(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder source) {
                            finishAffinity();
                        }
                    });
                    dialog.setOnNegativeClick(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder source) {
                            loadFreightDetails();
                            dialog.close();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        if (freightDetails.size() != 0) {
            freightDetails.clear();
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        loadFreightDetails();
    }

    /**
     * Closes only this activity; the view argument is not read.
     */
    private void closeScreen(View view) {
        finish();
    }

    /**
     * Inner (non-static) class, so it can call the activity's getString, getIntent and onRefresh
     * and share its progressDialog.
     */
    private class FreightDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<ShipmentData> items;
        private final Context context;

        /**
         * The list is kept by reference, not copied, so the activity's freightDetails and this
         * adapter's items are one object.
         */
        public FreightDetailAdapter(Context context, List<ShipmentData> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.expandable_view_details, parent, false);
            return new DetailViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            DetailViewHolder detailViewHolder = (DetailViewHolder) holder;

            // A null, empty or literal "null" material name shows "NA" instead.
            if (items.get(position).materialName != null && !items.get(position).materialName.isEmpty() && !items.get(position).materialName.equals("null")) {
                detailViewHolder.materialText.setText(items.get(position).materialName);
            } else {
                detailViewHolder.materialText.setText("NA");
            }
            detailViewHolder.truckTypeText.setText(items.get(position).truckTypeName);
            detailViewHolder.weightText.setText(items.get(position).weightName);
            // matches() needs the whole string to fit the pattern. "1" gives full truck load, "2"
            // gives part truck load, and anything else, such as "12" or "", gives "NA".
            if (items.get(position).freightRateFor.matches("1")) {
                detailViewHolder.freightForText.setText(getString(R.string.full_truck_load));
            } else if (items.get(position).freightRateFor.matches("2")) {
                detailViewHolder.freightForText.setText(getString(R.string.part_truck_load));
            } else {
                detailViewHolder.freightForText.setText("NA");
            }
            detailViewHolder.amountText.setText(items.get(position).freight);
            // The lambda captures the position given at bind time. openEditScreen reads the row at
            // that index when clicked.
            detailViewHolder.editButton.setOnClickListener(v -> openEditScreen(position, v));
            detailViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A confirmation dialog is built on each tap. Only its OK button starts the
                    // delete.
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView title = dialog.findViewById(R.id.header);
                    title.setText(getString(R.string.delete_freight_detail));
                    TextView description = dialog.findViewById(R.id.dialog_info);
                    description.setText(getString(R.string.are_you_sure_you_want_delete_this_freight_detail));
                    Button ok = dialog.findViewById(R.id.dialog_ok);
                    // Deletion starts first; cancel() then closes the confirmation dialog without
                    // waiting for the request.
                    ok.setOnClickListener(view -> onDeleteConfirmed(dialog, view));
                    Button cancel = dialog.findViewById(R.id.dialog_cancel);
                    cancel.setOnClickListener(view -> dismissDialog(dialog, view));
                    dialog.show();
                }

                private void onDeleteConfirmed(Dialog dialog, View v) {
                    deleteFreightDetail();
                    dialog.cancel();
                }

                private void deleteFreightDetail() {
                    // Uses the same field as loading, so one progress dialog object covers both
                    // requests.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(ViewDetails.this);
                    }
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(getString(R.string.please_wait_colon));
                    if (!isFinishing()) progressDialog.show();
                    String deviceId = AppUtil.prefs.getLoginId();
                    String platform = AppUtil.prefs.getLastLoginTime();
                    // The row is read from freightDetails at the position captured at bind time;
                    // this is the same list the adapter shows.
                    int mappingId = freightDetails.get(position).countValue022;
                    ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
                    JsonObject requestObj = requestBuilder.buildMappingMaterialRequest(deviceId, platform, mappingId);
                    ApiService service = ApiClient.getInstance().create(ApiService.class);
                    Call<JsonObject> call = service.call(ConfigForAPIURL.removeMappingMaterialFreight, requestObj);
                    call.enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            // Unlike the load callback, this success path leaves the swipe spinner
                            // untouched.
                            if (!isFinishing() && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            JsonObject jsonObject = response.body();
                            if (response.code() == 200) {
                                try {
                                    JSONObject response1 = new ApiRequestBuilder().decryptResponse(jsonObject);
                                    if (response1.getBoolean("IsValid")) {
                                        if (response1.getBoolean("IsAuthorisedUser")) {
                                            // Only IsSaved true triggers a reload, through
                                            // onRefresh, which empties the list and fetches it
                                            // again. A false flag shows the server message and
                                            // leaves the rows as they are.
                                            if (response1.getBoolean("IsSaved")) {
                                                Toast.makeText(context, response1.getString("Message"), Toast.LENGTH_LONG).show();
                                                onRefresh();
                                            } else {
                                                Toast.makeText(context, response1.getString("Message"), Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            AppUtil.logoutUser(ViewDetails.this);
                                            Toast.makeText(ViewDetails.this, response1.getString("Message"), Toast.LENGTH_SHORT).show();
                                            finishAffinity();
                                        }
                                    } else {
                                        Toast.makeText(ViewDetails.this, response1.getString("Message"), Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Same layout as the load error dialog, but Cancel repeats the
                                // delete for the same row instead of reloading.
                                AlertDialogBuilder dialog = new AlertDialogBuilder(ViewDetails.this, 1);
                                dialog.setTitleText(response.message() + " - " + response.code());
                                dialog.setMessage(getString(R.string.error_msg));
                                dialog.setPositiveButton(getString(R.string.ok));
                                dialog.setNegativeButton(getString(R.string.cancel));
                                dialog.showCancelButton(true);
                                dialog.setOnPositiveClick(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder source) {
                                        finishAffinity();
                                    }
                                });
                                dialog.setOnNegativeClick(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder source) {
                                        deleteFreightDetail();
                                        dialog.close();
                                    }
                                });
                                dialog.show();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            // A failed delete also stops the swipe spinner before it chooses a
                            // dialog. The branches follow the load failure handler, except that
                            // both connection cases use the generic error message.
                            swipeRefreshLayout.setRefreshing(false);
                            if (!isFinishing() && progressDialog.isShowing()) progressDialog.dismiss();
                            if (t instanceof SocketTimeoutException) {
                                AlertDialogBuilder dialog = new AlertDialogBuilder(ViewDetails.this, 1);
                                dialog.setTitleText("Connection Timeout");
                                dialog.setMessage(getString(R.string.error_msg));
                                dialog.setPositiveButton(getString(R.string.ok));
                                dialog.setNegativeButton(getString(R.string.cancel));
                                dialog.showCancelButton(true);
                                dialog.setOnPositiveClick(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder source) {
                                        finishAffinity();
                                    }
                                });
                                dialog.setOnNegativeClick(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder source) {
                                        // Retries the same deleteFreightDetail, so the same
                                        // captured position and mapping id are sent again.
                                        deleteFreightDetail();
                                        dialog.close();
                                    }
                                });
                                dialog.show();
                            } else if (t instanceof NoConnectionError) {
                                AlertDialogBuilder dialog = new AlertDialogBuilder(ViewDetails.this, 1);
                                dialog.setTitleText("Check your internet connection");
                                dialog.setMessage(getString(R.string.error_msg));
                                dialog.setPositiveButton(getString(R.string.ok));
                                dialog.setNegativeButton(getString(R.string.cancel));
                                dialog.showCancelButton(true);
                                dialog.setOnPositiveClick(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder source) {
                                        finishAffinity();
                                    }
                                });
                                dialog.setOnNegativeClick(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder source) {
                                        deleteFreightDetail();
                                        dialog.close();
                                    }
                                });
                                dialog.show();
                            } else if (t instanceof IOException) {
                                AlertDialogBuilder dialog = new AlertDialogBuilder(ViewDetails.this, 1);
                                dialog.setTitleText("Check your internet connection");
                                dialog.setMessage(getString(R.string.error_msg));
                                dialog.setPositiveButton(getString(R.string.ok));
                                dialog.setNegativeButton(getString(R.string.cancel));
                                dialog.showCancelButton(true);
                                dialog.setOnPositiveClick(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder source) {
                                        finishAffinity();
                                    }
                                });
                                dialog.setOnNegativeClick(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder source) {
                                        deleteFreightDetail();
                                        dialog.close();
                                    }
                                });
                                dialog.show();
                            } else if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                System.out.println("Network Error :: " + t.getLocalizedMessage());
                                AlertDialogBuilder dialog = new AlertDialogBuilder(ViewDetails.this, 1);
                                dialog.setTitleText("Network Error : " + t.getLocalizedMessage());
                                dialog.setMessage(getString(R.string.error_msg));
                                dialog.setPositiveButton(getString(R.string.ok));
                                dialog.setNegativeButton(getString(R.string.cancel));
                                dialog.showCancelButton(true);
                                dialog.setOnPositiveClick(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder source) {
                                        finishAffinity();
                                    }
                                });
                                dialog.setOnNegativeClick(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder source) {
                                        deleteFreightDetail();
                                        dialog.close();
                                    }
                                });
                                dialog.show();
                            }
                        }
                    });
                }

                // The view argument is ignored; cancelling closes the confirmation without any
                // request.
                private void dismissDialog(Dialog dialog, View v) {
                    dialog.cancel();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Forwards the freight-level extras this screen was opened with, plus the chosen row's
         * fields, so the edit screen needs no extra request for them. IsActive falls back to false
         * when the incoming intent lacks it.
         */
        private void openEditScreen(final int mPosition, View parent) {
            Intent intent = new Intent(context, EditFreightDetail.class);
            // Sent as an int taken from the row's server Id, not as a string like the other ids.
            intent.putExtra("DetailId", items.get(mPosition).countValue022);
            intent.putExtra("FreightId", getIntent().getStringExtra("Id"));
            intent.putExtra("ContractNo", getIntent().getStringExtra("ContractNo"));
            intent.putExtra("FromCity", getIntent().getStringExtra("FromCity"));
            intent.putExtra("ToCity", getIntent().getStringExtra("ToCity"));
            intent.putExtra("ApplicableFromDate", getIntent().getStringExtra("ApplicableFromDate"));
            intent.putExtra("ApplicableToDate", getIntent().getStringExtra("ApplicableToDate"));
            intent.putExtra("TruckTypeName", items.get(mPosition).truckTypeName);
            intent.putExtra("WeightName", items.get(mPosition).weightName);
            intent.putExtra("MaterialName", items.get(mPosition).materialName);
            intent.putExtra("FreightFor", items.get(mPosition).freightRateFor);
            intent.putExtra("Amount", items.get(mPosition).freight);
            intent.putExtra("Remark", getIntent().getStringExtra("Remark"));
            intent.putExtra("transporterNames", getIntent().getStringExtra("transporterNames"));
            intent.putExtra("transporterIds", getIntent().getStringExtra("transporterIds"));
            intent.putExtra("IsActive", getIntent().getBooleanExtra("IsActive", false));
            startActivity(intent);
        }

        /**
         * Looks up each child view once, when the row is created, so that binding only sets text
         * and listeners.
         */
        class DetailViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout cardLayout;
            TextView materialText;
            TextView truckTypeText;
            TextView weightText;
            TextView freightForText;
            TextView amountText;
            Button editButton;
            Button deleteButton;

            public DetailViewHolder(View itemView) {
                super(itemView);
                materialText = itemView.findViewById(R.id.material);
                truckTypeText = itemView.findViewById(R.id.truckType);
                weightText = itemView.findViewById(R.id.weight);
                freightForText = itemView.findViewById(R.id.freightFor);
                amountText = itemView.findViewById(R.id.amount);
                editButton = itemView.findViewById(R.id.btnEdit);
                deleteButton = itemView.findViewById(R.id.btnDelete);
                cardLayout = itemView.findViewById(R.id.card);
            }
        }
    }

    /**
     * Declared static, so one value is held by the class and seen by every instance; it is not
     * cleared when this screen closes.
     */
    public static String sharedValue = null;
}
