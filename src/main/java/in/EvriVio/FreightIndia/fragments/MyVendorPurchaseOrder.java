/*
 * Shows a vendor's purchase orders in a swipe-to-refresh list and lets the vendor add a new order
 * through a full-width dialog. Every server exchange here follows one pattern: build a request
 * from the stored login id and last login time, post it through the shared ApiClient, turn the
 * body into an org.json object, then branch on IsValid and IsAuthorisedUser, with a retry dialog
 * for non-200 codes and call failures. Rows can open PostaLoad with pre-filled fields, a truck
 * screen or a trip list. The add dialog fills its spinners from the server and reads picked dates
 * from static fields that two nested date picker fragments write.
 */
package in.EvriVio.FreightIndia.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import app.broker.ShipmentData;

import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.Activity.AddTruckForPurchaseOrder;
import in.EvriVio.FreightIndia.Activity.ViewAllTripDetail;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.navigationviewpagerliveo.PostaLoad;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.session.PrefsManager;

/**
 * Acts as both the list screen and its own swipe listener, so a pull on refreshLayout calls
 * onRefresh below. The nested adapter, the add dialog and the network callbacks are inner classes
 * that share this instance's fields: activity, progressDialog, purchaseOrders and the spinner
 * lists.
 */
public class MyVendorPurchaseOrder extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    static {
        // Runs once, when the class is first initialised, before any instance exists; if the
        // library cannot be found, System.loadLibrary throws UnsatisfiedLinkError and the fragment
        // cannot be created at all.
        System.loadLibrary("native-lib");
    }

    /**
     * Static so that the static date picker fragments, which hold no reference to this fragment,
     * can reach it. It is assigned in AddPurchaseOrderDialog.onCreate, so the add dialog must have
     * been shown before either picker writes to it.
     */
    public static EditText fromDateField; // View Component to show the picked date
    public static EditText toDateField; // View Component to show the picked date
    /**
     * Starts at "0", the same id that loadDeliveryPlants puts at index 0 behind the "Select"
     * placeholder. Being static, it keeps the last choice across dialogs and fragment instances
     * until another plant is picked.
     */
    public static String selectedPlantId = "0";
    /**
     * Written by the material spinner listener for every selection, including the placeholder at
     * index 0, which stores "0"; submitPurchaseOrder sends whatever value is held here.
     */
    public static String selectedMaterialId = "0";
    /**
     * Holds the month, day and year separated by spaces and without leading zeros, while the
     * on-screen field shows day/month/year. This spaced form is the one that submitPurchaseOrder
     * sends.
     */
    public static String fromDateText; // Carries the complete date(Day + Month + Year) in Text
    public static String toDateText; // Carries the complete date(Day + Month + Year) in Text
    /**
     * A static long starts at 0, so until a from date is picked the to date picker's minimum date
     * is the epoch and any date in its range can be chosen.
     */
    public static long fromDateMillis; // Picked from date in milliseconds, used as min date of the to date picker

    View rootView;
    TextView noCountText, toDateError, fromDateError;
    LinearLayout contentLayout;
    ProgressBar progressBar;
    Button addButton;
    private RecyclerView recyclerView;
    private PurchaseOrderAdapter adapter;
    /**
     * Parallel lists: the name at index i is shown by the material spinner, and the id at the same
     * index is stored when that row is picked. Index 0 is the placeholder with id "0".
     */
    ArrayList<String> materialIds = new ArrayList<String>();
    ArrayList<String> materialNames = new ArrayList<String>();
    /**
     * Stays null until the first successful plant response builds it; the plant spinner only gets
     * an adapter in that same response, so a selection cannot occur before this list exists.
     */
    ArrayList<String> plantIds = null;
    ArrayList<String> plantNames = null;
    /**
     * Replaced with a fresh dialog on every press of the add button, so each opening reloads
     * materials and plants from the server.
     */
    AddPurchaseOrderDialog addDialog;
    /**
     * Gates the load in onResume: it is set true before the request and set back to false once a
     * 200 response has been parsed, so the next resume loads again.
     */
    boolean isLoaded = false;
    /**
     * The adapter holds this same list object rather than its own copy, so clearing it here and
     * calling notifyDataSetChanged empties the rows on screen.
     */
    List<ShipmentData> purchaseOrders = new ArrayList<ShipmentData>();
    Activity activity = null;
    SwipeRefreshLayout refreshLayout;
    ProgressDialog progressDialog;
    Context context;


    /**
     * Keeps the attach context in a field until onDetach clears it again.
     */
    @Override
    public void onAttach(final Context context) { // Set up context when Fragment is attached
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Inflates the list layout and, only when AppUtil.setLocale returns true, binds the views,
     * wires the add button and the refresh listener, and queues beginRefresh. When it returns
     * false, the view is returned with none of these fields set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.rootView = inflater.inflate(R.layout.manage_purchase_order, container, false);
        activity = getActivity();

        // Every view lookup and listener in this block depends on the boolean returned by
        // AppUtil.setLocale.
        if (AppUtil.setLocale(requireActivity())) {

            activity.setTitle(getString(R.string.my_purchase_order));  // Set the title

            // Created lazily because each request method in this file reads the login id and last
            // login time from AppUtil.prefs.
            if (AppUtil.prefs == null) // Check that the shared object has created and if not, then do so...
                AppUtil.prefs = new PrefsManager(this.activity);

            this.contentLayout = (LinearLayout) rootView.findViewById(R.id.anLL);

            this.noCountText = (TextView) rootView.findViewById(R.id.noCountTxtVw);
            this.addButton = (Button) rootView.findViewById(R.id.add_purchase_order_detail);
            // The add button opens a new AddPurchaseOrderDialog each time it is pressed.
            this.addButton.setOnClickListener(v -> openAddPurchaseOrderDialog(v));

            this.refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipes_refresh_layout);
            // This class is the listener, so a swipe gesture calls onRefresh.
            this.refreshLayout.setOnRefreshListener(this);
            // Posting defers beginRefresh until the layout is attached to a window, so the spinner
            // indicator can start on a laid-out view.
            this.refreshLayout.post(() -> beginRefresh());
        }
        return this.rootView;
    }

    /**
     * Starts the swipe indicator and empties the list; it does not send a request itself, since
     * loading starts from onResume and onRefresh.
     */
    private void beginRefresh() {
        refreshLayout.setRefreshing(true);
        purchaseOrders.clear();
    }

    /**
     * Builds and shows the add dialog, then widens its window to the full screen width while
     * keeping the height sized to its content.
     */
    private void openAddPurchaseOrderDialog(View v) {  // Open the AddPurchaseOrderDialog to add Purchase Order Data
        addDialog = new AddPurchaseOrderDialog(activity);
        addDialog.setTitle("Forgot Password");
        addDialog.show();
        // The layout parameters are copied from the live window and written back after show(),
        // once the dialog's onCreate has set its content view.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = addDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }


    /**
     * Clears the context field, paired with the assignment in onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    /**
     * Loads only while isLoaded is false, so returning to this fragment reloads data unless a
     * previous load has not reached its reset yet. super.onResume runs after the load has been
     * started.
     */
    @Override
    public void onResume() {
        if (!isLoaded) {
            isLoaded = true;
            // purchaseOrders only gains items inside the response loop that also creates
            // recyclerView and adapter, so a non-empty list means both are non-null and safe to
            // use here.
            if (purchaseOrders.size() != 0) {
                // Clear the list
                this.purchaseOrders.clear();
                this.recyclerView.getRecycledViewPool().clear();
                this.adapter.notifyDataSetChanged();
            }
            // Sends the request; rows are rebuilt only when the response arrives.
            loadPurchaseOrders();
        }
        super.onResume();
    }

    /**
     * Fetches every purchase order for the logged-in account and rebuilds the list. It shows a
     * blocking progress dialog, posts the request, and on a valid, authorised 200 response turns
     * each element of PurchaseOrder into a ShipmentData row; other outcomes end in a toast, a
     * logout or a retry dialog whose retry calls this method again.
     */
    private void loadPurchaseOrders() {
        // Stops the swipe indicator at once, because the modal progress dialog takes over as the
        // loading cue.
        this.refreshLayout.setRefreshing(false);
        // Create a progress bar to display while the call load
        if (this.progressDialog == null)
            this.progressDialog = new ProgressDialog(this.activity);
        // Not cancelable, so the user cannot dismiss the wait dialog while the request is in
        // flight; only the callbacks dismiss it.
        this.progressDialog.setCancelable(false);
        this.progressDialog.setMessage(this.getString(R.string.please_wait_colon));

        // Showing a dialog on a finishing activity is refused by the window manager, so the show
        // is skipped in that case. requireActivity throws if the fragment is no longer attached.
        if (!requireActivity().isFinishing()) {
            this.progressDialog.show();
        }

        // Build the encrypted request
        String mobileNumber = AppUtil.prefs.getLoginId();
        // Both values come from stored session preferences and are passed as the first two
        // arguments of every request builder in this file.
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        // The third argument is null for this list request.
        JsonObject encryptedRequest = new ApiRequestBuilder().buildPurchaseOrderIdRequest(
                mobileNumber,
                lastLoginTime, null);

        // The endpoint path is taken from ConfigForAPIURL and the same post method is used for
        // each call in this file.
        Call<JsonObject> dataRequest = ApiClient.getInstance().create(ApiService.class).post(
                ConfigForAPIURL.vendorPurchaseOrderByLoginId,
                encryptedRequest
        );

        // enqueue runs the call off the main thread; with Retrofit on Android the callbacks are
        // delivered on the main thread, so the views can be changed directly inside them.
        dataRequest.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Hide refreshing indicator
                refreshLayout.setRefreshing(false);
                // Dismiss the progress bar
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                // Retrofit gives a null body for non-2xx responses; it is read here but only used
                // inside the 200 branch.
                JsonObject encryptedResponse = response.body();

                // Only 200 counts as success; any other code, including other 2xx codes, goes to
                // the retry dialog.
                if (response.code() == 200) {
                    try {
                        // Turns the Gson body into an org.json object; every later lookup uses
                        // org.json getters, which throw JSONException on a missing key.
                        JSONObject jsonResponse = new ApiRequestBuilder().decryptResponse(encryptedResponse);

                        // IsValid false leads to a long toast of Message; IsAuthorisedUser false
                        // logs the user out and closes the task.
                        if (jsonResponse.getBoolean("IsValid")) {
                            if (jsonResponse.getBoolean("IsAuthorisedUser")) {

                                // PurchaseOrder is read as text and parsed again; org.json's
                                // getString returns the array's text form, so this also works when
                                // the server sends a real array.
                                JSONArray purchaseOrdersArray = new JSONArray(jsonResponse.getString("PurchaseOrder"));

                                // The empty-state text is shown only when the array has no
                                // elements.
                                if (purchaseOrdersArray.length() != 0)
                                    noCountText.setVisibility(View.GONE);
                                else
                                    noCountText.setVisibility(View.VISIBLE);

                                // Each element is copied into a new ShipmentData in server order,
                                // so the row position equals the array index.
                                for (int i = 0; i < purchaseOrdersArray.length(); i++) {

                                    JSONObject purchaseOrderJSONData = purchaseOrdersArray.getJSONObject(i);

                                    ShipmentData data = new ShipmentData();
                                    // Set data in object
                                    data.countValue022 = purchaseOrderJSONData.getInt("Id");
                                    // getString on a JSON null gives the four-letter text "null",
                                    // which is why the adapter tests for that text as well as for
                                    // null and empty.
                                    data.mobileNo = purchaseOrderJSONData.getString("MobileNo");
                                    data.poNumber = purchaseOrderJSONData.getString("PONumber");
                                    data.companyName = purchaseOrderJSONData.getString("CompanyName");
                                    data.material = purchaseOrderJSONData.getString("Material");
                                    data.materialId = purchaseOrderJSONData.getInt("MaterialId");
                                    data.totalQuantity = purchaseOrderJSONData.getString("TotalQuantity");
                                    data.poDurationFrom = purchaseOrderJSONData.getString("PODurationFrom");
                                    data.poDurationTo = purchaseOrderJSONData.getString("PODurationTo");
                                    data.plantName = purchaseOrderJSONData.getString("PlantName");
                                    data.description = purchaseOrderJSONData.getString("Description");
                                    data.dispatchWeightQuantity = purchaseOrderJSONData.getString("DispatchWeightQuantity");
                                    data.dispatchWeightRemaining = purchaseOrderJSONData.getString("DispatchWeightRemaining");
                                    // Add the data to the list
                                    purchaseOrders.add(data);

                                    // Looks up the list view and attaches a new adapter over the
                                    // shared purchaseOrders list on every pass through this loop.
                                    recyclerView = (RecyclerView) rootView.findViewById(R.id.purchase_order_detail_listView);
                                    adapter = new PurchaseOrderAdapter(activity, purchaseOrders);
                                    recyclerView.setAdapter(adapter);
                                    recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                                }
                            } else {
                                // Logout the user from the current session and kill the app
                                AppUtil.logoutUser(activity);
                                // Show message to user
                                Toast.makeText(activity, jsonResponse.getString("Message"), Toast.LENGTH_SHORT).show();
                                // finishAffinity closes this activity and those below it in the
                                // same task, after logoutUser has ended the session.
                                activity.finishAffinity();
                            }
                        } else {
                            // Show message to user
                            Toast.makeText(activity, jsonResponse.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                        // Reached for both IsValid outcomes, so the next onResume loads again; a
                        // JSONException skips this line and leaves isLoaded true.
                        isLoaded = false;
                    } catch (JSONException e) {
                        // A JSONException leaves any rows already added in place and the list
                        // partly filled.
                        e.printStackTrace();
                    }

                } else {
                    // Create the object of Dialog
                    Dialog retryDialog = new Dialog(activity);
                    // The no-title feature must be requested before setContentView, which is why
                    // it comes first.
                    retryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    retryDialog.setContentView(R.layout.dialog_demo);

                    TextView diagInfo = retryDialog.findViewById(R.id.dialog_info);
                    TextView diagHead = retryDialog.findViewById(R.id.header);

                    // Shows the HTTP reason phrase and code, for example "Internal Server Error -
                    // 500".
                    diagHead.setText(response.message() + " - " + response.code());
                    diagInfo.setText(getString(R.string.error_msg));

                    Button ok = retryDialog.findViewById(R.id.dialog_ok);
                    // Ok retries the same load; cancel closes the whole task through finishApp.
                    ok.setOnClickListener(v -> retryLoad(retryDialog, v));

                    Button cancel = retryDialog.findViewById(R.id.dialog_cancel);
                    // Close the app when cancel is clicked
                    cancel.setOnClickListener(v -> finishApp(v));

                    // With both flags off, tapping outside or pressing back does not close the
                    // dialog, so one of its two buttons must be used.
                    retryDialog.setCanceledOnTouchOutside(false);
                    retryDialog.setCancelable(false);
                    retryDialog.show();
                }
            }

            // Starts a fresh request before dismissing, so the progress dialog of the new load is
            // already showing when this dialog goes away.
            private void retryLoad(Dialog retryDialog, View v) {
                // Reload the data
                loadPurchaseOrders();
                // Dismiss the dialog box
                retryDialog.dismiss();
            }

            // Called when no HTTP response arrived at all. The stages are cleared first, then the
            // throwable's type picks the retry dialog's title and message.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                refreshLayout.setRefreshing(false);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                // SocketTimeoutException is itself an IOException, so it must be tested before the
                // IOException branch or it would get the generic connection message.
                if (t instanceof SocketTimeoutException) {
                    // retry dialog box
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Connection Timeout");
                    builder.setMessage(getString(R.string.error_msg));
                    builder.setPositiveText(getString(R.string.ok));
                    builder.setNegativeText(getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // Starts the next request before dismissing, the same order as
                            // retryLoad above.
                            loadPurchaseOrders();
                            builder.dismissDialog();
                        }
                    });
                    builder.show();

                } else if (t instanceof com.android.volley.NoConnectionError) {
                    // retry dialog box
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    // Gets the same title and message as the IOException branch below.
                    builder.setTitleText("Check your internet connection");
                    builder.setMessage(getString(R.string.internet_error_msg));
                    builder.setPositiveText(getString(R.string.ok));
                    builder.setNegativeText(getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadPurchaseOrders();
                            builder.dismissDialog();
                        }
                    });
                    builder.show();

                } else if (t instanceof IOException) {
                    // retry dialog box
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    // Any other IOException, such as a failed connection or an unknown host, gets
                    // the internet connection message.
                    builder.setTitleText("Check your internet connection");
                    builder.setMessage(getString(R.string.internet_error_msg));
                    builder.setPositiveText(getString(R.string.ok));
                    builder.setNegativeText(getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadPurchaseOrders();
                            builder.dismissDialog();
                        }
                    });
                    builder.show();

                } else if (call.isCanceled()) {
                    // A cancelled call shows no dialog; only a line is printed.
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // The throwable's localised message is printed and also placed in the dialog
                    // title.
                    System.out.println("Network Error :: " + t.getLocalizedMessage());

                    // retry dialog box
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                    builder.setMessage(getString(R.string.error_msg));
                    builder.setPositiveText(getString(R.string.ok));
                    builder.setNegativeText(getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadPurchaseOrders();
                            builder.dismissDialog();
                        }
                    });
                    builder.show();
                }
            }

            // Used by the cancel button of the non-200 dialog; closes every activity in this task.
            private void finishApp(View v) {
                activity.finishAffinity();
            }
        });
    }

    /**
     * Asks the server for the city and material details of one purchase order, then opens
     * PostaLoad with those details pre-filled. purchaseId is the row's order id and
     * balanceQuantity the row's remaining weight text; both are kept for retries.
     */
    final void openPostaLoad(int purchaseId, String balanceQuantity) {
        // Create a progress bar to display while the call load
        if (this.progressDialog == null)
            this.progressDialog = new ProgressDialog(activity);
        // Reuses the same progress dialog field as the list load, so whichever request finishes
        // first dismisses it.
        this.progressDialog.setCancelable(false);
        this.progressDialog.setMessage(this.getString(R.string.please_wait_colon));

        if (!requireActivity().isFinishing()) {
            this.progressDialog.show();
        }

        // Build the encrypted request
        String mobileNumber = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        // Unlike the list request, this one carries the order id as its third argument.
        JsonObject encryptedRequest = new ApiRequestBuilder().buildPurchaseOrderRequest(
                mobileNumber,
                lastLoginTime, purchaseId);

        Call<JsonObject> dataRequest = ApiClient.getInstance().create(ApiService.class).post(
                ConfigForAPIURL.loadPostAutoFillDeatail,
                encryptedRequest
        );

        dataRequest.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Dismiss the progress bar
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                // Null for non-2xx codes; only used when the code is 200.
                JsonObject encryptedResponse = response.body();

                if (response.code() == 200) {
                    try {
                        JSONObject jsonResponse = new ApiRequestBuilder().decryptResponse(encryptedResponse);

                        if (jsonResponse.getBoolean("IsValid")) {
                            if (jsonResponse.getBoolean("IsAuthorisedUser")) {

                                // Both values are read as text and parsed into their own objects;
                                // a missing key throws JSONException and no screen is opened.
                                JSONObject cityObject = new JSONObject(jsonResponse.getString("CityDetail"));
                                JSONObject materialDetailObject = new JSONObject(jsonResponse.getString("MaterialDetail"));

                                Bundle bundle = new Bundle();
                                // Set Data
                                bundle.putString("FromCity", cityObject.getString("City"));
                                // The from city comes from CityDetail, while the destination and
                                // material come from MaterialDetail.
                                bundle.putString("FromCityId", cityObject.getString("CityId"));
                                bundle.putString("ToCity", materialDetailObject.getString("Destination"));
                                bundle.putString("ToCityId", materialDetailObject.getString("DestinationId"));
                                bundle.putString("Material", materialDetailObject.getString("MaterialName"));
                                bundle.putString("MaterialId", materialDetailObject.getString("MaterialId"));
                                // Passed through as the row's raw text, so a value like "12.5"
                                // reaches PostaLoad unchanged.
                                bundle.putString("BalanceQuantity", balanceQuantity);
                                // Converted to text so every argument in the bundle is a string.
                                bundle.putString("PurchaseId", String.valueOf(purchaseId));

                                // Creating a fragment object
                                Fragment rFragment = new PostaLoad();

                                // Store the Bundle in Fragment
                                rFragment.setArguments(bundle);
                                // Replacing content_frame swaps this fragment out of the
                                // activity's main container, and the back stack entry lets the
                                // back button bring it back.
                                FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.content_frame, rFragment);
                                ft.addToBackStack(null);
                                // commit is asynchronous; the transaction runs on a later
                                // main-thread pass.
                                ft.commit();

                            } else {
                                // Logout the user from the current session and kill the app
                                AppUtil.logoutUser(activity);
                                // Show message to user
                                Toast.makeText(activity, jsonResponse.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }

                        } else {
                            // Show message to user
                            Toast.makeText(activity, jsonResponse.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // On a parse error no screen opens and no message is shown; only the stack
                        // trace is printed.
                        e.printStackTrace();
                    }

                } else {
                    // Create the object of Dialog
                    Dialog retryDialog = new Dialog(activity);
                    retryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    retryDialog.setContentView(R.layout.dialog_demo);

                    TextView diagInfo = retryDialog.findViewById(R.id.dialog_info);
                    TextView diagHead = retryDialog.findViewById(R.id.header);

                    diagHead.setText(response.message() + " - " + response.code());
                    diagInfo.setText(getString(R.string.error_msg));

                    Button ok = retryDialog.findViewById(R.id.dialog_ok);
                    // The lambda captures purchaseId and balanceQuantity so the retry repeats
                    // exactly the same request.
                    ok.setOnClickListener(v -> retryOpenPostaLoad(purchaseId, balanceQuantity, retryDialog, v));

                    Button cancel = retryDialog.findViewById(R.id.dialog_cancel);
                    // Close the app when cancel is clicked
                    cancel.setOnClickListener(v -> closeApp(v));

                    retryDialog.setCanceledOnTouchOutside(false);
                    retryDialog.setCancelable(false);
                    retryDialog.show();
                }
            }

            // Starts the same request again, then closes the dialog.
            private void retryOpenPostaLoad(int purchaseId, String balanceQuantity, Dialog retryDialog, View v) {
                // Reload the data
                openPostaLoad(purchaseId, balanceQuantity);
                // Dismiss the dialog box
                retryDialog.dismiss();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // There is no swipe indicator for this request, so only the progress dialog is
                // closed.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                // Timeout is checked before IOException because it is a subclass of it.
                if (t instanceof SocketTimeoutException) {
                    // retry dialog box
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Connection Timeout");
                    builder.setMessage(getString(R.string.error_msg));
                    builder.setPositiveText(getString(R.string.ok));
                    builder.setNegativeText(getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // The retry keeps the original order id and balance.
                            openPostaLoad(purchaseId, balanceQuantity);
                            builder.dismissDialog();
                        }
                    });
                    builder.show();

                } else if (t instanceof com.android.volley.NoConnectionError) {
                    // retry dialog box
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setMessage(getString(R.string.internet_error_msg));
                    builder.setPositiveText(getString(R.string.ok));
                    builder.setNegativeText(getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            openPostaLoad(purchaseId, balanceQuantity);
                            builder.dismissDialog();
                        }
                    });
                    builder.show();

                } else if (t instanceof IOException) {
                    // retry dialog box
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setMessage(getString(R.string.internet_error_msg));
                    builder.setPositiveText(getString(R.string.ok));
                    builder.setNegativeText(getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            openPostaLoad(purchaseId, balanceQuantity);
                            builder.dismissDialog();
                        }
                    });
                    builder.show();

                } else if (call.isCanceled()) {
                    // A cancelled call shows no dialog.
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());

                    // retry dialog box
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                    builder.setMessage(getString(R.string.error_msg));
                    builder.setPositiveText(getString(R.string.ok));
                    builder.setNegativeText(getString(R.string.cancel));
                    builder.showCancelButton(true);
                    builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            openPostaLoad(purchaseId, balanceQuantity);
                            builder.dismissDialog();
                        }
                    });
                    builder.show();
                }
            }

            // Used by the cancel button of the non-200 dialog to close the task.
            private void closeApp(View v) {
                activity.finishAffinity();
            }
        });
    }

    /**
     * Runs on a swipe and after a successful save from the add dialog; empties the list on screen,
     * then loads it again from the server.
     */
    @Override
    public void onRefresh() {
        // A non-empty list implies the adapter exists, since rows are only added in the loop that
        // creates it.
        if (this.purchaseOrders.size() != 0) {
            // Clear the list
            this.purchaseOrders.clear();
            // Dropping pooled view holders keeps old rows from being reused with stale content
            // after the clear.
            this.recyclerView.getRecycledViewPool().clear();
            this.adapter.notifyDataSetChanged();
        }
        // Called even when the list was already empty, so a swipe on an empty screen still asks
        // the server again.
        loadPurchaseOrders();
    }

    /**
     * Binds each ShipmentData to a card showing the order's fields, with fallbacks for missing
     * values, and wires the card's three buttons.
     */
    private class PurchaseOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * This is the fragment's purchaseOrders list itself, so changes made there show here after
         * notifyDataSetChanged.
         */
        List<ShipmentData> items;
        private final Context context;

        /**
         * The context is only used to get a LayoutInflater for new rows.
         */
        public PurchaseOrderAdapter(Context context, List<ShipmentData> list) {
            this.context = context;
            this.items = list;
        }

        /**
         * Fills each text view from the item at this position. A field that is null, empty or the
         * text "null" shows "NA", except the dispatched and balance weights, which show "0".
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder only creates PurchaseOrderViewHolder, so this cast always holds.
            PurchaseOrderViewHolder purchaseVH = (PurchaseOrderViewHolder) holder;

            // Binding values to the corresponding view component
            purchaseVH.poIdText.setText("PO000" + this.items.get(position).countValue022);
            // The three-part test covers a Java null, an empty string and the literal "null" that
            // org.json returns for a JSON null.
            if (this.items.get(position).mobileNo != null && !this.items.get(position).mobileNo.isEmpty() && !this.items.get(position).mobileNo.equals("null")) {
                purchaseVH.vendorMobileText.setText(this.items.get(position).mobileNo);
            } else
                purchaseVH.vendorMobileText.setText("NA");

            if (this.items.get(position).companyName != null && !this.items.get(position).companyName.isEmpty() && !this.items.get(position).companyName.equals("null")) {
                purchaseVH.companyNameText.setText(this.items.get(position).companyName);
            } else
                purchaseVH.companyNameText.setText("NA");

            if (this.items.get(position).material != null && !this.items.get(position).material.isEmpty() && !this.items.get(position).material.equals("null")) {
                purchaseVH.materialText.setText(this.items.get(position).material);
            } else
                purchaseVH.materialText.setText("NA");

            if (this.items.get(position).totalQuantity != null && !this.items.get(position).totalQuantity.isEmpty() && !this.items.get(position).totalQuantity.equals("null")) {
                // Appends the unit, so "25" shows as "25 MT"; the "NA" fallback has no unit.
                purchaseVH.totalQuantityText.setText(this.items.get(position).totalQuantity + " MT");
            } else
                purchaseVH.totalQuantityText.setText("NA");

            if (this.items.get(position).plantName != null && !this.items.get(position).plantName.isEmpty() && !this.items.get(position).plantName.equals("null")) {
                purchaseVH.plantNameText.setText(this.items.get(position).plantName);
            } else
                purchaseVH.plantNameText.setText("NA");

            if (this.items.get(position).description != null && !this.items.get(position).description.isEmpty() && !this.items.get(position).description.equals("null")) {
                purchaseVH.descriptionText.setText(this.items.get(position).description);
            } else
                purchaseVH.descriptionText.setText("NA");

            if (this.items.get(position).dispatchWeightQuantity != null && !this.items.get(position).dispatchWeightQuantity.isEmpty() && !this.items.get(position).dispatchWeightQuantity.equals("null")) {
                // The fallback is a bare "0" without the MT suffix.
                purchaseVH.dispatchedText.setText(this.items.get(position).dispatchWeightQuantity + " MT");
            } else
                purchaseVH.dispatchedText.setText("0");

            if (this.items.get(position).dispatchWeightRemaining != null && !this.items.get(position).dispatchWeightRemaining.isEmpty() && !this.items.get(position).dispatchWeightRemaining.equals("null")) {
                // The balance shown here is the same text that onAssignTruckClick and
                // onAddTruckClick parse.
                purchaseVH.balanceText.setText(this.items.get(position).dispatchWeightRemaining + " MT");
            } else
                purchaseVH.balanceText.setText("0");

            if (this.items.get(position).poNumber != null && !this.items.get(position).poNumber.isEmpty() && !this.items.get(position).poNumber.equals("null")) {
                // The server's PO number, shown apart from the id-based label at the top of the
                // card.
                purchaseVH.poNumberText.setText(this.items.get(position).poNumber);
            } else
                purchaseVH.poNumberText.setText("NA");

            // Stays null if parsing fails, which then selects the "NA" text below.
            Date dateFrom = null;
            if (this.items.get(position).poDurationFrom != null && !this.items.get(position).poDurationFrom.isEmpty() && !this.items.get(position).poDurationFrom.equals("null")) {

                // Removes a midnight time suffix, so text like "yyyy-MM-ddT00:00:00" becomes just
                // its date part before parsing.
                String newDate = this.items.get(position).poDurationFrom.replace("T00:00:00", "");

                // SimpleDateFormat is not thread-safe, so a new one per bind is created on the
                // main thread.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    // DateFormat.parse(String) reads from the start and ignores text after the
                    // date, so a different time suffix would still parse.
                    dateFrom = sdf.parse(newDate);
                } catch (ParseException parseException) {
                    parseException.printStackTrace();
                }
                SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMM yyyy");
                // Output uses a two-digit day and a short month name in the device's default
                // locale, followed by the four-digit year.
                purchaseVH.fromDateText.setText(dateFrom != null ? displayFormat.format(dateFrom) : "NA");

            } else
                purchaseVH.fromDateText.setText("NA");

            Date dateTo = null;
            // Same steps as the from date: strip the midnight suffix, parse as yyyy-MM-dd, show as
            // dd MMM yyyy or "NA".
            if (this.items.get(position).poDurationTo != null && !this.items.get(position).poDurationTo.isEmpty() && !this.items.get(position).poDurationTo.equals("null")) {

                String newDate = this.items.get(position).poDurationTo.replace("T00:00:00", "");

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    dateTo = sdf.parse(newDate);
                } catch (ParseException parseException) {
                    parseException.printStackTrace();
                }
                SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMM yyyy");
                purchaseVH.toDateText.setText(dateTo != null ? displayFormat.format(dateTo) : "NA");

            } else
                purchaseVH.toDateText.setText("NA");

            // Each lambda captures the position at bind time, so a click uses the row that was
            // bound, not a later one.
            purchaseVH.assignTruckButton.setOnClickListener(v -> onAssignTruckClick(position, v));

            purchaseVH.addTruckButton.setOnClickListener(v -> onAddTruckClick(position, v));

            purchaseVH.viewTripsButton.setOnClickListener(v -> onViewTripsClick(position, v));
        }

        /**
         * Turns a balance text into a number, treating null and non-numeric text (including the
         * text "null") as 0, so "12.5" gives 12.5 and "null" gives 0.
         */
        private double parseRemaining(String value) {
            try {
                return Double.parseDouble(value);
            } catch (NumberFormatException | NullPointerException e) {
                return 0;
            }
        }

        /**
         * Opens PostaLoad for this row only when its remaining weight parses to a positive number;
         * the row's order id and raw balance text are passed on.
         */
        private void onAssignTruckClick(int position, View v) {
            // A missing or unreadable balance counts as zero. A zero or negative
            // balance shows the not-allowed toast instead of opening PostaLoad.
            if (parseRemaining(this.items.get(position).dispatchWeightRemaining) > 0) {
                // Open the PostaLoad screen
                openPostaLoad(this.items.get(position).countValue022, this.items.get(position).dispatchWeightRemaining);
            } else {
                Toast.makeText(activity, getString(R.string.not_allowed_to_fulfilled_requirements), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Opens the add truck screen for a row whose remaining weight parses above zero, passing
         * the order id, the balance and the material id; otherwise shows the same not-allowed
         * toast as assigning.
         */
        private void onAddTruckClick(int position, View v) {
            if (parseRemaining(this.items.get(position).dispatchWeightRemaining) > 0) {
                // Open the AddTruckForPurchaseOrder activity
                Intent addTruck = new Intent(activity, AddTruckForPurchaseOrder.class);
                addTruck.putExtra("POId", this.items.get(position).countValue022);
                // The cast drops the fraction, so a balance of 12.5 is sent as 12, and a balance
                // of 0.4 passes the check above yet is sent as 0.
                addTruck.putExtra("BalanceQuantity", (int) parseRemaining(this.items.get(position).dispatchWeightRemaining));
                // materialId was read with getInt, so it is sent as an int extra.
                addTruck.putExtra("MaterialId", this.items.get(position).materialId);
                startActivity(addTruck);
            } else {
                Toast.makeText(activity, getString(R.string.not_allowed_to_fulfilled_requirements), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Opens the trip list for this order with no balance check, so orders with nothing left
         * can still be viewed.
         */
        private void onViewTripsClick(int position, View v) {
            Intent i = new Intent(activity, ViewAllTripDetail.class);
            // Sent as text here, while onAddTruckClick sends the same id as an int under the same
            // POId key.
            i.putExtra("POId", String.valueOf(this.items.get(position).countValue022));
            startActivity(i);
        }

        /**
         * Every row uses the expandable_purchase_order layout; the view type is not read.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemLayoutView = LayoutInflater.from(this.context).inflate(R.layout.expandable_purchase_order, parent, false);
            return new PurchaseOrderViewHolder(itemLayoutView);
        }

        /**
         * Reads the shared list's size on each call, so it reflects clears made by the fragment.
         */
        @Override
        public int getItemCount() {
            return this.items.size();
        }

        /**
         * Holds the card's views, looked up once per created holder so binding does not search the
         * view tree again.
         */
        class PurchaseOrderViewHolder extends RecyclerView.ViewHolder {
            // Create the instance of UI components of the view
            Button addTruckButton;
            Button assignTruckButton;
            Button viewTripsButton;
            RelativeLayout cardLayout;
            TextView poIdText, vendorMobileText, companyNameText, materialText, plantNameText, totalQuantityText,
                    dispatchedText, balanceText, poNumberText, fromDateText, toDateText, descriptionText;


            /**
             * Each id must exist in expandable_purchase_order or the matching field stays null and
             * binding throws.
             */
            public PurchaseOrderViewHolder(View view) {
                super(view);

                this.poIdText = (TextView) view.findViewById(R.id.po_id_text);
                this.vendorMobileText = (TextView) view.findViewById(R.id.vendor_mobile_number_text);
                this.companyNameText = (TextView) view.findViewById(R.id.company_name_text);
                this.materialText = (TextView) view.findViewById(R.id.material_text);
                this.totalQuantityText = (TextView) view.findViewById(R.id.total_quantity_text);
                this.dispatchedText = (TextView) view.findViewById(R.id.dispatched_quantity_text);
                this.balanceText = (TextView) view.findViewById(R.id.balance_quantity_text);
                this.fromDateText = (TextView) view.findViewById(R.id.po_duration_from_text);
                this.toDateText = (TextView) view.findViewById(R.id.po_duration_to_text);
                this.plantNameText = (TextView) view.findViewById(R.id.plant_name_text);
                this.descriptionText = (TextView) view.findViewById(R.id.description_text);
                this.poNumberText = (TextView) view.findViewById(R.id.po_number_text);
                this.addTruckButton = (Button) view.findViewById(R.id.btnAddTruck);
                this.assignTruckButton = (Button) view.findViewById(R.id.po_assign_truck);
                this.viewTripsButton = (Button) view.findViewById(R.id.view_all_trip_detail);
                this.cardLayout = (RelativeLayout) view.findViewById(R.id.card);

            }
        }
    }

    /**
     * Shows the from date picker through the framework FragmentManager, which the android.app
     * DialogFragment needs; the picker writes its result into the static fields.
     */
    private void showFromDatePicker() {
        // Instantiate the FromDatePickerFragment
        DialogFragment date = new FromDatePickerFragment();
        // Show the Date Picker
        date.show(activity.getFragmentManager(), "Date Picker");
    }

    /**
     * Shows the to date picker, whose minimum date is whatever fromDateMillis holds at that
     * moment.
     */
    private void showToDatePicker() {
        // Instantiate the toDatePickerFragment
        DialogFragment date = new ToDatePickerFragment();
        // Show the Date Picker
        date.show(activity.getFragmentManager(), "Date Picker");
    }

    /**
     * Collects a new purchase order: it loads materials and plants into spinners, fills plant
     * address details on selection, checks every field in validateForm, and only then sends the
     * order. A successful save refreshes the fragment's list and closes the dialog.
     */
    private class AddPurchaseOrderDialog extends Dialog {


        Button submitButton, cancelButton;
        TextView stateText, districtText, cityText, areaText,
                plantErrorText, materialErrorText;
        MaterialEditText vendorMobileEdit, companyNameEdit, quantityEdit, poNumberEdit, descriptionEdit;
        Spinner plantSpinner, materialSpinner;
        /**
         * The dialog keeps its own context, separate from the fragment's context field.
         */
        Context context;

        /**
         * Only stores the context; views are created in onCreate, which runs when show() is first
         * called.
         */
        public AddPurchaseOrderDialog(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Binds the form, fills the vendor mobile field, wires listeners, and starts the material
         * and plant loads; the spinners stay empty until those responses arrive.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The no-title feature has to be requested before setContentView.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.setContentView(R.layout.add_purchase_order);

            // Create the instance of Plant Detail component
            this.stateText = (TextView) this.findViewById(R.id.state_name_text);
            // These four text views only change when loadPlantDetails returns data for a picked
            // plant.
            this.districtText = (TextView) this.findViewById(R.id.district_name_text);
            this.cityText = (TextView) this.findViewById(R.id.city_name_text);
            this.areaText = (TextView) this.findViewById(R.id.area_name_text);

            // Create the instance of Material Components
            this.plantSpinner = (Spinner) this.findViewById(R.id.delivery_plant_spinner);
            // Error texts start hidden by layout and are shown by validateForm, and hidden again
            // when a valid item is picked.
            this.plantErrorText = (TextView) this.findViewById(R.id.delivery_plant_error);

            this.materialSpinner = (Spinner) this.findViewById(R.id.material_spinner);
            this.materialErrorText = (TextView) this.findViewById(R.id.material_error);

            // Create the instance of PO Data components
            this.vendorMobileEdit = (MaterialEditText) this.findViewById(R.id.vendor_mobileNumber_edit);
            this.companyNameEdit = (MaterialEditText) this.findViewById(R.id.companyNameEdit);
            this.quantityEdit = (MaterialEditText) this.findViewById(R.id.total_quantity_edit);
            this.descriptionEdit = (MaterialEditText) this.findViewById(R.id.purchase_order_description);
            this.poNumberEdit = (MaterialEditText) this.findViewById(R.id.po_number_edit);

            // Set the value by default
            String mobileNumber = AppUtil.prefs.getMobileNo();
            // The vendor mobile field is filled from the stored mobile number and then disabled,
            // so the submitted value is this stored number.
            this.vendorMobileEdit.setText(mobileNumber);
            // The colour is set after disabling so the value stays readable instead of taking the
            // greyed disabled style.
            this.vendorMobileEdit.setEnabled(false);
            this.vendorMobileEdit.setTextColor(Color.BLACK);

            // Create the instance of duration components
            MyVendorPurchaseOrder.fromDateField = (EditText) this.findViewById(R.id.po_duration_from_date);
            // Writing these static fields here is what lets the static date picker fragments reach
            // this dialog's fields.
            MyVendorPurchaseOrder.toDateField = (EditText) this.findViewById(R.id.po_duration_to_date);
            // The error views are stored on the fragment instance, not the dialog, through the
            // qualified outer this.
            MyVendorPurchaseOrder.this.fromDateError = (TextView) this.findViewById(R.id.po_duration_from_date_error);
            MyVendorPurchaseOrder.this.toDateError = (TextView) this.findViewById(R.id.po_duration_to_date_error);

            // Set Item Selected Listener of Material Spinner
            materialSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The spinner index maps straight into materialIds because both lists share
                    // the placeholder at index 0.
                    MyVendorPurchaseOrder.selectedMaterialId = materialIds.get(i);
                    materialErrorText.setVisibility(View.GONE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Set the touch listener of the UI components
            MyVendorPurchaseOrder.fromDateField.setOnTouchListener((view, event) -> onFromDateTouch(view, event));
            // Both touch listeners hide the matching error and open a picker on finger release.
            MyVendorPurchaseOrder.toDateField.setOnTouchListener((view, event) -> onToDateTouch(view, event));

            // Set the Focus Changed listener of the UI components
            this.quantityEdit.setOnFocusChangeListener((view, hasFocus) -> onQuantityFocusChanged(view, hasFocus));

            // Call load material data
            loadMaterials();

            // Call loadDeliveryPlant Data
            loadDeliveryPlants();

            // Set the delivery plant spinner item selected listener
            this.plantSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the "Select" placeholder, so picking it neither changes
                    // selectedPlantId nor starts a lookup.
                    if (position > 0) {
                        // Set the delivery plant id
                        selectedPlantId = plantIds.get(position);
                        // Hide error text
                        plantErrorText.setVisibility(View.GONE);
                        // Call loadPlantDetailMethod
                        loadPlantDetails();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Create the instance of the progress bar component
            progressBar = (ProgressBar) findViewById(R.id.progress_bars);

            // Create the instance of submit button and cancel button
            this.submitButton = (Button) findViewById(R.id.buttonSubmit);
            // Submit only runs validation; cancel closes the dialog without saving.
            this.cancelButton = (Button) findViewById(R.id.buttonCancel);

            submitButton.setOnClickListener(v -> onSubmitClick(v));
            cancelButton.setOnClickListener(v -> onCancelClick(v));
        }

        /**
         * Sends nothing directly; validateForm submits only when every check passes.
         */
        private void onSubmitClick(View v) {
            validateForm();
        }

        /**
         * Closes the form; picked dates and ids stay in the static fields.
         */
        private void onCancelClick(View v) {
            dismiss();
        }

        /**
         * Hides the error on any touch and opens the picker only on ACTION_UP, so a single tap
         * opens one picker instead of one per motion event.
         */
        private boolean onFromDateTouch(View view, MotionEvent event) {
            // Set default visibility property of textView from_date_error
            fromDateError.setVisibility(View.GONE);

            // ACTION_DOWN and ACTION_MOVE also pass through this method, but only the release
            // opens the picker.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Open the date picker when from date field touched
                showFromDatePicker();
            }
            // Returning false leaves the touch for the EditText's own handling.
            return false;
        }

        /**
         * Same steps as onFromDateTouch for the to date field and its error.
         */
        private boolean onToDateTouch(View view, MotionEvent event) {
            // Set default visibility property of textView to_date_error
            toDateError.setVisibility(View.GONE);

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Open the date picker when to date field touched
                showToDatePicker();
            }
            // false lets the field keep its own touch behaviour.
            return false;
        }

        /**
         * Checks the quantity only when the field loses focus: empty text gets the provide
         * message, and text that parses to zero, such as "0" or "00", gets the more-than-zero
         * message.
         */
        private void onQuantityFocusChanged(View view, boolean hasFocus) {
            if (!hasFocus) {
                // Objects.requireNonNull throws a NullPointerException if getText returns null;
                // trim makes a field of spaces count as empty.
                if (TextUtils.isEmpty(Objects.requireNonNull(quantityEdit.getText()).toString().trim())) {
                    quantityEdit.setError(getText(R.string.provide_total_quantity));
                    quantityEdit.setErrorColor(Color.parseColor("#CC0000"));
                } else if (Integer.parseInt(quantityEdit.getText().toString()) == 0) {
                    quantityEdit.setError(getString(R.string.please_enter_value_more_then_zero));
                    quantityEdit.setErrorColor(Color.parseColor("#CC0000"));
                }
            }
        }

        /**
         * Runs every check in order, setting each failing field's error and remembering it in
         * focusView, so the last failing field in the order plant, material, quantity, PO number,
         * company name, from date, to date gets focus. Submission only happens when none failed.
         */
        private void validateForm() {
            boolean cancel = false;
            View focusView = null;

            // Position 0 is the placeholder, and an empty spinner reports a negative position, so
            // both count as no plant picked.
            if (plantSpinner.getSelectedItemPosition() <= 0) {
                plantErrorText.setVisibility(View.VISIBLE);
                plantErrorText.setText(R.string.please_select_delivery_plant);
                plantErrorText.setTextSize(12f);
                focusView = plantSpinner;
                cancel = true;
            } else if (plantSpinner.getSelectedItemPosition() > 0) {
                plantErrorText.setVisibility(View.GONE);
            }

            // Uses the same rule as the plant spinner: the placeholder or no selection fails.
            if (materialSpinner.getSelectedItemPosition() <= 0) {
                materialErrorText.setVisibility(View.VISIBLE);
                materialErrorText.setText(R.string.please_select_material);
                materialErrorText.setTextSize(12f);
                focusView = materialSpinner;
                cancel = true;
            } else if (materialSpinner.getSelectedItemPosition() > 0) {
                materialErrorText.setVisibility(View.GONE);
            }

            // Empty text fails first; otherwise the trimmed text is parsed and a value of zero
            // fails, so "007" passes as 7 and "0" fails.
            if (TextUtils.isEmpty(Objects.requireNonNull(quantityEdit.getText()).toString().trim())) {
                quantityEdit.setError(getText(R.string.provide_total_quantity));
                quantityEdit.setErrorColor(Color.parseColor("#CC0000"));
                focusView = quantityEdit;
                cancel = true;
            } else if (Integer.parseInt(quantityEdit.getText().toString().trim()) == 0) {
                quantityEdit.setError(getString(R.string.please_enter_value_more_then_zero));
                quantityEdit.setErrorColor(Color.parseColor("#CC0000"));
                focusView = quantityEdit;
                cancel = true;
            }


            // Only checks that the PO number is not empty after trimming.
            if (TextUtils.isEmpty(Objects.requireNonNull(poNumberEdit.getText()).toString().trim())) {
                poNumberEdit.setError(getText(R.string.provide_po_number));
                poNumberEdit.setErrorColor(Color.parseColor("#CC0000"));
                focusView = poNumberEdit;
                cancel = true;
            }

            // Empty text gets the provide message; non-empty text must also match the pattern on
            // the next line or it gets the valid name message.
            if (TextUtils.isEmpty(Objects.requireNonNull(companyNameEdit.getText()).toString().trim())) {
                companyNameEdit.setError(getText(R.string.provide_company_name));
                companyNameEdit.setErrorColor(Color.parseColor("#CC0000"));
                focusView = companyNameEdit;
                cancel = true;
            } else if (!companyNameEdit.getText().toString().trim().matches("^[A-Za-z0-9? ,_-]+${2,30}")) {
                companyNameEdit.setError(getString(R.string.valid_company_name));
                companyNameEdit.setErrorColor(Color.parseColor("#CC0000"));
                focusView = companyNameEdit;
                cancel = true;
            }

            // The date fields are checked for text only; their format is fixed by the picker's
            // onDateSet.
            if (TextUtils.isEmpty(fromDateField.getText().toString())) {
                fromDateError.setVisibility(View.VISIBLE);
                fromDateError.setText(getString(R.string.please_select_po_from_date));
                focusView = fromDateField;
                cancel = true;
            } else
                fromDateError.setVisibility(View.GONE);

            // This comes last, so a missing to date takes focus over every earlier failure.
            if (TextUtils.isEmpty(toDateField.getText().toString())) {
                toDateError.setVisibility(View.VISIBLE);
                toDateError.setText(getString(R.string.please_select_po_to_date));
                focusView = toDateField;
                cancel = true;
            } else
                toDateError.setVisibility(View.GONE);

            // If only one field failed, that field gets focus; with several failures, the one
            // checked latest wins.
            if (cancel) {
                // There is an error; focus the last field that failed
                focusView.requestFocus();
            } else {
                // Submit the purchase order
                submitPurchaseOrder();
            }
        }

        /**
         * Sends the validated form. It shows the progress dialog, reads the trimmed field texts
         * and the static ids and dates, and posts them; a saved response refreshes the fragment
         * list and closes the dialog, and failures offer a retry that submits the same fields
         * again.
         */
        private void submitPurchaseOrder() {
            // Show progress dialog while the server processing
            if (progressDialog == null)
                progressDialog = new ProgressDialog(activity);
            // getString inside this inner dialog resolves to the enclosing Fragment's method,
            // which requires the fragment to still be attached.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));

            if (!requireActivity().isFinishing()) {
                progressDialog.show();
            }

            // Build the encrypted request
            String mobileNumber = AppUtil.prefs.getLoginId();
            // The request carries the stored login id, while vendorMobileNumber below is read from
            // the disabled field filled in onCreate.
            String lastLoginTime = AppUtil.prefs.getLastLoginTime();
            // Every field is trimmed, so leading or trailing spaces never reach the server.
            String vendorMobileNumber = Objects.requireNonNull(vendorMobileEdit.getText()).toString().trim();
            String companyName = Objects.requireNonNull(companyNameEdit.getText()).toString().trim();
            String quantity = Objects.requireNonNull(quantityEdit.getText()).toString().trim();
            String poNumber = Objects.requireNonNull(poNumberEdit.getText()).toString().trim();
            String description = Objects.requireNonNull(descriptionEdit.getText()).toString().trim();

            // The literal 0 is passed after the two session values, and the dates are the spaced
            // month-day-year texts, not the day/month/year shown on screen.
            JsonObject encryptedRequest = new ApiRequestBuilder().buildPurchaseOrderUpdateRequest(
                    mobileNumber,
                    lastLoginTime,
                    0,
                    vendorMobileNumber,
                    companyName,
                    selectedMaterialId,
                    quantity,
                    poNumber,
                    fromDateText,
                    toDateText,
                    selectedPlantId,
                    description
            );

            // Posted to the add order endpoint with the same ApiClient and post method as the
            // other calls.
            Call<JsonObject> dataRequest = ApiClient.getInstance().create(ApiService.class).post(
                    ConfigForAPIURL.addPurchaseOrder,
                    encryptedRequest
            );

            // The callbacks run on the main thread, so the dialog and toasts can be handled
            // directly.
            dataRequest.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                    // Dismiss the progress bar
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                    JsonObject encryptedResponse = response.body();

                    if (response.code() == 200) {
                        try {
                            JSONObject jsonResponse = new ApiRequestBuilder().decryptResponse(encryptedResponse);

                            // IsValid false shows Message as a long toast and keeps the dialog
                            // open with its data.
                            if (jsonResponse.getBoolean("IsValid")) {
                                if (jsonResponse.getBoolean("IsAuthorisedUser")) {

                                    // IsSaved decides between closing with a refresh and staying
                                    // open; both paths show the server's Message.
                                    if (jsonResponse.getBoolean("IsSaved")) {
                                        // Show message to user
                                        Toast.makeText(activity, jsonResponse.getString("Message"), Toast.LENGTH_SHORT).show();
                                        // Load the new data
                                        onRefresh();
                                        // Close the add dialog
                                        dismiss();

                                    } else {
                                        // Show message to user
                                        Toast.makeText(activity, jsonResponse.getString("Message"), Toast.LENGTH_SHORT).show();

                                    }
                                } else {
                                    // Logout the user from the current session and kill the app
                                    AppUtil.logoutUser(activity);
                                    // Show message to user
                                    Toast.makeText(activity, jsonResponse.getString("Message"), Toast.LENGTH_SHORT).show();
                                    // An unauthorised session is logged out and every activity in
                                    // the task is closed.
                                    activity.finishAffinity();
                                }

                            } else {
                                // Show message to user
                                Toast.makeText(activity, jsonResponse.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // On a parse error the dialog stays open and only the stack trace is
                            // printed.
                            e.printStackTrace();
                        }

                    } else {
                        // Create the object of Dialog
                        Dialog retryDialog = new Dialog(activity);
                        retryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        retryDialog.setContentView(R.layout.dialog_demo);

                        TextView diagInfo = retryDialog.findViewById(R.id.dialog_info);
                        TextView diagHead = retryDialog.findViewById(R.id.header);

                        diagHead.setText(response.message() + " - " + response.code());
                        diagInfo.setText(getString(R.string.error_msg));

                        Button ok = retryDialog.findViewById(R.id.dialog_ok);
                        // Ok resubmits the same form by calling submitPurchaseOrder again, which
                        // reads the fields afresh.
                        ok.setOnClickListener(v -> retryLoad(retryDialog, v));

                        Button cancel = retryDialog.findViewById(R.id.dialog_cancel);
                        // Close the app when cancel is clicked
                        cancel.setOnClickListener(v -> finishApp(v));

                        retryDialog.setCanceledOnTouchOutside(false);
                        retryDialog.setCancelable(false);
                        retryDialog.show();
                    }
                }

                // Resubmits first and then closes this retry dialog; the add dialog itself stays
                // open.
                private void retryLoad(Dialog retryDialog, View v) {
                    // Submit the data again
                    submitPurchaseOrder();
                    // Dismiss the dialog box
                    retryDialog.dismiss();
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Only the progress dialog needs closing here; the add dialog remains open
                    // behind the retry dialog.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                    // Timeout is tested before IOException because it is a subclass of it.
                    if (t instanceof SocketTimeoutException) {
                        // retry dialog box
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText("Connection Timeout");
                        builder.setMessage(getString(R.string.error_msg));
                        builder.setPositiveText(getString(R.string.ok));
                        builder.setNegativeText(getString(R.string.cancel));
                        builder.showCancelButton(true);
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                // Reads the form again at retry time, so edits made in between are
                                // sent.
                                submitPurchaseOrder();
                                builder.dismissDialog();
                            }
                        });
                        builder.show();

                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        // retry dialog box
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText("Check your internet connection");
                        builder.setMessage(getString(R.string.internet_error_msg));
                        builder.setPositiveText(getString(R.string.ok));
                        builder.setNegativeText(getString(R.string.cancel));
                        builder.showCancelButton(true);
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                submitPurchaseOrder();
                                builder.dismissDialog();
                            }
                        });
                        builder.show();

                    } else if (t instanceof IOException) {
                        // retry dialog box
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText("Check your internet connection");
                        builder.setMessage(getString(R.string.internet_error_msg));
                        builder.setPositiveText(getString(R.string.ok));
                        builder.setNegativeText(getString(R.string.cancel));
                        builder.showCancelButton(true);
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                submitPurchaseOrder();
                                builder.dismissDialog();
                            }
                        });
                        builder.show();

                    } else if (call.isCanceled()) {
                        // A cancelled call shows no dialog and leaves the form open.
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());

                        // retry dialog box
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                        builder.setMessage(getString(R.string.error_msg));
                        builder.setPositiveText(getString(R.string.ok));
                        builder.setNegativeText(getString(R.string.cancel));
                        builder.showCancelButton(true);
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                submitPurchaseOrder();
                                builder.dismissDialog();
                            }
                        });
                        builder.show();
                    }
                }

                // Closes every activity in the task from the non-200 dialog's cancel button.
                private void finishApp(View v) {
                    activity.finishAffinity();
                }
            });
        }

        /**
         * Loads the account's plants into plantIds and plantNames with a "Select" placeholder
         * first, then attaches them to the plant spinner. There is no progress dialog, so the
         * spinner is simply empty until the response arrives.
         */
        private void loadDeliveryPlants() {
            String mobileNumber = AppUtil.prefs.getLoginId();
            String lastLoginTime = AppUtil.prefs.getLastLoginTime();
            // This request only carries the two session values.
            JsonObject encryptedRequest = new ApiRequestBuilder().buildAccountRequest(mobileNumber, lastLoginTime);
            Call<JsonObject> dataRequest = ApiClient.getInstance().create(ApiService.class).post(
                    ConfigForAPIURL.plantDataByLoginId,
                    encryptedRequest
            );

            dataRequest.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    JsonObject encryptedResponse = response.body();

                    if (response.code() == 200) {
                        try {
                            JSONObject jsonResponse = new ApiRequestBuilder().decryptResponse(encryptedResponse);

                            if (jsonResponse.getBoolean("IsValid")) {
                                if (jsonResponse.getBoolean("IsAuthorisedUser")) {
                                    // Each valid response builds new lists, so reloading does not
                                    // append to old entries.
                                    plantIds = new ArrayList<String>();
                                    plantNames = new ArrayList<String>();

                                    // VendorPlant is read as text and parsed as an array.
                                    JSONArray pArray = new JSONArray(jsonResponse.getString("VendorPlant"));

                                    // The placeholder pair keeps names and ids aligned, so spinner
                                    // position i maps to plantIds.get(i).
                                    plantNames.add("Select");
                                    plantIds.add("0");

                                    // An empty array leaves only the placeholder, so validateForm
                                    // will keep reporting that no plant is picked.
                                    for (int i = 0; i < pArray.length(); i++) {
                                        JSONObject plantObject = pArray.getJSONObject(i);

                                        plantNames.add(plantObject.getString("PlantName"));
                                        // Ids are kept as text, the same type as selectedPlantId.
                                        plantIds.add(plantObject.getString("Id"));
                                    }

                                    // Populate the plant spinner
                                    populatePlantSpinner();
                                } else {
                                    // Logout the user from the current session and kill the app
                                    AppUtil.logoutUser(activity);
                                    // Show message to user
                                    Toast.makeText(activity, jsonResponse.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                // Show message to user
                                Toast.makeText(activity, jsonResponse.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A parse error leaves the plant spinner without an adapter.
                            e.printStackTrace();
                        }

                    } else {
                        // Create the object of Dialog
                        Dialog retryDialog = new Dialog(activity);
                        retryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        retryDialog.setContentView(R.layout.dialog_demo);

                        TextView diagInfo = retryDialog.findViewById(R.id.dialog_info);
                        TextView diagHead = retryDialog.findViewById(R.id.header);

                        diagHead.setText(response.message() + " - " + response.code());
                        diagInfo.setText(getString(R.string.error_msg));

                        Button ok = retryDialog.findViewById(R.id.dialog_ok);
                        ok.setOnClickListener(v -> retryLoad(retryDialog, v));

                        Button cancel = retryDialog.findViewById(R.id.dialog_cancel);
                        // Close the app when cancel is clicked
                        cancel.setOnClickListener(v -> finishApp(v));

                        retryDialog.setCanceledOnTouchOutside(false);
                        retryDialog.setCancelable(false);
                        retryDialog.show();
                    }
                }

                // Starts the plant load again, then closes the dialog.
                private void retryLoad(Dialog retryDialog, View v) {
                    // Reload the data
                    loadDeliveryPlants();
                    // Dismiss the dialog box
                    retryDialog.dismiss();
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // No progress dialog or refresh indicator is used by this load, so the
                    // branches go straight to the retry dialog.
                    if (t instanceof SocketTimeoutException) {
                        // retry dialog box
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText("Connection Timeout");
                        builder.setMessage(getString(R.string.error_msg));
                        builder.setPositiveText(getString(R.string.ok));
                        builder.setNegativeText(getString(R.string.cancel));
                        builder.showCancelButton(true);
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                // Retrying rebuilds both plant lists from scratch.
                                loadDeliveryPlants();
                                builder.dismissDialog();
                            }
                        });
                        builder.show();

                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        // retry dialog box
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText("Check your internet connection");
                        builder.setMessage(getString(R.string.internet_error_msg));
                        builder.setPositiveText(getString(R.string.ok));
                        builder.setNegativeText(getString(R.string.cancel));
                        builder.showCancelButton(true);
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadDeliveryPlants();
                                builder.dismissDialog();
                            }
                        });
                        builder.show();

                    } else if (t instanceof IOException) {
                        // retry dialog box
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText("Check your internet connection");
                        builder.setMessage(getString(R.string.internet_error_msg));
                        builder.setPositiveText(getString(R.string.ok));
                        builder.setNegativeText(getString(R.string.cancel));
                        builder.showCancelButton(true);
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadDeliveryPlants();
                                builder.dismissDialog();
                            }
                        });
                        builder.show();

                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());

                        // retry dialog box
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                        builder.setMessage(getString(R.string.error_msg));
                        builder.setPositiveText(getString(R.string.ok));
                        builder.setNegativeText(getString(R.string.cancel));
                        builder.showCancelButton(true);
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadDeliveryPlants();
                                builder.dismissDialog();
                            }
                        });
                        builder.show();
                    }
                }

                // Closes every activity in the task from the non-200 dialog.
                private void finishApp(View v) {
                    activity.finishAffinity();
                }
            });
        }

        /**
         * Looks up the picked plant by selectedPlantId and fills the state, district, city and
         * area texts; it runs each time a non-placeholder plant is selected.
         */
        private void loadPlantDetails() {
            String mobileNumber = AppUtil.prefs.getLoginId();
            String lastLoginTime = AppUtil.prefs.getLastLoginTime();

            // Sends the static selectedPlantId as read at call time, which the spinner listener
            // sets just before calling this method.
            JsonObject encryptedRequest = new ApiRequestBuilder().buildPlantLookupRequest(mobileNumber,
                    lastLoginTime, selectedPlantId);

            Call<JsonObject> dataRequest = ApiClient.getInstance().create(ApiService.class).post(
                    ConfigForAPIURL.vendorPlantDataByPlantId,
                    encryptedRequest
            );

            dataRequest.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    JsonObject encryptedResponse = response.body();

                    if (response.code() == 200) {
                        try {
                            JSONObject jsonResponse = new ApiRequestBuilder().decryptResponse(encryptedResponse);

                            if (jsonResponse.getBoolean("IsValid")) {
                                if (jsonResponse.getBoolean("IsAuthorisedUser")) {
                                    // PlantData is read as text and parsed; all four address keys
                                    // must be present or nothing is filled.
                                    JSONObject plantObject = new JSONObject(jsonResponse.getString("PlantData"));

                                    String areaName = plantObject.getString("Area");
                                    String cityName = plantObject.getString("City");
                                    String districtName = plantObject.getString("District");
                                    String stateName = plantObject.getString("State");

                                    // Set the value of plant detail
                                    stateText.setText(stateName);
                                    // The four texts are set only after every key has been read,
                                    // so a missing key leaves the previous values in place.
                                    districtText.setText(districtName);
                                    cityText.setText(cityName);
                                    areaText.setText(areaName);

                                } else {
                                    // Logout the user from the current session and kill the app
                                    AppUtil.logoutUser(activity);
                                    // Show message to user
                                    Toast.makeText(activity, jsonResponse.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                // Show message to user
                                Toast.makeText(activity, jsonResponse.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A parse error leaves the address texts unchanged.
                            e.printStackTrace();
                        }

                    } else {
                        // Create the object of Dialog
                        Dialog retryDialog = new Dialog(activity);
                        retryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        retryDialog.setContentView(R.layout.dialog_demo);

                        TextView diagInfo = retryDialog.findViewById(R.id.dialog_info);
                        TextView diagHead = retryDialog.findViewById(R.id.header);

                        diagHead.setText(response.message() + " - " + response.code());
                        diagInfo.setText(getString(R.string.error_msg));

                        Button ok = retryDialog.findViewById(R.id.dialog_ok);
                        ok.setOnClickListener(v -> retryLoad(retryDialog, v));

                        Button cancel = retryDialog.findViewById(R.id.dialog_cancel);
                        // Close the app when cancel is clicked
                        cancel.setOnClickListener(v -> finishApp(v));

                        retryDialog.setCanceledOnTouchOutside(false);
                        retryDialog.setCancelable(false);
                        retryDialog.show();
                    }
                }

                // Retries with whatever plant id is stored at the time of the retry.
                private void retryLoad(Dialog retryDialog, View v) {
                    // Reload the data
                    loadPlantDetails();
                    // Dismiss the dialog box
                    retryDialog.dismiss();
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Like the plant list load, this one shows no progress dialog.
                    if (t instanceof SocketTimeoutException) {
                        // retry dialog box
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText("Connection Timeout");
                        builder.setMessage(getString(R.string.error_msg));
                        builder.setPositiveText(getString(R.string.ok));
                        builder.setNegativeText(getString(R.string.cancel));
                        builder.showCancelButton(true);
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadPlantDetails();
                                builder.dismissDialog();
                            }
                        });
                        builder.show();

                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        // retry dialog box
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText("Check your internet connection");
                        builder.setMessage(getString(R.string.internet_error_msg));
                        builder.setPositiveText(getString(R.string.ok));
                        builder.setNegativeText(getString(R.string.cancel));
                        builder.showCancelButton(true);
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadPlantDetails();
                                builder.dismissDialog();
                            }
                        });
                        builder.show();

                    } else if (t instanceof IOException) {
                        // retry dialog box
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText("Check your internet connection");
                        builder.setMessage(getString(R.string.internet_error_msg));
                        builder.setPositiveText(getString(R.string.ok));
                        builder.setNegativeText(getString(R.string.cancel));
                        builder.showCancelButton(true);
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadPlantDetails();
                                builder.dismissDialog();
                            }
                        });
                        builder.show();

                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());

                        // retry dialog box
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                        builder.setMessage(getString(R.string.error_msg));
                        builder.setPositiveText(getString(R.string.ok));
                        builder.setNegativeText(getString(R.string.cancel));
                        builder.showCancelButton(true);
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadPlantDetails();
                                builder.dismissDialog();
                            }
                        });
                        builder.show();
                    }
                }

                private void finishApp(View v) {
                    activity.finishAffinity();
                }
            });
        }

        /**
         * Loads the material list into materialNames and materialIds with a placeholder first,
         * then attaches them to the material spinner. The false flag goes to buildLoadTypeRequest
         * as its third argument.
         */
        private void loadMaterials() {
            String mobileNumber = AppUtil.prefs.getLoginId();
            String lastLoginTime = AppUtil.prefs.getLastLoginTime();
            // The request carries the two session values and the false flag.
            JsonObject encryptedRequest = new ApiRequestBuilder().buildLoadTypeRequest(mobileNumber, lastLoginTime, false);

            Call<JsonObject> dataRequest = ApiClient.getInstance().create(ApiService.class).post(
                    ConfigForAPIURL.materials,
                    encryptedRequest
            );

            dataRequest.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    JsonObject encryptedResponse = response.body();

                    if (response.code() == 200) {
                        try {
                            JSONObject jsonResponse = new ApiRequestBuilder().decryptResponse(encryptedResponse);

                            if (jsonResponse.getBoolean("IsValid")) {
                                if (jsonResponse.getBoolean("IsAuthorisedUser")) {
                                    // Materials is read as text and parsed as an array.
                                    JSONArray materialArray = new JSONArray(jsonResponse.getString("Materials"));

                                    // These lists are fields created once with the fragment, so
                                    // they are cleared here to avoid duplicates when the dialog is
                                    // opened again.
                                    materialNames.clear();
                                    materialIds.clear();
                                    // Add First Entry to the Material List
                                    materialNames.add(getString(R.string.select_material));
                                    // The placeholder id "0" matches the default value of
                                    // selectedMaterialId.
                                    materialIds.add("0");

                                    // Names and ids are appended together, keeping index i of both
                                    // lists for the same material.
                                    for (int i = 0; i < materialArray.length(); i++) {
                                        JSONObject material = materialArray.getJSONObject(i);

                                        // Upper-cases only the first letter, so "steel" shows as
                                        // "Steel"; substring(0, 1) needs a name at least one
                                        // character long.
                                        materialNames.add(material.getString("Name").substring(0, 1).toUpperCase() +
                                                material.getString("Name").substring(1));
                                        // Ids are stored as text, matching the type of
                                        // selectedMaterialId.
                                        materialIds.add(material.getString("Id"));
                                    }

                                    // Call populateMaterial Spinner
                                    populateMaterialSpinner();

                                } else {
                                    // Logout the user from the current session and kill the app
                                    AppUtil.logoutUser(activity);
                                    // Show message to user
                                    Toast.makeText(activity, jsonResponse.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                // Show message to user
                                Toast.makeText(activity, jsonResponse.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A parse error leaves the material spinner without an adapter.
                            e.printStackTrace();
                        }

                    } else {
                        // Create the object of Dialog
                        Dialog retryDialog = new Dialog(activity);
                        retryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        retryDialog.setContentView(R.layout.dialog_demo);

                        TextView diagInfo = retryDialog.findViewById(R.id.dialog_info);
                        TextView diagHead = retryDialog.findViewById(R.id.header);

                        diagHead.setText(response.message() + " - " + response.code());
                        diagInfo.setText(getString(R.string.error_msg));

                        Button ok = retryDialog.findViewById(R.id.dialog_ok);
                        ok.setOnClickListener(v -> retryLoad(retryDialog, v));

                        Button cancel = retryDialog.findViewById(R.id.dialog_cancel);
                        // Close the app when cancel is clicked
                        cancel.setOnClickListener(v -> finishApp(v));

                        retryDialog.setCanceledOnTouchOutside(false);
                        retryDialog.setCancelable(false);
                        retryDialog.show();
                    }
                }

                // Requests the materials again, then closes the dialog.
                private void retryLoad(Dialog retryDialog, View v) {
                    // Reload the data
                    loadMaterials();
                    // Dismiss the dialog box
                    retryDialog.dismiss();
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Timeout is tested first because it is also an IOException.
                    if (t instanceof SocketTimeoutException) {
                        // retry dialog box
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText("Connection Timeout");
                        builder.setMessage(getString(R.string.error_msg));
                        builder.setPositiveText(getString(R.string.ok));
                        builder.setNegativeText(getString(R.string.cancel));
                        builder.showCancelButton(true);
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadMaterials();
                                builder.dismissDialog();
                            }
                        });
                        builder.show();

                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        // retry dialog box
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText("Check your internet connection");
                        builder.setMessage(getString(R.string.internet_error_msg));
                        builder.setPositiveText(getString(R.string.ok));
                        builder.setNegativeText(getString(R.string.cancel));
                        builder.showCancelButton(true);
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadMaterials();
                                builder.dismissDialog();
                            }
                        });
                        builder.show();

                    } else if (t instanceof IOException) {
                        // retry dialog box
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText("Check your internet connection");
                        builder.setMessage(getString(R.string.internet_error_msg));
                        builder.setPositiveText(getString(R.string.ok));
                        builder.setNegativeText(getString(R.string.cancel));
                        builder.showCancelButton(true);
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadMaterials();
                                builder.dismissDialog();
                            }
                        });
                        builder.show();

                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());

                        // retry dialog box
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                        builder.setMessage(getString(R.string.error_msg));
                        builder.setPositiveText(getString(R.string.ok));
                        builder.setNegativeText(getString(R.string.cancel));
                        builder.showCancelButton(true);
                        builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadMaterials();
                                builder.dismissDialog();
                            }
                        });
                        builder.show();
                    }
                }

                private void finishApp(View v) {
                    activity.finishAffinity();
                }
            });
        }

        /**
         * The adapter wraps materialNames itself, and setting it usually selects position 0, which
         * makes the listener store the placeholder id "0".
         */
        private void populateMaterialSpinner() {
            // Create the instance of ArrayAdapter having the list of materials
            ArrayAdapter ad
                    = new ArrayAdapter(activity, R.layout.custom_spinner, materialNames);
            // Attach the adapter to the spinner
            this.materialSpinner.setAdapter(ad);

        }

        /**
         * Wraps plantNames in an adapter using the same custom_spinner row layout as the material
         * spinner.
         */
        private void populatePlantSpinner() {
            // Create the instance of ArrayAdapter having the list of plants
            ArrayAdapter ad
                    = new ArrayAdapter(activity, R.layout.custom_spinner, plantNames);
            // Attach the adapter to the spinner
            this.plantSpinner.setAdapter(ad);
        }
    }


    /**
     * Static and public so the framework can recreate it with its empty constructor after a
     * configuration change. It offers dates from today on and writes the picked date into the
     * static fields of the outer class.
     */
    public static class FromDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * Starts the picker on the current date with the device's light theme.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the date picker
            final Calendar c = Calendar.getInstance();
            // Calendar.MONTH is zero-based, which is also what DatePickerDialog expects.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);
            // Sets the minimum to the current moment, so days before today cannot be picked.
            dialog.getDatePicker().setMinDate(c.getTimeInMillis());
            return dialog;
        }

        /**
         * Receives a zero-based month. For the 5th of the third month, month is 2, fromDateText
         * becomes "3 5 " followed by the year, and the field then shows "5/3/" followed by the
         * year.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(0);
            cal.set(year, month + 1, day, 0, 0, 0);

            // Store the value into string
            fromDateField.setText((month + 1) + " " + day + " " + year);
            // The field is first given the spaced text only so that this line can copy it into
            // fromDateText; the next line replaces what is shown.
            fromDateText = (fromDateField.getText()).toString();
            // The displayed form has no leading zeros, so the 5th of the third month appears as
            // 5/3 plus the year.
            fromDateField.setText(day + "/" + (month + 1) + "/" + year);

            try {
                // Parses the spaced text back into a time with the pattern "MM dd yyyy"; numeric
                // fields also accept single digits, so "3 5" plus a year parses.
                long timeInMillisecond =
                        new SimpleDateFormat("MM dd yyyy").parse(fromDateText).getTime();

                // Store this value to compute the min possible date for the to calendar picker dialog
                fromDateMillis = timeInMillisecond;
            } catch (ParseException e) {
                // If parsing fails, fromDateMillis keeps its previous value.
                e.printStackTrace();
            }
        }

    }

    /**
     * Static for the same recreation reason as the from picker. It limits its dates to the stored
     * from date and writes the result into toDateField and toDateText.
     */
    public static class ToDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * Starts on today's date while allowing dates from fromDateMillis onward.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                    AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);
            // If no from date has been picked yet, fromDateMillis is 0 and the lower limit is the
            // epoch.
            dialog.getDatePicker().setMinDate(MyVendorPurchaseOrder.fromDateMillis);
            return dialog;
        }

        /**
         * Builds toDateText the same way as the from picker: with a zero-based month of 2 and day
         * 5, the text is "3 5 " followed by the year.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(0);
            cal.set(year, month + 1, day, 0, 0, 0);

            //Store the value of date into String
            toDateField.setText((month + 1) + " " + day + " " + year);
            // Copies the spaced month-day-year text that submitPurchaseOrder sends as the end
            // date.
            toDateText = (toDateField.getText()).toString();
            // The visible form becomes day/month/year, so a maintainer reading the field sees a
            // different order than the text that is sent.
            toDateField.setText(day + "/" + (month + 1) + "/" + year);
        }
    }
}
