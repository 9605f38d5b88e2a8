/*
 * Shows the signed-in user's saved addresses in a pull-to-refresh list and lets the user add, edit
 * and delete them through server calls. The fragment loads the list on resume and on refresh, and
 * appends each decoded address to the shared adresses list that the inner adapter draws. The add
 * and edit dialogs are inner classes that share the fragment's selected ids, id and name lists and
 * progress dialog. Each dialog fills four chained spinners: picking a state loads its districts, a
 * district loads its cities, and a city loads its areas. The edit dialog gets its starting values
 * from prefs, which the adapter writes just before showing it. A successful save or delete calls
 * onRefresh to reload the list.
 */
package app.broker;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.session.PrefsManager;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own SwipeRefreshLayout listener, so a pull gesture calls onRefresh on this
 * instance. The inner adapter and both dialogs are non-static inner classes and reach the
 * fragment's fields directly; changing any shared field affects all of them.
 */
public class ManageAddressFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    View rootView;
    Button addButton;
    SwipeRefreshLayout refreshLayout;
    LinearLayout emptyLayout;
    TextView noAddressText;
    /**
     * One progress dialog is shared by the fragment's list load and every lookup and save in both
     * address dialogs. Whichever call runs first creates it, and later calls reuse it. When two
     * requests overlap, the first reply to arrive dismisses it for both.
     */
    ProgressDialog progressDialog;

    /**
     * The adapter and RecyclerView are set only inside loadAddresses, after at least one address
     * has been parsed, so both stay null until the first non-empty reply. onResume and onRefresh
     * touch them only when adresses is non-empty, and that can only be true after they were set.
     */
    private AddressAdapter addressAdapter;
    private RecyclerView addressList;
    /**
     * The adapter is built over this same list object, not a copy, so any clear or add here is
     * what the RecyclerView shows after notifyDataSetChanged. loadAddresses only appends, so every
     * caller that reloads empties it first.
     */
    List<ShipmentData> adresses = new ArrayList<>();

    /**
     * Each open creates a new dialog, and these fields keep only the most recent one.
     */
    EditAddressDialog editDialog;
    AddAddressDialog addDialog;
    /**
     * Set in onCreateView from getActivity(). Every toast, alert and finishAffinity in the network
     * callbacks uses this stored reference rather than asking the fragment again when the reply
     * arrives.
     */
    Activity activity = null;
    /**
     * Holds the host context only between onAttach and onDetach; after detach it is null again.
     */
    Context context;

    static {
        // Runs once, when the class is first initialised. If the native library can't be found,
        // loading throws UnsatisfiedLinkError and the class can't be initialised at all.
        System.loadLibrary("native-lib");
    }

    /**
     * While true, onResume does not start another load. onResume sets it true when it starts a
     * load. A 200 reply that is parsed without a JSONException sets it back to false, so a later
     * resume loads again. After a non-200 reply, a failed call or a parse error it stays true, and
     * only pull-to-refresh or a retry button reloads the list.
     */
    boolean loadedOnResume = false;

    /**
     * The id of the current choice at each spinner level, kept as a string, with "0" meaning
     * nothing chosen. These are fragment fields, so the add and edit dialogs read and write the
     * same four values. Each feeds the request for the next level down, and the area id is the one
     * sent when an address is saved.
     */
    String selectedStateId = "0";
    String selectedDistrictId = "0";
    String selectedCityId = "0";
    String selectedAreaId = "0";

    /**
     * Parallel lists for each spinner level: the name at index i is shown at spinner position i,
     * and the id at index i is that row's id. Each load replaces both lists with new ones whose
     * first entry is a placeholder name with id "0". So position 0 always means nothing chosen,
     * and a real choice is any position from 1 up.
     */
    ArrayList<String> stateIds = new ArrayList<>();
    ArrayList<String> stateNames = new ArrayList<>();
    ArrayList<String> districtIds = new ArrayList<>();
    ArrayList<String> districtNames = new ArrayList<>();
    ArrayList<String> cityIds = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<>();
    ArrayList<String> areaIds = new ArrayList<>();
    ArrayList<String> areaNames = new ArrayList<>();

    /**
     * Assigned by whichever address dialog ran onCreate last, from that dialog's own layout.
     */
    ProgressBar progressBar;

    /**
     * Stores the context it is given for the fragment's use until onDetach clears it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Inflates the list screen and binds its views and listeners. The first load is not started
     * here but from onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.manage_address, container, false);
        // Captured once here; the network callbacks below use this activity even when they run
        // much later.
        activity = getActivity();

        // All view lookups and listener wiring happen only when setLocale returns true. Otherwise
        // the bare inflated layout is returned with nothing bound to it.
        if (AppUtil.setLocale(requireActivity())) {
            // Created on demand because every request in this file reads the login id and last
            // login time from it, and openEditDialog stores the row being edited in it.
            if (AppUtil.prefs == null) {
                AppUtil.prefs = new PrefsManager(activity);
            }
            activity.setTitle(getString(R.string.manage_address));
            emptyLayout = rootView.findViewById(R.id.anLL);
            noAddressText = rootView.findViewById(R.id.noCountTxtVw);
            addButton = rootView.findViewById(R.id.add_address_detail);
            // The button's click passes its view to showAddDialog, which builds and shows a fresh
            // add dialog each time.
            addButton.setOnClickListener(this::showAddDialog);
            refreshLayout = rootView.findViewById(R.id.swipes_refresh_layout);
            // The fragment itself receives the pull gesture, which runs onRefresh.
            refreshLayout.setOnRefreshListener(this);
            // Posted, so it runs once the layout has been attached and laid out. It turns the
            // refresh indicator on and empties adresses; the data itself is fetched by
            // loadAddresses, started from onResume.
            refreshLayout.post(this::resetAddressList);
        }
        return rootView;
    }

    /**
     * Creates a new AddAddressDialog on each tap and stretches it to the full screen width. show()
     * runs the dialog's onCreate, which inflates its layout and immediately requests the state
     * list from the server.
     */
    private void showAddDialog(View view) {
        addDialog = new AddAddressDialog(activity);
        addDialog.setTitle("Forgot Password");
        addDialog.show();

        // The window is resized after show(), once onCreate has set the content. The current
        // attributes are copied first so that only width and height change: full width, and a
        // height that wraps the content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = addDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Drops the stored context when the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    /**
     * Starts a load only when no guarded load is outstanding. Rows already on screen are dropped
     * first because loadAddresses appends to adresses instead of replacing it. For example, three
     * rows would become six after a reload if this clearing were skipped.
     */
    @Override
    public void onResume() {

        if (!loadedOnResume) {
            loadedOnResume = true;
            if (adresses.size() != 0) {
                adresses.clear();
                // Clears the cached row views along with the data; notifyDataSetChanged then
                // empties the visible rows, so the list shows blank while the reload runs.
                addressList.getRecycledViewPool().clear();
                addressAdapter.notifyDataSetChanged();
            }
            loadAddresses();
        }
        super.onResume();
    }

    /**
     * Runs from the runnable posted in onCreateView. It shows the swipe indicator and empties the
     * backing list without notifying the adapter; the next load or refresh draws the real
     * contents.
     */
    private void resetAddressList() {
        refreshLayout.setRefreshing(true);
        adresses.clear();
    }

    /**
     * Fetches the user's addresses and appends each one to adresses, building the adapter as rows
     * arrive. Progress is shown by the modal dialog rather than the swipe spinner, which is turned
     * off first. The decrypted reply must pass IsValid and IsAuthorisedUser before the Address
     * array is read. An unauthorised user is logged out and the task closed, while an invalid
     * reply only shows its message.
     */
    private void loadAddresses() {
        refreshLayout.setRefreshing(false);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        // Not cancelable, so the user can't dismiss it by tapping outside or pressing back; only a
        // reply or failure callback closes it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // The dialog is not shown while the activity is finishing, since its window would belong
        // to an activity that is going away. The callbacks check isShowing before dismissing, so
        // skipping show() here is harmless to them.
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }

        // These two values from prefs go into every request this file builds.
        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        // buildRequestInfoRequest packs the login id and last login time into the JSON body that
        // is posted to the multipleAddressByLoginId endpoint.
        JsonObject jsonObject = apiRequestBuilder.buildRequestInfoRequest(loginId, lastLoginTime);

        Call<JsonObject> call = ApiClient.getInstance()
                .create(ApiService.class)
                .call(ConfigForAPIURL.multipleAddressByLoginId, jsonObject);

        // enqueue runs the request off the main thread and, on Android, Retrofit delivers
        // onResponse or onFailure back on the main thread, so the callbacks can touch views
        // directly.
        call.enqueue(new Callback<JsonObject>() {
            // Handles every HTTP reply, whatever its status. A 200 is decoded and applied to the
            // list; any other code offers a retry through an alert.
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The spinner and progress dialog are cleared before the isAdded check, so neither
                // stays on screen after the fragment has gone.
                refreshLayout.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Everything below uses the fragment's views and string resources, which need the
                // fragment to still be attached to its activity.
                if (!isAdded()) {
                    return;
                }

                // Read before the status check but used only in the 200 branch; for other codes
                // Retrofit leaves the body null and the status line is shown instead.
                JsonObject result = response.body();

                if (response.code() == 200) {
                    try {
                        // The body carries an encoded payload that decryptResponse turns into a
                        // plain JSONObject. If a key read below is missing, getBoolean or
                        // getString throws JSONException, which the catch at the end only prints.
                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(result);
                        if (jsonObject.getBoolean("IsValid")) {
                            boolean isAuthorized = jsonObject.getBoolean("IsAuthorisedUser");

                            if (isAuthorized) {
                                // Address arrives as a string that holds a JSON array, so it is
                                // parsed a second time. For example, a value holding two objects
                                // gives a length of 2 and hides the no-address text; an empty
                                // array shows that text.
                                JSONArray addressArray = new JSONArray(jsonObject.getString("Address"));
                                if (addressArray.length() != 0) {
                                    noAddressText.setVisibility(View.GONE);
                                } else {
                                    noAddressText.setVisibility(View.VISIBLE);
                                }
                                // Each entry becomes one ShipmentData. If any key is missing,
                                // getInt or getString throws and stops the loop, but the rows
                                // parsed so far are already in adresses.
                                for (int i = 0; i < addressArray.length(); i++) {
                                    JSONObject addressObj = addressArray.getJSONObject(i);
                                    ShipmentData shipmentData = new ShipmentData();
                                    // The server's Id is stored in countValue022. The edit and
                                    // delete paths later send this value back as the address id.
                                    shipmentData.countValue022 = addressObj.getInt("Id");
                                    shipmentData.addressLine1 = addressObj.getString("AddressLine1");
                                    shipmentData.addressLine2 = addressObj.getString("AddressLine2");
                                    shipmentData.area = addressObj.getString("Area");
                                    // PinCodeId is kept as a string, while the state, city,
                                    // district and area ids are read as ints.
                                    shipmentData.pinCodeId = addressObj.getString("PinCodeId");
                                    shipmentData.pinCode = addressObj.getString("PinCode");
                                    shipmentData.district = addressObj.getString("District");
                                    shipmentData.state = addressObj.getString("State");
                                    // The numeric ids are stored so that openEditDialog can hand
                                    // them to the edit dialog, which uses them to preselect its
                                    // spinners.
                                    shipmentData.stateId = addressObj.getInt("StateId");
                                    shipmentData.city = addressObj.getString("City");
                                    shipmentData.cityId = addressObj.getInt("CityId");
                                    shipmentData.districtId = addressObj.getInt("DistrictId");
                                    shipmentData.areaId = addressObj.getInt("AreaId");

                                    // Appending to the shared list is what puts the row on screen,
                                    // because the adapter reads this same list.
                                    adresses.add(shipmentData);

                                    // The view lookup, a new adapter over adresses and a new
                                    // layout manager are set on every pass through the loop. After
                                    // n entries, the adapter created on the last pass shows all n
                                    // rows. With zero entries none of this runs, and addressList
                                    // and addressAdapter keep their earlier values.
                                    addressList = rootView.findViewById(R.id.address_detail_listView);
                                    addressAdapter = new AddressAdapter(activity, adresses);
                                    addressList.setAdapter(addressAdapter);
                                    addressList.setLayoutManager(new LinearLayoutManager(activity));
                                }
                            } else {
                                // An unauthorised session is logged out, the server message is
                                // shown, and every activity in the task is closed.
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else {
                            // When IsValid is false, the server's message is shown for the long
                            // duration and the list is left unchanged.
                            Toast.makeText(ManageAddressFragment.this.activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }

                        // Reached after any 200 reply that parsed without error, valid or not, so
                        // the next onResume can load again.
                        loadedOnResume = false;

                    } catch (JSONException e) {
                        // A malformed reply is only printed. The list keeps any rows appended
                        // before the error, and loadedOnResume stays true.
                        e.printStackTrace();
                    }
                } else {
                    // Any status other than 200 opens an alert titled with the status text and
                    // code, for example "Not Found - 404", with the generic error message below
                    // it.
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle(response.message() + " - " + response.code());
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    // The positive button closes every activity in the task rather than just this
                    // alert.
                    dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            activity.finishAffinity();
                        }
                    });
                    // The negative button retries the same load and then dismisses the alert; the
                    // retry shows the progress dialog again and appends any rows it gets.
                    dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            loadAddresses();
                            dialogBuilder.dismiss();
                        }
                    });
                    dialogBuilder.show();
                }
            }

            // Handles calls that got no HTTP reply at all. Each known kind of failure gets its own
            // title and message, and each alert offers a retry, except for a deliberate cancel.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The same clean-up order as in onResponse: indicators are cleared first, and
                // views are touched only while the fragment is attached.
                refreshLayout.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) {
                    return;
                }

                // SocketTimeoutException is tested before IOException because it is a subclass of
                // IOException. In the opposite order, a timeout would get the generic internet
                // message instead of its own title.
                if (t instanceof SocketTimeoutException) {
                    // "Connection Timeout";
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Connection Timeout");
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            activity.finishAffinity();
                        }
                    });
                    dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            loadAddresses();
                            dialogBuilder.dismiss();
                        }
                    });
                    dialogBuilder.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Check your internet connection");
                    dialogBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            activity.finishAffinity();
                        }
                    });
                    dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            loadAddresses();
                            dialogBuilder.dismiss();
                        }
                    });
                    dialogBuilder.show();
                } else if (t instanceof IOException) {
                    // "Check your internet connection";
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Check your internet connection");
                    dialogBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            activity.finishAffinity();
                        }
                    });
                    dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            loadAddresses();
                            dialogBuilder.dismiss();
                        }
                    });
                    dialogBuilder.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                    dialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                    dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                    dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                    dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            activity.finishAffinity();
                        }
                    });
                    dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialogBuilder) {
                            loadAddresses();
                            dialogBuilder.dismiss();
                        }
                    });
                    dialogBuilder.show();
                }
            }
        });
    }

    /**
     * Called by the pull gesture, and also by the delete listener and both dialogs after a
     * successful save. Clearing first matters because loadAddresses only appends: without it,
     * every refresh would duplicate every row. Unlike onResume, this runs whatever loadedOnResume
     * holds.
     */
    @Override
    public void onRefresh() {
        // A non-empty adresses means the load loop has already set addressList and addressAdapter,
        // so they can be used here.
        if (adresses.size() != 0) {
            adresses.clear();
            addressList.getRecycledViewPool().clear();
            addressAdapter.notifyDataSetChanged();
        }
        loadAddresses();
    }

    /**
     * Draws each entry of the fragment's address list with the expandable_address_detail layout
     * and wires the edit and delete buttons of every row. It keeps the list reference it was
     * given, so the fragment's clear and add calls change what it shows once it is notified.
     */
    class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;
        /**
         * The same object as the fragment's adresses; position indexes here match indexes there.
         */
        List<ShipmentData> addresses;

        public AddressAdapter(Context context, List<ShipmentData> addresses) {
            this.context = context;
            this.addresses = addresses;
        }

        /**
         * Every row uses one layout, so viewType is ignored and a fresh holder is returned each
         * time.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // инфлейтим шаблон нашего объекта
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.expandable_address_detail, parent, false);
            // возвращаем кастомный ViewHolder
            return new AddressViewHolder(view);
        }

        /**
         * Each text field shows the stored value, or "NA" when the value is null, empty or the
         * four-letter string "null". org.json's getString returns "null" for a JSON null, which is
         * why that literal is tested. For example, an address whose AddressLine2 is null on the
         * server arrives as "null" and is shown as NA.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // приводим общий холдер к своему кастомному
            AddressViewHolder addressViewHolder = (AddressViewHolder) holder;
            // получаем объект по позиции и заполняем им холдер

            if (addresses.get(position).addressLine1 != null && !addresses.get(position).addressLine1.isEmpty() && !addresses.get(position).addressLine1.equals("null")) {
                // The same three-way check is repeated for every field, so each field is replaced
                // with NA on its own.
                addressViewHolder.addressLine1Text.setText(addresses.get(position).addressLine1);
            } else {
                addressViewHolder.addressLine1Text.setText("NA");
            }

            if (addresses.get(position).addressLine2 != null && !addresses.get(position).addressLine2.isEmpty() && !addresses.get(position).addressLine2.equals("null")) {
                addressViewHolder.addressLine2Text.setText(addresses.get(position).addressLine2);
            } else {
                addressViewHolder.addressLine2Text.setText("NA");
            }

            if (addresses.get(position).area != null && !addresses.get(position).area.isEmpty() && !addresses.get(position).area.equals("null")) {
                addressViewHolder.areaText.setText(addresses.get(position).area);
            } else {
                addressViewHolder.areaText.setText("NA");
            }

            if (addresses.get(position).city != null && !addresses.get(position).city.isEmpty() && !addresses.get(position).city.equals("null")) {
                addressViewHolder.cityText.setText(addresses.get(position).city);
            } else {
                addressViewHolder.cityText.setText("NA");
            }

            if (addresses.get(position).district != null && !addresses.get(position).district.isEmpty() && !addresses.get(position).district.equals("null")) {
                addressViewHolder.districtText.setText(addresses.get(position).district);
            } else {
                addressViewHolder.districtText.setText("NA");
            }

            if (addresses.get(position).state != null && !addresses.get(position).state.isEmpty() && !addresses.get(position).state.equals("null")) {
                addressViewHolder.stateText.setText(addresses.get(position).state);
            } else {
                addressViewHolder.stateText.setText("NA");
            }

            // The pin code is shown as text; pinCodeId is not displayed.
            if (addresses.get(position).pinCode != null && !addresses.get(position).pinCode.isEmpty() && !addresses.get(position).pinCode.equals("null")) {
                addressViewHolder.pinCodeText.setText(addresses.get(position).pinCode);
            } else {
                addressViewHolder.pinCodeText.setText("NA");
            }

            // Listeners are set again on every bind, so a recycled holder always carries the
            // position of its current row. A long press only shows a hint toast.
            addressViewHolder.editButton.setOnLongClickListener(this::showEditHint);
            // The lambda captures the position from this bind, and the click reads addresses at
            // that index when it fires.
            addressViewHolder.editButton.setOnClickListener(view -> openEditDialog(position, view));

            addressViewHolder.deleteButton.setOnLongClickListener(this::showDeleteHint);
            // Delete follows the same pattern: a long press shows a hint, and a tap asks for
            // confirmation before anything is sent.
            addressViewHolder.deleteButton.setOnClickListener(view -> confirmDelete(position, view));

        }

        /**
         * Returns false, so the long press is not reported as handled.
         */
        private boolean showEditHint(View view) {
            Toast.makeText(activity, getString(R.string.edit_broker_details), Toast.LENGTH_SHORT).show();
            return false;
        }

        /**
         * Passes the row to EditAddressDialog through prefs. The values are written first, and
         * then show() runs the dialog's onCreate, which reads them back. Reversing the two steps
         * would open the dialog with the previous row's values.
         */
        private void openEditDialog(int position, View view) {
            String addressLine1 = addresses.get(position).addressLine1;
            String addressLine2 = addresses.get(position).addressLine2;
            int areaId = addresses.get(position).areaId;
            int stateId = addresses.get(position).stateId;
            int cityId = addresses.get(position).cityId;
            int id = addresses.get(position).countValue022;
            int districtId = addresses.get(position).districtId;

            // Only the two text lines and the five ids are copied; the display names are left out
            // because the edit dialog reloads the spinner lists from the server.
            AppUtil.prefs.setAddressLine1(addressLine1);
            AppUtil.prefs.setAddressLine2(addressLine2);
            AppUtil.prefs.setAreaId(areaId);
            AppUtil.prefs.setStateId(stateId);
            AppUtil.prefs.setCityIdOther(cityId);
            AppUtil.prefs.setDistrictId(districtId);
            // countValue022 becomes the address id that the edit dialog later parses and sends
            // with its save request.
            AppUtil.prefs.setAddressId(id);

            // A new dialog for each edit; the fragment field keeps only the latest one.
            editDialog = new EditAddressDialog(activity);
            editDialog.setTitle("Forgot Password");
            editDialog.show();

            // Same sizing as the add dialog: applied after show(), with width set to fill the
            // screen and height wrapping the content.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = editDialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        /**
         * Returns false, so the long press is not reported as handled.
         */
        private boolean showDeleteHint(View view) {
            Toast.makeText(activity, getString(R.string.delete_this_details), Toast.LENGTH_SHORT).show();
            return false;
        }

        /**
         * Builds a plain confirmation dialog from delete_contact_person_dialog. OK hands the row's
         * position to DeleteClickListener, and Cancel just cancels the dialog. Nothing is sent to
         * the server until OK is tapped.
         */
        private void confirmDelete(int position, View view) {
            Dialog dialog = new Dialog(activity);
            // requestWindowFeature has to come before setContentView, otherwise the call throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.delete_contact_person_dialog);

            TextView title = dialog.findViewById(com.karumi.dexter.R.id.title);
            title.setText(getString(R.string.delete_address_detail));
            TextView info = dialog.findViewById(R.id.dialog_info);
            // The question is built from two resources joined with a space and ended with a
            // question mark.
            info.setText(getText(R.string.are_you_sure) + " " + getString(R.string.addres) + "?");


            Button deleteButton = dialog.findViewById(R.id.dialog_ok);
            Button cancelButton = dialog.findViewById(R.id.dialog_cancel);

            // The listener receives both the row index and this dialog so it can close the
            // confirmation after sending the request.
            deleteButton.setOnClickListener(new DeleteClickListener(position, dialog));
            cancelButton.setOnClickListener(view1 -> cancelDialog(dialog, view1));

            dialog.show();
        }

        /**
         * cancel() is used rather than dismiss(), so any cancel listener set on the dialog also
         * runs before it closes.
         */
        private static void cancelDialog(Dialog dialog, View view) {
            dialog.cancel();
        }

        /**
         * Counts the shared list live, so after the fragment clears or appends, the count matches
         * once the adapter is notified.
         */
        @Override
        public int getItemCount() {
            return addresses.size();
        }

        // кастомный холдер
        class AddressViewHolder extends RecyclerView.ViewHolder {

            /**
             * Text views for each displayed field of one row, found once in the constructor.
             */
            TextView addressLine1Text, addressLine2Text, areaText, districtText, cityText, stateText, pinCodeText;
            ImageButton editButton, deleteButton;
            RelativeLayout card;

            /**
             * Looks up every view of the row once per holder, so binding only has to set text and
             * listeners.
             */
            public AddressViewHolder(View itemView) {
                super(itemView);

                addressLine1Text = itemView.findViewById(R.id.address_line1);
                addressLine2Text = itemView.findViewById(R.id.address_line2);
                areaText = itemView.findViewById(R.id.area_name);
                districtText = itemView.findViewById(R.id.district_name);
                cityText = itemView.findViewById(R.id.city_name);
                stateText = itemView.findViewById(R.id.state_name);
                pinCodeText = itemView.findViewById(R.id.pincode_text);
                editButton = itemView.findViewById(R.id.edit);
                deleteButton = itemView.findViewById(R.id.delete);
                card = itemView.findViewById(R.id.card);

            }
        }

        /**
         * OK of the delete confirmation: removes the row's address on the server, then closes the
         * confirmation; a removal reloads the list as add and edit do.
         */
        class DeleteClickListener implements View.OnClickListener {
            /**
             * The row index fixed at bind time; the address itself is read from the shared list
             * only when OK is tapped.
             */
            int position;
            /**
             * The confirmation dialog, closed as soon as the request has been queued.
             */
            Dialog dialog;

            public DeleteClickListener(int position, Dialog dialog) {
                this.position = position;
                this.dialog = dialog;
            }

            /**
             * Sends the removal and dismisses the confirmation straight after queueing it, without
             * waiting for the reply. The outcome is reported only as a toast, and on success the
             * list reloads through onRefresh.
             */
            @Override
            public void onClick(View view) {
                ShipmentData address = addresses.get(position);
                // The removal request reuses buildAddressInsertRequest with the row's two lines,
                // its area id as a string and countValue022 as the id, and is posted to the
                // removeTransporterAddressInformation endpoint.
                JsonObject jsonObject = new ApiRequestBuilder().buildAddressInsertRequest(AppUtil.prefs.getLoginId(), AppUtil.prefs.getLastLoginTime(),
                        address.addressLine1, address.addressLine2, String.valueOf(address.areaId), address.countValue022);
                ApiClient.getInstance().create(ApiService.class).call(ConfigForAPIURL.removeTransporterAddressInformation, jsonObject)
                        .enqueue(new Callback<JsonObject>() {
                            // Unlike the other callbacks here, there is no progress dialog to
                            // close and no retry alert.
                            @Override
                            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                // Nothing is shown once the fragment has left its activity.
                                if (!isAdded()) {
                                    return;
                                }
                                // Any non-200 status only shows a toast with the status text and
                                // code, and the reply is not decoded.
                                if (response.code() != 200) {
                                    Toast.makeText(activity, response.message() + " - " + response.code(), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                try {
                                    JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(response.body());
                                    // Logout happens only when the reply is valid and the user is
                                    // not authorised. A reply with IsValid false falls through to
                                    // showing its message.
                                    if (jsonObject.getBoolean("IsValid") && !jsonObject.getBoolean("IsAuthorisedUser")) {
                                        AppUtil.logoutUser(activity);
                                        Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                        activity.finishAffinity();
                                        return;
                                    }
                                    Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    // optBoolean gives false when IsSaved is missing, so such a
                                    // reply shows its message and leaves the list as it is. A true
                                    // value clears and reloads the list through onRefresh.
                                    if (jsonObject.optBoolean("IsSaved")) {
                                        onRefresh();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // A failed delete call only shows the internet error toast, whatever
                            // the cause.
                            @Override
                            public void onFailure(Call<JsonObject> call, Throwable t) {
                                Toast.makeText(activity, activity.getString(R.string.internet_error_msg), Toast.LENGTH_LONG).show();
                            }
                        });
                dialog.dismiss();
            }
        }
    }


    /**
     * Collects a new address: a fixed country, a state, district, city and area from chained
     * spinners filled by server lookups, and two address lines. It writes its choices into the
     * fragment's shared selected ids and id lists. After a valid submit it sends the lines and
     * area with id 0 to addTransporterAddressInformation.
     */
    private class AddAddressDialog extends Dialog {

        /**
         * The context passed in, also given to the Dialog superclass.
         */
        Context context;

        public AddAddressDialog(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Country field, shown but disabled in onCreate.
         */
        MaterialEditText countryEdit;
        Spinner stateSpinner, districtSpinner, citySpinner, areaSpinner;
        MaterialEditText addressLine1Edit, addressLine2Edit;
        Button submitButton;
        /**
         * Error labels below each spinner, shown or hidden by validateInputs and the spinner
         * listeners.
         */
        TextView stateError, districtError, cityError, areaError;


        /**
         * Runs on the first show(). It inflates add_address_popup, binds the views, requests the
         * state list and attaches the listeners that chain one spinner level to the next.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must come before setContentView, or Android throws because features can't be
            // requested after content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.add_address_popup);

            stateSpinner = findViewById(R.id.state_spinner);
            stateError = findViewById(R.id.state_error);
            districtSpinner = findViewById(R.id.district_spinner);
            districtError = findViewById(R.id.districtError);
            citySpinner = findViewById(R.id.city_spinner);
            cityError = findViewById(R.id.cityError);
            areaSpinner = findViewById(R.id.area_spinner);
            areaError = findViewById(R.id.areaError);
            countryEdit = findViewById(R.id.countryEdit);
            addressLine1Edit = findViewById(R.id.addressLine1Edit);
            addressLine2Edit = findViewById(R.id.addressLine2Edit);

            addressLine1Edit.setOnFocusChangeListener(this::onAddressFocusChange);
            addressLine2Edit.setOnFocusChangeListener(this::onLandmarkFocusChange);
            // The country is fixed text in black and the field is disabled, so only the spinners
            // and the two lines can be edited.
            countryEdit.setText("India");
            countryEdit.setTextColor(Color.parseColor("#000000"));
            countryEdit.setEnabled(false);


            // Started before the listeners are attached. The reply arrives on a later pass of the
            // main thread, so the listeners are already in place when the state spinner is filled.
            loadStates();

            // A Spinner calls onItemSelected when an adapter is set and its first row gets
            // selected, and again for each pick the user makes, so this runs for the placeholder
            // as well.
            stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // A real state was picked: its id is read at the same index, so position 2
                    // gives stateIds.get(2), the id of the second state in the reply. The three
                    // lower spinners are emptied so their old choices can't be submitted, and then
                    // the districts for this state are requested.
                    if (i > 0) {
                        selectedStateId = stateIds.get(i);
                        districtSpinner.setAdapter(null);
                        citySpinner.setAdapter(null);
                        areaSpinner.setAdapter(null);
                        loadDistricts();
                    } else if (i == 0) {
                        selectedDistrictId = "0";
                        selectedCityId = "0";
                        districtSpinner.setAdapter(null);
                        citySpinner.setAdapter(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Same pattern one level down: a district drives the city lookup and clears what lies
            // below it.
            districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i > 0) {
                        // The id at the picked index becomes the parent id that loadCities sends.
                        selectedDistrictId = districtIds.get(i);
                        citySpinner.setAdapter(null);
                        areaSpinner.setAdapter(null);
                        loadCities();
                    } else if (i == 0) {
                        // Back on the placeholder, only the city level is reset; the area spinner
                        // keeps its adapter.
                        selectedCityId = "0";
                        citySpinner.setAdapter(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // A picked city hides the city error and loads that city's areas.
            citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i > 0) {
                        cityError.setVisibility(View.GONE);
                        // The city id is what loadAreas sends to areasByCityId.
                        selectedCityId = cityIds.get(i);
                        areaSpinner.setAdapter(null);
                        loadAreas();
                    } else if (i == 0) {
                        // Back on the placeholder, the area id is reset to "0" and the area list
                        // removed.
                        selectedAreaId = "0";
                        areaSpinner.setAdapter(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // The last level: it triggers no further load and only records the chosen area.
            areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Only a real area sets selectedAreaId, and position 0 leaves the previous
                    // value. Validation checks the spinner position, not this id.
                    if (i > 0) {
                        areaError.setVisibility(View.GONE);
                        selectedAreaId = areaIds.get(i);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Stored in the fragment's shared progressBar field.
            progressBar = findViewById(R.id.progress_bars);
            submitButton = findViewById(R.id.buttonSubmit);
            // Submit only validates; the request is sent from validateInputs when every check
            // passes.
            submitButton.setOnClickListener(this::onSubmitClick);

        }

        /**
         * Adapter for the button's click listener; the view is not needed.
         */
        private void onSubmitClick(View view) {
            validateInputs();
        }

        private void validateInputs() {
            boolean cancel = false;
            View focusView = null;

            // Reset errors.
            addressLine1Edit.setError(null);
            addressLine2Edit.setError(null);

            // Position 0 is the placeholder row, so 0 means nothing has been chosen at this level;
            // -1 means the level's list was cleared and did not load again.
            if (stateSpinner.getSelectedItemPosition() <= 0) {
                cancel = true;
                focusView = stateSpinner;
                stateError.setVisibility(View.VISIBLE);
                stateError.setText(R.string.select_state);
                stateError.setTextSize(12.0F);
            } else {
                // Reached only for positions above 0, so the error label is hidden once the state
                // has a real choice.
                if (stateSpinner.getSelectedItemPosition() > 0) {
                    stateError.setVisibility(View.GONE);
                }
            }
            // A district spinner emptied by a new state pick reports -1 here until the next
            // district list arrives, so submitting in that gap is blocked.
            if (districtSpinner.getSelectedItemPosition() <= 0) {
                cancel = true;
                focusView = districtSpinner;
                districtError.setVisibility(View.VISIBLE);
                districtError.setText(R.string.select_district);
                districtError.setTextSize(12.0F);
            } else {
                if (districtSpinner.getSelectedItemPosition() > 0) {
                    districtError.setVisibility(View.GONE);
                }
            }

            // The same rule holds for the city level, which clears when its district changes.
            if (citySpinner.getSelectedItemPosition() <= 0) {
                cancel = true;
                focusView = citySpinner;
                cityError.setVisibility(View.VISIBLE);
                cityError.setText(R.string.select_city);
                cityError.setTextSize(12.0F);
            } else {
                if (citySpinner.getSelectedItemPosition() > 0) {
                    cityError.setVisibility(View.GONE);
                }
            }

            // The area is the value actually sent, so a missing area always blocks the submit.
            if (areaSpinner.getSelectedItemPosition() <= 0) {
                cancel = true;
                focusView = areaSpinner;

                areaError.setVisibility(View.VISIBLE);
                areaError.setText(R.string.select_area);
                areaError.setTextSize(12.0F);
            } else {
                if (areaSpinner.getSelectedItemPosition() > 0) {
                    areaError.setVisibility(View.GONE);
                }
            }

            if (TextUtils.isEmpty(Objects.requireNonNull(addressLine1Edit.getText()).toString().trim())) {
                cancel = true;
                focusView = addressLine1Edit;
                addressLine1Edit.setError(getText(R.string.provide_address));
                addressLine1Edit.setErrorColor(Color.parseColor("#CC0000"));
            } else if (addressLine1Edit.getText().toString().trim().length() < 2) {
                cancel = true;
                focusView = addressLine1Edit;
                addressLine1Edit.setError(getText(R.string.address_alphabet));
                addressLine1Edit.setErrorColor(Color.parseColor("#CC0000"));
            }

            if (!TextUtils.isEmpty(Objects.requireNonNull(addressLine2Edit.getText()).toString().trim()) && addressLine2Edit.getText().toString().trim().length() < 2) {
                cancel = true;
                focusView = addressLine2Edit;
                addressLine2Edit.setError(getText(R.string.address_alphabet));
                addressLine2Edit.setErrorColor(Color.parseColor("#CC0000"));
            }

            // cancel is true if any single check failed, and focusView then holds the field of the
            // last failure, so it is never null in this branch.
            if (cancel) {
                // Focus the last field that failed validation.
                focusView.requestFocus();
            } else {
                submitAddress();
            }
        }

        private void onAddressFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                if (TextUtils.isEmpty(Objects.requireNonNull(addressLine1Edit.getText()).toString().trim())) {
                    addressLine1Edit.setError(getString(R.string.provide_address));
                    addressLine1Edit.setErrorColor(Color.parseColor("#CC0000"));
                } else if (addressLine1Edit.getText().toString().length() < 2) {
                    addressLine1Edit.setError(getString(R.string.address_alphabet));
                    addressLine1Edit.setErrorColor(Color.parseColor("#CC0000"));
                }
            }
        }

        private void onLandmarkFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                if (Objects.requireNonNull(addressLine2Edit.getText()).toString().trim().length() < 2 && !TextUtils.isEmpty(addressLine2Edit.getText().toString())) {
                    addressLine2Edit.setError(getString(R.string.address_alphabet));
                    addressLine2Edit.setErrorColor(Color.parseColor("#CC0000"));
                }
            }
        }


        /**
         * Sends the new address with id 0. If the reply has IsSaved true, the list is reloaded
         * through onRefresh and the dialog closed. A reply without IsSaved only shows its message
         * and keeps the dialog open so the user can change the fields.
         */
        private void submitAddress() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            // The same shared progress dialog as the lookups, blocking input until the save reply
            // arrives.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            if (!requireActivity().isFinishing()) {
                progressDialog.show();
            }

            String loginId = AppUtil.prefs.getLoginId();
            String lastLoginTime = AppUtil.prefs.getLastLoginTime();
            // Both lines are trimmed before sending, matching the trimmed checks in
            // validateInputs.
            String addressLine1 = Objects.requireNonNull(addressLine1Edit.getText()).toString().trim();
            String addressLine2 = Objects.requireNonNull(addressLine2Edit.getText()).toString().trim();

            ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
            // 0 is the id sent for a new address. The edit dialog passes the stored address id to
            // the same builder and endpoint instead.
            int id = 0;
            // Of the spinner choices only the area id is sent; the state, district and city ids
            // are not part of this request.
            JsonObject jsonObject = apiRequestBuilder.buildAddressInsertRequest(loginId, lastLoginTime, addressLine1, addressLine2, selectedAreaId, id);

            Call<JsonObject> call = ApiClient.getInstance()
                    .create(ApiService.class)
                    .call(ConfigForAPIURL.addTransporterAddressInformation, jsonObject);

            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // The progress dialog is dismissed before the isAdded check, so it never stays
                    // on screen over a departed fragment.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!isAdded()) {
                        return;
                    }
                    JsonObject result = response.body();
                    if (response.code() == 200) {
                        try {
                            JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(result);
                            // The usual decode order: validity first, then authorisation, then the
                            // save result.
                            if (jsonObject.getBoolean("IsValid")) {
                                if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                    if (jsonObject.getBoolean("IsSaved")) {
                                        Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                        // onRefresh runs before dismiss(), so the fragment's list
                                        // is cleared and its reload started while this dialog is
                                        // still showing.
                                        onRefresh();
                                        dismiss();
                                    } else {
                                        // A refused save keeps the dialog and its inputs as they
                                        // are, and only shows the server's message.
                                        Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // An unauthorised user is logged out and the whole task is
                                    // closed, which also removes this dialog.
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                // IsValid false is reported like the other invalid replies, with a
                                // long toast.
                                Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any status other than 200 opens the same status alert used by the list
                        // load.
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle(response.message() + " - " + response.code());
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                // The retry sends the current field values again from the
                                // still-open dialog, so edits made meanwhile are included.
                                submitAddress();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!isAdded()) {
                        return;
                    }

                    // Failure handling matches the list load, except that each retry resubmits the
                    // address.
                    if (t instanceof SocketTimeoutException) {
                        // "Connection Timeout";
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Connection Timeout");
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                submitAddress();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Check your internet connection");
                        dialogBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                submitAddress();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    } else if (t instanceof IOException) {
                        // "Check your internet connection";
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Check your internet connection");
                        dialogBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                submitAddress();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    } else if (call.isCanceled()) {
                        // A deliberately cancelled save shows no alert and is only printed.
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                // The generic branch also retries the save from the current field
                                // values.
                                submitAddress();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    }
                }
            });
        }

        /**
         * Requests the areas of selectedCityId from areasByCityId and rebuilds areaNames and
         * areaIds from the reply. The city id is read when this is called, so the city listener
         * sets it first.
         */
        private void loadAreas() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            if (!requireActivity().isFinishing()) {
                progressDialog.show();
            }

            String loginId = AppUtil.prefs.getLoginId();
            String lastLoginTime = AppUtil.prefs.getLastLoginTime();

            ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
            // buildCityRequest carries the city id; the city alone decides which areas come back.
            JsonObject jsonObject = apiRequestBuilder.buildCityRequest(loginId, lastLoginTime, selectedCityId);

            Call<JsonObject> call = ApiClient.getInstance()
                    .create(ApiService.class)
                    .call(ConfigForAPIURL.areasByCityId, jsonObject);

            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Dismissed even if the fragment has left, so a detached screen doesn't keep a
                    // modal dialog up.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!isAdded()) {
                        return;
                    }

                    // The body is decoded only for a 200; for other codes the alert shows the
                    // status line instead.
                    JsonObject result = response.body();

                    if (response.code() == 200) {
                        try {
                            JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(result);
                            if (jsonObject.getBoolean("IsValid")) {
                                boolean isAuthorized = jsonObject.getBoolean("IsAuthorisedUser");

                                if (isAuthorized) {
                                    // The lists are replaced with new ones rather than cleared, so
                                    // the adapter still on the spinner keeps its old list until
                                    // fillAreaSpinner installs the new one.
                                    areaNames = new ArrayList<>();
                                    areaIds = new ArrayList<>();

                                    // Areas is a JSON array stored as a string, so it is parsed a
                                    // second time.
                                    JSONArray areas = new JSONArray(jsonObject.getString("Areas"));

                                    // The placeholder goes first so spinner positions and list
                                    // indexes line up. With two areas returned, each list has
                                    // three entries and position 1 maps to the first area's id.
                                    areaNames.add(getString(R.string.select_area_field));
                                    areaIds.add("0");

                                    for (int i = 0; i < areas.length(); i++) {
                                        JSONObject areaObj = areas.getJSONObject(i);

                                        areaNames.add(areaObj.getString("Name"));
                                        // Ids are kept as strings, the form that selectedAreaId
                                        // and the request builders take.
                                        areaIds.add(areaObj.getString("Id"));
                                    }
                                    // Runs only after both lists are complete, so the spinner
                                    // never shows a half-built list.
                                    fillAreaSpinner();
                                } else {
                                    // An unauthorised session during a lookup ends the whole task,
                                    // just as it does on the list screen.
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                // An invalid reply leaves the area spinner as it was: cleared by
                                // the city listener, with no list loaded.
                                Toast.makeText(ManageAddressFragment.this.activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A non-200 status offers closing the task or retrying this area lookup.
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle(response.message() + " - " + response.code());
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                // The retry reissues the lookup with the city id current at that
                                // moment.
                                loadAreas();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!isAdded()) {
                        return;
                    }

                    // A timeout gets its own title; it is tested before IOException because it is
                    // also an IOException.
                    if (t instanceof SocketTimeoutException) {
                        // "Connection Timeout";
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Connection Timeout");
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadAreas();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Check your internet connection");
                        dialogBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                // Retrying after a connection error repeats the area request
                                // unchanged.
                                loadAreas();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    } else if (t instanceof IOException) {
                        // "Check your internet connection";
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Check your internet connection");
                        dialogBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadAreas();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    } else if (call.isCanceled()) {
                        // A deliberate cancel leaves the area spinner empty and shows nothing.
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadAreas();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    }
                }
            });
        }

        /**
         * The same flow as loadAreas one level up: selectedDistrictId goes to citiesByDistrictId,
         * and the reply fills cityNames and cityIds with the placeholder first, then
         * fillCitySpinner shows them.
         */
        private void loadCities() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            if (!requireActivity().isFinishing()) {
                progressDialog.show();
            }

            String loginId = AppUtil.prefs.getLoginId();
            String lastLoginTime = AppUtil.prefs.getLastLoginTime();

            ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
            // buildDistrictRequest carries the district id chosen in the district spinner.
            JsonObject jsonObject = apiRequestBuilder.buildDistrictRequest(loginId, lastLoginTime, selectedDistrictId);

            Call<JsonObject> call = ApiClient.getInstance()
                    .create(ApiService.class)
                    .call(ConfigForAPIURL.citiesByDistrictId, jsonObject);

            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Progress is closed before anything else, in every outcome of the city
                    // request.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!isAdded()) {
                        return;
                    }

                    JsonObject result = response.body();

                    if (response.code() == 200) {
                        try {
                            JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(result);
                            if (jsonObject.getBoolean("IsValid")) {
                                boolean isAuthorized = jsonObject.getBoolean("IsAuthorisedUser");

                                if (isAuthorized) {
                                    // New lists, so the spinner's current adapter is not altered
                                    // while the reply is being parsed.
                                    cityNames = new ArrayList<>();
                                    cityIds = new ArrayList<>();

                                    // Cities is parsed from its string form in the same way as
                                    // Areas.
                                    JSONArray cities = new JSONArray(jsonObject.getString("Cities"));

                                    // The placeholder row with id "0" keeps index 0 meaning no
                                    // city.
                                    cityNames.add(getString(R.string.select_city_field));
                                    cityIds.add("0");

                                    for (int i = 0; i < cities.length(); i++) {
                                        JSONObject cityObj = cities.getJSONObject(i);

                                        cityNames.add(cityObj.getString("Name"));
                                        cityIds.add(cityObj.getString("Id"));
                                    }
                                    // Once the new list is shown, a city pick can start the area
                                    // lookup.
                                    fillCitySpinner();
                                } else {
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                // An invalid reply only shows its message; the city spinner stays
                                // empty.
                                Toast.makeText(ManageAddressFragment.this.activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle(response.message() + " - " + response.code());
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                // The retry reuses the current selectedDistrictId.
                                loadCities();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!isAdded()) {
                        return;
                    }

                    // The timeout branch comes first for the same subclass reason as in the other
                    // lookups.
                    if (t instanceof SocketTimeoutException) {
                        // "Connection Timeout";
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Connection Timeout");
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadCities();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Check your internet connection");
                        dialogBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadCities();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    } else if (t instanceof IOException) {
                        // "Check your internet connection";
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Check your internet connection");
                        dialogBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadCities();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    } else if (call.isCanceled()) {
                        // Cancelled city requests are only printed.
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadCities();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    }
                }
            });
        }

        /**
         * Loads the districts of selectedStateId from districtsByStateId and rebuilds
         * districtNames and districtIds with the placeholder first, then fills the district
         * spinner.
         */
        private void loadDistricts() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            if (!requireActivity().isFinishing()) {
                progressDialog.show();
            }

            String loginId = AppUtil.prefs.getLoginId();
            String lastLoginTime = AppUtil.prefs.getLastLoginTime();

            ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
            // buildStateRequest carries the chosen state id as the parent of the requested
            // districts.
            JsonObject jsonObject = apiRequestBuilder.buildStateRequest(loginId, lastLoginTime, selectedStateId);

            Call<JsonObject> call = ApiClient.getInstance()
                    .create(ApiService.class)
                    .call(ConfigForAPIURL.districtsByStateId, jsonObject);

            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // The shared progress dialog may have been opened by another call; whichever
                    // reply comes first closes it.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!isAdded()) {
                        return;
                    }

                    JsonObject result = response.body();

                    if (response.code() == 200) {
                        try {
                            JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(result);
                            if (jsonObject.getBoolean("IsValid")) {
                                boolean isAuthorized = jsonObject.getBoolean("IsAuthorisedUser");

                                if (isAuthorized) {
                                    // Fresh lists for the new state, so ids from an earlier state
                                    // can't match a new position.
                                    districtNames = new ArrayList<>();
                                    districtIds = new ArrayList<>();

                                    // Districts is parsed from its string form.
                                    JSONArray districts = new JSONArray(jsonObject.getString("Districts"));

                                    // A placeholder at index 0 with id "0".
                                    districtNames.add(getString(R.string.select_district_field));
                                    districtIds.add("0");

                                    for (int i = 0; i < districts.length(); i++) {
                                        JSONObject districtObj = districts.getJSONObject(i);

                                        districtNames.add(districtObj.getString("Name"));
                                        districtIds.add(districtObj.getString("Id"));
                                    }
                                    // The district spinner gets the new list; a district pick then
                                    // requests that district's cities.
                                    fillDistrictSpinner();
                                } else {
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                // An invalid reply is shown as a long toast with no change to the
                                // spinners.
                                Toast.makeText(ManageAddressFragment.this.activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle(response.message() + " - " + response.code());
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                // The retry uses the state id current when the button is pressed.
                                loadDistricts();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!isAdded()) {
                        return;
                    }

                    // The same failure ladder as the other lookups, with retries going back to
                    // loadDistricts.
                    if (t instanceof SocketTimeoutException) {
                        // "Connection Timeout";
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Connection Timeout");
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadDistricts();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Check your internet connection");
                        dialogBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadDistricts();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    } else if (t instanceof IOException) {
                        // "Check your internet connection";
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Check your internet connection");
                        dialogBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadDistricts();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    } else if (call.isCanceled()) {
                        // A deliberate cancel of the district request shows no alert.
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadDistricts();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    }
                }
            });
        }

        /**
         * Fetches every state for the top spinner. Unlike the lower levels, it needs no parent id,
         * only the login id and last login time.
         */
        private void loadStates() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            if (!requireActivity().isFinishing()) {
                progressDialog.show();
            }

            String loginId = AppUtil.prefs.getLoginId();
            String lastLoginTime = AppUtil.prefs.getLastLoginTime();

            ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
            // buildBalanceRequest takes only the login id and last login time, and that body is
            // posted to the states endpoint.
            JsonObject jsonObject = apiRequestBuilder.buildBalanceRequest(loginId, lastLoginTime);

            Call<JsonObject> call = ApiClient.getInstance()
                    .create(ApiService.class)
                    .call(ConfigForAPIURL.states, jsonObject);

            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Closed before the attachment check, as in every callback here.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!isAdded()) {
                        return;
                    }

                    JsonObject result = response.body();

                    if (response.code() == 200) {
                        try {
                            JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(result);
                            if (jsonObject.getBoolean("IsValid")) {
                                boolean isAuthorized = jsonObject.getBoolean("IsAuthorisedUser");

                                if (isAuthorized) {
                                    // New state lists replace the fragment's old ones; both
                                    // dialogs share these fields.
                                    stateNames = new ArrayList<>();
                                    stateIds = new ArrayList<>();

                                    // States is parsed from its string form.
                                    JSONArray states = new JSONArray(jsonObject.getString("States"));

                                    // The placeholder lets position 0 mean no state chosen.
                                    stateNames.add(getString(R.string.select_state_field));
                                    stateIds.add("0");

                                    for (int i = 0; i < states.length(); i++) {
                                        JSONObject stateObj = states.getJSONObject(i);

                                        stateNames.add(stateObj.getString("Name"));
                                        stateIds.add(stateObj.getString("Id"));
                                    }
                                    // Filling the state spinner is where the chain starts: a state
                                    // pick leads to districts, then cities, then areas.
                                    fillStateSpinner();
                                } else {
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                // An invalid reply leaves the state spinner without an adapter, so
                                // validation reports no state chosen.
                                Toast.makeText(ManageAddressFragment.this.activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle(response.message() + " - " + response.code());
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                // The retry repeats the states request with the same login values.
                                loadStates();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!isAdded()) {
                        return;
                    }

                    // A timeout while loading states offers a retry of the state list.
                    if (t instanceof SocketTimeoutException) {
                        // "Connection Timeout";
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Connection Timeout");
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadStates();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Check your internet connection");
                        dialogBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadStates();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    } else if (t instanceof IOException) {
                        // "Check your internet connection";
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Check your internet connection");
                        dialogBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadStates();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    } else if (call.isCanceled()) {
                        // A deliberate cancel of the states request shows nothing.
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadStates();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    }
                }
            });
        }

        /**
         * Shows the state names in the custom_spinner row layout. The add dialog starts with no
         * choice, so nothing is preselected.
         */
        private void fillStateSpinner() {
            ArrayAdapter arrayAdapter = new ArrayAdapter(activity, R.layout.custom_spinner, stateNames);
            stateSpinner.setAdapter(arrayAdapter);
        }

        /**
         * A new adapter over the freshly built city names.
         */
        private void fillCitySpinner() {
            ArrayAdapter arrayAdapter = new ArrayAdapter(activity, R.layout.custom_spinner, cityNames);
            citySpinner.setAdapter(arrayAdapter);
        }

        /**
         * A new adapter over the freshly built area names.
         */
        private void fillAreaSpinner() {
            ArrayAdapter arrayAdapter = new ArrayAdapter(activity, R.layout.custom_spinner, areaNames);
            areaSpinner.setAdapter(arrayAdapter);
        }

        /**
         * A new adapter over the freshly built district names.
         */
        private void fillDistrictSpinner() {
            ArrayAdapter arrayAdapter = new ArrayAdapter(activity, R.layout.custom_spinner, districtNames);
            districtSpinner.setAdapter(arrayAdapter);
        }
    }

    /**
     * Edits an existing address, with the same fixed country, four chained spinners and two lines
     * as the add dialog. Every field starts from the values openEditDialog wrote to prefs. Its
     * fill methods select the saved id once each list arrives, and that selection triggers the
     * next level's load, so state, district, city and area are restored one request at a time.
     * Submit sends the stored address id to the endpoint the add dialog uses.
     */
    private class EditAddressDialog extends Dialog {

        /**
         * The context passed in, also given to the Dialog superclass.
         */
        Context context;

        public EditAddressDialog(Context context) {
            super(context);
            this.context = context;
        }

        MaterialEditText countryEdit;
        Spinner stateSpinner, districtSpinner, citySpinner, areaSpinner;
        MaterialEditText addressLine1Edit, addressLine2Edit;
        Button submitButton;
        TextView stateError, districtError, cityError, areaError;

        /**
         * Holds the value of prefs.getAddressId() as text; submitAddress parses it back into the
         * int id sent with the save.
         */
        String stateIdText;

        /**
         * Runs on the first show(). It reads the row from prefs into the shared selected ids,
         * binds views, requests states and wires the same cascade as the add dialog, then fills
         * the two text lines.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The no-title feature is requested before setContentView, as Android requires.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.edit_address_detail);

            String addressLine1 = AppUtil.prefs.getAddressLine1();
            String addressLine2 = AppUtil.prefs.getAddressLine2();

            // The saved ids go into the fragment's shared fields before any list loads, because
            // each fill method looks them up to preselect its row.
            selectedAreaId = String.valueOf(AppUtil.prefs.getAreaId());
            selectedDistrictId = String.valueOf(AppUtil.prefs.getDistrictId());
            selectedCityId = String.valueOf(AppUtil.prefs.getCityId());
            selectedStateId = String.valueOf(AppUtil.prefs.getStateId());
            stateIdText = String.valueOf(AppUtil.prefs.getAddressId());

            // Stored in the fragment's shared progressBar field, found in the edit layout.
            progressBar = findViewById(R.id.progres_bars);

            stateSpinner = findViewById(R.id.state_spinner_edit);
            stateError = findViewById(R.id.state_error);
            districtSpinner = findViewById(R.id.district_spinner_edit);
            districtError = findViewById(R.id.districtError);
            citySpinner = findViewById(R.id.city_spinner_edit);
            cityError = findViewById(R.id.cityError);
            areaSpinner = findViewById(R.id.area_spinner_edit);
            areaError = findViewById(R.id.areaError);
            countryEdit = findViewById(R.id.editCountry);
            addressLine1Edit = findViewById(R.id.editAddressLine1);
            addressLine2Edit = findViewById(R.id.editAddressLine2);

            addressLine1Edit.setOnFocusChangeListener(this::onAddressFocusChange);
            addressLine2Edit.setOnFocusChangeListener(this::onLandmarkFocusChange);

            // Requested before the listeners are set; the reply is handled on a later main-thread
            // pass, after this method has finished wiring them.
            loadStates();

            stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Runs both for user picks and when fillStateSpinner preselects the saved
                    // state. selectedDistrictId is not reset here, so when districts arrive the
                    // saved district is the one fillDistrictSpinner looks for.
                    if (i > 0) {
                        selectedStateId = stateIds.get(i);

                        districtSpinner.setAdapter(null);
                        citySpinner.setAdapter(null);
                        areaSpinner.setAdapter(null);
                        // The district lists are emptied before the request; loadDistricts then
                        // replaces them with new lists anyway.
                        districtNames.clear();
                        districtIds.clear();
                        loadDistricts();
                    } else if (i == 0) {
                        // The placeholder clears the lower ids and lists, so later fill calls
                        // select nothing below the state.
                        selectedDistrictId = "0";
                        selectedCityId = "0";

                        districtSpinner.setAdapter(null);
                        citySpinner.setAdapter(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Same chaining one level down; a preselected district restores the saved city next.
            districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i > 0) {
                        // selectedCityId is left as it was, so fillCitySpinner can select the
                        // saved city once the cities load.
                        selectedDistrictId = districtIds.get(i);

                        citySpinner.setAdapter(null);
                        areaSpinner.setAdapter(null);
                        cityNames.clear();
                        cityIds.clear();
                        loadCities();
                    } else if (i == 0) {
                        // Back on the placeholder, the city id is reset and the city spinner
                        // emptied.
                        selectedCityId = "0";
                        citySpinner.setAdapter(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // A city pick, either from the user or from the preselection, hides the city
                    // error and loads its areas.
                    if (i > 0) {
                        cityError.setVisibility(View.GONE);

                        // selectedAreaId is kept, so the saved area is selected once the areas
                        // arrive.
                        selectedCityId = cityIds.get(i);

                        areaSpinner.setAdapter(null);
                        areaNames.clear();
                        areaIds.clear();
                        loadAreas();
                    } else if (i == 0) {
                        // The placeholder clears the area choice and its list.
                        selectedAreaId = "0";
                        areaSpinner.setAdapter(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Only a real area updates the id that submitAddress sends.
                    if (i > 0) {
                        areaError.setVisibility(View.GONE);
                        selectedAreaId = areaIds.get(i);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            submitButton = findViewById(R.id.buttonSubmit);

            // The country is fixed and disabled here as well.
            countryEdit.setText("India");
            countryEdit.setTextColor(Color.parseColor("#000000"));
            countryEdit.setEnabled(false);
            // The saved lines are put back and the cursor placed after the last character of each,
            // so typing continues the existing text.
            addressLine1Edit.setText(addressLine1);
            addressLine1Edit.setSelection(Objects.requireNonNull(addressLine1Edit.getText()).length());
            addressLine2Edit.setText(addressLine2);
            addressLine2Edit.setSelection(Objects.requireNonNull(addressLine2Edit.getText()).length());

            submitButton.setOnClickListener(this::onSubmitClick);
        }

        /**
         * Adapter for the button's click listener; it only runs validation.
         */
        private void onSubmitClick(View view) {
            validateInputs();
        }

        /**
         * The same checks, order and focus rule as in the add dialog's validateInputs;
         * submitAddress runs only when none of them fails.
         */
        private void validateInputs() {
            boolean cancel = false;
            View focusView = null;

            // Reset errors.
            addressLine1Edit.setError(null);

            // Position 0 is the placeholder row, so this flags a state that was never chosen; -1
            // flags a level whose list was cleared and did not load again.
            if (stateSpinner.getSelectedItemPosition() <= 0) {
                cancel = true;
                focusView = stateSpinner;
                stateError.setVisibility(View.VISIBLE);
                stateError.setText(R.string.select_state);
                stateError.setTextSize(12.0F);
            } else {
                if (stateSpinner.getSelectedItemPosition() > 0) {
                    stateError.setVisibility(View.GONE);
                }
            }
            // A district spinner still waiting for its list reports -1 and blocks the submit until
            // the saved district is restored or picked.
            if (districtSpinner.getSelectedItemPosition() <= 0) {
                cancel = true;
                focusView = districtSpinner;
                districtError.setVisibility(View.VISIBLE);
                districtError.setText(R.string.select_district);
                districtError.setTextSize(12.0F);
            } else {
                if (districtSpinner.getSelectedItemPosition() > 0) {
                    districtError.setVisibility(View.GONE);
                }
            }

            if (citySpinner.getSelectedItemPosition() <= 0) {
                cancel = true;
                focusView = citySpinner;
                cityError.setVisibility(View.VISIBLE);
                cityError.setText(R.string.select_city);
                cityError.setTextSize(12.0F);
            } else {
                if (citySpinner.getSelectedItemPosition() > 0) {
                    cityError.setVisibility(View.GONE);
                }
            }

            // The area must be restored or picked before saving, since the area id is what the
            // server receives.
            if (areaSpinner.getSelectedItemPosition() <= 0) {
                cancel = true;
                focusView = areaSpinner;
                areaError.setVisibility(View.VISIBLE);
                areaError.setText(R.string.select_area);
                areaError.setTextSize(12.0F);
            } else {
                if (areaSpinner.getSelectedItemPosition() > 0) {
                    areaError.setVisibility(View.GONE);
                }
            }

            if (TextUtils.isEmpty(Objects.requireNonNull(addressLine1Edit.getText()).toString().trim())) {
                cancel = true;
                focusView = addressLine1Edit;
                addressLine1Edit.setError(getText(R.string.provide_address));
                addressLine1Edit.setErrorColor(Color.parseColor("#CC0000"));
            } else if (addressLine1Edit.getText().toString().trim().length() < 2) {
                cancel = true;
                focusView = addressLine1Edit;
                addressLine1Edit.setError(getText(R.string.address_alphabet));
                addressLine1Edit.setErrorColor(Color.parseColor("#CC0000"));
            }

            if (!TextUtils.isEmpty(Objects.requireNonNull(addressLine2Edit.getText()).toString().trim()) && addressLine2Edit.getText().toString().trim().length() < 2) {
                cancel = true;
                focusView = addressLine2Edit;
                addressLine2Edit.setError(getText(R.string.address_alphabet));
                addressLine2Edit.setErrorColor(Color.parseColor("#CC0000"));
            }

            if (cancel) {
                // Focus the last field that failed validation.
                focusView.requestFocus();
            } else {
                submitAddress();
            }
        }

        private void onAddressFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                if (TextUtils.isEmpty(Objects.requireNonNull(addressLine1Edit.getText()).toString().trim())) {
                    addressLine1Edit.setError(getString(R.string.provide_address));
                    addressLine1Edit.setErrorColor(Color.parseColor("#CC0000"));
                } else if (addressLine1Edit.getText().toString().length() < 2) {
                    addressLine1Edit.setError(getString(R.string.address_alphabet));
                    addressLine1Edit.setErrorColor(Color.parseColor("#CC0000"));
                }
            }
        }

        private void onLandmarkFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                if (Objects.requireNonNull(addressLine2Edit.getText()).toString().trim().length() < 2 && !TextUtils.isEmpty(addressLine2Edit.getText().toString())) {
                    addressLine2Edit.setError(getString(R.string.address_alphabet));
                    addressLine2Edit.setErrorColor(Color.parseColor("#CC0000"));
                }
            }
        }

        /**
         * Sends the edited lines and area with the stored address id to
         * addTransporterAddressInformation, the endpoint the add dialog calls with id 0. The reply
         * is handled as in the add dialog: IsSaved reloads the list and closes the dialog.
         */
        private void submitAddress() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            if (!requireActivity().isFinishing()) {
                progressDialog.show();
            }

            String loginId = AppUtil.prefs.getLoginId();
            String lastLoginTime = AppUtil.prefs.getLastLoginTime();
            // Both lines are trimmed before sending.
            String addressLine1 = Objects.requireNonNull(addressLine1Edit.getText()).toString().trim();
            String addressLine2 = Objects.requireNonNull(addressLine2Edit.getText()).toString().trim();

            ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
            // The address id read in onCreate is parsed back to an int here; it is what makes this
            // request differ from the add dialog's.
            int id = Integer.parseInt(stateIdText);

            // The area id comes from the restored or newly picked area spinner row.
            JsonObject jsonObject = apiRequestBuilder.buildAddressInsertRequest(loginId, lastLoginTime, addressLine1, addressLine2, selectedAreaId, id);

            Call<JsonObject> call = ApiClient.getInstance()
                    .create(ApiService.class)
                    .call(ConfigForAPIURL.addTransporterAddressInformation, jsonObject);

            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Progress is closed first in every outcome of the save.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!isAdded()) {
                        return;
                    }
                    JsonObject result = response.body();
                    if (response.code() == 200) {
                        try {
                            JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(result);
                            if (jsonObject.getBoolean("IsValid")) {
                                if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                    if (jsonObject.getBoolean("IsSaved")) {
                                        Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();

                                        // The list is cleared and reloaded while this dialog is
                                        // still open, and then the dialog is dismissed.
                                        onRefresh();

                                        dismiss();
                                    } else {
                                        // A refused save keeps the dialog open with the user's
                                        // edits.
                                        Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // An unauthorised session logs out and closes the task.
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                Toast.makeText(ManageAddressFragment.this.activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle(response.message() + " - " + response.code());
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                // The retry resubmits the current field values with the same
                                // address id.
                                submitAddress();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!isAdded()) {
                        return;
                    }

                    // Failure handling is the same as in the add dialog's save.
                    if (t instanceof SocketTimeoutException) {
                        // "Connection Timeout";
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Connection Timeout");
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                submitAddress();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Check your internet connection");
                        dialogBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                submitAddress();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    } else if (t instanceof IOException) {
                        // "Check your internet connection";
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Check your internet connection");
                        dialogBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                submitAddress();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    } else if (call.isCanceled()) {
                        // A deliberately cancelled save is only printed.
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                submitAddress();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    }
                }
            });
        }

        /**
         * Same request and parsing as the add dialog's loadAreas. The difference is in this
         * dialog's fillAreaSpinner, which selects the saved area.
         */
        private void loadAreas() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            if (!requireActivity().isFinishing()) {
                progressDialog.show();
            }

            String loginId = AppUtil.prefs.getLoginId();
            String lastLoginTime = AppUtil.prefs.getLastLoginTime();

            ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
            // The city id at this moment, either saved or freshly picked, decides the areas
            // requested.
            JsonObject jsonObject = apiRequestBuilder.buildCityRequest(loginId, lastLoginTime, selectedCityId);

            Call<JsonObject> call = ApiClient.getInstance()
                    .create(ApiService.class)
                    .call(ConfigForAPIURL.areasByCityId, jsonObject);

            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // The shared progress dialog is closed before the attachment check.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!isAdded()) {
                        return;
                    }

                    JsonObject result = response.body();

                    if (response.code() == 200) {
                        try {
                            JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(result);
                            if (jsonObject.getBoolean("IsValid")) {
                                boolean isAuthorized = jsonObject.getBoolean("IsAuthorisedUser");

                                if (isAuthorized) {
                                    // New lists, so the index lookup in fillAreaSpinner runs over
                                    // the areas of this city only.
                                    areaNames = new ArrayList<>();
                                    areaIds = new ArrayList<>();

                                    // Areas is parsed from its string form.
                                    JSONArray areas = new JSONArray(jsonObject.getString("Areas"));

                                    // The placeholder keeps index 0 for no area, so a saved id
                                    // found at index k selects position k.
                                    areaNames.add(getString(R.string.select_area_field));
                                    areaIds.add("0");

                                    for (int i = 0; i < areas.length(); i++) {
                                        JSONObject areaObj = areas.getJSONObject(i);

                                        areaNames.add(areaObj.getString("Name"));
                                        areaIds.add(areaObj.getString("Id"));
                                    }
                                    // Fills the spinner and, when an area id is set, selects it.
                                    fillAreaSpinner();
                                } else {
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                // An invalid reply leaves the area spinner empty.
                                Toast.makeText(ManageAddressFragment.this.activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle(response.message() + " - " + response.code());
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                // The retry uses the city id current when the button is pressed.
                                loadAreas();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!isAdded()) {
                        return;
                    }

                    // A timeout is tested before the IOException branch because it is a subclass
                    // of IOException.
                    if (t instanceof SocketTimeoutException) {
                        // "Connection Timeout";
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Connection Timeout");
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadAreas();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Check your internet connection");
                        dialogBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadAreas();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    } else if (t instanceof IOException) {
                        // "Check your internet connection";
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Check your internet connection");
                        dialogBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadAreas();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    } else if (call.isCanceled()) {
                        // A cancelled area request shows no alert.
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadAreas();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    }
                }
            });
        }

        /**
         * Same request and parsing as the add dialog's loadCities; this dialog's fillCitySpinner
         * then selects the saved city, which in turn loads its areas.
         */
        private void loadCities() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            if (!requireActivity().isFinishing()) {
                progressDialog.show();
            }

            String loginId = AppUtil.prefs.getLoginId();
            String lastLoginTime = AppUtil.prefs.getLastLoginTime();

            ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
            // The district id sent here is the saved one during restore, or the one the user
            // picked.
            JsonObject jsonObject = apiRequestBuilder.buildDistrictRequest(loginId, lastLoginTime, selectedDistrictId);

            Call<JsonObject> call = ApiClient.getInstance()
                    .create(ApiService.class)
                    .call(ConfigForAPIURL.citiesByDistrictId, jsonObject);

            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Progress is closed in every outcome of the city request.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!isAdded()) {
                        return;
                    }

                    JsonObject result = response.body();

                    if (response.code() == 200) {
                        try {
                            JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(result);
                            if (jsonObject.getBoolean("IsValid")) {
                                boolean isAuthorized = jsonObject.getBoolean("IsAuthorisedUser");

                                if (isAuthorized) {
                                    // New lists replace the old ones before parsing.
                                    cityNames = new ArrayList<>();
                                    cityIds = new ArrayList<>();

                                    JSONArray cities = new JSONArray(jsonObject.getString("Cities"));

                                    // The placeholder at index 0 carries id "0".
                                    cityNames.add(getString(R.string.select_city_field));
                                    cityIds.add("0");

                                    for (int i = 0; i < cities.length(); i++) {
                                        JSONObject cityObj = cities.getJSONObject(i);

                                        cityNames.add(cityObj.getString("Name"));
                                        cityIds.add(cityObj.getString("Id"));
                                    }
                                    // Selecting the saved city here is what continues the restore
                                    // down to the area level.
                                    fillCitySpinner();
                                } else {
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                // An invalid reply stops the restore at this level.
                                Toast.makeText(ManageAddressFragment.this.activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle(response.message() + " - " + response.code());
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                // The retry repeats the city request with the current district id.
                                loadCities();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!isAdded()) {
                        return;
                    }

                    // The timeout check comes first, ahead of the IOException branch.
                    if (t instanceof SocketTimeoutException) {
                        // "Connection Timeout";
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Connection Timeout");
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadCities();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Check your internet connection");
                        dialogBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadCities();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    } else if (t instanceof IOException) {
                        // "Check your internet connection";
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Check your internet connection");
                        dialogBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadCities();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    } else if (call.isCanceled()) {
                        // A cancelled city request is only printed.
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadCities();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    }
                }
            });
        }

        /**
         * Same request and parsing as the add dialog's loadDistricts; this dialog's
         * fillDistrictSpinner then selects the saved district and so triggers the city load.
         */
        private void loadDistricts() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            if (!requireActivity().isFinishing()) {
                progressDialog.show();
            }

            String loginId = AppUtil.prefs.getLoginId();
            String lastLoginTime = AppUtil.prefs.getLastLoginTime();

            ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
            // The state id sent here is the restored or picked state.
            JsonObject jsonObject = apiRequestBuilder.buildStateRequest(loginId, lastLoginTime, selectedStateId);

            Call<JsonObject> call = ApiClient.getInstance()
                    .create(ApiService.class)
                    .call(ConfigForAPIURL.districtsByStateId, jsonObject);

            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Closed whichever branch follows.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!isAdded()) {
                        return;
                    }

                    JsonObject result = response.body();

                    if (response.code() == 200) {
                        try {
                            JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(result);
                            if (jsonObject.getBoolean("IsValid")) {
                                boolean isAuthorized = jsonObject.getBoolean("IsAuthorisedUser");

                                if (isAuthorized) {
                                    // Fresh lists for this state's districts.
                                    districtNames = new ArrayList<>();
                                    districtIds = new ArrayList<>();

                                    // Districts is parsed from its string form.
                                    JSONArray districts = new JSONArray(jsonObject.getString("Districts"));

                                    // The placeholder keeps index 0 for no district.
                                    districtNames.add(getString(R.string.select_district_field));
                                    districtIds.add("0");

                                    for (int i = 0; i < districts.length(); i++) {
                                        JSONObject districtObj = districts.getJSONObject(i);

                                        districtNames.add(districtObj.getString("Name"));
                                        districtIds.add(districtObj.getString("Id"));
                                    }
                                    // The saved district is selected once this list is shown.
                                    fillDistrictSpinner();
                                } else {
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                // An invalid reply ends the restore chain at the state level.
                                Toast.makeText(ManageAddressFragment.this.activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle(response.message() + " - " + response.code());
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                // The retry reissues the district lookup for the current state id.
                                loadDistricts();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!isAdded()) {
                        return;
                    }

                    // Timeout first, then the other failure kinds, as in the other lookups.
                    if (t instanceof SocketTimeoutException) {
                        // "Connection Timeout";
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Connection Timeout");
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadDistricts();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Check your internet connection");
                        dialogBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadDistricts();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    } else if (t instanceof IOException) {
                        // "Check your internet connection";
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Check your internet connection");
                        dialogBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadDistricts();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    } else if (call.isCanceled()) {
                        // A cancelled district request shows nothing.
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadDistricts();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    }
                }
            });
        }

        /**
         * Same request and parsing as the add dialog's loadStates. fillStateSpinner then selects
         * the saved state, which starts the restore of the lower levels.
         */
        private void loadStates() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            if (!requireActivity().isFinishing()) {
                progressDialog.show();
            }

            String loginId = AppUtil.prefs.getLoginId();
            String lastLoginTime = AppUtil.prefs.getLastLoginTime();

            ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
            // buildBalanceRequest supplies only the login id and last login time as the request
            // body.
            JsonObject jsonObject = apiRequestBuilder.buildBalanceRequest(loginId, lastLoginTime);

            Call<JsonObject> call = ApiClient.getInstance()
                    .create(ApiService.class)
                    .call(ConfigForAPIURL.states, jsonObject);

            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Closed before the isAdded check, as in all the callbacks.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!isAdded()) {
                        return;
                    }

                    JsonObject result = response.body();

                    if (response.code() == 200) {
                        try {
                            JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(result);
                            if (jsonObject.getBoolean("IsValid")) {
                                boolean isAuthorized = jsonObject.getBoolean("IsAuthorisedUser");

                                if (isAuthorized) {
                                    // New lists, so the saved id is searched only among the states
                                    // in this reply.
                                    stateNames = new ArrayList<>();
                                    stateIds = new ArrayList<>();

                                    // States is parsed from its string form.
                                    JSONArray states = new JSONArray(jsonObject.getString("States"));

                                    // The placeholder at index 0 with id "0".
                                    stateNames.add(getString(R.string.select_state_field));
                                    stateIds.add("0");

                                    for (int i = 0; i < states.length(); i++) {
                                        JSONObject stateObj = states.getJSONObject(i);

                                        stateNames.add(stateObj.getString("Name"));
                                        stateIds.add(stateObj.getString("Id"));
                                    }
                                    // Showing the states and selecting the saved one is the first
                                    // step of the restore.
                                    fillStateSpinner();
                                } else {
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                // An invalid reply leaves no state list, so nothing further is
                                // restored.
                                Toast.makeText(ManageAddressFragment.this.activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle(response.message() + " - " + response.code());
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                // The retry repeats the states request.
                                loadStates();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (!isAdded()) {
                        return;
                    }

                    // The timeout check precedes the IOException check because of the subclass
                    // relation.
                    if (t instanceof SocketTimeoutException) {
                        // "Connection Timeout";
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Connection Timeout");
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadStates();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Check your internet connection");
                        dialogBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadStates();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    } else if (t instanceof IOException) {
                        // "Check your internet connection";
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Check your internet connection");
                        dialogBuilder.setMessage(activity.getString(R.string.internet_error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadStates();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    } else if (call.isCanceled()) {
                        // A cancelled states request shows nothing.
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, 1);
                        dialogBuilder.setTitle("Network Error : " + t.getLocalizedMessage());
                        dialogBuilder.setMessage(activity.getString(R.string.error_msg));
                        dialogBuilder.setPositiveButton(activity.getString(R.string.ok));
                        dialogBuilder.setNegativeButton(activity.getString(R.string.cancel));
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                activity.finishAffinity();
                            }
                        });
                        dialogBuilder.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                loadStates();
                                dialogBuilder.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    }
                }
            });
        }

        /**
         * Shows the new state list and, when a state id is already chosen, selects its row. For
         * example, selectedStateId "7" with stateIds ["0","3","7"] selects position 2, and that
         * pick's listener then loads the districts. indexOf compares strings, so the saved id must
         * match the reply's Id text exactly.
         */
        private void fillStateSpinner() {
            ArrayAdapter arrayAdapter = new ArrayAdapter(activity, R.layout.custom_spinner, stateNames);
            stateSpinner.setAdapter(arrayAdapter);
            // A null or "0" id means nothing was saved, and the spinner stays on the placeholder.
            if (!(selectedStateId == null || selectedStateId.equals("0"))) {
                stateSpinner.setSelection(stateIds.indexOf(selectedStateId));
            }
        }

        /**
         * Shows the city list and selects the saved city the same way, by looking up
         * selectedCityId in cityIds. Its listener then loads that city's areas.
         */
        private void fillCitySpinner() {
            ArrayAdapter arrayAdapter = new ArrayAdapter(activity, R.layout.custom_spinner, cityNames);
            citySpinner.setAdapter(arrayAdapter);
            if (!(selectedCityId == null || selectedCityId.equals("0"))) {
                citySpinner.setSelection(cityIds.indexOf(selectedCityId));
            }
        }

        /**
         * Shows the area list and selects selectedAreaId's row. This is the last level, so the
         * restore ends here.
         */
        private void fillAreaSpinner() {
            ArrayAdapter arrayAdapter = new ArrayAdapter(activity, R.layout.custom_spinner, areaNames);
            areaSpinner.setAdapter(arrayAdapter);
            if (!(selectedAreaId == null || selectedAreaId.equals("0"))) {
                areaSpinner.setSelection(areaIds.indexOf(selectedAreaId));
            }
        }

        /**
         * Shows the district list and selects the row whose id equals selectedDistrictId. That
         * pick's listener then requests the district's cities.
         */
        private void fillDistrictSpinner() {
            ArrayAdapter arrayAdapter = new ArrayAdapter(activity, R.layout.custom_spinner, districtNames);
            districtSpinner.setAdapter(arrayAdapter);
            if (!(selectedDistrictId == null || selectedDistrictId.equals("0"))) {
                districtSpinner.setSelection(districtIds.indexOf(selectedDistrictId));
            }
        }
    }
}
