/*
 * Shows the signed-in owner's bookings in a pull-to-refresh list and lets the user narrow them
 * with a filter dialog. loadBookings posts every current filter value to the bookings endpoint,
 * decrypts the reply, checks its validity and authorisation flags in turn, and turns each row into
 * a ShipmentData that BookingAdapter renders. SearchFilterDialog fills its material, truck type,
 * weight and truck status spinners from four more requests, writes the chosen ids and spinner
 * positions into the fragment's fields, then calls loadBookings again. The static dateField and
 * selectedDate let the static DatePickerFragment hand a picked date back. Each failed request
 * offers a retry, or closes the whole task.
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
import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import dialog.AlertDialogBuilder;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import in.EvriVio.FreightIndia.Activity.ShowTruckOnMap;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.AdapterView;
import java.util.Objects;
import app.session.PrefsManager;

/**
 * Holds both the booking list and all filter state. The adapter and the filter dialog are inner
 * classes that read and write these fields directly, so a chosen filter outlives the dialog that
 * set it and is picked up by every later loadBookings call, including swipe refreshes.
 */
public class MyBooking extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set in onAttach and cleared in onDetach. The network callbacks and dialogs use the activity
     * field instead, which onCreateView sets and nothing here clears.
     */
    Context context;
    private RecyclerView bookingList;
    private BookingAdapter bookingAdapter;
    /**
     * The one list behind the screen. BookingAdapter keeps this same reference and no copy, so
     * clearing it here also empties what the adapter shows once it is notified. Only loadBookings'
     * response adds rows, appending to whatever the list still holds, which is why each caller
     * clears it before loading.
     */
    List<ShipmentData> bookings = new ArrayList<>();
    static {
        // Loads the native library named native-lib when the class is first initialised. If the
        // library is not packaged, class initialisation fails with UnsatisfiedLinkError before any
        // fragment instance exists.
        System.loadLibrary("native-lib");
    }
    /**
     * Created on the first loadBookings and reused after that. The truck status callbacks in the
     * filter dialog dismiss it too, so they rely on loadBookings having run first, which onResume
     * ensures before the filter button can be used.
     */
    ProgressDialog progressDialog;
    View rootView;
    Toolbar toolbar;
    LinearLayout container;
    TextView emptyText;
    SwipeRefreshLayout refreshLayout;
    int firstIndex = 0;
    int secondIndex = 0;
    /**
     * Static so that the static DatePickerFragment can write to it. Each new SearchFilterDialog
     * reassigns it in onCreate, so the date picker and the cancel and clear handlers always reach
     * the field of the dialog built last.
     */
    public static EditText dateField;
    int selectedTruckTypeIndex = 0;
    Spinner sourceCitySpinner;
    int pageIndex;
    int endIndex;
    FloatingActionButton addBookingButton;
    /**
     * Turns the swipe indicator on and empties the shared bookings list, leaving the adapter to be
     * notified by whoever reloads it.
     */
    private void beginRefresh() {
        refreshLayout.setRefreshing(true);
        bookings.clear();
    }
    /**
     * Must be assigned before show() is called, because the dialog's onCreate runs inside show()
     * and registers its cancel listener through this field, not through this.
     */
    SearchFilterDialog filterDialog;
    /**
     * Click handler of the floating button. It builds a fresh filter dialog, shows it, then widens
     * its window.
     */
    private void showForgotPasswordDialog(View v) {
        // A new dialog on every click means onCreate runs again each time: the spinner lists are
        // rebuilt and refetched, and the old choices come back from the fragment's id and position
        // fields.
        filterDialog = new SearchFilterDialog(activity);
        filterDialog.setTitle("Forgot Password");
        filterDialog.show();

        // Runs after show(), once onCreate has set the content view. It copies the window's
        // current attributes and changes only the size, so the dialog spans the screen width and
        // is as tall as its content.
        WindowManager.LayoutParams lp = new  WindowManager.LayoutParams();
        Window window = filterDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
    Spinner destinationSpinner;

    ArrayList<String> materialNames;
    ArrayList<String> paymentOptions;

    Spinner filterSpinner;
    ArrayList<String> statusIds,filterOptions;
    int fourthIndex = 0; int pageIndex2;
    int pageSize;
    /**
     * Static, so the static date picker can write it. It is sent as the date filter, and a new
     * screen's first load starts without it.
     */
    public static String selectedDate ;
    String bookingIdRaw = null;
    String fromDate = null;
    String postIdRaw = null;
    int maxWeight = 0;
    /**
     * Posts the current filters and rebuilds the list from the reply. The request is async, so
     * this returns at once; the callbacks stop the progress dialog, add rows to bookings, or show
     * a dialog whose confirm button calls this method again and whose cancel button ends the task.
     */
    private void loadBookings() {
        // The blocking progress dialog takes over from the swipe indicator, so the indicator is
        // stopped before the request starts.
        refreshLayout.setRefreshing(false);
        // Reused across calls, so a retry from an error dialog does not stack a second progress
        // dialog over the first.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));

        // Showing a dialog over an activity that is finishing would fail, so in that case the
        // request still goes out, just without the progress dialog.
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        // The stored login id is sent twice, as login id and as owner id, and getLastLoginTime
        // supplies the second credential. The same pair goes with every request in this file.
        final String loginId = AppUtil.prefs.getLoginId();
        final String token = AppUtil.prefs.getLastLoginTime();
        final String ownerId = AppUtil.prefs.getLoginId();

        ApiRequestBuilder builder = new ApiRequestBuilder();
        JsonObject paramObject;
        // Every filter goes into the request whether or not it is set. A cleared filter holds 0
        // for the numeric ids and null for the id strings and the date, which are exactly the
        // values clearFilters and the cancel listener reset them to.
        paramObject = builder.buildTruckStatusChangeRequest(
                loginId,
                token,
                ownerId,
                bookingIdFilter,
                postingIdFilter,
                truckStatusId,
                materialTypeId,
                truckTypeId,
                weightId,
                sourceCityId,
                destinationCityId,
                selectedDate
        );
        // Retrofit's enqueue runs the call off the main thread and on Android delivers both
        // callbacks on the main thread, so the handlers below can touch views directly.
        ApiClient.getClient().create(ApiService.class)
                .post(ConfigForAPIURL.myBookingByLoginId, paramObject)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // Both outcomes stop the swipe indicator and close the progress dialog
                        // first, so the screen never stays blocked whichever branch follows.
                        refreshLayout.setRefreshing(false);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // SocketTimeoutException is itself an IOException, so it has to be tested
                        // before the general IOException branch, or a timeout would get the
                        // generic internet message instead of its own title.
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
                                    // The cancel button of each error dialog finishes the activity
                                    // and every activity below it in the same task, so declining a
                                    // retry leaves the app entirely.
                                    activity.finishAffinity();
                                }
                            });

                            builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    // The retry runs a new request that reads the filter fields as
                                    // they are at that moment, so anything changed since the first
                                    // attempt is what gets sent.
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
                            // A call cancelled on purpose is only logged and gets no dialog, so
                            // cancelling never asks the user to retry.
                            if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                //Generic error handling
                                System.out.println("Network Error :: " + t.getLocalizedMessage());
                                AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                                // The throwable's localised message goes into the title, so the
                                // user sees the cause of an unexpected failure.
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
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                        refreshLayout.setRefreshing(false);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // The body is read before the status check but used only in the 200
                        // branch; for other codes Retrofit leaves it null and the error dialog
                        // uses the status line instead.
                        JsonObject responseObj = response.body();
                        int statusCode = response.code();

                        if (statusCode == 200) {
                            try {
                                // Decryption yields an org.json object. Any missing key or wrong
                                // type in the reply throws JSONException from the getters below
                                // and lands in the catch at the end.
                                JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(responseObj);
                                boolean isValid = jsonObject.getBoolean("IsValid");
                                if (isValid) {
                                    // The checks run in a fixed order: validity, then owner
                                    // authorisation, then user authorisation. Only a reply that
                                    // passes all three carries the MyBooking rows.
                                    boolean isAuthorizedOwner = jsonObject.getBoolean("IsAuthorisedOwner");
                                    if (isAuthorizedOwner) {
                                        boolean isAuthorizedUser = jsonObject.getBoolean("IsAuthorisedUser");
                                        if (isAuthorizedUser) {
                                            // MyBooking arrives as a string that itself holds a
                                            // JSON array, so it is parsed a second time here
                                            // instead of being read with getJSONArray.
                                            JSONArray postArray = new JSONArray(jsonObject.getString("MyBooking"));
                                            // An empty array only shows the empty text. The list
                                            // is not touched here, so it shows whatever the caller
                                            // left in it, which is nothing after the usual clear.
                                            if (postArray.length() != 0) {
                                                emptyText.setVisibility(View.GONE);
                                                // Each element becomes one ShipmentData appended to
                                                // the shared list in server order, so the list shows
                                                // rows top to bottom as the server sent them.
                                                for (int j = 0; j < postArray.length(); j++) {
                                                    JSONObject postDetail = postArray.getJSONObject(j);
                                                    ShipmentData value = new ShipmentData();
                                                    value.bookingId = postDetail.getString("Id");
                                                    value.loadPostId = postDetail.getString("LoadPostId");
                                                    // The extra pickup names are another string-encoded
                                                    // array. When there are any, they follow the main
                                                    // source city, each after a plus sign.
                                                    JSONArray fromArray = new JSONArray(postDetail.getString("AddNameFrom"));
                                                    if (fromArray.length() != 0) {
                                                        // Example: source city A with AddNameFrom ["B","C"]
                                                        // builds "A", then "A + B", then "A + B + C".
                                                        StringBuilder fromCityStr = new StringBuilder(postDetail.getString("SorurceCity"));
                                                        for (int k = 0; k < fromArray.length(); k++) {
                                                            fromCityStr.append(" + ");
                                                            fromCityStr.append(fromArray.get(k));
                                                        }
                                                        value.sourceCity = fromCityStr.toString();
                                                    } else {
                                                        value.sourceCity = postDetail.getString("SorurceCity");
                                                    }
                                                    // Drop points are built the same way from
                                                    // DestinationCity and AddNameTo; an empty array
                                                    // leaves just the main city.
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
                                                    // This flag alone decides whether the row's map
                                                    // button is shown in onBindViewHolder.
                                                    value.isTrackable = postDetail.getBoolean("IsTracking");
                                                    value.contactName = postDetail.getString("ContactName");
                                                    value.mobileNo = postDetail.getString("ContactNumber");
                                                    value.description = postDetail.getString("Description");
                                                    value.paymentConditions = postDetail.getString("PaymentType");
                                                    value.paymentTypeName = postDetail.getString("PaymentTypeName");
                                                    bookings.add(value);
                                                    // The view is looked up and a new adapter over the
                                                    // whole shared list is set on each pass, so once the
                                                    // loop ends the list is bound to an adapter holding
                                                    // every parsed row.
                                                    bookingList = (RecyclerView) rootView.findViewById(R.id.loadboardListView);
                                                    bookingAdapter = new BookingAdapter(activity, bookings);
                                                    bookingList.setAdapter(bookingAdapter);
                                                    bookingList.setLayoutManager(new LinearLayoutManager(activity));
                                                }
                                            } else {
                                                emptyText.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            // A reply where the owner is authorised but the user
                                            // is not only shows the server's message and keeps the
                                            // session.
                                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        // A failed owner check logs the user out, shows the
                                        // server's message and closes the task, so nothing on this
                                        // screen runs after it.
                                        AppUtil.logoutUser(activity);
                                        Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                        activity.finishAffinity();
                                    }
                                } else {
                                    // A reply marked invalid shows the server's message for longer
                                    // and leaves the list as it is.
                                    Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                                // Reached after any 200 reply that parses without error, whatever
                                // its flags said. Clearing the flag makes the next onResume, for
                                // example on return from the map screen, clear the list and load
                                // it again.
                                dataLoaded = false;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Any status other than 200 shows the status message and code as the
                            // title, with the same retry or exit buttons as a network failure.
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
    /**
     * Parallel lists: the name at index n belongs to the id at index n. Both are passed to
     * AppUtil.loadDistricts together with the two city inputs, and the city pickers look ids up by
     * the name's index.
     */
    ArrayList<Integer> cityIds =new ArrayList<Integer>();
    ArrayList<String> cityNames = new ArrayList<>();
    /**
     * Guards onResume. It is set to true before the first load and back to false by each
     * successfully parsed reply, so the screen loads on first show and again on every resume that
     * follows a completed load.
     */
    boolean dataLoaded = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment framework adds the returned view to its
        // container itself.
        rootView = inflater.inflate(R.layout.my_booking, container, false);
        // Cached because the network callbacks and dialogs need an Activity and are built long
        // after this method returns.
        activity = getActivity();
        // Applies the app's saved locale before any string resources are read for this screen.
        AppUtil.setLocale(requireActivity());
        // Preferences are created on demand, so the login id and token can be read even if nothing
        // earlier set AppUtil.prefs.
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(activity);
        }
        activity.setTitle(R.string.my_booking);
        bookingList = rootView.findViewById(R.id.loadboardListView);
        emptyText = rootView.findViewById(R.id.noCount);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        // A swipe calls onRefresh, which clears the list and runs loadBookings with the current
        // filters.
        refreshLayout.setOnRefreshListener(this);
        addBookingButton = rootView.findViewById(R.id.fab_filter);
        // The floating button opens the filter dialog; a method reference keeps the handler in
        // showForgotPasswordDialog.
        addBookingButton.setOnClickListener(this::showForgotPasswordDialog);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Uses the framework fragment manager, not the support one, because DatePickerFragment extends
     * android.app.DialogFragment. The picked date reaches the dialog only through the static
     * dateField and selectedDate.
     */
    public void showDatePicker(){
        android.app.DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(activity.getFragmentManager(), "Date Picker");
    }

    /**
     * Set in onCreateView. Every callback and dialog here uses it, so nothing that needs it may
     * run before the view is created.
     */
    Activity activity = null;

    Spinner materialTypeSpinner, truckTypeSpinner, weightSpinner, truckStatusSpinner;
    LinearLayout swipeLayoutContainer;
    TextView emptyView;

    /**
     * The ids are what loadBookings sends, and 0 means no choice. The positions are the spinner
     * indexes to restore when a new dialog rebinds its lists, and they are kept in step with the
     * ids by the spinner listeners, clearFilters and the cancel listener.
     */
    int materialTypeId = 0, truckTypeId = 0, weightId = 0, truckStatusId = 0;
    int materialTypePosition, truckTypePosition, weightPosition, truckStatusPosition;
    /**
     * bookingId keeps the text as typed so the next dialog can refill its input; bookingIdFilter
     * keeps only the digits, which is what the request sends. postingId and postingIdFilter follow
     * the same split.
     */
    String bookingIdFilter = null, bookingId = null;
    String postingIdFilter = null, postingId = null;
    /**
     * Set when a city is picked from a dropdown and reset to 0 when its input is emptied or the
     * filters are cleared.
     */
    int destinationCityId = 0, sourceCityId = 0;
    /**
     * Each name list lines up with its id list, placeholder at index 0. The dialog's onCreate
     * replaces all eight lists with empty ones before it fetches them again.
     */
    ArrayList<String> materialTypeIds, materialTypeNames, truckTypeIds, truckTypeNames, weightIds, weightNames, truckStatusIds, truckStatusNames;
    MaterialAutoCompleteTextView sourceCityInput, destinationCityInput;
    int selectedMaterialIndex = 0;
    int selectedWeightIndex = 0;
    int selectedSourceCityIndex;
    int selectedDestinationIndex;
    String toDate = null;

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public void onRefresh() {
        if (bookings.size() != 0) {
            bookings.clear();
            // Emptying the recycled view pool drops cached row views, so none built for the old
            // rows is reused after the reload.
            bookingList.getRecycledViewPool().clear();
            bookingAdapter.notifyDataSetChanged();
        }
        loadBookings();
    }
    /**
     * Renders the shared ShipmentData list, one expandable card per booking. Binding reads the
     * list on every call, so the adapter always reflects the list's current contents once
     * notified.
     */
    private class BookingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        List<ShipmentData> bookings;

        public BookingAdapter(Context context, List<ShipmentData> bookings) {
            this.context = context;
            // Stores the fragment's own list without copying it, which is why clearing the
            // fragment's list and notifying is enough to empty the screen.
            this.bookings = bookings;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflated with the parent but not attached, as RecyclerView adds the row itself.
            View itemView = LayoutInflater.from(context).inflate(R.layout.expandable_my_booking, viewGroup, false);
            return new BookingViewHolder(itemView);
        }
        /**
         * Opens the map screen for one booking, passing its mobile number, vehicle number, load
         * post id and truck id as extras under fixed keys the map screen reads.
         */
        private void openTruckOnMap(int position, View view) {
            Intent intent = new Intent(activity, ShowTruckOnMap.class);
            intent.putExtra("MobileNo", bookings.get(position).mobileNo);
            intent.putExtra("VehicleNo", bookings.get(position).vehicleNo);
            intent.putExtra("LoadPostId", bookings.get(position).loadPostId);
            intent.putExtra("TruckId", bookings.get(position).truckId);
            // Started from the fragment, so coming back from the map triggers onResume, which
            // reloads the list if the last load cleared dataLoaded.
            startActivity(intent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            BookingViewHolder holder = (BookingViewHolder) viewHolder;

            // The prefixes BI and LS are added for display only; they match the forms the filter
            // dialog accepts and strips again before searching.
            holder.bookingId.setText("BI" + bookings.get(position).bookingId);
            holder.postId.setText("LS" + bookings.get(position).loadPostId);
            holder.sourceCity.setText(bookings.get(position).sourceCity);
            holder.destinationCity.setText(bookings.get(position).destinationCity);
            // org.json's getString turns a JSON null into the text "null", so that text, an empty
            // value and a Java null all display as NA.
            if (bookings.get(position).description != null && !bookings.get(position).description.isEmpty() && !bookings.get(position).description.equals("null")) {
                holder.description.setText(bookings.get(position).description);
            } else {
                holder.description.setText("NA");
            }
            if (bookings.get(position).paymentConditions != null && !bookings.get(position).paymentConditions.isEmpty() && !bookings.get(position).paymentConditions.equals("null")) {
                holder.paymentConditions.setText(bookings.get(position).paymentConditions);
            } else {
                holder.paymentConditions.setText("NA");
            }

            // The stored date has a midnight time part that is cut off before parsing, leaving a
            // year-month-day string for the pattern below.
            String dateStr = bookings.get(position).scheduleDate.replace("T00:00:00", "");

            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                // DateFormat.parse(String) may stop before the end of the text, so a leftover time
                // part that is not midnight still parses. Only text that does not start with a
                // date leaves date null.
                date = format.parse(dateStr);
            } catch (ParseException parseException) {
                parseException.printStackTrace();
            }
            DateFormat date_format = new SimpleDateFormat("dd MMM yyyy");
            // Example: a stored value of year-month-day form with month 03 and day 05 displays as
            // "05 Mar" followed by the year. A date that failed to parse shows NA.
            holder.scheduleDate.setText(date != null ? date_format.format(date) : "NA");

            holder.materialType.setText(bookings.get(position).materialType);
            holder.truckType.setText(bookings.get(position).truckType);
            holder.weight.setText(bookings.get(position).weight);
            if (bookings.get(position).lastTruckStatus != null && !bookings.get(position).lastTruckStatus.isEmpty() && !bookings.get(position).lastTruckStatus.equals("null")) {
                holder.lastTruckStatus.setText(bookings.get(position).lastTruckStatus);
            } else {
                holder.lastTruckStatus.setText("NA");
            }

            holder.vehicleNumber.setText(bookings.get(position).vehicleNo);

            // The map button is shown only for bookings the server marks as trackable; it is
            // hidden for the rest so recycled rows do not keep an earlier row's visibility.
            if (bookings.get(position).isTrackable) {
                holder.updateStatusButton.setVisibility(View.VISIBLE);
            } else {
                holder.updateStatusButton.setVisibility(View.GONE);
            }
            // The listener captures the position given at bind time, so it opens the booking that
            // was at that index when the row was last bound.
            holder.updateStatusButton.setOnClickListener((View view) -> openTruckOnMap(position, view));
        }

        @Override
        public int getItemCount() {
            // Reads the shared list, so it is 0 right after any clear, even before the reload
            // answers.
            return bookings.size();
        }

        /**
         * Caches each card's views once per inflated row, so binding only sets text and
         * visibility.
         */
        class BookingViewHolder extends RecyclerView.ViewHolder {
            TextView bookingId, postId, truckType, weight, sourceCity, destinationCity;
            TextView scheduleDate, vehicleNumber, materialType, lastTruckStatus, description, paymentConditions;
            RelativeLayout card;
            Button updateStatusButton;

            public BookingViewHolder(View view) {
                super(view);
                bookingId = (TextView) view.findViewById(R.id.bookingId);
                postId = (TextView) view.findViewById(R.id.postId);
                sourceCity = (TextView) view.findViewById(R.id.sourceCity);
                destinationCity = (TextView) view.findViewById(R.id.destinationCity);
                scheduleDate = (TextView) view.findViewById(R.id.scheduleDate);

                materialType = (TextView) view.findViewById(R.id.materialType);
                truckType = (TextView) view.findViewById(R.id.truckType);
                weight = (TextView) view.findViewById(R.id.weight);
                lastTruckStatus = (TextView) view.findViewById(R.id.lastTruckStatus);
                description = (TextView) view.findViewById(R.id.description);
                vehicleNumber = (TextView) view.findViewById(R.id.vehicleNumber);

                card = (RelativeLayout) view.findViewById(R.id.card);
                paymentConditions = (TextView) view.findViewById(R.id.lvPaymentConditions);
                updateStatusButton = (Button) view.findViewById(R.id.updateStatus);
            }
        }
    }

    /**
     * Loads only when dataLoaded is false, and sets it first so a second resume before the reply
     * arrives starts no second request.
     */
    @Override
    public void onResume() {
        if (!dataLoaded) {
            dataLoaded = true;
            // Any date from a previous filter is dropped before this load, so a fresh load is
            // never limited to an old date.
            selectedDate = null;
            // Existing rows are removed before loading because the response handler only appends.
            if (bookings.size() != 0) {
                bookings.clear();
                bookingList.getRecycledViewPool().clear();
                bookingAdapter.notifyDataSetChanged();
            }
            loadBookings();
        }
        super.onResume();
    }
    /**
     * Filter dialog whose truck status list is filled from the server into the fragment's
     * truckStatusNames and truckStatusIds.
     */
    private class SearchFilterDialog extends Dialog {
        /**
         * The two buttons are wired to search and to clear; the two inputs hold the booking id and
         * posting id text.
         */
        Button confirmButton, cancelButton;
        MaterialEditText bookingIdInput, codeInput;
        Context context;

        public SearchFilterDialog(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Builds the spinner from weightNames and restores the selection saved in weightPosition.
         * weightPosition must be a valid position in that list.
         */
        private void bindStatusSpinner() {
            ArrayAdapter<String> sta = new ArrayAdapter<String>(activity, R.layout.custom_spinner, weightNames);
            weightSpinner.setAdapter(sta);
            weightSpinner.setSelection(weightPosition);
        }

        /**
         * Fetches the truck statuses into the fragment's truckStatusNames and truckStatusIds, then
         * binds them to the truck status spinner. Failures show the same retry or exit dialogs as
         * the other loaders, with confirm calling this method again.
         */
        private void fetchTruckStatuses() {
            String tk = AppUtil.prefs.getLoginId();
            String dk = AppUtil.prefs.getLastLoginTime();

            // Sends only the login id and the login time token, built by buildHeartbeatRequest.
            JsonObject requestData = new ApiRequestBuilder().buildHeartbeatRequest(tk, dk);

            ApiService api = ApiClient.getClient().create(ApiService.class);
            Call<JsonObject> call = api.post(ConfigForAPIURL.truckStatus, requestData);

            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onFailure(Call<JsonObject> call, Throwable throwable) {
                    // Shares the fragment's progress dialog; it is only dismissed here, never
                    // shown, so this relies on loadBookings having created it.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (throwable instanceof SocketTimeoutException) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText("Connection Timeout");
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
                                // Retrying calls this method again, which appends a new
                                // placeholder and the full set of rows to the same lists once it
                                // succeeds.
                                fetchTruckStatuses();
                                builder.dismissWithAnimation();
                            }
                        });
                        builder.show();
                    } else if (throwable instanceof com.android.volley.NoConnectionError) {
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
                                fetchTruckStatuses();
                                builder.dismissWithAnimation();
                            }
                        });
                        builder.show();
                    } else if (throwable instanceof IOException) {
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
                                fetchTruckStatuses();
                                builder.dismissWithAnimation();
                            }
                        });
                        builder.show();
                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                        builder.setTitleText("Network Error : " + throwable.getLocalizedMessage());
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
                                fetchTruckStatuses();
                                builder.dismissWithAnimation();
                            }
                        });
                        builder.show();
                    }
                }

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    JsonObject jsonObj = response.body();
                    if (response.code() == 200) {
                        JSONObject receivedObject;
                        try {
                            receivedObject = new ApiRequestBuilder().decryptResponse(jsonObj);
                            if (receivedObject.getBoolean("IsValid") == true) {
                                if (receivedObject.getBoolean("IsAuthorisedUser") == true) {
                                    // TruckStatus, like the other lists, arrives as a string
                                    // holding a JSON array and is parsed a second time.
                                    JSONArray truckStatuseArray = new JSONArray(receivedObject.getString("TruckStatus"));
                                    // The prompt goes in at index 0 with id "0" in the same step,
                                    // keeping names and ids aligned; the spinner listener maps
                                    // position 0 to no status.
                                    truckStatusNames.add(getString(R.string.select_truck_status));
                                    truckStatusIds.add("0");
                                    for (int index = 0; index < truckStatuseArray.length(); index++) {
                                        JSONObject statusObj = truckStatuseArray.getJSONObject(index);
                                        // Upper-cases the first letter only and keeps the rest: a
                                        // name "container" becomes "Container". An empty name
                                        // would throw StringIndexOutOfBoundsException, which the
                                        // JSONException catch does not handle.
                                        truckStatusNames.add(statusObj.getString("Name").substring(0, 1).toUpperCase() + statusObj.getString("Name").substring(1));
                                        truckStatusIds.add(statusObj.getString("Id"));
                                    }
                                    // Binds the spinner only after the lists are complete, then
                                    // restores the saved truckStatusPosition.
                                    setupTruckStatusSpinner();
                                } else {
                                    // Here a failed user check logs out and closes the task,
                                    // unlike loadBookings, which only shows a message for it.
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, receivedObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                Toast.makeText(activity, receivedObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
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
                                fetchTruckStatuses();
                                builder.dismissWithAnimation();
                            }
                        });
                        builder.show();
                    }
                }
            });
        }



      Context dialogContext;


      /**
       * Fetches materials into materialTypeNames and materialTypeIds. The lists are appended to and
       * never cleared here, so every successful call adds another placeholder and another full
       * copy of the rows.
       */
      private void loadMaterials() {
         // The same login id and login time pair the other loaders send.
         String id = AppUtil.prefs.getLoginId();
         String au = AppUtil.prefs.getLastLoginTime();
         boolean IslongText = false;
         // Sends false as the third argument to buildLoadTypeRequest; the reply's Materials array
         // fills the material spinner.
         JsonObject jsonObject = new ApiRequestBuilder().buildLoadTypeRequest(id, au, IslongText);

         ApiClient.getClient().create(ApiService.class).post(ConfigForAPIURL.materials, jsonObject)
                 .enqueue(new Callback<JsonObject>() {

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                       if (t instanceof SocketTimeoutException) {
                          AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                          alert.setTitleText("Connection Timeout");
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
                                // Retrying refetches the materials and closes this alert. The
                                // lists are not reset first, so a later success appends to
                                // anything already added.
                                loadMaterials();
                                alert.dismissDialog();
                             }
                          });
                          alert.show();
                       } else if (t instanceof com.android.volley.NoConnectionError) {
                          AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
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
                                loadMaterials();
                                alert.dismissDialog();
                             }
                          });
                          alert.show();
                       } else if (t instanceof IOException) {
                          AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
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
                                loadMaterials();
                                alert.dismissDialog();
                             }
                          });
                          alert.show();
                       } else if (call.isCanceled()) {
                          System.out.println("Call was cancelled forcefully");
                       } else {
                          System.out.println("Network Error :: " + t.getLocalizedMessage());
                          AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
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
                                loadMaterials();
                                alert.dismissDialog();
                             }
                          });
                          alert.show();
                       }
                    }

                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                       JsonObject jsonObject_res = response.body();

                       if (response.code() == 200) {
                          try {
                             JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(jsonObject_res);
                             boolean isValid = jsonObject.getBoolean("IsValid");
                             if (isValid) {
                                boolean isauthUser = jsonObject.getBoolean("IsAuthorisedUser");
                                if (isauthUser) {
                                   // Materials also arrive as a string-encoded JSON array.
                                   JSONArray arr = new JSONArray(jsonObject.getString("Materials"));

                                   // Extracting data
                                   materialTypeNames.add(getString(R.string.select_material));
                                   // Placeholder at position 0 with id "0", added in step with the
                                   // prompt text so names and ids stay aligned. Spinner position n
                                   // maps to materialTypeIds.get(n).
                                   materialTypeIds.add("0");
                                   for (int i = 0; i < arr.length(); i++) {
                                      JSONObject obj = arr.getJSONObject(i);
                                      // Same capitalisation as the truck status names: first
                                      // letter upper-cased, the rest kept.
                                      materialTypeNames.add(obj.getString("Name").substring(0, 1).toUpperCase() + obj.getString("Name").substring(1));
                                      materialTypeIds.add(obj.getString("Id"));
                                   }

                                   // Successfully downloaded
                                   setupMaterialTypeSpinner();

                                } else {
                                   // Logging out user from the application.
                                   AppUtil.logoutUser(activity);
                                   Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                   activity.finishAffinity();
                                }
                             } else {
                                // Normal Negative Case
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                             }

                          } catch (JSONException e) {
                             e.printStackTrace();
                          }
                       } else {
                          AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                          alert.setTitleText(response.message() + " - " + response.code());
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
                                loadMaterials();
                                alert.dismissDialog();
                             }
                          });
                          alert.show();
                       }
                    }
                 });
      }

      /**
       * Fetches truck types into truckTypeNames and truckTypeIds with the prompt at index 0, binds
       * them with setupTruckTypeSpinner, and retries through the same alert pattern as
       * loadMaterials.
       */
      private void loadTruckTypes() {
         String sessionId = AppUtil.prefs.getLoginId();
         String applicationUser = AppUtil.prefs.getLastLoginTime();
         ApiClient serviceFactory = ApiClient.getClient();
         // The request is built by buildBasicInfoRequestById from the login id and the login time
         // token.
         JsonObject requestBody = new ApiRequestBuilder().buildBasicInfoRequestById(sessionId, applicationUser);

         serviceFactory.create(ApiService.class).post(ConfigForAPIURL.truckTypes, requestBody).enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
               if (t instanceof SocketTimeoutException) {
                  AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                  alert.setTitleText("Connection Timeout");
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
                        loadTruckTypes();
                        alert.dismissDialog();
                     }
                  });
                  alert.show();
               } else if (t instanceof com.android.volley.NoConnectionError) {
                  AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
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
                        loadTruckTypes();
                        alert.dismissDialog();
                     }
                  });
                  alert.show();
               } else if (t instanceof IOException) {
                  AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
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
                        loadTruckTypes();
                        alert.dismissDialog();
                     }
                  });
                  alert.show();
               } else if (call.isCanceled()) {
                  System.out.println("Call was cancelled forcefully");
               } else {
                  System.out.println("Network Error :: " + t.getLocalizedMessage());
                  AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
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
                        loadTruckTypes();
                        alert.dismissDialog();
                     }
                  });
                  alert.show();
               }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
               JsonObject jsonObject_res = response.body();

               if (response.code() == 200) {
                  try {
                     JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(jsonObject_res);
                     boolean isValid = jsonObject.getBoolean("IsValid");
                     if (isValid) {
                        boolean isauthUser = jsonObject.getBoolean("IsAuthorisedUser");
                        if (isauthUser) {
                           JSONArray arr = new JSONArray(jsonObject.getString("TruckTypes"));

                           // Extracting data
                           truckTypeNames.add(getString(R.string.select_truck_type));
                           // Id "0" pairs with the prompt, so picking the prompt maps to no truck
                           // type filter.
                           truckTypeIds.add("0");
                           for (int i = 0; i < arr.length(); i++) {
                              JSONObject obj = arr.getJSONObject(i);
                              truckTypeNames.add(obj.getString("Name").substring(0, 1).toUpperCase() + obj.getString("Name").substring(1));
                              truckTypeIds.add(obj.getString("Id"));
                           }

                           // Successfully downloaded
                           setupTruckTypeSpinner();

                        } else {
                           // Logging out user from the application.
                           AppUtil.logoutUser(activity);
                           Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                           activity.finishAffinity();
                        }
                     } else {
                        // Normal Negative Case
                        Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                     }

                  } catch (JSONException e) {
                     e.printStackTrace();
                  }
               } else {
                  AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                  alert.setTitleText(response.message() + " - " + response.code());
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
                        loadTruckTypes();
                        alert.dismissDialog();
                     }
                  });
                  alert.show();
               }
            }
         });
      }

      /**
       * Fetches weights into weightNames and weightIds and binds them through bindStatusSpinner,
       * which is the method that sets up the weight spinner.
       */
      private void loadWeights() {
         String sessionId = AppUtil.prefs.getLoginId();
         String applicationUser = AppUtil.prefs.getLastLoginTime();
         // Built by buildLoadTypeUpdateRequest with false as the third argument, from the same
         // login id and token pair.
         JsonObject requestBody = new ApiRequestBuilder().buildLoadTypeUpdateRequest(sessionId, applicationUser, false);

         ApiClient.getClient().create(ApiService.class).post(ConfigForAPIURL.weights, requestBody).enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
               if (t instanceof SocketTimeoutException) {
                  AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                  alert.setTitleText("Connection Timeout");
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
                        loadWeights();
                        alert.dismissDialog();
                     }
                  });
                  alert.show();
               } else if (t instanceof com.android.volley.NoConnectionError) {
                  AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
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
                        loadWeights();
                        alert.dismissDialog();
                     }
                  });
                  alert.show();
               } else if (t instanceof IOException) {
                  AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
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
                        loadWeights();
                        alert.dismissDialog();
                     }
                  });
                  alert.show();
               } else if (call.isCanceled()) {
                  System.out.println("Call was cancelled forcefully");
               } else {
                  System.out.println("Network Error :: " + t.getLocalizedMessage());
                  AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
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
                        loadWeights();
                        alert.dismissDialog();
                     }
                  });
                  alert.show();
               }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
               JsonObject jsonObject_res = response.body();

               if (response.code() == 200) {
                  try {
                     JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(jsonObject_res);
                     boolean isValid = jsonObject.getBoolean("IsValid");
                     if (isValid) {
                        boolean isauthUser = jsonObject.getBoolean("IsAuthorisedUser");
                        if (isauthUser) {
                           JSONArray arr = new JSONArray(jsonObject.getString("Weights"));

                           // Extracting data
                           weightNames.add(getString(R.string.select_weight));
                           // The prompt's id "0" keeps weight names and ids at matching indexes.
                           weightIds.add("0");
                           for (int i = 0; i < arr.length(); i++) {
                              JSONObject obj = arr.getJSONObject(i);
                              weightNames.add(obj.getString("Name").substring(0, 1).toUpperCase() + obj.getString("Name").substring(1));
                              weightIds.add(obj.getString("Id"));
                           }

                           // Successfully downloaded
                           bindStatusSpinner();

                        } else {
                           // Logging out user from the application.
                           AppUtil.logoutUser(activity);
                           Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                           activity.finishAffinity();
                        }
                     } else {
                        // Normal Negative Case
                        Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                     }

                  } catch (JSONException e) {
                     e.printStackTrace();
                  }
               } else {
                  AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                  alert.setTitleText(response.message() + " - " + response.code());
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
                        loadWeights();
                        alert.dismissDialog();
                     }
                  });
                  alert.show();
               }
            }
         });
      }




        /**
         * Builds the dialog's views, restores the previous filter values from the fragment, starts
         * the four lookup requests, and wires the spinners, buttons, cancel listener and date
         * field. Runs inside show().
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must come before setContentView, since window features cannot be requested once
            // content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.my_booking_filter);

            bookingIdInput = findViewById(R.id.bookingId);
            // The raw text from the last accepted search is put back, so a reopened dialog shows
            // what the current list was filtered by.
            if (bookingId != null) {
                bookingIdInput.setText(bookingId);
                // Puts the cursor at the end of the restored text.
                bookingIdInput.setSelection(Objects.requireNonNull(bookingIdInput.getText()).length());
            }
            codeInput = findViewById(R.id.postId);
            if (postingId != null) {
                codeInput.setText(postingId);
                codeInput.setSelection(Objects.requireNonNull(codeInput.getText()).length());
            }
            sourceCityInput = findViewById(R.id.sourceCity);
            // A threshold of 0 lets the city suggestions open without the user typing first.
            sourceCityInput.setThreshold(0);
            // One adapter over cityNames serves both city inputs, so both always offer the same
            // list of names.
            ArrayAdapter<String> cityList = new ArrayAdapter<>(activity, android.R.layout.simple_expandable_list_item_1, cityNames);
            sourceCityInput.setAdapter(cityList);
            sourceCityInput.setOnItemClickListener(this::onSourceCitySelected);

            destinationCityInput = findViewById(R.id.destinationCity);
            destinationCityInput.setThreshold(0);
            destinationCityInput.setAdapter(cityList);
            destinationCityInput.setOnItemClickListener(this::onDestinationCitySelected);
            // Called with the same cityNames and cityIds the pickers search, after both inputs
            // have their adapters set.
            AppUtil.loadDistricts(activity, cityNames, cityIds, sourceCityInput, destinationCityInput);

            // Fresh lists for every dialog. They are created before the requests are started, and
            // the callbacks append to them later.
            materialTypeIds = new ArrayList<>();
            materialTypeNames = new ArrayList<>();
            truckTypeIds = new ArrayList<>();
            truckTypeNames = new ArrayList<>();
            weightIds = new ArrayList<>();
            weightNames = new ArrayList<>();
            truckStatusIds = new ArrayList<>();
            truckStatusNames = new ArrayList<>();

            materialTypeSpinner = findViewById(R.id.materialTypeSpinner);
            loadMaterials();
            materialTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the prompt, so it clears the filter; any other position is
                    // parsed from the matching id string. Example: with ids ["0","7"], position 1
                    // sets materialTypeId to 7 and materialTypePosition to 1. A spinner also
                    // reports its initial selection once an adapter is set.
                    if(position > 0) {
                        materialTypeId = Integer.parseInt(materialTypeIds.get(position));
                        materialTypePosition=position;
                    } else {
                        materialTypeId = 0;
                        materialTypePosition=0;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });
            truckTypeSpinner = findViewById(R.id.truckTypeSpinner);
            loadTruckTypes();
            truckTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(position > 0) {
                        truckTypeId = Integer.parseInt(truckTypeIds.get(position));
                        truckTypePosition=position;
                    } else {
                        truckTypeId = 0;
                        truckTypePosition=0;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });

            weightSpinner = findViewById(R.id.weightSpinner);
            loadWeights();
            weightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(position > 0) {
                        weightId = Integer.parseInt(weightIds.get(position));
                        weightPosition=position;
                    } else {
                        weightId = 0;
                        weightPosition=0;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });

            truckStatusSpinner = findViewById(R.id.truckStatusSpinner);
            fetchTruckStatuses();
            truckStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(position > 0) {
                        truckStatusId = Integer.parseInt(truckStatusIds.get(position));
                        truckStatusPosition=position;
                    } else {
                        truckStatusId = 0;
                        truckStatusPosition=0;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });

            confirmButton = findViewById(R.id.btnSearch);
            confirmButton.setOnClickListener(this::onSearchClick);
            cancelButton = findViewById(R.id.btnClear);
            cancelButton.setOnClickListener(this::clearFilters);

            // Cancelling the dialog, for example with the back button, resets every filter and
            // reloads the list, exactly as the clear button does. It is registered through the
            // fragment's filterDialog field, which already points to this dialog when onCreate
            // runs.
            filterDialog.setOnCancelListener(dialogInterface -> {
                bookingIdFilter = null;
                bookingId = null;
                bookingIdInput.setText("");
                postingIdFilter = null;
                postingId = null;
                codeInput.setText("");
                sourceCityId = 0;
                sourceCityInput.setText("");
                destinationCityId = 0;
                destinationCityInput.setText("");
                selectedDate = null;
                // dateField is assigned a few lines below, but this runs only on cancel, after
                // onCreate has finished and set it.
                dateField.setText("");
                materialTypeId = 0;
                materialTypePosition = 0;
                truckTypeId = 0;
                truckTypePosition = 0;
                weightId = 0;
                weightPosition = 0;
                truckStatusId = 0;
                truckStatusPosition = 0;
                if(bookings.size() != 0) {
                    bookings.clear();
                    bookingList.getRecycledViewPool().clear();
                    bookingAdapter.notifyDataSetChanged();
                }
                loadBookings();
                dismiss();
            });
            // Stored statically so the date picker can write the chosen date into this dialog's
            // field.
            dateField = findViewById(R.id.date);
            dateField.setOnTouchListener(this::onDateTouch);
        }

        /**
         * Maps the picked name back to an id through its index in cityNames. When two names are
         * equal, indexOf returns the first, and a name not in the list gives -1, which cityIds.get
         * rejects with an exception.
         */
        private void onSourceCitySelected(AdapterView parent, View view, int position, long id) {
            String selectedCity = (String) parent.getItemAtPosition(position);
            int index = cityNames.indexOf(selectedCity);
            sourceCityId = cityIds.get(index);
        }

        private void onDestinationCitySelected(AdapterView parent, View view, int position, long id) {
            String selectedCity = (String) parent.getItemAtPosition(position);
            int index = cityNames.indexOf(selectedCity);
            destinationCityId = cityIds.get(index);
        }

        /**
         * The search button just runs applyFilters, which validates before it reloads.
         */
        private void onSearchClick(View view) {
            applyFilters();
        }

        /**
         * Resets every filter value and input to empty, clears the list, reloads it unfiltered and
         * closes the dialog.
         */
        private void clearFilters(View view) {
            bookingIdFilter = null;
            bookingId = null;
            bookingIdInput.setText("");
            postingIdFilter = null;
            postingId = null;
            codeInput.setText("");
            sourceCityId = 0;
            sourceCityInput.setText("");
            destinationCityId = 0;
            destinationCityInput.setText("");
            selectedDate = null;
            dateField.setText("");
            materialTypeId = 0;
            materialTypePosition = 0;
            truckTypeId = 0;
            truckTypePosition = 0;
            weightId = 0;
            weightPosition = 0;
            truckStatusId = 0;
            truckStatusPosition = 0;
            if(bookings.size() != 0) {
                bookings.clear();
                bookingList.getRecycledViewPool().clear();
                bookingAdapter.notifyDataSetChanged();
            }
            loadBookings();
            dismiss();
        }

        /**
         * Opens the date picker when a touch ends on the date field.
         */
        private boolean onDateTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP)
                showDatePicker();
            // Returning false lets the field go on handling the touch as usual.
            return false;
        }

        /**
         * Validates the four text inputs, copies accepted values into the filter fields, then
         * reloads and closes. If any input is rejected, the dialog stays open with the last
         * failing field focused.
         */
        private void applyFilters() {
            //region Validation
            sourceCityInput.setError(null);
            destinationCityInput.setError(null);
            codeInput.setError(null);
            bookingIdInput.setError(null);

            boolean cancel = false;
            View focusView = null;
            // The list is cleared before validation, so a rejected search leaves the screen empty
            // until the next load.
            if (bookings.size() != 0) {
                bookings.clear();
                bookingList.getRecycledViewPool().clear();
                bookingAdapter.notifyDataSetChanged();
            }

            //Validate Booking ID
            if (!TextUtils.isEmpty(bookingIdInput.getText().toString().trim()) && !bookingIdInput.getText().toString().matches("^[bB][iI][0-9]{4,5}")) {
                bookingIdInput.setError(getText(R.string.please_provide_valid_booking_id));
                focusView = bookingIdInput;
                cancel = true;
            } else if (Objects.requireNonNull(bookingIdInput.getText()).toString().trim().length() != 0) {
                bookingId = bookingIdInput.getText().toString().trim();
                // Upper-cases the text and removes the prefix, leaving only digits. Example:
                // "bi01234" becomes "BI01234", then "01234", which is what loadBookings sends.
                bookingIdFilter = bookingIdInput.getText().toString().trim().toUpperCase().replaceAll("BI", "").replaceAll("bi", "");
            } else {
                bookingId = null;
                bookingIdFilter = null;
            }

            //Validate Posting ID
            if (!TextUtils.isEmpty(codeInput.getText().toString().trim()) && !codeInput.getText().toString().matches("^[lL][sS][0-9]{4,5}")) {
                codeInput.setError(getText(R.string.please_provide_valid_posting_id));
                focusView = codeInput;
                cancel = true;
            } else if (Objects.requireNonNull(codeInput.getText()).toString().trim().length() != 0) {
                postingId = codeInput.getText().toString().trim();
                // Example: "ls12345" becomes "LS12345", then "12345".
                postingIdFilter = codeInput.getText().toString().trim().toUpperCase().replaceAll("LS", "").replaceAll("ls", "");
            } else {
                postingId = null;
                postingIdFilter = null;
            }

            //Validate Destination City
            if (!TextUtils.isEmpty(destinationCityInput.getText().toString()) && destinationCityId == 0) {
                destinationCityInput.setError(getString(R.string.invalid_city));
                focusView = destinationCityInput;
                cancel = true;
            } else if (TextUtils.isEmpty(destinationCityInput.getText().toString())) {
                // An emptied field drops the city picked in an earlier search.
                destinationCityId = 0;
            }

            //Validate Source City
            if (!TextUtils.isEmpty(sourceCityInput.getText().toString()) && sourceCityId == 0) {
                sourceCityInput.setError(getString(R.string.invalid_city));
                focusView = sourceCityInput;
                cancel = true;
            } else if (TextUtils.isEmpty(sourceCityInput.getText().toString())) {
                sourceCityId = 0;
            }
            // The reopened dialog shows no date, so an empty date field drops the earlier date.
            if (TextUtils.isEmpty(dateField.getText().toString())) {
                selectedDate = null;
            }
            //endRegion

            if (cancel) {
                // Focus goes to the last field that failed, in the order booking id, posting id,
                // destination, source. Example: a bad booking id and a bad source city focus the
                // source city.
                focusView.requestFocus();
            } else {
                // Only a fully valid form reaches this, reloading with the new filters before the
                // dialog closes.
                loadBookings();
                dismiss();
            }
        }

        /**
         * Rebuilds the spinner from the loaded names and restores materialTypePosition, which must
         * be a valid index into that list.
         */
        private void setupMaterialTypeSpinner() {
            ArrayAdapter<String> itemsAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, materialTypeNames);
            materialTypeSpinner.setAdapter(itemsAdapter);
            materialTypeSpinner.setSelection(materialTypePosition);
        }

        private void setupTruckStatusSpinner() {
            ArrayAdapter<String> itemsAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, truckStatusNames);
            truckStatusSpinner.setAdapter(itemsAdapter);
            truckStatusSpinner.setSelection(truckStatusPosition);
        }

        private void setupTruckTypeSpinner() {
            ArrayAdapter<String> itemsAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, truckTypeNames);
            truckTypeSpinner.setAdapter(itemsAdapter);
            truckTypeSpinner.setSelection(truckTypePosition);
        }

    }

    /**
     * Date picker dialog that writes the chosen date into the static dateField and selectedDate of
     * the fragment. Static so the framework can recreate it without an outer instance.
     */
    public static class DatePickerFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Opens on today's date, read from the device clock and time zone.
            final Calendar c2 = Calendar.getInstance();
            int year = c2.get(Calendar.YEAR);
            int month = c2.get(Calendar.MONTH);
            int day = c2.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);
            DatePicker datepicker = dialog.getDatePicker();
            // no dates after today
            datepicker.setMaxDate(c2.getTimeInMillis());
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            final Calendar c2 = Calendar.getInstance();
            c2.setTimeInMillis(0);
            c2.set(year, month + 1, day, 0, 0, 0);
            Date chosenDate = c2.getTime();
            DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US).format(chosenDate);
            // Display the chosen date to app interface
            dateField.setText((month + (1)) + " " + day + " " + year);

            // selectedDate takes the field text while it still holds month, day and year separated
            // by spaces. Example: picking the 5th of March gives "3 5" followed by the year.
            selectedDate = dateField.getText().toString();
            // The field is then rewritten for display as day/month/year, so the same pick shows as
            // "5/3" followed by the year, while selectedDate keeps the month-first form.
            dateField.setText(day + "/" + (month + 1) + "/" + year);
        }
    }
}
