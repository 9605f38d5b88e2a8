package in.EvriVio.FreightIndia.Activity;

import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.SearchableSpinner.SearchableSpinner;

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
 * Screen for creating a freight entry. Transporters, weights and truck types are fetched from the
 * server, and every fetch failure offers retry (OK) or closing the app's task (cancel).
 */
public class AddFreight extends FragmentActivity {

    public static long fromDateMillis;
    ProgressDialog progressDialog;
    static EditText applicableToField;
    Spinner loadTypeSpinner, ownerSpinner, truckTypeSpinner, weightSpinner;
    SearchableSpinner fromCitySpinner, destinationCitySpinner;
    TransporterPickerDialog listAdapter;
    MaterialEditText remarkField, contractNoField;
    static TextView applicableForErrorView, applicableToErrorView;
    ImageButton imageButton;
    TextView freightForError, preferredTransporterError, materialError;
    static String applicableForText;
    int fromCityId = 0, destinationCityId = 0;
    /**
     * weightLabels and weightIds are parallel lists: entry i of one belongs to entry i of the
     * other.
     */
    ArrayList<String> weightLabels = new ArrayList<>(), weightIds =new ArrayList<>();
    /**
     * truckTypeNames and truckTypeIds (next line) are parallel lists with the same index rule.
     */
    ArrayList<String> truckTypeNames = new ArrayList<>();
    ArrayList<String> truckTypeIds=new ArrayList<>();
    int weightId = 0;
    /**
     * Rebuilt from scratch whenever a 200 transporter response arrives.
     */
    ArrayList<Transporter> transporterList = new ArrayList<>();
    ArrayList<Integer> selectedTransporterIds = new ArrayList<>();
    /**
     * Fetches all transporters and hands them to setupTransporterDialog. Unlike loadTruckTypes, no
     * progress dialog is shown for this call.
     */
    private void loadTransporters() {
        // Credentials are read at call time, so each retry sends whatever session token is stored
        // then.
        String userId =  AppUtil.prefs.getUserId();
        String userSessionToken =  AppUtil.prefs.getLastLoginTime();
        JsonObject postBody = new ApiRequestBuilder().buildProfileCheckRequest(userId, userSessionToken);
        ApiClient.getInstance().create(ApiService.class).postRequest(ConfigForAPIURL.allAssignTransporterByLoginId,postBody)
                .enqueue(new ApiCallback<JsonObject>() {
                    @Override
                    public void onResponse(ApiCall<JsonObject>call, ApiResponse<JsonObject>response) {

                        // The body is read before the status check but is used only when the code
                        // is 200.
                        JsonObject jsonObject=response.body();
                        // Only exactly 200 counts as success. Any other status, including other
                        // 2xx codes, goes to the retry dialog.
                        if (response.code()==200)
                        {
                            try {
                                JSONObject val;
                                // The list is reset before parsing. Once a 200 response arrives,
                                // the old list is dropped even if IsValid is false or parsing
                                // throws. If a JSONException hits part-way through the loop, the
                                // list keeps only the entries read so far and
                                // setupTransporterDialog is not reached.
                                transporterList = new ArrayList<>();
                                ApiRequestBuilder apiRequestBuilder=new ApiRequestBuilder();
                                val=apiRequestBuilder.decryptResponse(jsonObject);
                                // When IsValid is false, only the server message is shown. The
                                // screen stays open and nothing is populated.
                                if (val.getBoolean("IsValid")) {
                                    if (val.getBoolean("IsAuthorisedUser")) {
                                        JSONArray array = new JSONArray(val.getString("AllTransporterData"));
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject object = array.getJSONObject(i);
                                            // Transporter ids are read with getInt, which also
                                            // accepts numeric strings. A non-numeric Id throws
                                            // JSONException and stops the loop.
                                            Transporter st = new Transporter(Integer.valueOf(object.getInt("Id")), object.getString("Name"));
                                            transporterList.add(st);
                                        }
                                        // Called only after the loop finishes, with the complete
                                        // transporter list.
                                        setupTransporterDialog();
                                    }
                                    else {
                                        // The server says the user is no longer authorised. The
                                        // session is cleared through logoutUser, and the message
                                        // is toasted while the activity still exists.
                                        // finishAffinity then closes this activity and those below
                                        // it in the same task.
                                        AppUtil.logoutUser(AddFreight.this);
                                        ToastHelper.makeText(AddFreight.this, val.getString("Message"), 0).show();
                                        finishAffinity();
                                    }
                                }
                                else
                                    ToastHelper.makeText(AddFreight.this,val.getString("Message"),1).show();

                            } catch (JSONException e) {
                                // Missing keys or a malformed array end here. The error is only
                                // printed, no dialog appears, and the transporter dialog is not
                                // set up.
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            // OK retries the request, cancel closes the app
                            AlertDialogBuilder alertDialogBuilder=new AlertDialogBuilder(AddFreight.this, 1);
                            // The title combines the HTTP reason phrase and code, for example "Not
                            // Found - 404".
                            alertDialogBuilder.setTitleText(response.message()+" - "+response.code());
                            alertDialogBuilder.setContentText(getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(getString(R.string.ok));
                            alertDialogBuilder.setCancelText(getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    // Cancel closes this activity and those below it in the task
                                    // rather than returning to a previous screen.
                                    finishAffinity();
                                }
                            });
                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    // OK restarts the whole request, rereading the user id and
                                    // session token from prefs. The outer alertDialogBuilder is
                                    // dismissed, not the dialog argument.
                                    loadTransporters();
                                    alertDialogBuilder.dismissDialog();
                                }
                            });
                            alertDialogBuilder.show();
                        }
                    }
                    @Override
                    public void onFailure(ApiCall<JsonObject>call, Throwable throwable) {
                        // Branch order matters. SocketTimeoutException extends IOException, so it
                        // must be tested before the general IOException case below. NoConnectionError is also
                        // tested ahead of that case.
                        if(throwable instanceof SocketTimeoutException){
                            AlertDialogBuilder alertDialogBuilder=new AlertDialogBuilder(AddFreight.this, 1);
                            alertDialogBuilder.setTitleText("Connection Timeout");
                            alertDialogBuilder.setContentText(getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(getString(R.string.ok));
                            alertDialogBuilder.setCancelText(getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadTransporters();
                                    alertDialogBuilder.dismissDialog();
                                }
                            });
                            alertDialogBuilder.show();
                        }else if (throwable instanceof NoConnectionError){
                            AlertDialogBuilder alertDialogBuilder=new AlertDialogBuilder(AddFreight.this, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setContentText(getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(getString(R.string.ok));
                            alertDialogBuilder.setCancelText(getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadTransporters();
                                    alertDialogBuilder.dismissDialog();
                                }
                            });
                            alertDialogBuilder.show();
                        }else if(throwable instanceof IOException){
                            AlertDialogBuilder alertDialogBuilder=new AlertDialogBuilder(AddFreight.this, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setContentText(getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(getString(R.string.ok));
                            alertDialogBuilder.setCancelText(getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadTransporters();
                                    alertDialogBuilder.dismissDialog();
                                }
                            });
                            alertDialogBuilder.show();
                        }else {
                            // A cancelled call only logs and never prompts the user to retry or
                            // quit.
                            if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                // The localized message is concatenated as is. A throwable without
                                // a message yields "Network Error : null".
                                System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                                AlertDialogBuilder alertDialogBuilder=new AlertDialogBuilder(AddFreight.this, 1);
                                alertDialogBuilder.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                                alertDialogBuilder.setContentText(getString(R.string.error_msg));
                                alertDialogBuilder.setConfirmText(getString(R.string.ok));
                                alertDialogBuilder.setCancelText(getString(R.string.cancel));
                                alertDialogBuilder.showCancelButton(true);
                                alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        finishAffinity();
                                    }
                                });
                                alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        loadTransporters();
                                        alertDialogBuilder.dismissDialog();
                                    }
                                });
                                alertDialogBuilder.show();
                            }
                        }
                    }

                });

    }



    /**
     * Fetches truck types for the current weightId. The screen is blocked with a progress dialog
     * until a callback arrives.
     */
    private void loadTruckTypes() {
        // The dialog is reused across calls, so a retry from an error dialog shows the same
        // progress dialog again instead of creating another.
        if(progressDialog == null){
            progressDialog=new ProgressDialog(this);
        }
        // Not cancelable, so the form stays blocked until one of the callbacks below closes it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // Android throws when a dialog is shown on an activity whose window is going away, so the
        // show is skipped while finishing.
        if(!isFinishing()){
            progressDialog.show();
        }
        String userId=  AppUtil.prefs.getUserId();
        String userSessionToken=  AppUtil.prefs.getLastLoginTime();
        // The request carries the current weightId, so the truck types returned follow whatever
        // weight is set when this runs. The field starts at 0.
        JsonObject postBody = new ApiRequestBuilder().buildWeightRequest(userId, userSessionToken, weightId);

        ApiClient.getInstance().create(ApiService.class).postRequest(ConfigForAPIURL.truckTypesByWeightId,postBody)
                .enqueue(new ApiCallback<JsonObject>() {
                    @Override
                    public void onResponse(ApiCall<JsonObject>call, ApiResponse<JsonObject>response) {
                        // There are no braces here, so the isShowing check and the dismiss run
                        // only while the activity is not finishing. Dismissal happens before the
                        // body is examined, so the progress dialog is gone in every branch below,
                        // including the error dialogs.
                        if (!isFinishing())
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }

                        JsonObject jsonObject=response.body();
                        if (response.code()==200)
                        {
                            try {
                                JSONObject val;
                                ApiRequestBuilder apiRequestBuilder =new ApiRequestBuilder();
                                val = apiRequestBuilder.decryptResponse(jsonObject);
                                if (val.getBoolean("IsValid")) {
                                    if (val.getBoolean("IsAuthorisedUser")) {
                                        JSONArray array = new JSONArray(val.getString("TruckTypes"));
                                        // Both lists are replaced rather than cleared. A retry or
                                        // repeat load therefore starts from the placeholder alone
                                        // instead of appending after entries from an earlier
                                        // response.
                                        truckTypeNames = new ArrayList<>();
                                        truckTypeIds = new ArrayList<>();
                                        // Index 0 is a placeholder label paired with id "0", which
                                        // keeps truckTypeNames and truckTypeIds index-aligned with
                                        // the spinner. Spinner position p maps to
                                        // truckTypeIds.get(p). With two server entries each list
                                        // holds three items, and positions 1 and 2 are the real
                                        // types.
                                        truckTypeNames.add(getString(R.string.select_truck_type));
                                        truckTypeIds.add("0");
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject object = array.getJSONObject(i);
                                            truckTypeNames.add(object.getString("Name"));
                                            // Ids are stored as strings alongside the names.
                                            // getString returns the text form of a numeric Id, so
                                            // 7 becomes "7".
                                            truckTypeIds.add(object.getString("Id"));
                                        }
                                        // Called only after both lists are complete, so the
                                        // spinner receives the placeholder and every server entry
                                        // together.
                                        populateTruckTypes();
                                    }
                                    else {
                                        // Same unauthorised handling as in loadTransporters: log
                                        // out, show the server message, close the task's
                                        // activities.
                                        AppUtil.logoutUser(AddFreight.this);
                                        ToastHelper.makeText(AddFreight.this, val.getString("Message"), 0).show();
                                        finishAffinity();
                                    }
                                }
                                else
                                    ToastHelper.makeText(AddFreight.this,val.getString("Message"),1).show();

                            } catch (JSONException e) {
                                // A parse failure only prints the trace. The progress dialog is
                                // already gone and the truck type spinner keeps its previous
                                // contents.
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            AlertDialogBuilder alertDialogBuilder=new AlertDialogBuilder(AddFreight.this, 1);
                            alertDialogBuilder.setTitleText(response.message()+" - "+response.code());
                            alertDialogBuilder.setContentText(getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(getString(R.string.ok));
                            alertDialogBuilder.setCancelText(getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    // OK reruns loadTruckTypes, which shows the progress dialog
                                    // again and sends the then-current weightId.
                                    loadTruckTypes();
                                    alertDialogBuilder.dismissDialog();
                                }
                            });
                            alertDialogBuilder.show();
                        }
                    }
                    @Override
                    public void onFailure(ApiCall<JsonObject>call, Throwable throwable) {
                        // Same guard as in onResponse. The progress dialog is closed before any
                        // failure dialog is shown, so the two never overlap.
                        if (!isFinishing())
                            if(progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }

                        // SocketTimeoutException is a subclass of IOException, so this check has
                        // to stay ahead of the IOException branch. Otherwise timeouts would be
                        // reported as connection problems instead of "Connection Timeout".
                        if(throwable instanceof SocketTimeoutException){
                            AlertDialogBuilder alertDialogBuilder=new AlertDialogBuilder(AddFreight.this, 1);
                            alertDialogBuilder.setTitleText("Connection Timeout");
                            alertDialogBuilder.setContentText(getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(getString(R.string.ok));
                            alertDialogBuilder.setCancelText(getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadTruckTypes();
                                    alertDialogBuilder.dismissDialog();
                                }
                            });
                            alertDialogBuilder.show();
                        }else if (throwable instanceof NoConnectionError){
                            AlertDialogBuilder alertDialogBuilder=new AlertDialogBuilder(AddFreight.this, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setContentText(getString(R.string.internet_error_msg));
                            alertDialogBuilder.setConfirmText(getString(R.string.ok));
                            alertDialogBuilder.setCancelText(getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadTruckTypes();
                                    alertDialogBuilder.dismissDialog();
                                }
                            });
                            alertDialogBuilder.show();
                        }else if(throwable instanceof IOException){
                            AlertDialogBuilder alertDialogBuilder=new AlertDialogBuilder(AddFreight.this, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setContentText(getString(R.string.internet_error_msg));
                            alertDialogBuilder.setConfirmText(getString(R.string.ok));
                            alertDialogBuilder.setCancelText(getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadTruckTypes();
                                    alertDialogBuilder.dismissDialog();
                                }
                            });
                            alertDialogBuilder.show();
                        }else {
                            // A cancelled call only logs. The progress dialog has already been
                            // closed above.
                            if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                                AlertDialogBuilder alertDialogBuilder=new AlertDialogBuilder(AddFreight.this, 1);
                                alertDialogBuilder.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                                alertDialogBuilder.setContentText(getString(R.string.error_msg));
                                alertDialogBuilder.setConfirmText(getString(R.string.ok));
                                alertDialogBuilder.setCancelText(getString(R.string.cancel));
                                alertDialogBuilder.showCancelButton(true);
                                alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        finishAffinity();
                                    }
                                });
                                alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        loadTruckTypes();
                                        alertDialogBuilder.dismissDialog();
                                    }
                                });
                                alertDialogBuilder.show();
                            }
                        }
                    }

                });

    }

    /**
     * Fetches the weight list, fills weightLabels and weightIds, and then calls populateWeights.
     */
    private void loadWeights() {
        String userId=  AppUtil.prefs.getUserId();
        String userSessionToken=  AppUtil.prefs.getLastLoginTime();
        JsonObject postBody = new ApiRequestBuilder().buildLoadTypeUpdateRequest(userId, userSessionToken, false);
        ApiClient.getInstance().create(ApiService.class).postRequest(ConfigForAPIURL.weights,postBody)
                .enqueue(new ApiCallback<JsonObject>() {
                    @Override
                    public void onResponse(ApiCall<JsonObject>call, ApiResponse<JsonObject>response) {

                        JsonObject jsonObject=response.body();
                        if (response.code()==200)
                        {
                            try {
                                JSONObject val;
                                ApiRequestBuilder apiRequestBuilder=new ApiRequestBuilder();
                                val=apiRequestBuilder.decryptResponse(jsonObject);
                                if (val.getBoolean("IsValid")) {
                                    if (val.getBoolean("IsAuthorisedUser")) {
                                        JSONArray array = new JSONArray(val.getString("Weights"));
                                        // Replaced rather than cleared, so repeated loads never
                                        // stack entries from earlier responses.
                                        weightLabels = new ArrayList<>();
                                        weightIds = new ArrayList<>();
                                        // Placeholder at index 0 with id "0" keeps weightLabels
                                        // and weightIds aligned. A response with three weights
                                        // gives lists of size four, and weight k (0-based) sits at
                                        // index k + 1.
                                        weightLabels.add(getString(R.string.select_weight));
                                        weightIds.add("0");
                                        for (int i =0; i<array.length(); i++) {
                                            JSONObject object = array.getJSONObject(i);
                                            weightLabels.add(object.getString("Name"));
                                            weightIds.add(object.getString("Id"));
                                        }
                                        // Called only after the loop, with both lists fully built
                                        // and aligned.
                                        populateWeights();
                                    }
                                    else {
                                        // Same unauthorised handling as the other loaders: log
                                        // out, toast the message, close the task's activities.
                                        AppUtil.logoutUser(AddFreight.this);
                                        ToastHelper.makeText(AddFreight.this, val.getString("Message"), 0).show();
                                        finishAffinity();
                                    }
                                }
                                else
                                    ToastHelper.makeText(AddFreight.this,val.getString("Message"),1).show();

                            } catch (JSONException e) {
                                // A parse failure only prints the trace, and the weight spinner
                                // keeps its previous contents.
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            AlertDialogBuilder alertDialogBuilder=new AlertDialogBuilder(AddFreight.this, 1);
                            alertDialogBuilder.setTitleText(response.message()+" - "+response.code());
                            alertDialogBuilder.setContentText(getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(getString(R.string.ok));
                            alertDialogBuilder.setCancelText(getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    // OK reruns loadWeights from the start, rebuilding both weight
                                    // lists on success.
                                    loadWeights();
                                    alertDialogBuilder.dismissDialog();
                                }
                            });
                            alertDialogBuilder.show();
                        }
                    }
                    @Override
                    public void onFailure(ApiCall<JsonObject>call, Throwable throwable) {
                        // Same order as in the other loaders: the timeout check must come before
                        // the IOException branch, which would otherwise catch it.
                        if(throwable instanceof SocketTimeoutException){
                            AlertDialogBuilder alertDialogBuilder=new AlertDialogBuilder(AddFreight.this, 1);
                            alertDialogBuilder.setTitleText("Connection Timeout");
                            alertDialogBuilder.setContentText(getString(R.string.error_msg));
                            alertDialogBuilder.setConfirmText(getString(R.string.ok));
                            alertDialogBuilder.setCancelText(getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadWeights();
                                    alertDialogBuilder.dismissDialog();
                                }
                            });
                            alertDialogBuilder.show();
                        }else if (throwable instanceof NoConnectionError){
                            AlertDialogBuilder alertDialogBuilder=new AlertDialogBuilder(AddFreight.this, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setContentText(getString(R.string.internet_error_msg));
                            alertDialogBuilder.setConfirmText(getString(R.string.ok));
                            alertDialogBuilder.setCancelText(getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadWeights();
                                    alertDialogBuilder.dismissDialog();
                                }
                            });
                            alertDialogBuilder.show();
                        }else if(throwable instanceof IOException){
                            AlertDialogBuilder alertDialogBuilder=new AlertDialogBuilder(AddFreight.this, 1);
                            alertDialogBuilder.setTitleText("Check your internet connection");
                            alertDialogBuilder.setContentText(getString(R.string.internet_error_msg));
                            alertDialogBuilder.setConfirmText(getString(R.string.ok));
                            alertDialogBuilder.setCancelText(getString(R.string.cancel));
                            alertDialogBuilder.showCancelButton(true);
                            alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                            alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadWeights();
                                    alertDialogBuilder.dismissDialog();
                                }
                            });
                            alertDialogBuilder.show();
                        }else {
                            // A cancelled call only logs and shows no dialog.
                            if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                                AlertDialogBuilder alertDialogBuilder=new AlertDialogBuilder(AddFreight.this, 1);
                                alertDialogBuilder.setTitleText("Network Error : " + throwable.getLocalizedMessage());
                                alertDialogBuilder.setContentText(getString(R.string.error_msg));
                                alertDialogBuilder.setConfirmText(getString(R.string.ok));
                                alertDialogBuilder.setCancelText(getString(R.string.cancel));
                                alertDialogBuilder.showCancelButton(true);
                                alertDialogBuilder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        finishAffinity();
                                    }
                                });
                                alertDialogBuilder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        loadWeights();
                                        alertDialogBuilder.dismissDialog();
                                    }
                                });
                                alertDialogBuilder.show();
                            }
                        }
                    }

                });
    }

}
