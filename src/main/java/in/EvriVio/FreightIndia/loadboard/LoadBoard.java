package in.EvriVio.FreightIndia.loadboard;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.broker.ShipmentData;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import dialog.AlertDialogBuilder;

import util.StringUtils;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import toast.ToastHelper;

/**
 * Fragment that lists open load posts, refreshed by swipe and filtered by the fields below.
 */
public class LoadBoard extends Fragment implements
                                        SwipeRefreshLayout.OnRefreshListener {

    int loadCount = 0;
    private RecyclerView loadRecycler;
    boolean isLoading = false;
    SwipeRefreshLayout refreshLayout;


    View rootView;
    ProgressBar progressBar;
    Toolbar toolbar;
    ArrayList<Integer> cityIds = new ArrayList<>();
    ArrayList<String> selectedNames = new ArrayList<>();
    /**
     * Static, so the value is shared by every instance and outlives the fragment.
     */
    public static int cityCode;
    int cityFilterId = 0;
    int loadTypeIndex = 0;
    TextView count_text,emptyListText;
    Button searchButton, clearButton;
    boolean hasFilter = false;
    int fromId = 0, toId = 0, truckTypeId = 0;
    public static EditText dateEditText;
    /**
     * Static like cityCode, so a reset in one instance clears the date for all.
     */
    public static String dateText = "";
    String dateValue, filterText, companyShortNameFilter, fromFilter, destination;
    /**
     * pageSize fixes how many records each request asks for and is also compared with TotalCount
     * after each response.
     */
    int currentPage = 0, currentPage2, pageSize = 10;
    int fromPageIndex, sortField;
    boolean isFilterApplied = false, radioChecked;
    boolean preferenceEnabled = false;
    boolean dataLoaded = false;
    Activity activity = null;
    List<ShipmentData> loads = new ArrayList<>();
    Context context;
    private LoadAdapter loadAdapter;
    LinearLayoutManager layoutManager;
    LinearLayout linearLayoutFilter;
    FilterDialog filterDialog;
    ProgressDialog loadingDialog;
    Spinner spinnerCityFrom, spinnerCityTo, spinnerLoadType;
    int loadedCount, totalCount;
    FloatingActionButton fabAddLead;
    MaterialAutoCompleteTextView fromCity,destCity;
    MaterialEditText input_LeadId, input_CompanyName;
    String postingId;

    static {
        // Runs once when the class is first loaded; if the library cannot be found, class
        // initialisation fails and the fragment cannot be created.
        System.loadLibrary("native-lib");
    }

    /**
     * Puts the city, route, page, sort and date filters back to zero or empty and drops the loaded
     * items; the other filter fields keep their values.
     */
    private void resetFilters() {


        cityCode = 0;
        cityFilterId = 0;
        fromId = 0;
        toId = 0;
        fromFilter = "";
        destination = "";
        fromPageIndex = 0;
        sortField = 0;
        dateText = "";


        refreshLayout.setRefreshing(false);
        loads.clear();
    }


    /**
     * The size is set after show() so the window exists; copying its attributes first means only
     * the width and height change.
     */
    private void showForgotPasswordDialog(View view) {

        filterDialog = new FilterDialog(activity);
        filterDialog.setTitle("Forgot Password");
        filterDialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = filterDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        // Full screen width, height sized to the content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so the fragment can reach the host context after attachment.
        this.context = context;
    }


    // load list data
    private void loadBoardData() {
        // The swipe spinner is stopped because the blocking progress dialog shows the wait
        // instead.
        refreshLayout.setRefreshing(false);
        // One progress dialog is created and then reused by every later load and retry.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(activity);
        }
        // Not cancelable, so the user cannot dismiss it while a request is running.
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(getString(R.string.please_wait_colon));
        // Showing a dialog over a finishing activity can fail, so it is shown only while the
        // activity is still running.
        if (!requireActivity().isFinishing())
            loadingDialog.show();


        String loginId = AppUtil.prefs.getLoginId();
        String companyId = AppUtil.prefs.getLastLoginTime();
        String authKey = AppUtil.prefs.getLoginId();

        // Every current filter value plus currentPage and pageSize go into one request, so filters
        // must be set before this call.
        JsonObject jsonObject = new ApiRequestBuilder().buildLoadPostFilterRequest(loginId, companyId, authKey, postingId,
                companyShortNameFilter,
                cityCode, cityFilterId, fromId, toId,
                dateText, loadTypeIndex, truckTypeId, null, radioChecked, currentPage, pageSize);

        ApiService service = ApiClient.instance().create(ApiService.class);
        retrofit2.Call<JsonObject> call = service.post(ConfigForAPIURL.openLoadPosts, jsonObject);
        call.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
                refreshLayout.setRefreshing(false);
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // SocketTimeoutException is itself an IOException, so this branch has to stay
                // ahead of the IOException branch below, or the "Connection Timeout" title would
                // never be shown.
                if (t instanceof SocketTimeoutException) {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitle("Connection Timeout");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.setCancelable(true);
                    // OK closes every activity in the task, while Cancel retries the request with
                    // the same filters and page.
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            // The retry runs the whole method again and reuses the same progress
                            // dialog.
                            loadBoardData();
                            alert.dismiss();
                        }
                    });
                    alert.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitle("Check your internet connection");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.setCancelable(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            loadBoardData();
                            alert.dismiss();

                        }
                    });
                    alert.show();
                } else if (t instanceof IOException) {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitle("Check your internet connection");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.setCancelable(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            loadBoardData();
                            alert.dismiss();

                        }
                    });
                    alert.show();
                } else if (call.isCanceled()) {
                    System.out.println(("Call was cancelled forcefully"));
                } else {
                    //Generic error handling
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitle("Network Error : " + t.getLocalizedMessage());
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.setCancelable(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            loadBoardData();
                            alert.dismiss();

                        }
                    });
                    alert.show();
                }
            }

            @Override
            public void onResponse(retrofit2.Call<JsonObject> call, Response<JsonObject> response) {
                // The swipe spinner and the progress dialog are both cleared before the result is
                // looked at, so every outcome below leaves them closed.
                refreshLayout.setRefreshing(false);
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                JsonObject result = response.body();
                if (response.code() == 200) {
                    try {
                        JSONObject object = new ApiRequestBuilder().decryptResponse(result);
                        boolean isValid = object.getBoolean("IsValid");
                        if (isValid) {
                            // The flags are checked in order: IsValid, then IsAuthorisedOwner,
                            // then IsAuthorisedUser, and only a response passing all three fills
                            // the list.
                            if (object.getBoolean("IsAuthorisedOwner")) {
                                if (object.getBoolean("IsAuthorisedUser")) {
                                    int totalLoads = object.getInt("TotalCount");
                                    preferenceEnabled = object.getBoolean("IsPref");



                                    // With no loads, count_text is shown instead of the list; the
                                    // filter bar is hidden in both cases.
                                    if (totalLoads != 0) {
                                        emptyListText.setVisibility(View.GONE);

                                        linearLayoutFilter.setVisibility(View.GONE);
                                        count_text.setVisibility(View.GONE);
                                    } else {
                                        activity.setTitle(getString(R.string.load_board));
                                        linearLayoutFilter.setVisibility(View.GONE);
                                        count_text.setVisibility(View.VISIBLE);
                                    }

                                    // LoadPost holds a JSON array as a string, so it is parsed a
                                    // second time, and a malformed value throws into the catch
                                    // below.
                                    JSONArray jsonArray = new JSONArray(object.getString("LoadPost"));


                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                        ShipmentData data = new ShipmentData();
                                        data.m_LoadPostId = jsonObject2.getInt("Id");
                                        // AddNameFrom arrives as a JSON array in string form;
                                        // extra names are joined after the main city, so "Pune"
                                        // with ["Nashik","Surat"] becomes "Pune + Nashik + Surat".
                                        JSONArray from_list_addName = new JSONArray(jsonObject2.getString("AddNameFrom"));
                                        if (from_list_addName.length() == 0) {
                                            data.SourceCity = jsonObject2.getString("FromCity");
                                        } else {
                                            StringBuilder stringBuilder = new StringBuilder(jsonObject2.getString("FromCity"));
                                            for (int j = 0; j < from_list_addName.length(); j++) {
                                                stringBuilder.append(" + ");
                                                stringBuilder.append(from_list_addName.get(j));
                                            }
                                            data.SourceCity = stringBuilder.toString();
                                        }
                                        JSONArray to_list_addName = new JSONArray(jsonObject2.getString("AddNameTo"));
                                        if (to_list_addName.length() == 0) {
                                            data.DestinationCity = jsonObject2.getString("DestinationNames");
                                        } else {
                                            StringBuilder stringBuilder = new StringBuilder(jsonObject2.getString("DestinationNames"));
                                            for (int j = 0; j < to_list_addName.length(); j++) {
                                                stringBuilder.append(" + ");
                                                stringBuilder.append(to_list_addName.get(j));
                                            }
                                            data.DestinationCity = stringBuilder.toString();
                                        }

                                        data.m_ScheduleDate = jsonObject2.getString("Date");
                                        data.RequiredTruck = jsonObject2.getString("NoOfTrucks");
                                        data.MaterialType = jsonObject2.getString("Material");
                                        data.TruckType = jsonObject2.getString("TruckType");
                                        data.m_CompanyShortName=jsonObject2.getString("CompanyShortName");
                                        data.WeightCombo = jsonObject2.getString("WeightValue");
                                        data.m_Freight = jsonObject2.getString("TotleFreight");
                                        data.m_LoginID = jsonObject2.getString("LoginId");
                                        data.isBoolean = jsonObject2.getBoolean("IsSpecial");
                                        data.m_TimeId = jsonObject2.getInt("TimeId");
                                        data.BookedNoOfTrucks = jsonObject2.getInt("TotalReceivedTrucks");
                                        // NoOfTrucks is read twice, once as text and once as a
                                        // number, and a value that is not numeric throws
                                        // JSONException for the whole response.
                                        data.NoOfTrucks = jsonObject2.getInt("NoOfTrucks");
                                        data.m_PaymentCondition = jsonObject2.getString("PaymentType");
                                        data.m_PaymentTypeName = jsonObject2.getString("PaymentTypeName");
                                        data.isAutoAccepted = jsonObject2.getBoolean("IsBookingAgent");
                                        data.m_PO_ID = jsonObject2.getInt("POId");
                                        // a description holding ten or more digits is not shown
                                        Pattern pattern = Pattern.compile("\\d");
                                        String desc = jsonObject2.getString("Description");
                                        Matcher matcher = pattern.matcher(desc);
                                        int count = 0;
                                        while (matcher.find()) {
                                            count++;
                                        }
                                        if (count >= 10) {
                                            data.Remarks = "";
                                        } else {
                                            data.Remarks = jsonObject2.getString("Description");
                                        }
                                        // For a JSON null, getString yields the text "null", so a
                                        // null flag is read as false here rather than making
                                        // getBoolean throw.
                                        if (!jsonObject2.getString("getQuotePrefTrans").matches("null")) {
                                            data.accepted = jsonObject2.getBoolean("getQuotePrefTrans");
                                        } else {
                                            data.accepted = false;
                                        }
                                        data.m_AssignedLoginId = jsonObject2.getInt("PreLoginId");
                                        data.Distance = jsonObject2.getString("Distance");
                                        JSONObject loadPostFreightObj = new JSONObject(jsonObject2.getString("LoadPostFreight"));
                                        // Freight and Unit go through the same "null" text check,
                                        // and a missing, empty or null unit gives "NA" with
                                        // unitType -1 while data.freight stays unset.
                                        if (!loadPostFreightObj.getString("Freight").matches("null")) {
                                            String freight = loadPostFreightObj.getString("Freight");
                                            String unit_txt = "";
                                            if (StringUtils.isNull(loadPostFreightObj.getString("Unit")) || loadPostFreightObj.getString("Unit").isEmpty() || loadPostFreightObj.getString("Unit").equals("null")) {
                                                data.Quot = "NA";
                                                data.unitID = -1;
                                            } else {
                                                // Unit codes 0 to 3 map to labels, so Freight
                                                // "45000" with Unit 0 gives freightText "45000
                                                // Rs/FTL" and freightUnit "RsPerFTL"; any other code
                                                // leaves unitType -1 and an empty label after the
                                                // amount.
                                                int unitType = -1;
                                                if (loadPostFreightObj.getInt("Unit") == 0) {
                                                    unit_txt = "Rs/FTL";
                                                    unitType = 0;
                                                } else if (loadPostFreightObj.getInt("Unit") == 1) {
                                                    unit_txt = "Rs/PMT";
                                                    unitType = 1;
                                                } else if (loadPostFreightObj.getInt("Unit") == 2) {
                                                    unit_txt = "Rs/MT";
                                                    unitType = 2;
                                                } else if (loadPostFreightObj.getInt("Unit") == 3) {
                                                    unit_txt = "Rs/QTL";
                                                    unitType = 3;
                                                }
                                                data.Quot = freight + " " + unit_txt;
                                                data.Freight = freight;
                                                data.unitItem = unit_txt.replace("/", "Per");
                                                data.unitID = unitType;
                                            }
                                        } else {
                                            data.Quot = "NA";
                                            data.unitID = -1;
                                        }

                                        // Items are appended and never cleared in this method, so
                                        // repeated calls add to the earlier list unless
                                        // resetFilters has cleared it first.
                                        loads.add(data);
                                        loadAdapter = new LoadAdapter(activity, loads);
                                        loadRecycler.setAdapter(loadAdapter);
                                        loadRecycler.setLayoutManager(layoutManager);

                                    }


                                    // When every record fits in one page, for example pageSize 10
                                    // and TotalCount 8, isLoading turns false; otherwise it stays
                                    // true and the list is positioned from currentPage.
                                    if (pageSize >= object.getInt("TotalCount")) {
                                        isLoading = false;
                                    } else {
                                        isLoading = true;
                                        loadRecycler.h1(currentPage - 1);
                                    }

                                } else {
                                    ToastHelper.makeText(activity, object.getString("Message"), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // An owner that is not authorised is logged out and every activity
                                // in the task is closed, after the message toast is queued.
                                AppUtil.logoutUser(activity);
                                ToastHelper.makeText(activity, object.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }


                        } else {
                            ToastHelper.makeText(activity, object.getString("Message"), Toast.LENGTH_LONG).show();

                        }
                        // dataLoaded goes back to false after any parsed response, valid or not,
                        // but not after a JSON error.
                        dataLoaded = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-200 response shows response.message() and response.code() in the title and
                    // offers the same close or retry choice as a failure.
                    AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitle(response.message() + " - " + response.code());
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveButton(getString(R.string.ok));
                    alert.setNegativeButton(getString(R.string.cancel));
                    alert.setCancelable(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            loadBoardData();
                            alert.dismiss();

                        }
                    });
                    alert.show();
                }
            }
        });
    }

    /**
     * DatePickerFragment is a platform DialogFragment, so it must be shown through the activity's
     * platform fragment manager.
     */
    private void showDatePicker() {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(activity.getFragmentManager(), "Date Picker");
    }
}
