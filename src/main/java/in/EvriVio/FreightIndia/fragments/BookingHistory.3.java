package in.EvriVio.FreightIndia.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.broker.ShipmentData;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import toast.ToastHelper;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that also serves as the swipe-to-refresh listener. It holds the shared state that the
 * filter dialog fills: lookup lists, spinners and the progress dialog.
 */
public class BookingHistory extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    Context context;
    ProgressDialog progressDialog;
    Activity activity = null;
    FloatingActionButton addButton;
    View rootView;
    List<ShipmentData> bookings = new ArrayList<>();
    LinearLayout container;

    int currentPage = 0;
    int lastPage = 0;

    int selectedPosition;
    int fromCityIndex;
    int filterType = 0;

    /**
     * Stays null until a booking id is entered.
     */
    String bookingIdText = null;
    int materialPosition;

    /**
     * These lists are declared without a value. They must be created before loadTruckStatus or
     * loadTruckTypes gets a response, because the callbacks call add() on them directly.
     */
    ArrayList<String> materialIds;
    ArrayList<String> truckTypeIds;
    ArrayList<String> truckTypeNames;
    ArrayList<String> statusNames;
    ArrayList<String> statusIds;
    ArrayList<Integer> selectedIds = new ArrayList<>();

    Spinner truckTypeSpinner, statusSpinner2;

    /**
     * Non-static inner class, so its callbacks can reach the fragment's activity, progressDialog,
     * lookup lists and getString(). Every getString() call here resolves through the fragment, so
     * the fragment must still be attached when a network callback arrives.
     */
    private class FilterDialog extends Dialog {
        Context dialogContext;
        MaterialEditText inputField;
        Button searchButton;

        /**
         * Fetches the truck statuses into statusNames and statusIds, then fills the status
         * spinner. On failure or a non-200 reply it offers a retry that calls this method again.
         */
        private void loadTruckStatus() {
            String OwnerId = AppUtil.prefs.getLoginId();
            String SessionId = AppUtil.prefs.getLastLoginTime();
            
            ApiClient provider = ApiClient.getInstance();
            ApiService apiService = provider.create(ApiService.class);
            
            ApiRequestBuilder builder = new ApiRequestBuilder();
            // The status lookup reuses the heartbeat request shape, which carries only the login
            // id and session token.
            JsonObject request = builder.buildHeartbeatRequest(OwnerId, SessionId);
            
            ApiCall<JsonObject> call = apiService.request(ConfigForAPIURL.truckStatus, request);
            call.enqueue(new ApiCallback<JsonObject>() {
                @Override
                public void onFailure(ApiCall<JsonObject> call, Throwable e) {
                    // progressDialog is dereferenced without a check, so it must be set before
                    // this request is queued.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    // SocketTimeoutException is a subclass of IOException. This check must stay
                    // ahead of the IOException branch, or timeouts would get the generic
                    // connection message.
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
                                // The OK button ends every activity in the task via
                                // finishAffinity(). Retrying is done through the Cancel button
                                // below.
                                activity.finishAffinity();
                            }
                        });
                        alert.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                // Queues a fresh request before closing this alert. Each retry
                                // that fails again opens its own new alert.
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
                public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    
                    // The body is read before the status check, but it is only used on the 200
                    // path.
                    JsonObject responseBody = response.body();
                    if (response.code() == 200) {
                        try {
                            ApiRequestBuilder builder = new ApiRequestBuilder();
                            JSONObject jsonResponseObject = builder.decryptResponse(responseBody);
                            
                            // getBoolean throws JSONException if IsValid or IsAuthorisedUser is
                            // missing. That lands in the catch below, which only prints the trace,
                            // so the user sees nothing and the spinner is not filled.
                            if (jsonResponseObject.getBoolean("IsValid")) {
                                if (jsonResponseObject.getBoolean("IsAuthorisedUser")) {

                                    // TruckStatus is read with getString and then re-parsed.
                                    // Android's getString coerces an array value to its JSON text,
                                    // so this accepts either a string or a real array.
                                    JSONArray arrayTruckStatus = new JSONArray(jsonResponseObject.getString("TruckStatus"));

                                    // The placeholder goes in at index 0 with id "0" so that names
                                    // and ids stay index-aligned. Spinner position n maps to
                                    // statusIds.get(n). For example, position 2 is the second
                                    // server entry, and position 0 means nothing was chosen.
                                    statusNames.add(getString(R.string.select_truck_status));
                                    statusIds.add("0");
                                    for (int i = 0; i < arrayTruckStatus.length(); i++) {
                                        JSONObject objectTruckStatus = arrayTruckStatus.getJSONObject(i);
                                        // Upper-cases only the first character, so "loaded"
                                        // becomes "Loaded". Name must have at least one character
                                        // for substring(0, 1).
                                        statusNames.add(objectTruckStatus.getString("Name").substring(0, 1).toUpperCase() + objectTruckStatus.getString("Name").substring(1));
                                        statusIds.add(objectTruckStatus.getString("Id"));
                                    }
                                    populateStatusSpinner();
                                } else {
                                    // An unauthorised session logs the user out and closes the
                                    // whole task. The server Message is shown as a toast on the
                                    // way out.
                                    AppUtil.logoutUser(activity);
                                    ToastHelper.make(activity, jsonResponseObject.getString("Message"), 0).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                // A valid=false reply only shows the server Message. The lists and
                                // spinner are left as they were.
                                ToastHelper.make(activity, jsonResponseObject.getString("Message"), 1).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        final AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        // Any non-200 code is shown in the title as "message - code", for example
                        // "Not Found - 404", with the same exit-or-retry choice as the failure
                        // path.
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
         * Fetches the truck types into truckTypeNames and truckTypeIds, then fills the second
         * material spinner. It follows the same flow as loadTruckStatus, but the retry re-runs
         * this method instead.
         */
        private void loadTruckTypes() {
            String OwnerId = AppUtil.prefs.getLoginId();
            String SessionId = AppUtil.prefs.getLastLoginTime();
            
            ApiClient provider = ApiClient.getInstance();
            ApiService apiService = provider.create(ApiService.class);
            
            ApiRequestBuilder builder = new ApiRequestBuilder();
            // Uses the basic-info request shape, not the heartbeat one used for statuses.
            JsonObject request = builder.buildBasicInfoRequestById(OwnerId, SessionId);
            
            ApiCall<JsonObject> call = apiService.request(ConfigForAPIURL.truckTypes, request);
            call.enqueue(new ApiCallback<JsonObject>() {
                @Override
                public void onFailure(ApiCall<JsonObject> call, Throwable e) {
                    // Must stay ahead of the IOException check, since SocketTimeoutException is an
                    // IOException.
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
                                // Re-queues the truck-type request. The lists are only appended on
                                // success, so a failed attempt leaves nothing to undo.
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
                public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {
                    JsonObject responseBody = response.body();
                    if (response.code() == 200) {
                        try {
                            ApiRequestBuilder builder = new ApiRequestBuilder();
                            JSONObject jsonResponseObject = builder.decryptResponse(responseBody);
                            
                            if (jsonResponseObject.getBoolean("IsValid")) {
                                if (jsonResponseObject.getBoolean("IsAuthorisedUser")) {
                                    // Index 0 is the "select" placeholder with id "0". It keeps
                                    // truckTypeNames and truckTypeIds aligned, so a spinner
                                    // position can index truckTypeIds directly.
                                    truckTypeNames.add(getString(R.string.select_truck_type));
                                    truckTypeIds.add("0");

                                    // TruckTypes is read as text and parsed, so either a JSON
                                    // string or an array value works.
                                    JSONArray jsonArray = new JSONArray(jsonResponseObject.getString("TruckTypes"));
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        // Capitalises the first letter only; "open body" becomes
                                        // "Open body". An empty Name cannot pass substring(0, 1).
                                        truckTypeNames.add(jsonObject.getString("Name").substring(0, 1).toUpperCase() + jsonObject.getString("Name").substring(1));
                                        truckTypeIds.add(jsonObject.getString("Id"));
                                    }

                                    // Runs only after both lists are complete, so the adapter sees
                                    // the placeholder and every server entry.
                                    populateMaterialSpinner2();
                                } else {
                                    // A rejected session logs out, toasts the server Message, and
                                    // closes every activity in the task.
                                    AppUtil.logoutUser(activity);
                                    ToastHelper.make(activity, jsonResponseObject.getString("Message"), 0).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                ToastHelper.make(activity, jsonResponseObject.getString("Message"), 1).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        final AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        // The title shows the HTTP reason and code together, for example
                        // "Unauthorized - 401".
                        alert.setTitle(response.message() + " - " + response.code());
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveButton(getString(R.string.ok));
                        alert.setNegativeButton(getString(R.string.cancel));
                        alert.showNegativeButton(true);
                        alert.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder alertDialog) {
                                // OK closes the whole task; Cancel retries the request.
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
    }
}
