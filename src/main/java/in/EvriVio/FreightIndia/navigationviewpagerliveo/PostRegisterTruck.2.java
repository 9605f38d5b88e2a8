package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import toast.ToastHelper;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.AppUtil;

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

/**
 * Screen that fills the truck-type and weight spinners from server lists, with a retry-or-exit
 * dialog whenever a request fails.
 */
public class PostRegisterTruck extends Activity {

    TextView dateTextView;
    static TextView dateError;
    LinearLayout containerLayout;
    CheckBox mondayCheckBox;
    CheckBox mondayCheckBox2;
    RadioGroup groupRadio;
    ImageButton backBtn;
    MaterialEditText mobileNumber;
    MaterialEditText licenceNumber;
    MaterialEditText capacity;
    MaterialEditText driverNameField, companyNameField;
    MaterialAutoCompleteTextView cityname;
    Spinner truckTypeSpinner, truckWeightSpinner;
    CheckBox roadPermitCheckBox;
    TextView weightError;
    boolean dateRequired = true;
    int id;
    int id2;
    /**
     * The name and id lists are parallel. Index 0 is always a prompt entry with id "0", so spinner
     * position i maps to idList.get(i).
     */
    ArrayList<String> weightNameList = new ArrayList<>(), idList = new ArrayList<>();
    /**
     * Same layout as the weight lists: the prompt name at index 0 pairs with id "0", and server
     * entries follow in response order.
     */
    ArrayList<String> truckTypeNameList = new ArrayList<>(), truckTypeIdList = new ArrayList<>();

    /**
     * Fetches truck types and rebuilds both truck-type lists. The session values are read on every
     * call, so a retry uses whatever login id and token are stored then.
     */
    private void loadTruckTypes() {
        final String uid = AppUtil.prefs.getLoginId();
        final String tok = AppUtil.prefs.getLastLoginTime();
        JsonObject jsonObject = new ApiRequestBuilder()
                .buildWeightRequest(uid, tok, id2);
        ApiClient.getInstance()
                .getService(ApiService.class)
                .request(ConfigForAPIURL.truckTypesByWeightId, jsonObject)
                .enqueue(new ApiCallback<JsonObject>() {
                    @Override
                    public void onResponse(final ApiCall<JsonObject> call, final ApiResponse<JsonObject> response) {
                        JsonObject respBody = response.body();
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(respBody);
                                if (jsonObject.getBoolean("IsValid")) {
                                    if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                        JSONArray weightArray = new JSONArray(jsonObject.getString("TruckTypes"));
                                        // New lists are built, not appended to, so repeated calls
                                        // or retries never stack duplicate entries.
                                        truckTypeNameList = new ArrayList<>();
                                        truckTypeIdList = new ArrayList<>();
                                        // Prompt and "0" are added together before the loop to
                                        // keep the two lists the same length.
                                        truckTypeNameList.add(getString(R.string.select_truck_type));
                                        truckTypeIdList.add("0");
                                        // An empty "TruckTypes" array leaves only the prompt entry
                                        // in the spinner.
                                        for (int i = 0; i < weightArray.length(); i++) {
                                            JSONObject weightObject = weightArray.getJSONObject(i);
                                            truckTypeNameList.add(weightObject.getString("Name"));
                                            truckTypeIdList.add(weightObject.getString("Id"));
                                        }
                                        // The spinner is only repopulated after the loop finishes.
                                        // A JSONException partway through skips this, so the
                                        // spinner keeps its earlier contents.
                                        populateTruckTypeSpinner();
                                    } else {
                                        // An unauthorised session logs out, shows the server
                                        // message and closes every activity in the task, not just
                                        // this one.
                                        AppUtil.logoutUser(PostRegisterTruck.this);
                                        ToastHelper.makeToast(PostRegisterTruck.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                        finishAffinity();
                                    }
                                } else {
                                    // When IsValid is false only the message is shown. The lists
                                    // stay as they were and no retry is offered.
                                    ToastHelper.makeToast(PostRegisterTruck.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                // Parse errors are only logged, and the user gets no dialog or
                                // toast.
                                e.printStackTrace();
                            }
                        } else {
                            // Any status other than 200 opens this dialog. The title reads as
                            // "<message> - <code>", for example "Not Found - 404".
                            final Dialog dialog = new Dialog(PostRegisterTruck.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_demo);
                            final TextView warning = dialog.findViewById(R.id.dialog_info);
                            final TextView title = dialog.findViewById(R.id.header);
                            StringBuilder buffer = new StringBuilder();
                            buffer.append(response.message());
                            buffer.append(" - ");
                            buffer.append(response.code());
                            title.setText(buffer.toString());
                            warning.setText(getString(R.string.error_msg));
                            final Button info = dialog.findViewById(R.id.dialog_ok);
                            info.setOnClickListener(view -> onOkClicked(dialog, view));
                            final Button cancel = dialog.findViewById(R.id.dialog_cancel);
                            cancel.setOnClickListener(this::onCancelClicked);
                            // Both flags stop back-press and outside taps from closing the dialog,
                            // so the user must pick retry or exit.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    }

                    @Override
                    public void onFailure(ApiCall<JsonObject> call, Throwable t) {
                        // dialog type 1: error-style alert
                        if (t instanceof SocketTimeoutException) {
                            AlertDialogBuilder builder = new AlertDialogBuilder(PostRegisterTruck.this, 1);
                            builder.setTitle("Connection Timeout");
                            builder.setMessage(getString(R.string.error_msg));
                            builder.setPositiveButton(getString(R.string.ok));
                            builder.setNegativeButton(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            // Cancel leaves the whole task rather than this screen alone.
                            builder.setNegativeListener(alertDialog -> finishAffinity());
                            // Retry sends a new request first and then dismisses the dialog. A
                            // second failure opens a fresh dialog.
                            builder.setPositiveListener(alertDialog -> {
                                loadTruckTypes();
                                builder.dismissAnimated();
                            });
                            builder.show();
                        } else if (t instanceof NoConnectionError) {
                            AlertDialogBuilder builder = new AlertDialogBuilder(PostRegisterTruck.this, 1);
                            builder.setTitle("Check your internet connection");
                            builder.setMessage(getString(R.string.error_msg));
                            builder.setPositiveButton(getString(R.string.ok));
                            builder.setNegativeButton(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setNegativeListener(alertDialog -> finishAffinity());
                            builder.setPositiveListener(alertDialog -> {
                                loadTruckTypes();
                                builder.dismissAnimated();
                            });
                            builder.show();
                        } else if (t instanceof IOException) {
                            AlertDialogBuilder builder = new AlertDialogBuilder(PostRegisterTruck.this, 1);
                            builder.setTitle("Check your internet connection");
                            builder.setMessage(getString(R.string.error_msg));
                            builder.setPositiveButton(getString(R.string.ok));
                            builder.setNegativeButton(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setNegativeListener(alertDialog -> finishAffinity());
                            builder.setPositiveListener(alertDialog -> {
                                loadTruckTypes();
                                builder.dismissAnimated();
                            });
                            builder.show();
                        } else if (call.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");

                        } else {
                            System.out.println("Network Error :: " + t.getLocalizedMessage());
                            AlertDialogBuilder builder = new AlertDialogBuilder(PostRegisterTruck.this, 1);
                            builder.setTitle("Network Error : " + t.getLocalizedMessage());
                            builder.setMessage(getString(R.string.error_msg));
                            builder.setPositiveButton(getString(R.string.ok));
                            builder.setNegativeButton(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setNegativeListener(alertDialog -> finishAffinity());
                            builder.setPositiveListener(alertDialog -> {
                                loadTruckTypes();
                                builder.dismissAnimated();
                            });
                            builder.show();
                        }
                    }

                    // Used by the non-200 dialog's cancel button. It closes every activity in the
                    // task.
                    private void onCancelClicked(View v) {
                        finishAffinity();
                    }

                    // Retries before dismissing, matching the order used in the failure dialogs.
                    private void onOkClicked(Dialog dialog, View view) {
                        loadTruckTypes();
                        dialog.dismiss();
                    }

                });

    }

    /**
     * Fetches weights and rebuilds the weight lists. Its handling of statuses, session loss and
     * failures mirrors loadTruckTypes, with retries calling this method again.
     */
    private void loadWeights() {
        final String uid = AppUtil.prefs.getLoginId();
        final String tok = AppUtil.prefs.getLastLoginTime();
        JsonObject jsonObject = new ApiRequestBuilder()
                .buildTruckTypeRequest(uid, tok, id);
        ApiClient.getInstance()
                .getService(ApiService.class)
                .request(ConfigForAPIURL.weightsByTruckTypeId, jsonObject)
                .enqueue(new ApiCallback<JsonObject>() {
                    @Override
                    public void onResponse(final ApiCall<JsonObject> call, final ApiResponse<JsonObject> response) {
                        JsonObject respBody = response.body();
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(respBody);
                                if (jsonObject.getBoolean("IsValid")) {
                                    if (jsonObject.getBoolean("IsAuthorisedUser")) {
                                        JSONArray weightArray = new JSONArray(jsonObject.getString("Weights"));
                                        // Fresh lists keep retries from adding duplicates. The
                                        // prompt and "0" go first so positions line up with ids.
                                        weightNameList = new ArrayList<>();
                                        idList = new ArrayList<>();
                                        weightNameList.add(getString(R.string.select_weight));
                                        idList.add("0");
                                        for (int i = 0; i < weightArray.length(); i++) {
                                            JSONObject weightObject = weightArray.getJSONObject(i);
                                            weightNameList.add(weightObject.getString("Name"));
                                            idList.add(weightObject.getString("Id"));
                                        }
                                        // Skipped if any entry fails to parse, so the weight
                                        // spinner keeps its earlier items.
                                        populateWeightSpinner();
                                    } else {
                                        // Losing the session here also logs out and closes the
                                        // whole task.
                                        AppUtil.logoutUser(PostRegisterTruck.this);
                                        ToastHelper.makeToast(PostRegisterTruck.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                        finishAffinity();
                                    }
                                } else {
                                    // An invalid response only shows the message and offers no
                                    // retry.
                                    ToastHelper.makeToast(PostRegisterTruck.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The title reads as "<message> - <code>". The dialog cannot be
                            // dismissed except through its two buttons.
                            final Dialog dialog = new Dialog(PostRegisterTruck.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_demo);
                            final TextView warning = dialog.findViewById(R.id.dialog_info);
                            final TextView title = dialog.findViewById(R.id.header);
                            StringBuilder buffer = new StringBuilder();
                            buffer.append(response.message());
                            buffer.append(" - ");
                            buffer.append(response.code());
                            title.setText(buffer.toString());
                            warning.setText(getString(R.string.error_msg));
                            final Button info = dialog.findViewById(R.id.dialog_ok);
                            info.setOnClickListener(view -> onOkClicked(dialog, view));
                            final Button cancel = dialog.findViewById(R.id.dialog_cancel);
                            cancel.setOnClickListener(this::onCancelClicked);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    }

                    @Override
                    public void onFailure(ApiCall<JsonObject> call, Throwable t) {
                        // dialog type 1: error-style alert
                        if (t instanceof SocketTimeoutException) {
                            AlertDialogBuilder builder = new AlertDialogBuilder(PostRegisterTruck.this, 1);
                            builder.setTitle("Connection Timeout");
                            builder.setMessage(getString(R.string.error_msg));
                            builder.setPositiveButton(getString(R.string.ok));
                            builder.setNegativeButton(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setNegativeListener(alertDialog -> finishAffinity());
                            builder.setPositiveListener(alertDialog -> {
                                loadWeights();
                                builder.dismissAnimated();
                            });
                            builder.show();
                        } else if (t instanceof NoConnectionError) {
                            AlertDialogBuilder builder = new AlertDialogBuilder(PostRegisterTruck.this, 1);
                            builder.setTitle("Check your internet connection");
                            builder.setMessage(getString(R.string.error_msg));
                            builder.setPositiveButton(getString(R.string.ok));
                            builder.setNegativeButton(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setNegativeListener(alertDialog -> finishAffinity());
                            builder.setPositiveListener(alertDialog -> {
                                loadWeights();
                                builder.dismissAnimated();
                            });
                            builder.show();
                        } else if (t instanceof IOException) {
                            AlertDialogBuilder builder = new AlertDialogBuilder(PostRegisterTruck.this, 1);
                            builder.setTitle("Check your internet connection");
                            builder.setMessage(getString(R.string.error_msg));
                            builder.setPositiveButton(getString(R.string.ok));
                            builder.setNegativeButton(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setNegativeListener(alertDialog -> finishAffinity());
                            builder.setPositiveListener(alertDialog -> {
                                loadWeights();
                                builder.dismissAnimated();
                            });
                            builder.show();
                        } else if (call.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");

                        } else {
                            System.out.println("Network Error :: " + t.getLocalizedMessage());
                            AlertDialogBuilder builder = new AlertDialogBuilder(PostRegisterTruck.this, 1);
                            builder.setTitle("Network Error : " + t.getLocalizedMessage());
                            builder.setMessage(getString(R.string.error_msg));
                            builder.setPositiveButton(getString(R.string.ok));
                            builder.setNegativeButton(getString(R.string.cancel));
                            builder.showCancelButton(true);
                            builder.setNegativeListener(alertDialog -> finishAffinity());
                            builder.setPositiveListener(alertDialog -> {
                                loadWeights();
                                builder.dismissAnimated();
                            });
                            builder.show();
                        }
                    }

                    private void onCancelClicked(View v) {
                        finishAffinity();
                    }

                    private void onOkClicked(Dialog dialog, View view) {
                        loadWeights();
                        dialog.dismiss();
                    }

                });

    }

}
