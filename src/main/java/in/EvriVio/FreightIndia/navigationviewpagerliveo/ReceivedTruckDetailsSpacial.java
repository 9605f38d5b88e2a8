/*
 * Shows the trucks assigned against a load post as a swipe-to-refresh list and lets the user act
 * on each truck. fetchTrucks posts three stored login values to the server, converts the reply
 * with decryptResponse, turns each entry of its Truck array into a ShipmentData appended to the
 * shared trucks list, and binds that list to a TruckAdapter. Because parsing only appends,
 * onResume (while dataLoading is false) and onRefresh empty the list and its recycled views before
 * fetching. Row buttons open other screens with the row's ids, and the location button first asks
 * the server for a match before opening the map. A rejected or failed call shows a dialog whose
 * confirm button repeats the call and whose cancel button calls finishAffinity.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;


import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import app.broker.ShipmentData;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.Activity.SetLoadingPoint;
import in.EvriVio.FreightIndia.Activity.SetUnloadingPoint;
import in.EvriVio.FreightIndia.Activity.ShowTruckOnMap;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceivedTruckDetailsSpacial extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    ImageButton backButton;
    ProgressBar progressBar;
    /**
     * Static so the static updateDateTimeField in DatePickerFragment can write it; it keeps the
     * first, space-separated text that method builds.
     */
    static String selectedDate;
    /**
     * Static for the same reason as selectedDate; DatePickerFragment has no reference to an
     * activity instance and reaches this field directly.
     */
    static EditText dateField;
    /**
     * Assigned only inside the parse loop of fetchTrucks, so it stays null until a reply with at
     * least one truck has been parsed.
     */
    private static RecyclerView truckList;
    /**
     * Set together with truckList, so it is non-null exactly when trucks has held an entry; the
     * size checks in onResume and onRefresh rely on that before touching either.
     */
    private static TruckAdapter adapter;
    /**
     * One list shared by reference with the adapter: fetchTrucks appends to it and onResume,
     * onRefresh and beginRefresh clear it, so what the adapter shows follows every change once
     * notified.
     */
    List<ShipmentData> trucks = new ArrayList<>();
    SwipeRefreshLayout swipeRefresh;
    /**
     * Guard read by onResume; it is set true before a fetch there and cleared only after a parsed
     * reply, so a pending load isn't started twice when the screen resumes again.
     */
    boolean dataLoading = false;
    TextView countText, noCountText;
    LinearLayout listContainer;

    /**
     * Builds the request from three preference values, posts it asynchronously and handles the
     * reply in the callbacks below. It doesn't clear trucks itself, so callers that want a fresh
     * list empty it first.
     */
    private void fetchTrucks() {
        // Stops the pull-to-refresh spinner right away; the callbacks stop it again when the reply
        // or failure arrives.
        swipeRefresh.setRefreshing(false);
        String loginId = AppUtil.prefs.getLoginId();
        String userId = AppUtil.prefs.getLastLoginTime();
        String accessToken = AppUtil.prefs.getPostingId();
        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        JsonObject jsonObject = requestBuilder.buildLoadPostOnlyRequest(loginId, userId, accessToken);
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> request = apiService.post(ConfigForAPIURL.allTruckAssignAgainstLoadpost, jsonObject);
        // enqueue returns at once; nothing below this call runs until Retrofit delivers onResponse
        // or onFailure.
        request.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                swipeRefresh.setRefreshing(false);
                JsonObject responseObject = response.body();
                // Only a reply whose code() equals 200 is parsed. Any other value falls to the dialog
                // below.
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder customRequest = new ApiRequestBuilder();
                        // Any missing key read with getBoolean or getString below throws
                        // JSONException, which skips the rest of the parse and lands in the catch
                        // at the end of this block.
                        JSONObject jsonObject = customRequest.decryptResponse(responseObject);
                        boolean isValid = jsonObject.getBoolean("IsValid");
                        if (isValid) {
                            // IsAuthorisedUser is read only when IsValid is true; an invalid reply
                            // shows its Message and leaves the list as it was.
                            boolean isAuthorised = jsonObject.getBoolean("IsAuthorisedUser");
                            if (isAuthorised) {
                                // Truck arrives as a string holding a JSON array and is parsed
                                // again here. An empty array runs the loop zero times, so no
                                // adapter is created and the view keeps whatever it showed before.
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("Truck"));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject eachObject = jsonArray.getJSONObject(i);
                                    ShipmentData shipmentData = new ShipmentData();
                                    shipmentData.vehicleNumber = eachObject.getString("VehicleNumber");
                                    shipmentData.contactNumber = eachObject.getString("ContactNumber");
                                    shipmentData.contactName = eachObject.getString("ContactName");
                                    shipmentData.id = eachObject.getString("Id");
                                    shipmentData.mappTruckAndTransporterId = eachObject.getString("MappTruckAndTransporterId");
                                    shipmentData.loadPostId = eachObject.getString("LoadPostId");
                                    shipmentData.date = eachObject.getString("Date");
                                    shipmentData.addedBy = eachObject.getString("AddedBy");
                                    shipmentData.addedByName = eachObject.getString("AddedByName");
                                    shipmentData.addedByMobileNo = eachObject.getString("AddedByMobileNo");
                                    // IsTracking decides in onBindViewHolder whether the row's
                                    // action buttons are visible.
                                    shipmentData.isTracking = eachObject.getBoolean("IsTracking");
                                    shipmentData.addedDt = eachObject.getString("AddedDt");
                                    trucks.add(shipmentData);
                                    truckList = findViewById(R.id.loadboardListView);
                                    // The adapter wraps the same trucks list, built with the
                                    // Application as its context; that context is why the row
                                    // buttons add FLAG_ACTIVITY_NEW_TASK.
                                    adapter = new TruckAdapter(getApplication(), trucks);
                                    truckList.setAdapter(adapter);
                                    truckList.setLayoutManager(new LinearLayoutManager(getApplication()));
                                }
                            } else {
                                // An unauthorised user is logged out, shown the server's Message,
                                // and this activity plus those below it in the task with the same
                                // affinity are finished.
                                AppUtil.logoutUser(ReceivedTruckDetailsSpacial.this);
                                Toast.makeText(ReceivedTruckDetailsSpacial.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                ReceivedTruckDetailsSpacial.this.finishAffinity();
                            }
                        } else {
                            Toast.makeText(ReceivedTruckDetailsSpacial.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                        // Reset only here, after a response with code() equal to 200 whose body
                        // parsed. After a failure, a non-200 reply or a JSONException the flag
                        // stays true, so onResume won't fetch again. onRefresh and the retry
                        // callbacks don't check the flag and still fetch.
                        dataLoading = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A reply with any other status code gets a dialog titled from the status text
                    // and code, so a reply with message "Internal Server Error" and code 500 shows
                    // "Internal Server Error - 500".
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(ReceivedTruckDetailsSpacial.this, 1);
                    alertDialogBuilder.setTitleText(response.message() + " - " + response.code());
                    alertDialogBuilder.setContentText(ReceivedTruckDetailsSpacial.this.getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(ReceivedTruckDetailsSpacial.this.getString(R.string.ok));
                    alertDialogBuilder.setCancelText(ReceivedTruckDetailsSpacial.this.getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // Cancel closes this activity and the ones below it in the task, not
                            // only the dialog.
                            ReceivedTruckDetailsSpacial.this.finishAffinity();
                        }
                    });
                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // Confirm repeats the same request; the list is not cleared first, so
                            // any rows already held stay and new ones are appended.
                            fetchTrucks();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });
                    alertDialogBuilder.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                swipeRefresh.setRefreshing(false);
                // SocketTimeoutException is a subclass of IOException, so it must be tested before
                // the IOException branch or timeouts would get the internet-connection dialog
                // instead of the timeout one.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(ReceivedTruckDetailsSpacial.this, 1);
                    alertDialogBuilder.setTitleText("Connection Timeout");
                    alertDialogBuilder.setContentText(getString(R.string.error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            fetchTrucks();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });
                    alertDialogBuilder.show();
                } else if (t instanceof NoConnectionError) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(ReceivedTruckDetailsSpacial.this, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(getString(R.string.internet_error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            fetchTrucks();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });
                    alertDialogBuilder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(ReceivedTruckDetailsSpacial.this, 1);
                    alertDialogBuilder.setTitleText("Check your internet connection");
                    alertDialogBuilder.setContentText(getString(R.string.internet_error_msg));
                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            fetchTrucks();
                            alertDialogBuilder.dismissWithAnimation();
                        }
                    });
                    alertDialogBuilder.show();
                } else {
                    // A call cancelled on purpose only logs a line and shows no dialog; any other
                    // throwable gets the generic dialog with its localized message in the title.
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        //Generic error handling
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(ReceivedTruckDetailsSpacial.this, 1);
                        alertDialogBuilder.setTitleText("Network Error : " + t.getLocalizedMessage());
                        alertDialogBuilder.setContentText(getString(R.string.error_msg));
                        alertDialogBuilder.setConfirmText(getString(R.string.ok));
                        alertDialogBuilder.setCancelText(getString(R.string.cancel));
                        alertDialogBuilder.showCancelButton(true);
                        alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                finishAffinity();
                            }
                        });
                        alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                fetchTrucks();
                                alertDialogBuilder.dismissWithAnimation();
                            }
                        });
                        alertDialogBuilder.show();
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the locale is set before the layout and its strings are
        // inflated.
        AppUtil.setLocale(this);
        setContentView(R.layout.receivedquatloadboard);
        backButton = (ImageButton) findViewById(R.id.btnImage);
        backButton.setOnClickListener(v -> onBackClicked(v));
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        countText = (TextView) findViewById(R.id.count);
        listContainer = (LinearLayout) findViewById(R.id.an);
        noCountText = (TextView) findViewById(R.id.noCount);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Pulling the list down calls onRefresh on this activity.
        swipeRefresh.setOnRefreshListener(this);
        // The posted runnable runs on the main thread after the current work, including the first
        // onResume, so it shows the spinner while the first fetch is pending; the callbacks of
        // fetchTrucks turn it off.
        swipeRefresh.post(() -> beginRefresh());
    }

    /**
     * Turns the spinner on and empties trucks without notifying the adapter, which holds the same
     * list.
     */
    private void beginRefresh() {
        swipeRefresh.setRefreshing(true);
        trucks.clear();
    }

    @Override
    public void onResume() {
        // The first resume always fetches because dataLoading starts false; later resumes fetch
        // only after a parsed reply has reset the flag.
        if (!dataLoading) {
            dataLoading = true;
            // A non-empty list means truckList and adapter were assigned in fetchTrucks, so they
            // are safe to dereference here; an empty list skips straight to the fetch.
            if (trucks.size() != 0) {
                trucks.clear();
                // Dropping recycled row views and notifying before the fetch removes the old rows
                // at once instead of leaving them until new ones arrive.
                truckList.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            fetchTrucks();
        }
        super.onResume();
    }

    @Override
    public void onRefresh() {
        if (trucks.size() != 0) {
            trucks.clear();
            truckList.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        fetchTrucks();
    }

    private void onBackClicked(View v) {
        finish();
    }

    static {
        // Runs once when the class is loaded; if the native library can't be found,
        // System.loadLibrary throws UnsatisfiedLinkError and the class fails to initialise.
        System.loadLibrary("native-lib");
    }

    /**
     * Inner, not static, so the row listeners can call the activity's own startActivity, getString
     * and finishAffinity.
     */
    class TruckAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        /**
         * The same list object as the activity's trucks, so getItemCount and binding follow every
         * add and clear made there.
         */
        List<ShipmentData> truckItems;

        public TruckAdapter(Context context, List<ShipmentData> truckItems) {
            this.context = context;
            this.truckItems = truckItems;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing the parent with attachToRoot false applies the parent's layout params
            // without adding the view; the RecyclerView attaches it itself.
            View view = LayoutInflater.from(context).inflate(R.layout.received_trucks_adapter_spactial, parent, false);
            return new TruckViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The cast holds because onCreateViewHolder only ever creates TruckViewHolder.
            TruckAdapter.TruckViewHolder myHolder = (TruckAdapter.TruckViewHolder) holder;
            myHolder.vehicleNoText.setText(truckItems.get(position).vehicleNumber.toUpperCase());
            myHolder.contactNoText.setText(truckItems.get(position).contactNumber);
            myHolder.addedByNameText.setText(truckItems.get(position).addedByName);
            myHolder.addedByNoText.setText(truckItems.get(position).addedByMobileNo);
            // A contact name that is null, empty or the literal text "null" shows "NA"; org.json's
            // getString returns the text "null" when the server sends JSON null.
            if (truckItems.get(position).contactName == null || truckItems.get(position).contactName.isEmpty() || truckItems.get(position).contactName.equals("null")) {
                myHolder.contactNameText.setText("NA");
            } else {
                myHolder.contactNameText.setText(truckItems.get(position).contactName);
            }

            // Keeps the text before the last "T", so a timestamp of the form dayTtime shows only
            // its day part. A date with no "T" gives lastIndexOf -1, and substring then throws
            // StringIndexOutOfBoundsException.
            myHolder.dateText.setText(truckItems.get(position).date.substring(0, truckItems.get(position).date.lastIndexOf("T")));
            // The load post id is shown with an "LS" prefix, so id 42 reads "LS42".
            myHolder.postingIdText.setText("LS" + truckItems.get(position).loadPostId);
            // Rows not being tracked hide the whole button row with GONE, which also removes the
            // space it took.
            if (truckItems.get(position).isTracking) {
                myHolder.buttonsLayout.setVisibility(View.VISIBLE);
            } else {
                myHolder.buttonsLayout.setVisibility(View.GONE);
            }

            // Each listener captures the position of this bind; since the list is only ever
            // replaced with notifyDataSetChanged, every row is rebound with a fresh position.
            myHolder.trackHistoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Intent trackHistory = new Intent(context, TrackHistoryPopup.class);
                    // The context is the Application; FLAG_ACTIVITY_NEW_TASK is required when
                    // context.startActivity is used from a non-activity context, as the document
                    // buttons below do.
                    trackHistory.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // TruckId carries the mapping id, not the row's own Id field; the other row
                    // buttons send the same pair of extras.
                    trackHistory.putExtra("TruckId", truckItems.get(position).mappTruckAndTransporterId);
                    trackHistory.putExtra("LoadPostId", truckItems.get(position).loadPostId);
                    trackHistory.putExtra("AddedDt", truckItems.get(position).addedDt);
                    startActivity(trackHistory);
                }
            });
            myHolder.addDocumentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Intent trackHistory = new Intent(context, TruckDetailsForSpactialCustomer.class);
                    trackHistory.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    trackHistory.putExtra("TruckId", truckItems.get(position).mappTruckAndTransporterId);
                    trackHistory.putExtra("LoadPostId", truckItems.get(position).loadPostId);
                    context.startActivity(trackHistory);
                }
            });
            myHolder.viewDocumentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Intent viewDocumentActivity = new Intent(context, ViewTruckDocumentsForSpactialCustomer.class);
                    viewDocumentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    viewDocumentActivity.putExtra("TruckId", truckItems.get(position).mappTruckAndTransporterId);
                    viewDocumentActivity.putExtra("LoadPostId", truckItems.get(position).loadPostId);
                    context.startActivity(viewDocumentActivity);
                }
            });
            myHolder.loadingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Intent setLoadingScreen = new Intent(context, SetLoadingPoint.class);
                    setLoadingScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    setLoadingScreen.putExtra("TruckId", truckItems.get(position).mappTruckAndTransporterId);
                    setLoadingScreen.putExtra("LoadPostId", truckItems.get(position).loadPostId);
                    startActivity(setLoadingScreen);
                }
            });
            myHolder.unloadingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Intent setUnloadingScreen = new Intent(context, SetUnloadingPoint.class);
                    setUnloadingScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    setUnloadingScreen.putExtra("TruckId", truckItems.get(position).mappTruckAndTransporterId);
                    setUnloadingScreen.putExtra("LoadPostId", truckItems.get(position).loadPostId);
                    startActivity(setUnloadingScreen);
                }
            });
            myHolder.viewLocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Opening the map needs a server check first, so the click only starts that
                    // request.
                    checkTruckMatch();
                }

                // Sends the selected row's ids to the location endpoint. It opens the map only
                // when the reply reports a match.
                private void checkTruckMatch() {
                    String loginId = AppUtil.prefs.getLoginId();
                    String userId = AppUtil.prefs.getLastLoginTime();
                    // The row's contact number is what is sent in this slot of the request.
                    String driverName = truckItems.get(position).contactNumber;
                    String truckNo = truckItems.get(position).vehicleNumber;
                    String postId = truckItems.get(position).loadPostId;
                    String mapId = truckItems.get(position).mappTruckAndTransporterId;
                    ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
                    JsonObject jsonObject = requestBuilder.buildTruckLoadLinkRequest(loginId, userId, driverName, truckNo, postId, mapId);
                    ApiService apiService = ApiClient.getInstance().create(ApiService.class);
                    // Retries from the dialogs below call this method again for the same captured
                    // position, so they rebuild and resend the same request.
                    Call<JsonObject> request = apiService.post(ConfigForAPIURL.driverCurrentLocationByMobileVehicleNo, jsonObject);
                    request.enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            JsonObject responseObject = response.body();
                            if (response.code() == 200) {
                                try {
                                    ApiRequestBuilder customRequest = new ApiRequestBuilder();
                                    JSONObject jsonObject = customRequest.decryptResponse(responseObject);
                                    boolean isValid = jsonObject.getBoolean("IsValid");
                                    if (isValid) {
                                        boolean isAuthorised = jsonObject.getBoolean("IsAuthorisedUser");
                                        if (isAuthorised) {
                                            // IsMatch is read only after the reply is both valid
                                            // and authorised; when false the screen stays put and
                                            // a message is shown.
                                            boolean isMatch = jsonObject.getBoolean("IsMatch");
                                            if (isMatch) {
                                                // The map screen is started from the activity
                                                // itself, so no NEW_TASK flag is set here.
                                                Intent viewOnMap = new Intent(ReceivedTruckDetailsSpacial.this, ShowTruckOnMap.class);
                                                viewOnMap.putExtra("MobileNo", truckItems.get(position).contactNumber);
                                                // The vehicle number is sent in upper case, matching
                                                // how the row displays it.
                                                viewOnMap.putExtra("VehicleNo", truckItems.get(position).vehicleNumber.toUpperCase());
                                                viewOnMap.putExtra("LoadPostId", truckItems.get(position).loadPostId);
                                                viewOnMap.putExtra("TruckId", truckItems.get(position).mappTruckAndTransporterId);
                                                startActivity(viewOnMap);
                                            } else {
                                                // Reads the lowercase key "message"; if the reply
                                                // lacks it, getString throws and the catch below
                                                // only prints the stack trace, so no toast appears.
                                                Toast.makeText(ReceivedTruckDetailsSpacial.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            // Same handling as the list fetch: log out, show
                                            // Message, then finish this activity and the task's
                                            // activities below it.
                                            AppUtil.logoutUser(ReceivedTruckDetailsSpacial.this);
                                            Toast.makeText(ReceivedTruckDetailsSpacial.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                            ReceivedTruckDetailsSpacial.this.finishAffinity();
                                        }
                                    } else {
                                        Toast.makeText(ReceivedTruckDetailsSpacial.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Status codes other than 200 get the same dialog as the list
                                // fetch, but its confirm button retries the location check.
                                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(ReceivedTruckDetailsSpacial.this, 1);
                                alertDialogBuilder.setTitleText(response.message() + " - " + response.code());
                                alertDialogBuilder.setContentText(getString(R.string.error_msg));
                                alertDialogBuilder.setConfirmText(getString(R.string.ok));
                                alertDialogBuilder.setCancelText(getString(R.string.cancel));
                                alertDialogBuilder.showCancelButton(true);
                                alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        finishAffinity();
                                    }
                                });
                                alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        checkTruckMatch();
                                        alertDialogBuilder.dismissWithAnimation();
                                    }
                                });
                                alertDialogBuilder.show();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            // The timeout test again comes before the IOException branch, which
                            // would otherwise catch it as a general connection problem.
                            if (t instanceof SocketTimeoutException) {
                                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(ReceivedTruckDetailsSpacial.this, 1);
                                alertDialogBuilder.setTitleText("Connection Timeout");
                                alertDialogBuilder.setContentText(getString(R.string.error_msg));
                                alertDialogBuilder.setConfirmText(getString(R.string.ok));
                                alertDialogBuilder.setCancelText(getString(R.string.cancel));
                                alertDialogBuilder.showCancelButton(true);
                                alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        finishAffinity();
                                    }
                                });
                                alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        checkTruckMatch();
                                        alertDialogBuilder.dismissWithAnimation();
                                    }
                                });
                                alertDialogBuilder.show();
                            } else if (t instanceof NoConnectionError) {
                                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(ReceivedTruckDetailsSpacial.this, 1);
                                alertDialogBuilder.setTitleText("Check your internet connection");
                                alertDialogBuilder.setContentText(getString(R.string.internet_error_msg));
                                alertDialogBuilder.setConfirmText(getString(R.string.ok));
                                alertDialogBuilder.setCancelText(getString(R.string.cancel));
                                alertDialogBuilder.showCancelButton(true);
                                alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        finishAffinity();
                                    }
                                });
                                alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        checkTruckMatch();
                                        alertDialogBuilder.dismissWithAnimation();
                                    }
                                });
                                alertDialogBuilder.show();
                            } else if (t instanceof IOException) {
                                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(ReceivedTruckDetailsSpacial.this, 1);
                                alertDialogBuilder.setTitleText("Check your internet connection");
                                alertDialogBuilder.setContentText(getString(R.string.internet_error_msg));
                                alertDialogBuilder.setConfirmText(getString(R.string.ok));
                                alertDialogBuilder.setCancelText(getString(R.string.cancel));
                                alertDialogBuilder.showCancelButton(true);
                                alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        finishAffinity();
                                    }
                                });
                                alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        checkTruckMatch();
                                        alertDialogBuilder.dismissWithAnimation();
                                    }
                                });
                                alertDialogBuilder.show();
                            } else {
                                // Cancelled calls only log; every other unclassified throwable
                                // gets a dialog with its message in the title and a retry button.
                                if (call.isCanceled()) {
                                    System.out.println("Call was cancelled forcefully");
                                } else {
                                    //Generic error handling
                                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(ReceivedTruckDetailsSpacial.this, 1);
                                    alertDialogBuilder.setTitleText("Network Error : " + t.getLocalizedMessage());
                                    alertDialogBuilder.setContentText(getString(R.string.error_msg));
                                    alertDialogBuilder.setConfirmText(getString(R.string.ok));
                                    alertDialogBuilder.setCancelText(getString(R.string.cancel));
                                    alertDialogBuilder.showCancelButton(true);
                                    alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder dialog) {
                                            finishAffinity();
                                        }
                                    });
                                    alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                        @Override
                                        public void onClick(AlertDialogBuilder dialog) {
                                            checkTruckMatch();
                                            alertDialogBuilder.dismissWithAnimation();
                                        }
                                    });
                                    alertDialogBuilder.show();
                                }
                            }
                        }
                    });
                }
            });
        }

        /**
         * Looks each child view up once when the row is created, so binding only sets text,
         * visibility and listeners.
         */
        class TruckViewHolder extends RecyclerView.ViewHolder {
            TextView vehicleNoText, dateText, postingIdText, contactNoText, contactNameText, addedByNameText, addedByNoText;
            /**
             * unloadingButton is the one field assigned without a cast; the other buttons are cast
             * to Button.
             */
            Button unloadingButton, loadingButton, trackHistoryButton, addDocumentButton, viewDocumentButton, viewLocationButton;
            RelativeLayout cardLayout;
            LinearLayout buttonsLayout;

            public TruckViewHolder(View itemView) {
                super(itemView);
                cardLayout = itemView.findViewById(R.id.card);
                vehicleNoText = (TextView) itemView.findViewById(R.id.vehicleNo);
                dateText = (TextView) itemView.findViewById(R.id.date);
                postingIdText = (TextView) itemView.findViewById(R.id.postingId);
                contactNoText = (TextView) itemView.findViewById(R.id.contactNo);
                contactNameText = (TextView) itemView.findViewById(R.id.contactName);
                addedByNameText = (TextView) itemView.findViewById(R.id.addedByName);
                addedByNoText = (TextView) itemView.findViewById(R.id.addedByNo);
                unloadingButton = itemView.findViewById(R.id.btnSetUnloading);
                loadingButton = (Button) itemView.findViewById(R.id.btnSetLoading);
                trackHistoryButton = (Button) itemView.findViewById(R.id.trackHistory);
                addDocumentButton = (Button) itemView.findViewById(R.id.addDocument);
                viewDocumentButton = (Button) itemView.findViewById(R.id.viewDocument);
                viewLocationButton = (Button) itemView.findViewById(R.id.viewLocation);
                // btnLL is the container whose visibility follows IsTracking in onBindViewHolder.
                buttonsLayout = (LinearLayout) itemView.findViewById(R.id.btnLL);
            }
        }

        @Override
        public int getItemCount() {
            // Counts the shared trucks list, so it drops to zero as soon as the activity clears
            // that list.
            return truckItems.size();
        }
    }

    /**
     * Public and static, as DialogFragment requires for the framework to recreate it with its
     * no-argument constructor; it shares state with the activity only through the static fields.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker opens on today's year, month and day from the device clock.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                    AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);
            DatePicker datePicker = datePickerDialog.getDatePicker();
            // Capping the picker at the current instant means no later day can be chosen.
            datePicker.setMaxDate(c.getTimeInMillis());
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(0);
            cal.set(year, month + 1, day, 0, 0, 0);
            Calendar c = Calendar.getInstance();
            // The time dialog opens at the current hour and minute; the false argument sets
            // 12-hour display.
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                    AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, (timePicker, selectedHourOfDay, selectedMinute) -> updateDateTimeField(month, day, year, timePicker, selectedHourOfDay, selectedMinute), hour, minute, false);
            timePickerDialog.setTitle("Select Time");
            timePickerDialog.show();
        }

        /**
         * month is the picker's zero-based value, so it is written plus one; neither hour nor
         * minute is zero-padded.
         */
        private static void updateDateTimeField(int month, int day, int year, TimePicker timePicker, int selectedHourOfDay, int selectedMinute) {
            // For month 2, day 7, year Y, hour 9 and minute 5 this first writes "3 7 Y 9:5", which
            // the next line copies into selectedDate.
            dateField.setText((month + 1) + " " + day + " " + year + " " + selectedHourOfDay + ":"+ selectedMinute);
            selectedDate = dateField.getText().toString();
            // The field then shows a second, readable form, "Date 7/3/Y Time 9:5" for the same
            // input, while selectedDate keeps the first form.
            dateField.setText("Date " + day + "/" + (month + 1) + "/" + year + " Time " + selectedHourOfDay + ":" + selectedMinute);
        }
    }
}
