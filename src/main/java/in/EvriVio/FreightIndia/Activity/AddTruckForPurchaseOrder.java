/*
 * Collects a truck's details against a purchase order and posts them to the server in one request:
 * a three-part vehicle number, driver name and mobile, invoice weight, invoice number and date,
 * transporter, LR number, and photos for five slots. On start it loads the weight list. Once all
 * three vehicle fields are well formed, a lookup either prefills the driver or reveals the weight
 * and truck-type pickers, and the truck-type list is fetched for the chosen weight and the
 * intent's material id. Photos from the camera or gallery are compressed and stored as Base64 in
 * whichever slot's pending flag is set, so that flag must be set before the image flow starts.
 * Every request shares one progress dialog, reads IsValid and IsAuthorisedUser from the decrypted
 * response, and offers a retry dialog on failure.
 */
package in.EvriVio.FreightIndia.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.session.PrefsManager;

import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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

import compress.CompressListener;
import compress.ImageCompressor;

import util.FileUtil;

/**
 * Reads the intent extras BalanceQuantity, MaterialId and POId, each defaulting to 0 when absent.
 * Most mutable state lives in fields shared between the text watchers, the spinner listeners, the
 * four network calls and the image pipeline, all of which run on the main thread.
 */
public class AddTruckForPurchaseOrder extends Activity {

    /**
     * First of three vehicle-number fields. The text watchers accept two letters or spaces here,
     * and the submit check accepts two letters only. fetchDriverByVehicle joins all three parts
     * with no separator.
     */
    MaterialEditText vehiclePart1Edit;

    /**
     * Middle vehicle-number part: exactly two letters or digits, for example 12 or AB.
     */
    MaterialEditText vehiclePart2Edit;

    /**
     * Last vehicle-number part: up to two letters followed by exactly four digits, so AB1234,
     * A1234 and 1234 all pass, while AB123 and ABC1234 do not.
     */
    MaterialEditText vehiclePart3Edit;

    /**
     * Filled by populateTruckTypeSpinner. Its adapter is set to null whenever the weight
     * placeholder is chosen.
     */
    Spinner truckTypeSpinner;

    /**
     * Filled by populateWeightSpinner after loadWeights succeeds. Position 0 is always the
     * placeholder entry with id "0".
     */
    Spinner weightSpinner;

    MaterialEditText driverNameEdit;

    MaterialEditText driverNumberEdit;

    Button saveButton;

    Button cancelButton;

    /**
     * Hidden unless the vehicle lookup reports an unknown vehicle (IsExist false). Together with
     * truckTypeLayout, it shows whether the weight and truck-type pickers take part in validation.
     */
    LinearLayout weightLayout;

    LinearLayout truckTypeLayout;

    /**
     * Shown by validateAndSubmit when a weight is required but not chosen, and hidden again by any
     * selection in the weight spinner.
     */
    TextView weightErrorView;
    TextView truckTypeErrorView;

    ImageButton backButton;

    /**
     * Created lazily by whichever request runs first, then reused by loadWeights, loadTruckTypes,
     * fetchDriverByVehicle and submitTruckDetails. Because it is not cancelable, each callback
     * must dismiss it, or the screen stays blocked.
     */
    ProgressDialog progressDialog;

    /**
     * Weight typed by the user, compared against balanceQuantity both when the field loses focus
     * and on submit.
     */
    MaterialEditText weightAsPerInvoiceEdit;
    /**
     * Input file for ImageCompressor. onActivityResult sets it before calling handleCapturedImage,
     * which reads it without a null check.
     */
    private File cameraFile;
    /**
     * Holds the compressor's output file for the image currently being processed. It is
     * overwritten by each new image.
     */
    private File pickedFile;
    /**
     * Used only on devices below API 23. launchCamera stores the capture target here so that
     * onActivityResult can resolve it back to a File.
     */
    Uri cameraImageUri;

    /**
     * Static so that the static InvoiceDateFragment can write to it without holding the activity.
     * It refers to the view from the most recent onCreate.
     */
    public static EditText invoiceDateEdit;

    TextView invoiceDateError;

    MaterialEditText invoiceNumberEdit;

    MaterialEditText transporterNameEdit;

    MaterialEditText lrNumberEdit;

    // photo fields
    ImageView addPhotoImage;

    ImageView weightSlipImage;

    ImageView invoiceImage;

    ImageView addLrGrImage;

    LinearLayout lrGrContainer;

    ImageView addPodImage;

    LinearLayout podContainer;

    /**
     * Upper bound for the invoice weight. With the default of 0, any weight above 0 is rejected on
     * submit.
     */
    int balanceQuantity = 0;
    /**
     * Sent with selectedWeightId when truck types are requested, so the truck-type list depends on
     * both the material and the weight.
     */
    int materialId = 0;
    /**
     * Assigned from the intent in onCreate. submitTruckDetails reads the extra again into a local
     * variable rather than using this field.
     */
    int poId = 0;
    /**
     * True only after a lookup reports an unknown vehicle. It is reset to false whenever any
     * vehicle field changes, and also when a lookup finds the vehicle. While it is true,
     * validateAndSubmit requires a weight and a truck type.
     */
    boolean showDriverDetails = false;
    /**
     * Set by InvoiceDateFragment.onDateSet, and cleared when the screen starts afresh (not on a recreate), in the space-separated "month day year" form
     * rather than the displayed day/month/year form. This is the value submitted as the invoice
     * date.
     */
    public static String invoiceDateText;

    /**
     * Parallel to weightIds: the entry at index i in each list describes the same spinner row.
     * Both lists are replaced together in loadWeights.
     */
    ArrayList<String> weightNames = new ArrayList<>();
    ArrayList<String> weightIds = new ArrayList<>();
    /**
     * Parallel to truckTypeIds in the same way, rebuilt on each successful loadTruckTypes
     * response.
     */
    ArrayList<String> truckTypeNames = new ArrayList<>();
    ArrayList<String> truckTypeIds = new ArrayList<>();
    /**
     * Id parsed from weightIds at the selected position. A value of 0 means the placeholder is
     * chosen, which validation treats as no selection.
     */
    int selectedWeightId = 0;
    int selectedTruckTypeId = 0;

    // photo variables
    boolean isDriverImagePending = false;
    /**
     * Base64 of the compressed driver photo. It stays empty until a driver photo is processed and
     * is sent as DriverImage even when empty. The pending flag above it tells handleCapturedImage
     * that the next image belongs to this slot.
     */
    String driverImageBase64 = "";

    /**
     * Each pending flag is set by a photo dialog before the camera or gallery opens and is cleared
     * by handleCapturedImage once the image is stored, or by the dialog's cancel option.
     */
    boolean isWeightSlipImagePending = false;
    String weightSlipImageBase64 = "";

    boolean isInvoiceImagePending = false;
    String invoiceImageBase64 = "";

    boolean isLrGrImagePending = false;
    String lrGrImageBase64 = "";
    /**
     * Counts LR/GR photos for the limit of five checked in the add-photo listener. Each entry is
     * the same string that is appended to lrGrImageArray.
     */
    ArrayList<String> lrGrImages = new ArrayList<>();

    /**
     * Reassigned for every LR/GR thumbnail added. It holds the size and margins given to the
     * newest ImageView.
     */
    LinearLayout.LayoutParams lrGrParams;

    /**
     * JSON array of Base64 strings, sent as FileByteArrayLRGR. Entries are only appended, in
     * capture order.
     */
    JsonArray lrGrImageArray = new JsonArray();

    boolean isPodImagePending = false;
    String podImageBase64 = "";
    /**
     * Counts POD photos for the five-photo limit, mirroring lrGrImages.
     */
    ArrayList<String> podImages = new ArrayList<>();
    /**
     * Sent as FileByteArrayPOD, appended in capture order alongside podImages.
     */
    JsonArray podImageArray = new JsonArray();
    LinearLayout.LayoutParams podParams;

    static {
        // Runs once when the class is first initialised. If the library cannot be found, the class
        // fails to initialise and the screen never opens.
        System.loadLibrary("native-lib");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so whatever it changes for this activity is already in place
        // when the layout is inflated.
        AppUtil.setLocale(AddTruckForPurchaseOrder.this);
        setContentView(R.layout.add_truck_for_purchase_order);

        // initialization of Prefs
        if (AppUtil.prefs == null) {
            // Every request method reads the login id and token from AppUtil.prefs, so it is
            // created here if no earlier screen has done so.
            AppUtil.prefs = new PrefsManager(AddTruckForPurchaseOrder.this);
        }

        backButton = (ImageButton)findViewById(R.id.btnImage);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        weightAsPerInvoiceEdit = (MaterialEditText) findViewById(R.id.weightAsPerInvoice);
        // Read before the focus listener below can fire, because the listener compares against it.
        balanceQuantity = getIntent().getIntExtra("BalanceQuantity", 0);

        weightAsPerInvoiceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                if (!b) {

                    // The nine-digit cap keeps parseInt below from overflowing: the largest
                    // accepted value, 999,999,999, is under Integer.MAX_VALUE.
                    if (!weightAsPerInvoiceEdit.getText().toString().trim().matches("\\d{1,9}")) {
                        return;
                    }

                    // Same limit as the submit check, shown early when the field loses focus. With
                    // a balance of 20 and an input of 25, the result is -5, so the error appears.
                    // Empty or non-numeric input is skipped here; the submit check reports it.
                    int balance = balanceQuantity - Integer.parseInt(weightAsPerInvoiceEdit.getText().toString().trim());
                    if (balance < 0) {
                        weightAsPerInvoiceEdit.setError(getString(R.string.weight_could_not_be_greater_than_balance_quantity));
                        weightAsPerInvoiceEdit.setErrorColor(Color.parseColor("#CC0000"));
                    }
                }
            }
        });

        // getting material id from the intent
        materialId = getIntent().getIntExtra("MaterialId", 0);

        // Started before the spinners are looked up further down. Its response is delivered
        // through the enqueued callback after onCreate returns, by which time weightSpinner has
        // been assigned.
        loadWeights();

        driverNameEdit = (MaterialEditText) findViewById(R.id.Driver);
        driverNumberEdit = (MaterialEditText) findViewById(R.id.driverNumner);
        // Default 0 when the caller omits the extra.
        poId = getIntent().getIntExtra("POId", 0);
        weightLayout = (LinearLayout) findViewById(R.id.weightLL);
        truckTypeLayout = (LinearLayout) findViewById(R.id.truckTypeLL);

        vehiclePart1Edit = (MaterialEditText) findViewById(R.id.v1);
        vehiclePart2Edit = (MaterialEditText) findViewById(R.id.v2);
        vehiclePart3Edit = (MaterialEditText) findViewById(R.id.v3);

        vehiclePart1Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The lookup fires only when all three parts are complete. For example, MH / 12 /
                // AB1234 matches and calls fetchDriverByVehicle, while typing a fifth digit into
                // the last part breaks the match and hides both pickers. The lookup fires again on
                // every edit that keeps the parts valid.
                if (vehiclePart1Edit.getText().toString().matches("[a-zA-Z ]{2,2}") && vehiclePart2Edit.getText().toString().matches("^[a-zA-Z0-9]{2,2}") && vehiclePart3Edit.getText().toString().matches("^[A-Za-z]{0,2}[0-9]{4,4}")) {

                    // Cleared before the lookup so that submit does not demand weight and truck
                    // type on the strength of an earlier answer while the new request is in
                    // flight.
                    showDriverDetails = false;
                    fetchDriverByVehicle();
                } else {
                    showDriverDetails = false;
                    // Hiding the pickers here does not reset selectedWeightId or
                    // selectedTruckTypeId; they keep their last values.
                    weightLayout.setVisibility(View.GONE);
                    truckTypeLayout.setVisibility(View.GONE);
                }
            }
        });

        vehiclePart2Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Same test as the first watcher ({2} and {2,2} match the same strings), so an
                // edit in any of the three fields re-evaluates the whole number.
                if (vehiclePart1Edit.getText().toString().matches("[a-zA-Z ]{2}") && vehiclePart2Edit.getText().toString().matches("^[a-zA-Z0-9]{2}") && vehiclePart3Edit.getText().toString().matches("^[A-Za-z]{0,2}[0-9]{4}")) {

                    showDriverDetails = false;
                    fetchDriverByVehicle();
                } else {
                    showDriverDetails = false;
                    weightLayout.setVisibility(View.GONE);
                    truckTypeLayout.setVisibility(View.GONE);
                }
            }
        });

        vehiclePart3Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Third copy of the check. All three watchers need identical patterns for a change
                // in any part to produce the same decision.
                if (vehiclePart1Edit.getText().toString().matches("[a-zA-Z ]{2}") && vehiclePart2Edit.getText().toString().matches("^[a-zA-Z0-9]{2}") && vehiclePart3Edit.getText().toString().matches("^[A-Za-z]{0,2}[0-9]{4}")) {

                    showDriverDetails = false;
                    fetchDriverByVehicle();
                } else {
                    showDriverDetails = false;
                    weightLayout.setVisibility(View.GONE);
                    truckTypeLayout.setVisibility(View.GONE);
                }
            }
        });

        weightSpinner = (Spinner) findViewById(R.id.weightSpinner);
        truckTypeSpinner = (Spinner) findViewById(R.id.truckTypeSpinner);

        weightErrorView = (TextView) findViewById(R.id.weightError);
        truckTypeErrorView = (TextView) findViewById(R.id.truckTypeError);

        weightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                weightErrorView.setVisibility(View.GONE);

                // Position i indexes weightIds directly, which relies on the spinner's adapter
                // being built from weightNames in the same order.
                selectedWeightId = Integer.parseInt(weightIds.get(i));

                // A real weight starts a truck-type request. The placeholder (id 0) removes the
                // truck-type adapter so that no stale list stays on screen.
                if (selectedWeightId != 0) {
                    loadTruckTypes();
                } else {
                    truckTypeSpinner.setAdapter(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        truckTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                truckTypeErrorView.setVisibility(View.GONE);

                // Position 0 yields 0, which validateAndSubmit treats as no truck type chosen.
                selectedTruckTypeId = Integer.parseInt(truckTypeIds.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        saveButton = (Button) findViewById(R.id.truckDetailsSave);
        cancelButton = (Button) findViewById(R.id.truckDetailsCancel);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing is sent from here directly; submitTruckDetails is reached only if every
                // check passes.
                validateAndSubmit();
            }
        });

        invoiceDateEdit = (EditText) findViewById(R.id.invoice_date);
        if (savedInstanceState == null) invoiceDateText = null;
        invoiceDateError = (TextView) findViewById(R.id.invoice_date_error);
        invoiceNumberEdit = (MaterialEditText) findViewById(R.id.invoice_number_edit);
        transporterNameEdit = (MaterialEditText) findViewById(R.id.transporter_name_edit);
        lrNumberEdit = (MaterialEditText) findViewById(R.id.lr_number_edit);

        invoiceDateEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                invoiceDateError.setVisibility(View.GONE);
                // A tap delivers both ACTION_DOWN and ACTION_UP, so opening the picker on
                // ACTION_UP alone shows it once per tap.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    showInvoiceDatePicker();
                }

                // Returning false leaves the event to the EditText itself, so its normal touch
                // handling still runs.
                return false;
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        // Driver Photo
        addPhotoImage = (ImageView) findViewById(R.id.addPhoto);
        addPhotoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDriverPhotoDialog();
            }
        });

        // Weight Slip Photo
        weightSlipImage = (ImageView) findViewById(R.id.weight_slip_image);
        weightSlipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInvoicePhotoDialog();
            }
        });

        // Invoice Slip Photo
        invoiceImage = (ImageView) findViewById(R.id.invoice_image);
        invoiceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWeightSlipPhotoDialog();
            }
        });

        // LR / GR
        addLrGrImage = (ImageView) findViewById(R.id.addLR_GR);
        lrGrContainer = (LinearLayout) findViewById(R.id.LR_GR_container);

        addLrGrImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Closes the soft keyboard before the photo options dialog appears.
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

                // The list size equals the number of LR/GR photos stored, so after five photos the
                // sixth tap shows the toast and opens no dialog.
                if (lrGrImages.size() >= 5) {
                    Toast.makeText(AddTruckForPurchaseOrder.this, getString(R.string.you_can_not_add_more_than_five_lr_gr_image), Toast.LENGTH_SHORT).show();
                    return;
                }

                showLrGrPhotoDialog();
            }
        });

        // POD
        addPodImage = (ImageView) findViewById(R.id.addPOD);
        podContainer = (LinearLayout) findViewById(R.id.POD_Container);

        addPodImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

                // Same five-photo limit as LR/GR, counted with podImages.
                if (podImages.size() >= 5) {
                    Toast.makeText(AddTruckForPurchaseOrder.this, getString(R.string.you_can_not_add_more_then_five_pod), Toast.LENGTH_SHORT).show();
                    return;
                }

                showPodPhotoDialog();
            }
        });
    }

    /**
     * Date picker hosted as a platform DialogFragment. Being static, it reaches the screen only
     * through the static invoiceDateEdit and invoiceDateText fields.
     */
    public static class InvoiceDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the current date as the default date in the picker
            final Calendar calendar = Calendar.getInstance();

            // The picker opens on today's date rather than on any date picked earlier.
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), 5, this, year, month, day);
        }

        /**
         * DatePicker months are zero-based, hence the month + 1 when the text is built. Picking
         * day 5 of the third month gives month 2, so the field briefly holds "3 5 <year>" and then
         * shows "5/3/<year>".
         */
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

            Calendar calendar = Calendar.getInstance();

            calendar.setTimeInMillis(0);
            calendar.set(year, month + 1, dayOfMonth, 0, 0, 0);

            Date date = calendar.getTime();
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);
            String fDate = dateFormat.format(date);

            // updating invoice text field with the selected date value
            invoiceDateEdit.setText((month + 1) + " " + dayOfMonth + " " + year);

            // Must run between the two setText calls: it captures the month-day-year text before
            // the field is overwritten with the day/month/year display form.
            invoiceDateText = invoiceDateEdit.getText().toString();

            // converting to display format
            invoiceDateEdit.setText(dayOfMonth + "/" + (month + 1) + "/" + year);
        }
    }

    /**
     * Uses getFragmentManager because InvoiceDateFragment extends the platform DialogFragment, not
     * the AndroidX one.
     */
    private void showInvoiceDatePicker() {
        DialogFragment newFragment = new AddTruckForPurchaseOrder.InvoiceDateFragment();
        newFragment.show(getFragmentManager(), "Date Picker");
    }

    /**
     * Runs every check before deciding, so all invalid fields show their errors at once. Because
     * focusView is overwritten by each failure, focus lands on the last failing check in the order
     * spinners, mobile, name, vehicle parts 3, 2, 1, then weight.
     */
    private void validateAndSubmit() {

        // Errors from the previous attempt are cleared first, so only fields that fail this time
        // show a message.
        vehiclePart1Edit.setError(null);
        vehiclePart2Edit.setError(null);
        vehiclePart3Edit.setError(null);
        driverNameEdit.setError(null);
        driverNumberEdit.setError(null);
        weightAsPerInvoiceEdit.setError(null);

        boolean cancel = false;
        View focusView = null;

        // check for weight and truck type
        if (showDriverDetails) {

            // Either the placeholder position or an id of 0 counts as missing. These checks apply
            // only while showDriverDetails is true, that is, for a vehicle the lookup did not
            // find.
            if(weightSpinner.getSelectedItemPosition() == 0 || selectedWeightId == 0){
                cancel = true;
                focusView = weightSpinner;
                weightErrorView.setVisibility(View.VISIBLE);
                weightErrorView.setText(getString(R.string.provide_weight));
            }

            if(truckTypeSpinner.getSelectedItemPosition() == 0 || selectedTruckTypeId == 0){
                cancel = true;
                focusView = truckTypeSpinner;
                truckTypeErrorView.setVisibility(View.VISIBLE);
                truckTypeErrorView.setText(getString(R.string.provide_truck_type));
            }
        }

        // check for mobile number
        if (TextUtils.isEmpty(driverNumberEdit.getText().toString().trim())) {
            // Empty input is reported first. Otherwise the trimmed number must be exactly ten
            // digits starting with 6 to 9: 9876543210 passes and 5876543210 fails, because matches
            // requires the whole string to fit.
            driverNumberEdit.setError(getString(R.string.please_provide_driver_mobile_number));
            focusView = driverNumberEdit;
            cancel = true;
        } else if (!driverNumberEdit.getText().toString().trim().matches("^[6-9][0-9]{9}")) {
            driverNumberEdit.setError(getString(R.string.please_enter_valid_mobile_number));
            focusView = driverNumberEdit;
            cancel = true;
        }

        // check for driver name
        if (TextUtils.isEmpty(driverNameEdit.getText().toString().trim())) {
            // After trimming, the name must be 2 to 20 characters of letters, apostrophes, full
            // stops or whitespace, so "A. D'Souza" passes and "R2" fails.
            driverNameEdit.setError(getString(R.string.please_provide_driver_name));
            focusView = driverNameEdit;
            cancel = true;
        } else if (!driverNameEdit.getText().toString().trim().matches("^[a-zA-Z'.\\s]{2,20}")) {
            driverNameEdit.setError(getString(R.string.driver_name_must_have_alphabets_only));
            focusView = driverNameEdit;
            cancel = true;
        }

        // check for vehicle details
        if (TextUtils.isEmpty(vehiclePart3Edit.getText().toString().trim())) {
            // Required first, then the same up-to-two-letters-plus-four-digits pattern the text
            // watchers use.
            vehiclePart3Edit.setError(getString(R.string.required));
            focusView = vehiclePart3Edit;
            cancel = true;
        } else if (!vehiclePart3Edit.getText().toString().trim().matches("^[A-Za-z]{0,2}[0-9]{4}")) {
            vehiclePart3Edit.setError(getString(R.string.invalid));
            focusView = vehiclePart3Edit;
            cancel = true;
        }

        // check for vehicle details
        if (TextUtils.isEmpty(vehiclePart2Edit.getText().toString().trim())) {
            // Exactly two letters or digits after trimming.
            vehiclePart2Edit.setError(getString(R.string.required));
            focusView = vehiclePart2Edit;
            cancel = true;
        } else if (!vehiclePart2Edit.getText().toString().trim().matches("^[a-zA-Z0-9]{2}")) {
            vehiclePart2Edit.setError(getString(R.string.invalid));
            focusView = vehiclePart2Edit;
            cancel = true;
        }

        // check for vehicle details
        if (TextUtils.isEmpty(vehiclePart1Edit.getText().toString().trim())) {
            // The emptiness test trims, but the pattern below is applied to the raw text, so "MH "
            // with a trailing space is reported as invalid.
            vehiclePart1Edit.setError(getString(R.string.required));
            focusView = vehiclePart1Edit;
            cancel = true;
        } else if (!vehiclePart1Edit.getText().toString().matches("[a-zA-Z]{2}")) {
            vehiclePart1Edit.setError(getString(R.string.invalid));
            focusView = vehiclePart1Edit;
            cancel = true;
        }

        // The literal text "null" is treated as empty. Next, the nine-digit pattern keeps parseInt
        // in range. Finally, the value must not exceed balanceQuantity: with a balance of 20, an
        // input of 20 passes and 25 fails.
        if (TextUtils.isEmpty(weightAsPerInvoiceEdit.getText().toString().trim()) || weightAsPerInvoiceEdit.getText().toString().trim().equals("null")) {
            weightAsPerInvoiceEdit.setError(getString(R.string.please_provide_weight_as_per_invoice));
            focusView = weightAsPerInvoiceEdit;
            cancel = true;
        } else if (!weightAsPerInvoiceEdit.getText().toString().trim().matches("\\d{1,9}")) {
            weightAsPerInvoiceEdit.setError(getString(R.string.please_provide_weight_as_per_invoice));
            focusView = weightAsPerInvoiceEdit;
            cancel = true;
        } else if (Integer.parseInt(weightAsPerInvoiceEdit.getText().toString().trim()) > balanceQuantity) {
            weightAsPerInvoiceEdit.setError(getString(R.string.weight_could_not_be_greater_than_balance_quantity));
            focusView = weightAsPerInvoiceEdit;
            cancel = true;
        }

        // focusView is non-null here whenever cancel is true, because every branch that sets
        // cancel also sets focusView.
        if (cancel) {
            focusView.requestFocus();
        } else {
            submitTruckDetails();
        }
    }

    /**
     * Fetches the weight list and fills the weight spinner. Every failure path offers a retry that
     * calls this method again.
     */
    private void loadWeights() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(AddTruckForPurchaseOrder.this);
        }

        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));

        // Skips showing the dialog once the activity is finishing, because a dialog needs a live
        // activity window.
        if (!AddTruckForPurchaseOrder.this.isFinishing())
            progressDialog.show();

        String userid = AppUtil.prefs.getLoginId();
        // The value returned by getLastLoginTime is sent as the token argument of the request.
        String accessToken = AppUtil.prefs.getLastLoginTime();

        JsonObject request = new ApiRequestBuilder().buildLoadTypeUpdateRequest(userid, accessToken, false);

        ApiService apiService = ApiClient.getInstance().createService(ApiService.class);

        Call<JsonObject> apiCall = apiService.call(ConfigForAPIURL.weights, request);

        // Asynchronous: onCreate continues at once, and either onFailure or onResponse runs later.
        apiCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                // The progress dialog is dismissed before any branch, so a retry can show it
                // again.
                if (!AddTruckForPurchaseOrder.this.isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();

                // SocketTimeoutException is a subclass of IOException, so it has to be tested
                // before the IOException branch below or the timeout title would never appear.
                if (t instanceof SocketTimeoutException) {

                    final AlertDialogBuilder builder = new AlertDialogBuilder(AddTruckForPurchaseOrder.this, 1);

                    // Setting Dialog Title
                    builder.setTitleText("Connection Timeout");
                    // Setting Dialog Message
                    builder.setContentText(getString(R.string.error_msg));

                    builder.setConfirmText(getString(R.string.ok));

                    builder.setCancelText(getString(R.string.cancel));

                    builder.showCancelButton(true);

                    // Cancel calls finishAffinity, which closes this activity and the activities
                    // beneath it in the task that share its affinity, not just this screen.
                    builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            finishAffinity();
                        }
                    });

                    builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            // Retry issues a fresh request with the same parameters before closing
                            // this dialog.
                            loadWeights();

                            builder.dismissDialog();
                        }
                    });

                    builder.show();

                } else if (t instanceof NoConnectionError) {

                    final AlertDialogBuilder builder = new AlertDialogBuilder(AddTruckForPurchaseOrder.this, 1);

                    // Setting Dialog Title
                    builder.setTitleText("Check your internet connection");
                    // Setting Dialog Message
                    builder.setContentText(getString(R.string.internet_error_msg));

                    builder.setConfirmText(getString(R.string.ok));

                    builder.setCancelText(getString(R.string.cancel));

                    builder.showCancelButton(true);

                    builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            finishAffinity();
                        }
                    });

                    builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            loadWeights();

                            builder.dismissDialog();
                        }
                    });

                    builder.show();

                } else if (t instanceof IOException) {

                    // Catches I/O failures that are neither timeouts nor NoConnectionError. The
                    // dialog text is the same as the no-connection case.
                    final AlertDialogBuilder builder = new AlertDialogBuilder(AddTruckForPurchaseOrder.this, 1);

                    // Setting Dialog Title
                    builder.setTitleText("Check your internet connection");
                    // Setting Dialog Message
                    builder.setContentText(getString(R.string.internet_error_msg));

                    builder.setConfirmText(getString(R.string.ok));

                    builder.setCancelText(getString(R.string.cancel));

                    builder.showCancelButton(true);

                    builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            finishAffinity();
                        }
                    });

                    builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            loadWeights();

                            builder.dismissDialog();
                        }
                    });

                    builder.show();

                } else if (call.isCanceled()) {

                    // Only logged: no dialog appears, and the progress dialog was already
                    // dismissed above.
                    System.out.println("Call was cancelled forcefully");

                } else {

                    // Catch-all for any other throwable. Its localized message is placed in the
                    // dialog title.
                    System.out.println("Network Error :: " + t.getLocalizedMessage());

                    final AlertDialogBuilder builder = new AlertDialogBuilder(AddTruckForPurchaseOrder.this, 1);

                    // Setting Dialog Title
                    builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                    // Setting Dialog Message
                    builder.setContentText(getString(R.string.error_msg));

                    builder.setConfirmText(getString(R.string.ok));

                    builder.setCancelText(getString(R.string.cancel));

                    builder.showCancelButton(true);

                    builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            finishAffinity();
                        }
                    });

                    builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            loadWeights();

                            builder.dismissDialog();
                        }
                    });

                    builder.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (!AddTruckForPurchaseOrder.this.isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();

                // Only read inside the 200 branch, where decryptResponse turns it into the
                // JSONObject checked below.
                JsonObject result = response.body();
                int serverCode = response.code();

                if (serverCode == 200) {

                    try {

                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(result);

                        // IsValid false shows the server's Message and leaves the screen as it is.
                        // A missing key throws JSONException, which is caught below.
                        if (jsonObject.getBoolean("IsValid")) {

                            if (jsonObject.getBoolean("IsAuthorisedUser")) {

                                // Weights arrives as a string holding a JSON array, so it is
                                // parsed a second time here.
                                JSONArray weights = new JSONArray((jsonObject.getString("Weights")));
                                JSONObject weight;

                                // Fresh lists replace the previous ones rather than being appended
                                // to, so a retry does not duplicate entries. Index 0 is the
                                // placeholder with id "0".
                                weightNames = new ArrayList<>();
                                weightIds = new ArrayList<>();

                                // adding default value
                                weightNames.add(getString(R.string.select_weight));
                                weightIds.add("0");

                                // Name and id are added in the same iteration, which keeps the two
                                // lists parallel for the selection listener.
                                for (int index = 0; index < weights.length(); index++) {
                                    weight = weights.getJSONObject(index);

                                    weightNames.add(weight.getString("Name"));
                                    weightIds.add(weight.getString("Id"));
                                }

                                populateWeightSpinner();

                            } else {

                                // IsAuthorisedUser false logs the user out, shows the server
                                // message and closes this activity and the ones beneath it in the
                                // task that share its affinity.
                                AppUtil.logoutUser(AddTruckForPurchaseOrder.this);

                                Toast.makeText(AddTruckForPurchaseOrder.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();

                                finishAffinity();
                            }
                        } else {
                            Toast.makeText(AddTruckForPurchaseOrder.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        // A malformed response is only logged. The spinner keeps its previous
                        // contents and no retry is offered.
                        e.printStackTrace();
                    }
                } else {

                    // Any status other than 200 gets a custom dialog with retry and exit buttons.
                    // The body is not read in this case.
                    final Dialog dialog = new Dialog(AddTruckForPurchaseOrder.this);

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);

                    // dialog info
                    TextView dialogInfo = (TextView) dialog.findViewById(R.id.dialog_info);

                    // header
                    TextView header = (TextView) dialog.findViewById(R.id.header);
                    // Shows the HTTP reason and code, for example "Internal Server Error - 500".
                    header.setText(response.message() + " - " + response.code());

                    dialogInfo.setText(getString(R.string.error_msg));

                    Button retry = (Button) dialog.findViewById(R.id.dialog_ok);

                    retry.setOnClickListener(view -> {

                        loadWeights();

                        dialog.dismiss();

                    });

                    Button exit = (Button) dialog.findViewById(R.id.dialog_cancel);

                    exit.setOnClickListener(view -> finishAffinity());


                    // Neither an outside touch nor the back key closes it, so the user has to
                    // choose retry or exit.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);

                    dialog.show();
                }
            }
        });
    }

    /**
     * Replaces the adapter with one backed by the current weightNames. A new adapter normally
     * triggers the selection listener for position 0, which sets selectedWeightId to 0 and clears
     * the truck-type spinner.
     */
    private void populateWeightSpinner() {

        ArrayAdapter arrayAdapter = new ArrayAdapter(AddTruckForPurchaseOrder.this, R.layout.custom_spinner, weightNames);

        weightSpinner.setAdapter(arrayAdapter);
    }

    /**
     * Fetches truck types for the pair (selectedWeightId, materialId). It is called from the
     * weight spinner each time a non-placeholder weight is chosen.
     */
    private void loadTruckTypes() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(AddTruckForPurchaseOrder.this);
        }

        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));

        if (!AddTruckForPurchaseOrder.this.isFinishing())
            progressDialog.show();

        String userid = AppUtil.prefs.getLoginId();
        String accessToken = AppUtil.prefs.getLastLoginTime();

        // Reads selectedWeightId when the request is built, so a retry uses whatever weight is
        // selected at that moment.
        JsonObject request = new ApiRequestBuilder().buildWeightMaterialRequest(userid, accessToken, selectedWeightId, materialId);

        ApiService apiService = ApiClient.getInstance().createService(ApiService.class);

        Call<JsonObject> apiCall = apiService.call(ConfigForAPIURL.truckTypesByMaterialIdAndWeightId, request);

        apiCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                if (!AddTruckForPurchaseOrder.this.isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();

                // Same error-branch order as loadWeights, with the timeout test ahead of the
                // IOException test.
                if (t instanceof SocketTimeoutException) {

                    final AlertDialogBuilder builder = new AlertDialogBuilder(AddTruckForPurchaseOrder.this, 1);

                    // Setting Dialog Title
                    builder.setTitleText("Connection Timeout");
                    // Setting Dialog Message
                    builder.setContentText(getString(R.string.error_msg));

                    builder.setConfirmText(getString(R.string.ok));

                    builder.setCancelText(getString(R.string.cancel));

                    builder.showCancelButton(true);

                    builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            finishAffinity();
                        }
                    });

                    builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            // Retry repeats the truck-type request rather than the weight request.
                            loadTruckTypes();

                            builder.dismissDialog();
                        }
                    });

                    builder.show();

                } else if (t instanceof NoConnectionError) {

                    final AlertDialogBuilder builder = new AlertDialogBuilder(AddTruckForPurchaseOrder.this, 1);

                    // Setting Dialog Title
                    builder.setTitleText("Check your internet connection");
                    // Setting Dialog Message
                    builder.setContentText(getString(R.string.internet_error_msg));

                    builder.setConfirmText(getString(R.string.ok));

                    builder.setCancelText(getString(R.string.cancel));

                    builder.showCancelButton(true);

                    builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            finishAffinity();
                        }
                    });

                    builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            loadTruckTypes();

                            builder.dismissDialog();
                        }
                    });

                    builder.show();

                } else if (t instanceof IOException) {

                    final AlertDialogBuilder builder = new AlertDialogBuilder(AddTruckForPurchaseOrder.this, 1);

                    // Setting Dialog Title
                    builder.setTitleText("Check your internet connection");
                    // Setting Dialog Message
                    builder.setContentText(getString(R.string.internet_error_msg));

                    builder.setConfirmText(getString(R.string.ok));

                    builder.setCancelText(getString(R.string.cancel));

                    builder.showCancelButton(true);

                    builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            finishAffinity();
                        }
                    });

                    builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            loadTruckTypes();

                            builder.dismissDialog();
                        }
                    });

                    builder.show();

                } else if (call.isCanceled()) {

                    System.out.println("Call was cancelled forcefully");

                } else {

                    System.out.println("Network Error :: " + t.getLocalizedMessage());

                    final AlertDialogBuilder builder = new AlertDialogBuilder(AddTruckForPurchaseOrder.this, 1);

                    // Setting Dialog Title
                    builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                    // Setting Dialog Message
                    builder.setContentText(getString(R.string.error_msg));

                    builder.setConfirmText(getString(R.string.ok));

                    builder.setCancelText(getString(R.string.cancel));

                    builder.showCancelButton(true);

                    builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            finishAffinity();
                        }
                    });

                    builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            loadTruckTypes();

                            builder.dismissDialog();
                        }
                    });

                    builder.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (!AddTruckForPurchaseOrder.this.isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();

                JsonObject result = response.body();
                int serverCode = response.code();

                if (serverCode == 200) {

                    try {

                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(result);

                        if (jsonObject.getBoolean("IsValid")) {

                            if (jsonObject.getBoolean("IsAuthorisedUser")) {

                                // Rebuilt on every successful response, so switching weights
                                // replaces the list instead of extending it.
                                truckTypeNames = new ArrayList<>();
                                truckTypeIds = new ArrayList<>();

                                // TruckTypes is another JSON array delivered as a string. Each
                                // element supplies Name and Id, in the same way as the weight
                                // list.
                                JSONArray currentVehicleWeightTypes = new JSONArray(jsonObject.getString("TruckTypes"));
                                JSONObject weightType;

                                // adding default value
                                truckTypeNames.add(getString(R.string.select_truck_type));
                                truckTypeIds.add("0");

                                for (int index = 0; index < currentVehicleWeightTypes.length(); index++) {
                                    weightType = currentVehicleWeightTypes.getJSONObject(index);
                                    truckTypeNames.add(weightType.getString("Name"));
                                    truckTypeIds.add(weightType.getString("Id"));
                                }

                                // Placeholder first, then the server's truck types.
                                // selectedTruckTypeId stays at its old value until the spinner
                                // reports a selection.
                                populateTruckTypeSpinner();

                            } else {

                                AppUtil.logoutUser(AddTruckForPurchaseOrder.this);

                                Toast.makeText(AddTruckForPurchaseOrder.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();

                                finishAffinity();
                            }

                        } else {
                            Toast.makeText(AddTruckForPurchaseOrder.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        // On a parse failure the truck-type spinner is left as it was.
                        e.printStackTrace();
                    }
                } else {

                    final Dialog dialog = new Dialog(AddTruckForPurchaseOrder.this);

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);

                    // dialog info
                    TextView dialogInfo = (TextView) dialog.findViewById(R.id.dialog_info);

                    // header
                    TextView header = (TextView) dialog.findViewById(R.id.header);
                    header.setText(response.message() + " - " + response.code());

                    dialogInfo.setText(getString(R.string.error_msg));

                    Button retry = (Button) dialog.findViewById(R.id.dialog_ok);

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
     * Builds the truck-type adapter from truckTypeNames. Selecting row i reads truckTypeIds at the
     * same index.
     */
    private void populateTruckTypeSpinner() {
        ArrayAdapter arrayAdapter = new ArrayAdapter(AddTruckForPurchaseOrder.this, R.layout.custom_spinner, truckTypeNames);
        truckTypeSpinner.setAdapter(arrayAdapter);
    }

    /**
     * Asks the server whether the typed vehicle is already known. A known vehicle prefills the
     * driver fields; an unknown one turns on showDriverDetails and reveals the weight and
     * truck-type pickers.
     */
    private void fetchDriverByVehicle() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(AddTruckForPurchaseOrder.this);
        }

        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));

        if (!AddTruckForPurchaseOrder.this.isFinishing())
            progressDialog.show();

        String userid = AppUtil.prefs.getLoginId();
        String accessToken = AppUtil.prefs.getLastLoginTime();

        String vehiclePart1 = vehiclePart1Edit.getText().toString().trim();
        String vehiclePart2 = vehiclePart2Edit.getText().toString().trim();
        String vehiclePart3 = vehiclePart3Edit.getText().toString().trim();
        // The parts are joined with no separator, so MH, 12 and AB1234 become MH12AB1234.
        String vehicleNo = vehiclePart1 + vehiclePart2 + vehiclePart3;

        JsonObject request = new ApiRequestBuilder().buildVehicleStatusRequest(userid, accessToken, vehicleNo);

        ApiService apiService = ApiClient.getInstance().createService(ApiService.class);

        Call<JsonObject> apiCall = apiService.call(ConfigForAPIURL.truckDetailByTruckNo, request);

        apiCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                if (!AddTruckForPurchaseOrder.this.isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();

                // Retries from these dialogs call fetchDriverByVehicle again, which reads the
                // vehicle fields as they are at that moment.
                if (t instanceof SocketTimeoutException) {

                    final AlertDialogBuilder builder = new AlertDialogBuilder(AddTruckForPurchaseOrder.this, 1);

                    // Setting Dialog Title
                    builder.setTitleText("Connection Timeout");
                    // Setting Dialog Message
                    builder.setContentText(getString(R.string.error_msg));

                    builder.setConfirmText(getString(R.string.ok));

                    builder.setCancelText(getString(R.string.cancel));

                    builder.showCancelButton(true);

                    builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            finishAffinity();
                        }
                    });

                    builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            fetchDriverByVehicle();

                            builder.dismissDialog();
                        }
                    });

                    builder.show();

                } else if (t instanceof NoConnectionError) {

                    final AlertDialogBuilder builder = new AlertDialogBuilder(AddTruckForPurchaseOrder.this, 1);

                    // Setting Dialog Title
                    builder.setTitleText("Check your internet connection");
                    // Setting Dialog Message
                    builder.setContentText(getString(R.string.internet_error_msg));

                    builder.setConfirmText(getString(R.string.ok));

                    builder.setCancelText(getString(R.string.cancel));

                    builder.showCancelButton(true);

                    builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            finishAffinity();
                        }
                    });

                    builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            fetchDriverByVehicle();

                            builder.dismissDialog();
                        }
                    });

                    builder.show();

                } else if (t instanceof IOException) {

                    final AlertDialogBuilder builder = new AlertDialogBuilder(AddTruckForPurchaseOrder.this, 1);

                    // Setting Dialog Title
                    builder.setTitleText("Check your internet connection");
                    // Setting Dialog Message
                    builder.setContentText(getString(R.string.internet_error_msg));

                    builder.setConfirmText(getString(R.string.ok));

                    builder.setCancelText(getString(R.string.cancel));

                    builder.showCancelButton(true);

                    builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            finishAffinity();
                        }
                    });

                    builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            fetchDriverByVehicle();

                            builder.dismissDialog();
                        }
                    });

                    builder.show();

                } else if (call.isCanceled()) {

                    System.out.println("Call was cancelled forcefully");

                } else {

                    System.out.println("Network Error :: " + t.getLocalizedMessage());

                    final AlertDialogBuilder builder = new AlertDialogBuilder(AddTruckForPurchaseOrder.this, 1);

                    // Setting Dialog Title
                    builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                    // Setting Dialog Message
                    builder.setContentText(getString(R.string.error_msg));

                    builder.setConfirmText(getString(R.string.ok));

                    builder.setCancelText(getString(R.string.cancel));

                    builder.showCancelButton(true);

                    builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            finishAffinity();
                        }
                    });

                    builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            fetchDriverByVehicle();

                            builder.dismissDialog();
                        }
                    });

                    builder.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (!AddTruckForPurchaseOrder.this.isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();

                JsonObject result = response.body();
                int serverCode = response.code();

                if (serverCode == 200) {

                    try {

                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(result);

                        if (jsonObject.getBoolean("IsValid")) {

                            if (jsonObject.getBoolean("IsAuthorisedUser")) {

                                // Decides which half of the form applies. A missing IsExist key
                                // throws JSONException and leaves the form unchanged.
                                boolean isExist = jsonObject.getBoolean("IsExist");

                                if (isExist) {

                                    // For a known vehicle the pickers are hidden and
                                    // showDriverDetails is false, so submit skips the weight and
                                    // truck-type checks.
                                    weightLayout.setVisibility(View.GONE);
                                    truckTypeLayout.setVisibility(View.GONE);
                                    showDriverDetails = false;

                                    // Both empty text and the literal text "null" are treated as
                                    // no name, and either clears the field rather than leaving
                                    // earlier input.
                                    if (!jsonObject.getString("ContactName").isEmpty() && !jsonObject.getString("ContactName").equals("null")) {

                                        driverNameEdit.setText(jsonObject.getString("ContactName"));
                                    } else {
                                        driverNameEdit.setText("");
                                    }

                                    // Same rule for the number. A prefilled number still has to
                                    // pass the ten-digit check on submit.
                                    if (!jsonObject.getString("ContactNo").isEmpty() && !jsonObject.getString("ContactNo").equals("null")) {

                                        driverNumberEdit.setText(jsonObject.getString("ContactNo"));
                                    } else {
                                        driverNumberEdit.setText("");
                                    }
                                } else {
                                    // For an unknown vehicle the driver fields are left untouched
                                    // and both pickers become mandatory on submit.
                                    showDriverDetails = true;
                                    weightLayout.setVisibility(View.VISIBLE);
                                    truckTypeLayout.setVisibility(View.VISIBLE);
                                }
                            } else {

                                AppUtil.logoutUser(AddTruckForPurchaseOrder.this);

                                Toast.makeText(AddTruckForPurchaseOrder.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();

                                finishAffinity();
                            }
                        } else {
                            Toast.makeText(AddTruckForPurchaseOrder.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {

                    final Dialog dialog = new Dialog(AddTruckForPurchaseOrder.this);

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);

                    // dialog info
                    TextView dialogInfo = (TextView) dialog.findViewById(R.id.dialog_info);

                    // header
                    TextView header = (TextView) dialog.findViewById(R.id.header);
                    header.setText(response.message() + " - " + response.code());

                    dialogInfo.setText(getString(R.string.error_msg));

                    Button retry = (Button) dialog.findViewById(R.id.dialog_ok);

                    retry.setOnClickListener(view -> {

                        fetchDriverByVehicle();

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
     * Builds one request from the current field values and the accumulated photo data and posts
     * it. On IsSaved the screen closes; otherwise it stays open with the user's input intact.
     */
    private void submitTruckDetails() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(AddTruckForPurchaseOrder.this);
        }

        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));

        if (!AddTruckForPurchaseOrder.this.isFinishing())
            progressDialog.show();

        String userid = AppUtil.prefs.getLoginId();
        String accessToken = AppUtil.prefs.getLastLoginTime();

        // Reads the extra afresh into a local variable, defaulting to 0, rather than using the
        // poId field.
        int poId = getIntent().getIntExtra("POId", 0);
        String weightAsPerInvoice = weightAsPerInvoiceEdit.getText().toString().trim();

        String vehiclePart1 = vehiclePart1Edit.getText().toString().trim();
        String vehiclePart2 = vehiclePart2Edit.getText().toString().trim();
        String vehiclePart3 = vehiclePart3Edit.getText().toString().trim();
        String driverName = driverNameEdit.getText().toString().trim();
        String driverMobileNumber = driverNumberEdit.getText().toString().trim();
        String invoiceNumber = invoiceNumberEdit.getText().toString().trim();
        String finalTransporterName = transporterNameEdit.getText().toString().trim();
        String lrNo = lrNumberEdit.getText().toString().trim();

        // selectedWeightId and selectedTruckTypeId are sent even for a known vehicle, in which
        // case they hold whatever was last selected, or 0. invoiceDateText is null if no date has
        // been picked since a fresh start.
        JsonObject request = new ApiRequestBuilder().buildPurchaseWeightRequest(userid, accessToken, poId, weightAsPerInvoice, vehiclePart1, vehiclePart2, vehiclePart3, driverName, driverMobileNumber, selectedWeightId, selectedTruckTypeId, invoiceNumber, invoiceDateText, finalTransporterName, lrNo);

        // The two arrays are attached after the builder returns. Each holds up to five Base64
        // strings, the limit enforced by the add-photo taps.
        request.add("FileByteArrayLRGR", lrGrImageArray);
        request.add("FileByteArrayPOD", podImageArray);
        // The single-photo slots are sent as empty strings when no photo was taken.
        request.addProperty("DriverImage", driverImageBase64);
        request.addProperty("WeightSlipImage", weightSlipImageBase64);
        request.addProperty("InvoiceSlipImage", invoiceImageBase64);

        ApiService apiService = ApiClient.getInstance().createService(ApiService.class);

        Call<JsonObject> apiCall = apiService.call(ConfigForAPIURL.addTruckForPOByVendor, request);

        apiCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                if (!AddTruckForPurchaseOrder.this.isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();

                if (t instanceof SocketTimeoutException) {

                    final AlertDialogBuilder builder = new AlertDialogBuilder(AddTruckForPurchaseOrder.this, 1);

                    // Setting Dialog Title
                    builder.setTitleText("Connection Timeout");
                    // Setting Dialog Message
                    builder.setContentText(getString(R.string.error_msg));

                    builder.setConfirmText(getString(R.string.ok));

                    builder.setCancelText(getString(R.string.cancel));

                    builder.showCancelButton(true);

                    builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            finishAffinity();
                        }
                    });

                    builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            // Retry rebuilds the whole request, including all photos, from the
                            // current state; nothing from the failed attempt is reused.
                            submitTruckDetails();

                            builder.dismissDialog();
                        }
                    });

                    builder.show();

                } else if (t instanceof NoConnectionError) {

                    final AlertDialogBuilder builder = new AlertDialogBuilder(AddTruckForPurchaseOrder.this, 1);

                    // Setting Dialog Title
                    builder.setTitleText("Check your internet connection");
                    // Setting Dialog Message
                    builder.setContentText(getString(R.string.internet_error_msg));

                    builder.setConfirmText(getString(R.string.ok));

                    builder.setCancelText(getString(R.string.cancel));

                    builder.showCancelButton(true);

                    builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            finishAffinity();
                        }
                    });

                    builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            submitTruckDetails();

                            builder.dismissDialog();
                        }
                    });

                    builder.show();

                } else if (t instanceof IOException) {

                    final AlertDialogBuilder builder = new AlertDialogBuilder(AddTruckForPurchaseOrder.this, 1);

                    // Setting Dialog Title
                    builder.setTitleText("Check your internet connection");
                    // Setting Dialog Message
                    builder.setContentText(getString(R.string.internet_error_msg));

                    builder.setConfirmText(getString(R.string.ok));

                    builder.setCancelText(getString(R.string.cancel));

                    builder.showCancelButton(true);

                    builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            finishAffinity();
                        }
                    });

                    builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            submitTruckDetails();

                            builder.dismissDialog();
                        }
                    });

                    builder.show();

                } else if (call.isCanceled()) {

                    System.out.println("Call was cancelled forcefully");

                } else {

                    System.out.println("Network Error :: " + t.getLocalizedMessage());

                    final AlertDialogBuilder builder = new AlertDialogBuilder(AddTruckForPurchaseOrder.this, 1);

                    // Setting Dialog Title
                    builder.setTitleText("Network Error : " + t.getLocalizedMessage());
                    // Setting Dialog Message
                    builder.setContentText(getString(R.string.error_msg));

                    builder.setConfirmText(getString(R.string.ok));

                    builder.setCancelText(getString(R.string.cancel));

                    builder.showCancelButton(true);

                    builder.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            finishAffinity();
                        }
                    });

                    builder.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder alertDialog) {

                            submitTruckDetails();

                            builder.dismissDialog();
                        }
                    });

                    builder.show();
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (!AddTruckForPurchaseOrder.this.isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();

                JsonObject result = response.body();
                int serverCode = response.code();

                if (serverCode == 200) {

                    try {

                        JSONObject jsonObject = new ApiRequestBuilder().decryptResponse(result);

                        if (jsonObject.getBoolean("IsValid")) {

                            if (jsonObject.getBoolean("IsAuthorisedUser")) {

                                // IsSaved true shows the server message and finishes, returning to
                                // the previous screen. False shows the message and keeps the form
                                // so it can be corrected.
                                if (jsonObject.getBoolean("IsSaved")) {

                                    Toast.makeText(AddTruckForPurchaseOrder.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();

                                    finish();
                                } else {
                                    Toast.makeText(AddTruckForPurchaseOrder.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                }
                            } else {

                                AppUtil.logoutUser(AddTruckForPurchaseOrder.this);

                                Toast.makeText(AddTruckForPurchaseOrder.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();

                                finishAffinity();
                            }
                        } else {
                            Toast.makeText(AddTruckForPurchaseOrder.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        // Catches every exception, not only JSONException, so a malformed response
                        // leaves the form open with nothing shown beyond the dismissed progress
                        // dialog.
                        e.printStackTrace();
                    }
                } else {

                    final Dialog dialog = new Dialog(AddTruckForPurchaseOrder.this);

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);

                    // dialog info
                    TextView dialogInfo = (TextView) dialog.findViewById(R.id.dialog_info);

                    // header
                    TextView header = (TextView) dialog.findViewById(R.id.header);
                    header.setText(response.message() + " - " + response.code());

                    dialogInfo.setText(getString(R.string.error_msg));

                    Button retry = (Button) dialog.findViewById(R.id.dialog_ok);

                    retry.setOnClickListener(view -> {

                        submitTruckDetails();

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
     * Three-option chooser for the driver photo. The flag is set before any permission prompt or
     * picker, because handleCapturedImage uses it later to decide where the image goes.
     */
    private void showDriverPhotoDialog() {

        final CharSequence[] items = {
                getString(R.string.take_photo),
                getString(R.string.choose_frome_gallery),
                getString(R.string.cancel)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_photo));

        // Options are matched by their localized text, so the three strings must stay distinct.
        builder.setItems(items, (dialog, item) -> {

            if (items[item].equals(getString(R.string.take_photo))) {

                isDriverImagePending = true;
                // Taking a photo needs camera permission plus image read access: READ_MEDIA_IMAGES
                // from API 33, READ_EXTERNAL_STORAGE below.
                boolean rc = ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
                boolean st;
                if (Build.VERSION.SDK_INT >= 33) {
                    st = ContextCompat.checkSelfPermission(getApplication(), "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED;
                } else {
                    st = ContextCompat.checkSelfPermission(getApplication(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
                }


                if (rc && st) {
                    launchCamera();
                } else {
                    // Without both permissions the request flow runs instead, and it opens the
                    // camera itself if everything is granted.
                    requestCameraOrStoragePermission(true); // true = open camera
                }

            } else if (items[item].equals(getString(R.string.choose_frome_gallery))) {

                isDriverImagePending = true;
                // The gallery path checks WRITE_EXTERNAL_STORAGE together with the read permission
                // for the API level.
                boolean rc = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
                boolean st;
                if (Build.VERSION.SDK_INT >= 33) {
                    st = ContextCompat.checkSelfPermission(getApplication(), "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED;
                } else {
                    st = ContextCompat.checkSelfPermission(getApplication(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
                }

                if (rc && st) {
                    pickImageFromGallery();
                } else {
                    requestCameraOrStoragePermission(false); // false = open gallery
                }

            } else if (items[item].equals(getString(R.string.cancel))) {

                // Choosing cancel clears the flag, so the next image is not routed to this slot.
                isDriverImagePending = false;
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Same three-option flow as the driver dialog. The flag it sets decides which field
     * handleCapturedImage fills with the result.
     */
    private void showWeightSlipPhotoDialog() {

        final CharSequence[] items = {
                getString(R.string.take_photo),
                getString(R.string.choose_frome_gallery),
                getString(R.string.cancel)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_photo));

        builder.setItems(items, (dialog, item) -> {

            if (items[item].equals(getString(R.string.take_photo))) {

                isInvoiceImagePending = true;
                boolean rc = ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
                boolean st;
                if (Build.VERSION.SDK_INT >= 33) {
                    st = ContextCompat.checkSelfPermission(getApplication(), "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED;
                } else {
                    st = ContextCompat.checkSelfPermission(getApplication(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
                }

                if (rc && st) {
                    launchCamera();
                } else {
                    requestCameraOrStoragePermission(true); // true = open camera
                }

            } else if (items[item].equals(getString(R.string.choose_frome_gallery))) {

                isInvoiceImagePending = true;
                boolean rc = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
                boolean st;
                if (Build.VERSION.SDK_INT >= 33) {
                    st = ContextCompat.checkSelfPermission(getApplication(), "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED;
                } else {
                    st = ContextCompat.checkSelfPermission(getApplication(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
                }

                if (rc && st) {
                    pickImageFromGallery();
                } else {
                    requestCameraOrStoragePermission(false); // false = open gallery
                }

            } else if (items[item].equals(getString(R.string.cancel))) {

                isInvoiceImagePending = false;
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Another copy of the chooser. Only the pending flag it sets differs.
     */
    private void showInvoicePhotoDialog() {

        final CharSequence[] items = {
                getString(R.string.take_photo),
                getString(R.string.choose_frome_gallery),
                getString(R.string.cancel)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_photo));

        builder.setItems(items, (dialog, item) -> {

            if (items[item].equals(getString(R.string.take_photo))) {

                isWeightSlipImagePending = true;
                boolean rc = ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
                boolean st;
                if (Build.VERSION.SDK_INT >= 33) {
                    st = ContextCompat.checkSelfPermission(getApplication(), "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED;
                } else {
                    st = ContextCompat.checkSelfPermission(getApplication(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
                }

                if (rc && st) {
                    launchCamera();
                } else {
                    requestCameraOrStoragePermission(true); // true = open camera
                }

            } else if (items[item].equals(getString(R.string.choose_frome_gallery))) {

                isWeightSlipImagePending = true;
                boolean rc = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
                boolean st;
                if (Build.VERSION.SDK_INT >= 33) {
                    st = ContextCompat.checkSelfPermission(getApplication(), "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED;
                } else {
                    st = ContextCompat.checkSelfPermission(getApplication(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
                }

                if (rc && st) {
                    pickImageFromGallery();
                } else {
                    requestCameraOrStoragePermission(false); // false = open gallery
                }

            } else if (items[item].equals(getString(R.string.cancel))) {

                isWeightSlipImagePending = false;
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Chooser for LR/GR photos. Unlike the single-photo slots, each processed image adds a
     * thumbnail and an array entry instead of replacing the previous one.
     */
    private void showLrGrPhotoDialog() {

        final CharSequence[] items = {
                getString(R.string.take_photo),
                getString(R.string.choose_frome_gallery),
                getString(R.string.cancel)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_photo));

        builder.setItems(items, (dialog, item) -> {

            if (items[item].equals(getString(R.string.take_photo))) {

                isLrGrImagePending = true;
                boolean rc = ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
                boolean st;
                if (Build.VERSION.SDK_INT >= 33) {
                    st = ContextCompat.checkSelfPermission(getApplication(), "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED;
                } else {
                    st = ContextCompat.checkSelfPermission(getApplication(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
                }

                if (rc && st) {
                    launchCamera();
                } else {
                    requestCameraOrStoragePermission(true); // true = open camera
                }

            } else if (items[item].equals(getString(R.string.choose_frome_gallery))) {

                isLrGrImagePending = true;
                boolean rc = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
                boolean st;
                if (Build.VERSION.SDK_INT >= 33) {
                    st = ContextCompat.checkSelfPermission(getApplication(), "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED;
                } else {
                    st = ContextCompat.checkSelfPermission(getApplication(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
                }

                if (rc && st) {
                    pickImageFromGallery();
                } else {
                    requestCameraOrStoragePermission(false); // false = open gallery
                }

            } else if (items[item].equals(getString(R.string.cancel))) {

                isLrGrImagePending = false;
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Chooser for POD photos, which accumulate in the same way as LR/GR.
     */
    private void showPodPhotoDialog() {

        final CharSequence[] items = {
                getString(R.string.take_photo),
                getString(R.string.choose_frome_gallery),
                getString(R.string.cancel)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_photo));

        builder.setItems(items, (dialog, item) -> {

            if (items[item].equals(getString(R.string.take_photo))) {

                isPodImagePending = true;
                boolean rc = ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
                boolean st;
                if (Build.VERSION.SDK_INT >= 33) {
                    st = ContextCompat.checkSelfPermission(getApplication(), "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED;
                } else {
                    st = ContextCompat.checkSelfPermission(getApplication(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
                }

                if (rc && st) {
                    launchCamera();
                } else {
                    requestCameraOrStoragePermission(true); // true = open camera
                }

            } else if (items[item].equals(getString(R.string.choose_frome_gallery))) {

                isPodImagePending = true;
                boolean rc = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
                boolean st;
                if (Build.VERSION.SDK_INT >= 33) {
                    st = ContextCompat.checkSelfPermission(getApplication(), "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED;
                } else {
                    st = ContextCompat.checkSelfPermission(getApplication(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
                }

                if (rc && st) {
                    pickImageFromGallery();
                } else {
                    requestCameraOrStoragePermission(false); // false = open gallery
                }

            } else if (items[item].equals(getString(R.string.cancel))) {

                isPodImagePending = false;
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Requests the permissions needed for images through Dexter, then continues with the camera
     * (true) or the gallery (false) once all are granted. The permission set depends on the API
     * level.
     */
    private void requestCameraOrStoragePermission(boolean openCameraAfterGrant) {

        if (Build.VERSION.SDK_INT >= 33) {

            // From API 33 the request covers READ_MEDIA_IMAGES and CAMERA, matching the checks
            // made in the photo dialogs.
            Dexter.withActivity(this)
                    .withPermissions(
                            "android.permission.READ_MEDIA_IMAGES",
                            "android.permission.CAMERA"
                    )
                    .withListener(new MultiplePermissionsListener() {

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {

                            // Lets the system prompt go ahead, with a toast shown at the same
                            // time, rather than pausing for a custom explanation.
                            permissionToken.continuePermissionRequest();
                            Toast.makeText(
                                    AddTruckForPurchaseOrder.this,
                                    getString(R.string.storage_permission_not_granted),
                                    Toast.LENGTH_SHORT
                            ).show();
                        }

                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {

                            // On a full grant the chosen action runs straight away, with the
                            // slot's pending flag still set from the dialog.
                            if (report.areAllPermissionsGranted()) {

                                if (openCameraAfterGrant)
                                    launchCamera();
                                else
                                    pickImageFromGallery();
                            }

                            // A permanent denial can only be undone from system settings, so the
                            // settings dialog is offered.
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                onSettingsDenied();
                            }
                        }
                    }).withErrorListener(dexterError -> onStoragePermissionErrorApi33(dexterError))
                    .onSameThread()
                    .check();

        } else {

            // Below API 33 the request covers read and write external storage plus the camera.
            Dexter.withActivity(this)
                    .withPermissions(
                            "android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.CAMERA"
                    )
                    .withListener(new MultiplePermissionsListener() {

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {

                            permissionToken.continuePermissionRequest();
                            Toast.makeText(
                                    AddTruckForPurchaseOrder.this,
                                    getString(R.string.storage_permission_not_granted),
                                    Toast.LENGTH_SHORT
                            ).show();
                        }

                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {

                            if (report.areAllPermissionsGranted()) {

                                if (openCameraAfterGrant)
                                    launchCamera();
                                else
                                    pickImageFromGallery();
                            }

                            if (report.isAnyPermissionPermanentlyDenied()) {
                                onSettingsDenied();
                            }
                        }
                    }).withErrorListener(dexterError -> onStoragePermissionError(dexterError))
                    .onSameThread()
                    .check();
        }
    }

    /**
     * Called when Dexter itself reports an error. The user is sent toward the settings dialog and
     * told that permission was not granted.
     */
    private void onStoragePermissionError(DexterError error) {

        onSettingsDenied();

        Toast.makeText(
                AddTruckForPurchaseOrder.this,
                getString(R.string.storage_permission_not_granted),
                Toast.LENGTH_SHORT
        ).show();
    }

    /**
     * API 33 counterpart of onStoragePermissionError, with the same behaviour.
     */
    private void onStoragePermissionErrorApi33(DexterError error) {

        onSettingsDenied();

        Toast.makeText(
                AddTruckForPurchaseOrder.this,
                getString(R.string.storage_permission_not_granted),
                Toast.LENGTH_SHORT
        ).show();
    }

    /**
     * Explains that the feature needs permissions and offers a shortcut to this app's settings
     * page.
     */
    private void onSettingsDenied() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddTruckForPurchaseOrder.this);
        alertDialog.setTitle(getString(R.string.need_permissions));
        alertDialog.setMessage(getString(R.string.this_app_needs_permission_to_use_this_feature));
        alertDialog.setPositiveButton(getString(R.string.go_to_settings), (dialog, which) -> onGoToSettingsClick(dialog, which));
        alertDialog.setNegativeButton(getString(R.string.cancel), (dialog, which) -> onSettingsCancelClick(dialog, which));
        alertDialog.show();
    }

    /**
     * Static because it only needs the dialog it is given.
     */
    private static void onSettingsCancelClick(DialogInterface dialog, int which) {

        dialog.cancel();
    }

    /**
     * The dialog is closed before the settings screen opens.
     */
    private void onGoToSettingsClick(DialogInterface dialog, int which) {

        dialog.cancel();
        openAppSettings();
    }

    private void openAppSettings() {

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a package URI of the form package:<this app's package name>, which the
        // details-settings action needs to open this app's page.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);

        startActivity(intent);
    }

    /**
     * Opens the system camera with a target file. On API 23 and above the target is always the
     * same internal file, which onActivityResult rebuilds with the same path.
     */
    private void launchCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Lives under the app's private files directory. mkdirs creates both folder levels on
            // first use.
            File photoFile = new File(getFilesDir(), "Freight India/path");

            if (!photoFile.exists()) {
                photoFile.mkdirs();
            }

            // A fixed file name means each capture overwrites the previous one, which is safe only
            // because each image is fully encoded before the next capture.
            photoFile = new File(photoFile, "image.jpg");

            // The authority must match a FileProvider declared in the manifest whose paths include
            // this directory, otherwise getUriForFile throws IllegalArgumentException.
            Uri photoURI = FileProvider.getUriForFile(this, "in.EvriVio.FreightIndia.provider", photoFile);

            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

            // Request code 1 marks a camera result in onActivityResult.
            startActivityForResult(cameraIntent, 1);
        } else {
            // Below API 23 a file Uri is passed directly and kept in cameraImageUri for
            // onActivityResult to read.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File imagesFolder = new File(Environment.getExternalStorageDirectory(), "my_images");
            cameraImageUri = Uri.fromFile(imagesFolder);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Request code 2 marks a gallery result. The selected image's Uri comes back in the result
     * Intent's data.
     */
    private void pickImageFromGallery() {

        Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhotoIntent, 2);
    }

    /**
     * Compresses cameraFile and stores the result in the slot whose pending flag is set. Work
     * continues in the asynchronous onSuccess callback, so callers must assign cameraFile before
     * calling this.
     */
    public void handleCapturedImage() {

        ImageCompressor.with(this, cameraFile)
                .setLevel(3)
                .compress(new CompressListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {

                        // Stores the compressor's output file, which is decoded immediately below.
                        pickedFile = file;

                        Bitmap original = BitmapFactory.decodeFile(pickedFile.getPath());
                        // The target size equals the source size, so the bitmap keeps its
                        // dimensions before compressBitmap turns it into JPEG bytes.
                        Bitmap resized = Bitmap.createScaledBitmap(original, original.getWidth(), original.getHeight(), true);

                        byte[] fileBytes = compressBitmap(resized);

                        // The flags are tested in a fixed order: driver, weight slip, invoice,
                        // LR/GR, POD. Only the first flag found true receives the image and is
                        // cleared.
                        if (isDriverImagePending) {
                            driverImageBase64 = Base64.encodeToString(fileBytes, Base64.DEFAULT);

                            // The thumbnail is 128 pixels wide with the aspect ratio kept: a
                            // 4000×3000 original gives 3000 × (128 / 4000.0) = 96 pixels of
                            // height.
                            int thWidth = 128;
                            int thHeight = (int) (original.getHeight() * (thWidth / (double) original.getWidth()));
                            Bitmap thumbnail = Bitmap.createScaledBitmap(original, thWidth, thHeight, true);

                            addPhotoImage.setImageBitmap(thumbnail);
                            // Clearing the flag here routes the next image to whichever slot the
                            // next dialog marks.
                            isDriverImagePending = false;

                        } else if (isWeightSlipImagePending) {
                            weightSlipImageBase64 = Base64.encodeToString(fileBytes, Base64.DEFAULT);

                            int thWidth = 128;
                            int thHeight = (int) (original.getHeight() * (thWidth / (double) original.getWidth()));
                            Bitmap thumbnail = Bitmap.createScaledBitmap(original, thWidth, thHeight, true);

                            weightSlipImage.setImageBitmap(thumbnail);
                            isWeightSlipImagePending = false;

                        } else if (isInvoiceImagePending) {
                            invoiceImageBase64 = Base64.encodeToString(fileBytes, Base64.DEFAULT);

                            int thWidth = 128;
                            int thHeight = (int) (original.getHeight() * (thWidth / (double) original.getWidth()));
                            Bitmap thumbnail = Bitmap.createScaledBitmap(original, thWidth, thHeight, true);

                            invoiceImage.setImageBitmap(thumbnail);
                            isInvoiceImagePending = false;

                        } else if (isLrGrImagePending) {
                            lrGrImageBase64 = Base64.encodeToString(fileBytes, Base64.DEFAULT);

                            // 200×200-pixel cells with small margins, centred in the container.
                            // LayoutParams sizes are in pixels, not dp.
                            lrGrParams = new LinearLayout.LayoutParams(200, 200);
                            lrGrParams.setMargins(5, 2, 5, 2);
                            lrGrParams.gravity = Gravity.CENTER;

                            ImageView imageView = new ImageView(AddTruckForPurchaseOrder.this);
                            imageView.setBackgroundColor(ContextCompat.getColor(AddTruckForPurchaseOrder.this, R.color.theme_color));
                            imageView.setPadding(2, 2, 2, 2);
                            // CENTER_CROP fills the square cell, so tall or wide thumbnails are
                            // trimmed rather than letterboxed.
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            int thWidth = 128;
                            int thHeight = (int) (original.getHeight() * (thWidth / (double) original.getWidth()));
                            Bitmap thumbnail = Bitmap.createScaledBitmap(original, thWidth, thHeight, true);

                            imageView.setImageBitmap(thumbnail);
                            imageView.setLayoutParams(lrGrParams);

                            // Appended after any earlier thumbnails, so the container shows the
                            // photos in capture order.
                            lrGrContainer.addView(imageView);

                            // The same string goes into both lists: lrGrImages drives the
                            // five-photo limit and lrGrImageArray is what gets submitted.
                            lrGrImages.add(lrGrImageBase64);
                            lrGrImageArray.add(lrGrImageBase64);

                            isLrGrImagePending = false;

                        } else if (isPodImagePending) {
                            podImageBase64 = Base64.encodeToString(fileBytes, Base64.DEFAULT);

                            // Same cell layout as LR/GR, held in its own field.
                            podParams = new LinearLayout.LayoutParams(200, 200);
                            podParams.setMargins(5, 2, 5, 2);
                            podParams.gravity = Gravity.CENTER;

                            ImageView imageView = new ImageView(AddTruckForPurchaseOrder.this);
                            imageView.setBackgroundColor(ContextCompat.getColor(AddTruckForPurchaseOrder.this, R.color.theme_color));
                            imageView.setPadding(2, 2, 2, 2);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            // proper thumbnail
                            int thWidth = 128;
                            int thHeight = (int) (original.getHeight() * (thWidth / (double) original.getWidth()));
                            Bitmap thumbnail = Bitmap.createScaledBitmap(original, thWidth, thHeight, true);

                            imageView.setImageBitmap(thumbnail);
                            imageView.setLayoutParams(podParams);

                            podContainer.addView(imageView);

                            // Keeps the count and the submitted array in step, as for LR/GR.
                            podImages.add(podImageBase64);
                            podImageArray.add(podImageBase64);

                            isPodImagePending = false;
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                });
    }


    /**
     * Re-encodes the bitmap as JPEG at quality 80 and returns the bytes that are then
     * Base64-encoded for the request.
     */
    private byte[] compressBitmap(Bitmap bitmap) {

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, outStream);
        return outStream.toByteArray();
    }

    /**
     * Routes camera results (code 1) and gallery results (code 2) into cameraFile and then into
     * handleCapturedImage. Results that are not OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

            // 23 is Build.VERSION_CODES.M, so this split matches the one in launchCamera and picks
            // the same kind of target.
            if (Build.VERSION.SDK_INT >= 23) {

                File photoFile = new File(getFilesDir(), "Freight India/path");
                if (!photoFile.exists()) {
                    photoFile.mkdirs();
                }

                // Rebuilds exactly the path launchCamera gave the camera. If either side changes,
                // the other must change with it.
                cameraFile = new File(photoFile, "image.jpg");
            } else {

                try {
                    // Obtains a File for the Uri through FileUtil.from. On IOException the stack
                    // trace is printed and nothing is processed.
                    cameraFile = FileUtil.from(this, cameraImageUri);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }

            handleCapturedImage();

        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {

            try {
                // A gallery result carries the chosen image's Uri, which is turned into a File the
                // same way before compression.
                cameraFile = FileUtil.from(this, data.getData());
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            // Routed to a slot by the same pending flags as camera images.
            handleCapturedImage();
        }
    }
}
