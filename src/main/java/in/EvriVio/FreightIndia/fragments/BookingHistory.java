/*
 * Shows the logged-in user's booking history as a server-loaded list, with pull-to-refresh and a
 * filter dialog behind the floating button. fetchBookings sends the filter values held in this
 * fragment's fields, decrypts the reply and appends one ShipmentData per booking to the bookings
 * list that BookingAdapter renders. FilterDialog fills four spinners from lookup calls, checks the
 * typed ids and picked cities, stores accepted values in those fields and reloads. fetchBookings
 * never clears bookings, so each trigger empties it first. The static DatePickerFragment reports
 * through the static selectedDate and dateEditText, and errors raise alerts that retry the call or
 * close the task.
 */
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import com.android.volley.NoConnectionError;
import com.rengwuxian.materialedittext.MaterialEditText;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.widget.AdapterView;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import app.session.PrefsManager;

/**
 * Lifecycle order matters here: onAttach stores the context, onCreateView binds the views and the
 * filter button, and onResume starts the first load. Every later load comes from the pull gesture,
 * the filter dialog's Search, Clear or cancel, or a retry button on an error alert. Filter state
 * lives in this fragment's fields rather than in the dialog, so it outlives each FilterDialog
 * instance and is read by fetchBookings whenever a load starts.
 */
public class BookingHistory extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    Toolbar toolbar;
    private RecyclerView recyclerView;

    /**
     * BookingAdapter holds this same list object, so clearing it here and calling
     * notifyDataSetChanged empties the screen. fetchBookings only ever appends to it.
     */
    List<ShipmentData> bookings = new ArrayList<>();
    /**
     * Stays null until a response with at least one row arrives. It is set in the same loop that
     * adds rows, so whenever bookings is non-empty the adapter exists, and every
     * notifyDataSetChanged call sits behind a size check for that reason.
     */
    private BookingAdapter bookingAdapter;

    View rootView;
    Context context;
    LinearLayout container;
    TextView emptyMessage;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Holds the selected material id, set by the material spinner in FilterDialog and sent with
     * every request; 0 means no material filter. Clear and cancel reset it to 0.
     */
    int pageNumber = 0;
    /**
     * Holds the selected truck type id from the truck type spinner; 0 means no truck type filter.
     */
    int currentPage = 0;
    /**
     * Holds the selected weight id, parsed from the weight id list when a weight is chosen; 0
     * means no weight filter.
     */
    int lastPage = 0;
    /**
     * Holds the selected truck status id from the status spinner; 0 means no status filter.
     */
    int filterType = 0;
    /**
     * bookingIdValue and dateFilter carry only the digits sent to the server, so "bi1234" becomes
     * "1234". bookingIdText and postIdText keep the typed text so a reopened dialog shows it
     * again. dateFilter is filled from the posting id field, not from the date. null in any of
     * them means that filter is off.
     */
    String bookingIdValue = null, bookingIdText = null, dateFilter = null, postIdText = null;
    /**
     * City id picked from the destination suggestions; 0 means no city filter, and it also marks
     * typed text that was never matched to a list entry, which validateAndSearch rejects.
     */
    int destinationCityId=0;
    /**
     * Same rule as destinationCityId, for the source city field.
     */
    int originCityIdFlag=0;

    /**
     * City ids, read by index: a picked name's position in cityNames2 is used as the position
     * here, so both lists must stay in the same order.
     */
    ArrayList<Integer> selectedIds = new ArrayList<>();
    /**
     * Replaced with a new list in each FilterDialog.onCreate and then filled by loadWeights with
     * weight ids, "0" first, in step with materialLabels.
     */
    ArrayList<String> cityNames = new ArrayList<>();

    /**
     * Keeps onResume from starting a second load while one is pending. onResume sets it to true
     * before fetching, and a 200 reply whose JSON parses sets it back to false so a later resume
     * reloads. An HTTP error, a network failure or a JSONException leaves it true.
     */
    boolean dataLoaded = false;
    /**
     * Created on the first fetch and reused afterwards. The lookup callbacks in FilterDialog also
     * dismiss it, which relies on fetchBookings having run first; onResume does that before the
     * filter button can be pressed.
     */
    ProgressDialog progressDialog;
    /**
     * Set in onCreateView and used as the context for dialogs, toasts, adapters and
     * finishAffinity; onDetach does not clear it.
     */
    Activity activity = null;

    /**
     * Each name list and its id list are filled in step, behind a placeholder name with id "0" at
     * index 0, so one spinner position indexes both lists.
     */
    ArrayList<String> statusIds, statusNames,materialIds,materialNames;
    /**
     * statusSpinner2 shows materials, truckTypeSpinner truck types, materialSpinner weights and
     * statusSpinner truck statuses; all four are found again in each FilterDialog.onCreate.
     */
    Spinner statusSpinner,truckTypeSpinner,materialSpinner,statusSpinner2;

    /**
     * Truck type ids in step with truckTypeNames, "0" first.
     */
    ArrayList<String> truckTypeIds;
    ArrayList<String>truckTypeNames;
    /**
     * Weight names shown by the weight spinner, in step with the ids in cityNames.
     */
    ArrayList<String> materialLabels;
    /**
     * City names behind the one adapter that both autocomplete fields share; AppUtil.loadDistricts
     * fills it.
     */
    ArrayList<String> cityNames2 = new ArrayList<>();
    /**
     * Last chosen spinner positions, kept on the fragment so a new FilterDialog can restore them:
     * fromCityIndex for truck type, selectedPosition for truck status and materialPosition for
     * material.
     */
    int fromCityIndex,selectedPosition,materialPosition;
    /**
     * Static, so the static date picker can write it. It is sent as the date filter, and a new
     * screen's first load starts without it.
     */
    static public String selectedDate;
    /**
     * Static so DatePickerFragment can write to it; it points at the date field of the
     * FilterDialog created most recently.
     */
    public static EditText dateEditText;

    /**
     * The two autocomplete fields of the current FilterDialog, read by validateAndSearch and reset
     * by Clear and cancel.
     */
    MaterialAutoCompleteTextView destinationCityField, fromCityInput;

    /**
     * The dialog on screen. Its own onCreate attaches the cancel listener through this field, so
     * the field must be assigned before show() runs onCreate.
     */
    FilterDialog filterDialog;
    /**
     * Position of the chosen weight, restored when the weight list is bound again.
     */
    int dateIndex;

    /**
     * The floating button that opens the filter dialog.
     */
    FloatingActionButton addButton;

    static {
        // Runs once, when the class is first initialised; if the library cannot be found, the
        // UnsatisfiedLinkError stops the class from loading.
        System.loadLibrary("native-lib");
    }
    /**
     * Sends one booking-history request built from the current filter fields and appends every
     * returned booking to bookings. It does not clear the list itself, so the screen's triggers
     * empty it before calling. The progress dialog is shown before the call and dismissed in both
     * callbacks; the swipe indicator is turned off at the start and again when the reply or
     * failure arrives.
     */
    private void fetchBookings() {
        // The swipe indicator is stopped at once because the progress dialog takes over while the
        // call runs.
        swipeRefresh.setRefreshing(false);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // Showing a dialog for a finishing activity can fail with a window error, so the progress
        // dialog is skipped then; the callbacks only dismiss it when it is showing.
        if(!requireActivity().isFinishing()) {
            progressDialog.show();
        }
        // The login id fills two request slots and the stored last login time the other; all three
        // come from the prefs that onCreateView makes sure exist.
        String giveFacilityRefId = AppUtil.prefs.getLoginId();
        String giveNodeRefId = AppUtil.prefs.getLastLoginTime();
        String giveNodeRefId_Login_Id = AppUtil.prefs.getLoginId();

        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        // Every filter travels in this one request. Unset filters go as 0 for ids and null for
        // texts, which is how Clear and cancel turn a filter off.
        JsonObject account = requestBuilder.buildTruckStatusScheduleRequest(giveFacilityRefId, giveNodeRefId,giveNodeRefId_Login_Id, bookingIdValue, dateFilter, filterType, pageNumber, currentPage, lastPage, originCityIdFlag, destinationCityId, selectedDate);

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // enqueue runs the call in the background and, with Retrofit on Android, delivers the
        // callbacks on the main thread, so views are touched directly inside them.
        Call<JsonObject> call = apiService.postRequest(ConfigForAPIURL.bookingHistoryByLoginId, account);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                swipeRefresh.setRefreshing(false);
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // Read before the status check; Retrofit leaves body() null for non-2xx replies,
                // and the value is only used in the 200 branch.
                JsonObject data = response.body();
                if(response.code() == 200) {
                    try {
                        ApiRequestBuilder requestBuilder1 = new ApiRequestBuilder();
                        JSONObject jsonObject = requestBuilder1.decryptResponse(data);
                        // Three nested flags decide the outcome: IsValid false gives a long toast
                        // with the server message, IsAuthorisedOwner false logs out and closes the
                        // task, and IsAuthorisedUser false only shows a short toast. Each
                        // getBoolean throws JSONException if its key is absent.
                        boolean result  = jsonObject.getBoolean("IsValid");
                        if (result) {
                            boolean owner  = jsonObject.getBoolean("IsAuthorisedOwner");
                            if (owner) {
                                boolean user  = jsonObject.getBoolean("IsAuthorisedUser");
                                if (user) {
                                    // MyBooking arrives as a string holding a JSON array, so it is
                                    // read with getString and parsed a second time.
                                    JSONArray myBooking = new JSONArray(jsonObject.getString("MyBooking"));
                                    // Only a non-empty array hides the no-data message; the rows
                                    // below are added in server order, which is the order the list
                                    // shows them.
                                    if (myBooking.length() != 0) {
                                        emptyMessage.setVisibility(View.GONE);
                                        for (int i = 0; i < myBooking.length(); i++) {
                                            JSONObject bookingDetails = myBooking.getJSONObject(i);
                                            ShipmentData bookingHistoryModel = new ShipmentData();
                                            // Ids are kept as bare text; the adapter adds the "BI"
                                            // and "LS" prefixes when it displays them.
                                            bookingHistoryModel.textValue094 = bookingDetails.getString("Id");
                                            bookingHistoryModel.textValue180 = bookingDetails.getString("LoadPostId");
                                            // AddNameFrom is another string holding a JSON array
                                            // of extra pickup names, joined after the main city
                                            // with " + ". A main city "A" with ["B","C"] becomes
                                            // "A + B + C", and an empty array leaves just "A".
                                            JSONArray AddNamefromList = new JSONArray(bookingDetails.getString("AddNameFrom"));
                                            if (AddNamefromList.length() != 0) {
                                                // The key text is matched exactly as written;
                                                // getString throws JSONException when a key is
                                                // missing, which ends the loop for this and every
                                                // later booking.
                                                StringBuilder buf = new StringBuilder(bookingDetails.getString("SorurceCity"));
                                                for (int j = 0; j < AddNamefromList.length(); j++) {
                                                    buf.append(" + ").append(AddNamefromList.get(j));
                                                }
                                                bookingHistoryModel.textValue129 = buf.toString();
                                            } else {
                                                bookingHistoryModel.textValue129 = bookingDetails.getString("SorurceCity");
                                            }

                                            // Same joining rule for the drop side: the main
                                            // destination plus each extra name, separated by " +
                                            // ".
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
                                            // Kept as the raw server string; the adapter strips
                                            // the time part and reformats it when the row is
                                            // bound.
                                            bookingHistoryModel.textValue136 = bookingDetails.getString("ScheduledDate");
                                            bookingHistoryModel.textValue141 = bookingDetails.getString("Material");
                                            bookingHistoryModel.textValue143 = bookingDetails.getString("TruckType");
                                            bookingHistoryModel.textValue130 = bookingDetails.getString("WeightValue");
                                            // The adapter shows this remark in the row's last
                                            // truck status view.
                                            bookingHistoryModel.textValue089 = bookingDetails.getString("Remark");
                                            bookingHistoryModel.textValue044 = bookingDetails.getString("VehicleNumber");
                                            bookingHistoryModel.textValue124 = bookingDetails.getString("Description");
                                            bookingHistoryModel.textValue085 = bookingDetails.getString("PaymentType");
                                            bookings.add(bookingHistoryModel);

                                            recyclerView = rootView.findViewById(R.id.loadboardListView);
                                            bookingAdapter = new BookingAdapter(activity, bookings);
                                            recyclerView.setAdapter(bookingAdapter);
                                            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                                        }
                                    } else {
                                        // An empty array shows the no-data message; the caller
                                        // already emptied bookings, so no old rows remain on
                                        // screen.
                                        emptyMessage.setVisibility(View.VISIBLE);
                                    }
                                }
                                else{
                                    String message = jsonObject.getString("Message");
                                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // The stored session is cleared first, then the message is queued,
                                // then finishAffinity closes this activity and those below it in
                                // the task.
                                AppUtil.logoutUser(activity);
                                String message = jsonObject.getString("Message");
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        }
                        else{
                            String message = jsonObject.getString("Message");
                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        }
                        // Reached after any of the three flag outcomes once the JSON parsed, so
                        // the next onResume loads again. A JSONException skips this line and
                        // leaves dataLoaded true.
                        dataLoaded = false;

                    } catch (JSONException e) {
                        // A malformed or incomplete reply is only logged; rows parsed before the
                        // failing booking stay in bookings with no message to the user.
                        e.printStackTrace();
                    }
                } else {
                    // Any status other than 200 shows the HTTP message and code in the title, for
                    // example "Not Found - 404". OK retries fetchBookings and closes this alert;
                    // Cancel ends the task.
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
                            // The retry starts before this alert is dismissed. Nothing was
                            // appended on this path, so bookings needs no clearing first.
                            fetchBookings();
                            dialog.dismissDialog();
                        }
                    });
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Every failure stops the indicators first; the branch order below then picks the
                // alert title.
                swipeRefresh.setRefreshing(false);
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // SocketTimeoutException is a subclass of IOException, so it must be tested before
                // the IOException branch or the timeout title would never be shown.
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
                    // getLocalizedMessage can return null, and string concatenation then shows the
                    // word "null" in the title.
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

    private void startRefresh(){
        swipeRefresh.setRefreshing(true);
        bookings.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.booking_history, container, false);
        activity = getActivity();
        AppUtil.setLocale(requireActivity());
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(activity);
        }
        activity.setTitle(R.string.booking_history);
        recyclerView = rootView.findViewById(R.id.loadboardListView);
        emptyMessage = rootView.findViewById(R.id.noCount);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        // The fragment handles the pull gesture itself through onRefresh.
        swipeRefresh.setOnRefreshListener(this);
        addButton = rootView.findViewById(R.id.fab_filter);
        // The method reference passes the clicked view, which the method ignores.
        addButton.setOnClickListener(this::showForgotPasswordDialog);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        // The context is kept only while attached; onDetach sets it back to null.
        super.onAttach(context);
        this.context = context;

    }

    /**
     * Uses the platform fragment manager because DatePickerFragment extends
     * android.app.DialogFragment, not the androidx Fragment this screen is built on.
     */
    public void openDatePicker(){

        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.show(activity.getFragmentManager(), "Date Picker");
    }

    /**
     * Builds a new FilterDialog on every click, so its onCreate runs again and reloads all four
     * lookup lists; typed ids, city ids, spinner positions and the date carry over through the
     * fragment's fields.
     */
    private void showForgotPasswordDialog(View SourcePincode) {
        filterDialog = new FilterDialog(activity);
        // Set dialog title
        filterDialog.setTitle("Forgot Password");

        // show() runs the dialog's onCreate, which inflates the layout, reads the saved filters
        // and starts the lookup calls.
        filterDialog.show();
        // Stretch the dialog to the full screen width
        WindowManager.LayoutParams layoutParams  = new WindowManager.LayoutParams();
        Window window = filterDialog.getWindow();
        // The current attributes are copied first so every other window setting is kept; only
        // width and height change.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    /**
     * Non-static inner class, so its callbacks can reach the fragment's activity, progressDialog,
     * lookup lists and getString(). Every getString() call here resolves through the fragment, so
     * the fragment must still be attached when a network callback arrives.
     */
    // Filter Dialog
    private class FilterDialog extends Dialog {

        /**
         * Stores the given context as well; the dialog's own code uses the fragment's activity for
         * adapters and alerts.
         */
        public FilterDialog(Context context) {
            super(context);
            dialogContext = context;
        }

        /**
         * bookingIdField takes a booking id such as "BI1234" and inputField a posting id such as
         * "LS1234"; validateAndSearch checks both.
         */
        MaterialEditText bookingIdField, inputField;
        /**
         * Kept from the constructor.
         */
        Context dialogContext;

        /**
         * Search runs validateAndSearch; the button behind cancelButton clears every filter.
         */
        Button cancelButton, searchButton;

        /**
         * Called once the weights arrive. It binds materialLabels to the weight spinner and
         * restores the weight position saved from an earlier dialog.
         */
        private void populateMaterialSpinner(){
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>( activity,  R.layout.custom_spinner, materialLabels);
            //Set it's spinner adapter.
            materialSpinner.setAdapter(spinnerAdapter);
            materialSpinner.setSelection(dateIndex);

        }

        /**
         * Checks every field in turn, records each failing field as the one to focus so the last
         * failure wins, and only when all pass reloads and closes the dialog. Accepted values are
         * written to the fragment fields as each check passes, so a partly valid form still
         * updates the fields that passed.
         */
        private void validateAndSearch() {
            // Reset errors.
            fromCityInput.setError(null);
            destinationCityField.setError(null);
            inputField.setError(null);
            bookingIdField.setError(null);

            // The adapter exists whenever bookings is non-empty, so this size check also keeps
            // notifyDataSetChanged away from a null adapter; clearing the view pool drops cached
            // rows.
            if (bookings.size()!=0){
                bookings.clear();
                recyclerView.getRecycledViewPool().clear();
                bookingAdapter.notifyDataSetChanged();
            }
            boolean cancel = false;
            View focusView = null;

            // Accepts an empty field, or text that matches as a whole: b or B, i or I, then 4 or
            // 5 digits, as in "BI1234". The match is not trimmed,
            // so a trailing space fails while the emptiness check ignores it.
            if (TextUtils.isEmpty(bookingIdField.getText().toString().trim()) || bookingIdField.getText().toString().matches("^[bB][iI][0-9]{4,5}")) {
                // requireNonNull throws NullPointerException if the editable is null; otherwise
                // the trimmed text becomes the saved entry.
                if (Objects.requireNonNull(bookingIdField.getText()).toString().trim().length() != 0) {
                    bookingIdText = bookingIdField.getText().toString().trim();
                    // Upper-casing first means the first replaceAll strips the prefix: "bi01234"
                    // becomes "BI01234" and then "01234". The leading zero is kept because the
                    // value stays text.
                    bookingIdValue = bookingIdField.getText().toString().trim().toUpperCase().replaceAll("BI", "").replaceAll("bi", "");
                } else {
                    // An empty field resets both bookingIdText and bookingIdValue.
                    bookingIdText = null;
                    bookingIdValue = null;
                }
            }else {
                bookingIdField.setError(getText(R.string.please_provide_valid_booking_id));
                focusView = bookingIdField;
                cancel = true;
            }


            // Same rule as the booking id with an l or L then s or S prefix: "LS12345" passes,
            // "LS123" with three digits fails, and an empty field passes.
            if (TextUtils.isEmpty(inputField.getText().toString().trim()) || inputField.getText().toString().matches("^[lL][sS][0-9]{4,5}")) {
                if (Objects.requireNonNull(inputField.getText()).toString().trim().length() != 0) {
                    postIdText = inputField.getText().toString().trim();
                    // "ls0042" becomes "LS0042" and then "0042", which is stored in dateFilter and
                    // sent as the posting id.
                    dateFilter = inputField.getText().toString().trim().toUpperCase().replaceAll("LS", "").replaceAll("ls", "");
                } else {
                    // An empty field resets both dateFilter and postIdText.
                    dateFilter = null;
                    postIdText = null;
                }
            } else {
                inputField.setError(getText(R.string.please_provide_valid_posting_id));
                focusView = inputField;
                cancel = true;
            }


            // Text alone is not enough: a typed city is rejected while destinationCityId is still
            // 0. Clearing the text skips the check and drops the city picked before.
            if (!TextUtils.isEmpty(destinationCityField.getText().toString())) {
                if(destinationCityId == 0){
                    destinationCityField.setError(getString(R.string.invalid_city));
                    focusView = destinationCityField;
                    cancel = true;
                }
            } else {
                destinationCityId = 0;
            }

            // Same rule for the source city, whose id lives in originCityIdFlag.
            if (!TextUtils.isEmpty(fromCityInput.getText().toString())) {
                if(originCityIdFlag == 0){
                    fromCityInput.setError(getString(R.string.invalid_city));
                    focusView = fromCityInput;
                    cancel = true;
                }
            } else {
                originCityIdFlag = 0;
            }
            // The reopened dialog shows no date, so an empty date field drops the earlier date.
            if (TextUtils.isEmpty(dateEditText.getText().toString())) {
                selectedDate = null;
            }


            // focusView is non-null whenever cancel is true, because each failing check sets both.
            if (cancel) {
                // There was an error; focus the last field that failed.
                focusView.requestFocus();
            } else {
                // Reload the list with the new filters.
                fetchBookings();
                // dismiss() does not fire the cancel listener, so the filters just saved stay in
                // place; the list was already emptied above.
                dismiss();
            }
        }

        /**
         * Fetches the material list for statusSpinner2. Names and ids go into materialNames and
         * materialIds in step, behind the placeholder, and populateTruckTypeSpinner then binds
         * them.
         */
        private void loadMaterials() {
            String loginID = AppUtil.prefs.getLoginId();
            String userToken = AppUtil.prefs.getLastLoginTime();
            JsonObject requestMap = new ApiRequestBuilder().buildLoadTypeRequest(loginID, userToken, false);

            // Built from ApiClient.getInstance() and sent with request(), not the getClient() and
            // postRequest() pair that fetchBookings uses.
            ApiService service = ApiClient.getInstance().create(ApiService.class);
            Call<JsonObject> apiCall = service.request(ConfigForAPIURL.materials, requestMap);

            apiCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> apiCall, Response<JsonObject> apiResponse) {
                    JsonObject responseBody = apiResponse.body();
                    if(apiResponse.code() == 200) {
                        JSONObject jsonObject = null;
                        try {
                            ApiRequestBuilder builder = new ApiRequestBuilder();
                            jsonObject = builder.decryptResponse(responseBody);
                            // Only two flags are checked here: IsValid false shows a long toast,
                            // and IsAuthorisedUser false logs out and closes the task.
                            if (jsonObject.getBoolean("IsValid")) {
                                if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                    // Materials is a string holding a JSON array, parsed a second
                                    // time.
                                    JSONArray array = new JSONArray(jsonObject.getString("Materials"));

                                    // adding default material option
                                    materialNames.add(getString(R.string.select_material));
                                    materialIds.add("0");

                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject obj = array.getJSONObject(i);
                                        // Upper-cases the first letter only, so "steel" shows as
                                        // "Steel". An empty name throws
                                        // StringIndexOutOfBoundsException, which the JSONException
                                        // handler does not catch.
                                        String name = obj.getString("Name").substring(0, 1).toUpperCase() + obj.getString("Name").substring(1);
                                        materialNames.add(name);
                                        materialIds.add(obj.getString("Id"));
                                    }

                                    // Binding happens only after the whole array parsed; a
                                    // JSONException partway leaves the spinner without an adapter.
                                    populateTruckTypeSpinner();
                                }else{
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            // Parsing failures are only logged; the material spinner then stays
                            // empty for this dialog.
                            e.printStackTrace();
                        }
                    }else{
                        // A non-200 status gives an alert where one button ends the task with
                        // finishAffinity and the other repeats loadMaterials and closes the alert.
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitle(apiResponse.message() +" - "+apiResponse.code());
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveText(getString(R.string.ok));
                        alert.setNegativeText(getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadMaterials();
                                alert.dismissAlert();
                            }
                        });
                        alert.show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> apiCall, Throwable t) {
                    // Assumes progressDialog exists, which holds once fetchBookings has run at
                    // least once.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    // Timeout is tested before IOException, its superclass, as in fetchBookings.
                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitle("Connection Timeout");
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveText(getString(R.string.ok));
                        alert.setNegativeText(getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadMaterials();
                                alert.dismissAlert();
                            }
                        });
                        alert.show();
                    } else if (t instanceof NoConnectionError) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitle("Check your internet connection");
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveText(getString(R.string.ok));
                        alert.setNegativeText(getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadMaterials();
                                alert.dismissAlert();
                            }
                        });
                        alert.show();
                    } else if (t instanceof IOException) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitle("Check your internet connection");
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveText(getString(R.string.ok));
                        alert.setNegativeText(getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadMaterials();
                                alert.dismissAlert();
                            }
                        });
                        alert.show();
                    } else if(apiCall.isCanceled()){
                        System.out.println("Call was cancelled forcefully");
                    }else {
                        // Generic failures show the localized message, which may print as "null".
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitle("Network Error : " + t.getLocalizedMessage());
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveText(getString(R.string.ok));
                        alert.setNegativeText(getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadMaterials();
                                alert.dismissAlert();
                            }
                        });
                        alert.show();
                    }
                }
            });

        }


        /**
         * Fetches truck statuses for statusSpinner with buildHeartbeatRequest, fills statusNames
         * and statusIds behind the "0" placeholder and binds them through populateStatusSpinner.
         */
        private void loadTruckStatus() {
            String OwnerId = AppUtil.prefs.getLoginId();
            String SessionId = AppUtil.prefs.getLastLoginTime();
            
            ApiClient provider = ApiClient.getInstance();
            ApiService apiService = provider.create(ApiService.class);
            
            ApiRequestBuilder builder = new ApiRequestBuilder();
            JsonObject request = builder.buildHeartbeatRequest(OwnerId, SessionId);
            
            Call<JsonObject> call = apiService.request(ConfigForAPIURL.truckStatus, request);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onFailure(Call<JsonObject> call, Throwable e) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    // Timeout first because it extends IOException; each branch offers the same
                    // finish-or-retry pair.
                    if (e instanceof SocketTimeoutException) {
                        final AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitle("Connection Timeout");
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveButton(getString(R.string.ok));
                        alert.setNegativeButton(getString(R.string.cancel));
                        alert.showNegativeButton(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadTruckStatus();
                                alert.closeDialog();
                            }
                        });
                        alert.show();
                    } else if (e instanceof com.android.volley.NoConnectionError) {
                        final AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitle("Check your internet connection");
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveButton(getString(R.string.ok));
                        alert.setNegativeButton(getString(R.string.cancel));
                        alert.showNegativeButton(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadTruckStatus();
                                alert.closeDialog();
                            }
                        });
                        alert.show();
                    } else if (e instanceof IOException) {
                        final AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitle("Check your internet connection");
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveButton(getString(R.string.ok));
                        alert.setNegativeButton(getString(R.string.cancel));
                        alert.showNegativeButton(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadTruckStatus();
                                alert.closeDialog();
                            }
                        });
                        alert.show();
                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + e.getLocalizedMessage());
                        final AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitle("Network Error : " + e.getLocalizedMessage());
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveButton(getString(R.string.ok));
                        alert.setNegativeButton(getString(R.string.cancel));
                        alert.showNegativeButton(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadTruckStatus();
                                alert.closeDialog();
                            }
                        });
                        alert.show();
                    }
                }

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Unlike loadMaterials, this success path also dismisses the progress dialog
                    // when it is showing.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    
                    JsonObject responseBody = response.body();
                    if (response.code() == 200) {
                        try {
                            ApiRequestBuilder builder = new ApiRequestBuilder();
                            JSONObject jsonResponseObject = builder.decryptResponse(responseBody);
                            
                            if (jsonResponseObject.getBoolean("IsValid")) {
                                if (jsonResponseObject.getBoolean("IsAuthorisedUser")) {

                                    // TruckStatus arrives as a string holding a JSON array.
                                    JSONArray arrayTruckStatus = new JSONArray(jsonResponseObject.getString("TruckStatus"));

                                    // The placeholder is added before the loop, so status position
                                    // 0 clears the filter.
                                    statusNames.add(getString(R.string.select_truck_status));
                                    statusIds.add("0");
                                    for (int i = 0; i < arrayTruckStatus.length(); i++) {
                                        JSONObject objectTruckStatus = arrayTruckStatus.getJSONObject(i);
                                        // Capitalises only the first letter; an empty name would
                                        // throw StringIndexOutOfBoundsException, which is not
                                        // caught here.
                                        statusNames.add(objectTruckStatus.getString("Name").substring(0, 1).toUpperCase() + objectTruckStatus.getString("Name").substring(1));
                                        statusIds.add(objectTruckStatus.getString("Id"));
                                    }
                                    // Binds the lists and restores selectedPosition from an
                                    // earlier dialog.
                                    populateStatusSpinner();
                                } else {
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, jsonResponseObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                Toast.makeText(activity, jsonResponseObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // HTTP errors show the message and code, with one button ending the task
                        // and the other repeating loadTruckStatus.
                        final AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitle(response.message() + " - " + response.code());
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveButton(getString(R.string.ok));
                        alert.setNegativeButton(getString(R.string.cancel));
                        alert.showNegativeButton(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadTruckStatus();
                                alert.closeDialog();
                            }
                        });
                        alert.show();
                    }
                }
            });
        }

        /**
         * Fetches truck types with buildBasicInfoRequestById for truckTypeSpinner. Unlike the
         * other three loads, neither callback touches progressDialog.
         */
        private void loadTruckTypes() {
            String OwnerId = AppUtil.prefs.getLoginId();
            String SessionId = AppUtil.prefs.getLastLoginTime();
            
            ApiClient provider = ApiClient.getInstance();
            ApiService apiService = provider.create(ApiService.class);
            
            ApiRequestBuilder builder = new ApiRequestBuilder();
            JsonObject request = builder.buildBasicInfoRequestById(OwnerId, SessionId);
            
            Call<JsonObject> call = apiService.request(ConfigForAPIURL.truckTypes, request);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onFailure(Call<JsonObject> call, Throwable e) {
                    // Same branch order as the other loads: timeout, no connection, other I/O,
                    // cancelled, then generic.
                    if (e instanceof SocketTimeoutException) {
                        final AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitle("Connection Timeout");
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveButton(getString(R.string.ok));
                        alert.setNegativeButton(getString(R.string.cancel));
                        alert.showNegativeButton(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadTruckTypes();
                                alert.closeDialog();
                            }
                        });
                        alert.show();
                    } else if (e instanceof com.android.volley.NoConnectionError) {
                        final AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitle("Check your internet connection");
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveButton(getString(R.string.ok));
                        alert.setNegativeButton(getString(R.string.cancel));
                        alert.showNegativeButton(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadTruckTypes();
                                alert.closeDialog();
                            }
                        });
                        alert.show();
                    } else if (e instanceof IOException) {
                        final AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitle("Check your internet connection");
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveButton(getString(R.string.ok));
                        alert.setNegativeButton(getString(R.string.cancel));
                        alert.showNegativeButton(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadTruckTypes();
                                alert.closeDialog();
                            }
                        });
                        alert.show();
                    } else if (call.isCanceled()) {
                        // A cancelled call is only logged.
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + e.getLocalizedMessage());
                        final AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitle("Network Error : " + e.getLocalizedMessage());
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveButton(getString(R.string.ok));
                        alert.setNegativeButton(getString(R.string.cancel));
                        alert.showNegativeButton(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadTruckTypes();
                                alert.closeDialog();
                            }
                        });
                        alert.show();
                    }
                }

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    JsonObject responseBody = response.body();
                    if (response.code() == 200) {
                        try {
                            ApiRequestBuilder builder = new ApiRequestBuilder();
                            JSONObject jsonResponseObject = builder.decryptResponse(responseBody);
                            
                            if (jsonResponseObject.getBoolean("IsValid")) {
                                if (jsonResponseObject.getBoolean("IsAuthorisedUser")) {
                                    // The placeholder is added before TruckTypes is parsed, so a
                                    // JSONException leaves only the placeholder in the lists and
                                    // no adapter on the spinner.
                                    truckTypeNames.add(getString(R.string.select_truck_type));
                                    truckTypeIds.add("0");

                                    JSONArray jsonArray = new JSONArray(jsonResponseObject.getString("TruckTypes"));
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        // Only the first letter is upper-cased; an empty name
                                        // throws an exception this handler does not catch.
                                        truckTypeNames.add(jsonObject.getString("Name").substring(0, 1).toUpperCase() + jsonObject.getString("Name").substring(1));
                                        truckTypeIds.add(jsonObject.getString("Id"));
                                    }

                                    // Binds truck types and restores the position saved in
                                    // fromCityIndex.
                                    populateMaterialSpinner2();
                                } else {
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, jsonResponseObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                Toast.makeText(activity, jsonResponseObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A non-200 status offers ending the task or repeating loadTruckTypes.
                        final AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitle(response.message() + " - " + response.code());
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveButton(getString(R.string.ok));
                        alert.setNegativeButton(getString(R.string.cancel));
                        alert.showNegativeButton(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadTruckTypes();
                                alert.closeDialog();
                            }
                        });
                        alert.show();
                    }
                }
            });
        }



        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // requestWindowFeature must come before setContentView, or the framework throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.booking_history_filter);

            bookingIdField = (MaterialEditText) findViewById(R.id.bookingId);
            // Text typed in an earlier dialog is shown again, with the cursor placed at its end.
            if(bookingIdText != null){
                bookingIdField.setText(bookingIdText);
                bookingIdField.setSelection(Objects.requireNonNull(bookingIdField.getText()).length());
            }
            inputField = (MaterialEditText) findViewById(R.id.postId);
            if(postIdText != null){
                inputField.setText(postIdText);
                inputField.setSelection(Objects.requireNonNull(inputField.getText()).length());
            }

            fromCityInput = (MaterialAutoCompleteTextView) findViewById(R.id.sourceCity);
            fromCityInput.setThreshold(0);
            // One adapter over cityNames2 serves both city fields.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                    android.R.layout.simple_expandable_list_item_1, cityNames2 );
            fromCityInput.setAdapter(adapter);

            fromCityInput.setOnItemClickListener((arg0, arg1, arg2, arg3) ->
                    onSourceCitySelected(arg0, arg1, arg2, arg3));

            destinationCityField = (MaterialAutoCompleteTextView) findViewById(R.id.destinationCity);
            destinationCityField.setThreshold(0);
            destinationCityField.setAdapter(adapter);
            destinationCityField.setOnItemClickListener((arg0, arg1, arg2, arg3) ->
                    onDestinationCitySelected(arg0, arg1, arg2, arg3));
            // onSourceCitySelected and onDestinationCitySelected read selectedIds at a name's
            // index in cityNames2, so these two lists must be filled in the same order.
            AppUtil.loadDistricts(activity, cityNames2, selectedIds, fromCityInput, destinationCityField);

            // Fresh empty lists for every dialog, so responses from this dialog's loads never
            // append to an earlier dialog's lists.
            materialIds = new ArrayList<>();
            materialNames = new ArrayList<>();
            truckTypeIds = new ArrayList<>();
            truckTypeNames = new ArrayList<>();
            cityNames = new ArrayList<>();

            materialLabels = new ArrayList<>();
            statusIds = new ArrayList<>();
            statusNames = new ArrayList<>();

            // This spinner shows materials; its listener writes the material id to pageNumber.
            statusSpinner2 = (Spinner) findViewById(R.id.materialTypeSpinner);
            // Started before the listener is attached; the reply is delivered later on the main
            // thread, so the listener is in place by the time the adapter is bound.
            loadMaterials();
            statusSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // Position 0 is the placeholder and clears the filter. Any other position
                    // parses the id at the same index, so position 2 uses materialIds.get(2); a
                    // non-numeric id throws NumberFormatException.
                    if (position > 0) {
                        pageNumber = Integer.parseInt(materialIds.get(position));
                        // The position is saved on the fragment so the next dialog can restore it.
                        materialPosition = position;
                    } else {
                        pageNumber = 0;
                        materialPosition = 0;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            truckTypeSpinner = (Spinner) findViewById(R.id.truckTypeSpinner);
            loadTruckTypes();
            truckTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    if (position > 0) {
                        // The truck type id goes into currentPage and the position into
                        // fromCityIndex.
                        currentPage = Integer.parseInt(truckTypeIds.get(position));
                        fromCityIndex = position;
                    } else {
                        currentPage = 0;
                        fromCityIndex = 0;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            materialSpinner = (Spinner) findViewById(R.id.weightSpinner);
            loadWeights();
            materialSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    if (position > 0) {
                        // Weight ids come from cityNames, which loadWeights fills; the chosen id
                        // goes into lastPage.
                        lastPage = Integer.parseInt(cityNames.get(position));
                        dateIndex = position;
                    } else {
                        lastPage = 0;
                        dateIndex = 0;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            statusSpinner = (Spinner) findViewById(R.id.truckStatusSpinner);
            loadTruckStatus();
            statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    if (position > 0) {
                        // The truck status id goes into filterType and the position into
                        // selectedPosition.
                        filterType = Integer.parseInt(statusIds.get(position));
                        selectedPosition = position;
                    } else {
                        filterType = 0;
                        selectedPosition = 0;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            searchButton = (Button) findViewById(R.id.btnSearch);
            searchButton.setOnClickListener((arg0) ->
                    onSearchClicked(arg0));

            cancelButton = (Button) findViewById(R.id.btnClear);
            cancelButton.setOnClickListener((arg0) -> onClearClicked(arg0));

            // Back or a touch outside cancels the dialog. Here that clears every filter, exactly
            // like the clear button, and reloads the full list. The listener is set through the
            // fragment's filterDialog field, which is this same dialog.
            filterDialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    bookingIdValue = null;
                    bookingIdText = null;
                    bookingIdField.setText("");

                    dateFilter = null;
                    postIdText = null;
                    inputField.setText("");

                    originCityIdFlag = 0;
                    fromCityInput.setText("");

                    destinationCityId = 0;
                    destinationCityField.setText("");

                    selectedDate = null;
                    // dateEditText is assigned further down in onCreate, but this listener reads
                    // it only on cancel, when it points at this dialog's date field.
                    dateEditText.setText("");

                    pageNumber = 0;
                    materialPosition = 0;
                    currentPage = 0;
                    fromCityIndex = 0;
                    lastPage = 0;
                    dateIndex = 0;
                    filterType = 0;
                    selectedPosition = 0;

                    // The list is emptied first because fetchBookings only appends.
                    if (bookings.size() != 0) {
                        bookings.clear();
                        recyclerView.getRecycledViewPool().clear();
                        bookingAdapter.notifyDataSetChanged();
                    }

                    fetchBookings();
                    dismiss();
                }
            });

            dateEditText = (EditText) findViewById(R.id.date);
            // The date field opens the picker on touch instead of taking typed input.
            dateEditText.setOnTouchListener((v, event) -> onDateTouched(v, event));
        }

        private void onSourceCitySelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // arg2 is a position in the filtered suggestion list, so the chosen name is looked up
            // in the full cityNames2 to find its id. With duplicate names the first match wins,
            // and a name not in cityNames2 gives index -1, which throws IndexOutOfBoundsException.
            originCityIdFlag = selectedIds.get(cityNames2.indexOf((String) arg0.getItemAtPosition(arg2)));
        }

        private void onDestinationCitySelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // Same lookup as the source city, stored in destinationCityId.
            destinationCityId = selectedIds.get(cityNames2.indexOf((String) arg0.getItemAtPosition(arg2)));
        }

        private void onSearchClicked(View arg0) {
            validateAndSearch();
        }

        /**
         * Resets the typed ids, both cities, the date, and all four spinner ids and positions,
         * then empties the list, reloads and closes the dialog. These are the same steps as the
         * cancel listener.
         */
        private void onClearClicked(View arg0) {
            bookingIdValue = null;
            bookingIdText = null;
            bookingIdField.setText("");

            dateFilter = null;
            postIdText = null;
            inputField.setText("");

            originCityIdFlag = 0;
            fromCityInput.setText("");

            destinationCityId = 0;
            destinationCityField.setText("");

            selectedDate = null;
            dateEditText.setText("");

            pageNumber = 0;
            materialPosition = 0;
            currentPage = 0;
            fromCityIndex = 0;
            lastPage = 0;
            dateIndex = 0;
            filterType = 0;
            selectedPosition = 0;

            if (bookings.size() != 0) {
                bookings.clear();
                recyclerView.getRecycledViewPool().clear();
                bookingAdapter.notifyDataSetChanged();
            }
            fetchBookings();
            dismiss();
        }

        /**
         * Opens the picker when the finger lifts; returning false lets the EditText handle the
         * touch too.
         */
        private boolean onDateTouched(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_UP) {
                openDatePicker();
            }
            return false;
        }

        /**
         * Fetches weights with buildLoadTypeUpdateRequest through post(). Names go into
         * materialLabels and ids into cityNames behind the "0" placeholder, and
         * populateMaterialSpinner binds them.
         */
        private void loadWeights() {

            String mobile = AppUtil.prefs.getLoginId();
            String authToken = AppUtil.prefs.getLastLoginTime();
            JsonObject jsonObject = new ApiRequestBuilder().buildLoadTypeUpdateRequest(mobile, authToken, false);

            Call<JsonObject> call = ApiClient.getInstance()
                    .create(ApiService.class)
                    .post(ConfigForAPIURL.weights, jsonObject);

            call.enqueue(new Callback<JsonObject>() {

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                    JsonObject object = response.body();
                    int status_code = response.code();
                    if (status_code == 200) {

                        JSONObject truckObject;
                        try {
                            truckObject = new ApiRequestBuilder().decryptResponse(object);

                            if (truckObject.getBoolean("IsValid")) {
                                if (truckObject.getBoolean("IsAuthorisedUser")) {
                                    JSONArray oArray = new JSONArray(truckObject.getString("Weights"));
                                    // The placeholder keeps weight position 0 meaning no filter
                                    // and lines up every later name with its id.
                                    materialLabels.add(getString(R.string.select_weight));
                                    cityNames.add("0");
                                    for (int i = 0; i < oArray.length(); i++) {
                                        JSONObject oObject = oArray.getJSONObject(i);
                                        // Only the first letter is upper-cased; an empty name
                                        // would throw an exception this handler does not catch.
                                        materialLabels.add(oObject.getString("Name").substring(0, 1).toUpperCase() + oObject.getString("Name").substring(1));
                                        cityNames.add(oObject.getString("Id"));
                                    }
                                    populateMaterialSpinner();
                                } else {
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, truckObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                Toast.makeText(activity, truckObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // An HTTP error offers ending the task or repeating loadWeights.
                        AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                        alertDialog.setTitle(response.message() + " - " + response.code());
                        alertDialog.setMessage(getString(R.string.error_msg));
                        alertDialog.setPositiveButton(getString(R.string.ok));
                        alertDialog.setNegativeButton(getString(R.string.cancel));
                        alertDialog.setCancelable(true);
                        alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadWeights();
                                alertDialog.dismissDialog();
                            }
                        });
                        alertDialog.show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {

                    // Assumes fetchBookings has already created progressDialog.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Timeout is checked before IOException, its superclass.
                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                        alertDialog.setTitle("Connection Timeout");
                        alertDialog.setMessage(getString(R.string.error_msg));
                        alertDialog.setPositiveButton(getString(R.string.ok));
                        alertDialog.setNegativeButton(getString(R.string.cancel));
                        alertDialog.setCancelable(true);
                        alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadWeights();
                                alertDialog.dismissDialog();
                            }
                        });
                        alertDialog.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                        alertDialog.setTitle("Check your internet connection");
                        alertDialog.setMessage(getString(R.string.error_msg));
                        alertDialog.setPositiveButton(getString(R.string.ok));
                        alertDialog.setNegativeButton(getString(R.string.cancel));
                        alertDialog.setCancelable(true);
                        alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadWeights();
                                alertDialog.dismissDialog();
                            }
                        });
                        alertDialog.show();
                    } else if (t instanceof IOException) {
                        AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                        alertDialog.setTitle("Check your internet connection");
                        alertDialog.setMessage(getString(R.string.error_msg));
                        alertDialog.setPositiveButton(getString(R.string.ok));
                        alertDialog.setNegativeButton(getString(R.string.cancel));
                        alertDialog.setCancelable(true);
                        alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadWeights();
                                alertDialog.dismissDialog();
                            }
                        });
                        alertDialog.show();
                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                        alertDialog.setTitle("Network Error : " + t.getLocalizedMessage());
                        alertDialog.setMessage(getString(R.string.error_msg));
                        alertDialog.setPositiveButton(getString(R.string.ok));
                        alertDialog.setNegativeButton(getString(R.string.cancel));
                        alertDialog.setCancelable(true);
                        alertDialog.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialog.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadWeights();
                                alertDialog.dismissDialog();
                            }
                        });
                        alertDialog.show();
                    }
                }
            });
        }

        /**
         * Binds truck status names and restores selectedPosition; the ids stay in statusIds at the
         * same indexes.
         */
        private void populateStatusSpinner() {
            ArrayAdapter<String> materialAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, statusNames);
            statusSpinner.setAdapter(materialAdapter);
            statusSpinner.setSelection(selectedPosition);
        }

        /**
         * Binds truck type names to truckTypeSpinner and restores fromCityIndex.
         */
        private void populateMaterialSpinner2() {
            ArrayAdapter<String> materialAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, truckTypeNames);
            truckTypeSpinner.setAdapter(materialAdapter);
            truckTypeSpinner.setSelection(fromCityIndex);
        }

        /**
         * Binds material names to statusSpinner2 and restores materialPosition.
         */
        private void populateTruckTypeSpinner() {
            ArrayAdapter<String> materialAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, materialNames);
            statusSpinner2.setAdapter(materialAdapter);
            statusSpinner2.setSelection(materialPosition);
        }
    }

    /**
     * Static and attached to the platform fragment manager, so it holds no link to FilterDialog or
     * this fragment and reports the pick only through the static dateEditText and selectedDate.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog; dates after today cannot be picked
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);
            datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(0);
            cal.set(year, monthOfYear + 1, dayOfMonth, 0, 0, 0);

            // The space separated form is kept in selectedDate, the field then shows day/month/year
            dateEditText.setText((monthOfYear + 1) + " " + dayOfMonth + " " + year);
            // selectedDate is read back before the field is overwritten. Month index 2 and day 5
            // store "3 5 " followed by the year, with no zero padding.
            selectedDate = dateEditText.getText().toString();

            // The shown text, such as "5/3/" followed by the year, is not parsed back; only an
            // empty field makes validateAndSearch drop selectedDate.
            dateEditText.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
        }
    }

    /**
     * Renders each ShipmentData in the list it was given. It keeps that list object rather than a
     * copy, so the fragment's clear and notifyDataSetChanged calls reach it directly.
     */
    private static class BookingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<ShipmentData> bookings;
        private final Context context;

        public BookingAdapter(Context context, List<ShipmentData> data) {
            this.context = context;
            bookings = data;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder genericHolder, final int position) {
            // The cast holds because onCreateViewHolder only ever creates BookingViewHolder.
            BookingViewHolder holder = (BookingViewHolder)genericHolder;

            // Every text field follows one rule: null, empty or the literal "null" shows "NA".
            // org.json's getString turns a JSON null into the text "null", which is why that
            // string is tested.
            if(bookings.get(position).textValue094 != null && !(bookings.get(position).textValue094.isEmpty()) && !(bookings.get(position).textValue094.equals("null"))){
                // A stored "1234" shows as "BI1234", the same form the filter dialog accepts.
                holder.bookingIdView.setText("BI"+bookings.get(position).textValue094);
            }else{
                holder.bookingIdView.setText("NA");
            }

            if(bookings.get(position).textValue180 != null && !(bookings.get(position).textValue180.isEmpty()) && !(bookings.get(position).textValue180.equals("null"))){
                // A stored "1234" shows as "LS1234", matching the posting id rule in the filter.
                holder.postIdView.setText("LS"+bookings.get(position).textValue180);
            }else{
                holder.postIdView.setText("NA");
            }

            if(bookings.get(position).textValue129 != null && !(bookings.get(position).textValue129.isEmpty()) && !(bookings.get(position).textValue129.equals("null"))){
                // Shows the joined text built in fetchBookings, such as "A + B + C".
                holder.sourceCityView.setText(bookings.get(position).textValue129);
            }else{
                holder.sourceCityView.setText("NA");
            }

            if(bookings.get(position).textValue133 != null && !(bookings.get(position).textValue133.isEmpty()) && !(bookings.get(position).textValue133.equals("null"))){
                holder.destinationCityView.setText(bookings.get(position).textValue133);
            }else{
                holder.destinationCityView.setText("NA");
            }

            if(bookings.get(position).textValue124 != null && !(bookings.get(position).textValue124.isEmpty()) && !(bookings.get(position).textValue124.equals("null"))){
                holder.descriptionView.setText(bookings.get(position).textValue124);
            }else{
                holder.descriptionView.setText("NA");
            }

            // getString never returns null, so rows built by fetchBookings always have a value
            // here. Only a midnight time suffix is removed.
            String str = bookings.get(position).textValue136.replace("T00:00:00", "");
            // DateFormat.parse(String) reads from the start and ignores trailing text, so a value
            // with another time part still parses; a value that does not start with yyyy-MM-dd
            // leaves date null.
            DateFormat srcDf = new SimpleDateFormat("yyyy-MM-dd");

            // parse the date string into Date object
            Date date = null;
            try {
                // On a ParseException date stays null and the row shows "NA" below.
                date = srcDf.parse(str);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The output uses a two-digit day and the month abbreviation of the default locale.
            DateFormat destDf = new SimpleDateFormat("dd MMM yyyy");

            // format the date into another format
            holder.scheduleDateView.setText(date != null ? destDf.format(date) : "NA");

            if(bookings.get(position).textValue141 != null && !(bookings.get(position).textValue141.isEmpty()) && !(bookings.get(position).textValue141.equals("null"))){
                holder.materialTypeView.setText(bookings.get(position).textValue141);
            }else{
                holder.materialTypeView.setText("NA");
            }

            if(bookings.get(position).textValue143 != null && !(bookings.get(position).textValue143.isEmpty()) && !(bookings.get(position).textValue143.equals("null"))){
                holder.truckTypeView.setText(bookings.get(position).textValue143);
            }else{
                holder.truckTypeView.setText("NA");
            }

            if(bookings.get(position).textValue130 != null && !(bookings.get(position).textValue130.isEmpty()) && !(bookings.get(position).textValue130.equals("null"))){
                holder.weightView.setText(bookings.get(position).textValue130);
            }else{
                holder.weightView.setText("NA");
            }

            if(bookings.get(position).textValue089 != null && !(bookings.get(position).textValue089.isEmpty()) && !(bookings.get(position).textValue089.equals("null"))){
                // The remark from fetchBookings fills the last truck status view.
                holder.lastTruckStatusView.setText(bookings.get(position).textValue089);
            }else{
                holder.lastTruckStatusView.setText("NA");
            }

            if(bookings.get(position).textValue044 != null && !(bookings.get(position).textValue044.isEmpty()) && !(bookings.get(position).textValue044.equals("null"))){
                holder.vehicleNumberView.setText(bookings.get(position).textValue044);
            }else{
                holder.vehicleNumberView.setText("NA");
            }


            // the update status button is never shown in this list
            holder.updateStatusButton.setVisibility(View.GONE);

            if(bookings.get(position).textValue085 != null && !(bookings.get(position).textValue085.isEmpty()) && !(bookings.get(position).textValue085.equals("null"))){
                holder.paymentConditionsView.setText(bookings.get(position).textValue085);
            }else{
                holder.paymentConditionsView.setText("NA");
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
            // Inflated against the parent for layout params but not attached; RecyclerView
            // attaches the row itself.
            View v = LayoutInflater.from(context).inflate(R.layout.expandable_my_booking, viewGroup, false);
            return new BookingViewHolder(v);
        }

        @Override
        public int getItemCount() {
            // Follows the shared list, so an emptied list shows no rows after
            // notifyDataSetChanged.
            return bookings.size();
        }

        /**
         * Looks each child view up once per inflated row; binding then reuses these references.
         */
        static class BookingViewHolder extends RecyclerView.ViewHolder {
            TextView bookingIdView, postIdView, sourceCityView, destinationCityView, scheduleDateView;
            TextView materialTypeView, truckTypeView, weightView, lastTruckStatusView, vehicleNumberView;
            RelativeLayout cardLayout;
            TextView descriptionView, paymentConditionsView;
            Button updateStatusButton;

            public BookingViewHolder(View itemView) {
                super(itemView);

                bookingIdView = (TextView) itemView.findViewById(R.id.bookingId);
                postIdView = (TextView) itemView.findViewById(R.id.postId);
                sourceCityView = (TextView) itemView.findViewById(R.id.sourceCity);
                destinationCityView = (TextView) itemView.findViewById(R.id.destinationCity);
                scheduleDateView = (TextView) itemView.findViewById(R.id.scheduleDate);
                materialTypeView = (TextView) itemView.findViewById(R.id.materialType);
                truckTypeView = (TextView) itemView.findViewById(R.id.truckType);
                weightView = (TextView) itemView.findViewById(R.id.weight);
                lastTruckStatusView = (TextView) itemView.findViewById(R.id.lastTruckStatus);
                vehicleNumberView = (TextView) itemView.findViewById(R.id.vehicleNumber);
                descriptionView = (TextView) itemView.findViewById(R.id.description);
                cardLayout = (RelativeLayout) itemView.findViewById(R.id.card);
                paymentConditionsView = (TextView)itemView.findViewById(R.id.lvPaymentConditions);
                updateStatusButton = (Button)itemView.findViewById(R.id.updateStatus);
            }
        }
    }

    @Override
    public void onDetach() {
        // Only the context field is cleared; activity stays set.
        super.onDetach();
        context = null;
    }

    @Override
    public void onResume() {
        if(!dataLoaded) {
            dataLoaded = true;
            selectedDate = null;
            // Old rows are removed first because fetchBookings appends.
            if (bookings.size()!=0){
                bookings.clear();
                recyclerView.getRecycledViewPool().clear();
                bookingAdapter.notifyDataSetChanged();
            }
            fetchBookings();
        }
        super.onResume();
    }

    @Override
    public void onRefresh() {
        if (bookings.size()!=0){
            bookings.clear();
            recyclerView.getRecycledViewPool().clear();
            bookingAdapter.notifyDataSetChanged();
        }
        fetchBookings();
    }
}
