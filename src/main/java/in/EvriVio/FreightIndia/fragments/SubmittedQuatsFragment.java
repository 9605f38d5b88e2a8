package in.EvriVio.FreightIndia.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.broker.ShipmentData;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;

import toast.ToastHelper;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Lists the quotations the user has submitted, with filtering and pull-to-refresh.
public class SubmittedQuatsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * These are static, so every instance of this fragment shares one reference, and the last one
     * assigned wins.
     */
    static SwipeRefreshLayout swipeRefreshLayout;
    private static RecyclerView recyclerView;
    private static QuotationAdapter quotationAdapter;
    View rootView;

    ProgressBar progressBar;
    Toolbar toolbar;
    TextView textView;
    LinearLayout linearLayout;
    TextView emptyTextView;
    FloatingActionButton floatingActionButton;
    ProgressDialog progressDialog;
    Spinner spinner;
    Context hostContext;
    MaterialAutoCompleteTextView firstAutoComplete, secondAutoComplete;
    MaterialEditText materialEditText;
    String filterValue, otherFilterValue, firstText, secondText, thirdText;
    Spinner secondSpinner;
    int number;
    Activity activity = null;
    List<ShipmentData> shipmentList = new ArrayList<>();
    String filterCode = null;
    public static EditText inputEditText;
    FilterDialog filterDialog;
    /**
     * filterType and searchText are static and public, so the values are shared across instances
     * and are sent with every load.
     */
    public static int filterType;
    boolean isLoading = false;
    public static String searchText = "";
    ArrayList<Integer> idList = new ArrayList<>();
    ArrayList<String> nameList = new ArrayList<>();
    int firstFilterId = 0;
    int secondFilterId = 0;

    static {
        // This runs once, when the class is first initialised. If the library is missing,
        // UnsatisfiedLinkError stops the class from loading at all.
        System.loadLibrary("native-lib");
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
    }


    private void showFilterDialog(View viewDialog) {

        filterDialog = new FilterDialog(activity);
        filterDialog.setTitle("Forgot Password");
        filterDialog.show();

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = filterDialog.getWindow();
        // Copying the current attributes first keeps the dialog's other window settings; only
        // width and height are overridden.
        layoutParams.copyFrom(window.getAttributes());

        // Full screen width, with height following the content.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

    }

    private void startRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        // Clearing here is what stops the next load from appending onto the old rows.
        shipmentList.clear();
    }

    private void loadSubmittedQuotations() {
        // The pull-to-refresh spinner is hidden here because the blocking progress dialog takes
        // its place for the whole request.
        swipeRefreshLayout.setRefreshing(false);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        // Not cancelable, so the user cannot dismiss it while the request is in flight. Only the
        // callbacks close it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // requireActivity throws if the fragment is detached. The isFinishing check keeps the
        // dialog off an activity that is closing.
        if (!this.requireActivity().isFinishing())
            progressDialog.show();

        String fidyId = AppUtil.prefs.getLoginId();
        String UserId = AppUtil.prefs.getUserId();
        // PostedById takes the same stored value as fidyId.
        String PostedById = AppUtil.prefs.getLoginId();
        ApiRequestBuilder apiRequestBuilder  = new ApiRequestBuilder();
        // filterValue, filterType, the two filter ids, searchText and filterCode are read at call
        // time, so set them before calling this.
        JsonObject request = apiRequestBuilder.buildPostingSearchRequest(fidyId,UserId,PostedById,
                filterValue,filterType,firstFilterId,null,secondFilterId,null,searchText,filterCode,null,0,100000);


        ApiCall<JsonObject> call = ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.loadPostsOfSubmittedQuotationsByLoginId, request);
        // Both callbacks first stop the refresh spinner and dismiss the progress dialog, so
        // neither outcome leaves the screen blocked.
        call.enqueue(new ApiCallback<JsonObject>() {
            @Override
            public void onFailure(ApiCall<JsonObject> call, Throwable t) {

                swipeRefreshLayout.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Connection Timeout");
                    builder.setContentText(getString(R.string.error_msg));
                    builder.setConfirmText(getString(R.string.ok));
                    builder.setCancelText(getString(R.string.cancel));
                    builder.showCancelButton(true);

                    // Cancel ends the whole task through finishAffinity, while OK reruns the same
                    // request and reuses the progress dialog.
                    builder.setCancelClickListener(alertDialogBuilder -> {
                        activity.finishAffinity();
                    });

                    builder.setConfirmClickListener(alertDialogBuilder -> {
                        loadSubmittedQuotations();
                        builder.closeDialog();
                    });

                    builder.show();

                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setContentText(getString(R.string.internet_error_msg));
                    builder.setConfirmText(getString(R.string.ok));
                    builder.setCancelText(getString(R.string.cancel));
                    builder.showCancelButton(true);

                    builder.setCancelClickListener(alertDialogBuilder -> {
                        activity.finishAffinity();
                    });

                    builder.setConfirmClickListener(alertDialogBuilder -> {
                        loadSubmittedQuotations();
                        builder.closeDialog();
                    });

                    builder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Check your internet connection");
                    builder.setContentText(getString(R.string.internet_error_msg));
                    builder.setConfirmText(getString(R.string.ok));
                    builder.setCancelText(getString(R.string.cancel));
                    builder.showCancelButton(true);

                    builder.setCancelClickListener(alertDialogBuilder -> {
                        activity.finishAffinity();
                    });

                    builder.setConfirmClickListener(alertDialogBuilder -> {
                        loadSubmittedQuotations();
                        builder.closeDialog();
                    });

                    builder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                    builder.setContentText(getString(R.string.error_msg));
                    builder.setConfirmText(getString(R.string.ok));
                    builder.setCancelText(getString(R.string.cancel));
                    builder.showCancelButton(true);

                    builder.setCancelClickListener(alertDialogBuilder -> {
                        activity.finishAffinity();
                    });

                    builder.setConfirmClickListener(alertDialogBuilder -> {
                        loadSubmittedQuotations();
                        builder.closeDialog();
                    });

                    builder.show();
                }
            }
            @Override
            public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {
                swipeRefreshLayout.setRefreshing(false);

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // isLoading is cleared only when a response arrives. A failure leaves it
                // unchanged.
                isLoading = false;

                JsonObject jsonResponse = response.body();
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder decryptHelper = new ApiRequestBuilder();
                        JSONObject decryptedResponse = decryptHelper.decryptResponse(jsonResponse);

                        boolean isValid = decryptedResponse.getBoolean("IsValid");
                        if (isValid) {

                            boolean withOwner = decryptedResponse.getBoolean("IsAuthorisedOwner");
                            if (withOwner) {

                                boolean withUser = decryptedResponse.getBoolean("IsAuthorisedUser");
                                if (withUser) {

                                    // LoadPosts arrives as a string holding JSON, so it is parsed
                                    // a second time. AddNameFrom, AddNameTo and LoadPostFreight
                                    // below are handled the same way.
                                    String LoadPosts = decryptedResponse.getString("LoadPosts");
                                    JSONArray jsonArray = new JSONArray(LoadPosts);
                                    int TotalCount = decryptedResponse.getInt("TotalCount");
                                    // Only TotalCount decides whether the empty message shows. The
                                    // loop still walks whatever jsonArray holds, which may be
                                    // fewer rows than TotalCount.
                                    if (TotalCount == 0) {
                                        emptyTextView.setVisibility(View.VISIBLE);
                                        emptyTextView.setTextSize(16.0f);
                                    } else {
                                        emptyTextView.setVisibility(View.GONE);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            ShipmentData shipmentData = new ShipmentData();
                                            shipmentData.postingId = jsonObject.getInt("Id");

                                            // Extra pickup names are joined onto the main city.
                                            // Example: FromCity "Pune" with ["Satara","Karad"]
                                            // gives "Pune + Satara + Karad". An empty array keeps
                                            // the city alone.
                                            JSONArray jsonArray2 = new JSONArray(jsonObject.getString("AddNameFrom"));
                                            if (jsonArray2.length() != 0) {
                                                StringBuilder Additional = new StringBuilder(jsonObject.getString("FromCity"));
                                                for (int j = 0; j < jsonArray2.length(); j++) {
                                                    Additional.append(" + ").append(jsonArray2.get(j));
                                                }
                                                shipmentData.sourceCity = Additional.toString();
                                            } else {
                                                shipmentData.sourceCity = jsonObject.getString("FromCity");
                                            }
                                            JSONArray jsonArray3 = new JSONArray(jsonObject.getString("AddNameTo"));
                                            if (jsonArray3.length() != 0) {
                                                StringBuilder Additional = new StringBuilder(jsonObject.getString("DestinationNames"));
                                                for (int j = 0; j < jsonArray3.length(); j++) {
                                                    Additional.append(" + ").append(jsonArray3.get(j));
                                                }
                                                shipmentData.destinationCity = Additional.toString();
                                            } else {
                                                shipmentData.destinationCity = jsonObject.getString("DestinationNames");
                                            }

                                            shipmentData.scheduleDate = jsonObject.getString("Date");
                                            shipmentData.noOfTrucks = jsonObject.getString("NoOfTrucks");
                                            shipmentData.materialType = jsonObject.getString("Material");
                                            shipmentData.truckType = jsonObject.getString("TruckType");
                                            shipmentData.weight = jsonObject.getString("WeightValue");
                                            shipmentData.postedBy = jsonObject.getString("PostedBy");
                                            shipmentData.distance = jsonObject.getString("Distance");
                                            shipmentData.addedByName = jsonObject.getString("AddedByName");
                                            shipmentData.loginId = jsonObject.getString("LoginId");
                                            shipmentData.isAcceptAnQuotation = jsonObject.getBoolean("IsAcceptAnQuotation");
                                            shipmentData.timeIndex = jsonObject.getInt("TimeId");
                                            shipmentData.fulfilledTrucks = jsonObject.getInt("TotalReceivedTrucks");
                                            shipmentData.companyShortName = jsonObject.getString("CompanyShortName");
                                            // NoOfTrucks is read twice, as text above and as a
                                            // number here. A non-numeric value throws
                                            // JSONException and drops the row.
                                            shipmentData.requiredTrucks = jsonObject.getInt("NoOfTrucks");
                                            shipmentData.loadStatus = jsonObject.getInt("Status");
                                            shipmentData.description = jsonObject.getString("Description");

                                            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("LoadPostFreight"));
                                            // org.json returns the text "null" for a JSON null, so
                                            // an unset Freight shows "NA" and leaves freight and
                                            // freightUnit at their ShipmentData defaults.
                                            if (!jsonObject1.getString("Freight").matches("null")) {
                                                String freightAmt = jsonObject1.getString("Freight");
                                                String unit = "";
                                                int unit22 = -1;
                                                // Units 0 to 3 map to a label and unitIndex. Any
                                                // other value leaves the label empty and unitIndex
                                                // at -1, so "800" shows as "800 " with a trailing
                                                // space. Example: Freight "2500", Unit 2 gives
                                                // freightDisplay "2500 Rs/MT", freightUnit "RsPerMT"
                                                // and unitIndex 2.
                                                if (jsonObject1.getInt("Unit") == 0) {
                                                    unit = "Rs/FTL";
                                                    unit22 = 0;
                                                } else if (jsonObject1.getInt("Unit") == 1) {
                                                    unit = "Rs/KG";
                                                    unit22 = 1;
                                                } else if (jsonObject1.getInt("Unit") == 2) {
                                                    unit = "Rs/MT";
                                                    unit22 = 2;
                                                } else if (jsonObject1.getInt("Unit") == 3) {
                                                    unit = "Rs/QTL";
                                                    unit22 = 3;
                                                }
                                                shipmentData.freightDisplay = freightAmt + " " + unit;
                                                shipmentData.freight = freightAmt;
                                                shipmentData.freightUnit = unit.replace("/", "Per");
                                                shipmentData.unitIndex = unit22;
                                            } else {
                                                shipmentData.freightDisplay = "NA";
                                                shipmentData.unitIndex = -1;
                                            }

                                            // Rows are appended. shipmentList is emptied only by
                                            // startRefresh, so a reload that skips it, such as the
                                            // retry buttons, adds the same rows again.
                                            shipmentList.add(shipmentData);
                                            // This runs once per row, so a new adapter replaces
                                            // the previous one each pass. The last one sees every
                                            // row because all of them share shipmentList.
                                            recyclerView = rootView.findViewById(R.id.loadboardListView);
                                            quotationAdapter = new QuotationAdapter(activity, shipmentList);
                                            recyclerView.setAdapter(quotationAdapter);
                                            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                                        }
                                    }

                                } else {
                                    String userMessage = decryptedResponse.getString("Message");
                                    ToastHelper.makeText(activity, userMessage, 1).show();
                                }

                            } else {
                                AppUtil.logoutUser(activity);
                                String userMessage = decryptedResponse.getString("Message");
                                ToastHelper.makeText(activity, userMessage, 0).show();

                                activity.finishAffinity();
                            }

                        } else {
                            String userMessage = decryptedResponse.getString("Message");
                            ToastHelper.makeText(activity, userMessage, 1).show();
                        }


                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                } else {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                    // The title combines the HTTP reason and code, for example "Not Found - 404".
                    builder.setTitleText(response.message() + " - " + response.code());
                    builder.setContentText(getString(R.string.error_msg));
                    builder.setConfirmText(getString(R.string.ok));
                    builder.setCancelText(getString(R.string.cancel));
                    builder.showCancelButton(true);

                    builder.setCancelClickListener(alertDialogBuilder -> {
                        activity.finishAffinity();
                    });

                    builder.setConfirmClickListener(alertDialogBuilder -> {

                        loadSubmittedQuotations();
                        builder.closeDialog();
                    });

                    builder.show();
                }
            }

        });
    }

    private void showDatePicker() {

        // DatePickerFragment is an android.app.DialogFragment, so it has to be shown through the
        // framework fragment manager, not the androidx one.
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(activity.getFragmentManager(), "Date Picker");

    }

}
