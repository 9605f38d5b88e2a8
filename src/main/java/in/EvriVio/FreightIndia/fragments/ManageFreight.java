package in.EvriVio.FreightIndia.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.broker.ShipmentData;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import dialog.AlertDialogBuilder;

import toast.ToastHelper;

// Lists the freight entries, with date pickers for the applicable-from and applicable-to filters.
public class ManageFreight extends Fragment implements SwipeRefreshLayout.j_2 {
    static {
        // Runs once when the class is first loaded. If the library cannot be found, an
        // UnsatisfiedLinkError is thrown before the fragment can be used.
        System.loadLibrary("native-lib");
    }

    Context context;
    private RecyclerView recyclerView;
    TextView emptyText;
    View rootView;
    Button actionButton;
    SwipeRefreshLayout swipeRefresh;
    FloatingActionButton addFab;
    FilterDialog filterDialog;
    ProgressDialog progressDialog;
    List<ShipmentData> freightList = new ArrayList<ShipmentData>();
    ArrayList<Integer> selectedIds = new ArrayList<Integer>();
    ArrayList<String> cityNames2 = new ArrayList<String>();
    int pageIndex = 0;
    int pageSize = 0;
    LinearLayout contentLayout;

    String fromCity = null;
    String destinationCityName = null;

    int fromCityId = 0;
    int materialTypeIndex = 0;
    int dropIndex = 0;
    int fromCityPosition = 0;
    int materialId = 0;
    int packagePosition = 0;
    int freightRateFor = 0;
    int ownerId = 0;
    /**
     * -1 is the starting value for statusFilter and contractId, while the other numeric filters
     * start at 0. All of them are sent as they stand.
     */
    int statusFilter = -1;
    String contractNo = null;
    String destination = null;
    int contractId = -1;
    Activity activity = null;

    ArrayList<String> cityNames = new ArrayList<>();
    ArrayList<String> cityIds = new ArrayList<>();
    ArrayList<String> cityNamesList = new ArrayList<>();
    ArrayList<String> fromCityNames = new ArrayList<>();
    ArrayList<String> destinationNames = new ArrayList<>();
    ArrayList<String> truckTypeIds = new ArrayList<>();
    ArrayList<String> contractNumbers = new ArrayList<>();
    ArrayList<String> transporterIds = new ArrayList<>();
    boolean dataLoaded = false;
    private FreightAdapter adapter;
    /**
     * Static so the static picker dialog fragments, which have no reference to this fragment, can
     * write to them. They hold whichever fields were assigned last.
     */
    static EditText applicableForField, applicableToField;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Clears the rows that loadFreightData appends to, and shows the refresh spinner while the
     * reload runs.
     */
    private void beginRefresh() {
        swipeRefresh.setRefreshing(true);
        freightList.clear();
    }

    private void showForgotPasswordDialog(View view) {
        filterDialog = new FilterDialog(activity);
        filterDialog.setTitle("Forgot Password");
        filterDialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = filterDialog.getWindow();
        // copyFrom keeps the window's existing attributes, so only width and height change: full
        // screen width, with height fitted to the content.
        lp.copyFrom(window.getAttributes());
        // Set the width and height
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private void loadFreightData() {
        // The spinner is stopped before the request starts, and again when a response arrives.
        swipeRefresh.setRefreshing(false);
        String userId = AppUtil.prefs.getLoginId();
        String customerId = AppUtil.prefs.getLastLoginTime();
        String loggedInUserId = AppUtil.prefs.getLoginId();
        // The builder takes its arguments by position, so this order must match it. userId and
        // loggedInUserId both come from the login id, and customerId comes from the user type. The
        // two dates are the static values last set by the pickers and stay null until a date is
        // picked.
        JsonObject json = new ApiRequestBuilder().buildFreightRateSearchRequest(userId,
                customerId,
                loggedInUserId,
                dropIndex,
                fromCityId,
                freightRateFor,
                contractNo,
                null,
                pageSize,
                pageIndex,
                destination,
                null,
                contractId,
                materialId,
                applicableForDate,
                applicableToDate,
                null,
                statusFilter);
        ApiClient.getInstance().create(ApiService.class).postRequest(ConfigForAPIURL.customerAllFreight, json).enqueue(new ApiCallback<JsonObject>() {
            @Override
            public void onFailure(ApiCall<JsonObject> call, Throwable t) {
                // SocketTimeoutException is a subclass of IOException, so it must be tested before
                // the IOException branch, or that branch would catch timeouts and this one would
                // never run.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity, 1);
                    alert.setTitleText("Connection Timeout");
                    alert.setContentText(getString(R.string.error_msg));
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {

                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // Cancel finishes every activity in this task, not just this screen.
                            activity.finishAffinity();

                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // Confirm sends the same request again with the current filter fields,
                            // then closes this alert.
                            loadFreightData();
                            alert.closeDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(getString(R.string.internet_error_msg));
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {

                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadFreightData();
                            alert.closeDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(getString(R.string.internet_error_msg));
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {

                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadFreightData();
                            alert.closeDialog();
                        }
                    });
                    alert.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity, 1);
                    alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                    alert.setContentText(getString(R.string.error_msg));
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {

                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadFreightData();
                            alert.closeDialog();
                        }
                    });
                    alert.show();
                }
            }

            @Override
            public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {
                swipeRefresh.setRefreshing(false);
                JsonObject jb = response.body();
                switch (response.code()) {
                    case 200: {
                        //success
                        try {
                            JSONObject resObj = new ApiRequestBuilder().decryptResponse(jb);
                            if (resObj.getBoolean("IsValid")) {
                                if (resObj.getBoolean("IsAuthorisedOwner")) {
                                    if (resObj.getBoolean("IsAuthorisedUser")) {
                                        JSONArray jArr = new JSONArray(resObj.getString("FreightData"));
                                        // An empty array hides the content layout and shows the
                                        // empty text. Any rows already in freightList are not
                                        // removed here.
                                        if (jArr.length() == 0) {
                                            emptyText.setVisibility(View.VISIBLE);
                                            contentLayout.setVisibility(View.GONE);
                                        } else {
                                            emptyText.setVisibility(View.GONE);
                                            contentLayout.setVisibility(View.VISIBLE);
                                        }
                                        for (int i = 0; i < jArr.length(); i++) {
                                            JSONObject jObj = jArr.getJSONObject(i);
                                            ShipmentData shipment = new ShipmentData();
                                            // Each getString, getInt or getBoolean throws
                                            // JSONException when its key is missing. That ends the
                                            // loop, and rows added before it stay in the list and
                                            // on screen.
                                            shipment.id = jObj.getString("Id");
                                            shipment.contractNo = jObj.getString("ContractNo");
                                            shipment.fromCity = jObj.getString("FromCity");
                                            shipment.toCity = jObj.getString("DestinationNames");
                                            shipment.fromCityId = jObj.getInt("FromCityId");
                                            shipment.toCityId = jObj.getInt("ToCityId");
                                            shipment.applicableFromDate = jObj.getString("ApplicableFromDate");
                                            shipment.applicableToDate = jObj.getString("ApplicableToDate");
                                            shipment.truckTypeName = jObj.getString("TruckTypeName");
                                            shipment.weightName = jObj.getString("WeightName");
                                            shipment.materialName = jObj.getString("MaterialName");
                                            shipment.addedDate = jObj.getString("AddedDt");
                                            shipment.remark = jObj.getString("Remark");
                                            shipment.freightFor = jObj.getInt("FreightRateFor");
                                            shipment.freight = jObj.getString("Freight");
                                            shipment.transporterNames = jObj.getString("TransporterNames");
                                            shipment.transporterIds = jObj.getString("TransporterIds");
                                            shipment.isActive = jObj.getBoolean("IsActive");
                                            // Rows are appended, never replaced, so the list must
                                            // be cleared beforehand, as beginRefresh does, or a
                                            // reload shows duplicates.
                                            freightList.add(shipment);
                                            // The view, adapter and layout manager are set again
                                            // for every row, so the visible list always matches
                                            // freightList after each addition.
                                            recyclerView = (RecyclerView) rootView.findViewById(R.id.loadboardListView);
                                            adapter = new FreightAdapter(activity, freightList);
                                            recyclerView.setAdapter(adapter);
                                            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                                        }
                                    } else {
                                        ToastHelper.makeText(
                                                activity,
                                                resObj.getString("Message"),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // A response that is not from an authorised owner clears the
                                    // stored session and closes every activity in the task. An
                                    // unauthorised user only gets a toast.
                                    AppUtil.logoutUser(activity);
                                    ToastHelper.makeText(
                                            activity,
                                            resObj.getString("Message"),
                                            Toast.LENGTH_SHORT)
                                            .show();
                                    activity.finishAffinity();
                                }
                            } else {
                                ToastHelper.makeText(
                                        activity,
                                        resObj.getString("Message"),
                                        Toast.LENGTH_LONG).show();
                            }
                            // Reached only when parsing finishes without a JSONException, so
                            // dataLoaded is not reset after a parse failure.
                            dataLoaded = false;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // Any status other than 200 shows the server message and code, with the same
                    // retry or exit choice as a network failure.
                    default:
                        //failed
                        AlertDialogBuilder alert = new AlertDialogBuilder(
                                activity, 1);
                        alert.setTitleText(
                                response.message() + " - " + response.code());
                        alert.setContentText(getString(R.string.error_msg));
                        alert.setConfirmText(getString(R.string.ok));
                        alert.setCancelText(getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {

                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadFreightData();
                                alert.closeDialog();
                            }
                        });
                        alert.show();
                }
            }
        });
    }

    /**
     * Static and shared by every instance of this screen. They keep the last picked dates for
     * later requests until overwritten.
     */
    static String applicableForDate;
    static String applicableToDate;

    private void showApplicableForPicker() {
        DialogFragment newFragment = new ApplicableForPickerFragment();
        // Uses the framework fragment manager because these pickers are
        // android.app.DialogFragment, not androidx fragments.
        newFragment.show(activity.getFragmentManager(), "Date Picker");
    }

    private void showApplicableToPicker() {
        DialogFragment newFragment = new ApplicableToPickerFragment();
        newFragment.show(activity.getFragmentManager(), "Date Picker");
    }

    public static class ApplicableForPickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker opens on today's date from the device calendar.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(0);
            c.set(year, month + 1, day, 0, 0, 0);
            // DatePicker months are zero-based, so one is added. The field first holds the "month
            // day year" form, which is stored for the request, and is then overwritten with
            // "day/month/year" for display. For example, day 7 of month index 2 is sent as "3 7 "
            // plus the year and shown as "7/3/" plus the year.
            applicableForField.setText((month + 1) + " " + day + " " + year);
            applicableForDate = applicableForField.getText().toString();
            applicableForField.setText(day + "/" + (month + 1) + "/" + year);
        }
    }

    public static class ApplicableToPickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(0);
            c.set(year, month + 1, day, 0, 0, 0);
            // Same two-step write as the applicable-from picker: "month day year" is stored in
            // applicableToDate for the request, then the field is switched to "day/month/year" for
            // display.
            applicableToField.setText((month + 1) + " " + day + " " + year);
            applicableToDate = applicableToField.getText().toString();
            applicableToField.setText(day + "/" + (month + 1) + "/" + year);
        }
    }
}
