package app.broker;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import app.session.PrefsManager;
import toast.ToastHelper;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import dialog.AlertDialogBuilder;

/**
 * Lists the broker contacts. The filter fields below travel with every request, and swipe refresh,
 * the filter dialog and onResume all reload through fetchBrokers().
 */
public class BrokerFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    Activity activity;
    Context attachedContext;

    View rootView;
    LinearLayout contentLayout;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefresh;
    FloatingActionButton addFab;
    Button addButton;
    TextView emptyText;
    private RecyclerView brokerList;
    ProgressDialog progressDialog;

    AddBrokerDialog addBrokerDialog;
    BrokerFilterDialog filterDialog;
    private BrokerAdapter adapter;

    /**
     * Null means no filter. Search stores trimmed text, so an empty box is sent as "", while Clear
     * sends null again.
     */
    String contactFilter = null;
    String businessFilter = null;
    String searchText = null;
    /**
     * Holds the numeric value chosen in the vendor type spinner. It is looked up in
     * contactTypeValues, and 0 means nothing chosen. Despite the name, it is not a count.
     */
    int pendingCount = 0;
    int selectedCityId = 0;
    /**
     * The status spinner position, restored when the filter dialog reopens and sent as the last
     * request argument.
     */
    int lastPosition = 0;

    /**
     * The adapter is built on this same list instance, so clear() here followed by
     * notifyDataSetChanged() on the adapter keeps the rows in step.
     */
    List<ShipmentData> brokers = new ArrayList<>();
    ArrayList<Integer> cityIds = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<>();
    ArrayList<String> contactTypeNames = new ArrayList<>();
    ArrayList<String> contactTypeValues = new ArrayList<>();

    /**
     * Set true by onResume before a fetch and back to false once a 200 body parses. So every later
     * resume after a good load fetches again. If parsing throws, it stays true and only swipe or
     * filter will reload.
     */
    boolean loaded = false;

    /*OnClicks*************************************************************************************************************************************/

    private void showAddDialog(View view) {
        // Width and height are applied after show(), so the dialog's own onCreate has already set
        // its content. The result is full screen width and wrapped height.
        addBrokerDialog = new AddBrokerDialog(activity);
        addBrokerDialog.setTitle("Forgot Password");
        addBrokerDialog.show();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = addBrokerDialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    /**
     * Runs through post() on a later pass of the message loop, after onCreateView returns. It only
     * shows the indicator and empties the list. The first request is left to onResume, and the
     * adapter is not notified here.
     */
    private void startRefresh() {
        swipeRefresh.setRefreshing(true);
        brokers.clear();
    }

    private void showFilterDialog(View view) {
        filterDialog = new BrokerFilterDialog(activity);
        filterDialog.setTitle("Forgot Password");
        filterDialog.show();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = filterDialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    private void fetchBrokers() {
        // The indicator is switched off as soon as a request starts, so the spinner is not shown
        // for the duration of the call.
        swipeRefresh.setRefreshing(false);
        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();

        // Argument order matters. The user id goes in twice with null between, then pendingCount,
        // mobile text, contact name, business name and the status position.
        JsonObject requestJson = requestBuilder.buildContactGroupRequest(AppUtil.prefs.getUserId(), AppUtil.prefs.getLastLoginTime(), AppUtil.prefs.getUserId(), null, pendingCount, searchText, contactFilter, businessFilter, lastPosition);

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);

        Call<JsonObject> apiCall = apiService.request(ConfigForAPIURL.allBrokerDetailsForDisplay, requestJson);
        // Every error dialog below carries the same two listeners. One ends the task with
        // finishAffinity(), and the other sends a fresh fetchBrokers() and dismisses the dialog. A
        // retry after a failure does not clear brokers, which is fine because a failure adds
        // nothing to it.
        apiCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                swipeRefresh.setRefreshing(false);
                // SocketTimeoutException is a subclass of IOException, so this check must stay
                // ahead of the IOException branch. Otherwise timeouts would get the generic
                // internet message.
                if (t instanceof SocketTimeoutException) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitleText("Connection Timeout");
                    alertDialog.setContentText(getString(R.string.error_msg));
                    alertDialog.setConfirmText(getString(R.string.ok));
                    alertDialog.setCancelText(getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    alertDialog.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            fetchBrokers();
                            alertDialog.dismissWithAnimation();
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
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    alertDialog.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            fetchBrokers();
                            alertDialog.dismissWithAnimation();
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
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    alertDialog.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            fetchBrokers();
                            alertDialog.dismissWithAnimation();
                        }
                    });
                    alertDialog.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Unknown Error
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitleText("Network Error : " + t.getLocalizedMessage());
                    alertDialog.setContentText(getString(R.string.error_msg));
                    alertDialog.setConfirmText(getString(R.string.ok));
                    alertDialog.setCancelText(getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    alertDialog.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            fetchBrokers();
                            alertDialog.dismissWithAnimation();
                        }
                    });
                    alertDialog.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                swipeRefresh.setRefreshing(false);
                JsonObject jsonObject = response.body();

                // Only this value leads to parsing. Anything else goes to the retry or exit
                // dialog.
                if (response.code() == 200) {

                    try {
                        ApiRequestBuilder reqBuilder = new ApiRequestBuilder();
                        JSONObject responseJson = reqBuilder.decryptResponse(jsonObject);
                        // IsValid false only shows the server message. IsAuthorisedUser false logs
                        // out and ends the whole task.
                        if (responseJson.getBoolean("IsValid")) {
                            if (responseJson.getBoolean("IsAuthorisedUser")) {
                                // The array arrives as a JSON string inside the object and has to
                                // be parsed a second time.
                                JSONArray jsonArray = new JSONArray(responseJson.getString("BrokerDetailsForDisplay"));
                                // The empty label reflects only this response. An empty array
                                // leaves the list and adapter as they were.
                                if (jsonArray.length() == 0) {
                                    emptyText.setVisibility(View.VISIBLE);
                                } else {
                                    emptyText.setVisibility(View.GONE);
                                }

                                for (int loopIndex = 0; loopIndex < jsonArray.length(); loopIndex++) {
                                    JSONObject obj = jsonArray.getJSONObject(loopIndex);
                                    ShipmentData brokerData = new ShipmentData();
                                    brokerData.countValue022 = obj.getInt("Id");
                                    brokerData.businessName = obj.getString("BusinessName");
                                    brokerData.contactName = obj.getString("ContactName");
                                    brokerData.mobileNo = obj.getString("MobileNo");
                                    brokerData.vendorGroupNames = obj.getString("VendorGroupNames");
                                    brokerData.vendorTypeName = obj.getString("VendorTypeName");
                                    brokerData.cityName = obj.getString("CityName");
                                    brokerData.cityId = obj.getInt("CityId");
                                    brokerData.isActive = obj.getBoolean("IsActive");
                                    brokerData.vendorTypeId = obj.getString("VendorTypeId");
                                    brokers.add(brokerData);
                                    // brokerList and adapter are assigned only here. So a
                                    // non-empty brokers list implies both exist, which is what the
                                    // size() != 0 guards elsewhere rely on before touching them.
                                    brokerList = rootView.findViewById(R.id.broker_detail_listView);
                                    adapter = new BrokerAdapter(activity, brokers);
                                    brokerList.setAdapter(adapter);
                                    brokerList.setLayoutManager(new LinearLayoutManager(activity));
                                }
                            } else {
                                AppUtil.logoutUser(activity);
                                ToastHelper.makeToast(activity, responseJson.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else {
                            ToastHelper.makeToast(activity, responseJson.getString("Message"), Toast.LENGTH_LONG).show();
                        }

                        loaded = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitleText(response.message() + " - " + response.code());
                    alertDialog.setContentText(getString(R.string.error_msg));
                    alertDialog.setConfirmText(getString(R.string.ok));
                    alertDialog.setCancelText(getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            activity.finishAffinity();
                        }
                    });
                    alertDialog.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            fetchBrokers();
                            alertDialog.dismissWithAnimation();
                        }
                    });
                    alertDialog.show();
                }
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        attachedContext = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.broker_detail, container, false);
        activity = getActivity();

        // Views and listeners are wired only when setLocale returns true. Otherwise the bare
        // inflated layout is returned.
        if (AppUtil.setLocale(requireActivity())) {
            activity.setTitle(getString(R.string.broker_detail));

            // Initialise the SharedPreference, just in case, if not already initialised.
            if (AppUtil.prefs == null) {
                AppUtil.prefs = new PrefsManager(activity);
            }

            loadCities();
            loadBrokerTypes();

            contentLayout = rootView.findViewById(R.id.anLL);

            emptyText = rootView.findViewById(R.id.noCountTxtVw);
            addButton = rootView.findViewById(R.id.add_broker_detail);
            addButton.setOnClickListener(this::showAddDialog);

            swipeRefresh = rootView.findViewById(R.id.swipes_refresh_layout);
            swipeRefresh.setOnRefreshListener(this);

            // Posted rather than called directly so it runs after this method has returned the
            // view.
            swipeRefresh.post(this::startRefresh);

            addFab = rootView.findViewById(R.id.broker_detail_filter);
            addFab.setOnClickListener(this::showFilterDialog);
        }

        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        attachedContext = null;
    }


    @Override
    public void onResume() {
        // The flag stops a second fetch while the first response is still pending.
        if (!loaded) {
            loaded = true;
            if (brokers.size() != 0) {
                brokers.clear();
                // Dropping pooled view holders stops rows from the old list being reused before
                // the new data binds.
                brokerList.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            fetchBrokers();
        }
        super.onResume();
    }

    @Override
    public void onRefresh() {
        if (brokers.size() != 0) {
            brokers.clear();
            brokerList.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        fetchBrokers();
    }

    /*Adapter */
    class BrokerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;
        List<ShipmentData> brokers;
        BrokerInfoDialog infoDialog;


        public BrokerAdapter(Context context, List<ShipmentData> brokers) {
            this.context = context;
            this.brokers = brokers;
        }

        class BrokerViewHolder extends RecyclerView.ViewHolder {

            TextView contactNameText, mobileText, businessText, vendorTypeText, cityText, statusText;
            ImageButton editButton, deleteButton;
            RelativeLayout cardLayout;

            public BrokerViewHolder(View itemView) {
                super(itemView);
                contactNameText = itemView.findViewById(R.id.contact_name);
                mobileText = itemView.findViewById(R.id.mobile_number);
                businessText = itemView.findViewById(R.id.business);
                vendorTypeText = itemView.findViewById(R.id.contact_type);
                cityText = itemView.findViewById(R.id.city_name);
                statusText = itemView.findViewById(R.id.broker_status);
                editButton = itemView.findViewById(R.id.edit);
                deleteButton = itemView.findViewById(R.id.delete);
                cardLayout = itemView.findViewById(R.id.card);
            }
        }

        /**
         * id is the adapter position captured at bind time, not the broker's Id field. The
         * selected broker is copied into prefs before the dialog is shown.
         */
        private void showBrokerInfo(int id, View view) {

            AppUtil.prefs.setContactName(brokers.get(id).contactName);
            AppUtil.prefs.setBusinessName(brokers.get(id).businessName);
            AppUtil.prefs.setMobileNumber(brokers.get(id).mobileNo);
            AppUtil.prefs.setCityName(brokers.get(id).cityName);
            AppUtil.prefs.setContactTypeId(brokers.get(id).vendorTypeId);
            AppUtil.prefs.setCityId(brokers.get(id).cityId);
            AppUtil.prefs.setBrokerId(brokers.get(id).countValue022);
            AppUtil.prefs.setStatus(brokers.get(id).isActive);
            infoDialog = new BrokerInfoDialog(activity);
            infoDialog.setTitle("Forgot Password");
            infoDialog.show();
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = infoDialog.getWindow();
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);

        }

        /**
         * Returning false leaves the long press unconsumed, so the plain click listener still runs
         * on release and opens the dialog after the toast.
         */
        private boolean onEditLongClick(View view) {
            ToastHelper.makeToast(activity, getString(R.string.edit_broker_details), Toast.LENGTH_SHORT).show();
            return false;
        }

        private boolean onDeleteLongClick(View view) {
            ToastHelper.makeToast(activity, getString(R.string.delete_this_details), Toast.LENGTH_SHORT).show();
            return false;
        }

        private void showDeleteDialog(int id, View view) {
            Dialog deleteDialog = new Dialog(activity);
            deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            deleteDialog.setContentView(R.layout.delete_contact_person_dialog);

            TextView titleText = deleteDialog.findViewById(com.karumi.dexter.R.id.title);
            titleText.setText(getString(R.string.delete_broker_detail));

            TextView dialogInfo = deleteDialog.findViewById(R.id.dialog_info);
            // getText returns a CharSequence, and + turns it into a String. For a contact named
            // Ravi this gives the are_you_sure text, a space, then "Ravi?".
            dialogInfo.setText(getText(R.string.are_you_sure) + " " + brokers.get(id).contactName + "?");

            Button dialogOk = deleteDialog.findViewById(R.id.dialog_ok);
            dialogOk.setOnClickListener(new RemoveItemClickListener(this, id, deleteDialog));

            Button dialogCancel = deleteDialog.findViewById(R.id.dialog_cancel);
            dialogCancel.setOnClickListener(view1 -> dismissDialog(deleteDialog, view1));

            deleteDialog.show();
        }

        private static void dismissDialog(Dialog dialog, View view) {
            dialog.cancel();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            BrokerViewHolder brokerViewHolder = (BrokerViewHolder) holder;
            brokerViewHolder.contactNameText.setText(brokers.get(position).contactName);
            brokerViewHolder.mobileText.setText(brokers.get(position).mobileNo);
            brokerViewHolder.businessText.setText(brokers.get(position).businessName);
            brokerViewHolder.cityText.setText(brokers.get(position).cityName);
            if (brokers.get(position).isActive) {
                brokerViewHolder.statusText.setText("Active");
            } else {
                brokerViewHolder.statusText.setText("InActive");
            }

            brokerViewHolder.vendorTypeText.setText(brokers.get(position).vendorTypeName);

            brokerViewHolder.editButton.setOnLongClickListener(this::onEditLongClick);

            // Each bind replaces the listener, so position always matches the last row bound into
            // this holder.
            brokerViewHolder.editButton.setOnClickListener((View view) -> showBrokerInfo(position, view));

            brokerViewHolder.deleteButton.setOnLongClickListener(this::onDeleteLongClick);

            brokerViewHolder.deleteButton.setOnClickListener((View view) -> showDeleteDialog(position, view));

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.expandable_broker_detail, parent, false);
            return new BrokerViewHolder(view);

        }

        @Override
        public int getItemCount() {
            return brokers.size();
        }

    }

    private class BrokerFilterDialog extends Dialog {

        Context context;
        MaterialEditText contactNameEdit, mobileEdit, businessNameEdit;
        MaterialAutoCompleteTextView cityAutoComplete;
        Spinner vendorTypeSpinner, statusSpinner;
        Button searchButton, clearButton;

        public BrokerFilterDialog(@NonNull Context context) {
            super(context);
            this.context = context;
        }

        private void onSearchClicked(View view) {
            // requireNonNull throws NullPointerException if an edit text returns null text.
            // Otherwise trimmed and possibly empty strings become the filters.
            contactFilter = Objects.requireNonNull(contactNameEdit.getText()).toString().trim();
            businessFilter = Objects.requireNonNull(businessNameEdit.getText()).toString().trim();
            searchText = Objects.requireNonNull(mobileEdit.getText()).toString().trim();

            if (brokers.size() != 0) {
                brokers.clear();
                brokerList.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }

            fetchBrokers();
            dismiss();
        }

        private void onClearClicked(View view) {
            contactFilter = null;
            businessFilter = null;
            searchText = null;
            // Clear resets every filter field and both spinners before refetching. This mirrors
            // onSearchClicked but returns to the null, unfiltered state.
            lastPosition = 0;
            statusSpinner.setSelection(0);
            pendingCount = 0;
            vendorTypeSpinner.setSelection(0);
            contactNameEdit.setText("");
            mobileEdit.setText("");
            businessNameEdit.setText("");
            if (brokers.size() != 0) {
                brokers.clear();
                brokerList.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }

            fetchBrokers();
            dismiss();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.broker_detail_filter);

            // Assigns the fragment's progressBar field from the dialog layout, not from rootView.
            progressBar = findViewById(R.id.progress_bar);

            businessNameEdit = findViewById(R.id.business_name);
            contactNameEdit = findViewById(R.id.contact_name);
            mobileEdit = findViewById(R.id.mobile_number);
            vendorTypeSpinner = findViewById(R.id.contactDesignationEdit);
            // contactTypeNames and contactTypeValues are parallel lists. Index i of one pairs with
            // index i of the other.
            ArrayAdapter spinnerAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, contactTypeNames);
            vendorTypeSpinner.setAdapter(spinnerAdapter);

            cityAutoComplete = findViewById(R.id.city_filter);
            // A threshold of 1 shows city suggestions after the first typed character.
            cityAutoComplete.setThreshold(1);
            ArrayAdapter autoCompleteAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_expandable_list_item_1, cityNames);
            cityAutoComplete.setAdapter(autoCompleteAdapter);
            cityAutoComplete.setOnItemClickListener((AdapterView<?> choosedItem, View view, int position, long id) -> onCityItemSelected(choosedItem, view, position, id));

            statusSpinner = findViewById(R.id.status);
            // 0 is the spinner's default, so only a non-zero saved position needs restoring.
            if (lastPosition != 0) {
                statusSpinner.setSelection(lastPosition);
            }
            statusSpinner.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Spinners also report their initial selection, so opening the dialog
                            // rewrites lastPosition from whatever is shown.
                            lastPosition = statusSpinner.getSelectedItemPosition();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    }
            );

            //If the last spinner position is selected
            if (pendingCount != 0)
                vendorTypeSpinner.setSelection(contactTypeValues.indexOf(String.valueOf(pendingCount)));

            // The saved pendingCount is mapped back to a spinner index through
            // contactTypeValues.indexOf.
            vendorTypeSpinner.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // The shown name maps back to its value through the parallel lists.
                            // For example, with names [All, Broker] and values [0, 3], picking
                            // Broker sets pendingCount to 3. A duplicate name resolves to its
                            // first index, and a non-numeric value throws NumberFormatException.
                            pendingCount = Integer.parseInt(contactTypeValues.get(contactTypeNames.indexOf((String) adapterView.getItemAtPosition(i))));
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    }
            );

            searchButton = findViewById(R.id.btnSearch);
            searchButton.setOnClickListener(this::onSearchClicked);

            clearButton = findViewById(R.id.btnClear);
            clearButton.setOnClickListener(this::onClearClicked);

        }

        private void onCityItemSelected(AdapterView<?> choosedItem, View view, int position, long id) {
            // cityNames and cityIds are parallel lists. With names [Pune, Surat] and ids [11, 42],
            // picking Surat sets selectedCityId to 42. A repeated name resolves to its first id.
            selectedCityId = cityIds.get(cityNames.indexOf((String) choosedItem.getItemAtPosition(position)));
        }
    }
}
