/*
 * Shows the logged-in user's truck documents in a pull-to-refresh list, with a filter dialog that
 * narrows them by vehicle number, document type, verification status, added date and verification
 * date. loadDocuments builds a request from the stored login and the current filter fields and
 * posts it with Retrofit. On a valid answer, each returned entry becomes a ShipmentData row shown
 * by DocumentAdapter. onResume, onRefresh and the dialog's Search and Clear buttons each empty the
 * list before reloading, and loadGeneration lets only the newest request's response fill it. The
 * static date picker fragments reach the dialog only through the static EditText fields and the
 * static query and text strings.
 */
package in.EvriVio.FreightIndia.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.broker.ShipmentData;
import app.session.PrefsManager;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import dialog.AlertDialogBuilder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageTruckDocuments extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    static {
        // Loads the native library named native-lib once, when the class is first initialised; if
        // it cannot be found, class loading fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    View rootView;
    /**
     * Taken from getActivity in onCreateView; dialogs, toasts, the adapter and finishAffinity all
     * use it rather than context.
     */
    Activity activity;
    /**
     * Set in onAttach and set back to null in onDetach.
     */
    Context context;

    Toolbar toolbar;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefresh;
    TextView noCount;
    FloatingActionButton filterButton;

    private RecyclerView recyclerView;
    private DocumentAdapter adapter;

    /**
     * Backing list shared by reference with DocumentAdapter, which stores this same list, so
     * clearing it here and calling notifyDataSetChanged empties the visible rows. It is filled
     * only in onResponse, which also creates recyclerView and adapter, so a non-empty list means
     * both are set.
     */
    List<ShipmentData> documents = new ArrayList<>();

    FilterDialog filterDialog;

    /**
     * Filter state sent with every request: vehicleNo stays null until Search joins the three
     * vehicle boxes, and the two indexes are spinner positions, reset to 0 by Clear.
     */
    String vehicleNo = null;
    Spinner docNameSpinner,verificationStatusSpinner;
    int docTypeIndex = 0, statusIndex = 0;
    /**
     * Static so the static date picker fragments can set them. Each Query string holds the picked
     * date as month, day and year separated by spaces for the request; each Text string holds it
     * as day/month/year for redisplay. They outlive this fragment instance until Clear sets them
     * back to null.
     */
    public static String verificationDateText, verificationDateQuery, addedDateText, addedDateQuery;

    /**
     * Guards onResume against starting a second load while one is pending. It is set back to false
     * once a 200 response has been handled, parsed or not.
     */
    boolean loading = false;
    /** Only the response of the most recently started load is applied to the list. */
    int loadGeneration = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.manage_truck_document, container, false);
        activity = getActivity();
        // Views are looked up and listeners wired only when AppUtil.setLocale returns true;
        // otherwise the inflated layout is returned unwired.
        if (AppUtil.setLocale(requireActivity())) {
            activity.setTitle(R.string.manage_truck_document);
            // Creates the shared PrefsManager when nothing has yet; loadDocuments reads the login
            // id and last login time from it.
            if (AppUtil.prefs == null) {
                AppUtil.prefs = new PrefsManager(activity);
            }
            noCount = rootView.findViewById(R.id.noCount);
            progressBar = rootView.findViewById(R.id.progress_bar);
            // The toolbar is looked up in the host activity's layout, not in this fragment's
            // rootView.
            toolbar = getActivity().findViewById(R.id.tool_bar);

            swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
            swipeRefresh.setOnRefreshListener(this);
            // Posted so the refresh indicator is switched on after the layout is attached;
            // showLoading also empties the list.
            swipeRefresh.post(this::showLoading);

            filterButton = rootView.findViewById(R.id.fab_filter);
            filterButton.setOnClickListener(this::showFilterDialog);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public void onResume() {
        // Skips the reload while one started here is still pending; the loading field comment says
        // when the flag drops.
        if (!loading) {
            loading = true;
            if (documents.size() != 0) {
                documents.clear();
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadDocuments();
        }
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // Unlike onResume, a pull always starts a new load even if one is pending; loadGeneration
        // then discards the older response.
        if (documents.size() != 0) {
            documents.clear();
            recyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        loadDocuments();
    }

    private void loadDocuments() {
        // Stops the pull indicator as soon as a load starts; each response path stops it again.
        swipeRefresh.setRefreshing(false);
        // Tags this call. If load 1 is still in flight when load 2 starts, loadGeneration becomes
        // 2, and load 1's onResponse compares 1 with 2 and returns without touching the list.
        final int generation = ++loadGeneration;
        // The request carries the login id and last login time from prefs plus all five filter
        // values, which are null or 0 when no filter has been chosen.
        JsonObject request = new ApiRequestBuilder().buildTruckDocumentRequest(AppUtil.prefs.getLoginId(), AppUtil.prefs.getLastLoginTime(), vehicleNo, addedDateQuery, verificationDateQuery, docTypeIndex, statusIndex);
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = apiService.post(ConfigForAPIURL.allFilteredDocumentsByLoginId, request);
        // enqueue runs the call off the main thread; Retrofit on Android delivers these callbacks
        // on the main thread, so they can update views directly.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable errorMsg) {
                swipeRefresh.setRefreshing(false);
                // SocketTimeoutException is itself an IOException, so it must be tested before the
                // generic IOException branch to get its own timeout title.
                if (errorMsg instanceof SocketTimeoutException) {
                    // Every alert in this method behaves the same way: OK calls finishAffinity on
                    // the activity, and Cancel starts loadDocuments again and then dismisses the
                    // alert.
                    AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitle("Connection Timeout");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveText(getString(R.string.ok));
                    alert.setNegativeText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialogBuilder) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialogBuilder) {
                            loadDocuments();
                            alert.dismissAlert();
                        }
                    });
                    alert.show();
                } else if (errorMsg instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitle("Check your internet connection");
                    alert.setMessage(getString(R.string.internet_error_msg));
                    alert.setPositiveText(getString(R.string.ok));
                    alert.setNegativeText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialogBuilder) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialogBuilder) {
                            loadDocuments();
                            alert.dismissAlert();
                        }
                    });
                    alert.show();
                } else if (errorMsg instanceof IOException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitle("Check your internet connection");
                    alert.setMessage(getString(R.string.internet_error_msg));
                    alert.setPositiveText(getString(R.string.ok));
                    alert.setNegativeText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialogBuilder) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialogBuilder) {
                            loadDocuments();
                            alert.dismissAlert();
                        }
                    });
                    alert.show();
                }
                else if (call.isCanceled()){
                    System.out.println("Call was cancelled forcefully");
                }
                else {
                    // Any other failure puts its localized message in the alert title.
                    System.out.println("Network Error :: " + errorMsg.getLocalizedMessage());
                    AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    alert.setTitle("Network Error : " + errorMsg.getLocalizedMessage());
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveText(getString(R.string.ok));
                    alert.setNegativeText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialogBuilder) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialogBuilder) {
                            loadDocuments();
                            alert.dismissAlert();
                        }
                    });
                    alert.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call,  Response<JsonObject> response) {
                if (generation != loadGeneration) {
                    return;
                }
                swipeRefresh.setRefreshing(false);
                JsonObject body = response.body();
                // Only a 200 is parsed; the body first goes through
                // ApiRequestBuilder.decryptResponse to become a JSONObject.
                if (response.code() == 200) {
                    try {
                        JSONObject responseObject = new ApiRequestBuilder().decryptResponse(body);
                        // IsValid false shows the server's Message as a long toast and leaves the
                        // list as it is; IsAuthorisedUser false logs the user out and finishes the
                        // activities.
                        if (responseObject.getBoolean("IsValid")) {
                            if (responseObject.getBoolean("IsAuthorisedUser")) {
                                // Documents arrives as a string that holds a JSON array, so it is
                                // parsed a second time.
                                JSONArray entries = new JSONArray(responseObject.getString("Documents"));
                                // noCount is visible only when the server returns zero entries.
                                if (entries.length() == 0) {
                                    noCount.setVisibility(View.VISIBLE);
                                } else {
                                    noCount.setVisibility(View.GONE);
                                }
                                for (int i = 0; i < entries.length(); i++) {
                                    JSONObject object = entries.getJSONObject(i);
                                    ShipmentData document = new ShipmentData();
                                    // getInt and getString throw JSONException when a key is
                                    // missing; that lands in the catch below, keeping the entries
                                    // added so far and dropping the rest.
                                    document.documentTypeId = object.getInt("DocumentTypeId");
                                    document.status = object.getInt("Status");
                                    document.vehicleNumber = object.getString("VehicleNumber");
                                    document.renewalDt = object.getString("RenewalDt");
                                    // A JSON null here comes back from getString as the text null,
                                    // which onBindViewHolder checks for.
                                    document.verifiedDt = object.getString("VerifiedDt");
                                    document.addedDt = object.getString("AddedDt");
                                    // Keeps what follows the last ~ and the one character after
                                    // it, appended to ConfigForAPIURL.liveUrlKey; for ~/docs/a.pdf
                                    // the appended part is docs/a.pdf. With no ~, lastIndexOf
                                    // gives -1 and only the first character is dropped.
                                    document.documentUrl = ConfigForAPIURL.liveUrlKey + object.getString("Path").substring(object.getString("Path").lastIndexOf("~") + 2);
                                    documents.add(document);
                                    recyclerView = rootView.findViewById(R.id.loadboardListView);
                                    adapter = new DocumentAdapter(activity, documents);
                                    recyclerView.setAdapter(adapter);
                                    recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                                }
                            } else {
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, responseObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, responseObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                        // loading drops after every parsed 200, whether it showed rows, a message
                        // or a logout.
                        loading = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loading = false;
                        Toast.makeText(activity, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                    // The title shows the HTTP reason and code, such as Not Found - 404.
                    alert.setTitle(response.message() + " - " + response.code());
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveText(getString(R.string.ok));
                    alert.setNegativeText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialogBuilder) {
                            activity.finishAffinity();
                        }
                    });
                    alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialogBuilder) {
                            loadDocuments();
                            alert.dismissAlert();
                        }
                    });
                    alert.show();
                }
            }
        });
    }

    /**
     * Binds each ShipmentData to an expandable_truck_documents row; the list it holds is the
     * fragment's documents list, passed in by onResponse.
     */
    class DocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        // Gives the download click listener access to the hosting fragment
        final ManageTruckDocuments fragment = ManageTruckDocuments.this;
        List<ShipmentData> documents;
        /**
         * Used only to get the LayoutInflater for new rows.
         */
        private final Context context;

        public DocumentAdapter(Context context, List<ShipmentData> list) {
            this.context = context;
            this.documents = list;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final ManageTruckDocuments.DocumentAdapter.DocumentViewHolder entryHolder = (ManageTruckDocuments.DocumentAdapter.DocumentViewHolder) holder;

            // documentTypeId values 0 to 6 map to fixed English labels; any other value leaves
            // docName as it was.
            if(documents.get(position).documentTypeId == 0){
                entryHolder.docName.setText("R C");
            }
            else if(documents.get(position).documentTypeId == 1){
                entryHolder.docName.setText("License");
            }
            else if(documents.get(position).documentTypeId == 2){
                entryHolder.docName.setText("Permit");
            }
            else if(documents.get(position).documentTypeId == 3){
                entryHolder.docName.setText("Insurance");
            }
            else if(documents.get(position).documentTypeId == 4){
                entryHolder.docName.setText("Pollution");
            }
            else if(documents.get(position).documentTypeId == 5){
                entryHolder.docName.setText("R T O");
            }
            else if(documents.get(position).documentTypeId == 6){
                entryHolder.docName.setText("Local Registration");
            }
            entryHolder.vehicleNo.setText(documents.get(position).vehicleNumber);

            // Status codes 0, 1 and 2 become pending, verified and rejected, in blue, green and
            // red; any other code leaves the status view untouched.
            if(documents.get(position).status == 0) {
                entryHolder.status.setTextColor(Color.parseColor("#0000ff"));
                entryHolder.status.setText(R.string.pending);
            }
            else if(documents.get(position).status == 1) {
                entryHolder.status.setTextColor(Color.parseColor("#669900"));
                entryHolder.status.setText(R.string.verified);
            }
            else if(documents.get(position).status == 2) {
                entryHolder.status.setTextColor(Color.parseColor("#FF4444"));
                entryHolder.status.setText(R.string.rejected);
            }

            @SuppressLint("SimpleDateFormat") DateFormat dfSource = new SimpleDateFormat("yyyy-MM-dd");
            Date renewalDate;
            // Only a trailing midnight time is stripped before parsing as yyyy-MM-dd. Another time
            // still parses, because DateFormat.parse ignores text after the matched pattern. Text
            // that cannot be parsed shows Not Available.
            String RenewalDt = documents.get(position).renewalDt.replace("T00:00:00","");
            try {
                renewalDate = dfSource.parse(RenewalDt);
            } catch (ParseException e) {
                renewalDate = null;
                e.printStackTrace();
            }
            // Output is the day, the short month name and the year joined by dashes, in the
            // default locale.
            @SuppressLint("SimpleDateFormat") DateFormat dfTarget = new SimpleDateFormat("dd-MMM-yyyy");
            String renewalDateInString = renewalDate != null ? dfTarget.format(renewalDate) : "Not Available";
            entryHolder.renewalDt.setText(renewalDateInString);

            // Null, empty and the literal text null all show Not Available without any parsing.
            if(documents.get(position).verifiedDt != null && !documents.get(position).verifiedDt.isEmpty() && !documents.get(position).verifiedDt.equals("null")){
                Date verifiedDate;
                // Cuts at the last T, so the value must contain one; without a T, substring(0, -1)
                // throws StringIndexOutOfBoundsException.
                String VerifiedDt = documents.get(position).verifiedDt.substring(0, documents.get(position).verifiedDt.lastIndexOf("T"));
                @SuppressLint("SimpleDateFormat") DateFormat dfSource2 = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    verifiedDate = dfSource2.parse(VerifiedDt);
                } catch (ParseException e) {
                    verifiedDate = null;
                    e.printStackTrace();
                }
                @SuppressLint("SimpleDateFormat") DateFormat dfTarget2 = new SimpleDateFormat("dd-MMM-yyyy");
                String verifiedDateString = verifiedDate != null ? dfTarget2.format(verifiedDate) : "Not Available";
                entryHolder.verifiedDt.setText(verifiedDateString);
            }
            else{
                entryHolder.verifiedDt.setText("Not Available");
            }

            Date addedDate;
            // addedDt has no null check and is cut at its last T the same way, so it must be
            // present and contain a T.
            String AddedDt = (documents.get(position).addedDt).substring(0, (documents.get(position).addedDt.lastIndexOf("T")));
            @SuppressLint("SimpleDateFormat") DateFormat dfSource3 = new SimpleDateFormat("yyyy-MM-dd");
            try {
                addedDate = dfSource3.parse(AddedDt);
            } catch (ParseException e) {
                addedDate = null;
                e.printStackTrace();
            }
            @SuppressLint("SimpleDateFormat") DateFormat dfTarget3 = new SimpleDateFormat("dd-MMM-yyyy");
            String addedDateString = addedDate != null ? dfTarget3.format(addedDate) : "Not Available";
            entryHolder.addedDt.setText(addedDateString);

            // A new listener on each bind captures this row's position, so a recycled holder
            // downloads the document it currently shows.
            entryHolder.downloadDoc.setOnClickListener(new DownloadClickListener(this, position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.expandable_truck_documents, parent, false);
            return new ManageTruckDocuments.DocumentAdapter.DocumentViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return documents.size();
        }

        /**
         * Caches one row's view lookups so binding does not search the layout again.
         */
        class DocumentViewHolder extends RecyclerView.ViewHolder {
            TextView docName;
            TextView vehicleNo;
            TextView status;
            TextView renewalDt;
            TextView verifiedDt;
            TextView addedDt;
            ImageButton downloadDoc;
            RelativeLayout card;

            public DocumentViewHolder(View view) {
                super(view);

                docName = view.findViewById(R.id.docName);
                vehicleNo = view.findViewById(R.id.vehicleNo);
                status = view.findViewById(R.id.status);
                renewalDt = view.findViewById(R.id.renewalDt);
                verifiedDt = view.findViewById(R.id.verifiedDt);
                addedDt = view.findViewById(R.id.addedDt);
                downloadDoc = view.findViewById(R.id.downloadDoc);
                card = view.findViewById(R.id.card);
            }
        }
    }

    /**
     * Filter form shown over the fragment; it writes the fragment's filter fields directly and
     * reloads the list on Search or Clear.
     */
    private class FilterDialog extends Dialog {
        Button searchButton, clearButton;
        Context context;
        MaterialEditText vehiclePart1,vehiclePart2, vehiclePart3;

        public FilterDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must come before setContentView, since requestWindowFeature has to be called before
            // content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.manage_truck_documents_filter);

            progressBar = findViewById(R.id.progress_bar);
            vehiclePart1 = findViewById(R.id.vP1);
            vehiclePart2 = findViewById(R.id.vP2);
            vehiclePart3 = findViewById(R.id.vP3);

            docNameSpinner = findViewById(R.id.docNameSpinner);
            // Both spinners reopen at the last searched positions; their selections are read back
            // only in onSearchClick.
            docNameSpinner.setSelection(docTypeIndex);
            docNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                }
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            verificationStatusSpinner = findViewById(R.id.verificationStatusSpinner);
            verificationStatusSpinner.setSelection(statusIndex);
            verificationStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                }
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // Stored in the static field so AddedDatePickerFragment.onDateSet can write to it; the
            // picker therefore has to fire after this dialog has been created.
            addedDateEdit = findViewById(R.id.addedDate);
            // addedDateQuery and addedDateText are set and cleared together, so testing either one
            // tells whether a date was picked.
            if (addedDateQuery != null) {
                addedDateEdit.setText(addedDateText);
            }
            addedDateEdit.setOnTouchListener((v, event) -> onAddedDateTouch(v,  event));

            verificationDateEdit = findViewById(R.id.verificationDate);
            if (verificationDateText != null) {
                verificationDateEdit.setText(verificationDateText);
            }

            verificationDateEdit.setOnTouchListener((v, event) -> onVerificationDateTouch(v,  event));
            searchButton = findViewById(R.id.btnSearch);
            searchButton.setOnClickListener(this::onSearchClick);

            clearButton = findViewById(R.id.btnClear);
            clearButton.setOnClickListener(this::onClearClick);
        }

        /**
         * Opens the picker on finger lift and returns false, so the EditText still handles the
         * touch itself.
         */
        private boolean onAddedDateTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showAddedDatePicker();
            }
            return false;
        }

        private boolean onVerificationDateTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showVerificationDatePicker();
            }
            return false;
        }

        private void onSearchClick(View v) {
            docTypeIndex = docNameSpinner.getSelectedItemPosition();
            statusIndex = verificationStatusSpinner.getSelectedItemPosition();
            // The three vehicle boxes are trimmed and joined with no separator; requireNonNull
            // throws if any box returns null text.
            vehicleNo = Objects.requireNonNull(vehiclePart1.getText()).toString().trim()+Objects.requireNonNull(vehiclePart2.getText()).toString().trim()+Objects.requireNonNull(vehiclePart3.getText()).toString().trim();
            // Clears the current rows first, so old results disappear while the new load is
            // pending.
            if (documents.size() != 0) {
                documents.clear();
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadDocuments();
            dismiss();
        }

        /**
         * Resets every filter field to its starting value, both on screen and in the fragment,
         * then reloads without filters.
         */
        private void onClearClick(View v) {
            addedDateEdit.setText("");
            addedDateQuery = null;
            addedDateText = null;

            verificationDateEdit.setText("");
            verificationDateQuery = null;
            verificationDateText = null;

            statusIndex = 0;
            docTypeIndex = 0;
            vehicleNo = null;
            vehiclePart1.setText("");
            vehiclePart2.setText("");
            vehiclePart3.setText("");

            if (documents.size() != 0) {
                documents.clear();
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            loadDocuments();
            dismiss();
        }
    }

    /**
     * Runs from the post in onCreateView; loadDocuments and the response handlers turn the
     * indicator off again.
     */
    private void showLoading() {
        swipeRefresh.setRefreshing(true);
        documents.clear();
    }

    private void showFilterDialog(View view) {
        filterDialog = new FilterDialog(activity);
        filterDialog.setTitle("Forgot Password");
        filterDialog.show();
        // Runs after show(), so onCreate has already set the content; the live window attributes
        // are copied and only width and height are changed, making the dialog full width.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = filterDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private void showAddedDatePicker() {
        DialogFragment datePickerFragment = new AddedDatePickerFragment();
        // Uses the activity's platform fragment manager because the picker extends
        // android.app.DialogFragment.
        datePickerFragment.show(activity.getFragmentManager(), "Date Picker");
    }

    private void showVerificationDatePicker() {
        DialogFragment datePickerFragment = new VerificationDatePickerFragment();
        datePickerFragment.show(activity.getFragmentManager(), "Date Picker");
    }

    /**
     * Static so the static picker fragment, which has no fragment instance, can reach it;
     * FilterDialog.onCreate assigns it.
     */
    public static EditText addedDateEdit;
    public static class AddedDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dialog = new DatePickerDialog(getActivity(), android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);
            // The maximum is the current time, so future days cannot be picked.
            dialog.getDatePicker().setMaxDate(new Date().getTime());
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            final Calendar c = Calendar.getInstance();
            c.setTimeInMillis(0);
            c.set(year, month + 1, day, 0, 0, 0);
            // DatePicker months are zero-based, hence month + 1. Picking the 5th in month index 2
            // of year Y stores the query 3 5 Y and then shows 5/3/Y. The EditText is written twice
            // and read back each time to capture both strings; the second text is what stays on
            // screen.
            addedDateEdit.setText(month + 1 + " " + day + " " + year);
            addedDateQuery = addedDateEdit.getText().toString();
            addedDateEdit.setText(day + "/" + (month + 1) + "/" + year);
            addedDateText = addedDateEdit.getText().toString();
        }
    }

    /**
     * Static for the same reason as addedDateEdit; FilterDialog.onCreate assigns it.
     */
    public static EditText verificationDateEdit;
    public static class VerificationDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dialog = new DatePickerDialog(getActivity(), android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);
            dialog.getDatePicker().setMaxDate(new Date().getTime());
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            final Calendar c = Calendar.getInstance();
            c.setTimeInMillis(0);
            c.set(year, month + 1, day, 0, 0, 0);
            // Same month + 1 conversion and double write as the added-date picker, filling
            // verificationDateQuery and verificationDateText.
            verificationDateEdit.setText(month + 1 + " " + day + " " + year);
            verificationDateQuery = verificationDateEdit.getText().toString();
            verificationDateEdit.setText(day + "/" + (month + 1) + "/" + year);
            verificationDateText = verificationDateEdit.getText().toString();
        }
    }
}
