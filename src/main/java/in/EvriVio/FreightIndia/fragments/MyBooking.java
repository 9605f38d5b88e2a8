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

import app.broker.ShipmentData;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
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

/**
 * Fragment that lists the signed-in user's bookings. It fetches them from the server with the
 * current filter fields and rebuilds the list on each successful response.
 */
public class MyBooking extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    Context context;
    private RecyclerView bookingList;
    private BookingAdapter bookingAdapter;
    List<ShipmentData> bookings = new ArrayList<>();
    static {
        // Runs once, when the class is first initialised. If the library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("native-lib");
    }
    ProgressDialog progressDialog;
    View rootView;
    Toolbar toolbar;
    LinearLayout container;
    TextView emptyText;
    SwipeRefreshLayout refreshLayout;
    int firstIndex = 0;
    int secondIndex = 0;
    /**
     * Static, so it holds a reference to the last view assigned to it until replaced.
     */
    public static EditText dateField;
    int selectedTruckTypeIndex = 0;
    Spinner sourceCitySpinner;
    ArrayList<String> truckTypeNames;
    ArrayList<String> truckTypeIds;
    int pageIndex;
    int endIndex;
    FloatingActionButton addBookingButton;
    /**
     * Clears the list before a reload because onResponse only appends rows. Without this, a
     * refresh would duplicate every booking.
     */
    private void beginRefresh() {
        refreshLayout.setRefreshing(true);
        bookings.clear();
    }
    SearchFilterDialog filterDialog;
    /**
     * Opens the filter dialog full-width. Width and height are applied after show() so they act on
     * the window the dialog actually uses.
     */
    private void showForgotPasswordDialog(View v) {
        filterDialog = new SearchFilterDialog(activity);
        filterDialog.setTitle("Forgot Password");
        filterDialog.show();

        WindowManager.LayoutParams lp = new  WindowManager.LayoutParams();
        Window window = filterDialog.getWindow();
        // Copying the current attributes first keeps every other window setting as the dialog
        // already has it. Only width and height change.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
    Spinner destinationSpinner;
    ArrayList<String> weightNames;
    ArrayList<String> weightIds;

    Spinner truckTypeSpinner;
    ArrayList<String> materialNames;
    ArrayList<String> paymentOptions;
    MaterialAutoCompleteTextView fromCityInput,destinationCityInput;

    Spinner filterSpinner;
    ArrayList<String> statusIds,filterOptions;
    int fourthIndex = 0; int pageIndex2;
    int pageSize;
    /**
     * Static, so the chosen date is shared by every instance of this fragment and outlives it. It
     * is sent as the date filter.
     */
    public static String selectedDate ;
    String bookingIdFilter = null;
    String bookingIdRaw = null;
    String fromDate = null;
    String postIdRaw = null;
    int maxWeight = 0;
    /**
     * Posts the filter state and turns the reply into rows in bookings. Callers that want a fresh
     * list must clear bookings first, as beginRefresh does.
     */
    private void loadBookings() {
        // The swipe indicator is hidden because the modal progress dialog covers the wait instead.
        refreshLayout.setRefreshing(false);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        // Not cancelable, so the dialog stays up until one of the callbacks dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));

        // Showing a dialog on a finishing activity would fail, so the dialog is skipped in that
        // case.
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        final String loginId = AppUtil.prefs.getLoginId();
        final String token = AppUtil.prefs.getLastLoginTime();
        // The owner id sent is the same value as the login id.
        final String ownerId = AppUtil.prefs.getLoginId();

        ApiRequestBuilder builder = new ApiRequestBuilder();
        JsonObject paramObject;
        // Sends the filter fields as they stand now. A filter changed while a request is in flight
        // is not part of that request.
        paramObject = builder.buildTruckStatusChangeRequest(
                loginId,
                token,
                ownerId,
                bookingIdFilter,
                fromDate,
                fourthIndex,
                firstIndex,
                secondIndex,
                selectedTruckTypeIndex,
                maxWeight,
                destinationCityId,
                selectedDate
        );
        ApiClient.getClient().create(ApiService.class)
                .post(ConfigForAPIURL.myBookingByLoginId, paramObject)
                .enqueue(new ApiCallback<JsonObject>() {
                    @Override
                    public void onFailure(ApiCall<JsonObject> call, Throwable t) {
                        refreshLayout.setRefreshing(false);
                        // The dialog may never have been shown because of the isFinishing guard
                        // above, so it is dismissed only if showing.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // SocketTimeoutException is a subclass of IOException. It must be tested
                        // before the IOException branch, or timeouts would get the generic
                        // connection message.
                        if (t instanceof SocketTimeoutException) {
                            AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                            builder.setTitleText("Connection Timeout");
                            builder.setContentText(getString(R.string.error_msg));
                            builder.setConfirmText(getString(R.string.ok));
                            builder.setCancelText(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    // Cancel closes the whole task, not just this screen.
                                    activity.finishAffinity();
                                }
                            });

                            builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    // Retry re-runs the same request with the same filters. The
                                    // progress dialog is shown again by loadBookings.
                                    loadBookings();
                                    builder.close();
                                }
                            });
                            builder.show();
                        } else if (t instanceof com.android.volley.NoConnectionError) {
                            AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                            builder.setTitleText("Check your internet connection");
                            builder.setContentText(getString(R.string.internet_error_msg));
                            builder.setConfirmText(getString(R.string.ok));
                            builder.setCancelText(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                            builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadBookings();
                                    builder.close();
                                }
                            });
                            builder.show();
                        } else if (t instanceof IOException) {
                            AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                            builder.setTitleText("Check your internet connection");
                            builder.setContentText(getString(R.string.internet_error_msg));
                            builder.setConfirmText(getString(R.string.ok));
                            builder.setCancelText(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                            builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadBookings();
                                    builder.close();
                                }
                            });
                            builder.show();
                        } else {
                            // A cancelled call is only logged, so no error dialog appears.
                            if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                //Generic error handling
                                System.out.println("Network Error :: " + t.getLocalizedMessage());
                                AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                                builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                                builder.setContentText(getString(R.string.error_msg));
                                builder.setConfirmText(getString(R.string.ok));
                                builder.setCancelText(getString(R.string.cancel));
                                builder.showCancelButton(true);
                                builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        activity.finishAffinity();
                                    }
                                });

                                builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        loadBookings();
                                        builder.close();
                                    }
                                });
                                builder.show();
                            }
                        }
                    }

                    @Override
                    public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {

                        // Both indicators are cleared before parsing, so they are gone even if
                        // parsing then throws.
                        refreshLayout.setRefreshing(false);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        JsonObject responseObj = response.body();
                        int statusCode = response.code();

                        // Only 200 is decoded. Any other code shows the server message with the
                        // code, for example "Not Found - 404", with retry or exit.
                        if (statusCode == 200) {
                            try {
                                JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(responseObj);
                                // The checks run in order: valid request, then authorised owner,
                                // then authorised user. getBoolean throws JSONException when a key
                                // is absent, which lands in the catch below.
                                boolean isValid = jsonObject.getBoolean("IsValid");
                                if (isValid) {
                                    boolean isAuthorizedOwner = jsonObject.getBoolean("IsAuthorisedOwner");
                                    if (isAuthorizedOwner) {
                                        boolean isAuthorizedUser = jsonObject.getBoolean("IsAuthorisedUser");
                                        if (isAuthorizedUser) {
                                            // "MyBooking" holds a JSON array encoded as a string,
                                            // so it is read as a string and parsed a second time.
                                            JSONArray postArray = new JSONArray(jsonObject.getString("MyBooking"));
                                            // An empty array shows the empty-state text. Any rows
                                            // already in bookings are left as they are.
                                            if (postArray.length() != 0) {
                                                emptyText.setVisibility(View.GONE);
                                                for (int j = 0; j < postArray.length(); j++) {
                                                    JSONObject postDetail = postArray.getJSONObject(j);
                                                    ShipmentData value = new ShipmentData();
                                                    value.bookingId = postDetail.getString("Id");
                                                    value.loadPostId = postDetail.getString("LoadPostId");
                                                    // Extra pickup names are appended after the main
                                                    // city. For example, SorurceCity "Pune" with
                                                    // AddNameFrom ["Nashik","Surat"] gives "Pune +
                                                    // Nashik + Surat". The key spelling must match what
                                                    // the server sends.
                                                    JSONArray fromArray = new JSONArray(postDetail.getString("AddNameFrom"));
                                                    if (fromArray.length() != 0) {
                                                        StringBuilder fromCityStr = new StringBuilder(postDetail.getString("SorurceCity"));
                                                        for (int k = 0; k < fromArray.length(); k++) {
                                                            fromCityStr.append(" + ");
                                                            fromCityStr.append(fromArray.get(k));
                                                        }
                                                        value.sourceCity = fromCityStr.toString();
                                                    } else {
                                                        value.sourceCity = postDetail.getString("SorurceCity");
                                                    }
                                                    // Same joining rule for drop points: DestinationCity
                                                    // followed by each AddNameTo entry, separated by " +
                                                    // ".
                                                    JSONArray toArray = new JSONArray(postDetail.getString("AddNameTo"));
                                                    if (toArray.length() != 0) {
                                                        StringBuilder toCityStr = new StringBuilder(postDetail.getString("DestinationCity"));
                                                        for (int l = 0; l < toArray.length(); l++) {
                                                            toCityStr.append(" + ");
                                                            toCityStr.append(toArray.get(l));
                                                        }
                                                        value.destinationCity = toCityStr.toString();
                                                    } else {
                                                        value.destinationCity = postDetail.getString("DestinationCity");
                                                    }
                                                    value.scheduleDate = postDetail.getString("ScheduledDate");
                                                    value.materialType = postDetail.getString("Material");
                                                    value.truckType = postDetail.getString("TruckType");
                                                    value.weight = postDetail.getString("WeightValue");
                                                    value.lastTruckStatus = postDetail.getString("Remark");
                                                    value.vehicleNo = postDetail.getString("VehicleNumber");
                                                    // getBoolean throws if IsTracking is missing or not
                                                    // a boolean. One bad row stops the parse of all rows
                                                    // after it, and rows already added stay in bookings.
                                                    value.isTrackable = postDetail.getBoolean("IsTracking");
                                                    value.contactName = postDetail.getString("ContactName");
                                                    value.mobileNo = postDetail.getString("ContactNumber");
                                                    value.description = postDetail.getString("Description");
                                                    value.paymentConditions = postDetail.getString("PaymentType");
                                                    value.paymentTypeName = postDetail.getString("PaymentTypeName");
                                                    bookings.add(value);
                                                    // The adapter is handed the shared bookings list, so
                                                    // it shows every row accumulated so far.
                                                    bookingList = (RecyclerView) rootView.findViewById(R.id.loadboardListView);
                                                    bookingAdapter = new BookingAdapter(activity, bookings);
                                                    bookingList.setAdapter(bookingAdapter);
                                                    bookingList.setLayoutManager(new LinearLayoutManager(activity));
                                                }
                                            } else {
                                                emptyText.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            ToastHelper.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        // Not being an authorised owner ends the session. The user
                                        // is logged out before the message, then the task is
                                        // closed.
                                        AppUtil.logoutUser(activity);
                                        ToastHelper.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                        activity.finishAffinity();
                                    }
                                } else {
                                    ToastHelper.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                                // Reset after any parsed 200 response, whatever the flags said. A
                                // JSONException skips this line.
                                dataLoaded = false;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                            builder.setTitleText(response.message() + " - " + response.code());
                            builder.setContentText(getString(R.string.error_msg));
                            builder.setConfirmText(getString(R.string.ok));
                            builder.setCancelText(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    activity.finishAffinity();
                                }
                            });

                            builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadBookings();
                                    builder.close();
                                }
                            });
                            builder.show();
                        }
                    }

                });
    }
    ArrayList<Integer> cityIds =new ArrayList<Integer>();
    ArrayList<String> cityNames = new ArrayList<>();
    int destinationCityId = 0;
    /**
     * Set false after each parsed 200 response.
     */
    boolean dataLoaded = false;
    /**
     * Keeps the attached context. Dialogs, toasts and the adapter use the activity field instead.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Uses the framework fragment manager because DatePickerFragment is an
     * android.app.DialogFragment, not an androidx one.
     */
    public void showDatePicker(){
        android.app.DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(activity.getFragmentManager(), "Date Picker");
    }

    /**
     * Must be non-null before loadBookings or showForgotPasswordDialog runs. Both build dialogs on
     * it, and the callbacks call finishAffinity on it.
     */
    Activity activity = null;

}
