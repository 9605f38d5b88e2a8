/*
 * Activity screen where a user enters or confirms the truck and driver for a freight load
 * quotation and submits them to the server. On start it asks the server for a truck already linked
 * to the freight and pre-fills the form from it, and it also loads the weight list. Text watchers
 * on the three number-plate fields send a vehicle lookup once all three match their patterns. A
 * plate the server does not know reveals the weight and truck-type spinners and makes them
 * required, and picking a weight loads the matching truck types. Every request is built by
 * ApiRequestBuilder, sent through ApiService.call, and decrypted back into an org.json object
 * whose IsValid and IsAuthorisedUser flags decide whether to use the data, show the server
 * Message, or log the user out.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import dialog.AlertDialogBuilder;

/**
 * Form state lives in package-visible fields that onCreate sets and the Retrofit callbacks update.
 * The callbacks change views and these fields directly, so they must run where UI access is
 * allowed. Three values are shared across methods: showVehicleDetails, the two selected ids, and
 * the parallel name/id lists behind the spinners.
 */
public class AddTruckDetailSpacial extends Activity {

    /**
     * Created on first use by saveTruckDetails or loadTruckTypes and then reused by both.
     * loadWeights and checkVehicleExists do not show it, and loadTruckForQuotation uses
     * progressBar instead.
     */
    ProgressDialog progressDialog;
    ImageButton imageButton;

    /**
     * Each spinner has an error TextView and a wrapping LinearLayout. The layouts are hidden by
     * the plate watchers and shown only when checkVehicleExists reports the plate as unknown.
     */
    Spinner weightSpinner, truckTypeSpinner;
    TextView weightErrorText, truckTypeErrorText;
    LinearLayout weightLayout, truckTypeLayout;

    /**
     * The plate is typed in three parts and joined as state + district + serial wherever it is
     * sent. For example "MH", "12" and "AB1234" become "MH12AB1234".
     */
    MaterialEditText vehicleStateEdit, vehicleDistrictEdit, vehicleNumberEdit;
    MaterialEditText driverNameEdit, driverMobileEdit;

    Button saveButton, cancelButton;
    ProgressBar progressBar;


    /**
     * Read from the "PostingId" intent extra in onCreate.
     */
    String postingId;
    /**
     * Set to true only in checkVehicleExists when the server answers IsExist false. The save
     * handler checks both spinners only while it is true. Every watcher branch sets it back to
     * false, so any edit to the plate drops the spinner requirement until a new lookup answers.
     */
    boolean showVehicleDetails = false;

    /**
     * Nothing in this class assigns it, so it is null when saveTruckDetails adds it as
     * "DriverImage". Gson's addProperty stores a null String as JsonNull.
     */
    String driverImage = null;
    /**
     * Both are created empty in onCreate and sent as "FileByteArrayLRGR" and "FileByteArrayPOD".
     * This class adds no elements to them, so they go out as empty arrays.
     */
    JsonArray lrGrFileData, podFileData;

    /**
     * Ids of the current spinner choices, with 0 meaning nothing chosen. They are filled by
     * parsing the id list entry at the selected spinner position.
     */
    int selectedWeightId, selectedTruckTypeId;

    /**
     * These are parallel lists: index i of the names and index i of the ids describe the same
     * entry. Index 0 is always the placeholder with id "0", so a spinner position can be used
     * directly as an index into the id list.
     */
    ArrayList<String> weightNames, weightIds;
    ArrayList<String> truckTypeNames, truckTypeIds;

    static {
        // Loads the native library "native-lib" once, when the class is initialised. If it cannot
        // be found, the class fails to initialise with an UnsatisfiedLinkError before any activity
        // code runs.
        System.loadLibrary("native-lib");
    }

    /**
     * Setup order matters. AppUtil.prefs must exist before loadTruckForQuotation and loadWeights,
     * because both read the login id and last login time from it. The plate watchers are
     * registered before loadTruckForQuotation, so the text it fills in triggers them. The save
     * validation and spinner listeners read fields that must already be initialised.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(AddTruckDetailSpacial.this);
        setContentView(R.layout.addtruckdetails);
        // AppUtil.prefs is static and shared, so it is created only when no earlier screen has set
        // it. Every request method here reads the login id and last login time from it.
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(AddTruckDetailSpacial.this);
        }

        // These must not be null when saveTruckDetails adds them to the request, and they are not
        // reset later.
        lrGrFileData = new JsonArray();
        podFileData = new JsonArray();

        // Starting at 0 means "not chosen", which the save check treats the same as the
        // placeholder position.
        selectedWeightId = 0;
        selectedTruckTypeId = 0;

        // The lists start empty. loadWeights and loadTruckTypes later replace them with fresh
        // lists that begin with a placeholder.
        weightNames = new ArrayList<>();
        weightIds = new ArrayList<>();

        truckTypeNames = new ArrayList<>();
        truckTypeIds = new ArrayList<>();

        imageButton = findViewById(R.id.btnImage);
        // The image button only finishes this activity. The error dialogs below call
        // finishAffinity instead, which closes every activity in the task.
        imageButton.setOnClickListener(v -> closeOnImageClick(v));
        progressBar = findViewById(R.id.progress_bar);
        driverNameEdit = findViewById(R.id.Driver);
        driverMobileEdit = findViewById(R.id.driverNumner);
        postingId = getIntent().getStringExtra("PostingId");
        weightLayout = findViewById(R.id.weightLL);
        truckTypeLayout = findViewById(R.id.truckTypeLL);

        vehicleStateEdit = findViewById(R.id.v1);
        vehicleDistrictEdit = findViewById(R.id.v2);
        vehicleNumberEdit = findViewById(R.id.v3);
        // The three watchers run the same three-level check, so an edit to any part re-evaluates
        // the whole plate. String.matches tests the entire string, so the state must be exactly
        // two letters and the district exactly two digits. The serial must be zero to two letters
        // followed by exactly four digits: "AB1234" and "1234" pass, while "ABC1234" and "AB123"
        // fail. Only when all three pass is a server lookup sent.
        vehicleStateEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text is trimmed before matching, so " MH " counts as "MH" here. The save
                // validation, however, tests the untrimmed text.
                if (Objects.requireNonNull(vehicleStateEdit.getText()).toString().trim().matches("^[a-zA-Z]{2}")) {
                    if (Objects.requireNonNull(vehicleDistrictEdit.getText()).toString().trim().matches("^[0-9]{2}")) {
                        if (Objects.requireNonNull(vehicleNumberEdit.getText()).toString().trim().matches("^[A-Za-z]{0,2}[0-9]{4}")) {
                            // This is reset before the lookup, so save skips the spinner checks
                            // until the new answer arrives. Each qualifying edit sends its own
                            // request, and the answers are applied in the order they arrive.
                            showVehicleDetails = false;
                            checkVehicleExists();
                        } else {
                            // Any part that fails its pattern hides both spinner sections and
                            // clears the requirement. Earlier spinner selections and selected ids
                            // are kept.
                            showVehicleDetails = false;
                            weightLayout.setVisibility(View.GONE);
                            truckTypeLayout.setVisibility(View.GONE);
                        }
                    } else {
                        showVehicleDetails = false;
                        weightLayout.setVisibility(View.GONE);
                        truckTypeLayout.setVisibility(View.GONE);
                    }
                } else {
                    showVehicleDetails = false;
                    weightLayout.setVisibility(View.GONE);
                    truckTypeLayout.setVisibility(View.GONE);
                }
            }
        });
        // Same plate check as the state watcher, triggered by edits to the district part.
        vehicleDistrictEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (Objects.requireNonNull(vehicleStateEdit.getText()).toString().trim().matches("^[a-zA-Z]{2}")) {
                    if (Objects.requireNonNull(vehicleDistrictEdit.getText()).toString().trim().matches("^[0-9]{2}")) {
                        if (Objects.requireNonNull(vehicleNumberEdit.getText()).toString().trim().matches("^[A-Za-z]{0,2}[0-9]{4}")) {
                            showVehicleDetails = false;
                            checkVehicleExists();
                        } else {
                            showVehicleDetails = false;
                            weightLayout.setVisibility(View.GONE);
                            truckTypeLayout.setVisibility(View.GONE);
                        }
                    } else {
                        showVehicleDetails = false;
                        weightLayout.setVisibility(View.GONE);
                        truckTypeLayout.setVisibility(View.GONE);
                    }
                } else {
                    showVehicleDetails = false;
                    weightLayout.setVisibility(View.GONE);
                    truckTypeLayout.setVisibility(View.GONE);
                }
            }
        });
        // Same plate check again, triggered by edits to the serial part. Typing "AB1234" checks
        // the plate after each keystroke, but only the final "AB1234" passes and sends a lookup.
        vehicleNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (Objects.requireNonNull(vehicleStateEdit.getText()).toString().trim().matches("^[a-zA-Z]{2}")) {
                    if (Objects.requireNonNull(vehicleDistrictEdit.getText()).toString().trim().matches("^[0-9]{2}")) {
                        if (Objects.requireNonNull(vehicleNumberEdit.getText()).toString().trim().matches("^[A-Za-z]{0,2}[0-9]{4}")) {
                            showVehicleDetails = false;
                            checkVehicleExists();
                        } else {
                            showVehicleDetails = false;
                            weightLayout.setVisibility(View.GONE);
                            truckTypeLayout.setVisibility(View.GONE);
                        }
                    } else {
                        showVehicleDetails = false;
                        weightLayout.setVisibility(View.GONE);
                        truckTypeLayout.setVisibility(View.GONE);
                    }
                } else {
                    showVehicleDetails = false;
                    weightLayout.setVisibility(View.GONE);
                    truckTypeLayout.setVisibility(View.GONE);
                }
            }
        });
        // These views are looked up before any network call, because the weight callback and the
        // spinner listeners use them.
        weightSpinner = findViewById(R.id.weightSpinner);
        weightErrorText = findViewById(R.id.weightError);
        truckTypeSpinner = findViewById(R.id.truckTypeSpinner);
        truckTypeErrorText = findViewById(R.id.truckTypeError);

        // Requests any truck already linked to this freight. Its setText calls fire the watchers
        // above, so a pre-filled complete plate also starts a checkVehicleExists lookup.
        loadTruckForQuotation();

        saveButton = findViewById(R.id.truckDetailsSave);
        cancelButton = findViewById(R.id.truckDetailsCancel);

        // Validates the whole form, shows an error on every field that fails, and submits only
        // when nothing fails.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Field errors from an earlier attempt are cleared first, so only this attempt's
                // failures remain visible. The spinner error texts are hidden separately, by the
                // spinner listeners when a real item is picked.
                vehicleStateEdit.setError(null);
                vehicleDistrictEdit.setError(null);
                vehicleNumberEdit.setError(null);
                driverNameEdit.setError(null);
                driverMobileEdit.setError(null);

                // Each failing check sets cancel and overwrites focusView. Focus therefore lands
                // on the failing field checked last, in the order weight, truck type, mobile,
                // name, serial, district, state. For example, if both the mobile and the state are
                // invalid, focus goes to the state field.
                boolean cancel = false;
                View focusView = null;

                // The spinners are required only after the lookup has reported an unknown plate
                // and shown them.
                if (showVehicleDetails) {
                    // A choice fails if the spinner is on the placeholder (position 0) or no id
                    // has been parsed (selectedWeightId 0).
                    if (weightSpinner.getSelectedItemPosition() == 0 || selectedWeightId == 0) {
                        weightErrorText.setVisibility(View.VISIBLE);
                        weightErrorText.setText(getString(R.string.provide_weight));
                        focusView = weightSpinner;
                        cancel = true;
                    }

                    if (truckTypeSpinner.getSelectedItemPosition() == 0 || selectedTruckTypeId == 0) {
                        truckTypeErrorText.setVisibility(View.VISIBLE);
                        truckTypeErrorText.setText(getString(R.string.provide_truck_type));
                        focusView = truckTypeSpinner;
                        cancel = true;
                    }
                }

                // The empty check trims, but the pattern is tested on the raw text, so spaces
                // around the number make it fail. The pattern needs exactly ten digits starting
                // with 6 to 9: "9876543210" passes and "5876543210" fails.
                if (TextUtils.isEmpty(Objects.requireNonNull(driverMobileEdit.getText()).toString().trim())) {
                    driverMobileEdit.setError(getString(R.string.please_provide_driver_mobile_number));
                    focusView = driverMobileEdit;
                    cancel = true;
                } else if (!driverMobileEdit.getText().toString().matches("^[6-9][0-9]{9}")) {
                    driverMobileEdit.setError(getString(R.string.please_enter_valid_mobile_number));
                    focusView = driverMobileEdit;
                    cancel = true;
                }

                // A name passes if it is 2 to 20 characters made only of letters, apostrophes,
                // dots or whitespace. "R. Kumar" passes, while "A" and "Ravi2" fail.
                if (TextUtils.isEmpty(Objects.requireNonNull(driverNameEdit.getText()).toString().trim())) {
                    driverNameEdit.setError(getString(R.string.please_provide_driver_name));
                    focusView = driverNameEdit;
                    cancel = true;
                } else if (!driverNameEdit.getText().toString().matches("^[a-zA-Z'.\\s]{2,20}")) {
                    driverNameEdit.setError(getString(R.string.driver_name_must_have_alphabets_only));
                    focusView = driverNameEdit;
                    cancel = true;
                }


                // Uses the same serial pattern as the watchers, but on untrimmed text.
                if (TextUtils.isEmpty(Objects.requireNonNull(vehicleNumberEdit.getText()).toString().trim())) {
                    vehicleNumberEdit.setError(getString(R.string.required));
                    focusView = vehicleNumberEdit;
                    cancel = true;
                } else if (!vehicleNumberEdit.getText().toString().matches("^[A-Za-z]{0,2}[0-9]{4}")) {
                    vehicleNumberEdit.setError(getString(R.string.invalid));
                    focusView = vehicleNumberEdit;
                    cancel = true;
                }

                // The district must be exactly two digits, such as "05". A single "5" fails.
                if (TextUtils.isEmpty(Objects.requireNonNull(vehicleDistrictEdit.getText()).toString().trim())) {
                    vehicleDistrictEdit.setError(getString(R.string.required));
                    focusView = vehicleDistrictEdit;
                    cancel = true;
                } else if (!vehicleDistrictEdit.getText().toString().matches("^[0-9]{2}")) {
                    vehicleDistrictEdit.setError(getString(R.string.invalid));
                    focusView = vehicleDistrictEdit;
                    cancel = true;
                }

                // The state is checked last, so an invalid state always takes the focus.
                if (TextUtils.isEmpty(Objects.requireNonNull(vehicleStateEdit.getText()).toString().trim())) {
                    vehicleStateEdit.setError(getString(R.string.required));
                    focusView = vehicleStateEdit;
                    cancel = true;
                } else if (!vehicleStateEdit.getText().toString().matches("^[a-zA-Z]{2}")) {
                    vehicleStateEdit.setError(getString(R.string.invalid));
                    focusView = vehicleStateEdit;
                    cancel = true;
                }

                // focusView is non-null whenever cancel is true, because every branch that sets
                // cancel also sets focusView.
                if (cancel) {
                    focusView.requestFocus();
                } else {
                    saveTruckDetails();
                }
            }
        });


        // Cancel only finishes this activity.
        cancelButton.setOnClickListener(v -> closeOnCancelClick(v));

        // Sent after the save handler is wired and before the spinner listeners are set. The
        // adapter is bound only in the asynchronous callback, which runs after the listeners
        // exist.
        loadWeights();

        // A real weight stores its id and loads the matching truck types. The placeholder clears
        // the truck-type spinner and resets the weight id. When a new adapter is bound, the
        // spinner reports position 0, which takes the placeholder branch.
        weightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (position > 0) {
                        weightErrorText.setVisibility(View.GONE);
                        // The position indexes the parallel id list. With weightIds ["0","3","5"],
                        // position 2 gives 5. A non-numeric id throws NumberFormatException, which
                        // the catch below prints.
                        selectedWeightId = Integer.parseInt(weightIds.get(position));
                        if (selectedWeightId != 0) {
                            loadTruckTypes();
                        }
                    } else if (position == 0) {
                        truckTypeSpinner.setAdapter(null);
                        selectedWeightId = 0;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Only positions above 0 update selectedTruckTypeId. Position 0 leaves the previous value,
        // so the save check also tests the spinner position.
        truckTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    truckTypeErrorText.setVisibility(View.GONE);
                    // This listener has no try block, so a non-numeric id here throws
                    // NumberFormatException out of the listener.
                    selectedTruckTypeId = Integer.parseInt(truckTypeIds.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void closeOnImageClick(View v) {
        finish();
    }

    private void closeOnCancelClick(View view) {
        finish();
    }

    /**
     * Submits the form. It shows the shared progress dialog, builds the request from session
     * values, intent extras, trimmed field text and the selected ids, and posts it. A 200 answer
     * that is valid and authorised shows the server Message and closes the screen. An unauthorised
     * answer logs the user out. A response that is not valid shows the Message and keeps the form
     * open.
     */
    private void saveTruckDetails() {
        // Created here only if loadTruckTypes has not created it already.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(AddTruckDetailSpacial.this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // The dialog is not shown while the activity is finishing, because showing a dialog on a
        // closing window can fail.
        if (!isFinishing()) {
            progressDialog.show();
        }

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();

        // Both values come from the starting intent. POId falls back to 0 when the extra is
        // absent.
        String freightId = getIntent().getStringExtra("LoadPostFreightId");
        int poId = getIntent().getIntExtra("POId", 0);

        String driverName = Objects.requireNonNull(driverNameEdit.getText()).toString().trim();
        String vehicleState = Objects.requireNonNull(vehicleStateEdit.getText()).toString().trim();
        String vehicleDistrict = Objects.requireNonNull(vehicleDistrictEdit.getText()).toString().trim();
        String vehicleSerial = Objects.requireNonNull(vehicleNumberEdit.getText()).toString().trim();
        // Joined in state, district, serial order, for example "KA" + "05" + "AB1234" =
        // "KA05AB1234".
        final String vehicleNumber = vehicleState + vehicleDistrict + vehicleSerial;
        String driverMobileNumber = Objects.requireNonNull(driverMobileEdit.getText()).toString().trim();
        // This is the same login id read at the top, sent again as currentLoginUserId.
        String currentLoginUserId = AppUtil.prefs.getLoginId();
        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        // The selected ids are sent even when the spinners are hidden. They then hold whatever the
        // listeners last set, or 0 if the user never picked anything.
        JsonObject requestObject = apiRequestBuilder.buildPurchaseOrderAssignRequest(loginId, lastLoginTime, freightId, poId, driverName, vehicleNumber, selectedWeightId, selectedTruckTypeId, driverMobileNumber, currentLoginUserId);
        // These three properties are added after the builder returns and go into the same JSON
        // object that is posted.
        requestObject.addProperty("DriverImage", driverImage);
        requestObject.add("FileByteArrayLRGR", lrGrFileData);
        requestObject.add("FileByteArrayPOD", podFileData);

        // The shared ApiClient instance creates the service. The endpoint path is passed per call,
        // so one service method handles every request in this class.
        ApiClient apiClient = ApiClient.getInstance();
        ApiService apiService = apiClient.createService(ApiService.class);
        Call<JsonObject> call = apiService.call(ConfigForAPIURL.addTruckForLoadPostQuotationSpecial, requestObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable error) {
                // The progress dialog is dismissed only if it is showing and the activity is still
                // alive.
                if (!isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // SocketTimeoutException is a subclass of IOException, so it must be tested before
                // the IOException branch to get its own "Connection Timeout" title. Every branch
                // offers the same two choices.
                if (error instanceof SocketTimeoutException) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(AddTruckDetailSpacial.this, 1);
                    dialogBuilder.setTitle("Connection Timeout");
                    dialogBuilder.setMessage(getString(R.string.error_msg));
                    dialogBuilder.setPositiveButtonText(getString(R.string.ok));
                    dialogBuilder.setNegativeButtonText(getString(R.string.cancel));
                    dialogBuilder.showCancelButton(true);

                    // The positive (OK) button calls finishAffinity, closing every activity in the
                    // task.
                    dialogBuilder.setPositiveButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });

                    // The negative (Cancel) button sends the request again, then closes this
                    // dialog. saveTruckDetails reuses and re-shows the progress dialog.
                    dialogBuilder.setNegativeButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            saveTruckDetails();
                            dialogBuilder.dismissDialog();

                        }
                    });
                    dialogBuilder.show();
                } else if (error instanceof NoConnectionError) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(AddTruckDetailSpacial.this, 1);
                    dialogBuilder.setTitle("Check your internet connection");
                    dialogBuilder.setMessage(getString(R.string.error_msg));
                    dialogBuilder.setPositiveButtonText(getString(R.string.ok));
                    dialogBuilder.setNegativeButtonText(getString(R.string.cancel));
                    dialogBuilder.showCancelButton(true);

                    dialogBuilder.setPositiveButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });

                    dialogBuilder.setNegativeButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            saveTruckDetails();
                            dialogBuilder.dismissDialog();

                        }
                    });
                    dialogBuilder.show();
                } else if (error instanceof IOException) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(AddTruckDetailSpacial.this, 1);
                    dialogBuilder.setTitle("Check your internet connection");
                    dialogBuilder.setMessage(getString(R.string.error_msg));
                    dialogBuilder.setPositiveButtonText(getString(R.string.ok));
                    dialogBuilder.setNegativeButtonText(getString(R.string.cancel));
                    dialogBuilder.showCancelButton(true);

                    dialogBuilder.setPositiveButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });

                    dialogBuilder.setNegativeButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            saveTruckDetails();
                            dialogBuilder.dismissDialog();

                        }
                    });
                    dialogBuilder.show();
                } else {
                    // A call cancelled on purpose is only logged, and no dialog appears.
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + error.getLocalizedMessage());
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(AddTruckDetailSpacial.this, 1);
                        dialogBuilder.setTitle("Network Error : " + error.getLocalizedMessage());
                        dialogBuilder.setMessage(getString(R.string.error_msg));
                        dialogBuilder.setPositiveButtonText(getString(R.string.ok));
                        dialogBuilder.setNegativeButtonText(getString(R.string.cancel));
                        dialogBuilder.showCancelButton(true);

                        dialogBuilder.setPositiveButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                finishAffinity();
                            }
                        });

                        dialogBuilder.setNegativeButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                saveTruckDetails();
                                dialogBuilder.dismissDialog();

                            }
                        });
                        dialogBuilder.show();
                    }
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                JsonObject stringData;
                stringData = response.body();
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
                        // decryptResponse turns the Gson body into an org.json object. If IsValid,
                        // IsAuthorisedUser or Message is absent, getBoolean or getString throws
                        // JSONException.
                        JSONObject responseObject = apiRequestBuilder.decryptResponse(stringData);
                        if (responseObject.getBoolean("IsValid")) {
                            if (responseObject.getBoolean("IsAuthorisedUser")) {
                                Toast.makeText(AddTruckDetailSpacial.this, responseObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                // An unauthorised session is logged out, the server Message is
                                // shown, and every activity in the task is closed.
                                AppUtil.logoutUser(AddTruckDetailSpacial.this);
                                Toast.makeText(AddTruckDetailSpacial.this, responseObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        } else {
                            Toast.makeText(AddTruckDetailSpacial.this, responseObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // The custom dialog header shows the HTTP reason phrase and code, for example
                    // "Internal Server Error - 500". It cannot be cancelled by touch or back, so
                    // the user must choose retry or close.
                    final Dialog dialog1 = new Dialog(AddTruckDetailSpacial.this);
                    dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog1.setContentView(R.layout.dialog_demo);
                    TextView dialogText = dialog1.findViewById(R.id.dialog_info);
                    TextView headerTitle = dialog1.findViewById(R.id.header);
                    headerTitle.setText(response.message() + " - " + response.code());
                    dialogText.setText(getString(R.string.error_msg));
                    Button ok = dialog1.findViewById(R.id.dialog_ok);
                    ok.setOnClickListener(v -> retry(dialog1, v));
                    Button cancel = dialog1.findViewById(R.id.dialog_cancel);
                    cancel.setOnClickListener(v -> closeOnCancel(v));
                    dialog1.setCanceledOnTouchOutside(false);
                    dialog1.setCancelable(false);
                    dialog1.show();
                }

            }

            // The new request is queued before this dialog is dismissed. A second failure can show
            // a new dialog on its own.
            private void retry(Dialog dialog, View v) {
                saveTruckDetails();
                dialog.dismiss();
            }

            // Closes the whole task, the same as the OK button of the failure dialogs.
            private void closeOnCancel(View v) {
                finishAffinity();
            }
        });
    }


    /**
     * Loads the truck types for the currently selected weight and rebuilds the truck-type spinner.
     * It is called from the weight listener and from its own retry paths. It uses the same
     * progress dialog and the same error handling as saveTruckDetails.
     */
    private void loadTruckTypes() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(AddTruckDetailSpacial.this);
        }

        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));

        if (!isFinishing()) {
            progressDialog.show();
        }

        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        // selectedWeightId is read when the request is built. If the weight changes again, a
        // second request is sent, and whichever answer arrives last sets the adapter.
        JsonObject requestObject = apiRequestBuilder.buildWeightRequest(loginId, lastLoginTime, selectedWeightId);

        ApiClient apiClient = ApiClient.getInstance();
        ApiService apiService = apiClient.createService(ApiService.class);
        Call<JsonObject> call = apiService.call(ConfigForAPIURL.truckTypesByWeightId, requestObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable error) {
                if (!isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Same failure classification as saveTruckDetails. Here the retry choices call
                // loadTruckTypes, so the current selectedWeightId is sent again.
                if (error instanceof SocketTimeoutException) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(AddTruckDetailSpacial.this, 1);
                    dialogBuilder.setTitle("Connection Timeout");
                    dialogBuilder.setMessage(getString(R.string.error_msg));
                    dialogBuilder.setPositiveButtonText(getString(R.string.ok));
                    dialogBuilder.setNegativeButtonText(getString(R.string.cancel));
                    dialogBuilder.showCancelButton(true);

                    dialogBuilder.setPositiveButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });

                    dialogBuilder.setNegativeButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadTruckTypes();
                            dialogBuilder.dismissDialog();

                        }
                    });
                    dialogBuilder.show();
                } else if (error instanceof NoConnectionError) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(AddTruckDetailSpacial.this, 1);
                    dialogBuilder.setTitle("Check your internet connection");
                    dialogBuilder.setMessage(getString(R.string.error_msg));
                    dialogBuilder.setPositiveButtonText(getString(R.string.ok));
                    dialogBuilder.setNegativeButtonText(getString(R.string.cancel));
                    dialogBuilder.showCancelButton(true);

                    dialogBuilder.setPositiveButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });

                    dialogBuilder.setNegativeButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadTruckTypes();
                            dialogBuilder.dismissDialog();

                        }
                    });
                    dialogBuilder.show();
                } else if (error instanceof IOException) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(AddTruckDetailSpacial.this, 1);
                    dialogBuilder.setTitle("Check your internet connection");
                    dialogBuilder.setMessage(getString(R.string.error_msg));
                    dialogBuilder.setPositiveButtonText(getString(R.string.ok));
                    dialogBuilder.setNegativeButtonText(getString(R.string.cancel));
                    dialogBuilder.showCancelButton(true);

                    dialogBuilder.setPositiveButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });

                    dialogBuilder.setNegativeButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadTruckTypes();
                            dialogBuilder.dismissDialog();
                        }
                    });
                    dialogBuilder.show();
                } else {
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + error.getLocalizedMessage());
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(AddTruckDetailSpacial.this, 1);
                        dialogBuilder.setTitle("Network Error : " + error.getLocalizedMessage());
                        dialogBuilder.setMessage(getString(R.string.error_msg));
                        dialogBuilder.setPositiveButtonText(getString(R.string.ok));
                        dialogBuilder.setNegativeButtonText(getString(R.string.cancel));
                        dialogBuilder.showCancelButton(true);

                        dialogBuilder.setPositiveButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                finishAffinity();
                            }
                        });

                        dialogBuilder.setNegativeButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadTruckTypes();
                                dialogBuilder.dismissDialog();

                            }
                        });
                        dialogBuilder.show();
                    }
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                JsonObject stringData;
                stringData = response.body();
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
                        JSONObject responseObject = apiRequestBuilder.decryptResponse(stringData);
                        if (responseObject.getBoolean("IsValid")) {
                            if (responseObject.getBoolean("IsAuthorisedUser")) {
                                // TruckTypes arrives as a string holding a JSON array and is
                                // parsed a second time. For example, [{"Id":"4","Name":"X"}] gives
                                // the names ["Select","X"] and the ids ["0","4"].
                                JSONArray truckTypesJsonArray = new JSONArray(responseObject.getString("TruckTypes"));
                                // New lists are created instead of clearing the old ones, so the
                                // old adapter keeps its own list until the new adapter replaces
                                // it. The placeholder here is the literal "Select", not a string
                                // resource.
                                truckTypeNames = new ArrayList<>();
                                truckTypeIds = new ArrayList<>();
                                truckTypeNames.add("Select");
                                truckTypeIds.add("0");

                                for (int i = 0; i < truckTypesJsonArray.length(); i++) {
                                    JSONObject truckTypeJsonObject = truckTypesJsonArray.getJSONObject(i);
                                    truckTypeNames.add(truckTypeJsonObject.getString("Name"));
                                    truckTypeIds.add(truckTypeJsonObject.getString("Id"));
                                }

                                // The new adapter starts on the placeholder at position 0, so the
                                // user must pick a truck type again before save passes.
                                populateTruckTypeSpinner();

                            } else {
                                AppUtil.logoutUser(AddTruckDetailSpacial.this);
                                Toast.makeText(AddTruckDetailSpacial.this, responseObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        } else {
                            Toast.makeText(AddTruckDetailSpacial.this, responseObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // Same non-cancellable retry dialog as in saveTruckDetails. Retry calls
                    // loadTruckTypes again.
                    final Dialog dialog1 = new Dialog(AddTruckDetailSpacial.this);
                    dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog1.setContentView(R.layout.dialog_demo);
                    TextView dialogText = dialog1.findViewById(R.id.dialog_info);
                    TextView headerTitle = dialog1.findViewById(R.id.header);
                    headerTitle.setText(response.message() + " - " + response.code());
                    dialogText.setText(getString(R.string.error_msg));
                    Button ok = dialog1.findViewById(R.id.dialog_ok);
                    ok.setOnClickListener(v -> retry(dialog1, v));
                    Button cancel = dialog1.findViewById(R.id.dialog_cancel);
                    cancel.setOnClickListener(v -> closeOnCancel(v));
                    dialog1.setCanceledOnTouchOutside(false);
                    dialog1.setCancelable(false);
                    dialog1.show();
                }
            }

            private void retry(Dialog dialog, View v) {
                loadTruckTypes();
                dialog.dismiss();
            }

            private void closeOnCancel(View v) {
                finishAffinity();
            }
        });
    }

    /**
     * Loads the weight list once, from onCreate, and on retries. It shows no progress indicator,
     * so its callbacks have nothing to dismiss.
     */
    private void loadWeights() {
        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        JsonObject requestObject = apiRequestBuilder.buildLoadTypeUpdateRequest(loginId, lastLoginTime, false);

        ApiClient apiClient = ApiClient.getInstance();
        ApiService apiService = apiClient.createService(ApiService.class);
        Call<JsonObject> call = apiService.call(ConfigForAPIURL.weights, requestObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable error) {
                // Same failure classification as the other requests. Each retry choice calls
                // loadWeights again.
                if (error instanceof SocketTimeoutException) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(AddTruckDetailSpacial.this, 1);
                    dialogBuilder.setTitle("Connection Timeout");
                    dialogBuilder.setMessage(getString(R.string.error_msg));
                    dialogBuilder.setPositiveButtonText(getString(R.string.ok));
                    dialogBuilder.setNegativeButtonText(getString(R.string.cancel));
                    dialogBuilder.showCancelButton(true);

                    dialogBuilder.setPositiveButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });

                    dialogBuilder.setNegativeButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadWeights();
                            dialogBuilder.dismissDialog();

                        }
                    });
                    dialogBuilder.show();
                } else if (error instanceof NoConnectionError) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(AddTruckDetailSpacial.this, 1);
                    dialogBuilder.setTitle("Check your internet connection");
                    dialogBuilder.setMessage(getString(R.string.error_msg));
                    dialogBuilder.setPositiveButtonText(getString(R.string.ok));
                    dialogBuilder.setNegativeButtonText(getString(R.string.cancel));
                    dialogBuilder.showCancelButton(true);

                    dialogBuilder.setPositiveButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });

                    dialogBuilder.setNegativeButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadWeights();
                            dialogBuilder.dismissDialog();

                        }
                    });
                    dialogBuilder.show();
                } else if (error instanceof IOException) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(AddTruckDetailSpacial.this, 1);
                    dialogBuilder.setTitle("Check your internet connection");
                    dialogBuilder.setMessage(getString(R.string.error_msg));
                    dialogBuilder.setPositiveButtonText(getString(R.string.ok));
                    dialogBuilder.setNegativeButtonText(getString(R.string.cancel));
                    dialogBuilder.showCancelButton(true);

                    dialogBuilder.setPositiveButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });

                    dialogBuilder.setNegativeButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadWeights();
                            dialogBuilder.dismissDialog();

                        }
                    });
                    dialogBuilder.show();
                } else {
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + error.getLocalizedMessage());
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(AddTruckDetailSpacial.this, 1);
                        dialogBuilder.setTitle("Network Error : " + error.getLocalizedMessage());
                        dialogBuilder.setMessage(getString(R.string.error_msg));
                        dialogBuilder.setPositiveButtonText(getString(R.string.ok));
                        dialogBuilder.setNegativeButtonText(getString(R.string.cancel));
                        dialogBuilder.showCancelButton(true);

                        dialogBuilder.setPositiveButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                finishAffinity();
                            }
                        });

                        dialogBuilder.setNegativeButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadWeights();
                                dialogBuilder.dismissDialog();

                            }
                        });
                        dialogBuilder.show();
                    }
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject stringData;
                stringData = response.body();
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
                        JSONObject responseObject = apiRequestBuilder.decryptResponse(stringData);
                        if (responseObject.getBoolean("IsValid")) {
                            if (responseObject.getBoolean("IsAuthorisedUser")) {
                                // Weights is also a JSON array sent as a string. The placeholder
                                // comes from R.string.select_weight with id "0", so a server id
                                // lands at spinner position i + 1.
                                JSONArray weightJsonArray = new JSONArray(responseObject.getString("Weights"));
                                weightNames = new ArrayList<>();
                                weightIds = new ArrayList<>();
                                weightNames.add(getString(R.string.select_weight));
                                weightIds.add("0");

                                for (int i = 0; i < weightJsonArray.length(); i++) {
                                    JSONObject weightJsonObject = weightJsonArray.getJSONObject(i);
                                    weightNames.add(weightJsonObject.getString("Name"));
                                    weightIds.add(weightJsonObject.getString("Id"));
                                }

                                // Binding the adapter selects position 0, which runs the weight
                                // listener's placeholder branch and clears the truck-type spinner.
                                populateWeightSpinner();
                            } else {
                                AppUtil.logoutUser(AddTruckDetailSpacial.this);
                                Toast.makeText(AddTruckDetailSpacial.this, responseObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        } else {
                            Toast.makeText(AddTruckDetailSpacial.this, responseObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // Same non-cancellable retry dialog pattern, which calls loadWeights again.
                    final Dialog dialog1 = new Dialog(AddTruckDetailSpacial.this);
                    dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog1.setContentView(R.layout.dialog_demo);
                    TextView dialogText = dialog1.findViewById(R.id.dialog_info);
                    TextView headerTitle = dialog1.findViewById(R.id.header);
                    headerTitle.setText(response.message() + " - " + response.code());
                    dialogText.setText(getString(R.string.error_msg));
                    Button ok = dialog1.findViewById(R.id.dialog_ok);
                    ok.setOnClickListener(v -> retry(dialog1, v));
                    Button cancel = dialog1.findViewById(R.id.dialog_cancel);
                    cancel.setOnClickListener(v -> closeOnCancel(v));
                    dialog1.setCanceledOnTouchOutside(false);
                    dialog1.setCancelable(false);
                    dialog1.show();
                }
            }

            private void retry(Dialog dialog, View v) {
                loadWeights();
                dialog.dismiss();
            }

            private void closeOnCancel(View v) {
                finishAffinity();
            }
        });
    }


    /**
     * Looks up the joined plate on the server. It is called from the plate watchers and its retry
     * paths, and only after all three parts match their patterns. The field text is read again
     * here, but the watcher calls it synchronously, so it is the same text that passed the check.
     */
    private void checkVehicleExists() {
        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();

        String vehicleState = Objects.requireNonNull(vehicleStateEdit.getText()).toString().trim();
        String vehicleDistrict = Objects.requireNonNull(vehicleDistrictEdit.getText()).toString().trim();
        String vehicleSerial = Objects.requireNonNull(vehicleNumberEdit.getText()).toString().trim();
        String vehicleNumber = vehicleState + vehicleDistrict + vehicleSerial;

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        JsonObject requestObject = apiRequestBuilder.buildVehicleStatusRequest(loginId, lastLoginTime, vehicleNumber);

        ApiClient apiClient = ApiClient.getInstance();
        ApiService apiService = apiClient.createService(ApiService.class);
        // truckDetailByTruckNo is sent without a progress indicator, so typing is not blocked
        // while the lookup runs.
        Call<JsonObject> call = apiService.call(ConfigForAPIURL.truckDetailByTruckNo, requestObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable error) {
                // Same failure classification as the other requests. Retrying sends the plate
                // again, reading the fields as they are when the button is pressed.
                if (error instanceof SocketTimeoutException) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(AddTruckDetailSpacial.this, 1);
                    dialogBuilder.setTitle("Connection Timeout");
                    dialogBuilder.setMessage(getString(R.string.error_msg));
                    dialogBuilder.setPositiveButtonText(getString(R.string.ok));
                    dialogBuilder.setNegativeButtonText(getString(R.string.cancel));
                    dialogBuilder.showCancelButton(true);

                    dialogBuilder.setPositiveButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });

                    dialogBuilder.setNegativeButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            checkVehicleExists();
                            dialogBuilder.dismissDialog();

                        }
                    });
                    dialogBuilder.show();
                } else if (error instanceof NoConnectionError) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(AddTruckDetailSpacial.this, 1);
                    dialogBuilder.setTitle("Check your internet connection");
                    dialogBuilder.setMessage(getString(R.string.error_msg));
                    dialogBuilder.setPositiveButtonText(getString(R.string.ok));
                    dialogBuilder.setNegativeButtonText(getString(R.string.cancel));
                    dialogBuilder.showCancelButton(true);

                    dialogBuilder.setPositiveButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });

                    dialogBuilder.setNegativeButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            checkVehicleExists();
                            dialogBuilder.dismissDialog();

                        }
                    });
                    dialogBuilder.show();
                } else if (error instanceof IOException) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(AddTruckDetailSpacial.this, 1);
                    dialogBuilder.setTitle("Check your internet connection");
                    dialogBuilder.setMessage(getString(R.string.error_msg));
                    dialogBuilder.setPositiveButtonText(getString(R.string.ok));
                    dialogBuilder.setNegativeButtonText(getString(R.string.cancel));
                    dialogBuilder.showCancelButton(true);

                    dialogBuilder.setPositiveButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });

                    dialogBuilder.setNegativeButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            checkVehicleExists();
                            dialogBuilder.dismissDialog();

                        }
                    });
                    dialogBuilder.show();
                } else {
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + error.getLocalizedMessage());
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(AddTruckDetailSpacial.this, 1);
                        dialogBuilder.setTitle("Network Error : " + error.getLocalizedMessage());
                        dialogBuilder.setMessage(getString(R.string.error_msg));
                        dialogBuilder.setPositiveButtonText(getString(R.string.ok));
                        dialogBuilder.setNegativeButtonText(getString(R.string.cancel));
                        dialogBuilder.showCancelButton(true);

                        dialogBuilder.setPositiveButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                finishAffinity();
                            }
                        });

                        dialogBuilder.setNegativeButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                checkVehicleExists();
                                dialogBuilder.dismissDialog();

                            }
                        });
                        dialogBuilder.show();
                    }
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject stringData;
                stringData = response.body();
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
                        JSONObject responseObject = apiRequestBuilder.decryptResponse(stringData);
                        if (responseObject.getBoolean("IsValid")) {
                            if (responseObject.getBoolean("IsAuthorisedUser")) {

                                // A known vehicle keeps the spinners hidden and optional, and
                                // fills in the stored driver details. An unknown vehicle shows
                                // both spinners and makes save require them. If IsExist is absent,
                                // getBoolean throws JSONException, which is caught below.
                                if (responseObject.getBoolean("IsExist")) {
                                    weightLayout.setVisibility(View.GONE);
                                    truckTypeLayout.setVisibility(View.GONE);
                                    showVehicleDetails = false;
                                    // On Android, org.json getString returns the text "null" for a
                                    // JSON null. Both an empty string and "null" are therefore
                                    // treated as no name, and the field is cleared.
                                    if (!responseObject.getString("ContactName").isEmpty() && !responseObject.getString("ContactName").equals("null")) {
                                        // This overwrites whatever the user or
                                        // loadTruckForQuotation put in the driver fields.
                                        driverNameEdit.setText(responseObject.getString("ContactName"));
                                    } else {
                                        driverNameEdit.setText("");
                                    }

                                    // The contact number follows the same empty-or-"null" rule. A
                                    // blank result clears the mobile field.
                                    if (!responseObject.getString("ContactNo").isEmpty() && !responseObject.getString("ContactNo").equals("null")) {
                                        driverMobileEdit.setText(responseObject.getString("ContactNo"));
                                    } else {
                                        driverMobileEdit.setText("");
                                    }
                                } else {
                                    // This is the only place that sets showVehicleDetails to true.
                                    // It stays true until the next plate edit resets it.
                                    showVehicleDetails = true;
                                    weightLayout.setVisibility(View.VISIBLE);
                                    truckTypeLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                AppUtil.logoutUser(AddTruckDetailSpacial.this);
                                Toast.makeText(AddTruckDetailSpacial.this, responseObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        } else {
                            Toast.makeText(AddTruckDetailSpacial.this, responseObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // Same non-cancellable retry dialog pattern. Retry calls checkVehicleExists
                    // again.
                    final Dialog dialog1 = new Dialog(AddTruckDetailSpacial.this);
                    dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog1.setContentView(R.layout.dialog_demo);
                    TextView dialogText = dialog1.findViewById(R.id.dialog_info);
                    TextView headerTitle = dialog1.findViewById(R.id.header);
                    headerTitle.setText(response.message() + " - " + response.code());
                    dialogText.setText(getString(R.string.error_msg));
                    Button ok = dialog1.findViewById(R.id.dialog_ok);
                    ok.setOnClickListener(v -> retry(dialog1, v));
                    Button cancel = dialog1.findViewById(R.id.dialog_cancel);
                    cancel.setOnClickListener(v -> closeOnCancel(v));
                    dialog1.setCanceledOnTouchOutside(false);
                    dialog1.setCancelable(false);
                    dialog1.show();
                }
            }

            private void retry(Dialog dialog, View v) {
                checkVehicleExists();
                dialog.dismiss();
            }

            private void closeOnCancel(View v) {
                finishAffinity();
            }
        });
    }

    /**
     * The adapter wraps the list object that truckTypeNames holds at call time, shown with the
     * custom_spinner row layout. It is called right after loadTruckTypes replaces the lists.
     */
    private void populateTruckTypeSpinner() {
        ArrayAdapter truckTypeAdapter = new ArrayAdapter(AddTruckDetailSpacial.this, R.layout.custom_spinner, truckTypeNames);
        truckTypeSpinner.setAdapter(truckTypeAdapter);
    }

    /**
     * Binds the current weightNames list in the same way. Later replacement of weightNames does
     * not affect this adapter.
     */
    private void populateWeightSpinner() {
        ArrayAdapter weightAdapter = new ArrayAdapter(AddTruckDetailSpacial.this, R.layout.custom_spinner, weightNames);
        weightSpinner.setAdapter(weightAdapter);
    }

    /**
     * Fetches any truck already linked to the "LoadPostFreightId" freight and pre-fills the form
     * with it. It is called from onCreate and from its retry paths, and shows the inline progress
     * bar while the request runs.
     */
    private void loadTruckForQuotation() {
        progressBar.setVisibility(View.VISIBLE);
        String loginId = AppUtil.prefs.getLoginId();
        String lastLoginTime = AppUtil.prefs.getLastLoginTime();
        String freightId = getIntent().getStringExtra("LoadPostFreightId");

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        JsonObject requestObject = apiRequestBuilder.buildFreightDetailByIdRequest(loginId, lastLoginTime, freightId);

        ApiClient apiClient = ApiClient.getInstance();
        ApiService apiService = apiClient.createService(ApiService.class);
        Call<JsonObject> call = apiService.call(ConfigForAPIURL.truckForLoadPostQuotation, requestObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable error) {
                // The progress bar is hidden before any failure dialog, and in onResponse before
                // the status is checked.
                progressBar.setVisibility(View.GONE);
                // Same failure classification as the other requests. The retry choices call
                // loadTruckForQuotation again.
                if (error instanceof SocketTimeoutException) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(AddTruckDetailSpacial.this, 1);
                    dialogBuilder.setTitle("Connection Timeout");
                    dialogBuilder.setMessage(getString(R.string.error_msg));
                    dialogBuilder.setPositiveButtonText(getString(R.string.ok));
                    dialogBuilder.setNegativeButtonText(getString(R.string.cancel));
                    dialogBuilder.showCancelButton(true);

                    dialogBuilder.setPositiveButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });

                    dialogBuilder.setNegativeButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadTruckForQuotation();
                            dialogBuilder.dismissDialog();

                        }
                    });
                    dialogBuilder.show();
                } else if (error instanceof NoConnectionError) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(AddTruckDetailSpacial.this, 1);
                    dialogBuilder.setTitle("Check your internet connection");
                    dialogBuilder.setMessage(getString(R.string.error_msg));
                    dialogBuilder.setPositiveButtonText(getString(R.string.ok));
                    dialogBuilder.setNegativeButtonText(getString(R.string.cancel));
                    dialogBuilder.showCancelButton(true);

                    dialogBuilder.setPositiveButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });

                    dialogBuilder.setNegativeButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadTruckForQuotation();
                            dialogBuilder.dismissDialog();

                        }
                    });
                    dialogBuilder.show();
                } else if (error instanceof IOException) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(AddTruckDetailSpacial.this, 1);
                    dialogBuilder.setTitle("Check your internet connection");
                    dialogBuilder.setMessage(getString(R.string.error_msg));
                    dialogBuilder.setPositiveButtonText(getString(R.string.ok));
                    dialogBuilder.setNegativeButtonText(getString(R.string.cancel));
                    dialogBuilder.showCancelButton(true);

                    dialogBuilder.setPositiveButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });

                    dialogBuilder.setNegativeButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            loadTruckForQuotation();
                            dialogBuilder.dismissDialog();

                        }
                    });
                    dialogBuilder.show();
                } else {
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + error.getLocalizedMessage());
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(AddTruckDetailSpacial.this, 1);
                        dialogBuilder.setTitle("Network Error : " + error.getLocalizedMessage());
                        dialogBuilder.setMessage(getString(R.string.error_msg));
                        dialogBuilder.setPositiveButtonText(getString(R.string.ok));
                        dialogBuilder.setNegativeButtonText(getString(R.string.cancel));
                        dialogBuilder.showCancelButton(true);

                        dialogBuilder.setPositiveButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                finishAffinity();
                            }
                        });

                        dialogBuilder.setNegativeButtonListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                loadTruckForQuotation();
                                dialogBuilder.dismissDialog();

                            }
                        });
                        dialogBuilder.show();
                    }
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressBar.setVisibility(View.GONE);

                JsonObject stringData;
                stringData = response.body();
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
                        JSONObject responseObject = apiRequestBuilder.decryptResponse(stringData);
                        if (responseObject.getBoolean("IsValid")) {
                            if (responseObject.getBoolean("IsAuthorisedUser")) {
                                // An empty or "null" value means no truck is linked yet, and the
                                // form is left as the user has it.
                                if (!responseObject.getString("TruckForLoadPostQuotation").isEmpty() && !responseObject.getString("TruckForLoadPostQuotation").equals("null")) {
                                    JSONObject truckForLoadpostQuotationObject = new JSONObject(responseObject.getString("TruckForLoadPostQuotation"));
                                    // The pre-fill order matters. The driver fields are set first,
                                    // then the plate parts, then the mobile. The plate setText
                                    // calls fire the watchers, and a complete plate queues
                                    // checkVehicleExists. Its answer arrives after this method
                                    // returns and, for a known vehicle, overwrites the name and
                                    // mobile set here.
                                    driverNameEdit.setText(truckForLoadpostQuotationObject.getString("ContactName"));
                                    // The plate is split by position: two characters for state,
                                    // two for district, and the rest for the serial. For example,
                                    // "MH12AB1234" becomes "MH", "12" and "AB1234". A value
                                    // shorter than four characters throws
                                    // StringIndexOutOfBoundsException, which the catch below
                                    // prints.
                                    String longVehicleNumber = truckForLoadpostQuotationObject.getString("VehicleNumber");
                                    // Setting the state while the district is still empty makes
                                    // the watcher hide the spinner sections. Only the last of the
                                    // three setText calls can trigger a lookup.
                                    vehicleStateEdit.setText(longVehicleNumber.substring(0, 2));
                                    vehicleDistrictEdit.setText(longVehicleNumber.substring(2, 4));
                                    vehicleNumberEdit.setText(longVehicleNumber.substring(4));
                                    driverMobileEdit.setText(truckForLoadpostQuotationObject.getString("ContactNumber"));
                                }

                            } else {
                                AppUtil.logoutUser(AddTruckDetailSpacial.this);
                                Toast.makeText(AddTruckDetailSpacial.this, responseObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        } else {
                            Toast.makeText(AddTruckDetailSpacial.this, responseObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // Same non-cancellable retry dialog pattern. Retry calls loadTruckForQuotation
                    // again, which re-fills the fields if the server returns a truck.
                    final Dialog dialog1 = new Dialog(AddTruckDetailSpacial.this);
                    dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog1.setContentView(R.layout.dialog_demo);
                    TextView dialogText = dialog1.findViewById(R.id.dialog_info);
                    TextView headerTitle = dialog1.findViewById(R.id.header);
                    headerTitle.setText(response.message() + " - " + response.code());
                    dialogText.setText(getString(R.string.error_msg));
                    Button ok = dialog1.findViewById(R.id.dialog_ok);
                    ok.setOnClickListener(v -> retry(dialog1, v));
                    Button cancel = dialog1.findViewById(R.id.dialog_cancel);
                    cancel.setOnClickListener(v -> closeOnCancel(v));
                    dialog1.setCanceledOnTouchOutside(false);
                    dialog1.setCancelable(false);
                    dialog1.show();
                }
            }

            private void retry(Dialog dialog, View v) {
                loadTruckForQuotation();
                dialog.dismiss();
            }

            private void closeOnCancel(View v) {
                finishAffinity();
            }
        });
    }
}
