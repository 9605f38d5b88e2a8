/*
 * Collects invoice details for one trip and posts them, together with ids carried in the launching
 * Intent, to the document-and-trip-report endpoint. onCreate binds the views and hides the weight
 * input and balance label when the POId extra is 0. It then starts loadBalanceQuantity, whose
 * reply sets balanceQuantity, the upper bound for the weight in both the focus-loss check and
 * validateAndSave. Submit runs validateAndSave, which calls saveTrip only when a visible weight
 * passes, and the invoice date comes from the static InvoiceDateFragment through the static
 * invoiceDate and invoiceDateText fields. Both network methods share one ProgressDialog and offer
 * a retry through the negative button of their error alerts.
 */
package in.EvriVio.FreightIndia.Activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;
import com.rengwuxian.materialedittext.MaterialEditText;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.StringUtils;

import android.widget.Toast;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class TripDetailActivity extends AppCompatActivity {

    static {
        // Runs once, when the class is first initialised; if the library cannot be found the JVM
        // raises UnsatisfiedLinkError and the activity class cannot be used at all.
        System.loadLibrary("native-lib");
    }

    /**
     * Created by whichever of saveTrip or loadBalanceQuantity runs first and then reused by both,
     * so one activity instance has at most one progress dialog.
     */
    ProgressDialog progressDialog;
    /**
     * Static so the static InvoiceDateFragment can write to it without a reference to the
     * activity; it points at the view of the most recently created instance.
     */
    public static EditText invoiceDate;
    /**
     * Holds the space-separated, month-first text that saveTrip sends as InvoiceDate. onCreate
     * clears it only on a fresh start, so it survives recreation, and it stays null until a date
     * is picked, in which case saveTrip passes null to the request builder.
     */
    public static String invoiceDateText;
    /**
     * This class only ever hides it, on each touch of the date field.
     */
    TextView invoiceDateError;
    MaterialEditText invoiceNumberEdit;
    MaterialEditText transporterNameEdit;
    MaterialEditText lrNumberEdit;
    MaterialEditText weightAsPerInvoiceEdit;
    ImageButton btnImage;
    Button submitButton;
    Button cancelButton;

    /**
     * Remaining quantity available to the user. It is set to totalQuantity minus
     * serverBalanceQuantity after loading.
     */
    int balanceQuantity = 0;
    /**
     * BalanceQuantity exactly as the server returns it; the amount the user may still enter is
     * derived from it in loadBalanceQuantity and is not read from here directly.
     */
    int serverBalanceQuantity = 0;
    int totalQuantity = 0;
    TextView balanceQuantityText;

    /**
     * Uses the framework fragment manager, matching android.app.DialogFragment; a new fragment
     * instance is created and shown on every call.
     */
    private void openDatePicker() {
        DialogFragment newFragment = new InvoiceDateFragment();
        newFragment.show(getFragmentManager(),"Date Picker");
    }

    /**
     * Checks only the weight field, and only while it is visible; invoice number, transporter and
     * LR number are sent as entered. The checks run in order and the first failing one sets the
     * error: blank or literal "null" text, then anything other than 1 to 9 digits, then a value
     * above balanceQuantity. With a balance of 70, "70" passes, "71" fails the last check, and
     * "-5" or "7.5" fail the digit check.
     */
    private void validateAndSave() {

        boolean cancel = false;
        View focusView = null;

        // Reset errors.
        weightAsPerInvoiceEdit.setError(null);

        // Check the weight as per invoice
        if(weightAsPerInvoiceEdit.getVisibility() == View.VISIBLE) {
            if (Objects.requireNonNull(weightAsPerInvoiceEdit.getText()).toString().trim().isEmpty() || weightAsPerInvoiceEdit.getText().toString().trim().equals("null")) {
                weightAsPerInvoiceEdit.setError(getString(R.string.please_provide_weight_as_per_invoice));
                focusView = weightAsPerInvoiceEdit;
                cancel = true;
            }
            else if (!weightAsPerInvoiceEdit.getText().toString().trim().matches("\\d{1,9}")) {
                weightAsPerInvoiceEdit.setError(getString(R.string.please_provide_weight_as_per_invoice));
                focusView = weightAsPerInvoiceEdit;
                cancel = true;
            }
            else if(Integer.parseInt(weightAsPerInvoiceEdit.getText().toString().trim()) > balanceQuantity) {
                weightAsPerInvoiceEdit.setError(getString(R.string.weight_could_not_be_greater_than_balance_quantity));
                focusView = weightAsPerInvoiceEdit;
                cancel = true;
            }
        }

        if (cancel) {
            // Every branch that sets cancel also sets focusView, so it is non-null here.
            focusView.requestFocus();
        } else {
            saveTrip();
        }
    }

    /**
     * Builds the invoice request from the form, the prefs values and four Intent extras, posts it
     * asynchronously and handles the reply in the callback. It is re-entered from the retry button
     * of each error alert, and each retry rebuilds the request from the current field values.
     */
    private void saveTrip()
    {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // Not cancelable, so the user cannot dismiss it while the request is in flight; it is
        // shown only when the activity is not finishing, because a dialog cannot attach to a
        // window that is going away.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!isFinishing()) {
            progressDialog.show();
        }

        // The login id and the stored last-login-time value go to the builder as its first two
        // arguments, the same pair that loadBalanceQuantity sends.
        String _email = AppUtil.prefs.getLoginId();
        String _password = AppUtil.prefs.getLastLoginTime();
        // Empty when the weight field is hidden for POId 0, because validateAndSave skipped it.
        String weightAsPerInvoice = Objects.requireNonNull(weightAsPerInvoiceEdit.getText()).toString().trim();
        // Each extra is read as a String and is null when the launching Intent did not put it.
        String loadPostId = getIntent().getStringExtra("LoadPostId");
        String poId = getIntent().getStringExtra("POId");
        String vehicleId = getIntent().getStringExtra("TruckId");
        String tripId = getIntent().getStringExtra("TripId");

        String InvoiceNumber = Objects.requireNonNull(invoiceNumberEdit.getText()).toString().trim();
        // Read from the static field rather than from the invoiceDate view, so the month-first
        // text is sent, not the day/month/year text shown on screen.
        String InvoiceDate = invoiceDateText;
        String TransporterName = Objects.requireNonNull(transporterNameEdit.getText()).toString().trim();
        String LrNumber = Objects.requireNonNull(lrNumberEdit.getText()).toString().trim();


        JsonObject obtainedObject = new ApiRequestBuilder().buildInvoiceRequest(_email, _password, weightAsPerInvoice, loadPostId, poId, vehicleId, tripId, InvoiceDate, InvoiceNumber, TransporterName, LrNumber);
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);

        // The Call is not stored anywhere, so nothing in this class cancels it when the user
        // leaves the screen.
        Call<JsonObject> apiCall = apiService.post(ConfigForAPIURL.addDocumentAndTripReport, obtainedObject);
        apiCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> resp) {

                // The isFinishing check avoids dismissing on an activity being torn down;
                // progressDialog is non-null here because saveTrip created it before enqueueing.
                if (!isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Retrofit leaves the body null for non-2xx replies, which is why it is decoded
                // only inside the 200 branch.
                JsonObject response = resp.body();
                if (resp.code() == 200) {

                    try {
                        // getBoolean and getString throw JSONException when a key is missing, and
                        // that exception lands in the catch below without any message to the user.
                        JSONObject obj = new ApiRequestBuilder().decryptResponse(response);
                        // Three nested flags decide the outcome: IsValid false shows Message as a
                        // long toast, IsAuthorisedUser false logs the user out, and IsSaved
                        // chooses between closing this screen and staying on it with the server's
                        // Message.
                        if (obj.getBoolean("IsValid")) {
                            if (obj.getBoolean("IsAuthorisedUser")) {
                                if (obj.getBoolean("IsSaved")) {

                                    Toast toastHelper = Toast.makeText(TripDetailActivity.this, obj.getString("Message"), Toast.LENGTH_SHORT);
                                    toastHelper.show();

                                    // Only a saved result closes the form; an unsaved one keeps
                                    // the entered values in place for another submit.
                                    finish();

                                } else {
                                    Toast toastHelper = Toast.makeText(TripDetailActivity.this, obj.getString("Message"), Toast.LENGTH_SHORT);
                                    toastHelper.show();
                                }
                            } else {
                                // finishAffinity then closes this activity and the activities
                                // below it in the task that share its affinity, so the user leaves
                                // the whole flow after logout.
                                AppUtil.logoutUser(TripDetailActivity.this);
                                Toast toastHelper = Toast.makeText(TripDetailActivity.this, obj.getString("Message"), Toast.LENGTH_SHORT);
                                toastHelper.show();
                                finishAffinity();
                            }
                        } else {
                            Toast toastHelper = Toast.makeText(TripDetailActivity.this, obj.getString("Message"), Toast.LENGTH_LONG);
                            toastHelper.show();
                        }
                    } catch (JSONException e) {
                        // The progress dialog has already been dismissed, so a malformed reply
                        // ends with no visible feedback.
                        e.printStackTrace();
                    }
                } else {
                    // Shown for any status other than 200, with the reason phrase and code as the
                    // title, for example "Not Found - 404".
                    AlertDialogBuilder alert = new AlertDialogBuilder(TripDetailActivity.this, 1);
                    alert.setTitleText(resp.message() + " - " + resp.code());
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveText(getString(R.string.ok));
                    alert.setNegativeText(getString(R.string.cancel));
                    alert.setShowCancel(true);

                    // The positive button, labelled with the OK text, leaves the task; the
                    // negative button, labelled with the Cancel text, retries the save.
                    alert.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                    alert.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    // saveTrip shows the progress dialog again and enqueues a new
                                    // call before this alert is dismissed.
                                    saveTrip();
                                    alert.dismissDialog();
                                }
                            });
                    alert.show();
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (t instanceof SocketTimeoutException) {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(TripDetailActivity.this, 1);
                    alert.setTitleText("Connection Timeout");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveText(getString(R.string.ok));
                    alert.setNegativeText(getString(R.string.cancel));
                    alert.setShowCancel(true);

                    alert.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                    alert.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    saveTrip();
                                    alert.dismissDialog();
                                }
                            });
                    alert.show();
                } else if (t instanceof NoConnectionError) {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(TripDetailActivity.this, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveText(getString(R.string.ok));
                    alert.setNegativeText(getString(R.string.cancel));
                    alert.setShowCancel(true);

                    alert.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                    alert.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    saveTrip();
                                    alert.dismissDialog();
                                }
                            });
                    alert.show();
                } else if (t instanceof IOException) {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(TripDetailActivity.this, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveText(getString(R.string.ok));
                    alert.setNegativeText(getString(R.string.cancel));
                    alert.setShowCancel(true);

                    alert.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                    alert.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    saveTrip();
                                    alert.dismissDialog();
                                }
                            });
                    alert.show();
                } else {
                    // A cancelled call is only logged to standard output and shows no dialog.
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        //Generic error handling
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        final AlertDialogBuilder alert = new AlertDialogBuilder(TripDetailActivity.this, 1);
                        // String concatenation turns a null localized message into the text "null"
                        // in this title.
                        alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveText(getString(R.string.ok));
                        alert.setNegativeText(getString(R.string.cancel));
                        alert.setShowCancel(true);

                        alert.setPositiveListener(
                                new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        finishAffinity();
                                    }
                                });
                        alert.setNegativeListener(
                                new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        saveTrip();
                                        alert.dismissDialog();
                                    }
                                });
                        alert.show();
                    }
                }
            }
        });
    }

    /**
     * Asks the quantity endpoint about the purchase order in the POId extra and derives
     * balanceQuantity from the reply. It runs at the end of onCreate even when POId is 0 and the
     * weight views are hidden, and again from the retry button of its error alerts. Until a reply
     * arrives, balanceQuantity is 0, so a submit made before then fails for any weight above 0.
     */
    private void loadBalanceQuantity()
    {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!isFinishing()) {
            progressDialog.show();
        }

        String _email = AppUtil.prefs.getLoginId();
        String _password = AppUtil.prefs.getLastLoginTime();
        String poId = getIntent().getStringExtra("POId");

        JsonObject obtainedObject = new ApiRequestBuilder().buildPurchaseOrderIdRequest(_email, _password, poId);
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);

        Call<JsonObject> apiCall = apiService.post(ConfigForAPIURL.quantity, obtainedObject);
        apiCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> resp) {

                if (!isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                JsonObject response = resp.body();
                if (resp.code() == 200) {

                    try {
                        JSONObject obj = new ApiRequestBuilder().decryptResponse(response);
                            if (obj.getBoolean("IsValid")) {
                                if (obj.getBoolean("IsAuthorisedUser")) {
                                    // Quantity arrives as a string holding a JSON object; empty
                                    // text or the literal "null" skips the update and leaves the
                                    // balance and its label unchanged.
                                    if (!StringUtils.isEmpty(obj.getString("Quantity")) && !obj.getString("Quantity").isEmpty() && !obj.getString("Quantity").equals("null")) {
                                        JSONObject jsonObject = new JSONObject(obj.getString("Quantity"));
                                        serverBalanceQuantity = jsonObject.getInt("BalanceQuantity");
                                        // getInt throws JSONException when a key is missing or not
                                        // numeric. A missing TotalQuantity therefore leaves
                                        // serverBalanceQuantity updated but balanceQuantity and
                                        // the label unchanged.
                                        totalQuantity = jsonObject.getInt("TotalQuantity");
                                        // For example, TotalQuantity 100 and BalanceQuantity 30
                                        // give 70, shown as "Balance Quantity : 70". A
                                        // BalanceQuantity above TotalQuantity gives a negative
                                        // value, and then no weight passes either check.
                                        balanceQuantity =  totalQuantity - serverBalanceQuantity;
                                        balanceQuantityText.setText("Balance Quantity : "+balanceQuantity);
                                    }
                                } else {
                                    AppUtil.logoutUser(TripDetailActivity.this);
                                    Toast toastHelper = Toast.makeText(TripDetailActivity.this, obj.getString("Message"), Toast.LENGTH_SHORT);
                                    toastHelper.show();
                                    finishAffinity();
                                }

                            } else {
                                Toast toastHelper = Toast.makeText(TripDetailActivity.this, obj.getString("Message"), Toast.LENGTH_LONG);
                                toastHelper.show();
                            }
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }
                    } else

                    {
                        AlertDialogBuilder alert = new AlertDialogBuilder(TripDetailActivity.this, 1);
                        alert.setTitleText(resp.message() + " - " + resp.code());
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveText(getString(R.string.ok));
                        alert.setNegativeText(getString(R.string.cancel));
                        alert.setShowCancel(true);

                        alert.setPositiveListener(
                                new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        finishAffinity();
                                    }
                                });
                        alert.setNegativeListener(
                                new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        // The retry reissues the same request; this alert is
                                        // dismissed after the new call has been enqueued.
                                        loadBalanceQuantity();
                                        alert.dismissDialog();
                                    }
                                });
                        alert.show();
                    }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (t instanceof SocketTimeoutException) {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(TripDetailActivity.this, 1);
                    alert.setTitleText("Connection Timeout");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveText(getString(R.string.ok));
                    alert.setNegativeText(getString(R.string.cancel));
                    alert.setShowCancel(true);

                    alert.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                    alert.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadBalanceQuantity();
                                    alert.dismissDialog();
                                }
                            });
                    alert.show();
                } else if (t instanceof NoConnectionError) {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(TripDetailActivity.this, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveText(getString(R.string.ok));
                    alert.setNegativeText(getString(R.string.cancel));
                    alert.setShowCancel(true);

                    alert.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                    alert.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadBalanceQuantity();
                                    alert.dismissDialog();
                                }
                            });
                    alert.show();
                } else if (t instanceof IOException) {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(TripDetailActivity.this, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setMessage(getString(R.string.error_msg));
                    alert.setPositiveText(getString(R.string.ok));
                    alert.setNegativeText(getString(R.string.cancel));
                    alert.setShowCancel(true);

                    alert.setPositiveListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    finishAffinity();
                                }
                            });
                    alert.setNegativeListener(
                            new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder dialog) {
                                    loadBalanceQuantity();
                                    alert.dismissDialog();
                                }
                            });
                    alert.show();
                } else {
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        //Generic error handling
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        final AlertDialogBuilder alert = new AlertDialogBuilder(TripDetailActivity.this, 1);
                        alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                        alert.setMessage(getString(R.string.error_msg));
                        alert.setPositiveText(getString(R.string.ok));
                        alert.setNegativeText(getString(R.string.cancel));
                        alert.setShowCancel(true);

                        alert.setPositiveListener(
                                new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        finishAffinity();
                                    }
                                });
                        alert.setNegativeListener(
                                new AlertDialogBuilder.DialogButtonListener() {
                                    @Override
                                    public void onClick(AlertDialogBuilder dialog) {
                                        loadBalanceQuantity();
                                        alert.dismissDialog();
                                    }
                                });
                        alert.show();
                    }
                }

            }
        });
    }

    /**
     * Runs when the weight field loses focus. A weight above the balance only shows an error and
     * leaves the balance alone. Otherwise the label shows the balance less the weight, for example
     * 70 minus 20 shows 50. The stored balance is not changed, so a second pass still shows 50.
     */
    private void onWeightFocusChanged(View view, boolean hasFocus) {
        // Acts only when focus leaves the field; gaining focus changes nothing.
        if (!hasFocus) {
            // Empty or non-numeric text is skipped here; the submit check reports it.
            if (Objects.requireNonNull(weightAsPerInvoiceEdit.getText()).toString().trim().matches("\\d{1,9}")) {
                if(  balanceQuantity - Integer.parseInt(weightAsPerInvoiceEdit.getText().toString().trim()) < 0) {
                    weightAsPerInvoiceEdit.setError(getString(R.string.weight_could_not_be_greater_than_balance_quantity));
                    // The red error colour is set only on this path; validateAndSave sets the
                    // error text without touching the colour.
                    weightAsPerInvoiceEdit.setErrorColor(Color.parseColor("#CC0000"));
                }
                else {
                    balanceQuantityText.setText("Balance Quantity : "+(balanceQuantity - Integer.parseInt(weightAsPerInvoiceEdit.getText().toString().trim())));
                }
            }
        }
    }

    /**
     * Attached to the invoiceDate field in onCreate. Every touch event hides the date error, but
     * only ACTION_UP opens the picker, so one tap opens one picker. Returning false leaves the
     * event unconsumed, so the EditText's own touch handling still runs.
     */
    private boolean onWeightTouch(View view, MotionEvent motionEvent) {
        invoiceDateError.setVisibility(View.GONE);

        if(motionEvent.getAction() ==  MotionEvent.ACTION_UP)
            openDatePicker();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so the layout is inflated after the locale step has run.
        AppUtil.setLocale(TripDetailActivity.this);
        setContentView(R.layout.trip_detail_layout);

        btnImage = (ImageButton) findViewById(R.id.btnImage);
        btnImage.setOnClickListener(v -> {
            finish();
        });

        invoiceDate = findViewById(R.id.invoice_date);
        // A non-null savedInstanceState means the activity is being recreated, for example after
        // rotation, so the previously picked date text is kept.
        if (savedInstanceState == null) {
            invoiceDateText = null;
        }
        invoiceDateError = findViewById(R.id.invoice_date_error);
        invoiceNumberEdit = (MaterialEditText) findViewById(R.id.invoice_number_edit);
        transporterNameEdit = (MaterialEditText) findViewById(R.id.transporter_name_edit);
        weightAsPerInvoiceEdit = (MaterialEditText) findViewById(R.id.weightAsPerInvoice);
        balanceQuantityText = (TextView) findViewById(R.id.balanceQuantityTxt);

        weightAsPerInvoiceEdit.setOnFocusChangeListener((view, hasFocus) -> {
            onWeightFocusChanged(view, hasFocus);
        });

        String poId = getIntent().getStringExtra("POId");
        // A missing POId extra throws NullPointerException here, and a non-numeric one makes the
        // parseInt below throw NumberFormatException, so the screen cannot open without a numeric
        // POId.
        Objects.requireNonNull(poId);

        // POId 0 removes the weight and balance views; validateAndSave then skips the weight
        // checks and saveTrip sends an empty weight.
        if(Integer.parseInt(poId) == 0) {

            weightAsPerInvoiceEdit.setVisibility(View.GONE);
            balanceQuantityText.setVisibility(View.GONE);
        }

        lrNumberEdit = (MaterialEditText) findViewById(R.id.lr_number_edit);
        submitButton = (Button) findViewById(R.id.btn_Submit);
        cancelButton = (Button) findViewById(R.id.btn_Cancel);

        cancelButton.setOnClickListener(v -> {
            finish();
        });

        submitButton.setOnClickListener(v -> {
            validateAndSave();
        });

        invoiceDate.setOnTouchListener((view, motionEvent) -> {
            return onWeightTouch(view, motionEvent);
        });


        loadBalanceQuantity();
    }


    /**
     * Must be public and static so the framework can recreate it through its no-argument
     * constructor; it reaches the form only through the activity's static fields.
     */
    public static class InvoiceDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The picker opens on today's date in the device's default time zone.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // This fragment is passed as the listener, so onDateSet runs when the user confirms a
            // date.
            return new DatePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(0);

            calendar.set(year, (month+1), day, 0, 0, 0);
            // The request keeps the month-first form; the field shows day/month/year.
            invoiceDate.setText((month+1) + " " + day + " " + year);
            // Read before the next line overwrites the field; this order is what puts the
            // month-first form into invoiceDateText.
            invoiceDateText = invoiceDate.getText().toString();
            invoiceDate.setText(day + "/" + (month+1) + "/" + year);

        }
    }
}
