package in.EvriVio.FreightIndia.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import toast.ToastHelper;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import app.broker.ShipmentData;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the bookings for the logged-in facility from the booking history endpoint.
 * Swipe-to-refresh and the error dialogs' retry buttons both fetch again with the current filter
 * fields.
 */
public class BookingHistory extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    Toolbar toolbar;
    private RecyclerView recyclerView;

    List<ShipmentData> bookings = new ArrayList<>();
    private BookingAdapter bookingAdapter;

    View rootView;
    Context context;
    LinearLayout container;
    TextView emptyMessage;
    SwipeRefreshLayout swipeRefresh;
    int pageNumber = 0;
    int currentPage = 0;
    int lastPage = 0;
    int filterType = 0;
    String bookingIdValue = null, bookingIdText = null, dateFilter = null, postIdText = null;
    int destinationCityId=0;
    int originCityIdFlag=0;

    ArrayList<Integer> selectedIds = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<>();

    boolean dataLoaded = false;
    ProgressDialog progressDialog;
    Activity activity = null;

    ArrayList<String> statusIds, statusNames,materialIds,materialNames;
    Spinner statusSpinner,truckTypeSpinner,materialSpinner,statusSpinner2;

    ArrayList<String> truckTypeIds;
    ArrayList<String>truckTypeNames;
    ArrayList<String> materialLabels;
    ArrayList<String> cityNames2;
    int fromCityIndex,selectedPosition,materialPosition;
    /**
     * selectedDate is static, so it is shared by every instance of this fragment. A date set
     * through one instance is sent by the next fetch from any of them.
     */
    static public String selectedDate;
    public static EditText dateEditText;

    MaterialAutoCompleteTextView destinationCityField, fromCityInput;

    FilterDialog filterDialog;
    int dateIndex;

    FloatingActionButton addButton;

    static {
        // Runs once, when the class is first initialised. If the library is missing, the class
        // fails to load with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }
    /**
     * Sends the current filter and paging fields and appends the returned rows to bookings. It
     * never clears the list itself; startRefresh does that.
     */
    private void fetchBookings() {
        // The swipe spinner is stopped at once because the modal progress dialog becomes the busy
        // indicator.
        swipeRefresh.setRefreshing(false);
        // The dialog is created once and reused, so retries from the error dialogs do not stack
        // new ones.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // Showing a dialog for an activity that is finishing can throw. The request below is sent
        // either way.
        if(!requireActivity().isFinishing()) {
            progressDialog.show();
        }
        String giveFacilityRefId = AppUtil.prefs.getLoginId();
        String giveNodeRefId = AppUtil.prefs.getLastLoginTime();
        String giveNodeRefId_Login_Id = AppUtil.prefs.getLoginId();

        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        // Fields still at 0 or null are sent as they stand. There is no separate "no filter"
        // request.
        JsonObject account = requestBuilder.buildTruckStatusScheduleRequest(giveFacilityRefId, giveNodeRefId,giveNodeRefId_Login_Id, bookingIdValue, dateFilter, filterType, pageNumber, currentPage, lastPage, originCityIdFlag, destinationCityId, selectedDate);

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        ApiCall<JsonObject> call = apiService.postRequest(ConfigForAPIURL.bookingHistoryByLoginId, account);
        call.enqueue(new ApiCallback<JsonObject>() {
            @Override
            public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {
                // Both callbacks stop the spinner and dismiss the progress dialog before any
                // branching, so no outcome leaves the screen blocked.
                swipeRefresh.setRefreshing(false);
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                JsonObject data = response.body();
                // Only HTTP 200 is decoded. Any other status shows a dialog titled with message
                // and code, e.g. "Not Found - 404".
                if(response.code() == 200) {
                    try {
                        ApiRequestBuilder requestBuilder1 = new ApiRequestBuilder();
                        JSONObject jsonObject = requestBuilder1.decryptResponse(data);
                        // The flags are checked in order. IsValid false only shows the server
                        // message. IsAuthorisedOwner false ends the session. IsAuthorisedUser
                        // false only shows the message.
                        boolean result  = jsonObject.getBoolean("IsValid");
                        if (result) {
                            boolean owner  = jsonObject.getBoolean("IsAuthorisedOwner");
                            if (owner) {
                                boolean user  = jsonObject.getBoolean("IsAuthorisedUser");
                                if (user) {
                                    // MyBooking holds an array encoded as a string, so it is
                                    // parsed a second time. A missing key throws JSONException,
                                    // which the catch below only logs.
                                    JSONArray myBooking = new JSONArray(jsonObject.getString("MyBooking"));
                                    if (myBooking.length() != 0) {
                                        emptyMessage.setVisibility(View.GONE);
                                        for (int i = 0; i < myBooking.length(); i++) {
                                            JSONObject bookingDetails = myBooking.getJSONObject(i);
                                            ShipmentData bookingHistoryModel = new ShipmentData();
                                            bookingHistoryModel.textValue094 = bookingDetails.getString("Id");
                                            bookingHistoryModel.textValue180 = bookingDetails.getString("LoadPostId");
                                            // Extra pickup names follow the main city with " + "
                                            // between them. For example, "Pune" with
                                            // ["Satara","Karad"] gives "Pune + Satara + Karad". An
                                            // empty list leaves just the city.
                                            JSONArray AddNamefromList = new JSONArray(bookingDetails.getString("AddNameFrom"));
                                            if (AddNamefromList.length() != 0) {
                                                StringBuilder buf = new StringBuilder(bookingDetails.getString("SorurceCity"));
                                                for (int j = 0; j < AddNamefromList.length(); j++) {
                                                    buf.append(" + ").append(AddNamefromList.get(j));
                                                }
                                                bookingHistoryModel.textValue129 = buf.toString();
                                            } else {
                                                bookingHistoryModel.textValue129 = bookingDetails.getString("SorurceCity");
                                            }

                                            // Same joining rule for drop points. "DestinationCity"
                                            // followed by ["Nashik"] gives "DestinationCity +
                                            // Nashik".
                                            JSONArray AddNameToList = new JSONArray(bookingDetails.getString("AddNameTo"));
                                            if (AddNameToList.length() != 0) {
                                                StringBuilder buf = new StringBuilder(bookingDetails.getString("DestinationCity"));
                                                for (int j = 0; j < AddNameToList.length(); j++) {
                                                    buf.append(" + ").append(AddNameToList.get(j));
                                                }
                                                bookingHistoryModel.textValue133 = buf.toString();
                                            } else {
                                                bookingHistoryModel.textValue133 = bookingDetails.getString("DestinationCity");
                                            }
                                            bookingHistoryModel.textValue136 = bookingDetails.getString("ScheduledDate");
                                            bookingHistoryModel.textValue141 = bookingDetails.getString("Material");
                                            bookingHistoryModel.textValue143 = bookingDetails.getString("TruckType");
                                            bookingHistoryModel.textValue130 = bookingDetails.getString("WeightValue");
                                            bookingHistoryModel.textValue089 = bookingDetails.getString("Remark");
                                            bookingHistoryModel.textValue044 = bookingDetails.getString("VehicleNumber");
                                            bookingHistoryModel.textValue124 = bookingDetails.getString("Description");
                                            bookingHistoryModel.textValue085 = bookingDetails.getString("PaymentType");
                                            // Rows are appended, never replaced. A second fetch
                                            // without startRefresh first would list every booking
                                            // twice.
                                            bookings.add(bookingHistoryModel);

                                            recyclerView = rootView.findViewById(R.id.loadboardListView);
                                            bookingAdapter = new BookingAdapter(activity, bookings);
                                            recyclerView.setAdapter(bookingAdapter);
                                            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                                        }
                                    } else {
                                        emptyMessage.setVisibility(View.VISIBLE);
                                    }
                                }
                                else{
                                    String message = jsonObject.getString("Message");
                                    ToastHelper.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // The server message is still read and toasted before
                                // finishAffinity closes every activity in the task.
                                AppUtil.logoutUser(activity);
                                String message = jsonObject.getString("Message");
                                ToastHelper.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        }
                        else{
                            String message = jsonObject.getString("Message");
                            ToastHelper.makeText(activity, message, Toast.LENGTH_LONG).show();
                        }
                        // Reset only after a 200 response is parsed. It is left untouched on a
                        // JSON error or a network failure.
                        dataLoaded = false;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Confirm repeats the request with the same filters and paging. Cancel closes
                    // the whole task.
                    AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
                    dialog.setTitleText(response.message() + " - " + response.code());
                    dialog.setContentText(getString(R.string.error_msg));
                    dialog.setConfirmText(getString(R.string.ok));
                    dialog.setCancelText(getString(R.string.cancel));
                    dialog.showCancelButton(true);
                    dialog.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    dialog.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            fetchBookings();
                            dialog.dismissDialog();
                        }
                    });
                    dialog.show();
                }
            }

            @Override
            public void onFailure(ApiCall<JsonObject> call, Throwable t) {
                swipeRefresh.setRefreshing(false);
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // SocketTimeoutException is a subclass of IOException, so it must be tested before
                // the IOException branch. Otherwise timeouts would get the connection message.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
                    dialog.setTitleText("Connection Timeout");
                    dialog.setContentText(getString(R.string.error_msg));
                    dialog.setConfirmText(getString(R.string.ok));
                    dialog.setCancelText(getString(R.string.cancel));
                    dialog.showCancelButton(true);
                    dialog.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    dialog.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            fetchBookings();
                            dialog.dismissDialog();
                        }
                    });
                    dialog.show();
                }else if(t instanceof com.android.volley.NoConnectionError){
                    AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
                    dialog.setTitleText("Check your internet connection");
                    dialog.setContentText(getString(R.string.error_msg));
                    dialog.setConfirmText(getString(R.string.ok));
                    dialog.setCancelText(getString(R.string.cancel));
                    dialog.showCancelButton(true);
                    dialog.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    dialog.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            fetchBookings();
                            dialog.dismissDialog();
                        }
                    });
                    dialog.show();
                }else if(t instanceof IOException){
                    AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
                    dialog.setTitleText("Check your internet connection");
                    dialog.setContentText(getString(R.string.error_msg));
                    dialog.setConfirmText(getString(R.string.ok));
                    dialog.setCancelText(getString(R.string.cancel));
                    dialog.showCancelButton(true);
                    dialog.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    dialog.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            fetchBookings();
                            dialog.dismissDialog();
                        }
                    });
                    dialog.show();
                }else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    //Generic error handling
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
                    dialog.setTitleText("Network Error : " + t.getLocalizedMessage());
                    dialog.setContentText(getString(R.string.error_msg));
                    dialog.setConfirmText(getString(R.string.ok));
                    dialog.setCancelText(getString(R.string.cancel));
                    dialog.showCancelButton(true);
                    dialog.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            activity.finishAffinity();
                        }
                    });
                    dialog.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {
                            fetchBookings();
                            dialog.dismissDialog();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * Only clears the list and shows the spinner; it does not send the request. The caller must
     * fetch afterwards, or the list stays empty.
     */
    private void startRefresh(){
        swipeRefresh.setRefreshing(true);
        bookings.clear();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    public void openDatePicker(){

        DatePickerFragment datePickerFragment = new DatePickerFragment();
        // The picker goes through the activity's framework fragment manager, not this fragment's
        // AndroidX one.
        datePickerFragment.show(activity.getFragmentManager(), "Date Picker");
    }

    private void showForgotPasswordDialog(View SourcePincode) {
        filterDialog = new FilterDialog(activity);
        // Set dialog title
        filterDialog.setTitle("Forgot Password");

        // The window attributes are copied and changed after show(). Copying first keeps every
        // other attribute. Only the width is stretched to the screen, and the height follows the
        // content.
        filterDialog.show();
        // Stretch the dialog to the full screen width
        WindowManager.LayoutParams layoutParams  = new WindowManager.LayoutParams();
        Window window = filterDialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }
}
