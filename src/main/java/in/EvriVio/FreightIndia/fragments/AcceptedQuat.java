/*
 * Fetches the logged-in user's load posts from the accepted-quotations endpoint and shows them in
 * a pull-to-refresh list that can be narrowed by posting id, source and destination city, truck
 * type and date. fetchLoadPosts sends the filter values held in this fragment's fields, and its
 * callback appends one ShipmentData per returned post to the shared items list that
 * LoadPostAdapter draws. Because the callback only appends, the refresh, resume and filter paths
 * empty that list first. FilterDialog writes the filter fields and then calls fetchLoadPosts.
 * DatePickerFragment reaches the dialog's date field and dateFilter through static fields. Tapping
 * a row opens AcceptedQuotForLoadPost with that post's numeric id.
 */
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
import android.widget.DatePicker;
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

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import dialog.AlertDialogBuilder;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

// Lists the load posts whose quotations were accepted, with filtering and pull to refresh.
public class AcceptedQuat extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static, so every instance of this fragment shares one reference, and each new view replaces
     * it; it is looked up again from rootView when results arrive.
     */
    private static RecyclerView loadBoardList;
    /**
     * Static for the same sharing; the fetch path and both network callbacks stop its spinner.
     */
    static SwipeRefreshLayout swipeRefresh;

    static {
        // Runs once, when the class is first initialised; if the library cannot be found, class
        // initialisation fails with UnsatisfiedLinkError and the fragment cannot be created.
        System.loadLibrary("native-lib");
    }

    Toolbar toolbar;
    TextView headerText;
    ProgressBar loadingBar;
    LinearLayout emptyLayout;
    View rootView;
    TextView countView;
    Context context;
    /**
     * Date text sent in the request body. It is static and public so the static DatePickerFragment
     * can write it, and it holds the picker's space-separated form, not the slash form shown in
     * the field.
     */
    public static String dateFilter = "";
    {
        // Each new screen starts without a date, as its other filters do.
        dateFilter = "";
    }
    /**
     * One list shared by reference with LoadPostAdapter: the fetch callback appends to it, and the
     * refresh, resume and filter paths clear it and then call notifyDataSetChanged so the adapter
     * matches.
     */
    List<ShipmentData> items = new ArrayList<>();
    /**
     * Created only inside the response loop, so it stays null until at least one post has been
     * received. Every use sits behind an items.size() != 0 check, and items only become non-empty
     * in that same loop, so the adapter exists whenever it is touched.
     */
    private LoadPostAdapter adapter;
    ProgressDialog progressDialog;
    /**
     * Set true by onResume before fetching and set false only when a 200 response is parsed
     * without a JSONException. After a failure, a non-200 status or a parse error it stays true,
     * so later resumes skip fetching; the refresh, retry and filter paths call fetchLoadPosts
     * without checking it.
     */
    boolean isRequesting = false;
    int pageNumber;
    Activity activity = null;
    FloatingActionButton addFab;
    Spinner filterSpinner;
    MaterialAutoCompleteTextView fromAutoComplete, destinationCityField;
    String dateText, destinationCityName;
    public static int filterTypeId;
    /**
     * destinationFilter holds the trimmed posting id text as typed, for example "ls1234", and is
     * put back into the id field when the dialog opens again. materialFilter is put back into the
     * source city field when it holds real text.
     */
    String materialFilter, destinationFilter;
    /**
     * Static so DatePickerFragment can write into it. FilterDialog assigns it in onCreate, so the
     * picker has a field to fill only after a filter dialog has been created.
     */
    public static EditText dateEditText;
    MaterialEditText postingIdField;
    /**
     * Posting id sent to the server with the LS prefix removed, or null when there is no id
     * filter.
     */
    String postingIdValue;
    FilterDialog filterDialog;
    /**
     * Parallel lists in which cityIds.get(n) is the id of cityNames.get(n); the city selection
     * handlers look up ids through that pairing. Both are handed to AppUtil.loadDistricts together
     * with the two city fields.
     */
    ArrayList<Integer> cityIds = new ArrayList<Integer>();
    ArrayList<String> cityNames = new ArrayList<String>();

    /**
     * These city and truck ids use 0 to mean no filter. The city ids are set only by picking a
     * suggestion, and clear, cancel or an emptied field at search time resets them to 0.
     */
    int destinationCityId = 0;
    int truckTypeId = 0;
    public int sourceCityId;

    /**
     * Runs on each tap of the filter button and builds a new FilterDialog, so its onCreate runs
     * again and reloads the truck types every time.
     */
    private void showForgotPasswordDialog(View v) {
        // Assigned before show(), because show() runs FilterDialog.onCreate, which reads
        // filterDialog to attach its cancel listener.
        filterDialog = new FilterDialog(activity);
        filterDialog.setTitle("Forgot Password");
        filterDialog.show();
        // Sizing is applied after show(), once the dialog's window is set up. Copying the current
        // attributes first keeps everything except width and height, which become the full screen
        // width and the content height.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = filterDialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }


    /**
     * A static nested platform DialogFragment, so the framework can recreate it without an outer
     * instance. For that reason it reaches the screen only through the static dateEditText and
     * dateFilter.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        /**
         * Opens on today's date each time, not on a date picked earlier.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar cl = Calendar.getInstance();
            cl.setTimeInMillis(0);
            cl.set(year, month + 1, day, 0, 0, 0);
            // The month arrives zero-based, hence the +1. The field is first filled with month,
            // day and year separated by spaces, that text is copied into dateFilter for the
            // request, and the field is then overwritten with the slash form the user sees. For
            // month index 2 and day 5, the request gets "3 5 " plus the year and the field shows
            // "3/5/" plus the year.
            dateEditText.setText((month + 1) + " " + day + " " + year);
            dateFilter = dateEditText.getText().toString();
            dateEditText.setText((month + 1) + "/" + day + "/" + year);
        }
    }

    /**
     * Stops any refresh spinner and empties the shared list without notifying an adapter; it is
     * called from onCreateView, before the new view has an adapter.
     */
    private void clearLoadPosts() {
        swipeRefresh.setRefreshing(false);
        items.clear();
    }


    /**
     * Builds a filtered search request from stored login details and the current filter fields,
     * posts it asynchronously and, on a valid response, appends rows to items and rebinds the
     * list. It never clears items itself, so a caller that wants a fresh list must clear it first.
     */
    private void fetchLoadPosts() {
        swipeRefresh.setRefreshing(false);
        // The progress dialog is created once, not cancellable, and reused for every fetch,
        // including retries started from error dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // The spinner is not shown while the activity is finishing; requireActivity throws if the
        // fragment is no longer attached.
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }
        // The request carries the login id twice (as login and as broker id), the stored last
        // login time and the role id, all read from preferences at call time.
        String loginId = AppUtil.prefs.getLoginId();
        String userName = AppUtil.prefs.getLastLoginTime();
        String authBrokerId = AppUtil.prefs.getLoginId();
        int userType = AppUtil.prefs.getRollId();

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        // Posting id, source city, destination city, truck type and date come from this fragment's
        // filter fields; ids of 0 and null strings are passed through as they stand, and the other
        // null slots are sent as given.
        JsonObject jsonBody = apiRequestBuilder.buildRolePostingSearchRequest(
                loginId, userName, authBrokerId, userType,
                postingIdValue, sourceCityId, destinationCityId, null, truckTypeId,
                null, dateFilter, null, null,
                null, null
        );

        ApiClient client = ApiClient.getInstance();
        ApiService appServices = client.create(ApiService.class);
        // enqueue runs the call off the main thread and delivers onFailure or onResponse on the
        // main thread, so the callbacks can touch views directly.
        Call<JsonObject> objectCall = appServices.post(ConfigForAPIURL.loadPostsOfAcceptedQuotationsByLoginId, jsonBody);
        objectCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The spinner and progress dialog are cleared before the isAdded check, so they
                // are dismissed even when the fragment has already left its activity.
                swipeRefresh.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // getString and the dialogs below need an attached fragment, so a late callback
                // stops here.
                if (!isAdded()) return;
                // SocketTimeoutException is a subclass of IOException, so it is tested before the
                // IOException branch to get its own "Connection Timeout" title.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitle("Connection Timeout");
                    alertDialogBuilder.setMessage(getString(R.string.error_msg));
                    alertDialogBuilder.setPositiveText(getString(R.string.ok));
                    alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    // In every error dialog of this method, the positive OK button ends all
                    // activities in the task through finishAffinity, while the negative Cancel
                    // button retries the fetch and closes the dialog.
                    alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // finish the activity
                            activity.finishAffinity();
                        }
                    });
                    alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // Re-fetch the data
                            fetchLoadPosts();
                            alertDialogBuilder.closeDialog();
                        }
                    });
                    alertDialogBuilder.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitle("Check your internet connection");
                    alertDialogBuilder.setMessage(getString(R.string.error_msg));
                    alertDialogBuilder.setPositiveText(getString(R.string.ok));
                    alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // finish the activity
                            activity.finishAffinity();
                        }
                    });
                    alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // Re-fetch the data
                            fetchLoadPosts();
                            alertDialogBuilder.closeDialog();
                        }
                    });
                    alertDialogBuilder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitle("Check your internet connection");
                    alertDialogBuilder.setMessage(getString(R.string.error_msg));
                    alertDialogBuilder.setPositiveText(getString(R.string.ok));
                    alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // finish the activity
                            activity.finishAffinity();
                        }
                    });
                    alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // Re-fetch the data
                            fetchLoadPosts();
                            alertDialogBuilder.closeDialog();
                        }
                    });
                    alertDialogBuilder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Any other throwable shows its localized message both in the log and in the
                    // dialog title.
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                    alertDialogBuilder.setMessage(getString(R.string.error_msg));
                    alertDialogBuilder.setPositiveText(getString(R.string.ok));
                    alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // finish the activity
                            activity.finishAffinity();
                        }
                    });
                    alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // Re-fetch the data
                            fetchLoadPosts();
                            alertDialogBuilder.closeDialog();
                        }
                    });
                    alertDialogBuilder.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                swipeRefresh.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;
                // The body is read before the status check. For a non-200 status it is not used,
                // and the alert is titled with the HTTP message and code instead.
                JsonObject bodyIn = response.body();
                if (response.code() == 200) {
                    try {
                        // decryptResponse turns the body into an org.json object. Any missing key
                        // or wrong type below throws JSONException, which is only printed and
                        // leaves the list holding the rows added so far.
                        JSONObject obj = new ApiRequestBuilder().decryptResponse(bodyIn);
                        // Three nested checks: an invalid response shows the server Message as a
                        // long toast; a non-owner is logged out and every activity in the task is
                        // finished; an owner who is not an authorised user gets a short toast.
                        // Only a valid, authorised owner and user gets rows.
                        if (obj.getBoolean("IsValid")) {
                            {
                                if (obj.getBoolean("IsAuthorisedOwner")) {
                                    if (obj.getBoolean("IsAuthorisedUser")) {
                                        // LoadPosts arrives as a string holding a JSON array, so
                                        // it is parsed a second time.
                                        JSONArray array = new JSONArray(obj.getString("LoadPosts"));
                                        // countView is shown only when the server returns no
                                        // posts, and hidden otherwise.
                                        if (array.length() == 0) {
                                            countView.setVisibility(View.VISIBLE);
                                        } else {
                                            countView.setVisibility(View.GONE);
                                        }
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject object = array.getJSONObject(i);
                                            ShipmentData item = new ShipmentData();
                                            item.countValue022 = object.getInt("Id");
                                            // AddNameFrom is also a JSON array inside a string.
                                            // Extra names are joined after FromCity with " + ":
                                            // FromCity "A" with AddNameFrom ["B","C"] gives "A + B
                                            // + C", and an empty array leaves just "A".
                                            JSONArray arrayfrom = new JSONArray(object.getString("AddNameFrom"));
                                            if (arrayfrom.length() != 0) {
                                                StringBuilder stringBuilder = new StringBuilder(object.getString("FromCity"));
                                                for (int j = 0; j < arrayfrom.length(); j++) {
                                                    stringBuilder.append(" + ").append(arrayfrom.get(j));
                                                }
                                                item.textValue129 = stringBuilder.toString();
                                            } else {
                                                item.textValue129 = object.getString("FromCity");
                                            }
                                            JSONArray arrayTo = new JSONArray(object.getString("AddNameTo"));
                                            if (arrayTo.length() != 0) {
                                                // Destinations are joined the same way:
                                                // DestinationNames followed by each AddNameTo entry.
                                                StringBuilder stringBuilder = new StringBuilder(object.getString("DestinationNames"));
                                                for (int k = 0; k < arrayTo.length(); k++) {
                                                    stringBuilder.append(" + ").append(arrayTo.get(k));
                                                }
                                                item.textValue133 = stringBuilder.toString();
                                            } else {
                                                item.textValue133 = object.getString("DestinationNames");
                                            }
                                            // Date is stored in both textValue136 and
                                            // textValue054; the adapter formats textValue136.
                                            item.textValue136 = object.getString("Date");
                                            item.textValue139 = object.getString("NoOfTrucks");
                                            item.textValue141 = object.getString("Material");
                                            item.textValue143 = object.getString("TruckType");
                                            item.textValue146 = object.getString("WeightValue");
                                            item.textValue156 = object.getString("PostedBy");
                                            item.textValue165 = object.getString("Distance");
                                            item.textValue169 = object.getString("AddedByName");
                                            item.textValue007 = object.getString("LoginId");
                                            item.textValue032 = object.getString("AddedBy");
                                            item.textValue050 = object.getString("AddedDt");
                                            item.textValue054 = object.getString("Date");

                                            item.textValue124 = object.getString("Description");
                                            // textValue024 starts as the Id inside
                                            // LoadPostFreight, and it is replaced below by
                                            // LoadPostFreightId when a truck is attached.
                                            JSONObject jsonObjectFreight = new JSONObject(object.getString("LoadPostFreight"));
                                            item.textValue024 = jsonObjectFreight.getString("Id");
                                            // TruckForLoadPostQuotation counts as absent when it
                                            // is empty or the text "null". Only otherwise is
                                            // flagValue001 set and the truck's contact number,
                                            // contact name and vehicle number filled.
                                            if (!object.getString("TruckForLoadPostQuotation").isEmpty()) {
                                                if (!object.getString("TruckForLoadPostQuotation").equals("null")) {
                                                    item.flagValue001 = true;
                                                    JSONObject jsonObject_truckForLoadPostQuotation = new JSONObject(object.getString("TruckForLoadPostQuotation"));
                                                    item.textValue024 = jsonObject_truckForLoadPostQuotation.getString("LoadPostFreightId");
                                                    item.textValue038 = jsonObject_truckForLoadPostQuotation.getString("ContactNumber");
                                                    item.textValue041 = jsonObject_truckForLoadPostQuotation.getString("ContactName");
                                                    item.textValue044 = jsonObject_truckForLoadPostQuotation.getString("VehicleNumber");
                                                }
                                            }

                                            items.add(item);
                                            // The view is looked up again, and a new adapter over
                                            // the same items list is set after each appended row,
                                            // so the list shows every row once the loop ends. With
                                            // an empty array, no adapter is set here.
                                            loadBoardList = rootView.findViewById(R.id.loadboardListView);
                                            adapter = new LoadPostAdapter(activity, items);
                                            loadBoardList.setAdapter(adapter);
                                            loadBoardList.setLayoutManager(new LinearLayoutManager(activity));
                                        }
                                    } else {
                                        Toast.makeText(activity, obj.getString("Message"), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, obj.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            }
                        } else {
                            Toast.makeText(activity, obj.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                        // Reached after the valid, invalid and unauthorised outcomes alike, but
                        // skipped when a JSONException is thrown above.
                        isRequesting = false;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-200 status gets the same dialog as the failure path (OK finishes,
                    // Cancel retries), titled with the HTTP message and code, for example "Not
                    // Found - 404".
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitle(response.message() + " - " + response.code());
                    alertDialogBuilder.setMessage(getString(R.string.error_msg));
                    alertDialogBuilder.setPositiveText(getString(R.string.ok));
                    alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    alertDialogBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // finish the activity
                            activity.finishAffinity();
                        }
                    });
                    alertDialogBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // Re-fetch the data
                            fetchLoadPosts();
                            alertDialogBuilder.closeDialog();
                        }
                    });
                    alertDialogBuilder.show();
                }
            }

        });
    }


    /**
     * Uses the platform fragment manager because DatePickerFragment extends
     * android.app.DialogFragment, not the AndroidX class.
     */
    private void showDatePicker() {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.show(activity.getFragmentManager(), "Date Picker");
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept until onDetach sets it back to null; the rest of the fragment works through
        // activity instead.
        this.context = context;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.load_board, container, false);
        // activity is captured here and used by the fetch callbacks, dialogs and adapter; onDetach
        // does not clear it.
        activity = getActivity();
        activity.setTitle(getString(R.string.accepted_quotations));
        toolbar = activity.findViewById(R.id.tool_bar);
        loadingBar = rootView.findViewById(R.id.progress_bar);
        emptyLayout = rootView.findViewById(R.id.an);
        headerText = rootView.findViewById(R.id.count);
        countView = rootView.findViewById(R.id.noCount);
        loadBoardList = rootView.findViewById(R.id.loadboardListView);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh calls onRefresh on this fragment.
        swipeRefresh.setOnRefreshListener(this);
        addFab = rootView.findViewById(R.id.fabFilter);
        addFab.setOnClickListener(this::showForgotPasswordDialog);
        // Empties items left over from an earlier view of this fragment instance, so the new view
        // starts with no rows; the data is loaded in onResume.
        clearLoadPosts();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public void onResume() {
        // Fetches on resume only when no earlier request is still marked as running; see
        // isRequesting for when that flag clears.
        if(!isRequesting) {
            isRequesting = true;

            if (items.size() != 0) {
                items.clear();
                // Clearing the recycled view pool drops holders still bound to old rows before the
                // adapter is told that the data changed.
                loadBoardList.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();

            }

            fetchLoadPosts();
        }
        super.onResume();
    }

    @Override
    public void onRefresh() {

        // Pull-to-refresh refetches with the current filters even while isRequesting is true. The
        // list is emptied first because the response only appends.
        if (items.size() != 0) {
            items.clear();
            loadBoardList.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();

        }
        fetchLoadPosts();
    }


    /**
     * Static, so it holds no reference to the fragment. It draws the same items list object the
     * fragment fills and clears, and it relies on the fragment calling notifyDataSetChanged after
     * each change.
     */
    private static class LoadPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;
        List<ShipmentData> items;

        public LoadPostAdapter(Context context, List<ShipmentData> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * Looks up the row's views once per inflated row, so binding does not search for them
         * again.
         */
        static class LoadViewHolder extends RecyclerView.ViewHolder {
            TextView sourceCityView;
            TextView destinationCityView;
            TextView scheduleDateView;
            TextView materialTypeView;
            TextView truckTypeView;
            TextView weightView;
            TextView descriptionView;
            TextView idView;

            RelativeLayout cardLayout;

            public LoadViewHolder(View itemView) {
                super(itemView);

                sourceCityView = itemView.findViewById(R.id.sourceCity);
                destinationCityView = itemView.findViewById(R.id.destinationCity);
                scheduleDateView = itemView.findViewById(R.id.scheduleDate);
                materialTypeView = itemView.findViewById(R.id.materialType);
                truckTypeView = itemView.findViewById(R.id.truckType);
                descriptionView = itemView.findViewById(R.id.description);
                weightView = itemView.findViewById(R.id.weight);
                idView = itemView.findViewById(R.id.id);

                cardLayout = itemView.findViewById(R.id.card);

            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            // onCreateViewHolder creates every row as a LoadViewHolder, so this cast always holds.
            AcceptedQuat.LoadPostAdapter.LoadViewHolder viewHolder = (AcceptedQuat.LoadPostAdapter.LoadViewHolder) holder;

            viewHolder.sourceCityView.setText(items.get(position).textValue129);
            viewHolder.destinationCityView.setText(items.get(position).textValue133);

            // The description falls back to NA when it is null, empty or the text "null".
            if (items.get(position).textValue124 != null && !items.get(position).textValue124.isEmpty()&&!items.get(position).textValue124.equals("null")){
                    viewHolder.descriptionView.setText(items.get(position).textValue124);
                } else {
                    viewHolder.descriptionView.setText("NA");
                }

            // convert the API date into the display format
            String inputPattern = "yyyy-MM-dd";
            String outputPattern = "dd MMM yyyy";
            // Dates are expected as yyyy-MM-dd followed by T00:00:00, and that midnight suffix is
            // stripped before parsing. parse(String) reads only as much text as it needs, so any
            // other trailing time is ignored rather than rejected. A value that does not start
            // with a parsable date leaves date null, and the row shows NA.
            String items1 = items.get(position).textValue136;
            items1 = items1.replace("T00:00:00", "");
            // The formats are built on every bind with the default locale, so the month name in
            // the dd MMM yyyy output follows the device language.
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

            Date date=null;
            try {
                date = inputFormat.parse(items1);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String str = date != null ? outputFormat.format(date) : "NA";
            viewHolder.scheduleDateView.setText(str);

            viewHolder.materialTypeView.setText(items.get(position).textValue141);
            viewHolder.truckTypeView.setText(items.get(position).textValue143);

            // The weight label comes from resources, and the value is appended in brackets, so a
            // value of 10 shows as the label followed by "(10)".
            String weight = holder.itemView.getContext().getString(R.string.weight_non_bracket);

            viewHolder.weightView.setText(weight + "(" + items.get(position).textValue146 + ")");

            String id = Integer.toString(items.get(position).countValue022);
            // Shown as LS plus the numeric id, for example 1234 becomes "LS1234", the same form
            // the filter's posting id field accepts.
            viewHolder.idView.setText("LS" + id);

            // The lambda captures the bound position, and openPosting reads that index from items
            // when the card is tapped.
            viewHolder.cardLayout.setOnClickListener(view -> openPosting(position, view));
        }

        /**
         * Starts the detail activity with the adapter's context and passes the numeric id, without
         * the LS prefix, as a string extra named PostingId.
         */
        private void openPosting(int position, View view) {


            Intent AQuotForLoadPost = new Intent(context, AcceptedQuotForLoadPost.class);
            String id = Integer.toString(items.get(position).countValue022);
            AQuotForLoadPost.putExtra("PostingId", id);
            context.startActivity(AQuotForLoadPost);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the context given to the adapter, which is the fragment's activity.
            View view = LayoutInflater.from(context).inflate(R.layout.acceptedloadsdapter, parent, false);
            return new AcceptedQuat.LoadPostAdapter.LoadViewHolder(view);
        }


        @Override
        public int getItemCount() {
            // Reads the live size of the shared list, so the count changes as soon as the fragment
            // clears or appends.
            return items.size();
        }

    }

    /**
     * An inner, non-static Dialog, so it reads and writes the fragment's filter fields, items list
     * and adapter and calls fetchLoadPosts directly. One instance serves one opening of the
     * filter.
     */
    private class FilterDialog extends Dialog {

        Context context;
        Button searchButton, clearButton;

        /**
         * Parallel lists: index 0 holds the placeholder name with id "0", and each later index
         * pairs a truck type name with its id string.
         */
        ArrayList<String> truckTypeNames = new ArrayList<>();
        ArrayList<String> truckTypeIds = new ArrayList<>();

        public FilterDialog(Context applicationContext) {
            super(applicationContext);
            this.context = applicationContext;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must come before setContentView; the filter layout is shown without the platform
            // title bar.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.accepted_quotation_filter);

            // Replaces the fragment's loadingBar with the dialog's own progress bar.
            loadingBar = findViewById(R.id.progress_bar);

            //load spinner data
            loadFilterData();

            postingIdField = findViewById(R.id.postingId);

            fromAutoComplete = findViewById(R.id.sourceCity);
            fromAutoComplete.setThreshold(0);

            // Both city fields share this one adapter over the cityNames list.
            ArrayAdapter<String> cityNameAdapter = new ArrayAdapter<>(context, android.R.layout.simple_expandable_list_item_1, cityNames);
            fromAutoComplete.setAdapter(cityNameAdapter);
            // Picking a suggestion is the only way the city ids are set; typed text alone leaves
            // them unchanged.
            fromAutoComplete.setOnItemClickListener((adapterView, view, position, l) -> onSourceCitySelected(adapterView, view, position, l));

            destinationCityField = findViewById(R.id.destinationCity);
            destinationCityField.setThreshold(0);
            destinationCityField.setAdapter(cityNameAdapter);
            destinationCityField.setOnItemClickListener((adapterView, view, position, l) -> onDestinationCitySelected(adapterView, view, position, l));
            AppUtil.loadDistricts(context, cityNames, cityIds, fromAutoComplete, destinationCityField);

            // Assigned after loadFilterData has started, yet still before the truck types arrive,
            // because that callback runs on the main thread only after onCreate returns.
            filterSpinner = findViewById(R.id.truckTypeSpinner);
            filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Index 0 is the placeholder, so choosing it leaves the previous truckTypeId
                    // in place. Any other index parses its id string, so index 1 with id "3" sets
                    // 3.
                    if (i > 0) {
                        truckTypeId = Integer.parseInt(truckTypeIds.get(i));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            dateEditText = findViewById(R.id.date);

            // Values from the last search are restored only when they hold real text, treating
            // null, empty and "null" alike.
            if (materialFilter != null && !materialFilter.isEmpty()&&!materialFilter.equals("null")) {
                fromAutoComplete.setText(materialFilter);
                }

            if (destinationCityName != null && !destinationCityName.isEmpty()&&!destinationCityName.equals("null")) {
                destinationCityField.setText(destinationCityName);
                }
            // The test reads dateFilter, but the field is filled from dateText, the slash form
            // captured at the last search.
            if (dateFilter != null && !dateFilter.isEmpty()&&!dateFilter.equals("null")) {

                dateEditText.setText(dateText);
            }
            // Restores the posting id as typed and puts the cursor at its end.
            if (destinationFilter != null) {
                postingIdField.setText(destinationFilter);
                postingIdField.setSelection(postingIdField.getText().length());
            }

            // onDateTouch returns false, so the touch still reaches the field's own handling.
            dateEditText.setOnTouchListener((v, event) -> onDateTouch(v, event));

            searchButton = findViewById(R.id.btnSearch);
            clearButton = findViewById(R.id.btnClear);

            searchButton.setOnClickListener(view -> onSearchClick(view));
            clearButton.setOnClickListener(view -> clearFilters(view));

            // filterDialog already refers to this dialog, because it was assigned before show().
            // Cancelling resets every filter the same way clearFilters does and reloads the
            // unfiltered list before dismissing.
            filterDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    fromAutoComplete.setText("");
                    destinationCityField.setText("");
                    sourceCityId = 0;
                    destinationCityId = 0;
                    truckTypeId = 0;
                    postingIdValue = null;
                    destinationFilter = null;
                    dateFilter = "";
                    materialFilter = "";
                    destinationCityName = "";
                    pageNumber = 0;
                    dateText = "";
                    if (items.size() != 0) {
                        items.clear();
                        loadBoardList.getRecycledViewPool().clear();
                        adapter.notifyDataSetChanged();
                    }
                    fetchLoadPosts();
                    FilterDialog.this.dismiss();
                }
            });
        }

        /**
         * Maps the chosen suggestion back to its id through its position in cityNames. With
         * duplicate names, indexOf returns the first match, so the first such id is used.
         */
        private void onSourceCitySelected(AdapterView<?> adapterView, View view, int i, long l) {
            String selectedFromText = (String) adapterView.getItemAtPosition(i);
            int position = cityNames.indexOf(selectedFromText);
            sourceCityId = cityIds.get(position);
        }

        private void onDestinationCitySelected(AdapterView<?> adapterView, View view, int i, long l) {
            String selectedFromText = (String) adapterView.getItemAtPosition(i);
            int position = cityNames.indexOf(selectedFromText);
            destinationCityId = cityIds.get(position);
        }

        private void onSearchClick(View view) {
            search();
        }

        /**
         * Validates the posting id and both city fields and stores the accepted values in the
         * fragment's filter fields. Only when every check passes does it refetch and close the
         * dialog.
         */
        private void search() {
            fromAutoComplete.setError(null);
            destinationCityField.setError(null);
            postingIdField.setError(null);
            // Captured before validation, so the date shown in the field can be put back when the
            // dialog reopens.
            dateText = dateEditText.getText().toString();

            // The list is emptied before validation, so a rejected search leaves it empty until
            // the next fetch.
            if (items.size() != 0) {
                items.clear();
                loadBoardList.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }

            boolean cancel = false;
            View focusView = null;

            // A non-blank posting ID must match a prefix of "l" or "L" then "s" or "S"
            // followed by 4 or 5 digits, and matches() requires the whole text to fit. The
            // emptiness test trims, but the raw text is matched, so trailing spaces fail. A blank
            // field passes and clears the ID filter.
            if (TextUtils.isEmpty(postingIdField.getText().toString().trim()) == false && !postingIdField.getText().toString()
                    .matches("^[lL][sS][0-9]{4,5}")) {

                postingIdField.setError(getText(R.string.please_provide_valid_posting_id));
                focusView = postingIdField;
                cancel = true;
            } else {

                // For example, "ls1234" is kept as typed in destinationFilter and sent as "1234":
                // it is upper-cased to "LS1234" and "LS" is removed.
                if (postingIdField.getText().toString().trim().length() != 0) {
                    destinationFilter = postingIdField.getText().toString().trim();
                    postingIdValue = postingIdField.getText().toString().trim().toUpperCase().replaceAll("LS", "").replaceAll("ls", "");

                } else {
                    destinationFilter = null;
                    postingIdValue = null;
                }
            }

            // A typed destination with no picked suggestion keeps id 0 and is rejected with an
            // invalid-city error.
            if (!TextUtils.isEmpty(destinationCityField.getText().toString())) {
                if (destinationCityId == 0) {
                    destinationCityField.setError(getString(R.string.invalid_city));
                    focusView = destinationCityField;
                    cancel = true;
                }
            } else {
                // An emptied field drops the city picked in an earlier search.
                destinationCityId = 0;
            }

            // The source city is checked last, so when several fields fail, focus lands on it.
            if (!TextUtils.isEmpty(fromAutoComplete.getText().toString())) {
                if (sourceCityId == 0) {
                    fromAutoComplete.setError(getString(R.string.invalid_city));
                    focusView = fromAutoComplete;
                    cancel = true;
                }
            } else {
                sourceCityId = 0;
            }

            if (cancel) {
                // invalid input: move focus to the field with the error
                focusView.requestFocus();
            } else {
                fetchLoadPosts();
                dismiss();
            }
        }

        private boolean onDateTouch(View v, MotionEvent event) {
            // Opening only on ACTION_UP means one tap opens one picker rather than one per touch
            // event.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showDatePicker();
            }
            return false;
        }

        /**
         * Resets every filter field to its no-filter value, empties the list and loads it again
         * unfiltered before closing.
         */
        private void clearFilters(View view) {
            fromAutoComplete.setText("");
            destinationCityField.setText("");
            sourceCityId = 0;
            destinationCityId = 0;
            truckTypeId = 0;
            postingIdValue = null;
            destinationFilter = null;
            dateFilter = "";
            materialFilter = "";
            destinationCityName = "";
            pageNumber = 0;
            dateText = "";
            if (items.size() != 0) {
                items.clear();
                loadBoardList.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            fetchLoadPosts();
            dismiss();
        }

        /**
         * Requests truck types using the login id and last login time from preferences, then fills
         * the spinner's parallel lists.
         */
        private void loadFilterData() {

            String SalesOrderId = AppUtil.prefs.getLoginId();
            String token = AppUtil.prefs.getLastLoginTime();

            ApiClient apiClient = ApiClient.getClient();
            ApiRequestBuilder builder = new ApiRequestBuilder();
            JsonObject postData = builder.buildBasicInfoRequestById(SalesOrderId, token);

            ApiService apiService = apiClient.create(ApiService.class);
            Call<JsonObject> apiCall = apiService.post(ConfigForAPIURL.truckTypes, postData);
            apiCall.enqueue(new Callback<JsonObject>() {

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                    JsonObject jsonObject = response.body();
                    JSONObject json = null;

                    if (response.code() == 200) {
                        try {

                            ApiRequestBuilder builder = new ApiRequestBuilder();
                            json = builder.decryptResponse(jsonObject);

                            boolean IsValid = json.getBoolean("IsValid");

                            // Only IsValid and IsAuthorisedUser are checked here. An unauthorised
                            // user is logged out and every activity in the task is finished, and
                            // an invalid response shows the server Message as a long toast.
                            if (IsValid) {

                                boolean IsAuthorisedUser = json.getBoolean("IsAuthorisedUser");

                                if (IsAuthorisedUser) {

                                    // Fresh lists on each load, so a retried load does not
                                    // duplicate entries; the placeholder always goes first, with
                                    // id "0".
                                    truckTypeNames = new ArrayList<>();
                                    truckTypeIds = new ArrayList<>();

                                    String trucks = json.getString("TruckTypes");
                                    JSONArray truckTypes = new JSONArray(trucks);

                                    truckTypeNames.add(getString(R.string.select_truck_type));
                                    truckTypeIds.add("0");

                                    for (int i = 0; i < truckTypes.length(); i++) {
                                        JSONObject truck = truckTypes.getJSONObject(i);
                                        truckTypeNames.add(truck.getString("Name"));

                                        truckTypeIds.add(truck.getString("Id"));
                                    }

                                    // Runs on the main thread, so the spinner can be bound here
                                    // directly.
                                    populateTruckSpinner();
                                } else {

                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, json.getString("Message"), Toast.LENGTH_SHORT).show();

                                    activity.finishAffinity();
                                }
                            } else {
                                Toast.makeText(activity, json.getString("Message"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {

                        // In this method's error dialogs, the confirm (OK) button retries
                        // loadFilterData and closes the dialog, while the cancel button finishes
                        // every activity in the task.
                        final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                        alertDialog.setTitleText(response.message() + " - " + response.code());
                        alertDialog.setContentText(getString(R.string.error_msg));
                        alertDialog.setConfirmText(getString(R.string.ok));
                        alertDialog.setCancelText(getString(R.string.cancel));
                        alertDialog.showCancelButton(true);
                        alertDialog.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialog.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadFilterData();
                                alertDialog.dismissDialog();
                            }
                        });

                        alertDialog.show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // SocketTimeoutException subclasses IOException, so this branch must stay
                    // ahead of the IOException one to keep its own title.
                    if (t instanceof SocketTimeoutException) {
                        final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                        alertDialog.setTitleText("Connection Timeout");
                        alertDialog.setContentText(getString(R.string.error_msg));
                        alertDialog.setConfirmText(getString(R.string.ok));
                        alertDialog.setCancelText(getString(R.string.cancel));
                        alertDialog.showCancelButton(true);
                        alertDialog.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialog.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadFilterData();
                                alertDialog.dismissDialog();
                            }
                        });

                        alertDialog.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                        alertDialog.setTitleText("Check your internet connection");
                        alertDialog.setContentText(getString(R.string.error_msg));
                        alertDialog.setConfirmText(getString(R.string.ok));
                        alertDialog.setCancelText(getString(R.string.cancel));
                        alertDialog.showCancelButton(true);
                        alertDialog.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialog.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadFilterData();
                                alertDialog.dismissDialog();
                            }
                        });

                        alertDialog.show();
                    } else if (t instanceof IOException) {

                        final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                        alertDialog.setTitleText("Check your internet connection");
                        alertDialog.setContentText(getString(R.string.error_msg));
                        alertDialog.setConfirmText(getString(R.string.ok));
                        alertDialog.setCancelText(getString(R.string.cancel));
                        alertDialog.showCancelButton(true);
                        alertDialog.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialog.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadFilterData();
                                alertDialog.dismissDialog();
                            }
                        });
                        alertDialog.show();

                    } else {

                        // A cancelled call is only logged, with no dialog.
                        if (call.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");

                        } else {
                            // Generic error handling
                            System.out.println("Network Error :: " + t.getLocalizedMessage());

                            final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                            alertDialog.setTitleText("Network Error : " + t.getLocalizedMessage());
                            alertDialog.setContentText(getString(R.string.error_msg));
                            alertDialog.setConfirmText(getString(R.string.ok));
                            alertDialog.setCancelText(getString(R.string.cancel));
                            alertDialog.showCancelButton(true);
                            alertDialog.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    activity.finishAffinity();
                                }
                            });
                            alertDialog.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    loadFilterData();
                                    alertDialog.dismissDialog();
                                }
                            });
                            alertDialog.show();
                        }
                    }
                }
            });
        }

        /**
         * Binds the loaded names to the spinner and, when a truck type was chosen in an earlier
         * dialog, selects it again: truckTypeId 3 with ids ["0","3"] selects index 1.
         */
        private void populateTruckSpinner() {
            // The response can arrive after the fragment has left its activity; the adapter is
            // built only while the fragment is still attached.
            if (getActivity() != null) {
                ArrayAdapter<String> truckTypeNameAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, truckTypeNames);
                filterSpinner.setAdapter(truckTypeNameAdapter);
                if (truckTypeId != 0) {
                    filterSpinner.setSelection(truckTypeIds.indexOf(Integer.toString(truckTypeId)));
                }
            }
        }
    }
}
