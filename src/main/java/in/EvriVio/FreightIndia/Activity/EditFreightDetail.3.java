package in.EvriVio.FreightIndia.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import dialog.AlertDialogBuilder;

import toast.ToastHelper;

/**
 * Screen that fetches the weight and truck-type lists from the server and fills the matching
 * spinners. Each list is kept as two parallel ArrayLists, one of names and one of ids, so position
 * i in the spinner maps to id i.
 */
public class EditFreightDetail extends FragmentActivity {

    ProgressDialog progressDialog;
    int materialIndex = 0;
    int destinationId = 0;

    /**
     * Weight names and ids must stay the same length and order. Index 0 always holds the "select
     * weight" prompt with id "0", so server rows start at index 1.
     */
    ArrayList<String> weightNames = new ArrayList<>();
    ArrayList<String> weightIds = new ArrayList<>();
    /**
     * Same layout as the weight lists: index 0 is the "select truck type" prompt with id "0",
     * followed by one entry per server row in response order.
     */
    ArrayList<String> truckTypeNames = new ArrayList<>();
    ArrayList<String> truckTypeIds = new ArrayList<>();


    MaterialEditText contractNoField;
    TextView fromLabel;
    MaterialEditText fieldTwo;
    MaterialEditText fieldThree;
    MaterialAutoCompleteTextView autoCompleteField;
    Spinner materialSpinner;
    Spinner weightSpinner;
    Spinner truckTypeSpinner;
    Spinner statusSpinner;
    TextView dateLabel;
    Button addMoreButton;
    Button secondButton;

    /**
     * Sent as the weight parameter of the truck-type request, so it selects which truck types come
     * back. It stays 0 unless set elsewhere.
     */
    int minLength = 0;


    ImageButton imageButton;
    static TextView headerView;
    static EditText applicableToEdit;

    /**
     * Posts the truck-type request with a blocking progress dialog. On success it rebuilds both
     * truck-type lists and refreshes the spinner. Every failure path offers Retry, which calls
     * this method again from the callback, and Cancel, which closes the app task.
     */
    private void loadTruckTypes() {
        // One ProgressDialog instance is reused, so a retry shows the same dialog again rather
        // than stacking a second one.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // Showing a dialog on an activity that is finishing fails with a window error, so it is
        // skipped in that case.
        if (!isFinishing()) {
            progressDialog.show();
        }

        String apiKey = AppUtil.prefs.getLoginId();
        String userId = AppUtil.prefs.getUserId();

        JsonObject params = new ApiRequestBuilder().buildWeightRequest(apiKey, userId, minLength);

        ApiClient.getClient().create(ApiService.class).post(ConfigForAPIURL.truckTypesByWeightId, params)
                .enqueue(new ApiCallback<JsonObject>() {
                    @Override
                    public void onFailure(ApiCall<JsonObject> call, Throwable t) {

                        // The dialog is dismissed only while the activity is still live, before
                        // any error dialog is shown on top of it.
                        if (!isFinishing() && progressDialog.isShowing())
                            progressDialog.dismiss();
                        // SocketTimeoutException is a subclass of IOException, so this test must
                        // come before the IOException branch. Otherwise timeouts would get the
                        // generic connection message.
                        if (t instanceof SocketTimeoutException) {

                            AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                            alert.setTitleText("Connection Timeout");
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    // finishAffinity closes this activity and every activity below
                                    // it in the same task, not just this screen.
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    // The request is sent again before this alert is dismissed.
                                    // The retry re-shows the shared progress dialog.
                                    loadTruckTypes();
                                    alert.dismissDialog();
                                }
                            });
                            alert.show();
                        } else if (t instanceof NoConnectionError) {

                            AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                            alert.setTitleText("Check your internet connection");
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadTruckTypes();
                                    alert.dismissDialog();
                                }
                            });
                            alert.show();
                        } else if (t instanceof IOException) {
                            AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                            alert.setTitleText("Check your internet connection");
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {

                                    loadTruckTypes();
                                    alert.dismissDialog();
                                }
                            });
                            alert.show();
                        } else {
                            // A cancelled call only logs and shows no dialog, so the screen stays
                            // as it was.
                            if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                //Generic error handling
                                System.out.println("Network Error :: " + t.getLocalizedMessage());
                                AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                                alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                                alert.setContentText(getString(R.string.error_msg));
                                alert.setConfirmText(getString(R.string.ok));
                                alert.setCancelText(getString(R.string.cancel));
                                alert.showCancelButton(true);
                                alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        finishAffinity();
                                    }
                                });
                                alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        loadTruckTypes();
                                        alert.dismissDialog();
                                    }
                                });
                                alert.show();
                            }
                        }
                    }

                    @Override
                    public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {
                        if (!isFinishing() && progressDialog.isShowing())
                            progressDialog.dismiss();

                        // The body is not checked for null here. On a 200, it goes straight to
                        // decryption.
                        JsonObject result = response.body();
                        int code = response.code();
                        if (code == 200) {
                            try {
                                // The payload is encrypted and must be decrypted before any field
                                // is read. If a key is missing, the JSONException is only printed.
                                // The old lists and spinner then stay unchanged, and no message is
                                // shown.
                                JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(result);
                                // A response with IsValid false shows the server's Message and
                                // keeps the user on this screen. A response with IsAuthorisedUser
                                // false logs the user out and closes the task.
                                if (jsonObject.getBoolean("IsValid")) {
                                    if (jsonObject.getBoolean("IsAuthorisedUser")) {

                                        // TruckTypes arrives as a JSON string holding an array, so
                                        // it is parsed a second time rather than read with
                                        // getJSONArray.
                                        JSONArray dataArray = new JSONArray(jsonObject.getString("TruckTypes"));
                                        // Fresh lists replace the old ones instead of appending to
                                        // them, so repeated loads or retries never duplicate
                                        // entries. For example, 3 server rows give lists of size
                                        // 4, with the prompt at 0 and the rows at 1 to 3.
                                        truckTypeNames = new ArrayList<>();
                                        truckTypeIds = new ArrayList<>();
                                        truckTypeNames.add(getString(R.string.select_truck_type));
                                        truckTypeIds.add("0");

                                        for (int i = 0; i < dataArray.length(); i++) {
                                            JSONObject destObj = dataArray.getJSONObject(i);
                                            truckTypeNames.add(destObj.getString("Name"));
                                            truckTypeIds.add(destObj.getString("Id"));
                                        }
                                        // The spinner is refilled only after both lists are
                                        // complete, so names and ids line up when it reads them.
                                        populateTruckTypeSpinner();
                                    } else {
                                        // The user is logged out before the toast and
                                        // finishAffinity, so the saved session is cleared even
                                        // though the task closes.
                                        AppUtil.logoutUser(EditFreightDetail.this);
                                        ToastHelper.makeText(EditFreightDetail.this, jsonObject.getString("Message"), 0).show();
                                        finishAffinity();
                                    }
                                } else {
                                    ToastHelper.makeText(EditFreightDetail.this, jsonObject.getString("Message"), 1).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {

                            // Any non-200 status gets a custom dialog, with the header built from
                            // the HTTP message and code, for example "Not Found - 404". The dialog
                            // cannot be cancelled or closed by touching outside it, so the user
                            // must choose Retry or Exit.
                            final Dialog dialog = new Dialog(EditFreightDetail.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_demo);
                            TextView errorMsg = (TextView) dialog.findViewById(R.id.dialog_info);
                            TextView headerText = (TextView) dialog.findViewById(R.id.header);
                            headerText.setText(response.message() + " - " + response.code());
                            errorMsg.setText(getString(R.string.error_msg));
                            Button retry = (Button) dialog.findViewById(R.id.dialog_ok);
                            // Retry sends the request again first and then closes this dialog. The
                            // progress dialog reappears for the new call.
                            retry.setOnClickListener(view -> {
                                loadTruckTypes();
                                dialog.dismiss();
                            });
                            Button exit = (Button) dialog.findViewById(R.id.dialog_cancel);
                            exit.setOnClickListener(view -> finishAffinity());
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.show();
                        }

                    }
                });
    }

    /**
     * Same flow as loadTruckTypes but for the weight list, with no progress dialog. A slow
     * response gives no visual feedback, and the failure dialogs have nothing to dismiss first.
     */
    private void loadWeights() {
        String apiKey = AppUtil.prefs.getLoginId();
        String userId = AppUtil.prefs.getUserId();

        // This uses buildLoadTypeUpdateRequest with false rather than a weight-specific builder.
        // The payload shape comes from that builder.
        JsonObject params = new ApiRequestBuilder().buildLoadTypeUpdateRequest(apiKey, userId, false);

        ApiClient.getClient().create(ApiService.class).post(ConfigForAPIURL.weights, params)
                .enqueue(new ApiCallback<JsonObject>() {
                    @Override
                    public void onFailure(ApiCall<JsonObject> call, Throwable t) {


                        // The timeout check must stay ahead of the IOException branch for the same
                        // subclass reason as in loadTruckTypes.
                        if (t instanceof SocketTimeoutException) {

                            AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                            alert.setTitleText("Connection Timeout");
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    // Retrying re-runs the whole weight request. The weight lists
                                    // are rebuilt from scratch only when the retry succeeds.
                                    loadWeights();
                                    alert.dismissDialog();
                                }
                            });
                            alert.show();
                        } else if (t instanceof NoConnectionError) {

                            AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                            alert.setTitleText("Check your internet connection");
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadWeights();
                                    alert.dismissDialog();
                                }
                            });
                            alert.show();
                        } else if (t instanceof IOException) {
                            AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                            alert.setTitleText("Check your internet connection");
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadWeights();
                                    alert.dismissDialog();
                                }
                            });
                            alert.show();
                        } else {
                            // A cancelled weight call is logged only. No alert is raised, and the
                            // user is not asked to retry.
                            if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                //Generic error handling
                                System.out.println("Network Error :: " + t.getLocalizedMessage());
                                AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                                alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                                alert.setContentText(getString(R.string.error_msg));
                                alert.setConfirmText(getString(R.string.ok));
                                alert.setCancelText(getString(R.string.cancel));
                                alert.showCancelButton(true);
                                alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        finishAffinity();
                                    }
                                });
                                alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        loadWeights();
                                        alert.dismissDialog();
                                    }
                                });
                                alert.show();
                            }
                        }
                    }

                    @Override
                    public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {

                        JsonObject result = response.body();
                        int code = response.code();
                        if (code == 200) {
                            try {
                                JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(result);
                                if (jsonObject.getBoolean("IsValid")) {
                                    if (jsonObject.getBoolean("IsAuthorisedUser")) {

                                        // Weights is also a JSON string wrapping an array and
                                        // needs a second parse.
                                        JSONArray dataArray = new JSONArray(jsonObject.getString("Weights"));
                                        // The weight lists are replaced rather than appended to,
                                        // so a retry that succeeds after an earlier success still
                                        // yields one prompt plus exactly the rows the server
                                        // returned.
                                        weightNames = new ArrayList<>();
                                        weightIds = new ArrayList<>();

                                        weightNames.add(getString(R.string.select_weight));
                                        weightIds.add("0");
                                        for (int i = 0; i < dataArray.length(); i++) {
                                            JSONObject destObj = dataArray.getJSONObject(i);
                                            weightNames.add(destObj.getString("Name"));
                                            weightIds.add(destObj.getString("Id"));
                                        }
                                        // The weight spinner is refreshed only after both weight
                                        // lists are fully built, keeping names and ids aligned by
                                        // index.
                                        populateWeightSpinner();
                                    } else {
                                        AppUtil.logoutUser(EditFreightDetail.this);
                                        ToastHelper.makeText(EditFreightDetail.this, jsonObject.getString("Message"), 0).show();
                                        finishAffinity();
                                    }
                                } else {
                                    ToastHelper.makeText(EditFreightDetail.this, jsonObject.getString("Message"), 1).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {

                            // A non-200 status here gets the same blocking retry/exit dialog as
                            // the truck-type request, with Retry calling loadWeights.
                            final Dialog dialog = new Dialog(EditFreightDetail.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_demo);
                            TextView errorMsg = (TextView) dialog.findViewById(R.id.dialog_info);
                            TextView headerText = (TextView) dialog.findViewById(R.id.header);
                            headerText.setText(response.message() + " - " + response.code());
                            errorMsg.setText(getString(R.string.error_msg));
                            Button retry = (Button) dialog.findViewById(R.id.dialog_ok);
                            retry.setOnClickListener(view -> {
                                loadWeights();
                                dialog.dismiss();
                            });
                            Button exit = (Button) dialog.findViewById(R.id.dialog_cancel);
                            exit.setOnClickListener(view -> finishAffinity());
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.show();
                        }

                    }

                });
    }


}
