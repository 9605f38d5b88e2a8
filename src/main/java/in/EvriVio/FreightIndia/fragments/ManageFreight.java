/*
 * Shows the user's freight contracts in a pull-to-refresh list built from one shared ShipmentData
 * list, and lets the user filter, add, view, edit and delete them. loadFreightData posts the
 * current filter state, which lives in fragment fields, to the freight search endpoint, decrypts
 * the reply with ApiRequestBuilder and appends one ShipmentData per row for FreightAdapter to
 * bind. FilterDialog fills its spinners from four lookup calls, writes the user's choices back
 * into those same fields, and reloads on search or clear; the two static date picker fragments
 * pass the applicable dates through static fields. Failed calls raise alerts whose two buttons
 * retry the call or end the task with finishAffinity.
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

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import dialog.AlertDialogBuilder;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import in.EvriVio.FreightIndia.Activity.AddFreight;
import in.EvriVio.FreightIndia.Activity.EditFreight;
import in.EvriVio.FreightIndia.Activity.ViewDetails;
import in.EvriVio.FreightIndia.Activity.ViewPreferredTransporter;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;
import android.text.Editable;
import android.view.MotionEvent;
import android.widget.AdapterView;
import java.util.Objects;
import retrofit2.Retrofit;

// Lists the freight entries, with date pickers for the applicable-from and applicable-to filters.
public class ManageFreight extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    static {
        // Runs once, when the class is first initialised; if the native library cannot be found,
        // loadLibrary throws UnsatisfiedLinkError and class initialisation fails.
        System.loadLibrary("native-lib");
    }

    /**
     * Holds the host context from onAttach until onDetach, and is null outside that window.
     */
    Context context;
    private RecyclerView recyclerView;
    TextView emptyText;
    View rootView;
    Button actionButton;
    SwipeRefreshLayout swipeRefresh;
    FloatingActionButton addFab;
    FilterDialog filterDialog;
    ProgressDialog progressDialog;
    /**
     * The single list of loaded rows. The field freights refers to this same object, and each
     * FreightAdapter is built over it, so clearing it through either name also empties the
     * adapter's data.
     */
    List<ShipmentData> freightList = new ArrayList<ShipmentData>();
    /**
     * District ids passed to AppUtil.loadDistricts together with cityNames2; the city pickers find
     * a name's index in cityNames2 and take the id at that same index here, so the two lists must
     * stay aligned.
     */
    ArrayList<Integer> selectedIds = new ArrayList<Integer>();
    /**
     * Names behind both city autocomplete fields; FilterDialog.onCreate builds one shared
     * ArrayAdapter over it and passes it to AppUtil.loadDistricts.
     */
    ArrayList<String> cityNames2 = new ArrayList<String>();
    /**
     * Holds the id of the destination city picked from the suggestions, and 0 when none is picked;
     * validateCities rejects typed destination text while it is 0, and loadFreightData sends it as
     * a search argument.
     */
    int pageIndex = 0;
    /**
     * Holds the id of the source city picked from the suggestions, and 0 when none is picked; it
     * plays the same role for the source field that pageIndex plays for the destination field.
     */
    int pageSize = 0;
    LinearLayout contentLayout;

    /**
     * Text of the picked source city; FilterDialog.onCreate puts it back into the source field
     * only while pageSize is non-zero.
     */
    String fromCity = null;
    /**
     * Text of the picked destination city; it is restored into the destination field only while
     * pageIndex is non-zero.
     */
    String destinationCityName = null;

    /**
     * Id of the entry chosen in materialTypeSpinner, parsed from cityIds; the placeholder entry at
     * position 0 gives 0.
     */
    int fromCityId = 0;
    /**
     * Position chosen in materialTypeSpinner; setupMaterialTypeSpinner uses it to reselect that
     * entry when the dialog is reopened.
     */
    int materialTypeIndex = 0;
    /**
     * Weight id chosen in fromCitySpinner, parsed from fromCityNames; it is the first filter value
     * that loadFreightData passes to the request builder.
     */
    int dropIndex = 0;
    /**
     * Position chosen in fromCitySpinner, restored by setupFromCitySpinner once the weights have
     * arrived.
     */
    int fromCityPosition = 0;
    /**
     * Truck type id chosen in materialSpinner, parsed from truckTypeIds; 0 for the placeholder
     * entry.
     */
    int materialId = 0;
    /**
     * Position chosen in materialSpinner, restored by setupMaterialSpinner.
     */
    int packagePosition = 0;
    /**
     * Preferred transporter id chosen in packageSpinner, parsed from transporterIds; 0 for the
     * placeholder entry.
     */
    int freightRateFor = 0;
    /**
     * Position chosen in packageSpinner, restored by setupPackageSpinner.
     */
    int ownerId = 0;
    /**
     * Status spinner position minus one, so -1 stands for the first entry; FilterDialog.onCreate
     * adds the one back to restore the selection, and onClearClicked resets it to -1.
     */
    int statusFilter = -1;
    /**
     * Trimmed contract number text from the last search; null before any search and after a clear,
     * and shown again in the dialog when it is not null.
     */
    String contractNo = null;
    String destination = null;
    /**
     * Position of freightForSpinner minus one, stored by onSearchClicked; -1 is the default and
     * the value after a clear.
     */
    int contractId = -1;
    /**
     * Set in onCreateView; dialogs, toasts, intents, adapters and the finishAffinity calls in
     * every callback use it as their context.
     */
    Activity activity = null;

    /**
     * Material names (cityNames) and ids (cityIds) from fetchMaterials, kept at matching positions
     * with a placeholder and id "0" first; materialTypeSpinner shows the names and its listener
     * parses the ids.
     */
    ArrayList<String> cityNames = new ArrayList<>();
    ArrayList<String> cityIds = new ArrayList<>();
    /**
     * Weight names (cityNamesList) and ids (fromCityNames) from loadWeights, paired by position
     * with a placeholder and id "0" first; fromCitySpinner shows them.
     */
    ArrayList<String> cityNamesList = new ArrayList<>();
    ArrayList<String> fromCityNames = new ArrayList<>();
    /**
     * Truck type names (destinationNames) and ids (truckTypeIds) from loadTruckTypes, paired by
     * position with a placeholder and id "0" first; materialSpinner shows them.
     */
    ArrayList<String> destinationNames = new ArrayList<>();
    ArrayList<String> truckTypeIds = new ArrayList<>();
    /**
     * Preferred transporter names (contractNumbers) and ids (transporterIds) from
     * loadTransporters, paired by position with a placeholder and id "0" first; packageSpinner
     * shows them.
     */
    ArrayList<String> contractNumbers = new ArrayList<>();
    ArrayList<String> transporterIds = new ArrayList<>();
    boolean dataLoaded = false;
    /**
     * Null until the first response that holds rows, then rebuilt by loadFreightData. The code
     * that clears the list calls notifyDataSetChanged only after checking that the list is
     * non-empty, and rows exist only after an adapter has been set.
     */
    private FreightAdapter adapter;
    /**
     * Static so the static picker fragments, which have no ManageFreight instance, can write the
     * chosen date into them. FilterDialog.onCreate assigns both, so a picker can only be opened
     * after the dialog has been created.
     */
    static EditText applicableForField, applicableToField;

    /**
     * The contract list: pull to refresh, a filter button and an add button. The list itself is
     * loaded on the first resume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the container to the fragment manager.
        rootView = inflater.inflate(R.layout.manage_freight, container, false);
        activity = getActivity();
        // The chained assignment points swipeRefresh and swipeRefreshLayout at the same view;
        // contentLayout/linearLayout, actionButton/button and addFab/floatingActionButton are
        // paired the same way.
        swipeRefresh = swipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh);
        // A pull gesture calls onRefresh on this fragment.
        swipeRefresh.setOnRefreshListener(this);
        contentLayout = linearLayout = rootView.findViewById(R.id.contentLayout);
        recyclerView = rootView.findViewById(R.id.loadboardListView);
        emptyText = rootView.findViewById(R.id.emptyText);
        actionButton = button = rootView.findViewById(R.id.filterButton);
        // The filter button opens FilterDialog through showForgotPasswordDialog.
        actionButton.setOnClickListener(this::showForgotPasswordDialog);
        addFab = floatingActionButton = rootView.findViewById(R.id.addFab);
        // The floating button starts AddFreight through openAddFreight.
        addFab.setOnClickListener(this::openAddFreight);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void beginRefresh() {
        swipeRefresh.setRefreshing(true);
        freightList.clear();
    }

    /**
     * Builds a new FilterDialog on every tap, so the dialog's own view fields start empty each
     * time; earlier choices come back only through the fragment fields that its onCreate and
     * spinner setup methods read.
     */
    private void showForgotPasswordDialog(View view) {
        filterDialog = new FilterDialog(activity);
        filterDialog.setTitle("Forgot Password");
        filterDialog.show();

        // The window attributes are changed after show(); copyFrom takes the current values first,
        // so only the width and height differ from the defaults.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = filterDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        // Set the width and height
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Posts the current filter fields to the search endpoint and, on success, appends the returned
     * rows to freightList. It never clears the list itself, so every caller (onResume, onRefresh,
     * search and clear in FilterDialog) empties the list first; otherwise the rows would be
     * duplicated. The retry buttons call it without clearing, which leaves nothing duplicated
     * because a failed call appends no rows.
     */
    private void loadFreightData() {
        // Stops the pull-to-refresh spinner as soon as the request starts; onResponse stops it
        // again, while the failure paths do not touch it.
        swipeRefresh.setRefreshing(false);
        String userId = AppUtil.prefs.getLoginId();
        String customerId = AppUtil.prefs.getLastLoginTime();
        String loggedInUserId = AppUtil.prefs.getLoginId();
        // The builder's arguments are positional. In order come dropIndex (weight), fromCityId
        // (material), freightRateFor (transporter), contractNo, a null, pageSize (source city),
        // pageIndex (destination city), destination, a null, contractId, materialId (truck type),
        // the two applicable dates, a null and statusFilter. A change to the builder's signature
        // has to keep this order.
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
        // Enqueued asynchronously; on Android, Retrofit delivers onResponse or onFailure on the
        // main thread, which is why these callbacks can update views directly.
        ApiClient.getInstance().create(ApiService.class).postRequest(ConfigForAPIURL.customerAllFreight, json).enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Failures are matched from the most specific type down: SocketTimeoutException is
                // an IOException, so it has to be tested before the general IOException branch,
                // and a cancelled call is only recognised when no earlier branch matched.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            activity, 1);
                    alert.setTitleText("Connection Timeout");
                    alert.setContentText(getString(R.string.error_msg));
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    // With the cancel button shown, the alert has two choices: Cancel closes every
                    // activity in the task, and OK retries.
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {

                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();

                        }
                    });
                    // OK repeats the same search with unchanged filter fields, then closes this
                    // alert.
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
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
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Runs for every HTTP code, so the spinner also stops when the reply is an error.
                swipeRefresh.setRefreshing(false);
                // For codes outside 2xx, Retrofit's body() is null; the value is only used in the
                // 200 branch.
                JsonObject jb = response.body();
                // Only 200 counts as success; any other code, other 2xx codes included, goes to
                // the default alert.
                switch (response.code()) {
                    case 200: {
                        //success
                        try {
                            // The decrypted object is checked in three steps: IsValid, then
                            // IsAuthorisedOwner, then IsAuthorisedUser. getBoolean throws
                            // JSONException when a flag is missing, and that exception lands in
                            // the catch below with the list left unchanged.
                            JSONObject resObj = new ApiRequestBuilder().decryptResponse(jb);
                            if (resObj.getBoolean("IsValid")) {
                                if (resObj.getBoolean("IsAuthorisedOwner")) {
                                    if (resObj.getBoolean("IsAuthorisedUser")) {
                                        // FreightData is read as a string and parsed a second time
                                        // into a JSONArray.
                                        JSONArray jArr = new JSONArray(resObj.getString("FreightData"));
                                        // An empty result shows emptyText and hides the list
                                        // container; one or more rows does the reverse.
                                        if (jArr.length() == 0) {
                                            emptyText.setVisibility(View.VISIBLE);
                                            contentLayout.setVisibility(View.GONE);
                                        } else {
                                            emptyText.setVisibility(View.GONE);
                                            contentLayout.setVisibility(View.VISIBLE);
                                        }
                                        // Every key read below must be present with a fitting
                                        // type, or the getter throws JSONException. The loop then
                                        // stops at that row, and the rows added before it stay in
                                        // the list.
                                        for (int i = 0; i < jArr.length(); i++) {
                                            JSONObject jObj = jArr.getJSONObject(i);
                                            ShipmentData shipment = new ShipmentData();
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
                                            // After each appended row the RecyclerView is looked
                                            // up again and a new adapter and layout manager are
                                            // set over freightList, so once the loop ends the list
                                            // shows all rows.
                                            freightList.add(shipment);
                                            recyclerView = (RecyclerView) rootView.findViewById(R.id.loadboardListView);
                                            adapter = new FreightAdapter(activity, freightList);
                                            recyclerView.setAdapter(adapter);
                                            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                                        }
                                    } else {
                                        // IsAuthorisedUser false only shows the server's message;
                                        // the user stays logged in and the list is untouched.
                                        Toast.makeText(
                                                activity,
                                                resObj.getString("Message"),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // IsAuthorisedOwner false logs the user out, shows the
                                    // server's message and closes every activity in the task.
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(
                                            activity,
                                            resObj.getString("Message"),
                                            Toast.LENGTH_SHORT)
                                            .show();
                                    activity.finishAffinity();
                                }
                            } else {
                                // IsValid false shows the server's message as a long toast and
                                // changes nothing else.
                                Toast.makeText(
                                        activity,
                                        resObj.getString("Message"),
                                        Toast.LENGTH_LONG).show();
                            }
                            dataLoaded = false;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    default:
                        //failed
                        AlertDialogBuilder alert = new AlertDialogBuilder(
                                activity, 1);
                        // The title joins the HTTP reason phrase and the code, for example
                        // "Internal Server Error - 500"; OK retries the search and Cancel ends the
                        // task.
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
     * Static so the static picker fragments can set them. Because they are static, their values
     * outlive a fragment instance until onClearClicked sets them to null, and loadFreightData
     * sends whatever they hold.
     */
    static String applicableForDate;
    static String applicableToDate;

    /**
     * Uses the activity's platform FragmentManager because the picker extends
     * android.app.DialogFragment, not the androidx Fragment class that ManageFreight extends.
     */
    private void showApplicableForPicker() {
        DialogFragment newFragment = new ApplicableForPickerFragment();
        newFragment.show(activity.getFragmentManager(), "Date Picker");
    }

    /**
     * Same as showApplicableForPicker, for the end date.
     */
    private void showApplicableToPicker() {
        DialogFragment newFragment = new ApplicableToPickerFragment();
        newFragment.show(activity.getFragmentManager(), "Date Picker");
    }

    /**
     * A static nested class, so the framework can re-create it without an outer ManageFreight
     * instance; for the same reason it reaches the filter field and the date only through static
     * fields.
     */
    public static class ApplicableForPickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog always opens on the current date, not on a date chosen earlier.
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
            // The field first gets "month day year" with spaces; that text is read back as the
            // value sent to the server, and the field is then overwritten with "day/month/year"
            // for display. For example, day 5 with month index 2 in year Y stores "3 5 Y" and
            // shows "5/3/Y".
            applicableForField.setText((month + 1) + " " + day + " " + year);
            applicableForDate = applicableForField.getText().toString();
            applicableForField.setText(day + "/" + (month + 1) + "/" + year);
        }
    }

    /**
     * Mirrors ApplicableForPickerFragment but writes applicableToField and applicableToDate.
     */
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
            // Same two-step write as the from-date: a space-separated month-day-year value for the
            // request, then day/month/year shown in the field.
            applicableToField.setText((month + 1) + " " + day + " " + year);
            applicableToDate = applicableToField.getText().toString();
            applicableToField.setText(day + "/" + (month + 1) + "/" + year);
        }
    }

    static EditText searchEditText;
    static String searchText;
    /**
     * These four fields are assigned in onCreateView alongside swipeRefresh, contentLayout,
     * actionButton and addFab, and refer to the same views.
     */
    LinearLayout linearLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    Button button;
    FloatingActionButton floatingActionButton;
    FilterDialog customDialog;
    /**
     * Field initialisers run in textual order, so freightList already holds its ArrayList here and
     * both names refer to one list.
     */
    List<ShipmentData> freights = freightList;
    ArrayList<Integer> idList = new ArrayList<>();
    ArrayList<String> nameList = new ArrayList<>();
    int startIndex = 0;
    int endIndex = 0;
    String fromDate = null;
    String toDate = null;
    int toCityId = 0;
    int truckTypeId = 0;
    int weightId = 0;
    ArrayList<String> selectedItems = new ArrayList<>();
    /**
     * Set on the first resume so later resumes, such as returning from AddFreight, EditFreight or
     * ViewDetails, do not reload; new or changed rows appear after a pull to refresh or a filter
     * search.
     */
    boolean hasLoadedOnce = false;

    @Override
    public void onDetach() {
        super.onDetach();
        // From here until the next onAttach the field is null; the callbacks use activity, not
        // this field.
        context = null;
    }
    @Override
    public void onResume() {
        // Only the first resume loads. The clear before the load runs only when rows are present,
        // which is also what guarantees that adapter is non-null there.
        if(!hasLoadedOnce) {

            hasLoadedOnce = true;
            if(freights.size() != 0){
                freights.clear();
                // Clearing the recycled view pool discards cached row views, so rows bound after
                // the reload come from views created afresh.
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadFreightData();
        }
        super.onResume();
    }

    @Override
    public void onRefresh() {

        // The same clear-then-load order as onResume, needed because loadFreightData only appends.
        if(freights.size() != 0){
            freights.clear();
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        loadFreightData();
    }

    /**
     * Binds one ShipmentData per card and wires the card's four buttons. It keeps the list it was
     * given, which is the fragment's shared list, so changes to freightList show up after
     * notifyDataSetChanged.
     */
    private class FreightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        /**
         * Used only to get the LayoutInflater for new rows.
         */
        private final Context context;
        List<ShipmentData> freights;

        public FreightAdapter(Context context, List<ShipmentData> freights){
            this.context = context;
            this.freights = freights;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing false lets RecyclerView attach the row view itself.
            View view = LayoutInflater.from(context).inflate(R.layout.expandable_manage_freight, parent, false);
            return new FreightViewHolder(view);
        }

        /**
         * Copies the row's fields into extras under these keys; ViewDetails has to read the same
         * key names, including the lower-case transporterNames and transporterIds.
         */
        private void openViewDetails(int position, View view){
            Intent intent = new Intent(activity, ViewDetails.class);
            intent.putExtra("Id", freights.get(position).id);
            intent.putExtra("ContractNo", freights.get(position).contractNo);
            intent.putExtra("FromCity", freights.get(position).fromCity);
            intent.putExtra("ToCity", freights.get(position).toCity);
            intent.putExtra("ApplicableFromDate", freights.get(position).applicableFromDate);
            intent.putExtra("ApplicableToDate", freights.get(position).applicableToDate);
            intent.putExtra("TruckTypeName", freights.get(position).truckTypeName);
            intent.putExtra("WeightName", freights.get(position).weightName);
            intent.putExtra("MaterialName", freights.get(position).materialName);
            intent.putExtra("Remark", freights.get(position).remark);
            intent.putExtra("transporterNames", freights.get(position).transporterNames);
            intent.putExtra("transporterIds", freights.get(position).transporterIds);
            intent.putExtra("IsActive", freights.get(position).isActive);
            startActivity(intent);
        }

        /**
         * Passes only the row's Id; ViewPreferredTransporter has to look everything else up
         * itself.
         */
        private void openPreferredTransporter(int position, View view){
            Intent intent = new Intent(activity, ViewPreferredTransporter.class);
            intent.putExtra("Id", freights.get(position).id);
            startActivity(intent);
        }

        /**
         * Finds each child view once per inflated row, so binding only sets text and listeners.
         */
        class FreightViewHolder extends RecyclerView.ViewHolder{
            TextView contractNoView, sourceView, destinationView, applicableFromView, applicableToView, statusView, remarkView, addedDtView;
            Button viewDetailsButton, viewPrefTransButton, editButton, deleteButton;
            RelativeLayout cardLayout;

            public FreightViewHolder(View itemView) {
                super(itemView);
                contractNoView = itemView.findViewById(R.id.contractNo);
                sourceView = itemView.findViewById(R.id.source);
                destinationView = itemView.findViewById(R.id.destination);
                applicableFromView = itemView.findViewById(R.id.applicableFrom);
                applicableToView = itemView.findViewById(R.id.applicableTo);
                statusView = itemView.findViewById(R.id.status);
                remarkView = itemView.findViewById(R.id.remark);
                addedDtView = itemView.findViewById(R.id.addedDt);
                viewDetailsButton = itemView.findViewById(R.id.viewDetails);
                viewPrefTransButton = itemView.findViewById(R.id.viewPrefTrans);
                editButton = itemView.findViewById(R.id.btnEdit);
                deleteButton = itemView.findViewById(R.id.btnDelete);
                cardLayout = itemView.findViewById(R.id.card);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // The cast holds because onCreateViewHolder only ever creates FreightViewHolder.
            FreightViewHolder viewHolder = (FreightViewHolder)holder;

            // A non-empty contract number is shown as it is, and an empty one shows NA; the field
            // must not be null, since equals is called on it.
            if(!freights.get(position).contractNo.equals("") && !freights.get(position).contractNo.isEmpty() && freights.get(position).contractNo.length() != 0) {
                viewHolder.contractNoView.setText(freights.get(position).contractNo);
            }else{
                viewHolder.contractNoView.setText("NA");
            }
            viewHolder.sourceView.setText(freights.get(position).fromCity);
            viewHolder.destinationView.setText(freights.get(position).toCity);
            // Shows the text before the last "T", so a value shaped like yyyy-MM-ddTHH:mm:ss shows
            // just yyyy-MM-dd. The value must contain a "T", because lastIndexOf would return -1
            // and substring would throw.
            viewHolder.applicableFromView.setText( freights.get(position).applicableFromDate.substring(0, freights.get(position).applicableFromDate.lastIndexOf("T")));

            // The to-date is checked for a "T" first, so a value without one shows NA.
            if(freights.get(position).applicableToDate.contains("T")) {
                viewHolder.applicableToView.setText(freights.get(position).applicableToDate.substring(0, freights.get(position).applicableToDate.lastIndexOf("T")));
            }else{
                viewHolder.applicableToView.setText("NA");
            }
            // Same NA rule as the contract number, applied to the remark.
            if(!freights.get(position).remark.equals("") && !freights.get(position).remark.isEmpty() && freights.get(position).remark.length() != 0) {
                viewHolder.remarkView.setText(freights.get(position).remark);
            }else{
                viewHolder.remarkView.setText("NA");
            }
            // Same cut at the last "T" as the from-date, with the same need for a "T" in the
            // value.
            viewHolder.addedDtView.setText(freights.get(position).addedDate.substring(0, freights.get(position).addedDate.lastIndexOf("T")));
            // IsActive from the reply chooses between the two status labels.
            if(freights.get(position).isActive) {
                viewHolder.statusView.setText("Active");
            } else {
                viewHolder.statusView.setText("In-Active");
            }

            // The lambdas capture the bound position and are set again on every bind, so a
            // recycled card acts on the row it currently shows.
            viewHolder.viewDetailsButton.setOnClickListener(v -> openViewDetails(position, v));
            viewHolder.viewPrefTransButton.setOnClickListener(v -> openPreferredTransporter(position, v));
            viewHolder.editButton.setOnClickListener(v -> openEditFreight(position, v));
            // Asks for confirmation in a title-less custom dialog before calling the remove
            // endpoint.
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Dialog dialog = new Dialog(activity);
                    // requestWindowFeature has to come before setContentView, or the window
                    // throws.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView header = dialog.findViewById(R.id.header);
                    header.setText(getString(R.string.delete_freight));
                    TextView dialogInfo = dialog.findViewById(R.id.dialog_info);
                    dialogInfo.setText(getString(R.string.are_you_sure_delete_this_freight));
                    Button dialogOk = dialog.findViewById(R.id.dialog_ok);
                    // OK starts the delete and closes the dialog; Cancel only closes it.
                    dialogOk.setOnClickListener(v12 -> confirmDelete(dialog, v12));
                    Button dialogCancel = dialog.findViewById(R.id.dialog_cancel);
                    dialogCancel.setOnClickListener(v1 -> cancelDelete(dialog, v1));
                    dialog.show();
                }

                private static void cancelDelete(Dialog dialog, View v1) {
                    dialog.cancel();
                }

                // deleteFreight only enqueues the request, so the dialog closes at once and the
                // result arrives later in the callbacks below.
                private void confirmDelete(Dialog dialog, View v12) {
                    deleteFreight();
                    dialog.cancel();
                }

                // Reads the row id at the captured position each time it runs, including each
                // retry, and posts it with two values read from getLoginId.
                private void deleteFreight() {
                    String _token = AppUtil.prefs.getLoginId();
                    String _loginId = AppUtil.prefs.getLoginId();
                    String _Id = freights.get(position).id;
                    JsonObject request = new ApiRequestBuilder().buildTruckTypeFreightRequest(_token, _loginId, _Id);
                    Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.removeTruckTypeFreight, request);
                    call.enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable throwable) {
                            // In these alerts the positive (OK) button ends the task, while the
                            // negative (Cancel) button retries the delete and dismisses the alert.
                            if (throwable instanceof SocketTimeoutException) {
                                AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
                                dialog.setTitle("Connection Timeout");
                                dialog.setMessage(getString(R.string.error_msg));
                                dialog.setPositiveButton(getString(R.string.ok));
                                dialog.setNegativeButton(getString(R.string.cancel));
                                dialog.setCancelable(true);
                                dialog.setOnPositiveClick(s -> activity.finishAffinity());
                                dialog.setOnNegativeClick(s -> {
                                    deleteFreight();
                                    dialog.dismiss();
                                });
                                dialog.show();
                            } else if (throwable instanceof com.android.volley.NoConnectionError) {
                                AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
                                dialog.setTitle("Check your internet connection");
                                dialog.setMessage(getString(R.string.internet_error_msg));
                                dialog.setPositiveButton(getString(R.string.ok));
                                dialog.setNegativeButton(getString(R.string.cancel));
                                dialog.setCancelable(true);
                                dialog.setOnPositiveClick(s -> activity.finishAffinity());
                                dialog.setOnNegativeClick(s -> {
                                    deleteFreight();
                                    dialog.dismiss();
                                });
                                dialog.show();
                            } else if (throwable instanceof IOException) {
                                AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
                                dialog.setTitle("Check your internet connection");
                                dialog.setMessage(getString(R.string.internet_error_msg));
                                dialog.setPositiveButton(getString(R.string.ok));
                                dialog.setNegativeButton(getString(R.string.cancel));
                                dialog.setCancelable(true);
                                dialog.setOnPositiveClick(s -> activity.finishAffinity());
                                dialog.setOnNegativeClick(s -> {
                                    deleteFreight();
                                    dialog.dismiss();
                                });
                                dialog.show();
                            } else if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                                AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
                                dialog.setTitle("Network Error : " + throwable.getLocalizedMessage());
                                dialog.setMessage(getString(R.string.error_msg));
                                dialog.setPositiveButton(getString(R.string.ok));
                                dialog.setNegativeButton(getString(R.string.cancel));
                                dialog.setCancelable(true);
                                dialog.setOnPositiveClick(s -> activity.finishAffinity());
                                dialog.setOnNegativeClick(s -> {
                                    deleteFreight();
                                    dialog.dismiss();
                                });
                                dialog.show();
                            }
                        }

                        @Override
                        public void onResponse(Call<JsonObject> call , Response<JsonObject> response) {

                            JsonObject body = response.body();
                            // Only 200 is parsed; any other code shows the reason phrase and code,
                            // with the same OK-ends, Cancel-retries buttons.
                            if (response.code() == 200) {
                                try {
                                    JSONObject object = new ApiRequestBuilder().decryptResponse(body);
                                    if (object.getBoolean("IsValid")) {

                                        // This reply is checked for IsValid and IsAuthorisedUser
                                        // only; an unauthorised user is logged out and the task is
                                        // closed.
                                        boolean isAuthorisedUser = object.getBoolean("IsAuthorisedUser");

                                        if (isAuthorisedUser) {

                                            // IsSaved true shows the message and calls onRefresh,
                                            // which clears the shared list and fetches again, so
                                            // the list is rebuilt from a fresh search.
                                            if (object.getBoolean("IsSaved")) {
                                                Toast.makeText(activity, object.getString("Message"), Toast.LENGTH_LONG).show();
                                                ManageFreight.this.onRefresh();
                                            } else {
                                                // IsSaved false only shows the server's message; the
                                                // row stays in the list.
                                                Toast.makeText(activity, object.getString("Message"), Toast.LENGTH_LONG).show();
                                            }
                                        } else {

                                            AppUtil.logoutUser(activity);
                                            Toast.makeText(activity, object.getString("Message"), Toast.LENGTH_SHORT).show();
                                            activity.finishAffinity();
                                        }
                                    } else {
                                        Toast.makeText(activity, object.getString("Message"), Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                AlertDialogBuilder dialog = new AlertDialogBuilder(activity, 1);
                                dialog.setTitle(response.message() + " - " + response.code());
                                dialog.setMessage(getString(R.string.error_msg));
                                dialog.setPositiveButton(getString(R.string.ok));
                                dialog.setNegativeButton(getString(R.string.cancel));
                                dialog.setCancelable(true);
                                dialog.setOnPositiveClick(s -> activity.finishAffinity());
                                dialog.setOnNegativeClick(s -> {
                                    deleteFreight();
                                    dialog.dismiss();
                                });
                                dialog.show();
                            }
                        }
                    });
                }
            });
        }

        /**
         * Sends the same extras as openViewDetails plus both city ids, FreightFor and Freight, so
         * EditFreight can fill its fields without another request.
         */
        private void openEditFreight(int position, View v){

            Intent intent = new Intent(activity, EditFreight.class);
            intent.putExtra("Id", freights.get(position).id);
            intent.putExtra("ContractNo", freights.get(position).contractNo);
            intent.putExtra("FromCity", freights.get(position).fromCity);
            intent.putExtra("FromCityId", freights.get(position).fromCityId);
            intent.putExtra("ToCity", freights.get(position).toCity);
            intent.putExtra("ToCityId", freights.get(position).toCityId);
            intent.putExtra("ApplicableFromDate", freights.get(position).applicableFromDate);
            intent.putExtra("ApplicableToDate", freights.get(position).applicableToDate);
            intent.putExtra("TruckTypeName", freights.get(position).truckTypeName);
            intent.putExtra("WeightName", freights.get(position).weightName);
            intent.putExtra("MaterialName", freights.get(position).materialName);
            intent.putExtra("Remark", freights.get(position).remark);
            intent.putExtra("transporterNames", freights.get(position).transporterNames);
            intent.putExtra("transporterIds", freights.get(position).transporterIds);
            intent.putExtra("IsActive", freights.get(position).isActive);
            intent.putExtra("FreightFor", freights.get(position).freightFor);
            intent.putExtra("Freight", freights.get(position).freight);
            startActivity(intent);
        }

        @Override
        public int getItemCount() {
            // Reads the shared list, so its size follows freightList directly.
            return freights.size();
        }
    }

    /**
     * Starts AddFreight without extras; when it returns, the list is not reloaded because of
     * hasLoadedOnce.
     */
    private void openAddFreight(View view) {
        Intent intent = new Intent(activity, AddFreight.class);
        startActivity(intent);
    }
    /**
     * An inner class, so it reads and writes the fragment's filter fields directly, while its own
     * fields only hold views. onCreate binds the views, restores earlier choices and starts four
     * lookups whose responses fill the spinners; Search validates and reloads, and Clear resets
     * and reloads.
     */
    private class FilterDialog extends Dialog {
        MaterialAutoCompleteTextView fromCityInput;
        MaterialAutoCompleteTextView toCityInput;
        MaterialEditText freightInput;
        MaterialEditText contractNoInput;
        Button searchButton, cancelButton;
        Spinner materialSpinner, packageSpinner, fromCitySpinner, materialTypeSpinner, freightTypeSpinner, freightForSpinner;
        Context context;
        public FilterDialog(Context context) {
            super(context);
            this.context = context;
        }
        /**
         * Fills materialSpinner with the truck type names from loadTruckTypes and reselects
         * packagePosition; position 0 is the placeholder and is already selected by default, so it
         * is not set again.
         */
        private void setupMaterialSpinner() {
            ArrayAdapter<String> ownerAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, destinationNames);
            materialSpinner.setAdapter(ownerAdapter);
            if (packagePosition != 0) {
                materialSpinner.setSelection(packagePosition);
            }
        }
        /**
         * Fills fromCitySpinner with the weight names from loadWeights and reselects
         * fromCityPosition when it is non-zero.
         */
        private void setupFromCitySpinner() {
            ArrayAdapter<String> ownerAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, cityNamesList);
            fromCitySpinner.setAdapter(ownerAdapter);
            if (fromCityPosition != 0) {
                fromCitySpinner.setSelection(fromCityPosition);
            }
        }
        /**
         * Fills packageSpinner with the transporter names from loadTransporters and reselects
         * ownerId when it is non-zero.
         */
        private void setupPackageSpinner() {
            ArrayAdapter<String> ownerAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, contractNumbers);
            packageSpinner.setAdapter(ownerAdapter);
            if (ownerId != 0) {
                packageSpinner.setSelection(ownerId);
            }
        }
        // A city typed in but not picked from the suggestions has no id and is rejected.
        private void validateCities() {
            // Clears old errors first, so a field that was fixed since the last attempt stops
            // showing one.
            fromCityInput.setError(null);
            toCityInput.setError(null);
            boolean cancel = false;
            View focusView = null;
            // fCity holds the destination field's text and toCity holds the source field's text.
            // Picking a suggestion sets the matching id, so text with a zero id was typed by hand.
            // For example, a typed destination with pageIndex 0 gets invalid_city, and the dialog
            // stays open.
            String fCity = toCityInput.getText().toString();
            String toCity = fromCityInput.getText().toString();
            if (!TextUtils.isEmpty(fCity) && pageIndex == 0) {
                toCityInput.setError(getString(R.string.invalid_city));
                focusView = toCityInput;
                cancel = true;
            } else if (TextUtils.isEmpty(fCity)) {
                // An emptied field drops the city picked in an earlier search.
                pageIndex = 0;
            }
            // Same rule for the source field, checked against pageSize; an empty source field
            // resets pageSize to 0.
            if (!TextUtils.isEmpty(toCity) && pageSize == 0) {
                fromCityInput.setError(getString(R.string.invalid_city));
                focusView = fromCityInput;
                cancel = true;
            } else if (TextUtils.isEmpty(toCity)) {
                pageSize = 0;
            }
            // focusView is set whenever cancel is true, so requestFocus always has a target; when
            // both fields fail, the source field, checked last, receives focus.
            if (cancel) {
                focusView.requestFocus();
            } else {
                // The reload starts before the dialog closes; onSearchClicked has already cleared
                // the list, so the new rows do not append to old ones.
                loadFreightData();
                dismiss();
            }
        }
        /**
         * Loads the materials for materialTypeSpinner behind a non-cancelable progress dialog,
         * which is created on the first call and reused by later calls and retries.
         */
        private void fetchMaterials() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            // requireActivity throws IllegalStateException if the fragment is no longer attached;
            // while the activity is finishing, the progress dialog is not shown.
            if(!requireActivity().isFinishing())
                progressDialog.show();
            String userId = AppUtil.prefs.getLoginId();
            String authToken = AppUtil.prefs.getLastLoginTime();
            ApiClient apiProvider = ApiClient.getProvider();
            JsonObject jsonObject = new ApiRequestBuilder().buildLoadTypeRequest(userId, authToken, false);
            ApiService apiService = apiProvider.create(ApiService.class);
            Call<JsonObject> apiCall = apiService.post(ConfigForAPIURL.materials, jsonObject);
            apiCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Both callbacks dismiss the progress dialog first, so it closes whatever the
                    // outcome.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    JsonObject requestJsonObject = response.body();
                    int responseCode = response.code();
                    if (responseCode == 200) {
                        try {
                            JSONObject object = new ApiRequestBuilder().decryptResponse(requestJsonObject);
                            if (object.getBoolean("IsValid")) {
                                boolean isValid = object.getBoolean("IsAuthorisedUser");
                                if (isValid) {
                                    JSONArray rowlogdata = new JSONArray(object.getString("Materials"));
                                    // New lists are assigned rather than cleared, then the spinner
                                    // adapter is built over them. The select_material placeholder
                                    // with id "0" sits at position 0, so choosing it sets
                                    // fromCityId to 0.
                                    cityNames = new ArrayList<>();
                                    cityIds = new ArrayList<>();
                                    cityNames.add(getString(R.string.select_material));
                                    cityIds.add("0");
                                    for (int i1 = 0; i1 < rowlogdata.length(); i1++) {
                                        JSONObject object1 = rowlogdata.getJSONObject(i1);
                                        cityNames.add(object1.getString("Name"));
                                        cityIds.add(object1.getString("Id"));
                                    }
                                    // Reselection of materialTypeIndex happens only now, once the
                                    // entries exist.
                                    setupMaterialTypeSpinner();
                                } else {
                                    // An unauthorised user is logged out, shown the message, and
                                    // every activity in the task is closed.
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, object.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                Toast.makeText(activity, object.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // For a non-200 code, OK fetches the materials again and Cancel ends the
                        // task.
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitleText(response.message() + " - " + responseCode);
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
                                fetchMaterials();
                                alert.close();
                            }
                        });
                        alert.show();
                    }
                }
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    // Same failure order as the search: timeout, then the connection error types,
                    // then cancellation, then anything else, each with a retry of fetchMaterials
                    // on OK.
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
                                fetchMaterials();
                                alert.close();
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
                                fetchMaterials();
                                alert.close();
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
                                fetchMaterials();
                                alert.close();
                            }
                        });
                        alert.show();
                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitleText("Network Error : "+t.getLocalizedMessage());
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
                                fetchMaterials();
                                alert.close();
                            }
                        });
                        alert.show();
                    }
                }
            });
        }
        Context c;

        /**
         * Fills the preferred transporter lists without a progress dialog; its retries call it
         * again from the alerts.
         */
        private void loadTransporters() {
            String loginId = AppUtil.prefs.getLoginId();
            String session = AppUtil.prefs.getLastLoginTime();
            ApiClient apiRetrofitPrivate = ApiClient.getClient();
            JsonObject params2 = new ApiRequestBuilder().buildProfileCheckRequest(loginId, session);
            apiRetrofitPrivate.create(ApiService.class).post(
                    ConfigForAPIURL.allAssignTransporterByLoginId, params2
            ).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    JsonObject data = response.body();
                    int code = response.code();
                    if (code == 200) {
                        try {
                            // The lists are replaced before decryption, so an IsValid false reply
                            // leaves them empty, and packageSpinner keeps whatever adapter it had.
                            contractNumbers = new ArrayList<>();
                            transporterIds = new ArrayList<>();
                            JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(data);
                            if (jsonObject.getBoolean("IsValid")) {
                                if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                    // The select_pref_transporter placeholder with id "0" sits
                                    // first, so the default selection sets freightRateFor to 0.
                                    JSONArray array = new JSONArray(jsonObject.getString("AllTransporterData"));
                                    contractNumbers.add(getString(R.string.select_pref_transporter));
                                    transporterIds.add("0");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);
                                        contractNumbers.add(object.getString("Name"));
                                        transporterIds.add(object.getString("Id"));
                                    }
                                    // The adapter is built only after both lists are complete, so
                                    // positions in the spinner line up with transporterIds.
                                    setupPackageSpinner();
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
                        // For a non-200 code, OK reloads the transporters and Cancel ends the
                        // task.
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitleText(response.message() + " - " + response.code());
                        alert.setContentText(getString(R.string.error_msg));
                        alert.setConfirmText(getString(R.string.ok));
                        alert.setCancelText(getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadTransporters();
                                alert.dismissAlert();
                            }
                        });
                        alert.show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Timeout, connection errors, cancellation and other failures are told apart
                    // as in the other lookups, each retrying loadTransporters on OK.
                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitleText("Connection Timeout");
                        alert.setContentText(getString(R.string.error_msg));
                        alert.setConfirmText(getString(R.string.ok));
                        alert.setCancelText(getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadTransporters();
                                alert.dismissAlert();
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
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadTransporters();
                                alert.dismissAlert();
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
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadTransporters();
                                alert.dismissAlert();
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
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadTransporters();
                                alert.dismissAlert();
                            }
                        });
                        alert.show();
                    }
                }
            });
        }

        /**
         * Fills the truck type lists shown by materialSpinner from the TruckTypes array.
         */
        private void loadTruckTypes() {
            String loginId = AppUtil.prefs.getLoginId();
            String session = AppUtil.prefs.getLastLoginTime();
            ApiClient apiRetrofitPrivate = ApiClient.getClient();
            JsonObject params2 = new ApiRequestBuilder().buildBasicInfoRequestById(loginId, session);
            apiRetrofitPrivate.create(ApiService.class).post(
                    ConfigForAPIURL.truckTypes, params2
            ).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    JsonObject data = response.body();
                    int code = response.code();
                    if (code == 200) {
                        try {
                            JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(data);
                            if (jsonObject.getBoolean("IsValid")) {
                                if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                    // Both lists are replaced only after IsValid and
                                    // IsAuthorisedUser pass, so a rejected reply keeps the
                                    // previous entries.
                                    destinationNames = new ArrayList<>();
                                    truckTypeIds = new ArrayList<>();
                                    JSONArray array = new JSONArray(jsonObject.getString("TruckTypes"));
                                    destinationNames.add(getString(R.string.select_truck_type));
                                    truckTypeIds.add("0");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);
                                        destinationNames.add(object.getString("Name"));
                                        truckTypeIds.add(object.getString("Id"));
                                    }
                                    // Built after the loop so that positions in materialSpinner
                                    // match truckTypeIds.
                                    setupMaterialSpinner();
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
                        // For a non-200 code, OK retries loadTruckTypes and Cancel ends the task.
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitleText(response.message() + " - " + response.code());
                        alert.setContentText(getString(R.string.error_msg));
                        alert.setConfirmText(getString(R.string.ok));
                        alert.setCancelText(getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadTruckTypes();
                                alert.dismissAlert();
                            }
                        });
                        alert.show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Same failure order and alerts as the other lookups, retrying loadTruckTypes
                    // on OK.
                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitleText("Connection Timeout");
                        alert.setContentText(getString(R.string.error_msg));
                        alert.setConfirmText(getString(R.string.ok));
                        alert.setCancelText(getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadTruckTypes();
                                alert.dismissAlert();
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
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadTruckTypes();
                                alert.dismissAlert();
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
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadTruckTypes();
                                alert.dismissAlert();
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
                            public void onClick(AlertDialogBuilder alertDialog) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                loadTruckTypes();
                                alert.dismissAlert();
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
            // requestWindowFeature must come before setContentView, or the window throws.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.manage_freight_filter);


            // Shows the last searched contract number; after a clear contractNo is null and the
            // field stays empty.
            contractNoInput = findViewById(R.id.contractNo);
            if (contractNo != null)
                contractNoInput.setText(contractNo);

            freightInput = findViewById(R.id.freight);

            freightTypeSpinner = findViewById(R.id.statusSpinner);
            // statusFilter is stored as a position minus one, so adding one restores the
            // selection: -1 selects position 0, and 1 selects position 2.
            freightTypeSpinner.setSelection(statusFilter+1);

            fromCityInput = findViewById(R.id.sourceCity);
            // The source text is restored only while a source id is held, so typed text that was
            // never picked is not shown again.
            if(pageSize != 0){
                fromCityInput.setText(fromCity);
            }
            fromCityInput.setThreshold(0);
            // One adapter over cityNames2 serves both city fields.
            ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_expandable_list_item_1, cityNames2);
            fromCityInput.setAdapter(cityAdapter);
            // Picking a suggestion records its id through onSourceCitySelected; typed text alone
            // sets no id.
            fromCityInput.setOnItemClickListener((parent, view, position, id) -> onSourceCitySelected(parent, view, position, id));

            toCityInput = findViewById(R.id.destinationCity);
            // The destination text is restored only while a destination id is held.
            if(pageIndex != 0){
                toCityInput.setText(destinationCityName);
            }
            toCityInput.setThreshold(0);
            toCityInput.setAdapter(cityAdapter);
            toCityInput.setOnItemClickListener((parent, view, position, id) -> onDestinationCitySelected(parent, view, position, id));
            // Receives the shared name list, the id list and both fields; the pickers rely on the
            // two lists staying index-aligned.
            AppUtil.loadDistricts(activity, cityNames2, selectedIds, fromCityInput, toCityInput);

            // The spinner fields map to these layout views: materialTypeSpinner shows materials,
            // materialSpinner truck types, packageSpinner preferred transporters, and
            // fromCitySpinner weights.
            materialTypeSpinner = findViewById(R.id.materialTypeSpinner);
            materialSpinner = findViewById(R.id.truckTypeSpinner);
            packageSpinner = findViewById(R.id.preferredTransporterSpinner);
            fromCitySpinner = findViewById(R.id.weightSpinner);
            freightForSpinner = findViewById(R.id.freightFor);

            // The four lookups run concurrently, and each builds its spinner adapter when its
            // reply arrives, in any order. The listeners set below are already in place by then,
            // since the callbacks run on the main thread only after onCreate returns.
            fetchMaterials();
            loadWeights();
            loadTruckTypes();
            loadTransporters();
            // Before its adapter exists the spinner reports no selection; once the adapter is set,
            // the reported position indexes the list it was built from.
            materialTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Parses the id at the chosen position; cityIds is the list the adapter was
                    // built from, because fetchMaterials replaces it before calling
                    // setupMaterialTypeSpinner. The placeholder "0" gives 0, and every id has to
                    // be a numeric string, or parseInt throws NumberFormatException.
                    int index = Integer.parseInt(cityIds.get(position));
                    fromCityId = index;
                    materialTypeIndex = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // The weight spinner's selection becomes dropIndex and fromCityPosition.
            fromCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Parses the weight id from fromCityNames at the same position; placeholder
                    // position 0 gives 0.
                    int index = Integer.parseInt(fromCityNames.get(position));
                    dropIndex = index;
                    fromCityPosition = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // The truck type spinner's selection becomes materialId and packagePosition.
            materialSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Parses the truck type id at the same position in truckTypeIds; placeholder
                    // position 0 gives 0.
                    materialId = Integer.parseInt(truckTypeIds.get(position));
                    packagePosition = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // The transporter spinner's selection becomes freightRateFor and ownerId.
            packageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Parses the transporter id at the same position in transporterIds;
                    // placeholder position 0 gives 0.
                    freightRateFor = Integer.parseInt(transporterIds.get(position));
                    ownerId = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Search validates the city fields and reloads; Clear resets the filters, reloads and
            // closes.
            searchButton = findViewById(R.id.btnSearch);
            cancelButton = findViewById(R.id.btnClear);
            searchButton.setOnClickListener(view -> onSearchClicked(view));

            cancelButton.setOnClickListener(view -> onClearClicked(view));

            // The date fields are assigned to the static fields here, which is what the picker
            // fragments write into.
            applicableForField = findViewById(R.id.applicableFrom);
            // The picker opens on finger lift; returning false leaves the touch unconsumed, so the
            // EditText still handles it.
            applicableForField.setOnTouchListener((v, event) -> onApplicableFromTouched(v, event));
            applicableToField = findViewById(R.id.applicableTo);
            applicableToField.setOnTouchListener((v, event) -> onApplicableToTouched(v, event));
        }

        /**
         * Loads the weights for fromCitySpinner; like the other lookups, it fires once per dialog
         * creation.
         */
        private void loadWeights(){
            ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
            JsonObject jsonObject = requestBuilder.buildLoadTypeUpdateRequest(AppUtil.prefs.getLoginId(),
                    AppUtil.prefs.getLastLoginTime(), false);
            Retrofit retrofit = ApiClient.getRetrofit();
            ApiService apiService = retrofit.create(ApiService.class);
            Call<JsonObject> apiCall = apiService.getWeights(ConfigForAPIURL.weights, jsonObject);
            apiCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    JsonObject jsonObject1 = response.body();
                    if (response.code() == 200) {
                        try {
                            JSONObject decryptedFetchTripsData = new ApiRequestBuilder().decryptResponse(jsonObject1);
                            if (decryptedFetchTripsData.getBoolean("IsValid")) {
                                boolean isAuthUser = decryptedFetchTripsData.getBoolean("IsAuthorisedUser");
                                if (isAuthUser) {
                                    // The select_weight placeholder with id "0" is added first,
                                    // and then each weight's name and id at matching positions.
                                    JSONArray weights = new JSONArray(decryptedFetchTripsData.getString("Weights"));
                                    cityNamesList = new ArrayList<>();
                                    fromCityNames = new ArrayList<>();
                                    cityNamesList.add(getString(R.string.select_weight));
                                    fromCityNames.add("0");
                                    for (int i = 0; i < weights.length(); i++) {
                                        JSONObject object = weights.getJSONObject(i);
                                        cityNamesList.add(object.getString("Name"));
                                        fromCityNames.add(object.getString("Id"));
                                    }
                                    // Built once both lists are complete, so positions in
                                    // fromCitySpinner line up with fromCityNames.
                                    setupFromCitySpinner();
                                } else {
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, decryptedFetchTripsData.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                Toast.makeText(activity, decryptedFetchTripsData.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // For a non-200 code, the positive (OK) button ends the task and the
                        // negative (Cancel) button retries loadWeights.
                        AlertDialogBuilder alertBuilder = new AlertDialogBuilder(activity, 1);
                        alertBuilder.setTitle(response.message() + " - " + response.code());
                        alertBuilder.setMessage(getString(R.string.error_msg));
                        alertBuilder.setPositiveButton(getString(R.string.ok));
                        alertBuilder.setNegativeButton(getString(R.string.cancel));
                        alertBuilder.setCancelable(true);
                        // OK ends every activity in the task.
                        alertBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder listener) {
                                activity.finishAffinity();
                            }
                        });
                        // Cancel retries the weight lookup and dismisses this alert.
                        alertBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder listener) {
                                loadWeights();
                                alertBuilder.dismiss();
                            }
                        });
                        alertBuilder.show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable throwable) {
                    // Same failure order as the other lookups; in these alerts OK ends the task
                    // and Cancel retries.
                    if (throwable instanceof SocketTimeoutException) {
                        AlertDialogBuilder alertBuilder = new AlertDialogBuilder(activity, 1);
                        alertBuilder.setTitle("Connection Timeout");
                        alertBuilder.setMessage(getString(R.string.error_msg));
                        alertBuilder.setPositiveButton(getString(R.string.ok));
                        alertBuilder.setNegativeButton(getString(R.string.cancel));
                        alertBuilder.setCancelable(true);
                        alertBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder listener) {
                                activity.finishAffinity();
                            }
                        });
                        alertBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder listener) {
                                loadWeights();
                                alertBuilder.dismiss();
                            }
                        });
                        alertBuilder.show();
                    } else if (throwable instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder alertBuilder = new AlertDialogBuilder(activity, 1);
                        alertBuilder.setTitle("Check your internet connection");
                        alertBuilder.setMessage(getString(R.string.internet_error_msg));
                        alertBuilder.setPositiveButton(getString(R.string.ok));
                        alertBuilder.setNegativeButton(getString(R.string.cancel));
                        alertBuilder.setCancelable(true);
                        alertBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder listener) {
                                activity.finishAffinity();
                            }
                        });
                        alertBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder listener) {
                                loadWeights();
                                alertBuilder.dismiss();
                            }
                        });
                        alertBuilder.show();
                    } else if (throwable instanceof IOException) {
                        AlertDialogBuilder alertBuilder = new AlertDialogBuilder(activity, 1);
                        alertBuilder.setTitle("Check your internet connection");
                        alertBuilder.setMessage(getString(R.string.internet_error_msg));
                        alertBuilder.setPositiveButton(getString(R.string.ok));
                        alertBuilder.setNegativeButton(getString(R.string.cancel));
                        alertBuilder.setCancelable(true);
                        alertBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder listener) {
                                activity.finishAffinity();
                            }
                        });
                        alertBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder listener) {
                                loadWeights();
                                alertBuilder.dismiss();
                            }
                        });
                        alertBuilder.show();
                    } else if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        //Generic error handling
                        System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                        AlertDialogBuilder alertBuilder = new AlertDialogBuilder(activity, 1);
                        alertBuilder.setTitle("Network Error : " + throwable.getLocalizedMessage());
                        alertBuilder.setMessage(getString(R.string.error_msg));
                        alertBuilder.setPositiveButton(getString(R.string.ok));
                        alertBuilder.setNegativeButton(getString(R.string.cancel));
                        alertBuilder.setCancelable(true);
                        alertBuilder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder listener) {
                                activity.finishAffinity();
                            }
                        });
                        alertBuilder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder listener) {
                                loadWeights();
                                alertBuilder.dismiss();
                            }
                        });
                        alertBuilder.show();
                    }
                }
            });
        }

        /**
         * Maps the picked name back to its id through its index in cityNames2, because position
         * counts only the filtered suggestions, not the full list. If a name occurs twice, indexOf
         * returns the first match, and that match's id is used.
         */
        private void onSourceCitySelected(AdapterView<?> parent, View view, int position, long id) {
            pageSize = selectedIds.get(cityNames2.indexOf((String) parent.getItemAtPosition(position)));
            fromCity = fromCityInput.getText().toString();
        }

        /**
         * Same lookup for the destination field, storing the id in pageIndex and the shown text in
         * destinationCityName.
         */
        private void onDestinationCitySelected(AdapterView<?> parent, View view, int position, long id) {
            pageIndex = selectedIds.get(cityNames2.indexOf((String) parent.getItemAtPosition(position)));
            destinationCityName = toCityInput.getText().toString();
        }

        /**
         * Reads the contract number and both spinner positions into the fragment fields and clears
         * the list, then leaves the reload and dismiss to validateCities, which keeps the dialog
         * open when a city is rejected.
         */
        private void onSearchClicked(View view) {
            Editable contractText = contractNoInput.getText();
            // Throws NullPointerException if the field returns no Editable, before any filter
            // field is changed.
            Objects.requireNonNull(contractText);
            contractNo = contractText.toString().trim();

            // Position 0 of the status spinner gives -1, and position 2 gives 1.
            statusFilter = freightTypeSpinner.getSelectedItemPosition()-1;

            // Same position-minus-one rule for freightForSpinner, stored in contractId.
            contractId = freightForSpinner.getSelectedItemPosition()-1;

            // The list is emptied before validation, so when a city is rejected the list behind
            // the dialog stays empty until a later search succeeds.
            if (freightList.size() != 0){
                freightList.clear();
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            // Either reloads and dismisses the dialog, or shows the city error and keeps it open.
            validateCities();
        }

        /**
         * Resets the filter fields to their defaults (empty text and null, 0, or -1 for the two
         * position-minus-one fields), empties the list, reloads without filters and closes the
         * dialog.
         */
        private void onClearClicked(View view) {
            contractNo = null;

            fromCityInput.setText("");
            fromCity = null;
            toCityInput.setText("");
            destinationCityName = null;
            pageSize = 0;
            pageIndex = 0;
            dropIndex = 0;
            fromCityId = 0;
            materialId = 0;
            fromCityPosition = 0;
            materialTypeIndex = 0;
            packagePosition = 0;
            // Both the shown dates and the static values sent to the server are reset.
            applicableForField.setText("");
            applicableForDate = null;
            applicableToField.setText("");
            applicableToDate = null;

            // -1 is the default for the two position-minus-one fields, matching their
            // declarations.
            statusFilter = -1;
            contractId = -1;
            freightRateFor = 0;
            ownerId = 0;

            // Cleared before the reload because loadFreightData only appends.
            if (freightList.size() != 0){
                freightList.clear();
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            // The reload starts before dismiss, using the reset fields.
            loadFreightData();
            dismiss();
        }

        /**
         * Opens the from-date picker on finger lift only, so a single tap opens it once.
         */
        private boolean onApplicableFromTouched(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_UP) {
                showApplicableForPicker();
            }
            return false;
        }

        /**
         * Same as onApplicableFromTouched, for the to-date picker.
         */
        private boolean onApplicableToTouched(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_UP) {
                showApplicableToPicker();
            }
            return false;
        }

        /**
         * Fills materialTypeSpinner with the material names from fetchMaterials.
         */
        private void setupMaterialTypeSpinner() {
            ArrayAdapter<String> materialAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, cityNames);
            materialTypeSpinner.setAdapter(materialAdapter);
            // Position 0 is the placeholder and is already selected by default, so only a non-zero
            // earlier choice is reselected.
            if (materialTypeIndex != 0) {
                materialTypeSpinner.setSelection(materialTypeIndex);
            }
        }
    }
    String cityId = null;
}
