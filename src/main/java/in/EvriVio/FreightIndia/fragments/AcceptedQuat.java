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

import toast.ToastHelper;
import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import dialog.AlertDialogBuilder;
import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;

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

// Lists the load posts whose quotations were accepted, with filtering and pull to refresh.
public class AcceptedQuat extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static so the static nested DatePickerFragment and the network callbacks can reach the list
     * and the refresh spinner without an instance reference.
     */
    private static RecyclerView loadBoardList;
    static SwipeRefreshLayout swipeRefresh;

    static {
        // Runs once when the class is first initialised; if the library cannot be loaded, the
        // class fails to initialise with an UnsatisfiedLinkError.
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
     * Static so DatePickerFragment can write it; fetchLoadPosts sends it as the date filter, and
     * the empty string is what goes out when no date has been picked.
     */
    public static String dateFilter = "";
    List<ShipmentData> items = new ArrayList<>();
    private LoadPostAdapter adapter;
    ProgressDialog progressDialog;
    boolean isRequesting = false;
    int pageNumber;
    Activity activity = null;
    FloatingActionButton addFab;
    Spinner filterSpinner;
    MaterialAutoCompleteTextView fromAutoComplete, destinationCityField;
    String dateText, destinationCityName;
    public static int filterTypeId;
    String materialFilter, destinationFilter;
    /**
     * Static for the same reason as dateFilter: the static picker fragment writes the chosen date
     * into it.
     */
    public static EditText dateEditText;
    MaterialEditText postingIdField;
    String postingIdValue;
    FilterDialog filterDialog;
    ArrayList<Integer> cityIds = new ArrayList<Integer>();
    ArrayList<String> cityNames = new ArrayList<String>();

    /**
     * Both ids start at 0 and are sent as they are when no city or truck type has been chosen.
     */
    int destinationCityId = 0;
    int truckTypeId = 0;

    /**
     * Opens the filter dialog and stretches it to the full screen width, while its height follows
     * its content.
     */
    private void showForgotPasswordDialog(View v) {
        filterDialog = new FilterDialog(activity);
        filterDialog.setTitle("Forgot Password");
        filterDialog.show();
        // Copies the window's current attributes first, so only width and height change and the
        // rest of the dialog's layout is kept.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = filterDialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }


    /**
     * Extends the framework DialogFragment, not the androidx one, so it has to be shown with the
     * activity's framework FragmentManager.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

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
            // The picker's month is 0-based, which is why every output below adds 1.
            Calendar cl = Calendar.getInstance();
            cl.setTimeInMillis(0);
            cl.set(year, month + 1, day, 0, 0, 0);
            // The filter value is read while the field holds the space-separated form; the slash
            // form that follows is only for display. For example, a picker month of 0 and a day of
            // 9 give a filter of "1 9 <year>" and a field showing "1/9/<year>".
            dateEditText.setText((month + 1) + " " + day + " " + year);
            dateFilter = dateEditText.getText().toString();
            dateEditText.setText((month + 1) + "/" + day + "/" + year);
        }
    }

    /**
     * Stops the pull-to-refresh spinner and empties the backing list of shown rows.
     */
    private void clearLoadPosts() {
        swipeRefresh.setRefreshing(false);
        items.clear();
    }


    /**
     * Posts the current filters and fills items from the accepted-quotation load posts in the
     * reply.
     */
    private void fetchLoadPosts() {
        // The pull-to-refresh spinner is stopped because the blocking progress dialog takes over
        // as the busy indicator.
        swipeRefresh.setRefreshing(false);
        // One progress dialog is created and reused for every fetch, including retries started
        // from the error dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // The dialog is only shown while the activity is not finishing, since showing a window for
        // a finishing activity can fail.
        if (!requireActivity().isFinishing()) {
            progressDialog.show();
        }
        String loginId = AppUtil.prefs.getLoginId();
        String userName = AppUtil.prefs.getLastLoginTime();
        // Sends the same login id again in the broker-id slot.
        String authBrokerId = AppUtil.prefs.getLoginId();
        int userType = AppUtil.prefs.getRollId();

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        JsonObject jsonBody = apiRequestBuilder.buildRolePostingSearchRequest(
                loginId, userName, authBrokerId, userType,
                postingIdValue, filterTypeId, destinationCityId, null, truckTypeId,
                null, dateFilter, null, null,
                null, null
        );

        ApiClient client = ApiClient.getInstance();
        ApiService appServices = client.create(ApiService.class);
        ApiCall<JsonObject> objectCall = appServices.post(ConfigForAPIURL.loadPostsOfAcceptedQuotationsByLoginId, jsonBody);
        objectCall.enqueue(new ApiCallback<JsonObject>() {
            @Override
            public void onFailure(ApiCall<JsonObject> call, Throwable t) {
                // Both callbacks stop the spinner and dismiss the progress dialog before anything
                // else, so the screen is never left blocked.
                swipeRefresh.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Order matters: SocketTimeoutException is an IOException, so it has to be tested
                // before the IOException branch or a timeout would get the generic connection
                // message.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity, 1);
                    alertDialogBuilder.setTitle("Connection Timeout");
                    alertDialogBuilder.setMessage(getString(R.string.error_msg));
                    alertDialogBuilder.setPositiveText(getString(R.string.ok));
                    alertDialogBuilder.setNegativeText(getString(R.string.cancel));
                    alertDialogBuilder.showCancelButton(true);
                    // In every error dialog, OK ends the whole task through finishAffinity, while
                    // Cancel closes the dialog and runs the same fetch again.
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
            public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {
                swipeRefresh.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                JsonObject bodyIn = response.body();
                // Only a 200 reply is parsed; any other code shows its message and code in the
                // title, such as "Not Found - 404".
                if (response.code() == 200) {
                    try {
                        // The body arrives encrypted and is turned into a plain JSONObject before
                        // any flag is read.
                        JSONObject obj = new ApiRequestBuilder().decryptResponse(bodyIn);
                        // The flags are checked in order: IsValid, then IsAuthorisedOwner, then
                        // IsAuthorisedUser. A false owner flag logs the user out and ends the
                        // task, while the other two only show the server's Message.
                        if (obj.getBoolean("IsValid")) {
                            {
                                if (obj.getBoolean("IsAuthorisedOwner")) {
                                    if (obj.getBoolean("IsAuthorisedUser")) {
                                        // LoadPosts holds a JSON array encoded as a string, so it
                                        // is parsed a second time.
                                        JSONArray array = new JSONArray(obj.getString("LoadPosts"));
                                        // countView is shown only when the reply holds no rows.
                                        if (array.length() == 0) {
                                            countView.setVisibility(View.VISIBLE);
                                        } else {
                                            countView.setVisibility(View.GONE);
                                        }
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject object = array.getJSONObject(i);
                                            ShipmentData item = new ShipmentData();
                                            item.countValue022 = object.getInt("Id");
                                            // The from label is FromCity followed by each extra
                                            // name. For example, FromCity "Pune" with AddNameFrom
                                            // ["Nashik","Surat"] gives "Pune + Nashik + Surat".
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
                                            // The destination label is built the same way from
                                            // DestinationNames and AddNameTo.
                                            JSONArray arrayTo = new JSONArray(object.getString("AddNameTo"));
                                            if (arrayTo.length() != 0) {
                                                StringBuilder stringBuilder = new StringBuilder(object.getString("DestinationNames"));
                                                for (int k = 0; k < arrayTo.length(); k++) {
                                                    stringBuilder.append(" + ").append(arrayTo.get(k));
                                                }
                                                item.textValue133 = stringBuilder.toString();
                                            } else {
                                                item.textValue133 = object.getString("DestinationNames");
                                            }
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
                                            // The same Date value is stored in two fields of the
                                            // item.
                                            item.textValue054 = object.getString("Date");

                                            item.textValue124 = object.getString("Description");
                                            JSONObject jsonObjectFreight = new JSONObject(object.getString("LoadPostFreight"));
                                            // textValue024 starts as the freight id and is
                                            // replaced by LoadPostFreightId when a truck quotation
                                            // exists.
                                            item.textValue024 = jsonObjectFreight.getString("Id");
                                            // The quotation can arrive as an empty string or as
                                            // the text "null". Both count as no quotation, which
                                            // leaves flagValue001 at its default and keeps the
                                            // freight id.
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

                                            // Rows are appended to items; nothing in this callback
                                            // clears the list first.
                                            items.add(item);
                                            loadBoardList = rootView.findViewById(R.id.loadboardListView);
                                            adapter = new LoadPostAdapter(activity, items);
                                            loadBoardList.setAdapter(adapter);
                                            loadBoardList.setLayoutManager(new LinearLayoutManager(activity));
                                        }
                                    } else {
                                        ToastHelper.makeText(activity, obj.getString("Message"), 0).show();
                                    }
                                } else {
                                    AppUtil.logoutUser(activity);
                                    ToastHelper.makeText(activity, obj.getString("Message"), 0).show();
                                    activity.finishAffinity();
                                }
                            }
                        } else {
                            ToastHelper.makeText(activity, obj.getString("Message"), 1).show();
                        }
                        // This is reached only after a successful parse; a JSONException skips it.
                        isRequesting = false;

                    } catch (JSONException e) {
                        // A malformed body is only logged. The progress dialog was already
                        // dismissed, so no message is shown to the user.
                        e.printStackTrace();
                    }
                } else {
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


    private void showDatePicker() {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        // Uses the framework FragmentManager because DatePickerFragment is an
        // android.app.DialogFragment.
        datePickerFragment.show(activity.getFragmentManager(), "Date Picker");
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the attached context; the activity field used elsewhere is not set here.
        this.context = context;
    }
}
