/*
 * Shows a pull-to-refresh list of broker contacts fetched from the server, and lets the user
 * filter, add, edit and delete them through dialogs. When the view is created, two lookup loads
 * start. They fill parallel name and id lists for cities and for contact types, which the dialog
 * spinners and the autocomplete read when they open. fetchBrokers then sends the current filter
 * fields and appends each decoded row to the brokers list that the adapter reads. The adapter
 * hands a row to the edit dialog by writing its values into AppUtil.prefs just before opening it,
 * and a saved add or edit calls onRefresh to clear and refetch the list. Each of the five server
 * calls decrypts its reply and checks IsValid and IsAuthorisedUser, and all but the city load
 * answer network and HTTP failures with an alert that offers a retry.
 */
package app.broker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;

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

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import app.session.PrefsManager;
import java.util.Objects;
import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;
import android.graphics.Color;
import android.text.TextUtils;
import in.EvriVio.FreightIndia.SearchableSpinner.SearchableSpinner;

/**
 * Implements OnRefreshListener so the swipe layout calls onRefresh directly. The adapter and the
 * three dialog classes below are inner, not static, so they read and write these fields directly.
 * They also call fragment methods such as fetchBrokers, onRefresh, getString, getText and
 * requireActivity without qualification, because Dialog itself has no such methods.
 */
public class BrokerFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Assigned only inside the fetchBrokers reply loop, so it stays null until a reply brings at
     * least one row; every other use first checks that brokers is non-empty.
     */
    private RecyclerView brokerList;
    /**
     * Assigned with brokerList in the same loop, and under the same rule: it is touched elsewhere
     * only when brokers holds rows, which proves the loop ran.
     */
    private BrokerAdapter adapter;

    /**
     * Kept so the asynchronous fetchBrokers callback can look up the RecyclerView after
     * onCreateView has returned.
     */
    View rootView;
    ProgressBar progressBar;
    LinearLayout contentLayout;
    TextView emptyText;
    /**
     * Every fetchBrokers callback and the contact-type reply call setRefreshing(false) on it, so
     * the spinner stops whichever way a load ends.
     */
    SwipeRefreshLayout swipeRefresh;
    Button addButton;
    /**
     * Replaced by a new instance on every tap of the add button, so each add form starts with
     * empty fields and no chosen spinner entries.
     */
    AddBrokerDialog addBrokerDialog;
    FloatingActionButton addFab;
    /**
     * Replaced on every tap of the filter button; it restores its spinner choices from
     * pendingCount and lastPosition rather than from its own state.
     */
    BrokerFilterDialog filterDialog;

    /**
     * Shared by loadBrokerTypes, submitBroker and saveBrokerDetail: the first of them to run
     * creates it, and the others reuse the same instance and reset its message.
     */
    ProgressDialog progressDialog;
    /**
     * Holds the context only between onAttach and onDetach, where it is set back to null.
     */
    Context attachedContext;

    /**
     * The one row list for the whole screen: fetchBrokers passes this same object to the adapter,
     * so clearing it here and calling notifyDataSetChanged empties what the RecyclerView shows.
     */
    List<ShipmentData> brokers = new ArrayList<>();

    /**
     * Mobile-number text from the filter dialog. With contactFilter and businessFilter it is sent
     * on every fetchBrokers call; a search with a blank field stores an empty string, while Clear
     * stores null.
     */
    String searchText = null;
    String contactFilter = null;
    String businessFilter = null;

    /**
     * Written by all three dialogs: the filter autocomplete, the add dialog's city spinner and the
     * edit dialog, which seeds it from prefs. submitBroker and saveBrokerDetail read whatever
     * value it holds at submit time.
     */
    int selectedCityId = 0;
    /**
     * Contact-type id chosen in the filter dialog, parsed from contactTypeValues, with 0 for the
     * prompt entry. fetchBrokers sends it, and the filter dialog uses it to reselect the same type
     * when reopened.
     */
    int pendingCount = 0;

    /**
     * Position of the filter dialog's status spinner, sent as the last fetchBrokers argument and
     * restored into that spinner when the filter opens again; Clear resets it to 0.
     */
    int lastPosition = 0;

    /**
     * Parallel with cityNames: the name at index i belongs to the id at index i, and index 0 pairs
     * the prompt with id 0 once loadCities has run.
     */
    ArrayList<Integer> cityIds = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<>();

    /**
     * Parallel with contactTypeNames and stored as strings; index 0 holds "0" for the prompt. The
     * filter dialog parses these with Integer.parseInt, while the add and edit dialogs send them
     * as they are.
     */
    ArrayList<String> contactTypeValues = new ArrayList<>();
    ArrayList<String> contactTypeNames = new ArrayList<>();

    /**
     * Set by onResume before it calls fetchBrokers and cleared by a parsed 200 reply. While a
     * fetch is still pending, a further onResume therefore starts no second one.
     */
    boolean loaded = false;

    /**
     * Taken from getActivity in onCreateView; every callback and dialog uses it for dialogs,
     * toasts and finishAffinity instead of the context passed to onAttach.
     */
    Activity activity = null;

    /* ================= STATE ================= */
    String filterType = null;
    String filterValue = null;
    int filterCityId = 0;

    /**
     * Fetches the contact types and rebuilds contactTypeNames and contactTypeValues, which feed
     * the contact-type spinners of all three dialogs. It shows the shared progress dialog while
     * the call runs, and on a failure or a non-200 reply it offers an alert whose OK runs this
     * method again.
     */
    private void loadBrokerTypes() {
        // Created lazily and kept in the field, so repeated retries reuse one dialog instead of
        // stacking new ones.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }

        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // Showing a dialog window for an activity that is already finishing can throw, so in that
        // case the call still goes out but without the progress dialog.
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }
        // Every request in this class starts with this same pair from prefs, the login id and the
        // last login time.
        String detailKey = AppUtil.prefs.getLoginId();
        String detailValue = AppUtil.prefs.getLastLoginTime();
        JsonObject jsonRequest = new ApiRequestBuilder().buildDetailsRequest(detailKey, detailValue);
        // Enqueued, so the reply arrives later in one of the callbacks below. On Android, Retrofit
        // runs those callbacks on the main thread, which lets them touch views directly.
        ApiClient.getClient().create(ApiService.class).post(ConfigForAPIURL.allContactTypeForBrokerDetails, jsonRequest)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // The show above is skipped when the activity is finishing, so dismiss is
                        // guarded by isShowing.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // SocketTimeoutException is a subclass of IOException, so this test has to
                        // come before the IOException branch or a timeout would get the generic
                        // connection title.
                        if (t instanceof SocketTimeoutException) {
                            final AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                            builder.setTitleText("Connection Timeout");
                            builder.setContentText(activity.getString(R.string.error_msg));
                            builder.setConfirmText(activity.getString(R.string.ok));
                            builder.setCancelText(activity.getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    // Cancel ends the app's task by finishing this activity and
                                    // those beneath it, rather than leaving the screen without
                                    // contact types.
                                    activity.finishAffinity();
                                }
                            });
                            builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    // Retrying calls this method again, which shows the progress
                                    // dialog and sends a fresh request before this alert is
                                    // closed.
                                    loadBrokerTypes();
                                    builder.close();
                                }
                            });
                            builder.show();
                        } else if (t instanceof com.android.volley.NoConnectionError) {

                            final AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                            builder.setTitleText("Check your internet connection");
                            builder.setContentText(activity.getString(R.string.error_msg));
                            builder.setConfirmText(activity.getString(R.string.ok));
                            builder.setCancelText(activity.getString(R.string.cancel));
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
                                    loadBrokerTypes();
                                    builder.close();
                                }
                            });
                            builder.show();

                        } else if (t instanceof IOException) {

                            final AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                            builder.setTitleText("Check your internet connection");
                            builder.setContentText(activity.getString(R.string.error_msg));
                            builder.setConfirmText(activity.getString(R.string.ok));
                            builder.setCancelText(activity.getString(R.string.cancel));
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
                                    loadBrokerTypes();
                                    builder.close();
                                }
                            });
                            builder.show();

                        } else if (call.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        } else {
                            System.out.println("Network Error :: " + t.getLocalizedMessage());
                            final AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                            builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                            builder.setContentText(activity.getString(R.string.error_msg));
                            builder.setConfirmText(activity.getString(R.string.ok));
                            builder.setCancelText(activity.getString(R.string.cancel));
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
                                    loadBrokerTypes();
                                    builder.close();
                                }
                            });
                            builder.show();
                        }
                    }

                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Stops any pull-to-refresh spinner, even though this request did not
                        // start one.
                        swipeRefresh.setRefreshing(false);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Retrofit leaves body() null for a non-2xx reply, which is why it is only
                        // decoded inside the 200 branch.
                        final JsonObject reader = response.body();
                        if (response.code() == 200) {
                            try {
                                // Both lists are replaced with new, empty ones before the reply is
                                // decoded. A 200 reply that is invalid or fails to parse therefore
                                // leaves them empty rather than as they were. Any adapter already
                                // built over the old list objects keeps showing the old entries.
                                contactTypeNames = new ArrayList<>();
                                contactTypeValues = new ArrayList<>();
                                JSONObject resReader = new ApiRequestBuilder().decryptResponse(reader);
                                // IsValid is checked first and IsAuthorisedUser only inside it; an
                                // unauthorised user is logged out even when the rest of the reply
                                // holds data.
                                if (resReader.getBoolean("IsValid")) {
                                    if (resReader.getBoolean("IsAuthorisedUser")) {
                                        JSONArray typesArray = new JSONArray(resReader.getString("BrokerDetailsTypes"));
                                        // The first entry is the prompt, paired with id "0"
                                        contactTypeNames.add(getString(R.string.select_contact_type));
                                        contactTypeValues.add("0");
                                        // The server order is kept after the prompt. For example,
                                        // [{Name:"A",Id:"4"},{Name:"B",Id:"7"}] yields the names
                                        // [prompt,"A","B"] and the values ["0","4","7"], so
                                        // position 2 maps to id "7".
                                        for (int i = 0; i < typesArray.length(); i++) {
                                            JSONObject object = typesArray.getJSONObject(i);
                                            contactTypeNames.add(object.getString("Name"));
                                            contactTypeValues.add(object.getString("Id"));
                                        }
                                    } else {
                                        // An unauthorised reply logs the user out, shows the
                                        // server's message and finishes the activity stack.
                                        AppUtil.logoutUser(activity);
                                        Toast.makeText(activity, resReader.getString("Message"), Toast.LENGTH_SHORT).show();
                                        activity.finishAffinity();
                                    }
                                } else {
                                    // An invalid reply only shows the server's message, and the
                                    // type lists stay empty.
                                    Toast.makeText(activity, resReader.getString("Message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            final AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);
                            // Shows the HTTP reason and code in the title, for example "Not Found
                            // - 404".
                            builder.setTitleText(response.message() + " - " + response.code());
                            builder.setContentText(activity.getString(R.string.error_msg));
                            builder.setConfirmText(activity.getString(R.string.ok));
                            builder.setCancelText(activity.getString(R.string.cancel));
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
                                    loadBrokerTypes();
                                    builder.close();
                                }
                            });
                            builder.show();
                        }

                    }
                });
    }

    /**
     * Fills cityNames and cityIds, parallel lists with the prompt and id 0 first, with every city
     * for the city pickers of the add, edit and filter dialogs. District "0" stands for all
     * districts. A failed load leaves the lists as they were; the list reload reports errors.
     */
    private void loadCities() {
        JsonObject request = new ApiRequestBuilder().buildDistrictRequest(AppUtil.prefs.getLoginId(), AppUtil.prefs.getLastLoginTime(), "0");
        ApiClient.getInstance().create(ApiService.class).post(ConfigForAPIURL.citiesByDistrictId, request)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // No alert is shown on this path, unlike the other four calls.
                        if (response.code() != 200) {
                            return;
                        }
                        try {
                            JSONObject reply = new ApiRequestBuilder().decryptResponse(response.body());
                            if (reply.getBoolean("IsValid") && reply.getBoolean("IsAuthorisedUser")) {
                                // The new lists are assigned only after Cities has parsed as an
                                // array, so a malformed value keeps the previous lists. A failure
                                // inside the loop leaves the new lists partly filled.
                                JSONArray cities = new JSONArray(reply.getString("Cities"));
                                cityNames = new ArrayList<>();
                                cityIds = new ArrayList<>();
                                cityNames.add(getString(R.string.select_city_field));
                                cityIds.add(0);
                                for (int i = 0; i < cities.length(); i++) {
                                    // Each entry adds one name and one id at the same index, for
                                    // example Name "Pune", Id 12 at index 5 gives cityNames.get(5)
                                    // "Pune" and cityIds.get(5) 12.
                                    cityNames.add(cities.getJSONObject(i).getString("Name"));
                                    cityIds.add(cities.getJSONObject(i).getInt("Id"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // A failed city load is only logged, and the city pickers open with
                        // whatever lists were there before.
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                    }
                });
    }

    /*OnClicks*************************************************************************************************************************************/

    private void showAddDialog(View view) {
        // A fresh dialog on every tap; its onCreate runs inside show and builds its spinners from
        // the lookup lists current at that moment.
        addBrokerDialog = new AddBrokerDialog(activity);
        addBrokerDialog.setTitle("Forgot Password");
        addBrokerDialog.show();
        // Runs after show, once onCreate has set the content view. It copies the window attributes
        // and widens the dialog to the full screen width while keeping its height to its content.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = addBrokerDialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    /**
     * Posted from onCreateView so it runs once the swipe layout is attached. It shows the refresh
     * spinner and empties the row list.
     */
    private void startRefresh() {
        swipeRefresh.setRefreshing(true);
        brokers.clear();
    }

    private void showFilterDialog(View view) {
        // A fresh dialog on every tap; it does not keep its own state between openings, so the
        // shared filter fields are what carry the last search.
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

    /**
     * Requests one list of brokers matching the shared filter fields and appends the decoded rows
     * to brokers. Callers clear the list first because nothing here removes old rows.
     */
    private void fetchBrokers() {
        swipeRefresh.setRefreshing(false);
        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();

        // The login id is passed twice and the fourth argument is always null. After Clear, the
        // call sends pendingCount 0, null for the three text filters and lastPosition 0.
        JsonObject requestJson = requestBuilder.buildContactGroupRequest(AppUtil.prefs.getLoginId(), AppUtil.prefs.getLastLoginTime(), AppUtil.prefs.getLoginId(), null, pendingCount, searchText, contactFilter, businessFilter, lastPosition);

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);

        Call<JsonObject> apiCall = apiService.request(ConfigForAPIURL.allBrokerDetailsForDisplay, requestJson);
        apiCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Stops the refresh spinner before deciding which alert to show.
                swipeRefresh.setRefreshing(false);
                // The timeout test comes before IOException for the same subclass reason as in
                // loadBrokerTypes.
                if (t instanceof SocketTimeoutException) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitleText("Connection Timeout");
                    alertDialog.setContentText(activity.getString(R.string.error_msg));
                    alertDialog.setConfirmText(activity.getString(R.string.ok));
                    alertDialog.setCancelText(activity.getString(R.string.cancel));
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
                            // Retrying does not clear brokers, but a failed call added no rows, so
                            // nothing is duplicated.
                            fetchBrokers();
                            alertDialog.dismissWithAnimation();
                        }
                    });
                    alertDialog.show();
                } else if (t instanceof com.android.volley.NoConnectionError) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    alertDialog.setTitleText("Check your internet connection");
                    alertDialog.setContentText(activity.getString(R.string.error_msg));
                    alertDialog.setConfirmText(activity.getString(R.string.ok));
                    alertDialog.setCancelText(activity.getString(R.string.cancel));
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
                    alertDialog.setContentText(activity.getString(R.string.error_msg));
                    alertDialog.setConfirmText(activity.getString(R.string.ok));
                    alertDialog.setCancelText(activity.getString(R.string.cancel));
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
                    alertDialog.setContentText(activity.getString(R.string.error_msg));
                    alertDialog.setConfirmText(activity.getString(R.string.ok));
                    alertDialog.setCancelText(activity.getString(R.string.cancel));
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

                // Stops the spinner as soon as any reply arrives, before its code is checked.
                swipeRefresh.setRefreshing(false);
                // This body is null on a non-2xx reply and is used only in the 200 branch.
                JsonObject jsonObject = response.body();

                if (response.code() == 200) {

                    try {
                        ApiRequestBuilder reqBuilder = new ApiRequestBuilder();
                        JSONObject responseJson = reqBuilder.decryptResponse(jsonObject);
                        if (responseJson.getBoolean("IsValid")) {
                            if (responseJson.getBoolean("IsAuthorisedUser")) {
                                JSONArray jsonArray = new JSONArray(responseJson.getString("BrokerDetailsForDisplay"));
                                // The empty-state text follows only this reply's row count, so an
                                // empty result after a filter shows it and a later non-empty one
                                // hides it.
                                if (jsonArray.length() == 0) {
                                    emptyText.setVisibility(View.VISIBLE);
                                } else {
                                    emptyText.setVisibility(View.GONE);
                                }

                                // Rows are appended in server order, and onBindViewHolder later
                                // indexes them by adapter position.
                                for (int loopIndex = 0; loopIndex < jsonArray.length(); loopIndex++) {
                                    JSONObject obj = jsonArray.getJSONObject(loopIndex);
                                    ShipmentData brokerData = new ShipmentData();
                                    // The server's Id is stored in countValue022; showBrokerInfo
                                    // later passes it to setBrokerId, and the edit dialog sends it
                                    // back with its save.
                                    brokerData.countValue022 = obj.getInt("Id");
                                    brokerData.businessName = obj.getString("BusinessName");
                                    brokerData.contactName = obj.getString("ContactName");
                                    brokerData.mobileNo = obj.getString("MobileNo");
                                    brokerData.vendorGroupNames = obj.getString("VendorGroupNames");
                                    brokerData.vendorTypeName = obj.getString("VendorTypeName");
                                    brokerData.cityName = obj.getString("CityName");
                                    // Stored as an int so that the edit dialog can find its
                                    // position in cityIds.
                                    brokerData.cityId = obj.getInt("CityId");
                                    brokerData.isActive = obj.getBoolean("IsActive");
                                    // Kept as a string because the edit dialog looks it up in
                                    // contactTypeValues, which also holds strings.
                                    brokerData.vendorTypeId = obj.getString("VendorTypeId");
                                    brokers.add(brokerData);
                                    // The first reply with rows assigns brokerList and adapter.
                                    // This is why onResume, onRefresh and the filter buttons touch
                                    // them only when brokers is non-empty.
                                    brokerList = rootView.findViewById(R.id.broker_detail_listView);
                                    // The adapter receives the fragment's own brokers list, not a
                                    // copy, so later clears are visible to it.
                                    adapter = new BrokerAdapter(activity, brokers);
                                    brokerList.setAdapter(adapter);
                                    brokerList.setLayoutManager(new LinearLayoutManager(activity));
                                }
                            } else {
                                AppUtil.logoutUser(activity);
                                Toast.makeText(activity, responseJson.getString("Message"), Toast.LENGTH_SHORT).show();
                                activity.finishAffinity();
                            }
                        } else {
                            Toast.makeText(activity, responseJson.getString("Message"), Toast.LENGTH_LONG).show();
                        }

                        // Reached after any decoded 200 reply, valid or not. The next onResume can
                        // then fetch again; a JSONException thrown before this line leaves loaded
                        // true.
                        loaded = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity, 1);
                    // Same title format as the other non-200 alerts, for example "Internal Server
                    // Error - 500".
                    alertDialog.setTitleText(response.message() + " - " + response.code());
                    alertDialog.setContentText(activity.getString(R.string.error_msg));
                    alertDialog.setConfirmText(activity.getString(R.string.ok));
                    alertDialog.setCancelText(activity.getString(R.string.cancel));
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
                            // Retrying fetches with the same filter fields; the list was not
                            // touched by the failed reply.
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
        // Kept until onDetach clears it.
        attachedContext = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        rootView = inflater.inflate(R.layout.broker_detail, container, false);
        // Stored before the locale check so that every later callback has an activity to show
        // dialogs on.
        activity = getActivity();

        // Views and requests are set up only when setLocale returns true; otherwise the bare
        // inflated layout is returned.
        if (AppUtil.setLocale(requireActivity())) {
            activity.setTitle(getString(R.string.broker_detail));

            // Initialise the SharedPreference, just in case, if not already initialised.
            if (AppUtil.prefs == null) {
                AppUtil.prefs = new PrefsManager(activity);
            }

            // Both lookups start before the list is loaded and run at the same time. A dialog
            // opened before either finishes is built over the lists as they are then.
            loadCities();
            loadBrokerTypes();

            contentLayout = rootView.findViewById(R.id.anLL);

            emptyText = rootView.findViewById(R.id.noCountTxtVw);
            addButton = rootView.findViewById(R.id.add_broker_detail);
            // The add button opens a new AddBrokerDialog on each tap.
            addButton.setOnClickListener(this::showAddDialog);

            swipeRefresh = rootView.findViewById(R.id.swipes_refresh_layout);
            // Pull-to-refresh calls onRefresh, which clears the rows and fetches again.
            swipeRefresh.setOnRefreshListener(this);

            // post defers startRefresh until the swipe layout is attached, so the refresh spinner
            // can be shown.
            swipeRefresh.post(this::startRefresh);

            addFab = rootView.findViewById(R.id.broker_detail_filter);
            // The floating button opens the filter dialog.
            addFab.setOnClickListener(this::showFilterDialog);
        }

        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped here so the fragment does not hold the context after it is detached.
        attachedContext = null;
    }


    @Override
    public void onResume() {
        // loaded blocks a second fetch while one is in flight. Once a reply has been decoded it is
        // false again, so returning to this screen reloads the list.
        if (!loaded) {
            loaded = true;
            // A non-empty list proves brokerList and adapter were assigned, which is why the size
            // is checked before touching them.
            if (brokers.size() != 0) {
                brokers.clear();
                // Clearing the recycled view pool drops cached row views; notifyDataSetChanged
                // then redraws the now empty list before the new rows arrive.
                brokerList.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
            fetchBrokers();
        }
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // Also called after a saved add or edit. It clears and redraws the same way as onResume,
        // but ignores loaded and always fetches.
        if (brokers.size() != 0) {
            brokers.clear();
            brokerList.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
        fetchBrokers();
    }

    /*Adapter */
    class BrokerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Keeps an explicit reference to the enclosing fragment.
         */
        final BrokerFragment fragment = BrokerFragment.this;
        private final Context context;
        /**
         * Shadows the fragment's brokers field, but holds the same list object passed in from
         * fetchBrokers.
         */
        List<ShipmentData> brokers;
        /**
         * Replaced each time an edit button is tapped.
         */
        BrokerInfoDialog infoDialog;


        public BrokerAdapter(Context context, List<ShipmentData> brokers) {
            this.context = context;
            this.brokers = brokers;
        }

        /**
         * Caches the child views of one expandable_broker_detail row so that binding does not
         * search the layout again.
         */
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
         * Hands the row at this adapter position to BrokerInfoDialog by writing all eight of its
         * values into prefs. The dialog's onCreate reads them back, so these writes must come
         * before show.
         */
        private void showBrokerInfo(int id, View view) {

            AppUtil.prefs.setContactName(brokers.get(id).contactName);
            AppUtil.prefs.setBusinessName(brokers.get(id).businessName);
            AppUtil.prefs.setMobileNumber(brokers.get(id).mobileNo);
            AppUtil.prefs.setCityName(brokers.get(id).cityName);
            AppUtil.prefs.setContactTypeId(brokers.get(id).vendorTypeId);
            AppUtil.prefs.setCityId(brokers.get(id).cityId);
            // The row's countValue022 goes in as the broker id; the edit dialog reads it back into
            // statusId and sends it with the save.
            AppUtil.prefs.setBrokerId(brokers.get(id).countValue022);
            AppUtil.prefs.setStatus(brokers.get(id).isActive);
            infoDialog = new BrokerInfoDialog(activity);
            infoDialog.setTitle("Forgot Password");
            infoDialog.show();
            // Widened after show for the same reason as the add and filter dialogs.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = infoDialog.getWindow();
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);

        }

        /**
         * A long press on the edit button only shows a hint toast. Returning false leaves the long
         * press unconsumed.
         */
        private boolean onEditLongClick(View view) {
            Toast.makeText(activity, getString(R.string.edit_broker_details), Toast.LENGTH_SHORT).show();
            return false;
        }

        /**
         * Same hint behaviour for the delete button.
         */
        private boolean onDeleteLongClick(View view) {
            Toast.makeText(activity, getString(R.string.delete_this_details), Toast.LENGTH_SHORT).show();
            return false;
        }

        /**
         * Builds a plain confirmation dialog for the row at this position; the OK button's
         * listener receives the adapter, the position and the dialog.
         */
        private void showDeleteDialog(int id, View view) {
            Dialog deleteDialog = new Dialog(activity);
            // requestWindowFeature has to run before setContentView; Android rejects feature
            // requests once content has been added.
            deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            deleteDialog.setContentView(R.layout.delete_contact_person_dialog);

            TextView titleText = deleteDialog.findViewById(com.karumi.dexter.R.id.title);
            titleText.setText(getString(R.string.delete_broker_detail));

            TextView dialogInfo = deleteDialog.findViewById(R.id.dialog_info);
            // The question ends with the row's contact name, for example the are_you_sure text
            // followed by " Ab C?".
            dialogInfo.setText(getText(R.string.are_you_sure) + " " + brokers.get(id).contactName + "?");

            Button dialogOk = deleteDialog.findViewById(R.id.dialog_ok);
            dialogOk.setOnClickListener(new RemoveItemClickListener(this, id, deleteDialog));

            Button dialogCancel = deleteDialog.findViewById(R.id.dialog_cancel);
            // Cancel only closes the confirmation; nothing else changes.
            dialogCancel.setOnClickListener(view1 -> dismissDialog(deleteDialog, view1));

            deleteDialog.show();
        }

        private static void dismissDialog(Dialog dialog, View view) {
            // cancel notifies any cancel listener and then dismisses the dialog.
            dialog.cancel();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates BrokerViewHolder.
            BrokerViewHolder brokerViewHolder = (BrokerViewHolder) holder;
            brokerViewHolder.contactNameText.setText(brokers.get(position).contactName);
            brokerViewHolder.mobileText.setText(brokers.get(position).mobileNo);
            brokerViewHolder.businessText.setText(brokers.get(position).businessName);
            brokerViewHolder.cityText.setText(brokers.get(position).cityName);
            // The isActive flag is shown as the fixed English labels "Active" or "InActive", not
            // string resources.
            if (brokers.get(position).isActive) {
                brokerViewHolder.statusText.setText("Active");
            } else {
                brokerViewHolder.statusText.setText("InActive");
            }

            brokerViewHolder.vendorTypeText.setText(brokers.get(position).vendorTypeName);

            brokerViewHolder.editButton.setOnLongClickListener(this::onEditLongClick);

            // The listeners capture the position as it was at bind time; a later bind of the same
            // holder replaces them with the new position.
            brokerViewHolder.editButton.setOnClickListener((View view) -> showBrokerInfo(position, view));

            brokerViewHolder.deleteButton.setOnLongClickListener(this::onDeleteLongClick);

            brokerViewHolder.deleteButton.setOnClickListener((View view) -> showDeleteDialog(position, view));

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating against the parent with attachToRoot false gives the row the
            // RecyclerView's layout parameters without adding it yet.
            View view = LayoutInflater.from(context).inflate(R.layout.expandable_broker_detail, parent, false);
            return new BrokerViewHolder(view);

        }

        @Override
        public int getItemCount() {
            // Reads the shared list, so clears made by the fragment show up here after
            // notifyDataSetChanged.
            return brokers.size();
        }

    }

    /**
     * Filter form. Its choices are written straight into the fragment's filter fields, and the
     * Search and Clear buttons refetch the list.
     */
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

        /**
         * Copies the three trimmed texts into the shared filter fields. Blank inputs become empty
         * strings, not null. It then clears the list, fetches with the new filters and closes the
         * dialog.
         */
        private void onSearchClicked(View view) {
            contactFilter = Objects.requireNonNull(contactNameEdit.getText()).toString().trim();
            businessFilter = Objects.requireNonNull(businessNameEdit.getText()).toString().trim();
            searchText = Objects.requireNonNull(mobileEdit.getText()).toString().trim();

            // Same non-empty guard as onResume, since brokerList and adapter exist only after rows
            // were loaded.
            if (brokers.size() != 0) {
                brokers.clear();
                brokerList.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }

            fetchBrokers();
            dismiss();
        }

        /**
         * Resets every filter the request sends: the text filters to null, pendingCount and
         * lastPosition to 0, and both spinners and the three inputs to blank. It then refetches
         * and closes the dialog.
         */
        private void onClearClicked(View view) {
            contactFilter = null;
            businessFilter = null;
            searchText = null;
            lastPosition = 0;
            // Moving the spinners back to position 0 can fire their listeners, which write the
            // same zero values again.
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
            // Runs on the first show. The inputs read the lookup lists and filter fields current
            // at this moment.
            super.onCreate(savedInstanceState);
            // Must precede setContentView for the same reason as the delete dialog.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.broker_detail_filter);

            // findViewById here is the dialog's own and searches only the dialog layout; the
            // result overwrites the fragment's shared progressBar field.
            progressBar = findViewById(R.id.progress_bar);

            businessNameEdit = findViewById(R.id.business_name);
            contactNameEdit = findViewById(R.id.contact_name);
            mobileEdit = findViewById(R.id.mobile_number);
            vendorTypeSpinner = findViewById(R.id.contactDesignationEdit);
            // Wraps the contactTypeNames object current now; a later loadBrokerTypes assigns a new
            // list and does not change this adapter.
            ArrayAdapter spinnerAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, contactTypeNames);
            vendorTypeSpinner.setAdapter(spinnerAdapter);

            cityAutoComplete = findViewById(R.id.city_filter);
            // Suggestions appear after the first typed character.
            cityAutoComplete.setThreshold(1);
            ArrayAdapter autoCompleteAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_expandable_list_item_1, cityNames);
            cityAutoComplete.setAdapter(autoCompleteAdapter);
            // A tapped suggestion is mapped to a city id by onCityItemSelected.
            cityAutoComplete.setOnItemClickListener((AdapterView<?> choosedItem, View view, int position, long id) -> onCityItemSelected(choosedItem, view, position, id));

            statusSpinner = findViewById(R.id.status);
            // Restores the status chosen at the last opening; 0 is also the spinner's own default,
            // so it is skipped.
            if (lastPosition != 0) {
                statusSpinner.setSelection(lastPosition);
            }
            statusSpinner.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Runs for the initial selection reported after layout as well as for
                            // user choices, so lastPosition always matches the spinner.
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

            vendorTypeSpinner.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Maps the selected name back to its id. For example, names
                            // [prompt,"A","B"] and values ["0","4","7"] with "B" chosen give
                            // indexOf 2, then "7", so pendingCount becomes 7. If two names are
                            // equal, indexOf picks the first.
                            pendingCount = Integer.parseInt(contactTypeValues.get(contactTypeNames.indexOf((String) adapterView.getItemAtPosition(i))));
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    }
            );

            searchButton = findViewById(R.id.btnSearch);
            // Search applies the fields as typed.
            searchButton.setOnClickListener(this::onSearchClicked);

            clearButton = findViewById(R.id.btnClear);
            // Clear resets everything and reloads.
            clearButton.setOnClickListener(this::onClearClicked);

        }

        /**
         * The position refers to the filtered suggestion list, not to cityNames, so the tapped
         * name is looked up again in the full list. For example, typing "Pu" may show "Pune" at
         * position 0 while cityNames has it at index 5, giving cityIds.get(5).
         */
        private void onCityItemSelected(AdapterView<?> choosedItem, View view, int position, long id) {
            selectedCityId = cityIds.get(cityNames.indexOf((String) choosedItem.getItemAtPosition(position)));
        }
    }

    /* ================= ADD BROKER DIALOG ================= */
    private class AddBrokerDialog extends Dialog {

        /**
         * Form for a new broker; its spinner choices feed contactType, isActive and the shared
         * selectedCityId that submitBroker sends.
         */
        Context context;

        MaterialEditText businessName, contactName, mobileNumber;
        SearchableSpinner city;
        Spinner contactDesignation, status;
        TextView cityError, contactTypeError;
        Button submitButton;

        /**
         * Spinners report their initial position once laid out, so the status listener sets this
         * to true for position 0 unless the second entry is chosen.
         */
        boolean isActive = false;
        /**
         * Stays null until a contact type other than the prompt is picked; validateForm refuses to
         * submit before that.
         */
        String contactType;

        public AddBrokerDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Built on the first show, over the lookup lists as they are at that moment.
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.add_broker_detail_layout);
            progressBar = findViewById(R.id.progress_bars);
            businessName = findViewById(R.id.business_name);
            contactName = findViewById(R.id.contact_name);
            mobileNumber = findViewById(R.id.mobile_number);
            cityError = findViewById(R.id.cityIdError);
            contactTypeError = findViewById(R.id.contactTypeError);
            // These focus listeners validate a field only when it loses focus; submit checks all
            // fields again in validateForm.
            businessName.setOnFocusChangeListener((View v,
                                                   boolean hasFocus) -> validateBusinessName(v, hasFocus));
            contactName.setOnFocusChangeListener((View v,
                                                  boolean hasFocus) -> validateContactName(v, hasFocus));
            mobileNumber.setOnFocusChangeListener((View v,
                                                   boolean hasFocus) -> validateMobileNumber(v, hasFocus));

            /* Contact Type */
            contactDesignation = findViewById(R.id.contactDesignationEdit);
            // Uses the same contactTypeNames object as the fragment, so index 0 is the prompt and
            // position i maps to contactTypeValues.get(i).
            ArrayAdapter<String> designationAdapter =
                    new ArrayAdapter<>(activity, R.layout.custom_spinner, contactTypeNames);
            contactDesignation.setAdapter(designationAdapter);


            status = findViewById(R.id.status);

            submitButton = findViewById(R.id.buttonSubmit);

            status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position 0 means active and position 1 inactive; any other position leaves
                    // isActive unchanged.
                    if (i == 0) {
                        isActive = true;
                    } else if (i == 1) {
                        isActive = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            city = findViewById(R.id.city);
            city.setTitle("Select City");
            city.setPositiveButton("Select");
            // The spinner's adapter is built directly over cityNames, so spinner positions line up
            // with cityIds.
            ArrayAdapter<String> arrayAdapter1 = new ArrayAdapter<>(activity, R.layout.custom_spinner, cityNames);
            arrayAdapter1.setDropDownViewResource(R.layout.custom_spinner);
            city.setAdapter(arrayAdapter1);
            city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Position 0 is the prompt and is ignored. Position 3, for example, stores
                    // cityIds.get(3) and hides the city error.
                    if (position > 0) {
                        cityError.setVisibility(View.GONE);
                        selectedCityId = cityIds.get(position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            contactDesignation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // The prompt at position 0 is ignored; position 2 with values ["0","4","7"]
                    // stores "7".
                    if (position > 0) {
                        contactTypeError.setVisibility(View.GONE);
                        contactType = contactTypeValues.get(position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Submit only validates; submitBroker runs only when every check passes.
            submitButton.setOnClickListener((View v) -> onSubmitClicked(v));
        }

        /* ================= VALIDATION ================= */
        private void onSubmitClicked(View view) {
            validateForm();
        }

        /**
         * Runs on focus loss. The trimmed text must be 2 to 20 letters, digits or spaces, so "AB
         * Transport 7" passes while "A" and "R&D" fail.
         */
        private void validateBusinessName(View view, boolean hasFocus) {
            if (!hasFocus) {
                if (TextUtils.isEmpty(Objects.requireNonNull(businessName.getText()).toString().trim())) {
                    businessName.setError(getString(R.string.provide_business_name));
                    businessName.setErrorColor(Color.parseColor("#CC0000"));
                } else if (!businessName.getText().toString().trim()
                        .matches("^[a-zA-Z0-9 ]{2,20}$")) {
                    businessName.setError(getString(R.string.business_name_alphabet));
                    businessName.setErrorColor(Color.parseColor("#CC0000"));
                }
            }
        }

        /**
         * String.matches must cover the whole string, so the pattern needs no end anchor. Two to
         * twenty letters, apostrophes, dots or whitespace pass, such as "Ab C."; digits fail.
         */
        private void validateContactName(View view, boolean hasFocus) {
            if (!hasFocus) {
                if (TextUtils.isEmpty(Objects.requireNonNull(contactName.getText()).toString().trim())) {
                    contactName.setError(getString(R.string.provide_contact_name));
                    contactName.setErrorColor(Color.parseColor("#CC0000"));
                } else if (!contactName.getText().toString()
                        .matches("^[a-zA-Z'.\\s]{2,20}")) {
                    contactName.setError(getString(R.string.contact_name_alphabet));
                    contactName.setErrorColor(Color.parseColor("#CC0000"));
                }
            }
        }

        /**
         * Exactly ten digits starting with 6 to 9. "9876543210" passes, while "5876543210" and
         * "98765" fail. The pattern is tested on the untrimmed text, so surrounding spaces fail
         * it.
         */
        private void validateMobileNumber(View view, boolean hasFocus) {
            if (!hasFocus) {
                if (TextUtils.isEmpty(Objects.requireNonNull(mobileNumber.getText()).toString().trim())) {
                    mobileNumber.setError(getString(R.string.provide_mobile_no));
                    mobileNumber.setErrorColor(Color.parseColor("#CC0000"));
                } else if (!mobileNumber.getText().toString()
                        .matches("^[6-9][0-9]{9}")) {
                    mobileNumber.setError(getString(R.string.mobile_no_characters));
                    mobileNumber.setErrorColor(Color.parseColor("#CC0000"));

                }
            }
        }

        private void validateForm() {
            // Every check runs even after a failure, so all errors are shown at once. focusView is
            // overwritten by each failing field, so the last failure in check order receives
            // focus.
            boolean cancel = false;
            View focusView = null;


            // Position 0 means no contact type chosen, so a request never goes out while the
            // spinner still shows it. -1 means the types list failed to load and the spinner is
            // empty, which is no choice either.
            if (contactDesignation.getSelectedItemPosition() <= 0) {
                contactTypeError.setVisibility(View.VISIBLE);
                contactTypeError.setText(getText(R.string.provide_contact_type));
                contactTypeError.setTextColor(Color.parseColor("#CC0000"));
                focusView = contactDesignation;
                cancel = true;
            }


            // The business check repeats the focus-loss rules, because a field never focused would
            // otherwise go unchecked.
            if (TextUtils.isEmpty(Objects.requireNonNull(businessName.getText()).toString().trim())) {
                businessName.setError(getString(R.string.provide_business_name));
                businessName.setErrorColor(Color.parseColor("#CC0000"));
                focusView = businessName;
                cancel = true;
            } else if (!businessName.getText().toString().trim()
                    .matches("^[a-zA-Z0-9 ]{2,20}$")) {
                businessName.setError(getString(R.string.business_name_alphabet));
                businessName.setErrorColor(Color.parseColor("#CC0000"));
                focusView = businessName;
                cancel = true;
            }

            // Unlike the contact-type check, a valid city also hides its error here. An empty
            // spinner (-1, the city list failed to load) counts as no city, as position 0 does.
            if (city.getSelectedItemPosition() <= 0) {
                cityError.setVisibility(View.VISIBLE);
                cityError.setText(getText(R.string.provide_source_city));
                cityError.setTextColor(Color.parseColor("#CC0000"));
                focusView = city;
                cancel = true;
            } else {
                cityError.setVisibility(View.GONE);
            }
            // If, for example, the contact name and the mobile both fail, the mobile check below
            // runs later and takes the focus.
            if (TextUtils.isEmpty(Objects.requireNonNull(contactName.getText()).toString().trim())) {
                contactName.setError(getString(R.string.provide_contact_name));
                contactName.setErrorColor(Color.parseColor("#CC0000"));
                focusView = contactName;
                cancel = true;
            } else if (!contactName.getText().toString().trim()
                    .matches("^[a-zA-Z'.\\s]{2,20}")) {
                contactName.setError(getString(R.string.contact_name_alphabet));
                contactName.setErrorColor(Color.parseColor("#CC0000"));
                focusView = contactName;
                cancel = true;
            }

            // The mobile pattern is tested on the untrimmed text here too, although the value sent
            // is trimmed.
            if (TextUtils.isEmpty(Objects.requireNonNull(mobileNumber.getText()).toString().trim())) {
                mobileNumber.setError(getString(R.string.provide_mobile_no));
                mobileNumber.setErrorColor(Color.parseColor("#CC0000"));
                focusView = mobileNumber;
                cancel = true;
            } else if (!mobileNumber.getText().toString()
                    .matches("^[6-9][0-9]{9}")) {
                mobileNumber.setError(getString(R.string.mobile_no_characters));
                mobileNumber.setErrorColor(Color.parseColor("#CC0000"));
                focusView = mobileNumber;
                cancel = true;
            }


            if (cancel) {
                // focusView is non-null here, because every branch that sets cancel also sets it.
                focusView.requestFocus();
            } else {
                submitBroker();
            }
        }

        /* ================= API CALL ================= */
        private void submitBroker() {
            // Reuses the fragment's shared progress dialog, creating it if no load has done so
            // yet.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            // Skips showing the dialog on a finishing activity, as in loadBrokerTypes.
            if (!requireActivity().isFinishing()) {
                progressDialog.show();
            }

            String loginId = AppUtil.prefs.getLoginId();
            String authToken = AppUtil.prefs.getLastLoginTime();

            // The trimmed values are sent; validateForm tested the business and contact names in
            // trimmed form.
            String businessNameStr = Objects.requireNonNull(businessName.getText()).toString().trim();
            String contactNameStr = Objects.requireNonNull(contactName.getText()).toString().trim();
            String mobileNumberStr = Objects.requireNonNull(mobileNumber.getText()).toString().trim();

            ApiRequestBuilder builder = new ApiRequestBuilder();

            // The third argument is null for a new broker, whereas the edit dialog passes the
            // broker's id in the same place. contactType and selectedCityId come from the spinner
            // listeners.
            JsonObject brokerRequest = builder.buildBrokerRegistrationRequest(loginId, authToken, null,
                    businessNameStr, contactNameStr, mobileNumberStr, contactType, selectedCityId, isActive);

            ApiService apiService = ApiClient.getClient()
                    .create(ApiService.class);

            apiService.postRequest(ConfigForAPIURL.addBrokerDetails, brokerRequest)
                    .enqueue(new Callback<JsonObject>() {

                        @Override
                        public void onResponse(Call<JsonObject> call,
                                               Response<JsonObject> response) {

                            // The progress dialog is closed before the reply is examined, whatever
                            // its result.
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            // Null on a non-2xx reply, and decoded only under 200.
                            JsonObject body = response.body();

                            if (response.code() == 200) {

                                try {
                                    ApiRequestBuilder builder = new ApiRequestBuilder();
                                    JSONObject res = builder.decryptResponse(body);

                                    if (res.getBoolean("IsValid")) {

                                        if (res.getBoolean("IsAuthorisedUser")) {

                                            String message = res.getString("Message");

                                            // A valid, authorised reply can still report IsSaved
                                            // false; the form then stays open with its entries and
                                            // shows the server's message.
                                            if (res.getBoolean("IsSaved")) {

                                                Toast.makeText(activity,
                                                        message,
                                                        Toast.LENGTH_SHORT).show();

                                                // Refresh list
                                                onRefresh();

                                                // Inside the dialog class dismiss closes this
                                                // dialog, while the onRefresh call above resolves to
                                                // the fragment's method.
                                                dismiss();

                                            } else {

                                                Toast.makeText(activity,
                                                        message,
                                                        Toast.LENGTH_SHORT).show();
                                            }

                                        } else {

                                            // An unauthorised reply logs out and closes the task,
                                            // like the other calls.
                                            AppUtil.logoutUser(activity);
                                            Toast.makeText(activity,
                                                    res.getString("Message"),
                                                    Toast.LENGTH_SHORT).show();

                                            activity.finishAffinity();
                                        }

                                    } else {

                                        Toast.makeText(activity,
                                                res.getString("Message"),
                                                Toast.LENGTH_LONG).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {

                                // Non-200 replies get the same reason-and-code title as elsewhere.
                                AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);

                                builder.setTitleText(response.message() + " - "
                                        + response.code());
                                builder.setContentText(activity.getString(R.string.error_msg));
                                builder.setConfirmText(activity.getString(R.string.ok));
                                builder.setCancelText(activity.getString(R.string.cancel));
                                builder.showCancelButton(true);

                                builder.setCancelClickListener(alertDialog ->
                                        activity.finishAffinity());

                                // Retrying resubmits, reading the form fields and spinner values
                                // as they stand at that moment.
                                builder.setConfirmClickListener(alertDialog -> {
                                    submitBroker();
                                    builder.dismissWithAnimation();
                                });

                                builder.show();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call,
                                              Throwable t) {

                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            // The timeout check comes before IOException because of the subclass
                            // relation.
                            if (t instanceof SocketTimeoutException) {

                                AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);

                                builder.setTitleText("Connection Timeout");
                                builder.setContentText(activity.getString(R.string.error_msg));
                                builder.setConfirmText(activity.getString(R.string.ok));
                                builder.setCancelText(activity.getString(R.string.cancel));
                                builder.showCancelButton(true);

                                builder.setCancelClickListener(alertDialog ->
                                        activity.finishAffinity());

                                builder.setConfirmClickListener(alertDialog -> {
                                    submitBroker();
                                    builder.dismissWithAnimation();
                                });

                                builder.show();

                            } else if (t instanceof com.android.volley.NoConnectionError) {

                                AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);

                                builder.setTitleText("Check your internet connection");
                                builder.setContentText(activity.getString(R.string.error_msg));
                                builder.setConfirmText(activity.getString(R.string.ok));
                                builder.setCancelText(activity.getString(R.string.cancel));
                                builder.showCancelButton(true);

                                builder.setCancelClickListener(alertDialog ->
                                        activity.finishAffinity());

                                builder.setConfirmClickListener(alertDialog -> {
                                    submitBroker();
                                    builder.dismissWithAnimation();
                                });

                                builder.show();

                            } else if (t instanceof IOException) {

                                AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);

                                builder.setTitleText("Check your internet connection");
                                builder.setContentText(activity.getString(R.string.error_msg));
                                builder.setConfirmText(activity.getString(R.string.ok));
                                builder.setCancelText(activity.getString(R.string.cancel));
                                builder.showCancelButton(true);

                                builder.setCancelClickListener(alertDialog ->
                                        activity.finishAffinity());

                                builder.setConfirmClickListener(alertDialog -> {
                                    submitBroker();
                                    builder.dismissWithAnimation();
                                });

                                builder.show();

                            } else if (call.isCanceled()) {

                                // A cancelled submit is only logged, and the form stays open.
                                System.out.println("Call was cancelled forcefully");

                            } else {

                                System.out.println("Network Error :: "
                                        + t.getLocalizedMessage());

                                // The unknown-error alert also retries by calling submitBroker.
                                AlertDialogBuilder builder = new AlertDialogBuilder(activity, 1);

                                builder.setTitleText("Network Error : "
                                        + t.getLocalizedMessage());
                                builder.setContentText(activity.getString(R.string.error_msg));
                                builder.setConfirmText(activity.getString(R.string.ok));
                                builder.setCancelText(activity.getString(R.string.cancel));
                                builder.showCancelButton(true);

                                builder.setCancelClickListener(alertDialog ->
                                        activity.finishAffinity());

                                builder.setConfirmClickListener(alertDialog -> {
                                    submitBroker();
                                    builder.dismissWithAnimation();
                                });

                                builder.show();
                            }
                        }
                    });
        }
    }


    // Dialog for editing a broker's contact details and status.
    private class BrokerInfoDialog extends Dialog {

        /**
         * Edit form. It is filled from the values showBrokerInfo wrote to prefs and sends them
         * back together with the broker's id.
         */
        MaterialEditText businessNameEdit, contactNameEdit, mobileNumberEdit;
        Spinner statusSpinner, contactTypeSpinner;
        /**
         * Holds the broker id read from prefs, not a status; saveBrokerDetail sends it as a
         * string.
         */
        int statusId;
        /**
         * Starts as the row's type id from prefs and then follows the type spinner, including "0"
         * when the prompt is chosen.
         */
        String contactType;
        SearchableSpinner citySpinner;
        TextView cityError, contactTypeError;

        Button submitButton;
        Context context;
        /**
         * Follows the status spinner, whose initial report after layout sets it to match the row's
         * stored status.
         */
        boolean isActive = false;

        public BrokerInfoDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Reads the row values handed over through prefs; the dialog has no other source for
            // which broker is being edited.
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.edit_broker_detail);

            // The three text values are read before clearDraft is called; the type, city, id and
            // status are read after it.
            String contactName = AppUtil.prefs.getContactName();
            String businessName = AppUtil.prefs.getBusinessName();
            String mobileNumber = AppUtil.prefs.getMobileNumber();
            AppUtil.prefs.clearDraft();
            contactType = AppUtil.prefs.getContactTypeId();
            // Overwrites the fragment's shared selectedCityId with the row's city, so the value
            // sent matches the row unless a new city is picked.
            selectedCityId = AppUtil.prefs.getCityId();
            statusId = AppUtil.prefs.getBrokerId();
            boolean active = AppUtil.prefs.getStatus();

            progressBar = findViewById(R.id.progres_bars);

            businessNameEdit = findViewById(R.id.business_name_edit);
            contactNameEdit = findViewById(R.id.contact_name_edit);
            mobileNumberEdit = findViewById(R.id.mobile_number_edit);

            cityError = findViewById(R.id.cityIdError);
            contactTypeError = findViewById(R.id.contactTypeError);

            citySpinner = findViewById(R.id.city_edit);
            citySpinner.setTitle("Select City");
            citySpinner.setPositiveButton("Select");

            // Only the business and contact names validate on focus loss here; the mobile number
            // is checked only on submit.
            businessNameEdit.setOnFocusChangeListener((view, hasFocus) -> validateBusinessName(view, hasFocus));
            contactNameEdit.setOnFocusChangeListener((view, hasFocus) -> validateContactName(view, hasFocus));

            // Built over the cityNames object current now, so the row's city can be preselected
            // only if loadCities has finished.
            ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, cityNames);
            cityAdapter.setDropDownViewResource(R.layout.custom_spinner);
            citySpinner.setAdapter(cityAdapter);
            // Preselects the row's city. cityIds holds Integer, and indexOf compares by value, so
            // id 12 stored at index 5 selects position 5.
            if (selectedCityId != 0) {
                citySpinner.setSelection(cityIds.indexOf(selectedCityId));
            }
            citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                    // Position 0, the prompt, leaves both the id and the error text unchanged.
                    if (index > 0) {
                        cityError.setVisibility(View.GONE);
                        selectedCityId = cityIds.get(index);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            contactTypeSpinner = findViewById(R.id.contact_type_spinner);
            ArrayAdapter<String> contactTypeAdapter = new ArrayAdapter<>(activity, R.layout.custom_spinner, contactTypeNames);
            contactTypeSpinner.setAdapter(contactTypeAdapter);
            // Preselects the row's type by its string id; for example, "7" in ["0","4","7"]
            // selects position 2.
            contactTypeSpinner.setSelection(contactTypeValues.indexOf(contactType));

            statusSpinner = findViewById(R.id.status_spinner);
            // The selection is set before the listener is attached, but the spinner still reports
            // it after layout, so isActive ends up matching the stored status.
            if (active) {
                statusSpinner.setSelection(0);
            } else {
                statusSpinner.setSelection(1);
            }
            statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int index, long arg3) {
                    if (index == 0) {
                        isActive = true;
                    } else if (index == 1) {
                        isActive = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            contactTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int index, long arg3) {
                    // Unlike the add dialog, this records the prompt too, as "0"; validateForm
                    // rejects position 0 before anything is sent.
                    contactType = contactTypeValues.get(index);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            submitButton = findViewById(R.id.buttonSubmit);
            // Each field is filled and then has its cursor placed at the end of the text.
            contactNameEdit.setText(contactName);
            contactNameEdit.setSelection(contactNameEdit.getText().length());
            mobileNumberEdit.setText(mobileNumber);
            mobileNumberEdit.setSelection(mobileNumberEdit.getText().length());
            businessNameEdit.setText(businessName);
            businessNameEdit.setSelection(businessNameEdit.getText().length());
            // Starts with the business field focused, so moving to another field runs its
            // focus-loss check.
            businessNameEdit.requestFocus();

            submitButton.setOnClickListener(view -> onSubmitClicked(view));
        }

        private void validateBusinessName(View view, boolean hasFocus) {
            if (!hasFocus) {
                if (TextUtils.isEmpty(businessNameEdit.getText().toString().trim())) {
                    businessNameEdit.setError(getString(R.string.provide_business_name));
                    businessNameEdit.setErrorColor(Color.parseColor("#CC0000"));
                } else if (!businessNameEdit.getText().toString().matches("^[a-zA-Z0-9 ]{2,20}$")) {
                    businessNameEdit.setError(getString(R.string.business_name_alphabet));
                    businessNameEdit.setErrorColor(Color.parseColor("#CC0000"));
                }
            }
        }

        private void validateContactName(View view, boolean hasFocus) {
            if (!hasFocus) {
                if (TextUtils.isEmpty(Objects.requireNonNull(contactNameEdit.getText()).toString().trim())) {
                    contactNameEdit.setError(getString(R.string.provide_contact_name));
                    contactNameEdit.setErrorColor(Color.parseColor("#CC0000"));
                } else if (!contactNameEdit.getText().toString().matches("^[a-zA-Z'.\\s]{2,20}")) {
                    contactNameEdit.setError(getString(R.string.contact_name_alphabet));
                    contactNameEdit.setErrorColor(Color.parseColor("#CC0000"));
                }
            }
        }

        private void onSubmitClicked(View view) {
            validateForm();
        }

        /**
         * Runs all five checks and focuses the last one that failed, in the order type, business
         * name, contact name, city, mobile. saveBrokerDetail runs only when none failed.
         */
        private void validateForm() {
            boolean error = false;
            View viewToFocus = null;

            // Only position 0 counts as no type here.
            if (contactTypeSpinner.getSelectedItemPosition() == 0) {
                error = true;
                // The selected row view is cast to TextView, so this relies on
                // R.layout.custom_spinner having a TextView as its root. The prompt text is
                // replaced in red to mark the error.
                TextView errorText = (TextView) contactTypeSpinner.getSelectedView();
                errorText.setError("");
                errorText.setTextColor(Color.RED);
                errorText.setText(R.string.provide_contact_type);
                viewToFocus = contactTypeSpinner;
            }

            // The empty test trims the text, but the pattern below is tested on the text as typed.
            if (TextUtils.isEmpty(businessNameEdit.getText().toString().trim())) {
                error = true;
                businessNameEdit.setError(getString(R.string.provide_business_name));
                businessNameEdit.setErrorColor(Color.parseColor("#CC0000"));
                viewToFocus = businessNameEdit;
            } else if (!businessNameEdit.getText().toString().matches("^[a-zA-Z0-9 ]{2,20}$")) {
                error = true;
                businessNameEdit.setError(getString(R.string.business_name_alphabet));
                businessNameEdit.setErrorColor(Color.parseColor("#CC0000"));
                viewToFocus = businessNameEdit;
            }

            if (TextUtils.isEmpty(Objects.requireNonNull(contactNameEdit.getText()).toString().trim())) {
                error = true;
                contactNameEdit.setError(getString(R.string.provide_contact_name));
                contactNameEdit.setErrorColor(Color.parseColor("#CC0000"));
                viewToFocus = contactNameEdit;
            } else if (!contactNameEdit.getText().toString().matches("^[a-zA-Z'.\\s]{2,20}")) {
                error = true;
                contactNameEdit.setError(getString(R.string.contact_name_alphabet));
                contactNameEdit.setErrorColor(Color.parseColor("#CC0000"));
                viewToFocus = contactNameEdit;
            }

            // The city error text is shown or hidden here, so a corrected city clears the message
            // on the next submit.
            if (citySpinner.getSelectedItemPosition() == 0) {
                cityError.setVisibility(View.VISIBLE);
                error = true;
                cityError.setText(getText(R.string.provide_source_city));
                cityError.setTextColor(Color.parseColor("#CC0000"));
                viewToFocus = citySpinner;
            } else {
                cityError.setVisibility(View.GONE);
            }

            // Mobile errors set only the message, without the error colour the other fields get.
            if (TextUtils.isEmpty(Objects.requireNonNull(mobileNumberEdit.getText()).toString().trim())) {
                error = true;
                mobileNumberEdit.setError(getString(R.string.provide_mobile_no));
                viewToFocus = mobileNumberEdit;
            } else if (!mobileNumberEdit.getText().toString().matches("^[6-9][0-9]{9}")) {
                error = true;
                mobileNumberEdit.setError(getString(R.string.mobile_no_characters));
                viewToFocus = mobileNumberEdit;
            }

            // viewToFocus is non-null whenever error is true, because every failing branch sets
            // both.
            if (error) {
                viewToFocus.requestFocus();
            } else {
                saveBrokerDetail();
            }
        }

        /**
         * Sends the edited values with the broker id through the same request builder and endpoint
         * as the add dialog. A saved reply refreshes the list and closes this dialog.
         */
        private void saveBrokerDetail() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait_colon));
            // Skipped on a finishing activity, as in the other two calls.
            if (!requireActivity().isFinishing())
                progressDialog.show();

            String loginId = AppUtil.prefs.getLoginId();
            String token = AppUtil.prefs.getLastLoginTime();

            String businessName = Objects.requireNonNull(businessNameEdit.getText()).toString().trim();

            String contactName = Objects.requireNonNull(contactNameEdit.getText()).toString().trim();

            String MobileNumber = Objects.requireNonNull(mobileNumberEdit.getText()).toString().trim();

            ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
            // statusId is sent as text, for example 315 becomes "315"; the add dialog passes null
            // in this place.
            JsonObject json = requestBuilder.buildBrokerRegistrationRequest(loginId, token, String.valueOf(statusId),
                    businessName, contactName, MobileNumber, contactType, selectedCityId, isActive);

            ApiService apiService = ApiClient.getInstance().create(ApiService.class);
            Call<JsonObject> apiCall = apiService.request(ConfigForAPIURL.addBrokerDetails, json);
            apiCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Closed first so that an alert can appear on its own.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // This method configures its alerts through setTitle, setMessage and the
                    // positive and negative setters of AlertDialogBuilder, while the timeout
                    // branch still comes first because of its IOException subclass relation.
                    if (t instanceof SocketTimeoutException) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitle("Connection Timeout");
                        alert.setMessage(activity.getString(R.string.error_msg));
                        alert.setPositiveButton(activity.getString(R.string.ok));
                        alert.setNegativeButton(activity.getString(R.string.cancel));
                        alert.showCancelButton(true);
                        // In every alert here the positive button, labelled with R.string.ok,
                        // resends the same form by calling saveBrokerDetail again. The negative
                        // button, labelled with R.string.cancel, calls finishAffinity. That
                        // closes this activity together with those below it in the task.
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder builder) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder builder) {
                                saveBrokerDetail();
                                alert.closeAlert();
                            }
                        });
                        alert.show();
                    } else if (t instanceof com.android.volley.NoConnectionError) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitle("Check your internet connection");
                        alert.setMessage(activity.getString(R.string.error_msg));
                        alert.setPositiveButton(activity.getString(R.string.ok));
                        alert.setNegativeButton(activity.getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder builder) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder builder) {
                                saveBrokerDetail();
                                alert.closeAlert();
                            }
                        });
                        alert.show();
                    } else if (t instanceof IOException) {
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitle("Check your internet connection");
                        alert.setMessage(activity.getString(R.string.error_msg));
                        alert.setPositiveButton(activity.getString(R.string.ok));
                        alert.setNegativeButton(activity.getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder builder) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder builder) {
                                saveBrokerDetail();
                                alert.closeAlert();
                            }
                        });
                        alert.show();
                    } else if (call.isCanceled()) {
                        // A cancelled save is only logged, and the form stays open.
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        // Logs the message and also shows it in the alert title.
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        alert.setTitle("Network Error : " + t.getLocalizedMessage());
                        alert.setMessage(activity.getString(R.string.error_msg));
                        alert.setPositiveButton(activity.getString(R.string.ok));
                        alert.setNegativeButton(activity.getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder builder) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder builder) {
                                saveBrokerDetail();
                                alert.closeAlert();
                            }
                        });
                        alert.show();
                    }
                }

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    JsonObject jsonObject = response.body();
                    int code = response.code();
                    // Only a 200 reply is decoded; any other code gets the retry alert below.
                    if (code == 200) {
                        try {
                            ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
                            JSONObject jsonRootObject = requestBuilder.decryptResponse(jsonObject);
                            if (jsonRootObject.getBoolean("IsValid")) {
                                if (jsonRootObject.getBoolean("IsAuthorisedUser")) {
                                    String message = jsonRootObject.getString("Message");
                                    // As with an add, IsSaved false keeps the form open and shows
                                    // the server's message.
                                    if (jsonRootObject.getBoolean("IsSaved")) {
                                        Toast.makeText(activity, (message), Toast.LENGTH_SHORT).show();
                                        // onRefresh resolves to the fragment's method and clears
                                        // and refetches the list; dismiss then closes this dialog.
                                        onRefresh();
                                        dismiss();
                                    } else {
                                        Toast.makeText(activity, (message), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // An unauthorised reply logs out and finishes the activity
                                    // stack.
                                    AppUtil.logoutUser(activity);
                                    Toast.makeText(activity, jsonRootObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                Toast.makeText(activity, jsonRootObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        // Title built from the HTTP reason and code, for example "Bad Request -
                        // 400".
                        alert.setTitle(response.message() + " - " + response.code());
                        alert.setMessage(activity.getString(R.string.error_msg));
                        alert.setPositiveButton(activity.getString(R.string.ok));
                        alert.setNegativeButton(activity.getString(R.string.cancel));
                        alert.showCancelButton(true);
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder builder) {
                                activity.finishAffinity();
                            }
                        });
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder builder) {
                                saveBrokerDetail();
                                alert.closeAlert();
                            }
                        });
                        alert.show();
                    }
                }
            });
        }
    }

    static {
        // Runs once, when the class is first initialised; if the library cannot be found,
        // loadLibrary throws UnsatisfiedLinkError and the class fails to initialise.
        System.loadLibrary("native-lib");
    }
}
