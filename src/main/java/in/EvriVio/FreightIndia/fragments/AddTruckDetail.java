/*
 * Collects a truck's vehicle number, driver name and driver mobile number for a freight posting,
 * and submits them to the server as a truck assignment. On start it fetches any truck already
 * recorded for the posting and the list of weights. Picking a weight fetches the truck types for
 * that weight. Whenever the three vehicle-number fields all match their patterns, the server is
 * asked whether the vehicle is known; if it is not, the weight and truck type panels appear and
 * become required before saving. Every request is built with ApiRequestBuilder, sent through
 * ApiService, decrypted, and checked for IsValid and IsAuthorisedUser; on an HTTP or network
 * failure the user can retry or close the task.
 */
package in.EvriVio.FreightIndia.fragments;

import android.widget.Toast;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import easypay.appinvoke.manager.PaytmAssist;

import app.session.PrefsManager;

import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.AppUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import api.ApiClient;
import app.api.ApiService;
import app.api.ApiRequestBuilder;

import dialog.AlertDialogBuilder;

/**
 * Expects the intent extras LoadPostFreightId and LoadPostId as strings, and optionally PostingId
 * (an int, default 0) and DriverName. A missing string extra yields null, which is handed on to
 * the request builders as it is.
 */
public class AddTruckDetail extends Activity {

    static {
        // Runs once when the class is first initialized, before onCreate. If the library cannot be
        // found, loadLibrary throws UnsatisfiedLinkError and the activity cannot be created.
        System.loadLibrary("native-lib");
    }

    int postingId = 0;
    /**
     * True only after the registration lookup reports the vehicle as unknown; while it is true,
     * the save button requires a weight and a truck type. Every edit to a vehicle-number field
     * resets it to false before any new lookup starts.
     */
    boolean needsRegistration = false;
    /**
     * Sent as DriverImage. Gson's addProperty stores a null string as JSON null, so the key is
     * present in the request either way.
     */
    String driverImage = null;
    /**
     * Sent as FileByteArrayLRGR and, with podFiles, as FileByteArrayPOD; an empty array is sent as
     * [].
     */
    JsonArray lrGrFiles = new JsonArray();
    JsonArray podFiles = new JsonArray();

    String driverName;
    /**
     * Shown by the save handler when a required selection is missing, and hidden again once a
     * non-placeholder item is picked in the matching spinner.
     */
    TextView weightError;
    TextView truckTypeError;
    /**
     * Holds the layout with id weightLL, and pleaseTypeTruck holds truckTypeLL. A registration
     * lookup or a vehicle-number edit sets their visibility together.
     */
    LinearLayout pleaseTypeVehicle;
    LinearLayout pleaseTypeTruck;
    MaterialEditText driverTruck;
    MaterialEditText driverNumber;
    /**
     * The vehicle number is split over three fields and is always joined in the order 1, 2, 3 with
     * no separator; for example MH + 12 + AB1234 gives MH12AB1234.
     */
    MaterialEditText vehicleNumber1;
    MaterialEditText vehicleNumber2;
    MaterialEditText vehicleNumber3;
    Spinner weightSpinner;
    Spinner truckTypeSpinner;
    Button saveButton;
    Button cancelButton;
    /**
     * Created lazily and reused by saveTruckDetails, loadTruckTypes and checkVehicleRegistration.
     * Because they share one instance, the first response to arrive dismisses it even if another
     * request is still pending.
     */
    ProgressDialog progressDialog;
    /**
     * Parallel lists: weightIds.get(i) is the server id for the label weights.get(i). Index 0 is
     * always the placeholder with id "0", so a spinner position maps straight to an id.
     */
    ArrayList<String> weights = new ArrayList<>();
    ArrayList<String> weightIds = new ArrayList<>();
    /**
     * Same layout as the weight lists: a placeholder at index 0 with id "0", then one entry per
     * row in the server reply.
     */
    ArrayList<String> truckTypes = new ArrayList<>();
    ArrayList<String> truckTypeIds = new ArrayList<>();
    /**
     * 0 means no weight has been chosen. It is set from weightIds when a real weight is picked,
     * and it is sent both to the truck-type lookup and with the save request.
     */
    int weightId;
    /**
     * Keeps its last value when the truck type spinner goes back to position 0, which is why the
     * save validation also checks the spinner position.
     */
    int truckTypeId;
    String selectedTruckType;
    ImageButton imageButton;
    /**
     * Shown only while loadTruckForLoadPost runs; the other guarded requests use progressDialog
     * instead.
     */
    ProgressBar progressBar;

    /**
     * Sends the assignment to addTruckForLoadPostQuotation. It is called from the save button
     * after validation passes and from the retry buttons of its own error dialogs, and every call
     * re-reads the current field values. On success the screen finishes; on an unauthorised reply
     * the user is logged out and the task is closed.
     */
    private void saveTruckDetails() {

        // Lazy creation keeps one dialog for the whole activity, so repeated retries reuse it
        // instead of stacking new ones.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // Showing a dialog on a finishing activity can fail with a bad window token, so the dialog
        // is skipped in that case. The dismiss calls in the callbacks use the same guard.
        if (!isFinishing()) progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();

        // Both ids come from the launching intent and are read on every call, so a retry sends the
        // same posting ids.
        String freightPostingId = getIntent().getStringExtra("LoadPostFreightId");
        String loadPostId = getIntent().getStringExtra("LoadPostId");
        String truckDriverName = Objects.requireNonNull(driverTruck.getText()).toString().trim();
        // Joined from the three trimmed parts with no separator; for example "MH", "12" and
        // "AB1234" become "MH12AB1234". Objects.requireNonNull throws if an EditText returns no
        // Editable, so a null never slips into the string.
        String vehicleNumberString = Objects.requireNonNull(vehicleNumber1.getText()).toString().trim() + Objects.requireNonNull(vehicleNumber2.getText()).toString().trim() + Objects.requireNonNull(vehicleNumber3.getText()).toString().trim();
        String contactNumber = Objects.requireNonNull(driverNumber.getText()).toString().trim();
        // Read from the same preference as loginId, so both request fields carry the same login
        // id.
        String userId = AppUtil.prefs.getLoginId();

        ApiRequestBuilder builder = new ApiRequestBuilder();
        // weightId and truckTypeId are sent as they are held. For a registered vehicle they can
        // still be 0, because validation requires them only while needsRegistration is true.
        JsonObject encryptable = builder.buildLoadPostTruckAssignRequest(loginId, lastLoginTime, loadPostId, freightPostingId, truckDriverName, vehicleNumberString, weightId, truckTypeId, contactNumber, userId);
        // Added after the builder has run, so these keys sit beside the fields it set in the same
        // request object.
        encryptable.addProperty("DriverImage", driverImage);
        encryptable.add("FileByteArrayLRGR", lrGrFiles);
        encryptable.add("FileByteArrayPOD", podFiles);

        // ApiClient.getInstance() supplies the Retrofit instance and create builds the service
        // proxy. The endpoint path is passed with each call instead of being fixed in the
        // interface.
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = apiService.call(ConfigForAPIURL.addTruckForLoadPostQuotation, encryptable);

        // enqueue runs the request off the main thread. On Android, Retrofit delivers both
        // callbacks on the main thread, so they can touch views and show dialogs directly.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Dismissed before any branch runs, so neither the success toast nor an error
                // dialog appears underneath it.
                if (!isFinishing() && progressDialog.isShowing()) progressDialog.dismiss();
                // Read before the status check. Only the 200 branch uses it; Retrofit leaves
                // body() null for replies that are not 2xx.
                JsonObject mObject = response.body();
                if (response.code() == 200) {
                    try {

                        ApiRequestBuilder builder = new ApiRequestBuilder();
                        // decryptResponse turns the encrypted reply into an org.json object. The
                        // getBoolean and getString reads after it throw JSONException when a key
                        // is missing, which ends in the catch below.
                        JSONObject res = builder.decryptResponse(mObject);

                        // IsValid false means the server rejected the request. Its Message is
                        // shown and the form stays open, so the user can correct the input and
                        // save again.
                        if (res.getBoolean("IsValid")) {
                            // IsAuthorisedUser false means the session is no longer accepted. The
                            // user is logged out, the server message is shown, and finishAffinity
                            // closes this activity together with the activities below it in the
                            // task.
                            if (res.getBoolean("IsAuthorisedUser")) {
                                Toast.makeText(AddTruckDetail.this, res.getString("Message"), Toast.LENGTH_SHORT).show();
                                // The screen returns to its caller only after the server has
                                // confirmed the save.
                                finish();
                            } else {
                                AppUtil.logoutUser(AddTruckDetail.this);
                                Toast.makeText(AddTruckDetail.this, (res.getString("Message")), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        } else {
                            Toast.makeText(AddTruckDetail.this, res.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // Exception is caught here rather than only JSONException, so a failure
                        // inside decryptResponse is also just logged. In that case the user sees
                        // no message and the form stays as it was.
                        e.printStackTrace();
                    }
                } else {
                    // Any status other than 200 lands here, including other 2xx codes. The header
                    // shows the HTTP reason and code, for example "Internal Server Error - 500".
                    final Dialog dialog = new Dialog(AddTruckDetail.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView infoTextView = (TextView) dialog.findViewById(R.id.dialog_info);
                    TextView headerTextView = (TextView) dialog.findViewById(R.id.header);
                    headerTextView.setText(response.message() + " - " + response.code());
                    infoTextView.setText(getString(R.string.error_msg));

                    Button okButton = (Button) dialog.findViewById(R.id.dialog_ok);
                    Button cancelButton = (Button) dialog.findViewById(R.id.dialog_cancel);

                    // OK starts a fresh save with the current field values and then closes this
                    // dialog. The new request shows the progress dialog again.
                    okButton.setOnClickListener(view -> {
                        saveTruckDetails();
                        dialog.dismiss();
                    });

                    // Cancel closes this activity and those below it in the task, not just this
                    // screen.
                    cancelButton.setOnClickListener(view -> {
                        finishAffinity();
                    });

                    // Both flags are cleared, so the dialog can be left only through one of its
                    // two buttons.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Reached when no HTTP response was obtained; the throwable t tells why, and the
                // chain below picks a dialog title from its type.
                if (!isFinishing() && progressDialog.isShowing()) progressDialog.dismiss();

                // The checks run from most specific to most general. SocketTimeoutException
                // extends IOException, so testing IOException first would label a timeout as a
                // connection problem.
                if (t instanceof SocketTimeoutException) {

                    AlertDialogBuilder dialog = new AlertDialogBuilder(AddTruckDetail.this, 1);
                    dialog.setTitle("Connection Timeout");
                    dialog.setMessage(getString(R.string.error_msg));
                    dialog.setPositiveText(getString(R.string.ok));
                    dialog.setNegativeText(getString(R.string.cancel));
                    dialog.showCancelButton(true);
                    // In these failure dialogs the positive button, labelled with the ok string,
                    // closes the task, and the negative button, labelled with the cancel string,
                    // retries the save.
                    dialog.setPositiveListener(messageDialog -> {
                        finishAffinity();
                    });
                    dialog.setNegativeListener(messageDialog -> {
                        saveTruckDetails();
                        dialog.closeDialog();
                    });
                    dialog.show();

                } else if (t instanceof NoConnectionError) {
                    // Same two choices as the timeout dialog, but titled as a connection problem.
                    AlertDialogBuilder dialog = new AlertDialogBuilder(AddTruckDetail.this, 1);
                    dialog.setTitle("Check your internet connection");

                    dialog.setMessage(getString(R.string.error_msg));
                    dialog.setPositiveText(getString(R.string.ok));
                    dialog.setNegativeText(getString(R.string.cancel));
                    dialog.showCancelButton(true);
                    dialog.setPositiveListener(messageDialog -> {
                        finishAffinity();

                    });
                    dialog.setNegativeListener(messageDialog -> {
                        saveTruckDetails();
                        dialog.closeDialog();
                    });
                    dialog.show();

                } else {
                    // Any other IOException, such as an unknown host or a reset connection, gets
                    // the same connection-problem dialog and the same retry.
                    if (t instanceof IOException) {
                        AlertDialogBuilder dialog = new AlertDialogBuilder(AddTruckDetail.this, 1);
                        dialog.setTitle("Check your internet connection");

                        dialog.setMessage(getString(R.string.error_msg));
                        dialog.setPositiveText(getString(R.string.ok));
                        dialog.setNegativeText(getString(R.string.cancel));
                        dialog.showCancelButton(true);
                        dialog.setPositiveListener(messageDialog -> {
                            finishAffinity();
                        });
                        dialog.setNegativeListener(messageDialog -> {
                            saveTruckDetails();
                            dialog.closeDialog();
                        });
                        dialog.show();

                    } else {
                        // Logs only, with no dialog, when the call had been cancelled.
                        if (call.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        } else {
                            System.out.println("Network Error :: " + t.getLocalizedMessage());
                            AlertDialogBuilder dialog = new AlertDialogBuilder(AddTruckDetail.this, 1);
                            // Any remaining throwable gets a generic dialog whose title includes
                            // its localized message; the retry again calls saveTruckDetails.
                            dialog.setTitle("Network Error : " + t.getLocalizedMessage());
                            dialog.setMessage(getString(R.string.error_msg));
                            dialog.setPositiveText(getString(R.string.ok));
                            dialog.setNegativeText(getString(R.string.cancel));
                            dialog.showCancelButton(true);
                            dialog.setPositiveListener(messageDialog -> {
                                finishAffinity();

                            });
                            dialog.setNegativeListener(messageDialog -> {
                                saveTruckDetails();
                                dialog.closeDialog();
                            });
                            dialog.show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches the truck types for the current weightId from truckTypesByWeightId and rebuilds the
     * truck type spinner. It is called when a real weight is selected and from its own retry
     * buttons, and it reads weightId at call time.
     */
    private void loadTruckTypes() {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);

        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!isFinishing()) {
            progressDialog.show();
        }

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        ApiRequestBuilder builder = new ApiRequestBuilder();
        // The request carries the selected weight id. weightId is non-zero on the first call here,
        // because only positions above 0 in the weight spinner start this request.
        JsonObject encryptable = builder.buildWeightRequest(loginId, lastLoginTime, weightId);
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);

        Call<JsonObject> call = apiService.call(ConfigForAPIURL.truckTypesByWeightId, encryptable);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                //if is not finishing and progress dialog is showing
                if (!isFinishing() && progressDialog.isShowing()) progressDialog.dismiss();
                JsonObject object = response.body();
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder builder = new ApiRequestBuilder();
                        JSONObject mObject = builder.decryptResponse(object);
                        if (mObject.getBoolean("IsValid")) {
                            if (mObject.getBoolean("IsAuthorisedUser")) {
                                // New lists are created rather than cleared, so the adapter built
                                // on the previous lists keeps its own data until
                                // setTruckTypeAdapter replaces it.
                                truckTypes = new ArrayList<>();
                                truckTypeIds = new ArrayList<>();
                                // TruckTypes is read as a string and parsed again with JSONArray.
                                // This works when the server sends the array as JSON-encoded text,
                                // and also when getString turns a nested array into its JSON text.
                                String jsonArray = mObject.getString("TruckTypes");
                                JSONArray array = new JSONArray(jsonArray);
                                // Placeholder at position 0 with id "0"; the spinner listener and
                                // the save check both treat position 0 as nothing chosen.
                                truckTypes.add(getString(R.string.select_truck_type));
                                truckTypeIds.add("0");
                                // Each row adds its Name as a label and its Id as a string. For
                                // example, rows {Id:3,Name:"A"} and {Id:5,Name:"B"} give the
                                // labels [placeholder, A, B] and the ids ["0","3","5"].
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject o = array.getJSONObject(i);
                                    truckTypes.add(o.getString("Name"));
                                    truckTypeIds.add(o.getString("Id"));
                                }
                                // Setting a new adapter returns the spinner to position 0, so the
                                // user must choose a truck type again after every weight change.
                                setTruckTypeAdapter();
                            } else {
                                AppUtil.logoutUser(AddTruckDetail.this);
                                Toast.makeText(AddTruckDetail.this, (mObject.getString("Message")), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        } else {
                            Toast.makeText(AddTruckDetail.this, mObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // A malformed reply or a missing key ends here. It is logged, and the
                        // spinner keeps whatever it showed before.
                        e.printStackTrace();
                    }
                } else {
                    // Retry runs loadTruckTypes again for the weightId held at that moment.
                    final Dialog dialog = new Dialog(AddTruckDetail.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView infoTextView = (TextView) dialog.findViewById(R.id.dialog_info);
                    TextView headerTextView = (TextView) dialog.findViewById(R.id.header);
                    headerTextView.setText(response.message() + " - " + response.code());
                    infoTextView.setText(getString(R.string.error_msg));

                    Button okButton = (Button) dialog.findViewById(R.id.dialog_ok);
                    Button cancelButton = (Button) dialog.findViewById(R.id.dialog_cancel);

                    okButton.setOnClickListener(view -> {
                        loadTruckTypes();
                        dialog.dismiss();
                    });

                    cancelButton.setOnClickListener(view -> {
                        finishAffinity();
                    });

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Uses the same guarded dismissal as the other two requests that share
                // progressDialog.
                if (!isFinishing() && progressDialog.isShowing()) progressDialog.dismiss();
                // Same order as the save failure handler, so a timeout gets its own title before
                // the broader IOException check.
                if (t instanceof SocketTimeoutException) {

                    AlertDialogBuilder dialog = new AlertDialogBuilder(AddTruckDetail.this, 1);
                    dialog.setTitle("Connection Timeout");
                    dialog.setMessage(getString(R.string.error_msg));
                    dialog.setPositiveText(getString(R.string.ok));
                    dialog.setNegativeText(getString(R.string.cancel));
                    dialog.showCancelButton(true);
                    dialog.setPositiveListener(messageDialog -> {
                        finishAffinity();
                    });
                    dialog.setNegativeListener(messageDialog -> {
                        loadTruckTypes();
                        dialog.closeDialog();
                    });
                    dialog.show();

                } else {
                    // Every failure dialog in this method retries with loadTruckTypes, so the
                    // spinner is rebuilt only when a retry succeeds.
                    if (t instanceof NoConnectionError) {
                        AlertDialogBuilder dialog = new AlertDialogBuilder(AddTruckDetail.this, 1);
                        dialog.setTitle("Check your internet connection");

                        dialog.setMessage(getString(R.string.error_msg));
                        dialog.setPositiveText(getString(R.string.ok));
                        dialog.setNegativeText(getString(R.string.cancel));
                        dialog.showCancelButton(true);
                        dialog.setPositiveListener(messageDialog -> {
                            finishAffinity();
                        });
                        dialog.setNegativeListener(messageDialog -> {
                            loadTruckTypes();
                            dialog.closeDialog();
                        });
                        dialog.show();

                    } else {
                        if (t instanceof IOException) {
                            AlertDialogBuilder dialog = new AlertDialogBuilder(AddTruckDetail.this, 1);
                            dialog.setTitle("Check your internet connection");

                            dialog.setMessage(getString(R.string.error_msg));
                            dialog.setPositiveText(getString(R.string.ok));
                            dialog.setNegativeText(getString(R.string.cancel));
                            dialog.showCancelButton(true);
                            dialog.setPositiveListener(messageDialog -> {
                                finishAffinity();
                            });
                            dialog.setNegativeListener(messageDialog -> {
                                loadTruckTypes();
                                dialog.closeDialog();
                            });
                            dialog.show();

                        } else {
                            // A cancelled call is only logged; the truck type spinner keeps its
                            // previous adapter.
                            if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                System.out.println("Network Error :: " + t.getLocalizedMessage());
                                AlertDialogBuilder dialog = new AlertDialogBuilder(AddTruckDetail.this, 1);
                                dialog.setTitle("Network Error : " + t.getLocalizedMessage());
                                dialog.setMessage(getString(R.string.error_msg));
                                dialog.setPositiveText(getString(R.string.ok));
                                dialog.setNegativeText(getString(R.string.cancel));
                                dialog.showCancelButton(true);
                                dialog.setPositiveListener(messageDialog -> {
                                    finishAffinity();
                                });
                                dialog.setNegativeListener(messageDialog -> {
                                    loadTruckTypes();
                                    dialog.closeDialog();
                                });
                                dialog.show();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches the weight list from the weights endpoint and fills the weight spinner. It is called
     * once from onCreate and again from its own retry buttons. Unlike the other loaders, it shows
     * no progress indicator and does not touch progressDialog.
     */
    private void loadWeights() {
        String userName = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        ApiRequestBuilder builder = new ApiRequestBuilder();
        JsonObject encryptable = builder.buildLoadTypeUpdateRequest(userName, lastLoginTime, false);
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = apiService.call(ConfigForAPIURL.weights, encryptable);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject object = response.body();
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder builder = new ApiRequestBuilder();
                        JSONObject mObject = builder.decryptResponse(object);
                        if (mObject.getBoolean("IsValid")) {
                            if (mObject.getBoolean("IsAuthorisedUser")) {
                                // Weights arrives as text and is parsed into a JSONArray, as
                                // TruckTypes is.
                                String jsonArray = mObject.getString("Weights");
                                JSONArray array = new JSONArray(jsonArray);
                                // The lists are replaced only after the array has parsed, so a
                                // malformed Weights value leaves the previous lists and adapter in
                                // place.
                                weights = new ArrayList<>();
                                weightIds = new ArrayList<>();
                                weights.add(getString(R.string.select_weight));
                                weightIds.add("0");
                                // For example, two rows with ids 1 and 2 produce weightIds
                                // ["0","1","2"], so picking spinner position 2 later sets weightId
                                // to 2 through Integer.parseInt.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject o = array.getJSONObject(i);
                                    weights.add(o.getString("Name"));
                                    weightIds.add(o.getString("Id"));
                                }
                                // The new adapter starts at position 0. When the listener reports
                                // that position, it clears the truck type spinner and resets
                                // weightId to 0.
                                setWeightAdapter();
                            } else {
                                // An unauthorised reply here also ends the task, even though this
                                // request only fills a list.
                                AppUtil.logoutUser(AddTruckDetail.this);
                                Toast.makeText(AddTruckDetail.this, (mObject.getString("Message")), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        } else {
                            Toast.makeText(AddTruckDetail.this, mObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Retry calls loadWeights again. This path shows no progress dialog, so
                    // nothing else needs resetting first.
                    final Dialog dialog = new Dialog(AddTruckDetail.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView infoTextView = (TextView) dialog.findViewById(R.id.dialog_info);
                    TextView headerTextView = (TextView) dialog.findViewById(R.id.header);
                    headerTextView.setText(response.message() + " - " + response.code());
                    infoTextView.setText(getString(R.string.error_msg));

                    Button okButton = (Button) dialog.findViewById(R.id.dialog_ok);
                    Button cancelButton = (Button) dialog.findViewById(R.id.dialog_cancel);

                    okButton.setOnClickListener(view -> {
                        loadWeights();
                        dialog.dismiss();
                    });

                    cancelButton.setOnClickListener(view -> {
                        finishAffinity();
                    });

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // With no progress indicator to hide, the handler goes straight to sorting the
                // failure; a timeout is checked before the general IOException case.
                if (t instanceof SocketTimeoutException) {

                    AlertDialogBuilder dialog = new AlertDialogBuilder(AddTruckDetail.this, 1);
                    dialog.setTitle("Connection Timeout");
                    dialog.setMessage(getString(R.string.error_msg));
                    dialog.setPositiveText(getString(R.string.ok));
                    dialog.setNegativeText(getString(R.string.cancel));
                    dialog.showCancelButton(true);
                    dialog.setPositiveListener(messageDialog -> {
                        finishAffinity();

                    });
                    dialog.setNegativeListener(messageDialog -> {
                        loadWeights();
                        dialog.closeDialog();
                    });
                    dialog.show();

                } else {

                    if (t instanceof NoConnectionError) {
                        AlertDialogBuilder dialog = new AlertDialogBuilder(AddTruckDetail.this, 1);

                        dialog.setTitle("Check your internet connection");

                        dialog.setMessage(getString(R.string.error_msg));
                        dialog.setPositiveText(getString(R.string.ok));
                        dialog.setNegativeText(getString(R.string.cancel));
                        dialog.showCancelButton(true);
                        dialog.setPositiveListener(messageDialog -> {
                            finishAffinity();
                        });
                        dialog.setNegativeListener(messageDialog -> {
                            loadWeights();
                            dialog.closeDialog();
                        });
                        dialog.show();

                    } else {
                        if (t instanceof IOException) {
                            AlertDialogBuilder dialog = new AlertDialogBuilder(AddTruckDetail.this, 1);

                            dialog.setTitle("Check your internet connection");

                            dialog.setMessage(getString(R.string.error_msg));
                            dialog.setPositiveText(getString(R.string.ok));
                            dialog.setNegativeText(getString(R.string.cancel));
                            dialog.showCancelButton(true);
                            dialog.setPositiveListener(messageDialog -> {
                                finishAffinity();
                            });
                            dialog.setNegativeListener(messageDialog -> {
                                loadWeights();
                                dialog.closeDialog();
                            });
                            dialog.show();

                        } else {
                            // A cancelled weight request is only logged, so the weight spinner may
                            // stay empty until the screen is reopened.
                            if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                System.out.println("Network Error :: " + t.getLocalizedMessage());
                                AlertDialogBuilder dialog = new AlertDialogBuilder(AddTruckDetail.this, 1);

                                dialog.setTitle("Network Error : " + t.getLocalizedMessage());

                                dialog.setMessage(getString(R.string.error_msg));
                                dialog.setPositiveText(getString(R.string.ok));
                                dialog.setNegativeText(getString(R.string.cancel));
                                dialog.showCancelButton(true);
                                dialog.setPositiveListener(messageDialog -> {
                                    finishAffinity();
                                });
                                dialog.setNegativeListener(messageDialog -> {
                                    loadWeights();
                                    dialog.closeDialog();
                                });
                                dialog.show();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks truckDetailByTruckNo whether the joined vehicle number is already known. The text
     * watchers call it whenever all three parts match their patterns, so it can run several times
     * while the user edits. Each reply sets needsRegistration, the panels' visibility and the
     * driver fields, so the last reply to arrive decides the final state.
     */
    private void checkVehicleRegistration() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!isFinishing()) progressDialog.show();

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        String vehicleNo1 = Objects.requireNonNull(vehicleNumber1.getText()).toString().trim();
        String vehicleNo2 = Objects.requireNonNull(vehicleNumber2.getText()).toString().trim();
        String vehicleNo3 = Objects.requireNonNull(vehicleNumber3.getText()).toString().trim();
        // Joined the same way as in saveTruckDetails, so the lookup and the save use the same
        // vehicle number.
        String vehicleNumberString = vehicleNo1 + vehicleNo2 + vehicleNo3;
        ApiRequestBuilder builder = new ApiRequestBuilder();
        JsonObject encryptable = builder.buildVehicleStatusRequest(loginId, lastLoginTime, vehicleNumberString);
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = apiService.call(ConfigForAPIURL.truckDetailByTruckNo, encryptable);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!isFinishing() && progressDialog.isShowing()) progressDialog.dismiss();
                JsonObject mObject = response.body();
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder builder = new ApiRequestBuilder();
                        JSONObject object = builder.decryptResponse(mObject);
                        if (object.getBoolean("IsValid")) {
                            if (object.getBoolean("IsAuthorisedUser")) {
                                // IsExist decides the branch. A known vehicle hides the weight and
                                // truck type panels and prefills the driver; an unknown one shows
                                // the panels and makes them required.
                                boolean isExist = object.getBoolean("IsExist");
                                if (isExist) {
                                    //close both
                                    pleaseTypeVehicle.setVisibility(View.GONE);
                                    pleaseTypeTruck.setVisibility(View.GONE);
                                    needsRegistration = false;
                                    // ContactName may come back empty or, for a JSON null, as the
                                    // text "null" from getString. Both cases clear the field
                                    // instead of showing the word null.
                                    if (!object.getString("ContactName").isEmpty() && !object.getString("ContactName").equals("null")) {
                                        driverTruck.setText(object.getString("ContactName"));
                                    } else {
                                        // Clearing also removes a name prefilled by an earlier
                                        // lookup or by loadTruckForLoadPost.
                                        driverTruck.setText("");
                                    }
                                    // Same empty and "null" rule for the contact number.
                                    if (!object.getString("ContactNo").isEmpty() && !object.getString("ContactNo").equals("null")) {
                                        driverNumber.setText(object.getString("ContactNo"));
                                    } else {
                                        driverNumber.setText("");
                                    }
                                } else {
                                    // Set before the panels are shown; the save handler reads it
                                    // to decide whether weight and truck type are mandatory.
                                    needsRegistration = true;
                                    //if not exist open both
                                    pleaseTypeVehicle.setVisibility(View.VISIBLE);
                                    pleaseTypeTruck.setVisibility(View.VISIBLE);
                                }
                            } else {
                                AppUtil.logoutUser(AddTruckDetail.this);
                                Toast.makeText(AddTruckDetail.this, (object.getString("Message")), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        } else {
                            Toast.makeText(AddTruckDetail.this, object.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    final Dialog dialog = new Dialog(AddTruckDetail.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView infoTextView = (TextView) dialog.findViewById(R.id.dialog_info);
                    TextView headerTextView = (TextView) dialog.findViewById(R.id.header);
                    headerTextView.setText(response.message() + " - " + response.code());
                    infoTextView.setText(getString(R.string.error_msg));

                    Button okButton = (Button) dialog.findViewById(R.id.dialog_ok);
                    Button cancelButton = (Button) dialog.findViewById(R.id.dialog_cancel);

                    // Retry repeats the lookup with the field values current at that moment.
                    okButton.setOnClickListener(view -> {
                        checkVehicleRegistration();
                        dialog.dismiss();
                    });

                    cancelButton.setOnClickListener(view -> {
                        finishAffinity();
                    });

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On failure, needsRegistration and the panels stay as the triggering watcher left
                // them: false and hidden.
                if (!isFinishing() && progressDialog.isShowing()) progressDialog.dismiss();
                if (t instanceof SocketTimeoutException) {

                    AlertDialogBuilder dialog = new AlertDialogBuilder(AddTruckDetail.this, 1);

                    dialog.setTitle("Connection Timeout");

                    dialog.setMessage(getString(R.string.error_msg));
                    dialog.setPositiveText(getString(R.string.ok));
                    dialog.setNegativeText(getString(R.string.cancel));
                    dialog.showCancelButton(true);
                    dialog.setPositiveListener(messageDialog -> {
                        finishAffinity();

                    });
                    dialog.setNegativeListener(messageDialog -> {
                        checkVehicleRegistration();
                        dialog.closeDialog();
                    });
                    dialog.show();

                } else {
                    if (t instanceof NoConnectionError) {
                        AlertDialogBuilder dialog = new AlertDialogBuilder(AddTruckDetail.this, 1);

                        dialog.setTitle("Check your internet connection");

                        dialog.setMessage(getString(R.string.error_msg));
                        dialog.setPositiveText(getString(R.string.ok));
                        dialog.setNegativeText(getString(R.string.cancel));
                        dialog.showCancelButton(true);
                        dialog.setPositiveListener(messageDialog -> {
                            finishAffinity();

                        });
                        dialog.setNegativeListener(messageDialog -> {
                            checkVehicleRegistration();
                            dialog.closeDialog();
                        });
                        dialog.show();

                    } else {
                        if (t instanceof IOException) {
                            AlertDialogBuilder dialog = new AlertDialogBuilder(AddTruckDetail.this, 1);

                            dialog.setTitle("Check your internet connection");

                            dialog.setMessage(getString(R.string.error_msg));
                            dialog.setPositiveText(getString(R.string.ok));
                            dialog.setNegativeText(getString(R.string.cancel));
                            dialog.showCancelButton(true);
                            dialog.setPositiveListener(messageDialog -> {
                                finishAffinity();

                            });
                            dialog.setNegativeListener(messageDialog -> {
                                checkVehicleRegistration();
                                dialog.closeDialog();
                            });
                            dialog.show();

                        } else {
                            if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                System.out.println("Network Error :: " + t.getLocalizedMessage());
                                AlertDialogBuilder dialog = new AlertDialogBuilder(AddTruckDetail.this, 1);

                                dialog.setTitle("Network Error : " + t.getLocalizedMessage());

                                dialog.setMessage(getString(R.string.error_msg));
                                dialog.setPositiveText(getString(R.string.ok));
                                dialog.setNegativeText(getString(R.string.cancel));
                                dialog.showCancelButton(true);
                                dialog.setPositiveListener(messageDialog -> {
                                    finishAffinity();

                                });
                                dialog.setNegativeListener(messageDialog -> {
                                    checkVehicleRegistration();
                                    dialog.closeDialog();
                                });
                                dialog.show();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Hides the soft keyboard using the touched view's window token. HIDE_NOT_ALWAYS leaves the
     * keyboard open if it was explicitly forced open.
     */
    private void hideKeyboard(View v) {
        PaytmAssist.getContext();
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Binds the current truckTypes list. The adapter is given the list object itself, so call this
     * after the list has been rebuilt.
     */
    private void setTruckTypeAdapter() {
        ArrayAdapter<String> truckTypeAdapter = new ArrayAdapter<>(AddTruckDetail.this, R.layout.custom_spinner, truckTypes);
        truckTypeSpinner.setAdapter(truckTypeAdapter);
    }

    /**
     * Binds the current weights list in the same way; call it after loadWeights has replaced the
     * list.
     */
    private void setWeightAdapter() {
        ArrayAdapter<String> weightAdapter = new ArrayAdapter<>(AddTruckDetail.this, R.layout.custom_spinner, weights);
        weightSpinner.setAdapter(weightAdapter);
    }

    /**
     * Fetches any truck already assigned to the posting named by the LoadPostFreightId extra and
     * prefills the vehicle number and driver fields. It runs from onCreate and from its own
     * retries, and it uses the inline progress bar, so the form stays usable while it loads.
     */
    private void loadTruckForLoadPost() {
        progressBar.setVisibility(View.VISIBLE);
        String userName = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        String loadPostFreightId = getIntent().getStringExtra("LoadPostFreightId");

        ApiRequestBuilder builder = new ApiRequestBuilder();
        JsonObject encryptable = builder.buildFreightDetailByIdRequest(userName, lastLoginTime, loadPostFreightId);

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = apiService.call(ConfigForAPIURL.truckForLoadPostQuotation, encryptable);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressBar.setVisibility(View.GONE);
                JsonObject mObject = response.body();
                if (response.code() == 200) {
                    try {

                        ApiRequestBuilder builder = new ApiRequestBuilder();
                        JSONObject res = builder.decryptResponse(mObject);

                        if (res.getBoolean("IsValid")) {
                            if (res.getBoolean("IsAuthorisedUser")) {
                                // TruckForLoadPostQuotation is empty or the text "null" when
                                // nothing has been assigned yet, and the form is then left blank.
                                // Otherwise the value is parsed as a nested JSON object.
                                if (!res.getString("TruckForLoadPostQuotation").isEmpty() && !res.getString("TruckForLoadPostQuotation").equals("null")) {
                                    JSONObject truckRes = new JSONObject(res.getString("TruckForLoadPostQuotation"));
                                    driverTruck.setText(truckRes.getString("ContactName"));
                                    String vehicleNumberString = truckRes.getString("VehicleNumber");
                                    // The stored number is split back into characters 0–1, 2–3 and
                                    // the rest; for example "MH12AB1234" gives "MH", "12" and
                                    // "AB1234". A number shorter than four characters makes
                                    // substring throw, and the catch below logs it.
                                    vehicleNumber1.setText(vehicleNumberString.substring(0, 2));
                                    vehicleNumber2.setText(vehicleNumberString.substring(2, 4));
                                    // Each setText fires that field's text watcher. When the
                                    // stored number fits the patterns, all three match only once
                                    // this third field is set, so the prefill ends with a call to
                                    // checkVehicleRegistration, whose reply may then overwrite the
                                    // driver fields.
                                    vehicleNumber3.setText(vehicleNumberString.substring(4));

                                    driverNumber.setText(truckRes.getString("ContactNumber"));
                                }
                            } else {
                                AppUtil.logoutUser(AddTruckDetail.this);
                                Toast.makeText(AddTruckDetail.this, (res.getString("Message")), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        } else {
                            Toast.makeText(AddTruckDetail.this, res.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    final Dialog dialog = new Dialog(AddTruckDetail.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView infoTextView = (TextView) dialog.findViewById(R.id.dialog_info);
                    TextView headerTextView = (TextView) dialog.findViewById(R.id.header);
                    headerTextView.setText(response.message() + " - " + response.code());
                    infoTextView.setText(getString(R.string.error_msg));

                    Button okButton = (Button) dialog.findViewById(R.id.dialog_ok);
                    Button cancelButton = (Button) dialog.findViewById(R.id.dialog_cancel);

                    // Retry re-reads the extra and repeats the lookup; the new call shows the
                    // progress bar again.
                    okButton.setOnClickListener(view -> {
                        loadTruckForLoadPost();
                        dialog.dismiss();
                    });

                    cancelButton.setOnClickListener(view -> {
                        finishAffinity();
                    });

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The inline progress bar is hidden before the failure is sorted, so it never
                // stays visible behind a dialog.
                progressBar.setVisibility(View.GONE);
                if (t instanceof SocketTimeoutException) {

                    AlertDialogBuilder dialog = new AlertDialogBuilder(AddTruckDetail.this, 1);

                    dialog.setTitle("Connection Timeout");

                    dialog.setMessage(getString(R.string.error_msg));
                    dialog.setPositiveText(getString(R.string.ok));
                    dialog.setNegativeText(getString(R.string.cancel));
                    dialog.showCancelButton(true);
                    dialog.setPositiveListener(messageDialog -> {
                        finishAffinity();
                    });
                    dialog.setNegativeListener(messageDialog -> {
                        loadTruckForLoadPost();
                        dialog.closeDialog();
                    });
                    dialog.show();

                } else {
                    if (t instanceof NoConnectionError) {
                        AlertDialogBuilder dialog = new AlertDialogBuilder(AddTruckDetail.this, 1);

                        dialog.setTitle("Check your internet connection");

                        dialog.setMessage(getString(R.string.error_msg));
                        dialog.setPositiveText(getString(R.string.ok));
                        dialog.setNegativeText(getString(R.string.cancel));
                        dialog.showCancelButton(true);
                        dialog.setPositiveListener(messageDialog -> {
                            finishAffinity();
                        });
                        dialog.setNegativeListener(messageDialog -> {
                            loadTruckForLoadPost();
                            dialog.closeDialog();
                        });
                        dialog.show();

                    } else {
                        if (t instanceof IOException) {
                            AlertDialogBuilder dialog = new AlertDialogBuilder(AddTruckDetail.this, 1);

                            dialog.setTitle("Check your internet connection");

                            dialog.setMessage(getString(R.string.error_msg));
                            dialog.setPositiveText(getString(R.string.ok));
                            dialog.setNegativeText(getString(R.string.cancel));
                            dialog.showCancelButton(true);
                            dialog.setPositiveListener(messageDialog -> {
                                finishAffinity();
                            });
                            dialog.setNegativeListener(messageDialog -> {
                                loadTruckForLoadPost();
                                dialog.closeDialog();
                            });
                            dialog.show();

                        } else {
                            if (call.isCanceled()) {
                                System.out.println("Call was cancelled forcefully");
                            } else {
                                System.out.println("Network Error :: " + t.getLocalizedMessage());
                                AlertDialogBuilder dialog = new AlertDialogBuilder(AddTruckDetail.this, 1);

                                dialog.setTitle("Network Error : " + t.getLocalizedMessage());

                                dialog.setMessage(getString(R.string.error_msg));
                                dialog.setPositiveText(getString(R.string.ok));
                                dialog.setNegativeText(getString(R.string.cancel));
                                dialog.showCancelButton(true);
                                dialog.setPositiveListener(messageDialog -> {
                                    finishAffinity();
                                });
                                dialog.setNegativeListener(messageDialog -> {
                                    loadTruckForLoadPost();
                                    dialog.closeDialog();
                                });
                                dialog.show();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Wires up the form and starts two requests at once: the lookup of an existing truck and the
     * weight list. The truck type list is fetched later, once a weight is picked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView, so the inflated layout and later getString
        // calls use the chosen language.
        AppUtil.setLocale(AddTruckDetail.this);

        setContentView(R.layout.addtruckdetails);

        // The static preferences holder is created here if it does not exist yet. Every request
        // reads the login id and last login time from it, so this must run before
        // loadTruckForLoadPost.
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(this);
        }

        imageButton = findViewById(R.id.btnImage);
        // The image button only closes the screen, just as the cancel button does.
        imageButton.setOnClickListener(this::onImageButtonClick);

        progressBar = findViewById(R.id.progress_bar);
        driverTruck = findViewById(R.id.Driver);
        driverName = getIntent().getStringExtra("DriverName");
        driverNumber = findViewById(R.id.driverNumner);
        // Read from the PostingId extra, with 0 when the extra is absent.
        postingId = getIntent().getIntExtra("PostingId", 0);
        pleaseTypeVehicle = findViewById(R.id.weightLL);
        pleaseTypeTruck = findViewById(R.id.truckTypeLL);
        vehicleNumber1 = findViewById(R.id.v1);
        vehicleNumber2 = findViewById(R.id.v2);
        vehicleNumber3 = findViewById(R.id.v3);
        // The three watchers share one rule: after any edit, if all three parts match, a lookup
        // starts; otherwise both panels are hidden. For example, typing "MH", "12" and then
        // "AB1234" starts the lookup on the last digit, because the third pattern needs exactly
        // four trailing digits.
        vehicleNumber1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // String.matches needs the whole text to match. The first part is two letters or
                // spaces (for example "MH"), the second is two letters or digits ("12"), and the
                // third is zero to two letters followed by four digits ("AB1234" or "1234").
                if (vehicleNumber1.getText().toString().matches("[a-zA-Z ]{2}") && vehicleNumber2.getText().toString().matches("^[a-zA-Z0-9]{2}") && vehicleNumber3.getText().toString().matches("^[A-Za-z]{0,2}[0-9]{4}")) {
                    //v numberis entered completely then call check registration API to check vehicle registraion
                    needsRegistration = false;
                    checkVehicleRegistration();
                } else {
                    // A partial or invalid number hides the panels and drops the registration
                    // requirement, so save checks only the text fields until a full number has
                    // been looked up.
                    needsRegistration = false;
                    pleaseTypeVehicle.setVisibility(View.GONE);
                    pleaseTypeTruck.setVisibility(View.GONE);
                }
            }
        });
        // Same rule as the first field's watcher, so editing any part re-checks the whole number.
        vehicleNumber2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, changing "12" to "1" here fails the middle pattern and hides the
                // panels, even if an earlier lookup had shown them.
                if (vehicleNumber1.getText().toString().matches("[a-zA-Z ]{2}") && vehicleNumber2.getText().toString().matches("^[a-zA-Z0-9]{2}") && vehicleNumber3.getText().toString().matches("^[A-Za-z]{0,2}[0-9]{4}")) {
                    //v numberis entered completely then call check registration API to check vehicle registraion
                    needsRegistration = false;
                    checkVehicleRegistration();
                } else {
                    needsRegistration = false;
                    pleaseTypeVehicle.setVisibility(View.GONE);
                    pleaseTypeTruck.setVisibility(View.GONE);
                }
            }
        });
        // Watcher for the third part. Most lookups start here, because typing the last digit
        // completes the number.
        vehicleNumber3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit that keeps the number valid fires another lookup; when several are in
                // flight, the last reply sets the final state.
                if (vehicleNumber1.getText().toString().matches("[a-zA-Z ]{2}") && vehicleNumber2.getText().toString().matches("^[a-zA-Z0-9]{2}") && vehicleNumber3.getText().toString().matches("^[A-Za-z]{0,2}[0-9]{4}")) {
                    //v numberis entered completely then call check registration API to check vehicle registraion
                    needsRegistration = false;
                    checkVehicleRegistration();
                } else {
                    needsRegistration = false;
                    pleaseTypeVehicle.setVisibility(View.GONE);
                    pleaseTypeTruck.setVisibility(View.GONE);
                }
            }
        });
        weightSpinner = findViewById(R.id.weightSpinner);
        weightError = (TextView) findViewById(R.id.weightError);
        truckTypeSpinner = findViewById(R.id.truckTypeSpinner);
        truckTypeError = (TextView) findViewById(R.id.truckTypeError);
        // onTouch returns false, so after the keyboard is hidden the spinner still handles the
        // touch and opens its list.
        weightSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                return false;
            }
        });
        truckTypeSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                return false;
            }
        });


        // The reply arrives later on the main thread, so the listeners attached below are in place
        // before any prefill fires the text watchers.
        loadTruckForLoadPost();

        saveButton = findViewById(R.id.truckDetailsSave);
        cancelButton = findViewById(R.id.truckDetailsCancel);
        // Validates the form and calls saveTruckDetails only when every check passes. The checks
        // run from the bottom of the form upward and each failure overwrites focusView, so the
        // field that ends up focused is the topmost invalid one.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Old errors are cleared first, so only problems found in this pass are shown.
                vehicleNumber1.setError(null);
                vehicleNumber2.setError(null);
                vehicleNumber3.setError(null);
                driverTruck.setError(null);
                driverNumber.setError(null);
                boolean cancel = false;
                View focusView = null;
                // Weight and truck type are checked only for an unregistered vehicle. A selection
                // counts only if the spinner position is above 0 and the stored id is non-zero;
                // truckTypeId is not reset when its spinner returns to 0, so the position test
                // catches that case.
                if (needsRegistration) {
                    if (!(weightSpinner.getSelectedItemPosition() == 0 || weightId == 0)) {
                        cancel = false;
                    } else {
                        cancel = true;
                        weightError.setVisibility(View.VISIBLE);
                        weightError.setText(getString(R.string.provide_weight));
                        focusView = weightSpinner;
                    }
                    // Runs after the weight check, so when both are missing, the truck type
                    // spinner takes focus instead of the weight spinner.
                    if (truckTypeSpinner.getSelectedItemPosition() == 0 || truckTypeId == 0) {
                        cancel = true;
                        truckTypeError.setVisibility(View.VISIBLE);
                        truckTypeError.setText(getString(R.string.provide_truck_type));
                        focusView = truckTypeSpinner;
                    }
                }
                // The mobile number is required and must be ten digits starting with 6 to 9; for
                // example "9876543210" passes, while "5876543210" and "987654321" fail.
                if (TextUtils.isEmpty(Objects.requireNonNull(driverNumber.getText()).toString().trim())) {
                    driverNumber.setError(getString(R.string.please_provide_driver_mobile_number));
                    focusView = driverNumber;
                    cancel = true;
                } else if (!driverNumber.getText().toString().matches("^[6-9][0-9]{9}")) {
                    driverNumber.setError(getString(R.string.please_enter_valid_mobile_number));
                    focusView = driverNumber;
                    cancel = true;
                }
                // The driver name is optional; only a non-empty invalid name is an error
                if (!driverTruck.getText().toString().matches("^[a-zA-Z'.\\s]{2,20}")) {
                    // The name pattern allows 2 to 20 letters, apostrophes, periods and
                    // whitespace. A single letter or any digit fails it, but the error is raised
                    // only when the trimmed name is not empty.
                    if (!TextUtils.isEmpty(Objects.requireNonNull(driverTruck.getText()).toString().trim())) {
                        driverTruck.setError(getString(R.string.driver_name_must_have_alphabets_only));
                        focusView = driverTruck;
                        cancel = true;
                    }
                }
                // The vehicle parts are checked third, second, then first, so the first part wins
                // focus when several are wrong. For example, with both the driver number and the
                // first part invalid, focus lands on the first part.
                if (TextUtils.isEmpty(Objects.requireNonNull(vehicleNumber3.getText()).toString().trim())) {
                    vehicleNumber3.setError(getString(R.string.required));
                    focusView = vehicleNumber3;
                    cancel = true;
                } else if (!vehicleNumber3.getText().toString().matches("^[A-Za-z]{0,2}[0-9]{4}")) {
                    vehicleNumber3.setError(getString(R.string.invalid));
                    focusView = vehicleNumber3;
                    cancel = true;
                }

                if (TextUtils.isEmpty(Objects.requireNonNull(vehicleNumber2.getText()).toString().trim())) {
                    vehicleNumber2.setError(getString(R.string.required));
                    focusView = vehicleNumber2;
                    cancel = true;
                } else if (!vehicleNumber2.getText().toString().matches("^[a-zA-Z0-9]{2}")) {
                    vehicleNumber2.setError(getString(R.string.invalid));
                    focusView = vehicleNumber2;
                    cancel = true;
                }

                if (TextUtils.isEmpty(Objects.requireNonNull(vehicleNumber1.getText()).toString().trim())) {
                    vehicleNumber1.setError(getString(R.string.required));
                    focusView = vehicleNumber1;
                    cancel = true;
                } else if (!vehicleNumber1.getText().toString().matches("[a-zA-Z ]{2}")) {
                    vehicleNumber1.setError(getString(R.string.invalid));
                    focusView = vehicleNumber1;
                    cancel = true;
                }

                // focusView is never null when cancel is true, because every branch that sets
                // cancel also sets focusView.
                if (cancel) {
                    focusView.requestFocus();
                } else {
                    // Reached only when all the checks pass; saveTruckDetails then reads the
                    // fields again itself.
                    saveTruckDetails();
                }
            }

        });
        // Cancel closes only this screen, unlike the close choice in the error dialogs, which ends
        // the task.
        cancelButton.setOnClickListener(this::onCancelClick);
        // Runs in parallel with the existing-truck lookup. The listener set just below is attached
        // before any reply arrives, because the callbacks run later on the main thread.
        loadWeights();
        weightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                try {
                    // Position 0 is the placeholder. A real weight stores its id and loads the
                    // matching truck types; going back to the placeholder empties the truck type
                    // spinner and resets weightId, which makes the save check fail again for an
                    // unregistered vehicle.
                    if (position > 0) {
                        weightError.setVisibility(View.GONE);
                        // For example, with weightIds ["0","1","2"], position 2 gives weightId 2,
                        // and the truck type request then carries 2.
                        weightId = Integer.parseInt(weightIds.get(position));
                        loadTruckTypes();
                    } else if (position == 0) {
                        truckTypeSpinner.setAdapter(null);
                        weightId = 0;
                    }
                } catch (Exception ex) {
                    // Integer.parseInt throws on a non-numeric id. The exception is logged, and
                    // weightId keeps its previous value while the error text is already hidden.
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        truckTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                // Only real selections update the fields. Position 0, including the one reported
                // after a new adapter is set, leaves truckTypeId and selectedTruckType unchanged.
                if (position > 0) {
                    truckTypeError.setVisibility(View.GONE);
                    selectedTruckType = (String) truckTypeSpinner.getItemAtPosition(position);
                    // The id comes from the parallel truckTypeIds list at the same position as the
                    // label.
                    truckTypeId = Integer.parseInt(truckTypeIds.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }


    /**
     * Click listener for the image button; it finishes the activity without saving.
     */
    private void onImageButtonClick(View view) {
        finish();
    }

    /**
     * Click listener for the cancel button; finishing here drops any typed values and sends
     * nothing to the server.
     */
    private void onCancelClick(View view) {
        finish();
    }
}
