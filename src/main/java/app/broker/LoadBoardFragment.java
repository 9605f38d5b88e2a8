/*
 * Shows the logged-in user's posted loads in a pull-to-refresh list, filtered by a status spinner,
 * and opens detail screens from each row. onRefresh turns the spinner position into a status
 * filter, empties the shared list and calls fetchLoadPosts. That method sends a request through
 * Retrofit and, in the callback, parses each returned post into a ShipmentData appended to
 * loadPosts. The nested LoadPostAdapter reads that same list, so clearing or filling loadPosts
 * changes what the RecyclerView shows once it is notified or rebound. The loading flag is set by
 * onRefresh and cleared when a response arrives, so spinner selections and swipes cannot start a
 * second fetch while one is pending.
 */
package app.broker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.AssignTruckDetails;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.navigationviewpagerliveo.ReceivedTruckDetailsSpacial;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import dialog.AlertDialogBuilder;

/**
 * Implements OnRefreshListener so the swipe layout can call onRefresh; onCreateView registers it
 * as the listener.
 */
public class LoadBoardFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * These two are static, so every instance of the fragment shares them. The response callback
     * assigns them, and onRefresh uses them only after that has happened.
     */
    private static RecyclerView loadBoardList;
    private static LoadPostAdapter adapter;
    /**
     * Inflated once in onCreateView; the response callback later looks up the list view inside it.
     */
    View rootView;
    ProgressBar progressBar;
    Toolbar toolbar;
    TextView countText,noCountText;
    LinearLayout countLayout;
    SwipeRefreshLayout swipeRefresh;
    ProgressDialog progressDialog;
    Spinner statusSpinner;
    Context context;

    /**
     * The single list that this fragment fills and the adapter reads by reference. startRefresh
     * and onRefresh clear it, and each parsed post is appended to it.
     */
    List<ShipmentData> loadPosts = new ArrayList<>();
    /**
     * Null sends no status filter; otherwise it holds the spinner position as decimal text, e.g.
     * position 2 becomes "2". fetchLoadPosts copies it into the request.
     */
    String statusFilter = null;
    /**
     * Set to true by onRefresh and back to false only in onResponse. Both the spinner listener and
     * onRefresh check it, so a pending fetch blocks new ones.
     */
    boolean loading = false;

    /**
     * Captured in onCreateView. The network callbacks use it as the context for dialogs, toasts
     * and the adapter, and to call finishAffinity.
     */
    Activity activity = null;

    static {
        // Loads the native library named "native-lib" once, when the class is initialised; if it
        // cannot be found, class initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }


    /**
     * Shows the swipe indicator and empties the list but does not fetch. Fetching starts only
     * through onRefresh, either from a swipe or from a spinner selection.
     */
    private void startRefresh() {
        swipeRefresh.setRefreshing(true);
        loadPosts.clear();
    }

    //Get Posted Load Posts By Login Id
    private void fetchLoadPosts() {
        // The swipe indicator is hidden here because the blocking progress dialog takes over as
        // the busy indicator for the request.
        swipeRefresh.setRefreshing(false);

        // The dialog is created lazily on the first fetch and reused for later fetches and
        // retries. It is non-cancellable, so it stays up until a callback dismisses it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }

        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));

        // The dialog is only shown while the host activity is not finishing. The callbacks dismiss
        // it only if it is actually showing, so both paths stay consistent.
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        // The stored login id is sent both as the login id and as the sender id, and the stored
        // last-login time is passed as the token argument.
        String loginId = AppUtil.prefs.getLoginId();
        String token = AppUtil.prefs.getLastLoginTime();
        String senderId = AppUtil.prefs.getLoginId();
        // Every optional field of the request is null except status, which carries the current
        // statusFilter; that filter is what narrows the returned loads.
        String freightId = null, imageId = null, subscriptionId = null, share = null, value1 = null, value2 = null, value3 = null, status = statusFilter, value4 = null;

        //Forming Request For Api Call
        JsonObject request = new ApiRequestBuilder().buildPostingEditRequest(loginId, token, senderId, freightId, imageId, subscriptionId, share, value1, value2, status, value3, value4);

        //Api Call
        ApiClient.getInstance().create(ApiService.class)
                .request(ConfigForAPIURL.loadPostsOfReceivedTrucksByLoginId, request)
                .enqueue(new Callback<JsonObject>() {
                    // Clears both busy indicators, then chooses a dialog by failure type.
                    // SocketTimeoutException is a subclass of IOException, so the timeout branch
                    // must come before the generic IOException branch or its title would never
                    // show.
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        swipeRefresh.setRefreshing(false);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (t instanceof SocketTimeoutException) {
                            AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                            alertDialog.setTitle("Connection Timeout");
                            alertDialog.setMessage(activity.getString(R.string.error_msg));
                            alertDialog.setPositiveButton(activity.getString(R.string.ok));
                            alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                            alertDialog.setCancelButtonShown(true);
                            // In each of these dialogs the OK button closes every activity in the
                            // task through finishAffinity. The Cancel button fetches again and
                            // then closes the dialog.
                            alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });
                            alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    // The retry calls fetchLoadPosts directly, bypassing
                                    // onRefresh, so it neither clears loadPosts nor changes the
                                    // loading flag.
                                    fetchLoadPosts();
                                    alertDialog.closeDialog();
                                }
                            });
                            alertDialog.show();
                        } else if (t instanceof com.android.volley.NoConnectionError) {
                            AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                            alertDialog.setTitle("Check your internet connection");
                            alertDialog.setMessage(activity.getString(R.string.internet_error_msg));
                            alertDialog.setPositiveButton(activity.getString(R.string.ok));
                            alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                            alertDialog.setCancelButtonShown(true);
                            alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });
                            alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    fetchLoadPosts();
                                    alertDialog.closeDialog();
                                }
                            });
                            alertDialog.show();
                        } else if (t instanceof IOException) {
                            AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                            alertDialog.setTitle("Check your internet connection");
                            alertDialog.setMessage(activity.getString(R.string.internet_error_msg));
                            alertDialog.setPositiveButton(activity.getString(R.string.ok));
                            alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                            alertDialog.setCancelButtonShown(true);
                            alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });
                            alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    fetchLoadPosts();
                                    alertDialog.closeDialog();
                                }
                            });
                            alertDialog.show();
                        } else if (call.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        } else {
                            // The catch-all branch logs the throwable's localised message and also
                            // puts it into the dialog title.
                            System.out.println("Network Error :: " + t.getLocalizedMessage());
                            AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                            alertDialog.setTitle("Network Error : " + t.getLocalizedMessage());
                            alertDialog.setMessage(activity.getString(R.string.error_msg));
                            alertDialog.setPositiveButton(activity.getString(R.string.ok));
                            alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                            alertDialog.setCancelButtonShown(true);
                            alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });
                            alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    fetchLoadPosts();
                                    alertDialog.closeDialog();
                                }
                            });
                            alertDialog.show();
                        }
                    }

                    // Clears the indicators and the loading flag before checking the status code,
                    // so a later refresh is allowed even after an error reply.
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        swipeRefresh.setRefreshing(false);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        loading = false;

                        // Retrofit returns a null body for unsuccessful replies, and the body is
                        // only read inside the 200 branch.
                        JsonObject jsonObject = response.body();
                        if (response.code() == 200) {
                            try {
                                // The reply is turned into a JSONObject, and its flags are checked
                                // in order: IsValid, then IsAuthorisedOwner, then
                                // IsAuthorisedUser. Each failing check surfaces the server's
                                // Message.
                                JSONObject jsonResponse = new ApiRequestBuilder().decryptResponse(jsonObject);
                                if (jsonResponse.getBoolean("IsValid")) {
                                    if (jsonResponse.getBoolean("IsAuthorisedOwner")) {
                                        if (jsonResponse.getBoolean("IsAuthorisedUser")) {
                                            // The header count comes from TotalCount, not from the
                                            // length of LoadPost. For example, 4 shows "(4)" with
                                            // the count layout visible, while 0 hides the count
                                            // layout and shows the no-count text.
                                            int count = jsonResponse.getInt("TotalCount");
                                            if (count != 0) {
                                                countText.setText("(" + count + ")");
                                                countLayout.setVisibility(View.VISIBLE);
                                                noCountText.setVisibility(View.GONE);
                                            } else {
                                                countLayout.setVisibility(View.GONE);
                                                noCountText.setVisibility(View.VISIBLE);
                                            }
                                            // LoadPost arrives as a string holding a JSON array,
                                            // so it is parsed a second time before the loop.
                                            JSONArray postArray = new JSONArray(jsonResponse.getString("LoadPost"));
                                            for (int i = 0; i < postArray.length(); i++) {
                                                JSONObject object = postArray.getJSONObject(i);
                                                ShipmentData shipmentData = new ShipmentData();
                                                shipmentData.id = object.getString("Id");
                                                // Extra pickup names are joined onto FromCity with "
                                                // + ". For example, FromCity "A" with AddNameFrom
                                                // ["B","C"] gives "A + B + C", and an empty array
                                                // leaves FromCity alone.
                                                JSONArray fromCity = new JSONArray(object.getString("AddNameFrom"));
                                                if (fromCity.length() != 0) {
                                                    StringBuilder stringBuilder = new StringBuilder(object.getString("FromCity"));
                                                    for (int j = 0; j < fromCity.length(); j++) {
                                                        stringBuilder.append(" + ");
                                                        stringBuilder.append(fromCity.get(j));
                                                    }
                                                    shipmentData.fromCity = stringBuilder.toString();
                                                } else {
                                                    shipmentData.fromCity = object.getString("FromCity");
                                                }
                                                // Destinations are built the same way, from
                                                // DestinationNames plus the AddNameTo entries.
                                                JSONArray toCity = new JSONArray(object.getString("AddNameTo"));
                                                if (toCity.length() != 0) {
                                                    StringBuilder stringBuilder = new StringBuilder(object.getString("DestinationNames"));
                                                    for (int j = 0; j < toCity.length(); j++) {
                                                        stringBuilder.append(" + ");
                                                        stringBuilder.append(toCity.get(j));
                                                    }
                                                    shipmentData.toCity = stringBuilder.toString();
                                                } else {
                                                    shipmentData.toCity = object.getString("DestinationNames");
                                                }
                                                shipmentData.date = object.getString("Date");
                                                // NoOfTrucks is read twice: as text for noOfTrucks,
                                                // and as an int for requiredTruckCount. The adapter
                                                // uses the int for its truck counts and balance.
                                                shipmentData.noOfTrucks = object.getString("NoOfTrucks");
                                                shipmentData.material = object.getString("Material");
                                                shipmentData.truckType = object.getString("TruckType");
                                                shipmentData.weightValue = object.getString("WeightValue");
                                                shipmentData.postedBy = object.getString("PostedBy");
                                                shipmentData.distance = object.getString("Distance");
                                                shipmentData.addedByName = object.getString("AddedByName");
                                                shipmentData.isSpecial = object.getBoolean("IsSpecial");
                                                shipmentData.loginId = object.getString("LoginId");
                                                shipmentData.timeId = object.getInt("TimeId");
                                                shipmentData.requiredTruckCount = object.getInt("NoOfTrucks");
                                                shipmentData.totalReceivedTrucks = object.getInt("TotalReceivedTrucks");
                                                shipmentData.status = object.getInt("Status");
                                                shipmentData.description = object.getString("Description");
                                                shipmentData.paymentConditions = object.getString("PaymentType");
                                                shipmentData.paymentTypeName = object.getString("PaymentTypeName");

                                                // The quotation is held as text. An empty string, or
                                                // the "null" that getString returns for a JSON null,
                                                // means no quotation, and then hasQuotation and the
                                                // contact fields are left unset.
                                                if (!object.getString("TruckForLoadPostQuotation").isEmpty() && !object.getString("TruckForLoadPostQuotation").equals("null")) {
                                                    shipmentData.hasQuotation = true;
                                                    JSONObject contactNumberObject = new JSONObject(object.getString("TruckForLoadPostQuotation"));
                                                    shipmentData.loadPostFreightId = contactNumberObject.getString("LoadPostFreightId");
                                                    shipmentData.contactNumber = contactNumberObject.getString("ContactNumber");
                                                    shipmentData.contactName = contactNumberObject.getString("ContactName");
                                                    shipmentData.vehicleNumber = contactNumberObject.getString("VehicleNumber");
                                                }
                                                // The first three freight entries fill slots 1 to 3,
                                                // and later entries are ignored. One entry fills
                                                // freight1 and sets freight2 and freight3 to "NA";
                                                // two entries set freight3 to "NA"; an empty array
                                                // sets all three to "NA". Ids and AddedBy for empty
                                                // slots stay unset.
                                                JSONArray freightArray = new JSONArray(object.getString("LoadPostFreights"));
                                                if (freightArray.length() != 0) {
                                                    for (int j = 0; j < freightArray.length(); j++) {
                                                        JSONObject freight = freightArray.getJSONObject(j);
                                                        if (j == 0) {
                                                            shipmentData.freight1 = freight.getString("TotleFreight");
                                                            shipmentData.freightId1 = freight.getString("Id");
                                                            shipmentData.freightAddedBy1 = freight.getString("AddedBy");
                                                            shipmentData.freight2 = "NA";
                                                            shipmentData.freight3 = "NA";
                                                        } else if (j == 1) {
                                                            shipmentData.freight2 = freight.getString("TotleFreight");
                                                            shipmentData.freightId2 = freight.getString("Id");
                                                            shipmentData.freightAddedBy2 = freight.getString("AddedBy");
                                                            shipmentData.freight3 = "NA";
                                                        } else if (j == 2) {
                                                            shipmentData.freight3 = freight.getString("TotleFreight");
                                                            shipmentData.freightId3 = freight.getString("Id");
                                                            shipmentData.freightAddedBy3 = freight.getString("AddedBy");
                                                        }
                                                    }
                                                } else {
                                                    shipmentData.freight1 = "NA";
                                                    shipmentData.freight2 = "NA";
                                                    shipmentData.freight3 = "NA";
                                                }
                                                // After each post is appended, the list view is
                                                // bound to an adapter over the shared loadPosts. The
                                                // static loadBoardList and adapter fields are set
                                                // here, and onRefresh depends on them.
                                                loadPosts.add(shipmentData);
                                                loadBoardList = rootView.findViewById(R.id.loadboardListView);
                                                adapter = new LoadPostAdapter(activity, loadPosts);
                                                loadBoardList.setAdapter(adapter);
                                                loadBoardList.setLayoutManager(new LinearLayoutManager(activity));
                                            }
                                        } else {
                                            Toast.makeText(activity, jsonResponse.getString("Message"), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        // A reply that is not from an authorised owner logs the
                                        // user out, shows the message and closes every activity in
                                        // the task.
                                        AppUtil.logoutUser(activity);
                                        Toast.makeText(activity, jsonResponse.getString("Message"), Toast.LENGTH_SHORT).show();
                                        activity.finishAffinity();
                                    }
                                } else {
                                    Toast.makeText(activity, jsonResponse.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A reply other than 200 puts the HTTP status message and code in the
                            // title, e.g. "Internal Server Error - 500". It offers the same OK
                            // (close task) or Cancel (retry) choice as the failure dialogs.
                            AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                            alertDialog.setTitle(response.message() + " - " + response.code());
                            alertDialog.setMessage(activity.getString(R.string.error_msg));
                            alertDialog.setPositiveButton(activity.getString(R.string.ok));
                            alertDialog.setNegativeButton(activity.getString(R.string.cancel));
                            alertDialog.setCancelButtonShown(true);
                            alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });
                            alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    fetchLoadPosts();
                                    alertDialog.closeDialog();
                                }
                            });
                            alertDialog.show();
                        }
                    }
                });
    }

    /**
     * Stores the attached context; onDetach clears it again.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Inflates the layout and captures the activity. Views and listeners are bound only when
     * AppUtil.setLocale returns true; otherwise the bare view is returned with no refresh or
     * spinner listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.load_board_fragment, container, false);
        activity = getActivity();
        if (AppUtil.setLocale(requireActivity())) {

            activity.setTitle(getString(R.string.assign_truck_detail));
            progressBar = rootView.findViewById(R.id.progress_bar);
            // The toolbar is looked up in the host activity's layout, not in this fragment's view.
            toolbar = getActivity().findViewById(R.id.tool_bar);
            countText = rootView.findViewById(R.id.count);
            countLayout = rootView.findViewById(R.id.an);
            noCountText = rootView.findViewById(R.id.noCount);

            swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
            swipeRefresh.setOnRefreshListener(this);

            // Posted so it runs on the UI thread after the current message is handled. It shows
            // the indicator and clears the list before any fetch begins.
            swipeRefresh.post(() -> startRefresh());

            statusSpinner = rootView.findViewById(R.id.loadStatus);
            // Choosing a status triggers a refresh with the new filter, unless a fetch is still
            // pending.
            statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (!loading)
                        onRefresh();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    /**
     * Maps the spinner position to a filter: position 5 gives null and any other position gives
     * its number as text, e.g. 3 gives "3". It then clears the old rows and fetches.
     */
    @Override
    public void onRefresh() {
        if (!loading) {
            loading = true;
            // Position 5 sends no status filter
            if (statusSpinner.getSelectedItemPosition() == 5) {
                statusFilter = null;
            } else {
                statusFilter = String.valueOf(statusSpinner.getSelectedItemPosition());
            }

            // Clearing the list, dropping recycled row views and notifying the adapter removes the
            // old rows before the new fetch. The adapter cannot be null here, because a non-empty
            // list means the response callback has already bound it.
            if (loadPosts.size() != 0) {
                loadPosts.clear();
                loadBoardList.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            fetchLoadPosts();
        }
    }

    /**
     * Turns each ShipmentData in the shared list into one row and wires that row's taps to the two
     * detail screens.
     */
    private static class LoadPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<ShipmentData> loadPosts;
        private final Context context;

        /**
         * The list is kept by reference, so changes the fragment makes to loadPosts show up after
         * a notify.
         */
        public LoadPostAdapter(Context context, List<ShipmentData> shipmentListDataProfiles) {
            this.context = context;
            this.loadPosts = shipmentListDataProfiles;
        }

        /**
         * Fills one row. A null, empty or "null" description or payment type is shown as "NA".
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            LoadPostViewHolder Viewholder = (LoadPostViewHolder) holder;

            Viewholder.sourceCity.setText(loadPosts.get(position).fromCity);
            Viewholder.destinationCity.setText(loadPosts.get(position).toCity);

            if (loadPosts.get(position).description == null || loadPosts.get(position).description.isEmpty() || loadPosts.get(position).description.equals("null")) {
                Viewholder.description.setText("NA");
            } else {
                Viewholder.description.setText(loadPosts.get(position).description);
            }

            if (loadPosts.get(position).paymentTypeName == null || loadPosts.get(position).paymentTypeName.isEmpty() || loadPosts.get(position).paymentTypeName.equals("null")) {
                Viewholder.paymentConditions.setText("NA");
            } else {
                Viewholder.paymentConditions.setText(loadPosts.get(position).paymentTypeName);
            }

            // Only an exact "T00:00:00" suffix is removed. The rest is parsed as yyyy-MM-dd and
            // shown as dd MMM yyyy; if parsing fails, the raw text is shown instead.
            final String date = loadPosts.get(position).date.replace("T00:00:00", "");

            DateFormat originalFormat;
            DateFormat targetFormat;
            Date d;
            String formattedDate;
            originalFormat = new SimpleDateFormat("yyyy-MM-dd");
            d = null;
            try {
                d = originalFormat.parse(date);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
            targetFormat = new SimpleDateFormat("dd MMM yyyy");
            formattedDate = d != null ? targetFormat.format(d) : date;
            Viewholder.scheduleDate.setText(formattedDate);


            // For status 0, today's date is formatted and parsed back, which drops the time of
            // day, so the comparison works by whole days. A scheduled date before today gives a
            // negative difference and "Pending"; today or later gives "Open", as does a date that
            // could not be parsed.
            if (loadPosts.get(position).status == 0) {

                String sDate1 = new SimpleDateFormat("dd MMM yyyy").format(Calendar.getInstance().getTime());

                Date date1 = null;
                Date scheduledDate = null;
                DateFormat originalFormat1 = new SimpleDateFormat("dd MMM yyyy");
                try {
                    date1 = originalFormat1.parse(sDate1);
                    scheduledDate = originalFormat1.parse(formattedDate);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

                if (scheduledDate != null && daysBetween(date1, scheduledDate) < 0) {
                    Viewholder.loadStatus.setText("Pending");
                } else {
                    Viewholder.loadStatus.setText("Open");
                }
            } else if (loadPosts.get(position).status == 1) {
                Viewholder.loadStatus.setText("FulFilled");
            } else if (loadPosts.get(position).status == 2) {
                Viewholder.loadStatus.setText("Cancel");
            } else if (loadPosts.get(position).status == 3) {
                Viewholder.loadStatus.setText("Assigned");
            }

            Viewholder.materialType.setText(loadPosts.get(position).material);
            Viewholder.truckType.setText(loadPosts.get(position).truckType);
            Viewholder.weight.setText(loadPosts.get(position).weightValue);


            // A count of zero received or required trucks is shown as "NA".
            if (loadPosts.get(position).totalReceivedTrucks == 0) {
                Viewholder.assignedTruck.setText("NA");
            } else {
                Viewholder.assignedTruck.setText(Integer.toString(loadPosts.get(position).totalReceivedTrucks));
            }

            if (loadPosts.get(position).requiredTruckCount == 0) {
                Viewholder.reqTruck.setText("NA");
            } else {
                Viewholder.reqTruck.setText(Integer.toString(loadPosts.get(position).requiredTruckCount));
            }

            // The balance is required minus received. For example, 5 required and 3 received shows
            // "2", and equal counts show "NA". More received than required shows a negative
            // number, e.g. 3 and 5 shows "-2".
            int balanced = Integer.parseInt(String.valueOf(loadPosts.get(position).requiredTruckCount - loadPosts.get(position).totalReceivedTrucks));
            if (balanced == 0) {
                Viewholder.balanceTruck.setText("NA");
            } else {
                Viewholder.balanceTruck.setText(Integer.toString(balanced));
            }

            // timeId is used as an index into the time_data string array, and 0 shows "NA". An id
            // at or beyond the array length throws ArrayIndexOutOfBoundsException.
            if (loadPosts.get(position).timeId == 0) {
                Viewholder.reportingTime.setText("NA");
            } else {
                String[] timeData = context.getResources().getStringArray(R.array.time_data);
                Viewholder.reportingTime.setText(timeData[loadPosts.get(position).timeId]);
            }

            Viewholder.freightOne.setText(loadPosts.get(position).freight1);
            Viewholder.freightTwo.setText(loadPosts.get(position).freight2);
            Viewholder.freightThree.setText(loadPosts.get(position).freight3);

            // Listeners are set again on every bind because row holders are reused, and each one
            // captures the position of its bind. A card tap opens the received-truck screen.
            Viewholder.card.setOnClickListener(view -> openTruckDetails(position, view));
            // The three cheapest quotations open the load's own details: its quotations,
            // transporters and accepted quotations.
            View.OnClickListener loadDetails = view -> openLoadDetails(position);
            Viewholder.freightOne.setOnClickListener(loadDetails);
            Viewholder.freightTwo.setOnClickListener(loadDetails);
            Viewholder.freightThree.setOnClickListener(loadDetails);
        }

        /**
         * There is only one row type, inflated with the context given to the adapter's
         * constructor.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            View view = mInflater.inflate(R.layout.profileexpandableloadadapter, parent, false);
            return new LoadPostViewHolder(view);
        }

        /**
         * Looks each row's views up once per holder. The edit button is hidden on every row.
         */
        static class LoadPostViewHolder extends RecyclerView.ViewHolder {
            TextView sourceCity, destinationCity, scheduleDate, materialType, truckType, weight, freightOne, freightTwo, freightThree, reportingTime, reqTruck, assignedTruck, balanceTruck, description, loadStatus,paymentConditions;
            ProgressBar progressBar;
            RelativeLayout card;
            Button editTruck;

            public LoadPostViewHolder(View itemView) {
                super(itemView);

                sourceCity = itemView.findViewById(R.id.sourceCity);
                destinationCity = itemView.findViewById(R.id.destinationCity);
                scheduleDate = itemView.findViewById(R.id.scheduleDate);
                materialType = itemView.findViewById(R.id.materialType);
                truckType = itemView.findViewById(R.id.truckType);
                weight = itemView.findViewById(R.id.weight);
                freightOne = itemView.findViewById(R.id.l1);
                freightTwo = itemView.findViewById(R.id.l2);
                freightThree = itemView.findViewById(R.id.l3);
                progressBar = itemView.findViewById(R.id.progress_bar);
                card = itemView.findViewById(R.id.card);
                reportingTime = itemView.findViewById(R.id.reportingTime);
                editTruck = itemView.findViewById(R.id.editTruck);

                reqTruck = itemView.findViewById(R.id.reqTruck);
                assignedTruck = itemView.findViewById(R.id.assignedTruck);
                balanceTruck = itemView.findViewById(R.id.balanceTruck);
                description = itemView.findViewById(R.id.description);
                loadStatus = itemView.findViewById(R.id.loadStatus);
                paymentConditions = itemView.findViewById(R.id.lvPaymentConditions);

                editTruck.setVisibility(View.GONE);
            }
        }

        // Difference in milliseconds
        public static long daysBetween(Date startDate, Date endDate) {
            // The caller uses only the sign of this value. For example, midnight yesterday minus
            // midnight today gives -86400000.
            return (endDate.getTime() - startDate.getTime());
        }

        /**
         * The post id is handed over through the shared preferences store, not as an intent extra,
         * and then the received-truck screen is started.
         */
        private void openTruckDetails(int position, View view) {
            AppUtil.prefs.setPostingId(String.valueOf(loadPosts.get(position).id));

            Intent intent = new Intent(context, ReceivedTruckDetailsSpacial.class);
            context.startActivity(intent);
        }

        /**
         * The post id is parsed as an int, which throws NumberFormatException for non-numeric
         * text. The date loses its midnight suffix, and the balance matches the value shown in the
         * row. Extra names are matched by exact string, so their spelling must stay as it is.
         */
        private void openLoadDetails(int position) {
            ShipmentData post = loadPosts.get(position);
            Intent intent = new Intent(context, AssignTruckDetails.class);
            intent.putExtra("LoadPostId_asd", Integer.parseInt(post.id));
            intent.putExtra("StringDate", post.date.replace("T00:00:00", ""));
            intent.putExtra("LoadStatus_asd", post.status);
            intent.putExtra("RequirdTruck_asd", post.requiredTruckCount);
            intent.putExtra("BalanceTruck_asd", post.requiredTruckCount - post.totalReceivedTrucks);
            intent.putExtra("ReportingTime_asd", post.timeId);
            context.startActivity(intent);
        }

        /**
         * Returns the live size of the shared list, so clearing loadPosts and notifying empties
         * the view.
         */
        @Override
        public int getItemCount() {
            return loadPosts.size();
        }

    }
}
