/*
 * Shows the signed-in user's trucks in a pull-to-refresh list and lets the user add, edit and
 * filter trucks, and open a row's documents, availability post or delete prompt. loadTrucks posts
 * the login ids, the three filter fields and the static dateValue to the manageTruck endpoint,
 * decrypts the reply and appends each truck to truckList, which TruckAdapter renders by reference.
 * AddTruckDialog and EditTruckDialog share the fragment's weight and truck type spinners, id lists
 * and chosen ids, so whichever dialog was created last owns them. FilterDialog and
 * DatePickerFragment write the filter fields and static date fields that the next loadTrucks call
 * reads. The edit flow hands the chosen row to its dialog through AppUtil.prefs, which must be
 * written before the dialog is shown.
 */
package in.EvriVio.FreightIndia.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.broker.ShipmentData;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.session.PrefsManager;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.navigationviewpagerliveo.PostRegisterTruck;
import in.EvriVio.FreightIndia.navigationviewpagerliveo.ShowTruckDocumentActivity;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.NoConnectionError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import dialog.AlertDialogBuilder;

/**
 * Implements OnRefreshListener so a pull on swipeRefresh calls onRefresh, which empties the list
 * and reloads it. Dialogs, toasts, intents and finishAffinity all go through the activity captured
 * in onCreateView.
 */
public class ManageTruck extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static so that the static DatePickerFragment can write into it. FilterDialog.onCreate points
     * it at its own date view, so it refers to the date field of the filter dialog created last.
     */
    public static EditText dateField;
    /**
     * The picked date as month, day and year separated by spaces: month index 0 and day 7 give a
     * value starting with "1 7 " and ending with the year. loadTrucks sends it as it stands, and
     * null means no date filter.
     */
    public static String dateValue;
    /**
     * The same picked date as day/month/year, kept only so FilterDialog can show it again when it
     * is reopened while dateValue is set.
     */
    public static String formattedDate;
    /**
     * Created lazily by whichever of loadTrucks, submitNewTruck or submitTruck runs first, then
     * reused by all three. It is not cancelable, so the screen stays blocked until a callback
     * dismisses it.
     */
    ProgressDialog progressDialog;
    Context context;
    View rootView;
    ProgressBar progressBar;
    Toolbar toolbar;
    LinearLayout contentLayout;
    TextView noCountView;
    Button addButton;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Set from getActivity() in onCreateView; it stays null until then, so nothing that uses it
     * may run before the view is created.
     */
    Activity activity = null;
    /**
     * Looked up, and given a new adapter, only inside the loadTrucks response loop, so both stay
     * null until a reply with at least one truck has been handled.
     */
    private RecyclerView recyclerView;
    private TruckAdapter adapter;
    /**
     * The one list behind the adapter. TruckAdapter keeps this same reference, so clearing or
     * filling it changes what the adapter shows once notifyDataSetChanged runs.
     */
    List<ShipmentData> truckList = new ArrayList<>();
    FloatingActionButton filterFab;

    AddTruckDialog addTruckDialog;
    FilterDialog filterDialog;

    /**
     * The weight and truck type ids last chosen in a spinner of either truck dialog; 0 means none
     * chosen yet. The add and edit submit requests both send these fragment fields.
     */
    int weightId = 0;
    int truckTypeId = 0;
    int weightPosition;
    int truckTypePosition;
    /**
     * Shared by the two truck dialogs: each dialog's onCreate rebinds these to its own views, and
     * the load callbacks of either dialog fill whichever spinner they point to at that moment.
     */
    Spinner weightSpinner;
    Spinner truckTypeSpinner;
    /**
     * Parallel lists: index i of the names is the label at spinner position i and index i of the
     * ids is that entry's server id. Index 0 always holds the prompt label with id "0".
     */
    ArrayList<String> weightNames = new ArrayList<>();
    ArrayList<String> weightIds = new ArrayList<>();
    ArrayList<String> truckTypeNames = new ArrayList<>();
    ArrayList<String> truckTypeIds = new ArrayList<>();
    /**
     * The three vehicle number parts joined by onSearchClick and read by updateVehicleFilter.
     */
    String vehicleNumber;
    /**
     * Active list filters, with null meaning not applied. They outlive each FilterDialog, so the
     * next opening shows them again, and only the clear button or cancelling the dialog resets
     * them.
     */
    String filterVehicleNumber = null;
    String filterName = null;
    String filterNumber = null;
    /**
     * Set when onResume starts a load and cleared at the end of a parsed 200 reply; while it is
     * true, onResume starts no further load.
     */
    boolean reloadPending = false;

    static {
        // Loads the native library named native-lib once, when the class is initialised; if it
        // cannot be found, System.loadLibrary throws UnsatisfiedLinkError and the class cannot be
        // used.
        System.loadLibrary("native-lib");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.manage_truck, container, false);
        // Captured before the locale check, so the field is set even when the setup below is
        // skipped.
        activity = getActivity();
        // All view wiring happens only when AppUtil.setLocale returns true; otherwise the inflated
        // layout is returned with no listeners, and swipeRefresh, progressBar and the other view
        // fields stay null.
        if (AppUtil.setLocale(requireActivity())) {
            // AppUtil.prefs is a shared static, created here only if no earlier screen set it;
            // loadTrucks and the dialogs read the login ids from it.
            if (AppUtil.prefs == null) {
                AppUtil.prefs = new PrefsManager(activity);
            }
            activity.setTitle(R.string.manage_truck);
            progressBar = rootView.findViewById(R.id.progress_bar);
            // The toolbar lives in the hosting activity's layout, not in this fragment's, so it is
            // looked up on the activity.
            toolbar = activity.findViewById(R.id.tool_bar);
            contentLayout = rootView.findViewById(R.id.an);
            noCountView = rootView.findViewById(R.id.noCount);
            addButton = rootView.findViewById(R.id.add);
            // The method reference fits View.OnClickListener, whose single method takes the
            // clicked view.
            addButton.setOnClickListener(this::showAddTruckDialog);
            swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
            swipeRefresh.setOnRefreshListener(this);
            // post queues refreshList on the UI thread to run after the current work, so the
            // refresh indicator is switched on for a laid-out SwipeRefreshLayout; loadTrucks and
            // its callbacks switch it off again.
            swipeRefresh.post(this::refreshList);

            filterFab = rootView.findViewById(R.id.fab_filter);
            filterFab.setOnClickListener(this::showFilterDialog);
        }
        return rootView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept only while the fragment is attached; onDetach clears it so no reference to a
        // detached activity is held.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    @Override
    public void onResume() {
        // Keeps onResume from starting a second load while an earlier one has not yet finished
        // with a parsed 200 reply. A failed, non-200 or unparsable load leaves the flag set.
        if (!reloadPending) {
            reloadPending = true;
            // recyclerView and adapter exist once a non-empty list has been loaded, and truckList
            // is non-empty only after that, so this size check also keeps the calls below away
            // from null fields.
            if (truckList.size() != 0) {
                truckList.clear();
                // Clearing the recycled pool drops cached row views, so no holder bound to an old
                // truck is reused for the new data.
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadTrucks();
        }
        super.onResume();
    }

    /**
     * Only switches the indicator on and empties the data; it neither notifies the adapter nor
     * starts a load.
     */
    private void refreshList() {
        swipeRefresh.setRefreshing(true);
        truckList.clear();
    }

    @Override
    public void onRefresh() {
        // Unlike onResume, a pull ignores reloadPending, so every pull starts a new request after
        // emptying the list the same way.
        if (truckList.size() != 0) {
            truckList.clear();
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        loadTrucks();
    }

    private void showFilterDialog(View view) {
        // A new dialog is built on every tap; its onCreate refills the fields from the filter
        // values kept on the fragment.
        filterDialog = new FilterDialog(activity);
        filterDialog.setTitle("Forgot Password");
        filterDialog.show();

        // Width and height are changed after show, on the shown dialog's window.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = filterDialog.getWindow();
        // copyFrom starts the params from the window's current attributes, so only width and
        // height change and gravity, animations and the rest stay as they were.
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The dialog spans the screen's width while its height follows its content.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private void showAddTruckDialog(View view) {
        // Each tap creates a fresh dialog, whose onCreate rebinds the shared spinners and starts
        // the weight and truck type loads.
        addTruckDialog = new AddTruckDialog(activity);
        addTruckDialog.setTitle("Forgot Password");
        addTruckDialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = addTruckDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Posts the current filters to the manageTruck endpoint and appends every returned truck to
     * truckList. Callers empty the list first, because the handler here only appends.
     */
    private void loadTrucks() {
        // The swipe indicator is switched off up front because the blocking progress dialog takes
        // over as the busy signal.
        swipeRefresh.setRefreshing(false);
        // Reused across calls, so the add and edit submissions show this same instance.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);// set cancelable to false
        progressDialog.setMessage(getString(R.string.please_wait_colon)); // set message
        // A dialog cannot be shown for an activity that is finishing, so showing is skipped then;
        // the callbacks dismiss it only if it is showing.
        if (!requireActivity().isFinishing()) {
            progressDialog.show(); //show progress dialog
        }
        // The login id is sent twice, as login id and as contact id, and authId is taken from the
        // stored last login time.
        String loginId = AppUtil.prefs.getLoginId();
        String authId = AppUtil.prefs.getLastLoginTime();
        String contactId = AppUtil.prefs.getLoginId();
        // The filter fields and the static dateValue are passed as they stand, null included, so
        // filters set in FilterDialog apply to every load until cleared.
        JsonObject apiRequest = new ApiRequestBuilder().buildVehicleContactUpdateRequest(loginId, authId, contactId, filterVehicleNumber, filterName, filterNumber, dateValue);
        Callback<JsonObject> apiCallback = new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                // Retrofit delivers this callback on the main thread, so views are touched here
                // directly.
                swipeRefresh.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // body() is read before the status check but used only in the 200 branch.
                JsonObject res = response.body();
                // Handle Server Response
                if (response.code() == 200) {
                    try {
                        // ApiRequestBuilder decrypts the reply into an org.json object. Every
                        // getBoolean and getString below throws JSONException on a missing key,
                        // which ends parsing in the catch.
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(res);
                        boolean isValid = jsonObject.getBoolean("IsValid");
                        if (isValid) {
                            // A failed owner check logs the user out and closes the task, while a
                            // failed user check below only shows the server's message.
                            boolean isAuthorisedOwner = jsonObject.getBoolean("IsAuthorisedOwner");
                            if (isAuthorisedOwner) {
                                boolean isAuthorizedUser = jsonObject.getBoolean("IsAuthorisedUser");
                                if (isAuthorizedUser) {
                                    // TruckPost comes as a JSON string that holds an array, so it
                                    // is parsed a second time here.
                                    JSONArray TruckPost = new JSONArray(jsonObject.getString("TruckPost"));
                                    // No trucks shows the empty-state text; one or more hides it.
                                    if (TruckPost.length() == 0) {
                                        noCountView.setVisibility(View.VISIBLE);
                                    } else {
                                        noCountView.setVisibility(View.GONE);
                                    }
                                    // Rows keep the order of the server array.
                                    for (int i = 0; i < TruckPost.length(); i++) {
                                        JSONObject obj = TruckPost.getJSONObject(i);
                                        // Every field is required: a missing key throws inside
                                        // this loop, so the trucks before it remain in truckList
                                        // and the rest are dropped.
                                        ShipmentData vehicleContactInfo = new ShipmentData();
                                        vehicleContactInfo.id = obj.getString("Id");
                                        vehicleContactInfo.truckId = obj.getString("TruckId");
                                        vehicleContactInfo.mappingContactId = obj.getString("MappingContactId");
                                        vehicleContactInfo.contactName = obj.getString("ContactName");
                                        vehicleContactInfo.contactNumber = obj.getString("ContactNumber");
                                        vehicleContactInfo.vehicleNumber = obj.getString("VehicleNumber");
                                        vehicleContactInfo.truckTypeId = obj.getString("TruckTypeId");
                                        vehicleContactInfo.truckTypeName = obj.getString("TruckTypeName");
                                        vehicleContactInfo.weightId = obj.getString("WeightId");
                                        vehicleContactInfo.weightValue = obj.getString("WeightValue");
                                        // The three flags decide the row's colours and which
                                        // buttons it shows in onBindViewHolder.
                                        vehicleContactInfo.isVerified = obj.getBoolean("IsVerified");
                                        vehicleContactInfo.isBlocked = obj.getBoolean("IsBlocked");
                                        vehicleContactInfo.isGpsInstalled = obj.getBoolean("IsGpsInstalled");
                                        truckList.add(vehicleContactInfo);
                                        // This view lookup and the new adapter and layout manager
                                        // are done on every pass, so the list ends up with the
                                        // adapter made on the last pass; every one of them wraps
                                        // the same truckList.
                                        recyclerView = rootView.findViewById(R.id.loadboardListView);
                                        adapter = new TruckAdapter(activity, truckList);
                                        recyclerView.setAdapter(adapter);
                                        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                                    }
                                } else {
                                    // An unauthorised user only gets the server's message here;
                                    // the session is kept.
                                    Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                        // Reached after any parsed reply, valid or not; a JSONException skips it,
                        // so reloadPending stays true and later onResume calls do not reload.
                        reloadPending = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // For any status other than 200 an alert titled with the HTTP message and code
                    // appears. Its positive button closes every activity in the task, while the
                    // negative button, labelled with R.string.cancel, retries the load and
                    // dismisses the alert.
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitle(response.message() + " - " + response.code());
                    alertDialogBuilder.setMessage(getString(R.string.error_msg));
                    alertDialogBuilder.setPositiveText(getString(R.string.ok));
                    alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder clickedDialog) {
                            // finishAffinity closes this activity and all activities below it in
                            // the same task.
                            activity.finishAffinity();
                        }
                    });
                    alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder clickedDialog) {
                            // No truck was added on this path, so retrying without clearing keeps
                            // the list as the caller left it.
                            loadTrucks();
                            alertDialogBuilder.dismiss();
                        }
                    });
                    alertDialogBuilder.show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                swipeRefresh.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // SocketTimeoutException is itself an IOException, so it is tested before the
                // IOException branch to get its own title.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitle("Connection Timeout");
                    alertDialogBuilder.setMessage(getString(R.string.error_msg));
                    alertDialogBuilder.setPositiveText(getString(R.string.ok));
                    alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder clickedDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder clickedDialog) {
                            // Retry runs the whole load again, including showing the progress
                            // dialog.
                            loadTrucks();
                            alertDialogBuilder.dismiss();
                        }
                    });
                    alertDialogBuilder.show();
                } else if (t instanceof NoConnectionError) {
                    // The NoConnectionError branch comes ahead of the general IOException branch and shows the
                    // same internet message.
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitle("Check your internet connection");
                    alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
                    alertDialogBuilder.setPositiveText(getString(R.string.ok));
                    alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder clickedDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder clickedDialog) {
                            loadTrucks();
                            alertDialogBuilder.dismiss();
                        }
                    });
                    alertDialogBuilder.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitle("Check your internet connection");
                    alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
                    alertDialogBuilder.setPositiveText(getString(R.string.ok));
                    alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder clickedDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder clickedDialog) {
                            loadTrucks();
                            alertDialogBuilder.dismiss();
                        }
                    });
                    alertDialogBuilder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Network error
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    // The throwable's localized message goes into the title; a throwable with no
                    // message shows the text null.
                    alertDialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                    alertDialogBuilder.setMessage(getString(R.string.error_msg));
                    alertDialogBuilder.setPositiveText(getString(R.string.ok));
                    alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder clickedDialog) {
                            activity.finishAffinity();
                        }
                    });
                    alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder clickedDialog) {
                            loadTrucks();
                            alertDialogBuilder.dismiss();
                        }
                    });
                    alertDialogBuilder.show();
                }
            }
        };
        ApiClient apiBuilder = ApiClient.getInstance();
        ApiService methods = apiBuilder.create(ApiService.class);
        Call<JsonObject> call = methods.post(ConfigForAPIURL.manageTruck, apiRequest);
        call.enqueue(apiCallback); // Execute the call asynchronously. Get a positive or negative callback.
    }

    /**
     * Binds each ShipmentData in the shared truckList to an expandable_truck row and routes the
     * row's buttons to the documents, edit, delete and availability actions. It holds the
     * fragment's list object itself and keeps no copy.
     */
    class TruckAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final ManageTruck manageTruck = ManageTruck.this;
        List<ShipmentData> trucks;
        /**
         * Holds the most recent edit dialog; each edit tap replaces it.
         */
        EditTruckDialog editDialog;
        private final Context context;

        public TruckAdapter(Context context, List<ShipmentData> list) {
            this.context = context;
            trucks = list;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated from the adapter's own context with attachToRoot false, since RecyclerView
            // attaches the row itself.
            View view = LayoutInflater.from(context).inflate(R.layout.expandable_truck, parent, false);
            return new TruckViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TruckViewHolder truckViewHolder = (TruckViewHolder) holder;

            // Buttons follow the truck's flags: a blocked truck shows neither edit nor delete, an
            // unblocked verified truck shows edit only, and an unblocked unverified truck shows
            // both. Each branch sets every visibility and colour, so a recycled row never keeps
            // the previous truck's state.
            if (trucks.get(position).isBlocked) {
                // Blocked trucks get one fixed card colour and unblocked trucks another, both set
                // explicitly for the same recycling reason.
                truckViewHolder.cardLayout.setBackgroundColor(Color.parseColor("#E6B0AA"));
                if (trucks.get(position).isVerified) {
                    // Verified and not-verified labels are set in both outer branches with the
                    // same colours, so the label depends only on isVerified.
                    truckViewHolder.verifiedView.setTextColor(Color.parseColor("#0099CC"));
                    truckViewHolder.verifiedView.setText("Verified");
                } else {
                    truckViewHolder.verifiedView.setTextColor(Color.RED);
                    truckViewHolder.verifiedView.setText("Not Verified");
                }
                truckViewHolder.deleteButton.setVisibility(View.GONE);
                truckViewHolder.editButton.setVisibility(View.GONE);
            } else {
                truckViewHolder.cardLayout.setBackgroundColor(Color.parseColor("#ffffffff"));
                if (trucks.get(position).isVerified) {
                    truckViewHolder.verifiedView.setTextColor(Color.parseColor("#0099CC"));
                    truckViewHolder.verifiedView.setText("Verified");
                    truckViewHolder.deleteButton.setVisibility(View.GONE);
                } else {
                    truckViewHolder.verifiedView.setTextColor(Color.RED);
                    truckViewHolder.verifiedView.setText("Not Verified");
                    truckViewHolder.deleteButton.setVisibility(View.VISIBLE);
                }
                truckViewHolder.editButton.setVisibility(View.VISIBLE);
            }

            // An empty contact name is shown as NA.
            if (trucks.get(position).contactName.isEmpty() || trucks.get(position).contactName == null || Objects.equals(trucks.get(position).contactName, null)) {
                truckViewHolder.nameView.setText("NA");
            } else {
                truckViewHolder.nameView.setText(trucks.get(position).contactName);
            }
            truckViewHolder.numberView.setText(trucks.get(position).contactNumber);
            // The GPS line shows Installed or Not Installed from the boolean flag.
            if (trucks.get(position).isGpsInstalled) {
                truckViewHolder.gpsView.setText("Installed");
            } else {
                truckViewHolder.gpsView.setText("Not Installed");
            }
            truckViewHolder.vehicleNoView.setText(trucks.get(position).vehicleNumber);
            truckViewHolder.truckTypeView.setText(trucks.get(position).truckTypeName);
            truckViewHolder.weightView.setText(trucks.get(position).weightValue);

            // Listeners are set on every bind and capture the position of that bind. The list is
            // replaced as a whole with notifyDataSetChanged, which rebinds the visible rows, so
            // the captured position matches the row's truck.
            truckViewHolder.documentsButton.setOnLongClickListener(this::showDocumentsHint);
            truckViewHolder.documentsButton.setOnClickListener(view -> openDocuments(position, view));
            truckViewHolder.editButton.setOnLongClickListener(this::showEditHint);
            truckViewHolder.editButton.setOnClickListener(view -> showEditDialog(position, view));
            truckViewHolder.deleteButton.setOnLongClickListener(this::showDeleteHint);
            truckViewHolder.deleteButton.setOnClickListener(view -> showDeleteDialog(position, view));
            // The availability text acts as a button that opens the availability posting screen
            // for this row.
            truckViewHolder.availabilityView.setOnClickListener(view -> postAvailability(position, view));
        }

        /**
         * Opens PostRegisterTruck for this row's truck, which posts when and where it is free.
         */
        private void postAvailability(int position, View view) {
            // Passes the row's weight id, truck type id, vehicle number, contact name and number,
            // all as the strings received from the server.
            Intent intent = new Intent(activity, PostRegisterTruck.class);
            intent.putExtra("weightId", trucks.get(position).weightId);
            intent.putExtra("truckTypeId", trucks.get(position).truckTypeId);
            intent.putExtra("vehicleNo", trucks.get(position).vehicleNumber);
            intent.putExtra("driverName", trucks.get(position).contactName);
            intent.putExtra("number", trucks.get(position).contactNumber);
            startActivity(intent);
        }

        /**
         * Returning true consumes the long press, so only the hint appears and no click follows.
         */
        private boolean showDocumentsHint(View view) {
            Toast.makeText(activity, getString(R.string.add_this_truck_documents), Toast.LENGTH_SHORT).show();
            return true;
        }

        private void openDocuments(int position, View view) {
            // The documents screen gets the vehicle number, and the row's Id rather than its
            // TruckId field under the key TruckId.
            Intent intent = new Intent(activity, ShowTruckDocumentActivity.class);
            intent.putExtra("VehicleNo", trucks.get(position).vehicleNumber);
            intent.putExtra("TruckId", trucks.get(position).id);
            startActivity(intent);
        }

        /**
         * Returning false leaves the long press unconsumed, so lifting the finger can still
         * deliver the click that opens the edit dialog after the hint.
         */
        private boolean showEditHint(View view) {
            Toast.makeText(activity, getString(R.string.edit_truck_post), Toast.LENGTH_SHORT).show();
            return false;
        }

        /**
         * The row's values reach EditTruckDialog through AppUtil.prefs, which its onCreate reads,
         * so they are written before show(). The two ids go through Integer.parseInt, which throws
         * NumberFormatException for a non-numeric server value.
         */
        private void showEditDialog(int position, View view) {
            AppUtil.prefs.setName(trucks.get(position).contactName);
            AppUtil.prefs.setNumber(trucks.get(position).contactNumber);
            AppUtil.prefs.setTruckId(trucks.get(position).id);
            AppUtil.prefs.setTruckTypeId(Integer.parseInt(trucks.get(position).truckTypeId));
            AppUtil.prefs.setWeightId(Integer.parseInt(trucks.get(position).weightId));
            AppUtil.prefs.setVehicleNoAlt(trucks.get(position).vehicleNumber);
            AppUtil.prefs.setGpsStatus(trucks.get(position).isGpsInstalled);
            // Built on the adapter's context, which is the activity that loadTrucks passed in.
            editDialog = new EditTruckDialog(context);
            editDialog.setTitle("Forgot Password");
            editDialog.show();

            // Same full-width sizing as the fragment's own dialogs, applied after show.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = editDialog.getWindow();
            lp.copyFrom(window.getAttributes());
            //This makes the dialog take up the full width
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        /**
         * Like the edit hint, returns false, so a long press can still end in the delete prompt.
         */
        private boolean showDeleteHint(View view) {
            Toast.makeText(activity, getString(R.string.delete_this_truck), Toast.LENGTH_SHORT).show();
            return false;
        }

        /**
         * Builds a plain Dialog from delete_contact_person_dialog with no title bar; the question
         * names the row's contact name rather than its vehicle number.
         */
        private void showDeleteDialog(int position, View view) {
            final Dialog myDialog = new Dialog(activity);
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            myDialog.setContentView(R.layout.delete_contact_person_dialog);
            TextView title = myDialog.findViewById(R.id.title);
            title.setText(getString(R.string.delete_truck));
            TextView dialogInfo = myDialog.findViewById(R.id.dialog_info);
            dialogInfo.setText(getText(R.string.are_you_sure) + " " + trucks.get(position).contactName + "?");
            final Button dialogOk = myDialog.findViewById(R.id.dialog_ok);
            // The confirm button is handed to ManageTruckActionClickListener together with this
            // adapter, the row position and the dialog, so what confirming does is decided there.
            dialogOk.setOnClickListener(new ManageTruckActionClickListener(this, position, myDialog));
            final Button dialogCancel = myDialog.findViewById(R.id.dialog_cancel);
            dialogCancel.setOnClickListener(view1 -> dismissDialog(myDialog, view1));
            myDialog.show();
        }

        /**
         * cancel() closes the dialog the same way the back key does, also notifying any cancel
         * listener.
         */
        private void dismissDialog(Dialog myDialog, View view) {
            myDialog.cancel();
        }

        @Override
        public int getItemCount() {
            // Read live from the shared list, so the count follows truckList after each
            // notifyDataSetChanged.
            return trucks.size();
        }

        /**
         * Looks up the row's views once per holder, so binding reuses them instead of searching
         * the row again.
         */
        class TruckViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView numberView;
            TextView verifiedView;
            TextView truckTypeView;
            TextView gpsView;
            TextView vehicleNoView;
            TextView weightView;
            TextView availabilityView;
            ImageButton editButton;
            ImageButton deleteButton;
            ImageButton documentsButton;
            RelativeLayout cardLayout;

            public TruckViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                numberView = itemView.findViewById(R.id.number);
                truckTypeView = itemView.findViewById(R.id.truckType);
                weightView = itemView.findViewById(R.id.weight);
                gpsView = itemView.findViewById(R.id.gpsInstalled);
                vehicleNoView = itemView.findViewById(R.id.vehicleNo);
                verifiedView = itemView.findViewById(R.id.isVerified);
                availabilityView = itemView.findViewById(R.id.availability);
                editButton = itemView.findViewById(R.id.edit);
                deleteButton = itemView.findViewById(R.id.delete);
                documentsButton = itemView.findViewById(R.id.documents);
                cardLayout = itemView.findViewById(R.id.card);
            }
        }
    }

    /**
     * Collects a contact name, a mobile number, a three-part vehicle number, GPS status, weight
     * and truck type, validates them and posts them to the addTruck endpoint. Its onCreate loads
     * the weight and truck type lists into the fragment's shared spinners, and a saved reply
     * refreshes the fragment's list and closes the dialog.
     */
    private class AddTruckDialog extends Dialog {
        Context context;
        MaterialEditText nameField;
        MaterialEditText numberField;
        MaterialEditText platePart1Field;
        MaterialEditText platePart2Field;
        MaterialEditText platePart3Field;
        Spinner gpsSpinner;
        TextView truckTypeErrorView;
        TextView weightErrorView;
        TextView gpsErrorView;
        /**
         * Set by the GPS spinner, where position 1 means installed and position 2 not installed;
         * it starts false.
         */
        boolean gpsInstalled = false;
        Button submitButton;
        /**
         * Blocks a second submission while one is being validated or sent; a failed validation and
         * every request callback clear it.
         */
        boolean submitting = false;

        public AddTruckDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.add_vehicle_popup);

            // Rebinds the fragment's progressBar field to this dialog's bar.
            progressBar = findViewById(R.id.progress_bar);
            nameField = findViewById(R.id.name);
            numberField = findViewById(R.id.number);
            platePart1Field = findViewById(R.id.vP1);
            platePart2Field = findViewById(R.id.vP2);
            platePart3Field = findViewById(R.id.vP3);
            truckTypeErrorView = findViewById(R.id.tv_truckTypeError);
            weightErrorView = findViewById(R.id.tv_weightTypeError);
            gpsErrorView = findViewById(R.id.tv_gpsTypeError);

            // The name is checked when focus leaves the field; see onNameFocusChanged.
            nameField.setOnFocusChangeListener((view, b) -> onNameFocusChanged(view, b));

            platePart1Field.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Once part one holds two characters after trimming, focus moves to part two.
                    // Trim strips spaces at both ends, so a two-character result cannot contain a
                    // space: only two letters such as "AB" move focus.
                    if (Objects.requireNonNull(platePart1Field.getText()).toString().trim().matches("[a-zA-Z ]{2}")) {
                        platePart2Field.requestFocus();
                    }
                }
            });

            platePart2Field.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Two digits move focus on to part three and emptying the field sends it back
                    // to part one, so the three parts behave like one field while typing or
                    // deleting.
                    if (platePart2Field.getText().toString().trim().matches("^[0-9]{2}")) {
                        platePart3Field.requestFocus();
                    } else if (platePart2Field.getText().toString().trim().length() == 0) {
                        platePart1Field.requestFocus();
                    }
                }
            });

            platePart3Field.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Only emptying part three moves focus back; as the last part it has no
                    // forward jump.
                    if (platePart3Field.getText().toString().trim().length() == 0) {
                        platePart2Field.requestFocus();
                    }
                }
            });

            gpsSpinner = findViewById(R.id.gpsInstalled);
            truckTypeSpinner = findViewById(R.id.truckTypeSpinner);
            weightSpinner = findViewById(R.id.PTWeight);
            submitButton = findViewById(R.id.buttonSubmit);

            // Position 0 is the prompt: it shows the GPS error text and leaves gpsInstalled as it
            // was, while positions 1 and 2 hide the error and set the flag.
            gpsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i > 0) {
                        gpsErrorView.setVisibility(View.GONE);
                        if (i == 1) {
                            gpsInstalled = true;
                        } else if (i == 2) {
                            gpsInstalled = false;
                        }
                    } else {
                        gpsErrorView.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Clicks go through onSubmitClick, which holds the submitting guard.
            submitButton.setOnClickListener(view -> onSubmitClick(view));
            // Both loads start before the spinner listeners below are attached; Retrofit delivers
            // their replies later on the main thread, when the listeners are already in place.
            loadWeights();
            loadTruckTypes();

            weightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        if (i > 0) {
                            weightErrorView.setVisibility(View.GONE);
                            // Spinner position i maps straight into weightIds because both lists
                            // put the prompt at index 0: with ids "0", "3" and "5", position 2
                            // sets weightId to 5. A non-numeric id makes parseInt throw, which the
                            // catch only logs.
                            weightId = Integer.parseInt(weightIds.get(i));
                            weightPosition = i;
                        } else {
                            weightPosition = 0;
                            weightErrorView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            truckTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i > 0) {
                        truckTypeErrorView.setVisibility(View.GONE);
                        // Same position-to-id mapping as the weight spinner, but without a catch,
                        // so a non-numeric id throws out of the listener.
                        truckTypeId = Integer.parseInt(truckTypeIds.get(i));
                        truckTypePosition = i;
                    } else {
                        truckTypeErrorView.setVisibility(View.VISIBLE);
                        truckTypePosition = 0;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        /**
         * Turns a double tap into one submission; validateAndSubmit or the request callbacks clear
         * the flag again.
         */
        private void onSubmitClick(View view) {
            if (!submitting) {
                submitting = true;
                validateAndSubmit();
            }
        }

        /**
         * Runs every check, so each invalid field shows its message, then focuses one. Checks go
         * from the spinners up to the name and each failure overwrites focusView, so the last
         * failing check wins: an invalid name beats an invalid number, which beats the plate
         * parts, which beat the spinners.
         */
        private void validateAndSubmit() {
            boolean cancel = false;
            View focusView = null;

            // Position 0 is the prompt, and a spinner with no items reports -1, so <= 0 also
            // catches a spinner whose list has not loaded yet.
            if (truckTypeSpinner.getSelectedItemPosition() <= 0) {
                cancel = true;
                focusView = truckTypeSpinner;
                truckTypeErrorView.setVisibility(View.VISIBLE);
                truckTypeErrorView.setText(getText(R.string.provide_truck_type));
                truckTypeErrorView.setTextColor(Color.parseColor("#CC0000"));
            }
            if (weightSpinner.getSelectedItemPosition() <= 0) {
                cancel = true;
                focusView = weightSpinner;
                weightErrorView.setVisibility(View.VISIBLE);
                weightErrorView.setText(getText(R.string.provide_weight));
                weightErrorView.setTextColor(Color.parseColor("#CC0000"));
            }
            // For the GPS spinner only the prompt position 0 counts as missing.
            if (gpsSpinner.getSelectedItemPosition() == 0) {
                cancel = true;
                focusView = gpsSpinner;
                gpsErrorView.setVisibility(View.VISIBLE);
                gpsErrorView.setText(getText(R.string.please_select_gps_status));
                gpsErrorView.setTextColor(Color.parseColor("#CC0000"));
            }
            // Part three must be up to two letters followed by exactly four digits: "AB1234",
            // "A1234" and "1234" pass, while "ABC1234" and "AB123" fail.
            if (TextUtils.isEmpty(Objects.requireNonNull(platePart3Field.getText()).toString().trim())) {
                platePart3Field.setError(getText(R.string.required));
                platePart3Field.setErrorColor(Color.parseColor("#CC0000"));
                focusView = platePart3Field;
                cancel = true;
            } else if (!platePart3Field.getText().toString().trim().matches("^[A-Za-z]{0,2}[0-9]{4}")) {
                platePart3Field.setError(getText(R.string.invalid));
                platePart3Field.setErrorColor(Color.parseColor("#CC0000"));
                focusView = platePart3Field;
                cancel = true;
            }
            if (TextUtils.isEmpty(Objects.requireNonNull(platePart2Field.getText()).toString().trim())) {
                platePart2Field.setError(getText(R.string.required));
                platePart2Field.setErrorColor(Color.parseColor("#CC0000"));
                focusView = platePart2Field;
                cancel = true;
            } else if (!platePart2Field.getText().toString().trim().matches("^[0-9]{2}")) {
                platePart2Field.setError(getText(R.string.invalid));
                platePart2Field.setErrorColor(Color.parseColor("#CC0000"));
                focusView = platePart2Field;
                cancel = true;
            }
            if (TextUtils.isEmpty(Objects.requireNonNull(platePart1Field.getText()).toString().trim())) {
                platePart1Field.setError(getText(R.string.required));
                platePart1Field.setErrorColor(Color.parseColor("#CC0000"));
                focusView = platePart1Field;
                cancel = true;
            } else if (!platePart1Field.getText().toString().trim().matches("[a-zA-Z ]{2}")) {
                platePart1Field.setError(getText(R.string.invalid));
                platePart1Field.setErrorColor(Color.parseColor("#CC0000"));
                focusView = platePart1Field;
                cancel = true;
            }
            if (TextUtils.isEmpty(Objects.requireNonNull(numberField.getText()).toString().trim())) {
                numberField.setError(getString(R.string.provide_mobile_no));
                focusView = numberField;
                cancel = true;
            } else if (!numberField.getText().toString().trim().matches("^[6-9][0-9]{9}")) {
                numberField.setError(getString(R.string.mobile_no_characters));
                focusView = numberField;
                cancel = true;
            }
            // The name is optional here: an empty name passes, and only a non-empty name outside 2
            // to 20 letters, apostrophes, dots and whitespace is rejected, whereas the focus
            // listener also flags an empty name.
            if (!nameField.getText().toString().trim().matches("^[a-zA-Z'.\\s]{2,20}")) {
                if (!TextUtils.isEmpty(nameField.getText().toString().trim())) {
                    nameField.setError(getString(R.string.contact_name_alphabet));
                    focusView = nameField;
                    cancel = true;
                }
            }

            if (cancel) {
                // Lowers the guard so the user can correct the fields and submit again.
                submitting = false;
                // There was an error; focus the first
                // form field with an error.
                focusView.requestFocus();
            } else {
                submitNewTruck();
            }
        }

        /**
         * Sends the trimmed field values with gpsInstalled and the fragment's chosen weight and
         * truck type ids to the addTruck endpoint, and on a saved reply reloads the list before
         * closing.
         */
        private void submitNewTruck() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setCancelable(false);// set cancelable to false
            progressDialog.setMessage(getString(R.string.please_wait_colon)); // set message
            if (!requireActivity().isFinishing()) {
                progressDialog.show(); //show progress dialog
            }
            String loginId = AppUtil.prefs.getLoginId();
            String authId = AppUtil.prefs.getLastLoginTime();
            String part1 = Objects.requireNonNull(platePart1Field.getText()).toString().trim();
            String part2 = Objects.requireNonNull(platePart2Field.getText()).toString().trim();
            String part3 = Objects.requireNonNull(platePart3Field.getText()).toString().trim();
            String name = Objects.requireNonNull(nameField.getText()).toString().trim();
            String number = Objects.requireNonNull(numberField.getText()).toString().trim();
            // The empty last argument is the slot in which the edit dialog sends the truck id.
            // weightId and truckTypeId resolve to the fragment's fields, since this dialog
            // declares none of its own.
            JsonObject apiRequest = new ApiRequestBuilder().buildTruckRegistrationRequest(loginId, authId, part1, part2, part3, name, number, gpsInstalled, weightId, truckTypeId, "");
            Callback<JsonObject> apiCallback = new Callback<JsonObject>() {
                @Override
                public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Cleared before the body is examined, so any reply, including one that leads
                    // to an error alert, allows another submission.
                    submitting = false;
                    JsonObject res = response.body();
                    // Handle Server Response
                    if (response.code() == 200) {
                        try {
                            JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(res);
                            boolean isValid = jsonObject.getBoolean("IsValid");
                            if (isValid) {
                                boolean isAuthorized = jsonObject.getBoolean("IsAuthorisedUser");
                                if (isAuthorized) {
                                    boolean isSaved = jsonObject.getBoolean("IsSaved");
                                    if (isSaved) {
                                        Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                        // onRefresh empties the shared list and starts loadTrucks,
                                        // which shows the same progress dialog again before this
                                        // dialog closes.
                                        onRefresh();
                                        dismiss();
                                    } else {
                                        Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // Unlike loadTrucks, a failed user check here logs the user
                                    // out and closes the task.
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Same alert as the list load: the positive button closes the task, and
                        // the negative button resubmits.
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitle(response.message() + " - " + response.code());
                        alertDialogBuilder.setMessage(getString(R.string.error_msg));
                        alertDialogBuilder.setPositiveText(getString(R.string.ok));
                        alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                // Retry resubmits the current field values without validating them
                                // again.
                                submitNewTruck();
                                alertDialogBuilder.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                    // Cleared first, so a failed request never leaves the submit button blocked.
                    submitting = false;
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitle("Connection Timeout");
                        alertDialogBuilder.setMessage(getString(R.string.error_msg));
                        alertDialogBuilder.setPositiveText(getString(R.string.ok));
                        alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                submitNewTruck();
                                alertDialogBuilder.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    } else if (t instanceof NoConnectionError) {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitle("Check your internet connection");
                        alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
                        alertDialogBuilder.setPositiveText(getString(R.string.ok));
                        alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                submitNewTruck();
                                alertDialogBuilder.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    } else if (t instanceof IOException) {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitle("Check your internet connection");
                        alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
                        alertDialogBuilder.setPositiveText(getString(R.string.ok));
                        alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                submitNewTruck();
                                alertDialogBuilder.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    } else if (call.isCanceled()) {
                        // A call cancelled on purpose leaves the dialog open with no alert.
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        // Network error
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                        alertDialogBuilder.setMessage(getString(R.string.error_msg));
                        alertDialogBuilder.setPositiveText(getString(R.string.ok));
                        alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                submitNewTruck();
                                alertDialogBuilder.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    }
                }
            };
            // ApiClient.getInstance supplies the shared client from which a Retrofit ApiService is
            // created for this one post.
            ApiClient apiBuilder = ApiClient.getInstance();
            ApiService methods = apiBuilder.create(ApiService.class);
            Call<JsonObject> call = methods.post(ConfigForAPIURL.addTruck, apiRequest);
            call.enqueue(apiCallback); // Execute the call asynchronously. Get a positive or negative callback.
        }

        /**
         * On focus loss an empty name gets the missing-name message and a name outside the pattern
         * the alphabet message; gaining focus changes nothing.
         */
        private void onNameFocusChanged(View view, boolean b) {
            if (!b) {
                if (TextUtils.isEmpty(Objects.requireNonNull(nameField.getText()).toString().trim())) {
                    nameField.setError(getString(R.string.please_provide_contact_name));
                } else if (!nameField.getText().toString().trim().matches("^[a-zA-Z'.\\s]{2,20}")) {
                    nameField.setError(getString(R.string.contact_name_alphabet));
                }
            }
        }

        /**
         * Fetches the weights and rebuilds weightNames and weightIds with the prompt at index 0
         * before handing them to a new spinner adapter. The lists are replaced, not cleared, so an
         * adapter built earlier keeps its old list.
         */
        private void loadWeights() {
            String loginId = AppUtil.prefs.getLoginId();
            String authId = AppUtil.prefs.getLastLoginTime();
            JsonObject apiRequest = new ApiRequestBuilder().buildLoadTypeUpdateRequest(loginId, authId, false);
            Callback<JsonObject> apiCallback = new Callback<JsonObject>() {
                @Override
                public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                    JsonObject res = response.body();
                    // Handle Server Response
                    if (response.code() == 200) {
                        try {
                            // Same decrypt-then-check order as the list load: IsValid, then
                            // IsAuthorisedUser.
                            JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(res);
                            boolean isValid = jsonObject.getBoolean("IsValid");
                            if (isValid) {
                                boolean isAuthorized = jsonObject.getBoolean("IsAuthorisedUser");
                                if (isAuthorized) {
                                    // Weights comes as a JSON string and is parsed into an array;
                                    // names and ids are added in server order after the prompt.
                                    JSONArray WeightType = new JSONArray(jsonObject.getString("Weights"));
                                    weightNames = new ArrayList<>();
                                    weightIds = new ArrayList<>();
                                    weightNames.add(getString(R.string.select_weight));
                                    weightIds.add("0");
                                    for (int i = 0; i < WeightType.length(); i++) {
                                        JSONObject obj = WeightType.getJSONObject(i);
                                        weightNames.add(obj.getString("Name"));
                                        weightIds.add(obj.getString("Id"));
                                    }
                                    // Runs only once both lists are complete, so the spinner never
                                    // sees a half-built list.
                                    populateWeightSpinner();
                                } else {
                                    // An unauthorised user is logged out and every activity in the
                                    // task is closed.
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitle(response.message() + " - " + response.code());
                        alertDialogBuilder.setMessage(getString(R.string.error_msg));
                        alertDialogBuilder.setPositiveText(getString(R.string.ok));
                        alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                // Retry sends the same request again; the lists are rebuilt from
                                // scratch on success, so nothing is duplicated.
                                loadWeights();
                                alertDialogBuilder.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                    // This load shows no progress dialog, so a failure only brings up the alert,
                    // whose negative button retries the load.
                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitle("Connection Timeout");
                        alertDialogBuilder.setMessage(getString(R.string.error_msg));
                        alertDialogBuilder.setPositiveText(getString(R.string.ok));
                        alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                loadWeights();
                                alertDialogBuilder.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    } else if (t instanceof NoConnectionError) {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitle("Check your internet connection");
                        alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
                        alertDialogBuilder.setPositiveText(getString(R.string.ok));
                        alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                loadWeights();
                                alertDialogBuilder.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    } else if (t instanceof IOException) {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitle("Check your internet connection");
                        alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
                        alertDialogBuilder.setPositiveText(getString(R.string.ok));
                        alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                loadWeights();
                                alertDialogBuilder.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        // Network error
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                        alertDialogBuilder.setMessage(getString(R.string.error_msg));
                        alertDialogBuilder.setPositiveText(getString(R.string.ok));
                        alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                loadWeights();
                                alertDialogBuilder.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    }
                }
            };
            ApiClient apiBuilder = ApiClient.getInstance();
            ApiService methods = apiBuilder.create(ApiService.class);
            Call<JsonObject> call = methods.post(ConfigForAPIURL.weights, apiRequest);
            call.enqueue(apiCallback); // Execute the call asynchronously. Get a positive or negative callback.
        }

        /**
         * Same flow as loadWeights for truck types: TruckTypes is parsed, the prompt goes to index
         * 0 with id "0", and the spinner gets a fresh adapter.
         */
        private void loadTruckTypes() {
            String loginId = AppUtil.prefs.getLoginId();
            String authId = AppUtil.prefs.getLastLoginTime();
            JsonObject apiRequest = new ApiRequestBuilder().buildBasicInfoRequestById(loginId, authId);
            Callback<JsonObject> apiCallback = new Callback<JsonObject>() {
                @Override
                public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                    JsonObject res = response.body();
                    // Handle Server Response
                    if (response.code() == 200) {
                        try {
                            JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(res);
                            boolean isValid = jsonObject.getBoolean("IsValid");
                            if (isValid) {
                                boolean isAuthorized = jsonObject.getBoolean("IsAuthorisedUser");
                                if (isAuthorized) {
                                    // Both lists are replaced before TruckTypes is parsed, so a
                                    // parse failure leaves them empty while the spinner keeps its
                                    // earlier adapter.
                                    truckTypeNames = new ArrayList<>();
                                    truckTypeIds = new ArrayList<>();
                                    JSONArray truckTypes = new JSONArray(jsonObject.getString("TruckTypes"));
                                    truckTypeNames.add(getString(R.string.select_truck_type));
                                    truckTypeIds.add("0");
                                    for (int i = 0; i < truckTypes.length(); i++) {
                                        JSONObject obj = truckTypes.getJSONObject(i);
                                        truckTypeNames.add(obj.getString("Name"));
                                        truckTypeIds.add(obj.getString("Id"));
                                    }
                                    // Only reached with complete lists; the spinner listener then
                                    // maps positions through truckTypeIds.
                                    populateTruckTypeSpinner();
                                } else {
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitle(response.message() + " - " + response.code());
                        alertDialogBuilder.setMessage(getString(R.string.error_msg));
                        alertDialogBuilder.setPositiveText(getString(R.string.ok));
                        alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                loadTruckTypes();
                                alertDialogBuilder.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitle("Connection Timeout");
                        alertDialogBuilder.setMessage(getString(R.string.error_msg));
                        alertDialogBuilder.setPositiveText(getString(R.string.ok));
                        alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                loadTruckTypes();
                                alertDialogBuilder.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    } else if (t instanceof NoConnectionError) {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitle("Check your internet connection");
                        alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
                        alertDialogBuilder.setPositiveText(getString(R.string.ok));
                        alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                loadTruckTypes();
                                alertDialogBuilder.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    } else if (t instanceof IOException) {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitle("Check your internet connection");
                        alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
                        alertDialogBuilder.setPositiveText(getString(R.string.ok));
                        alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                loadTruckTypes();
                                alertDialogBuilder.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        // Network error
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                        alertDialogBuilder.setMessage(getString(R.string.error_msg));
                        alertDialogBuilder.setPositiveText(getString(R.string.ok));
                        alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                loadTruckTypes();
                                alertDialogBuilder.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    }
                }
            };
            ApiClient apiBuilder = ApiClient.getInstance();
            ApiService methods = apiBuilder.create(ApiService.class);
            Call<JsonObject> call = methods.post(ConfigForAPIURL.truckTypes, apiRequest);
            call.enqueue(apiCallback); // Execute the call asynchronously. Get a positive or negative callback.
        }

        /**
         * Wraps truckTypeNames in a new adapter with the custom_spinner row layout; setting an
         * adapter with items selects position 0, the prompt.
         */
        private void populateTruckTypeSpinner() {
            ArrayAdapter<String> OccupationAdapter;
            OccupationAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, truckTypeNames);
            truckTypeSpinner.setAdapter(OccupationAdapter);
        }

        /**
         * Same as the truck type spinner, for weights; the selection returns to the prompt on
         * every reload.
         */
        private void populateWeightSpinner() {
            ArrayAdapter<String> OccupationAdapter;
            OccupationAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, weightNames);
            weightSpinner.setAdapter(OccupationAdapter);
        }
    }

    /**
     * Reuses the add_vehicle_popup layout to change an existing truck. onCreate fills the fields
     * from the values showEditDialog stored in AppUtil.prefs, and the two spinner loads preselect
     * the stored weight and truck type. Submission posts to the same addTruck endpoint as adding,
     * carrying the stored truck id.
     */
    private class EditTruckDialog extends Dialog {
        Context context;
        MaterialEditText nameField;
        MaterialEditText numberField;
        MaterialEditText platePart1Field;
        MaterialEditText platePart2Field;
        MaterialEditText platePart3Field;
        Spinner gpsSpinner;
        // Stored ids used to preselect the spinners
        int weightId;
        int truckTypeId;
        /**
         * Starts false and changes only when the GPS spinner reports position 1 or 2.
         */
        boolean gpsInstalled = false;
        Button submitButton;
        /**
         * Id of the truck being edited, read from prefs and sent as the last request argument.
         */
        String editTruckId;

        public EditTruckDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.add_vehicle_popup);
            // Values written by showEditDialog just before show().
            String name = AppUtil.prefs.getName();
            String number = AppUtil.prefs.getNumber();
            String vehicleNoAlt = AppUtil.prefs.getVehicleNoAlt();
            truckTypeId = AppUtil.prefs.getTruckTypeId();
            weightId = AppUtil.prefs.getWeightId();
            boolean gpsStatus = AppUtil.prefs.getGpsStatus();
            editTruckId = AppUtil.prefs.getTruckId();
            progressBar = findViewById(R.id.progress_bar);
            nameField = findViewById(R.id.name);
            numberField = findViewById(R.id.number);
            platePart1Field = findViewById(R.id.vP1);
            platePart2Field = findViewById(R.id.vP2);
            platePart3Field = findViewById(R.id.vP3);
            gpsSpinner = findViewById(R.id.gpsInstalled);
            // Preselects GPS with the same mapping as the add dialog: position 1 for installed, 2
            // for not installed.
            if (gpsStatus) {
                gpsSpinner.setSelection(1);
            } else {
                gpsSpinner.setSelection(2);
            }
            nameField.setOnFocusChangeListener((view, b) -> onNameFocusChanged(view, b));
            // Unlike the add dialog, position 0 changes nothing and shows no error here;
            // validateFields catches it on submit.
            gpsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i == 1) {
                        gpsInstalled = true;
                    } else if (i == 2) {
                        gpsInstalled = false;
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            submitButton = findViewById(R.id.buttonSubmit);
            // Rebinds the fragment's shared spinner fields to this dialog's views before the loads
            // below fill them.
            truckTypeSpinner = findViewById(R.id.truckTypeSpinner);
            weightSpinner = findViewById(R.id.PTWeight);

            nameField.setText(name);
            // The cursor goes after the prefilled text so typing continues at the end.
            nameField.setSelection(Objects.requireNonNull(nameField.getText()).length());
            numberField.setText(number);
            numberField.setSelection(Objects.requireNonNull(numberField.getText()).length());
            // The stored vehicle number is split at fixed offsets: "XY12AB1234" gives "XY", "12"
            // and "AB1234". A stored number shorter than four characters makes substring throw
            // StringIndexOutOfBoundsException.
            platePart1Field.setText(vehicleNoAlt.substring(0, 2));
            platePart1Field.setSelection(Objects.requireNonNull(platePart1Field.getText()).length());
            platePart2Field.setText(vehicleNoAlt.substring(2, 4));
            platePart2Field.setSelection(Objects.requireNonNull(platePart2Field.getText()).length());
            platePart3Field.setText(vehicleNoAlt.substring(4));
            platePart3Field.setSelection(Objects.requireNonNull(platePart3Field.getText()).length());

            submitButton.setOnClickListener(view -> onSubmitClick(view));
            // The loads run after the fields are filled; their populate methods preselect the
            // stored ids once the lists arrive.
            loadWeights();
            loadTruckTypes();
            weightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        if (i > 0) {
                            // Qualified with ManageTruck.this because this dialog's own weightId
                            // field would otherwise shadow the fragment's.
                            ManageTruck.this.weightId = Integer.parseInt(weightIds.get(i));
                            weightPosition = i;
                        } else {
                            weightPosition = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            truckTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i > 0) {
                        // The same shadowing applies to truckTypeId. A setSelection call from
                        // populateTruckTypeSpinner also reports its position here, which is how
                        // the fragment field can receive the stored id without the user touching
                        // the spinner.
                        ManageTruck.this.truckTypeId = Integer.parseInt(truckTypeIds.get(i));
                        truckTypePosition = i;
                    } else {
                        truckTypePosition = 0;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        private void onNameFocusChanged(View view, boolean b) {
            if (!b) {
                if (TextUtils.isEmpty(Objects.requireNonNull(nameField.getText()).toString().trim())) {
                    nameField.setError(getString(R.string.please_provide_contact_name));
                } else if (!nameField.getText().toString().trim().matches("^[a-zA-Z'.\\s]{2,20}")) {
                    nameField.setError(getString(R.string.contact_name_alphabet));
                }
            }
        }

        /**
         * There is no in-progress guard here, unlike the add dialog, so each tap that passes
         * validation sends a request.
         */
        private void onSubmitClick(View view) {
            validateFields();
        }

        /**
         * Same field rules and last-failure-wins focus order as the add dialog's check, except
         * that a spinner left on its prompt is marked in the row it displays rather than in a
         * separate error text.
         */
        private void validateFields() {
            boolean cancel = false;
            View focusView = null;

            if (truckTypeSpinner.getSelectedItemPosition() == 0) {
                cancel = true;
                // getSelectedView returns the row shown for the current selection, and the cast
                // relies on custom_spinner rows being TextViews. setError("") adds the error icon,
                // and the prompt text is replaced in place by the red message.
                TextView errorText = (TextView) truckTypeSpinner.getSelectedView();
                errorText.setError("");
                errorText.setTextColor(Color.RED);//just to highlight that this is an error
                errorText.setText(R.string.provide_truck_type);
                focusView = truckTypeSpinner;
            }
            if (weightSpinner.getSelectedItemPosition() == 0) {
                cancel = true;
                TextView errorText = (TextView) weightSpinner.getSelectedView();
                errorText.setError("");
                errorText.setTextColor(Color.RED);//just to highlight that this is an error
                errorText.setText(R.string.provide_weight);
                focusView = weightSpinner;
            }
            if (gpsSpinner.getSelectedItemPosition() == 0) {
                cancel = true;
                TextView errorText = (TextView) gpsSpinner.getSelectedView();
                errorText.setError("");
                errorText.setTextColor(Color.RED);//just to highlight that this is an error
                errorText.setText(getString(R.string.please_select_gps_status));
                focusView = gpsSpinner;
            }
            // Part three again takes up to two letters and four digits, e.g. "AB1234".
            if (TextUtils.isEmpty(Objects.requireNonNull(platePart3Field.getText()).toString().trim())) {
                platePart3Field.setError(getText(R.string.required));
                platePart3Field.setErrorColor(Color.parseColor("#CC0000"));
                focusView = platePart3Field;
                cancel = true;
            } else if (!platePart3Field.getText().toString().trim().matches("^[A-Za-z]{0,2}[0-9]{4}")) {
                platePart3Field.setError(getText(R.string.invalid));
                platePart3Field.setErrorColor(Color.parseColor("#CC0000"));
                focusView = platePart3Field;
                cancel = true;
            }
            if (TextUtils.isEmpty(Objects.requireNonNull(platePart2Field.getText()).toString().trim())) {
                platePart2Field.setError(getText(R.string.required));
                platePart2Field.setErrorColor(Color.parseColor("#CC0000"));
                focusView = platePart2Field;
                cancel = true;
            } else if (!platePart2Field.getText().toString().trim().matches("^[0-9]{2}")) {
                platePart2Field.setError(getText(R.string.invalid));
                platePart2Field.setErrorColor(Color.parseColor("#CC0000"));
                focusView = platePart2Field;
                cancel = true;
            }
            if (TextUtils.isEmpty(Objects.requireNonNull(platePart1Field.getText()).toString().trim())) {
                platePart1Field.setError(getText(R.string.required));
                platePart1Field.setErrorColor(Color.parseColor("#CC0000"));
                focusView = platePart1Field;
                cancel = true;
            } else if (!platePart1Field.getText().toString().trim().matches("[a-zA-Z]{2}")) {
                platePart1Field.setError(getText(R.string.invalid));
                platePart1Field.setErrorColor(Color.parseColor("#CC0000"));
                focusView = platePart1Field;
                cancel = true;
            }
            if (TextUtils.isEmpty(Objects.requireNonNull(numberField.getText()).toString().trim())) {
                numberField.setError(getString(R.string.provide_mobile_no));
                focusView = numberField;
                cancel = true;
            } else if (!numberField.getText().toString().trim().matches("^[6-9][0-9]{9}")) {
                numberField.setError(getString(R.string.mobile_no_characters));
                focusView = numberField;
                cancel = true;
            }
            if (!nameField.getText().toString().trim().matches("^[a-zA-Z'.\\s]{2,20}")) {
                if (!TextUtils.isEmpty(nameField.getText().toString().trim())) {
                    nameField.setError(getString(R.string.contact_name_alphabet));
                    focusView = nameField;
                    cancel = true;
                }
            }
            // Without a guard flag nothing needs resetting when validation fails.
            if (cancel) {
                // There was an error; focus the first
                // form field with an error.
                focusView.requestFocus();
            } else {
                submitTruck();
            }

        }

        /**
         * Same request flow as adding, with the edited truck's id as the last argument; a saved
         * reply refreshes the list and closes the dialog, otherwise the dialog stays open with the
         * server's message.
         */
        private void submitTruck() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setCancelable(false);// set cancelable to false
            progressDialog.setMessage(getString(R.string.please_wait_colon)); // set message
            if (!requireActivity().isFinishing()) {
                progressDialog.show(); //show progress dialog
            }
            String loginId = AppUtil.prefs.getLoginId();
            String authId = AppUtil.prefs.getLastLoginTime();
            String part1 = Objects.requireNonNull(platePart1Field.getText()).toString().trim();
            String part2 = Objects.requireNonNull(platePart2Field.getText()).toString().trim();
            String part3 = Objects.requireNonNull(platePart3Field.getText()).toString().trim();
            String name = Objects.requireNonNull(nameField.getText()).toString().trim();
            String number = Objects.requireNonNull(numberField.getText()).toString().trim();
            // Differs from the add request only in the last argument, the truck id read from prefs
            // in onCreate; both requests are posted with ConfigForAPIURL.addTruck. The weight and truck
            // type ids are the fragment fields set by the spinner listeners, not this dialog's
            // preselection copies.
            JsonObject apiRequest = new ApiRequestBuilder().buildTruckRegistrationRequest(loginId, authId, part1, part2, part3, name, number, gpsInstalled, ManageTruck.this.weightId, ManageTruck.this.truckTypeId, editTruckId);
            Callback<JsonObject> apiCallback = new Callback<JsonObject>() {
                @Override
                public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                    // Only the shared progress dialog needs dismissing; this dialog keeps no
                    // submission flag.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    JsonObject res = response.body();
                    // Handle Server Response
                    if (response.code() == 200) {
                        try {
                            JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(res);
                            boolean isValid = jsonObject.getBoolean("IsValid");
                            if (isValid) {
                                boolean isAuthorized = jsonObject.getBoolean("IsAuthorisedUser");
                                if (isAuthorized) {
                                    boolean isSaved = jsonObject.getBoolean("IsSaved");
                                    if (isSaved) {
                                        Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                        // Empties and reloads the fragment's list so the edited
                                        // values appear.
                                        onRefresh();
                                        dismiss();
                                    } else {
                                        Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitle(response.message() + " - " + response.code());
                        alertDialogBuilder.setMessage(getString(R.string.error_msg));
                        alertDialogBuilder.setPositiveText(getString(R.string.ok));
                        alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                // Retry resubmits the current values without validating them
                                // again.
                                submitTruck();
                                alertDialogBuilder.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitle("Connection Timeout");
                        alertDialogBuilder.setMessage(getString(R.string.error_msg));
                        alertDialogBuilder.setPositiveText(getString(R.string.ok));
                        alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                submitTruck();
                                alertDialogBuilder.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    } else if (t instanceof NoConnectionError) {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitle("Check your internet connection");
                        alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
                        alertDialogBuilder.setPositiveText(getString(R.string.ok));
                        alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                submitTruck();
                                alertDialogBuilder.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    } else if (t instanceof IOException) {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitle("Check your internet connection");
                        alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
                        alertDialogBuilder.setPositiveText(getString(R.string.ok));
                        alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                submitTruck();
                                alertDialogBuilder.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        // Network error
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                        alertDialogBuilder.setMessage(getString(R.string.error_msg));
                        alertDialogBuilder.setPositiveText(getString(R.string.ok));
                        alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                submitTruck();
                                alertDialogBuilder.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    }
                }
            };
            ApiClient apiBuilder = ApiClient.getInstance();
            ApiService methods = apiBuilder.create(ApiService.class);
            Call<JsonObject> call = methods.post(ConfigForAPIURL.addTruck, apiRequest);
            call.enqueue(apiCallback); // Execute the call asynchronously. Get a positive or negative callback.
        }

        /**
         * Same weight load as the add dialog, except that populateWeightSpinner here preselects
         * the stored weight id.
         */
        private void loadWeights() {
            String loginId = AppUtil.prefs.getLoginId();
            String authId = AppUtil.prefs.getLastLoginTime();
            JsonObject apiRequest = new ApiRequestBuilder().buildLoadTypeUpdateRequest(loginId, authId, false);
            Callback<JsonObject> apiCallback = new Callback<JsonObject>() {
                @Override
                public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                    JsonObject res = response.body();
                    // Handle Server Response
                    if (response.code() == 200) {
                        try {
                            JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(res);
                            boolean isValid = jsonObject.getBoolean("IsValid");
                            if (isValid) {
                                boolean isAuthorized = jsonObject.getBoolean("IsAuthorisedUser");
                                if (isAuthorized) {
                                    JSONArray WeightType = new JSONArray(jsonObject.getString("Weights"));
                                    weightNames = new ArrayList<>();
                                    weightIds = new ArrayList<>();
                                    weightNames.add(getString(R.string.select_weight));
                                    weightIds.add("0");
                                    for (int i = 0; i < WeightType.length(); i++) {
                                        JSONObject obj = WeightType.getJSONObject(i);
                                        weightNames.add(obj.getString("Name"));
                                        weightIds.add(obj.getString("Id"));
                                    }
                                    populateWeightSpinner();
                                } else {
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitle(response.message() + " - " + response.code());
                        alertDialogBuilder.setMessage(getString(R.string.error_msg));
                        alertDialogBuilder.setPositiveText(getString(R.string.ok));
                        alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                loadWeights();
                                alertDialogBuilder.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitle("Connection Timeout");
                        alertDialogBuilder.setMessage(getString(R.string.error_msg));
                        alertDialogBuilder.setPositiveText(getString(R.string.ok));
                        alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                loadWeights();
                                alertDialogBuilder.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    } else if (t instanceof NoConnectionError) {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitle("Check your internet connection");
                        alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
                        alertDialogBuilder.setPositiveText(getString(R.string.ok));
                        alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                loadWeights();
                                alertDialogBuilder.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    } else if (t instanceof IOException) {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitle("Check your internet connection");
                        alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
                        alertDialogBuilder.setPositiveText(getString(R.string.ok));
                        alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                loadWeights();
                                alertDialogBuilder.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        // Network error
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                        alertDialogBuilder.setMessage(getString(R.string.error_msg));
                        alertDialogBuilder.setPositiveText(getString(R.string.ok));
                        alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                loadWeights();
                                alertDialogBuilder.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    }
                }
            };
            ApiClient apiBuilder = ApiClient.getInstance();
            ApiService methods = apiBuilder.create(ApiService.class);
            Call<JsonObject> call = methods.post(ConfigForAPIURL.weights, apiRequest);
            call.enqueue(apiCallback); // Execute the call asynchronously. Get a positive or negative callback.
        }

        /**
         * Same truck type load as the add dialog, except that populateTruckTypeSpinner here
         * preselects the stored truck type id.
         */
        private void loadTruckTypes() {
            String loginId = AppUtil.prefs.getLoginId();
            String authId = AppUtil.prefs.getLastLoginTime();
            JsonObject apiRequest = new ApiRequestBuilder().buildBasicInfoRequestById(loginId, authId);
            Callback<JsonObject> apiCallback = new Callback<JsonObject>() {
                @Override
                public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                    JsonObject res = response.body();
                    // Handle Server Response
                    if (response.code() == 200) {
                        try {
                            JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(res);
                            boolean isValid = jsonObject.getBoolean("IsValid");
                            if (isValid) {
                                boolean isAuthorized = jsonObject.getBoolean("IsAuthorisedUser");
                                if (isAuthorized) {
                                    truckTypeNames = new ArrayList<>();
                                    truckTypeIds = new ArrayList<>();
                                    JSONArray truckTypes = new JSONArray(jsonObject.getString("TruckTypes"));
                                    truckTypeNames.add(getString(R.string.select_truck_type));
                                    truckTypeIds.add("0");
                                    for (int i = 0; i < truckTypes.length(); i++) {
                                        JSONObject obj = truckTypes.getJSONObject(i);
                                        truckTypeNames.add(obj.getString("Name"));
                                        truckTypeIds.add(obj.getString("Id"));
                                    }
                                    populateTruckTypeSpinner();
                                } else {
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitle(response.message() + " - " + response.code());
                        alertDialogBuilder.setMessage(getString(R.string.error_msg));
                        alertDialogBuilder.setPositiveText(getString(R.string.ok));
                        alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                loadTruckTypes();
                                alertDialogBuilder.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitle("Connection Timeout");
                        alertDialogBuilder.setMessage(getString(R.string.error_msg));
                        alertDialogBuilder.setPositiveText(getString(R.string.ok));
                        alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                loadTruckTypes();
                                alertDialogBuilder.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    } else if (t instanceof NoConnectionError) {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitle("Check your internet connection");
                        alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
                        alertDialogBuilder.setPositiveText(getString(R.string.ok));
                        alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                loadTruckTypes();
                                alertDialogBuilder.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    } else if (t instanceof IOException) {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitle("Check your internet connection");
                        alertDialogBuilder.setMessage(getString(R.string.internet_error_msg));
                        alertDialogBuilder.setPositiveText(getString(R.string.ok));
                        alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                loadTruckTypes();
                                alertDialogBuilder.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        // Network error
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                        alertDialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                        alertDialogBuilder.setMessage(getString(R.string.error_msg));
                        alertDialogBuilder.setPositiveText(getString(R.string.ok));
                        alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alertDialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder clickedDialog) {
                                loadTruckTypes();
                                alertDialogBuilder.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    }
                }
            };
            ApiClient apiBuilder = ApiClient.getInstance();
            ApiService methods = apiBuilder.create(ApiService.class);
            Call<JsonObject> call = methods.post(ConfigForAPIURL.truckTypes, apiRequest);
            call.enqueue(apiCallback); // Execute the call asynchronously. Get a positive or negative callback.
        }

        /**
         * After attaching the adapter, selects the position whose id equals the stored
         * truckTypeId: with ids "0", "4" and "9" and a stored id of 9, indexOf gives 2. A stored
         * id of 0 leaves the prompt selected.
         */
        private void populateTruckTypeSpinner() {
            ArrayAdapter<String> OccupationAdapter;
            OccupationAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, truckTypeNames);
            truckTypeSpinner.setAdapter(OccupationAdapter);
            if (truckTypeId != 0) {
                int index = truckTypeIds.indexOf(String.valueOf(truckTypeId));
                truckTypeSpinner.setSelection(index);
            }
        }

        /**
         * Same preselection for weights: with ids "0", "3" and "5" and a stored weightId of 3,
         * position 1 is selected.
         */
        private void populateWeightSpinner() {
            ArrayAdapter<String> OccupationAdapter;
            OccupationAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, weightNames);
            weightSpinner.setAdapter(OccupationAdapter);
            if (weightId != 0) {
                int index = weightIds.indexOf(String.valueOf(weightId));
                weightSpinner.setSelection(index);
            }
        }
    }

    /**
     * Edits the list filters: contact name, contact number, a three-part vehicle number and a
     * date. Fields open prefilled from the fragment's filter values; Search stores the new values
     * and reloads, while Clear or cancelling the dialog resets every filter and reloads.
     */
    private class FilterDialog extends Dialog {
        Context context;
        MaterialEditText nameField;
        MaterialEditText numberField;
        MaterialEditText platePart1Field;
        MaterialEditText platePart2Field;
        MaterialEditText platePart3Field;
        Button searchButton;
        Button clearButton;

        public FilterDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.manage_truck_filter);

            // Rebinds the fragment's progressBar, and points the static dateField at this dialog's
            // date view so the date picker writes here.
            progressBar = findViewById(R.id.progress_bar);
            nameField = findViewById(R.id.name);
            dateField = findViewById(R.id.date);
            // On a first opening filterName is null and setText(null) shows an empty field; the
            // cursor goes after any restored text.
            nameField.setText(filterName);
            nameField.setSelection(Objects.requireNonNull(nameField.getText()).length());
            numberField = findViewById(R.id.number);
            numberField.setText(filterNumber);
            numberField.setSelection(Objects.requireNonNull(numberField.getText()).length());
            platePart1Field = findViewById(R.id.vP1);
            platePart2Field = findViewById(R.id.vP2);
            platePart3Field = findViewById(R.id.vP3);
            // Same focus-advancing watchers as the add dialog, so typing flows from part one to
            // part three and deleting flows back.
            platePart1Field.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    if (Objects.requireNonNull(platePart1Field.getText()).toString().trim().matches("[a-zA-Z ]{2}")) {
                        platePart2Field.requestFocus();
                    }
                }
            });
            platePart2Field.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    if (platePart2Field.getText().toString().trim().matches("^[0-9]{2}")) {
                        platePart3Field.requestFocus();
                    } else if (platePart2Field.getText().toString().trim().length()==0) {
                        platePart1Field.requestFocus();
                    }
                }
            });
            platePart3Field.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (platePart3Field.getText().toString().trim().length() == 0) {
                        platePart2Field.requestFocus();
                    }
                }
            });
            // The stored vehicle number is split back into parts by its length: 2 fills part one,
            // 4 fills parts one and two, and other lengths fill all three, e.g. "XY12AB1234"
            // becomes "XY", "12" and "AB1234". The string "null" counts as no filter.
            if (filterVehicleNumber != null && !filterVehicleNumber.isEmpty() && !filterVehicleNumber.equals("null")) {
                if (filterVehicleNumber.length() == 2) {
                    platePart1Field.setText(filterVehicleNumber.substring(0, 2));
                    platePart1Field.setSelection(platePart1Field.getText().length());
                } else if (filterVehicleNumber.length() == 4) {
                    platePart1Field.setText(filterVehicleNumber.substring(0, 2));
                    platePart1Field.setSelection(platePart1Field.getText().length());
                    platePart2Field.setText(filterVehicleNumber.substring(2, 4));
                    platePart2Field.setSelection(platePart2Field.getText().length());
                } else {
                    platePart1Field.setText(filterVehicleNumber.substring(0, 2));
                    platePart1Field.setSelection(platePart1Field.getText().length());
                    platePart2Field.setText(filterVehicleNumber.substring(2, 4));
                    platePart2Field.setSelection(platePart2Field.getText().length());
                    platePart3Field.setText(filterVehicleNumber.substring(4));
                    platePart3Field.setSelection(platePart3Field.getText().length());
                }
            }
            // formattedDate is shown only while a dateValue is set, so a cleared date leaves the
            // field empty.
            if (dateValue != null && !dateValue.isEmpty() && !dateValue.equals("null")) {
                dateField.setText(formattedDate);
            }

            searchButton = findViewById(R.id.btnSearch);
            searchButton.setOnClickListener(view -> onSearchClick(view));
            clearButton = findViewById(R.id.btnClear);
            clearButton.setOnClickListener(view -> onClearClick(view));
            // Set through the fragment's filterDialog field, which showFilterDialog assigns to
            // this dialog before show(). Cancelling, e.g. with the back key, therefore discards
            // every filter, not only this opening's edits, and reloads the full list.
            filterDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    filterName = null;
                    filterNumber = null;
                    filterVehicleNumber = null;
                    dateValue = null;
                    nameField.setText("");
                    numberField.setText("");
                    platePart1Field.setText("");
                    platePart2Field.setText("");
                    platePart3Field.setText("");
                    dateField.setText("");
                    // Same null-safe clearing as onResume: the adapter exists whenever the list is
                    // non-empty.
                    if (truckList.size() != 0) {
                        truckList.clear();
                        recyclerView.getRecycledViewPool().clear();
                        adapter.notifyDataSetChanged();
                    }
                    loadTrucks();
                    dismiss();
                }
            });
            // The date field opens the picker on touch instead of taking typed input.
            dateField.setOnTouchListener((view, motionEvent) -> onDateTouch(view, motionEvent));
        }

        private boolean onDateTouch(View view, MotionEvent motionEvent) {
            // Opens the picker only on finger lift, so one tap opens one picker; returning false
            // lets the EditText still handle the touch.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                showDatePicker();
            }
            return false;
        }

        /**
         * Stores name and number as typed, untrimmed and possibly empty rather than null. It then
         * validates the vehicle parts: each filled part must match its pattern and requires the
         * other two. Errors keep the dialog open; otherwise the list reloads with the new filters
         * and the dialog closes.
         */
        private void onSearchClick(View view) {
            filterName = nameField.getText().toString();
            filterNumber = numberField.getText().toString();
            boolean cancel = false;
            View focusView = null;
            // Old errors are cleared first so only this run's problems show.
            platePart1Field.setError(null);
            platePart2Field.setError(null);
            platePart3Field.setError(null);
            // Joined without separators: "XY", "12" and "AB1234" become "XY12AB1234".
            vehicleNumber = Objects.requireNonNull(platePart1Field.getText()).toString().trim() + Objects.requireNonNull(platePart2Field.getText()).toString().trim() + Objects.requireNonNull(platePart3Field.getText()).toString().trim();
            // Unlike the add dialog, part one must be two capital letters here, so "xy" is
            // reported invalid.
            if (!TextUtils.isEmpty(platePart1Field.getText().toString().trim()) && !platePart1Field.getText().toString().trim().matches("^[A-Z]{2}$")) {
                platePart1Field.setError(getText(R.string.invalid));
                focusView = platePart1Field;
                cancel = true;
            }
            // A filled part requires the other two parts as well
            if (!TextUtils.isEmpty(platePart1Field.getText().toString().trim())) {
                // Only when all three parts are filled does this branch update the filter.
                if (platePart2Field.getText().toString().trim().length() != 0 && platePart3Field.getText().toString().trim().length() != 0) {
                    updateVehicleFilter();
                } else {
                    if (platePart2Field.getText().toString().trim().length() == 0) {
                        platePart2Field.setError(getText(R.string.required));
                        focusView = platePart2Field;
                        cancel = true;
                    }
                    if (platePart3Field.getText().toString().trim().length() == 0) {
                        platePart3Field.setError(getText(R.string.required));
                        focusView = platePart3Field;
                        cancel = true;
                    }
                }
            }
            // A filled part two must be exactly two digits, as in the truck dialogs.
            if (!TextUtils.isEmpty(platePart2Field.getText().toString().trim()) && !platePart2Field.getText().toString().trim().matches("^[0-9]{2}")) {
                platePart2Field.setError(getText(R.string.invalid));
                focusView = platePart2Field;
                cancel = true;
            }
            if (!TextUtils.isEmpty(platePart2Field.getText().toString().trim())) {
                if (platePart1Field.getText().toString().trim().length() != 0 && platePart3Field.getText().toString().trim().length() != 0) {
                    updateVehicleFilter();
                } else {
                    if (platePart1Field.getText().toString().trim().length() == 0) {
                        platePart1Field.setError(getText(R.string.required));
                        focusView = platePart1Field;
                        cancel = true;
                    }
                    if (platePart3Field.getText().toString().trim().length() == 0) {
                        platePart3Field.setError(getText(R.string.required));
                        focusView = platePart3Field;
                        cancel = true;
                    }
                }
            }
            // After Java unescaping the middle class is backslash, space or hyphen, so part three
            // takes one or two capitals, an optional separator and four digits: "AB-1234" and
            // "A1234" pass, "1234" and "ab1234" fail.
            if (!TextUtils.isEmpty(platePart3Field.getText().toString().trim()) && !platePart3Field.getText().toString().trim().matches("^[A-Z]{1,2}[\\\\ -]{0,1}[0-9]{4}$")) {
                platePart3Field.setError(getText(R.string.invalid));
                focusView = platePart3Field;
                cancel = true;
            }
            if (!TextUtils.isEmpty(platePart3Field.getText().toString().trim())) {
                if (platePart1Field.getText().toString().trim().length() != 0 && platePart2Field.getText().toString().trim().length() != 0) {
                    updateVehicleFilter();
                } else {
                    if (platePart1Field.getText().toString().trim().length() == 0) {
                        platePart1Field.setError(getText(R.string.required));
                        focusView = platePart1Field;
                        cancel = true;
                    }
                    if (platePart2Field.getText().toString().trim().length() == 0) {
                        platePart2Field.setError(getText(R.string.required));
                        focusView = platePart2Field;
                        cancel = true;
                    }
                }
            }
            // Called unconditionally as well, so an all-empty vehicle number also reaches
            // updateVehicleFilter.
            updateVehicleFilter();
            // The list is emptied before the validation outcome is checked, so it is emptied even
            // when errors keep the dialog open and no reload follows.
            if (truckList.size() != 0) {
                truckList.clear();
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            if (cancel) {
                // There was an error; focus the first
                // form field with an error.
                focusView.requestFocus();
            } else {
                loadTrucks();
                dismiss();
            }
        }

        // Only a complete vehicle number becomes the filter
        private void updateVehicleFilter() {
            // After Java unescaping, each "[\\\\ -]" is the regex class of one backslash, space or
            // hyphen. The pattern is two capitals, two digits, one or two capitals and four
            // digits, each group optionally followed by such a separator: "XY12AB1234" and
            // "XY12AB-1234" both match. A non-empty number that does not match returns here
            // without touching the filter. An empty number falls through and sets the filter to
            // null.
            if (!vehicleNumber.matches("^[A-Z]{2}[\\\\ -]{0,1}[0-9]{2}[\\\\ -]{0,1}[A-Z]{1,2}[\\\\ -]{0,1}[0-9]{4}$")) {
                if (vehicleNumber != "" && !vehicleNumber.equals("")) {
                    if (vehicleNumber != null && !vehicleNumber.isEmpty()) {
                        return;
                    }
                }
            }
            // Reached with a number that matches the full pattern or an empty one; a match becomes
            // the filter as typed, separators included.
            Boolean yes = vehicleNumber.length() != 0;
            if (yes) {
                filterVehicleNumber = vehicleNumber;
            } else {
                filterVehicleNumber = null;
            }
        }

        /**
         * Resets name, number, vehicle and date filters to null and empties the fields before
         * reloading, so the next request carries no filter.
         */
        private void onClearClick(View view) {
            filterName = null;
            filterNumber = null;
            filterVehicleNumber = null;
            dateValue = null;
            nameField.setText("");
            numberField.setText("");
            platePart1Field.setText("");
            platePart2Field.setText("");
            platePart3Field.setText("");
            dateField.setText("");
            if (truckList.size() != 0) {
                truckList.clear();
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadTrucks();
            dismiss();
        }
    }

    /**
     * Static nested DialogFragment from the framework android.app package, so it cannot reach the
     * fragment's instance fields and writes the static dateField, dateValue and formattedDate
     * instead.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener{

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // The picker opens on today's date.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);
            // The current time is the upper limit, so future dates cannot be picked.
            dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(0);
            c.set(year, month + 1, day, 0, 0, 0);
            dateField.setText((month + 1) + " " + day + " " + year);
            dateValue = dateField.getText().toString();
            formattedDate = day + "/" + (month + 1) + "/" + year;
            dateField.setText(day + "/" + (month + 1) + "/" + year);
        }
    }

    /**
     * Uses the activity's framework FragmentManager because DatePickerFragment extends
     * android.app.DialogFragment, not the androidx Fragment this screen extends.
     */
    public void showDatePicker() {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(activity.getFragmentManager(), "Date Picker");
    }
}
