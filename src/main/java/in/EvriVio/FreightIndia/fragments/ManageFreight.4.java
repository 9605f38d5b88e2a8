package in.EvriVio.FreightIndia.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import toast.ToastHelper;
import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import dialog.AlertDialogBuilder;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

public class ManageFreight extends Fragment implements SwipeRefreshLayout.j_2 {

    Button actionButton;
    FloatingActionButton addFab;

    /**
     * This field is static, so one instance is shared by every ManageFreight and outlives any
     * single fragment.
     */
    static EditText searchText;
    ArrayList<String> cityNames2 = new ArrayList<>();

    private FreightAdapter adapter;
    View rootView;

    SwipeRefreshLayout swipeRefresh;
    int pageIndex = 0, pageSize = 0;
    String cityId = null, fromCity = null;
    int materialTypeIndex = 0, dropIndex = 0, fromCityPosition = 0, packagePosition = 0, contractId = -1;

    /**
     * These lists are used in pairs by index: contractNumbers with transporterIds, and
     * destinationNames with truckTypeIds.
     */
    ArrayList<String> destinationNames = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<>();
    ArrayList<String> cityIds = new ArrayList<>();
    ArrayList<String> cityNamesList = new ArrayList<>();
    ArrayList<String> contractNumbers = new ArrayList<>();
    ArrayList<String> transporterIds = new ArrayList<>();
    ArrayList<String> truckTypeIds = new ArrayList<>();
    /**
     * This stays null until assigned, and every callback in FilterDialog calls methods on it.
     */
    Activity activity = null;

    LinearLayout contentLayout;

    /**
     * This dialog loads transporter and truck type lists from the server into the enclosing
     * fragment's fields. Both loaders handle errors the same way: retry on confirm, and close the
     * task on cancel.
     */
    private class FilterDialog extends Dialog {

        Button searchButton;
        Spinner materialTypeSpinner, materialSpinner, packageSpinner;
        MaterialAutoCompleteTextView fromCityInput, toCityInput;
        MaterialEditText freightInput, contractNoInput;
        Context c;

        /**
         * Fetches the transporters assigned to the stored login and fills contractNumbers and
         * transporterIds. The callbacks use the fragment's getString and the activity field, so
         * the fragment must still be attached and activity must be set when the answer arrives.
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
                    // Only a code of 200 reads the body; any other code goes to the retry alert
                    // below. getBoolean and getString throw JSONException when a key is missing or
                    // has another type, and that lands in the catch below with nothing shown to
                    // the user.
                    if (code == 200) {
                        try {
                            // Both lists are reset before IsValid is checked, so an invalid,
                            // unauthorised or unparsable answer leaves them empty rather than
                            // holding the previous transporters. Fresh lists are assigned instead
                            // of clearing the old ones, so anything still holding the old list
                            // objects keeps their old contents.
                            contractNumbers = new ArrayList<>();
                            transporterIds = new ArrayList<>();
                            JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(data);
                            if (jsonObject.getBoolean("IsValid")) {
                                if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                    JSONArray array = new JSONArray(jsonObject.getString("AllTransporterData"));
                                    // Position 0 is a prompt row paired with id "0", and the real
                                    // rows follow, so names and ids stay aligned by index. With
                                    // two transporters returned, contractNumbers has 3 entries and
                                    // transporterIds is ["0", firstId, secondId].
                                    contractNumbers.add(getString(R.string.select_pref_transporter));
                                    transporterIds.add("0");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);
                                        contractNumbers.add(object.getString("Name"));
                                        transporterIds.add(object.getString("Id"));
                                    }
                                    // This runs only after the loop has added every row. A
                                    // JSONException inside the loop skips it and leaves the lists
                                    // partially filled.
                                    setupPackageSpinner();
                                } else {
                                    // An unauthorised answer ends the session. Logout runs first,
                                    // then the server message is shown, then finishAffinity closes
                                    // this activity and those below it in the task that share its
                                    // affinity.
                                    AppUtil.logoutUser(activity);
                                    ToastHelper.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                ToastHelper.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AlertDialogBuilder alert = new AlertDialogBuilder(activity, 1);
                        // The title ends with the code, for example "... - 500".
                        alert.setTitleText(response.message() + " - " + response.code());
                        alert.setContentText(getString(R.string.error_msg));
                        alert.setConfirmText(getString(R.string.ok));
                        alert.setCancelText(getString(R.string.cancel));
                        alert.showCancelButton(true);
                        // Cancel in any of these alerts closes the whole task through
                        // finishAffinity, while confirm sends the same request again and then
                        // dismisses. Each further failure opens a new alert, so retries repeat for
                        // as long as the user keeps confirming.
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
                    // SocketTimeoutException is itself an IOException, so this check has to stay
                    // ahead of the IOException branch. If it were moved below that branch,
                    // timeouts would get the generic internet-connection alert instead of
                    // "Connection Timeout".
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
                        // If the throwable carries no message, string concatenation prints "null"
                        // in both the log and the alert title.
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
         * Fetches truck types for the stored login and fills destinationNames, paired by index
         * with truckTypeIds. It has the same preconditions as loadTransporters: an attached
         * fragment and a non-null activity.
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
                                    // Unlike in loadTransporters, the lists are replaced only
                                    // after IsValid and IsAuthorisedUser both pass, so a rejected
                                    // answer keeps the truck types from the last good response.
                                    destinationNames = new ArrayList<>();
                                    truckTypeIds = new ArrayList<>();
                                    JSONArray array = new JSONArray(jsonObject.getString("TruckTypes"));
                                    // This uses the same layout as the transporter lists: the
                                    // prompt at position 0 with id "0", then one name/id pair per
                                    // truck type. So destinationNames.get(i) always matches
                                    // truckTypeIds.get(i).
                                    destinationNames.add(getString(R.string.select_truck_type));
                                    truckTypeIds.add("0");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = array.getJSONObject(i);
                                        destinationNames.add(object.getString("Name"));
                                        truckTypeIds.add(object.getString("Id"));
                                    }
                                    // This is reached only when every row parsed. A missing "Name"
                                    // or "Id" throws before this call, which leaves the lists
                                    // part-filled and skips this step.
                                    setupMaterialSpinner();
                                } else {
                                    AppUtil.logoutUser(activity);
                                    ToastHelper.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    activity.finishAffinity();
                                }
                            } else {
                                ToastHelper.makeText(activity, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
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
                        // As in loadTransporters, cancel closes the task and confirm repeats
                        // loadTruckTypes with no limit on attempts.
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
                    // The order matches loadTransporters: the timeout test must come before the
                    // IOException test, because a SocketTimeoutException is also an IOException.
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
    }
}
