package in.EvriVio.FreightIndia.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

import toast.ToastHelper;
import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import dialog.AlertDialogBuilder;
import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;
import transporter.Transporter;
import transporter.TransporterPickerDialog;

/**
 * Screen for editing a freight entry. It loads the material list into a spinner and the
 * transporter list for the picker from the server. Every load failure offers a retry or closes the
 * app's task.
 */
public class EditFreightDetail extends FragmentActivity {

    ProgressDialog progressDialog;

    MaterialAutoCompleteTextView toCityField, autoCompleteField;
    MaterialEditText contractNoField, fieldTwo, fieldThree;

    TextView fromLabel, dateLabel, multiSelectErrorView;
    ImageButton imageButton;

    Spinner materialSpinner, weightSpinner, truckTypeSpinner, statusSpinner;

    int materialIndex = 0, destinationId = 0;
    ArrayList<String> materialNames = new ArrayList<>();
    ArrayList<String> materialIds = new ArrayList<>();
    static TextView headerLabel;
    int minLength = 0;

    ArrayList<Transporter> transporters = new ArrayList<>();
    TransporterPickerDialog helper;
    static EditText searchEditText;

    // Fetches the material list and fills the material spinner; the first entry is the "select" placeholder with id "0".
    private void loadMaterials() {
        // The dialog is created once and reused, so a retry from any failure branch shows the same
        // instance rather than stacking new ones.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // The user cannot dismiss the dialog; only onFailure or onResponse closes it.
        progressDialog.setCancelable(false);
        progressDialog.setTitle(getString(R.string.download_file));
        progressDialog.setMessage(getString(R.string.please_wait_colon));

        // Showing a dialog on an activity that is finishing fails with a window token error, so
        // the dialog is shown only while the activity is alive.
        if (!isFinishing()) {
            progressDialog.show();
        }
        String mrn = AppUtil.prefs.getLoginId();
        String otp = AppUtil.prefs.getOtp();
        JsonObject loadTypesObj = new ApiRequestBuilder().buildLoadTypeRequest(mrn, otp, false);

        ApiClient.getClient()
                .create(ApiService.class)
                .post(ConfigForAPIURL.materials, loadTypesObj)
                .enqueue(new ApiCallback<JsonObject>() {

                    @Override
                    public void onFailure(ApiCall<JsonObject> call, Throwable t) {
                        // The dismissal is skipped once the activity is finishing, matching the
                        // guard used when the dialog is shown.
                        if (!isFinishing()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }

                        // SocketTimeoutException is itself an IOException, so this branch must
                        // stay ahead of the IOException branch. Otherwise a timeout would get the
                        // generic "Check your internet connection" title instead of "Connection
                        // Timeout".
                        if (t instanceof SocketTimeoutException) {
                            final AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                            alert.setTitleText("Connection Timeout");
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    // finishAffinity closes this activity and every activity below
                                    // it in the task, not just this screen.
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    // The retry runs the whole request again, including re-showing
                                    // the progress dialog, before this alert is dismissed.
                                    loadMaterials();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        } else if (t instanceof NoConnectionError) {
                            final AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                            alert.setTitleText("Check your internet connection");
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    loadMaterials();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        } else if (t instanceof IOException) {
                            final AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                            alert.setTitleText("Check your internet connection");
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    loadMaterials();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        } else if (call.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        } else {
                            System.out.println("Network Error :: " + t.getLocalizedMessage());
                            final AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                            alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    loadMaterials();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        }
                    }

                    @Override
                    public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {
                        if (!isFinishing()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        // The body is read before the status check but used only on a 200
                        // response.
                        JsonObject obj = response.body();
                        if (response.code() == 200) {
                            try {
                                JSONObject mainObj = new ApiRequestBuilder().decryptResponse(obj);

                                // When IsValid is false, only the server message is shown. The
                                // material lists keep their earlier contents and the spinner is
                                // left as it was.
                                if (mainObj.getBoolean("IsValid")) {
                                    // An unauthorised user is logged out, shown the server
                                    // message, and the whole task is closed. No retry is offered
                                    // in this case.
                                    if (mainObj.getBoolean("IsAuthorisedUser")) {
                                        // Materials arrives as a string that itself holds a JSON
                                        // array, so it is parsed a second time here rather than
                                        // read with getJSONArray.
                                        JSONArray allMaterial = new JSONArray(mainObj.getString("Materials"));
                                        // Both lists are replaced rather than appended to, so a
                                        // retry never duplicates entries. Index 0 is always the
                                        // placeholder with id "0", so spinner position i maps to
                                        // materialIds.get(i). For example, two materials from the
                                        // server give lists of size 3, and position 1 is the first
                                        // server material.
                                        materialNames = new ArrayList<>();
                                        materialIds = new ArrayList<>();
                                        materialNames.add(getString(R.string.select_material));
                                        // The placeholder id "0" marks "no material chosen", so it
                                        // must stay at position 0 for the index-to-id mapping to
                                        // hold.
                                        materialIds.add("0");
                                        for (int i = 0; i < allMaterial.length(); i++) {
                                            JSONObject jsonObject = allMaterial.getJSONObject(i);
                                            materialNames.add(jsonObject.getString("Name"));
                                            materialIds.add(jsonObject.getString("Id"));
                                        }
                                        populateMaterialSpinner();
                                    } else {
                                        AppUtil.logoutUser(EditFreightDetail.this);
                                        ToastHelper.makeToast(EditFreightDetail.this, mainObj.getString("Message"), Toast.LENGTH_SHORT).show();
                                        finishAffinity();
                                    }
                                } else {
                                    ToastHelper.makeToast(EditFreightDetail.this, mainObj.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Any non-200 status lands here. The dialog cannot be cancelled by
                            // touch or back, so the user must choose retry or close.
                            final Dialog dialog = new Dialog(EditFreightDetail.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_demo);
                            TextView info = dialog.findViewById(R.id.dialog_info);
                            TextView header = dialog.findViewById(R.id.header);
                            // The header joins the response message and the status code, for
                            // example "Internal Server Error - 500".
                            header.setText(response.message() + " - " + response.code());
                            info.setText(getString(R.string.error_msg));
                            Button proceed = dialog.findViewById(R.id.dialog_ok);
                            proceed.setOnClickListener(v -> {
                                loadMaterials();
                                dialog.dismiss();
                            });
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            Button cancel = dialog.findViewById(R.id.dialog_cancel);
                            cancel.setOnClickListener(v -> finishAffinity());
                            dialog.show();
                        }
                    }

                });
    }

    // Fetches the transporter list; retries or closes the app on failure.
    private void loadTransporters() {

        // Unlike loadMaterials, no progress dialog is shown for this request, so neither callback
        // has one to dismiss.
        String mrn = AppUtil.prefs.getLoginId();
        String otp = AppUtil.prefs.getOtp();
        JsonObject transportObj = new ApiRequestBuilder().buildProfileCheckRequest(mrn, otp);

        ApiClient.getClient()
                .create(ApiService.class)
                .post(ConfigForAPIURL.allAssignTransporterByLoginId, transportObj)
                .enqueue(new ApiCallback<JsonObject>() {

                    @Override
                    public void onFailure(ApiCall<JsonObject> call, Throwable t) {
                        // Kept ahead of the IOException branch for the same reason as in
                        // loadMaterials: a SocketTimeoutException would otherwise fall into the
                        // generic connection branch.
                        if (t instanceof SocketTimeoutException) {
                            final AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                            alert.setTitleText("Connection Timeout");
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    loadTransporters();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        } else if (t instanceof NoConnectionError) {
                            final AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                            alert.setTitleText("Check your internet connection");
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    loadTransporters();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        } else if (t instanceof IOException) {
                            final AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                            alert.setTitleText("Check your internet connection");
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    loadTransporters();
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        } else if (call.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        } else {
                            System.out.println("Network Error :: " + t.getLocalizedMessage());
                            final AlertDialogBuilder alert = new AlertDialogBuilder(EditFreightDetail.this, 1);
                            alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                            alert.setContentText(getString(R.string.error_msg));
                            alert.setConfirmText(getString(R.string.ok));
                            alert.setCancelText(getString(R.string.cancel));
                            alert.showCancelButton(true);
                            alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    finishAffinity();
                                }
                            });
                            alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder alertDialogBuilder) {
                                    loadTransporters();
                                    // The retry is issued before this alert is dismissed. A second
                                    // failure can therefore show a new alert while this one is
                                    // closing.
                                    alert.dismissAlert();
                                }
                            });
                            alert.show();
                        }
                    }

                    @Override
                    public void onResponse(ApiCall<JsonObject> call, ApiResponse<JsonObject> response) {
                        JsonObject obj = response.body();
                        if (response.code() == 200) {
                            try {

                                // The list is replaced before the response is decrypted or
                                // checked. So when IsValid is false, or parsing throws, the
                                // previous transporters are gone and the list stays empty or
                                // partly filled. populateTransporterList is not called in those
                                // cases.
                                transporters = new ArrayList<>();

                                JSONObject mainObj = new ApiRequestBuilder().decryptResponse(obj);
                                if (mainObj.getBoolean("IsValid")) {
                                    if (mainObj.getBoolean("IsAuthorisedUser")) {
                                        // AllTransporterData is likewise a string holding a JSON
                                        // array and needs its own parse.
                                        JSONArray allTransporter = new JSONArray(mainObj.getString("AllTransporterData"));
                                        for (int i = 0; i < allTransporter.length(); i++) {
                                            JSONObject transporterJsObj = allTransporter.getJSONObject(i);
                                            // Id is read with getInt, so an entry whose Id is not
                                            // numeric throws a JSONException. That aborts the
                                            // loop, and the entries after it are never added.
                                            transporters.add(new Transporter(transporterJsObj.getInt("Id"), transporterJsObj.getString("Name")));
                                        }
                                        populateTransporterList();
                                    } else {
                                        AppUtil.logoutUser(EditFreightDetail.this);
                                        ToastHelper.makeToast(EditFreightDetail.this, mainObj.getString("Message"), Toast.LENGTH_SHORT).show();
                                        finishAffinity();
                                    }
                                } else {
                                    ToastHelper.makeToast(EditFreightDetail.this, mainObj.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Same non-cancellable retry/close dialog as for materials; retry
                            // re-runs loadTransporters.
                            final Dialog dialog = new Dialog(EditFreightDetail.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_demo);
                            TextView info = dialog.findViewById(R.id.dialog_info);
                            TextView header = dialog.findViewById(R.id.header);
                            header.setText(response.message() + " - " + response.code());
                            info.setText(getString(R.string.error_msg));

                            Button proceed = dialog.findViewById(R.id.dialog_ok);
                            proceed.setOnClickListener(v -> {
                                loadTransporters();
                                dialog.dismiss();
                            });
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            Button cancel = dialog.findViewById(R.id.dialog_cancel);
                            cancel.setOnClickListener(v -> finishAffinity());
                            dialog.show();
                        }
                    }

                });
    }

}
