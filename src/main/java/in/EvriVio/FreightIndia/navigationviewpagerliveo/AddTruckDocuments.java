/*
 * Screen where each of a truck's seven documents gets a photo and a renewal date, and each is
 * uploaded separately. On start it asks the server which document types already have status 1 and
 * hides those sections, showing a no-data view once all seven are hidden. Tapping a section's
 * label or date field sets that section's static pending flag. The flag routes the next image from
 * camera or gallery (processCapturedImage), or the next date from DatePickerFragment, into that
 * section's fields. A submit button checks that both are present and calls uploadDocument, whose
 * reply DocumentUploadCallback handles; on success it clears the dates and finishes with
 * RESULT_OK.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.content.ContextCompat;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;
import app.ui.ToastFactory;
import dialog.AlertDialogBuilder;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import util.StringUtils;
import util.FileUtil;
import compress.ImageCompressor;
import compress.CompressListener;

import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddTruckDocuments extends AppCompatActivity {
    /**
     * Shared by the status query and every upload. It is created on first use and then reused, and
     * DocumentUploadCallback reaches it directly to dismiss it when an upload answers.
     */
    ProgressDialog progressDialog;
    /**
     * Section containers for document types 0 to 6 in this order: RC, license, permit, insurance,
     * pollution, RTO, local. loadDocumentStatus hides a section whose server status is 1.
     */
    LinearLayout rcLayout;
    LinearLayout licenseLayout;
    LinearLayout permitLayout;
    LinearLayout insuranceLayout;
    LinearLayout pollutionLayout;
    LinearLayout rtoLayout;
    LinearLayout localLayout;

    ImageButton imageButton;
    Button rcSubmitButton;
    /**
     * noDataView is made visible only when all seven section layouts are GONE.
     */
    TextView rcLabel, licenseLabel, permitLabel, insuranceLabel, pollutionLabel, rtoLabel, localLabel, noDataView;
    /**
     * Static so that the static DatePickerFragment and DocumentUploadCallback can write to them
     * without an activity reference; each holds the day/month/year text shown to the user.
     */
    static EditText rcDateField, licenseDateField, permitDateField, insuranceDateField, pollutionDateField, rtoDateField, localDateField;
    Button licenseSubmitButton, permitSubmitButton, insuranceSubmitButton, pollutionSubmitButton, rtoSubmitButton, localSubmitButton;
    /**
     * The date actually sent to the server for each document, in the form onDateSet stores. It is
     * null until a date is picked, and DocumentUploadCallback resets all seven to null after a
     * successful upload.
     */
    static String rcDate, licenseDate, permitDate, insuranceDate, pollutionDate, rtoDate, localDate;
    /**
     * Both come from the launching intent. truckId goes into every upload request and vehicleNo
     * into the status query.
     */
    String truckId, vehicleNo;
    /**
     * Request codes matched in onActivityResult to tell a camera result from a gallery result.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int SELECT_FILE = 2;

    /**
     * Output uri for the camera below Android M, kept here because onActivityResult has no other
     * way to find that picture.
     */
    Uri cameraUri;
    private static final int MY_PERMISSION_REQUEST = 123;
    private static final int MY_CAMERA_PERMISSION_CODE = 124;
    /**
     * sourceFile is the picture handed to the compressor; capturedFile is the compressed file it
     * returns.
     */
    private File sourceFile, capturedFile;
    /**
     * One flag per document saying which section the next picked date or image belongs to. Taps
     * set them; they are cleared when a date or image is consumed, or when a picker returns
     * without RESULT_OK. The date picker and the image flow share these flags, so a flag left set
     * by one is consumed by whichever of onDateSet or processCapturedImage runs next.
     */
    static boolean rcPending, licensePending, insurancePending, permitPending, pollutionPending, rtoPending, localPending;
    /**
     * Base64 JPEG text and its extension for each document. processCapturedImage fills them and
     * the submit handlers send them; null means no image has been chosen yet for that section.
     */
    String licenseData = null, licenseExt, rcData = null, rcExt, localData = null, localExt, rtoData = null, rtoExt,
            permitData = null, permitExt, insuranceData = null, insuranceExt, pollutionData = null, pollutionExt;

    /**
     * Starts the camera app with an output location, so the full-size picture is written to a file
     * instead of returned in the intent. On M and later the target is a fixed image.jpg under the
     * app's files directory, exposed through the FileProvider authority. Each capture overwrites
     * that file, and onActivityResult rebuilds the same path to read it back.
     */
    private void launchCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // mkdirs creates the directory and any missing parents, so the FileProvider uri points
            // into an existing folder.
            File path = new File(getFilesDir(), "Freight India/path");
            if (!path.exists()) path.mkdirs();
            File imageFile = new File(path, "image.jpg");
            Uri mCapturedImageURI = FileProvider.getUriForFile(AddTruckDocuments.this, "in.EvriVio.FreightIndia.provider", imageFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
            startActivityForResult(takePictureIntent, REQUEST_CAMERA);
        } else {
            // Below M a plain file uri on external storage is used instead of FileProvider, and it
            // is stored in cameraUri for onActivityResult.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File path = new File(Environment.getExternalStorageDirectory(), "my_images");
            cameraUri = Uri.fromFile(path);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(intent, REQUEST_CAMERA);
        }

    }

    static {
        // Runs once when the class is initialized, before any instance exists. If native-lib
        // cannot be loaded, class loading fails with UnsatisfiedLinkError and the screen cannot
        // open.
        System.loadLibrary("native-lib");
    }

    /**
     * Asks the server for this vehicle's documents and sets each section's visibility from the
     * answer. The call is asynchronous, and Retrofit on Android delivers the callback on the main
     * thread, so the callback touches views directly. The retry buttons of its own error dialogs
     * call it again.
     */
    private void loadDocumentStatus() {

        // The same dialog object is reused across calls. The isFinishing check avoids showing a
        // window for an activity that is already closing.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!isFinishing())
            progressDialog.show();

        // The login id and the last login time kept in prefs identify the member and session in
        // the request.
        String memberId = AppUtil.prefs.getLoginId();
        String token = AppUtil.prefs.getLastLoginTime();

        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        // Only the vehicle number narrows the query; the other four arguments are passed as null.
        JsonObject jsonObject = requestBuilder.buildVehicleDocumentRequest(memberId, token, vehicleNo, null, null, null, null);
        ApiService request = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = request.request(ConfigForAPIURL.allFilteredDocumentsByLoginId, jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The spinner is dismissed first, so it goes away whatever the outcome below.
                if (!AddTruckDocuments.this.isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Retrofit gives a null body for a non-2xx reply, so res is used only inside the
                // 200 branch.
                JsonObject res = response.body();
                // A 200 reply is checked further: the body is decrypted and must report both
                // IsValid and IsAuthorisedUser before Documents is read.
                if (response.code() == 200) {
                    try {
                        JSONArray jarray;
                        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
                        JSONObject object = requestBuilder.decryptResponse(res);
                        if (object.getBoolean("IsValid")) {
                            if (object.getBoolean("IsAuthorisedUser")) {
                                // Documents arrives as a string holding a JSON array, so it is
                                // parsed a second time.
                                jarray = new JSONArray(object.getString("Documents"));
                                for (int i = 0; i < jarray.length(); i++) {
                                    JSONObject data = jarray.getJSONObject(i);
                                    // DocumentTypeId 0 to 6 maps to RC, license, permit,
                                    // insurance, pollution, RTO and local, the same type numbers
                                    // the upload methods send. Status 1 hides the section and any
                                    // other status shows it. A type missing from the list, or an
                                    // id outside 0 to 6, leaves its section as it was.
                                    if (data.getInt("DocumentTypeId") == 0) {
                                        if (data.getInt("Status") == 1) {
                                            rcLayout.setVisibility(View.GONE);
                                        } else
                                            rcLayout.setVisibility(View.VISIBLE);
                                    } else if (data.getInt("DocumentTypeId") == 1) {
                                        if (data.getInt("Status") == 1) {
                                            licenseLayout.setVisibility(View.GONE);
                                        } else
                                            licenseLayout.setVisibility(View.VISIBLE);
                                    } else if (data.getInt("DocumentTypeId") == 2) {
                                        if (data.getInt("Status") == 1) {
                                            permitLayout.setVisibility(View.GONE);
                                        } else
                                            permitLayout.setVisibility(View.VISIBLE);
                                    } else if (data.getInt("DocumentTypeId") == 3) {
                                        if (data.getInt("Status") == 1) {
                                            insuranceLayout.setVisibility(View.GONE);
                                        } else
                                            insuranceLayout.setVisibility(View.VISIBLE);
                                    } else if (data.getInt("DocumentTypeId") == 4) {
                                        if (data.getInt("Status") == 1) {
                                            pollutionLayout.setVisibility(View.GONE);
                                        } else
                                            pollutionLayout.setVisibility(View.VISIBLE);
                                    } else if (data.getInt("DocumentTypeId") == 5) {
                                        if (data.getInt("Status") == 1) {
                                            rtoLayout.setVisibility(View.GONE);
                                        } else
                                            rtoLayout.setVisibility(View.VISIBLE);
                                    } else if (data.getInt("DocumentTypeId") == 6) {
                                        if (data.getInt("Status") == 1) {
                                            localLayout.setVisibility(View.GONE);
                                        } else
                                            localLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                                // For example, status 1 for all seven ids makes every section GONE
                                // and shows only the no-data view. A single entry with another
                                // status makes its section visible and keeps the no-data view
                                // hidden.
                                if (rcLayout.getVisibility() == View.GONE && licenseLayout.getVisibility() == View.GONE &&
                                        permitLayout.getVisibility() == View.GONE && insuranceLayout.getVisibility() == View.GONE &&
                                        pollutionLayout.getVisibility() == View.GONE && rtoLayout.getVisibility() == View.GONE
                                        && localLayout.getVisibility() == View.GONE) {
                                    noDataView.setVisibility(View.VISIBLE);
                                } else {
                                    noDataView.setVisibility(View.GONE);
                                }
                            } else {
                                // An unauthorised user is logged out and the whole task is closed,
                                // so no screen stays open on a dead session.
                                AppUtil.logoutUser(AddTruckDocuments.this);
                                Toast.makeText(AddTruckDocuments.this, object.getString("Message"), Toast.LENGTH_SHORT).show();
                                finishAffinity();
                            }
                        } else {
                            // When IsValid is false, only the server message is shown and no
                            // section visibility changes.
                            Toast.makeText(AddTruckDocuments.this, object.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Any decryption or parse error is only printed, which leaves the screen
                        // exactly as it was.
                        e.printStackTrace();
                    }
                } else {
                    // Non-200 replies get a modal dialog with the HTTP message and code in its
                    // header. OK runs the query again and Cancel closes the task. Touching outside
                    // the dialog or pressing back does not dismiss it.
                    final Dialog dialog = new Dialog(AddTruckDocuments.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);

                    TextView message = (TextView) dialog.findViewById(R.id.dialog_info);
                    TextView headerTV = (TextView) dialog.findViewById(R.id.header);
                    headerTV.setText(response.message() + " - " + response.code());
                    message.setText(getString(R.string.error_msg));
                    Button ok = (Button) dialog.findViewById(R.id.dialog_ok);
                    ok.setOnClickListener(view -> {
                        loadDocumentStatus();
                        dialog.dismiss();
                    });
                    Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                    cancel.setOnClickListener(view -> {
                        finishAffinity();
                    });

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable error) {
                // Dismissed before the failure is classified, so the spinner never stays up behind
                // an error dialog.
                if (!AddTruckDocuments.this.isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // SocketTimeoutException is a subclass of IOException, so it must be tested before
                // the IOException branch, or it would get the generic connection title.
                if (error instanceof SocketTimeoutException) {
                    AlertDialogBuilder dialog = new AlertDialogBuilder(AddTruckDocuments.this, 1);
                    dialog.setTitle("Connection Timeout");
                    dialog.setMessage(getString(R.string.error_msg));
                    dialog.setPositiveText(getString(R.string.ok));
                    dialog.setNegativeText(getString(R.string.cancel));
                    dialog.setCancelable(true);
                    // In these failure dialogs the positive OK button closes the task and the
                    // negative Cancel button retries, the reverse of the non-200 dialog above.
                    dialog.setPositiveListener((AlertDialogBuilder dialogbuilder) -> {
                        finishAffinity();
                    });

                    dialog.setNegativeListener(dialogbuilder -> {
                        loadDocumentStatus();
                        dialog.dismiss();
                    });
                    dialog.show();
                } else if (error instanceof NoConnectionError) {
                    // A Volley NoConnectionError gets the same title and buttons as the
                    // IOException branch below.
                    AlertDialogBuilder dialog = new AlertDialogBuilder(AddTruckDocuments.this, 1);
                    dialog.setTitle("Check your internet connection");
                    dialog.setMessage(getString(R.string.error_msg));
                    dialog.setPositiveText(getString(R.string.ok));
                    dialog.setNegativeText(getString(R.string.cancel));
                    dialog.setCancelable(true);
                    dialog.setPositiveListener((AlertDialogBuilder dialogbuilder) -> {
                        finishAffinity();
                    });

                    dialog.setNegativeListener(dialogbuilder -> {
                        loadDocumentStatus();
                        dialog.dismiss();
                    });
                    dialog.show();

                } else if (error instanceof IOException) {
                    AlertDialogBuilder dialog = new AlertDialogBuilder(AddTruckDocuments.this, 1);
                    dialog.setTitle("Check your internet connection");
                    dialog.setMessage(getString(R.string.error_msg));
                    dialog.setPositiveText(getString(R.string.ok));
                    dialog.setNegativeText(getString(R.string.cancel));
                    dialog.setCancelable(true);
                    dialog.setPositiveListener((AlertDialogBuilder dialogbuilder) -> {
                        finishAffinity();
                    });

                    dialog.setNegativeListener(dialogbuilder -> {
                        loadDocumentStatus();
                        dialog.dismiss();
                    });
                    dialog.show();
                } else if (call.isCanceled()) {
                    // A call cancelled on purpose is only logged; no dialog is shown.
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Any other throwable has its localized message printed and also placed in the
                    // dialog title.
                    System.out.println("Network Error :: " + error.getLocalizedMessage());
                    AlertDialogBuilder dialog = new AlertDialogBuilder(AddTruckDocuments.this, 1);
                    dialog.setTitle("Network Error : " + error.getLocalizedMessage());
                    dialog.setMessage(getString(R.string.error_msg));
                    dialog.setPositiveText(getString(R.string.ok));
                    dialog.setNegativeText(getString(R.string.cancel));
                    dialog.setCancelable(true);
                    dialog.setPositiveListener((AlertDialogBuilder dialogbuilder) -> {
                        finishAffinity();
                    });

                    dialog.setNegativeListener(dialogbuilder -> {
                        loadDocumentStatus();
                        dialog.dismiss();
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * Inflates the screen and reads the TruckId and VehicleNo extras. It then wires all seven
     * sections the same way: the label opens the image source dialog, the date field opens the
     * date picker and the button submits. The status query is started last, because its callback
     * touches every section layout and noDataView, which must already be assigned by then.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so that the inflated layout and its strings
        // use the chosen language.
        AppUtil.setLocale(this);
        setContentView(R.layout.documents);

        noDataView = findViewById(R.id.noData);

        imageButton = findViewById(R.id.btnImage);
        imageButton.setOnClickListener(this::onBackClick);
        Intent i = getIntent();
        // getStringExtra returns null when the extra is absent; both values are then passed on as
        // they are.
        truckId = i.getStringExtra("TruckId");
        vehicleNo = i.getStringExtra("VehicleNo");

        // RC Details Start
        rcSubmitButton = findViewById(R.id.submitRC);
        rcLabel = findViewById(R.id.showRC);
        rcLabel.setOnClickListener(this::onRcShowClick);
        rcLayout = findViewById(R.id.RCLL);

        rcDateField = findViewById(R.id.dateRC);
        rcDateField.setOnTouchListener(this::onRcDateTouch);
        rcSubmitButton.setOnClickListener(this::submitRc);

        // RC Details End


        // LICENSE Details Start

        licenseSubmitButton = findViewById(R.id.submitLicense);
        licenseLabel = findViewById(R.id.showLicense);
        licenseLabel.setOnClickListener(this::onLicenseShowClick);

        licenseLayout = findViewById(R.id.licenseLL);
        licenseDateField = findViewById(R.id.dateLicense);
        licenseDateField.setOnTouchListener(this::onLicenseDateTouch);
        licenseSubmitButton.setOnClickListener(this::submitLicense);

        // LICENSE Details End


        // PERMIT Details Start

        permitSubmitButton = findViewById(R.id.submitPermit);
        permitLabel = findViewById(R.id.showPermit);
        permitLabel.setOnClickListener(this::onPermitShowClick);

        permitLayout = findViewById(R.id.permitLL);
        permitDateField = findViewById(R.id.datePermit);
        permitDateField.setOnTouchListener(this::onPermitDateTouch);
        permitSubmitButton.setOnClickListener(this::submitPermit);

        // PERMIT Details End


        // INSURANCE Details Start

        insuranceSubmitButton = findViewById(R.id.submitInsurance);
        insuranceLabel = findViewById(R.id.showInsurance);
        insuranceLabel.setOnClickListener(this::onInsuranceShowClick);
        insuranceLayout = findViewById(R.id.insuranceLL);
        insuranceDateField = findViewById(R.id.dateInsurance);
        insuranceDateField.setOnTouchListener(this::onInsuranceDateTouch);
        insuranceSubmitButton.setOnClickListener(this::submitInsurance);


        // INSURANCE Details End


        // POLLUTION Details Start

        pollutionSubmitButton = findViewById(R.id.submitPollution);
        pollutionLabel = findViewById(R.id.showPollution);
        pollutionLabel.setOnClickListener(this::onPollutionShowClick);
        pollutionLayout = findViewById(R.id.pollutionLL);
        pollutionDateField = findViewById(R.id.datePollution);
        pollutionDateField.setOnTouchListener(this::onPollutionDateTouch);
        pollutionSubmitButton.setOnClickListener(this::submitPollution);

        // POLLUTION Details End


        // RTO Details Start

        rtoSubmitButton = findViewById(R.id.submitRTO);
        rtoLabel = findViewById(R.id.showRTO);
        rtoLabel.setOnClickListener(this::onRtoShowClick);
        rtoLayout = findViewById(R.id.RTOLL);
        rtoDateField = findViewById(R.id.dateRTO);
        rtoDateField.setOnTouchListener(this::onRtoDateTouch);
        rtoSubmitButton.setOnClickListener(this::submitRto);

        // RTO Details End


        // LOCAL Details Start

        localSubmitButton = findViewById(R.id.submitLocal);
        localLabel = findViewById(R.id.showLocal);
        localLabel.setOnClickListener(this::onLocalShowClick);
        localLayout = findViewById(R.id.localLL);
        localDateField = findViewById(R.id.dateLocal);
        localDateField.setOnTouchListener(this::onLocalDateTouch);
        localSubmitButton.setOnClickListener(this::submitLocal);

        //LOCAL Details End
        loadDocumentStatus();
    }

    /**
     * The back image button simply finishes this activity, without setting a result.
     */
    private void onBackClick(View view) {
        finish();
    }

    /**
     * Shows DatePickerFragment through the framework fragment manager. The caller must set a
     * pending flag first, because that flag alone decides which field receives the date.
     */
    public void showDatePicker() {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "Date Picker");
    }

    /**
     * Being static, this fragment holds no activity reference. It works only through the static
     * date fields, the static date strings and the pending flags.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog b = new DatePickerDialog(getActivity(), R.style.CalendarDatePickerDialog, this, year, month, day);
            // The minimum date is the current moment, so days before today are disabled and a
            // renewal date cannot be in the past.
            final long epoch = c.getTimeInMillis();
            DatePicker myDatePicker = b.getDatePicker();
            myDatePicker.setMinDate(epoch);
            return b;
        }

        // The stored date is "month day year"; the field then shows it as day/month/year
        public void onDateSet(DatePicker view, int year, int month, int day) {

            final Calendar c = Calendar.getInstance();
            c.setTimeInMillis(0);
            c.set(year, month + 1, day, 0, 0, 0);

            // Only the first set flag in the order RC, license, permit, insurance, pollution, RTO,
            // local takes the date, and only that flag is cleared. DatePicker months are
            // zero-based, hence month + 1. The text is written twice: the first form is read back
            // into the static date string, then the field is overwritten with the display form.
            // For example, month index 0 and day 5 store "1 5 " plus the year and display "5/1/"
            // plus the year.
            if (rcPending) {
                rcDateField.setText((month + 1) + " " + day + " " + year);
                rcDate = rcDateField.getText().toString();
                rcDateField.setText((day) + "/" + (month + 1) + "/" + year);
                rcPending = false;
            } else if (licensePending) {
                licenseDateField.setText((month + 1) + " " + day + " " + year);
                licenseDate = licenseDateField.getText().toString();
                licenseDateField.setText((day) + "/" + (month + 1) + "/" + year);
                licensePending = false;
            } else if (permitPending) {
                permitDateField.setText((month + 1) + " " + day + " " + year);
                permitDate = permitDateField.getText().toString();
                permitDateField.setText((day) + "/" + (month + 1) + "/" + year);
                permitPending = false;
            } else if (insurancePending) {
                insuranceDateField.setText((month + 1) + " " + day + " " + year);
                insuranceDate = insuranceDateField.getText().toString();
                insuranceDateField.setText((day) + "/" + (month + 1) + "/" + year);
                insurancePending = false;
            } else if (pollutionPending) {
                pollutionDateField.setText((month + 1) + " " + day + " " + year);
                pollutionDate = pollutionDateField.getText().toString();
                pollutionDateField.setText((day) + "/" + (month + 1) + "/" + year);
                pollutionPending = false;
            } else if (rtoPending) {
                rtoDateField.setText((month + 1) + " " + day + " " + year);
                rtoDate = rtoDateField.getText().toString();
                rtoDateField.setText((day) + "/" + (month + 1) + "/" + year);
                rtoPending = false;
            } else if (localPending) {
                localDateField.setText((month + 1) + " " + day + " " + year);
                localDate = localDateField.getText().toString();
                localDateField.setText((day) + "/" + (month + 1) + "/" + year);
                localPending = false;
            }
        }
    }

    /**
     * Reacts only to ACTION_UP, so one tap opens one picker rather than one per touch event.
     * Returning false lets the EditText still handle the touch itself.
     */
    private boolean onRcDateTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            rcPending = true;
            showDatePicker();
        }
        return false;
    }

    /**
     * Marks RC as the image target before asking for a source. Choosing Cancel in the source
     * dialog leaves the flag set; it is cleared only when an image arrives or a picker returns
     * without RESULT_OK.
     */
    private void onRcShowClick(View view) {
        rcPending = true;
        showImageSourceDialog();
    }

    /**
     * Same as onRcDateTouch, for the license date.
     */
    private boolean onLicenseDateTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            licensePending = true;
            showDatePicker();
        }
        return false;
    }

    /**
     * Offers camera, gallery or cancel. The tapped item is identified by comparing its text with
     * the same string resources, so the item texts and those comparisons must stay in step.
     */
    private void showImageSourceDialog() {
        final CharSequence[] items = {getString(R.string.take_photo), getString(R.string.choose_frome_gallery),
                getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_photo));
        builder.setItems(items, (dialogInterface, i) -> onImageSourceChosen(items, dialogInterface, i));
        builder.show();
    }

    /**
     * Checks the permissions the chosen source needs. If they are granted it opens the source
     * directly; otherwise it requests them and passes along which source to open after a grant.
     */
    private void onImageSourceChosen(CharSequence[] items, DialogInterface dialogInterface, int i) {
        if (items[i].equals(getString(R.string.take_photo))) {
            int resultCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int resultReead;
            // From Android 13 (TIRAMISU), reading images uses READ_MEDIA_IMAGES instead of
            // READ_EXTERNAL_STORAGE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                resultReead = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_MEDIA_IMAGES);
            } else {
                resultReead = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (resultCamera == PackageManager.PERMISSION_GRANTED && resultReead == PackageManager.PERMISSION_GRANTED) {
                launchCamera();
            } else {
                // true tells requestImagePermissions to open the camera once everything is
                // granted.
                requestImagePermissions(true);
            }
        } else if (items[i].equals(getString(R.string.choose_frome_gallery))) {
            // The gallery path needs WRITE_EXTERNAL_STORAGE granted as well as the read permission
            // before it opens directly.
            int resultWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int resultRead;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                resultRead = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_MEDIA_IMAGES);
            } else {
                resultRead = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (resultWrite == PackageManager.PERMISSION_GRANTED && resultRead == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                // false tells requestImagePermissions to open the gallery once everything is
                // granted.
                requestImagePermissions(false);
            }

        } else if (items[i].equals(getString(R.string.cancel))) {
            dialogInterface.dismiss();
        }
    }

    /**
     * Sends one document. The member id, login time and role come from prefs, and truckId, type,
     * date and extension come from this screen; the Base64 image text is added as the FileName
     * property. It is package-private and final so that DocumentUploadCallback and its retry
     * listeners can resend the same arguments. It only builds and enqueues the request, so it
     * returns at once.
     */
    final void uploadDocument(String data, String date, int docType, String extension) {
        String memberId = AppUtil.prefs.getLoginId();
        String token = AppUtil.prefs.getLastLoginTime();
        int roleId = AppUtil.prefs.getRollId();
        ApiRequestBuilder requestBuilder = new ApiRequestBuilder();
        JsonObject jsonObject = requestBuilder.buildMemberDocumentRequest(memberId, token, truckId, roleId, docType, date, extension);
        jsonObject.addProperty("FileName", data);

        ApiService request = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = request.request(ConfigForAPIURL.addTruckDocuments, jsonObject);
        // The callback keeps all four arguments, so a retry sends an identical request and is
        // answered by a fresh callback of its own.
        call.enqueue(new DocumentUploadCallback(this, data, date, docType, extension));
    }

    /**
     * Marks license as the image target, as onRcShowClick does for RC.
     */
    private void onLicenseShowClick(View view) {
        licensePending = true;
        showImageSourceDialog();
    }

    /**
     * Requires both an image and a renewal date, and each missing combination gets its own
     * warning: both missing, image missing, or date missing. Only when both are present is the
     * progress dialog shown and the upload started as type 1. The progress dialog goes up before
     * the thread starts, and DocumentUploadCallback dismisses it when the reply arrives.
     */
    private void submitLicense(View v) {
        if (StringUtils.isEmpty(licenseData) && StringUtils.isEmpty(licenseDate)) {
            ToastFactory.makeWarningToast(AddTruckDocuments.this, getString(R.string.please_select_date_and_document), Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(licenseData) && !StringUtils.isEmpty(licenseDate)) {
            ToastFactory.makeWarningToast(AddTruckDocuments.this, getString(R.string.please_select_document), Toast.LENGTH_SHORT).show();
        } else if (!StringUtils.isEmpty(licenseData) && StringUtils.isEmpty(licenseDate)) {
            ToastFactory.makeWarningToast(AddTruckDocuments.this, getString(R.string.please_enter_date_of_renewal), Toast.LENGTH_SHORT).show();
        } else {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(this);

            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.uploading_file));
            if (!isFinishing())
                progressDialog.show();

            // The thread only builds and enqueues the request; the reply comes back through
            // DocumentUploadCallback.
            new Thread(() -> uploadLicense()).start();
        }
    }

    /**
     * Marks permit as the image target, as onRcShowClick does for RC.
     */
    private void onPermitShowClick(View view) {
        permitPending = true;
        showImageSourceDialog();
    }

    /**
     * Same as onRcDateTouch, for the permit date.
     */
    private boolean onPermitDateTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            permitPending = true;
            showDatePicker();
        }
        return false;
    }

    /**
     * Permit is sent as type 2, matching DocumentTypeId 2 in loadDocumentStatus.
     */
    private void uploadPermit() {
        uploadDocument(permitData, permitDate, 2, permitExt);
    }

    /**
     * Same checks and flow as submitLicense, using the permit image, date and upload.
     */
    private void submitPermit(View v) {
        if (StringUtils.isEmpty(permitData) && StringUtils.isEmpty(permitDate)) {
            ToastFactory.makeWarningToast(AddTruckDocuments.this, getString(R.string.please_select_date_and_document), Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(permitData) && !StringUtils.isEmpty(permitDate)) {
            ToastFactory.makeWarningToast(AddTruckDocuments.this, getString(R.string.please_select_document), Toast.LENGTH_SHORT).show();
        } else if (!StringUtils.isEmpty(permitData) && StringUtils.isEmpty(permitDate)) {
            ToastFactory.makeWarningToast(AddTruckDocuments.this, getString(R.string.please_enter_date_of_renewal), Toast.LENGTH_SHORT).show();
        } else {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(this);

            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.uploading_file));
            if (!isFinishing())
                progressDialog.show();

            new Thread(() -> uploadPermit()).start();
        }
    }

    /**
     * Marks insurance as the image target, as onRcShowClick does for RC.
     */
    private void onInsuranceShowClick(View view) {
        insurancePending = true;
        showImageSourceDialog();
    }

    /**
     * Same as onRcDateTouch, for the insurance date.
     */
    private boolean onInsuranceDateTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            insurancePending = true;
            showDatePicker();
        }
        return false;
    }

    /**
     * Insurance is sent as type 3, matching DocumentTypeId 3 in loadDocumentStatus.
     */
    private void uploadInsurance() {
        uploadDocument(insuranceData, insuranceDate, 3, insuranceExt);
    }

    /**
     * Same checks and flow as submitLicense, using the insurance image, date and upload.
     */
    private void submitInsurance(View v) {
        if (StringUtils.isEmpty(insuranceData) && StringUtils.isEmpty(insuranceDate)) {
            ToastFactory.makeWarningToast(AddTruckDocuments.this, getString(R.string.please_select_date_and_document), Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(insuranceData) && !StringUtils.isEmpty(insuranceDate)) {
            ToastFactory.makeWarningToast(AddTruckDocuments.this, getString(R.string.please_select_document), Toast.LENGTH_SHORT).show();
        } else if (!StringUtils.isEmpty(insuranceData) && StringUtils.isEmpty(insuranceDate)) {
            ToastFactory.makeWarningToast(AddTruckDocuments.this, getString(R.string.please_enter_date_of_renewal), Toast.LENGTH_SHORT).show();
        } else {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(this);

            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.uploading_file));
            if (!isFinishing())
                progressDialog.show();

            new Thread(() -> uploadInsurance()).start();
        }
    }

    /**
     * Marks pollution as the image target, as onRcShowClick does for RC.
     */
    private void onPollutionShowClick(View view) {
        pollutionPending = true;
        showImageSourceDialog();
    }

    /**
     * Same as onRcDateTouch, for the pollution date.
     */
    private boolean onPollutionDateTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            pollutionPending = true;
            showDatePicker();
        }
        return false;
    }

    /**
     * Pollution is sent as type 4, matching DocumentTypeId 4 in loadDocumentStatus.
     */
    private void uploadPollution() {
        uploadDocument(pollutionData, pollutionDate, 4, pollutionExt);
    }

    /**
     * Same checks and flow as submitLicense, using the pollution image, date and upload.
     */
    private void submitPollution(View v) {
        if (StringUtils.isEmpty(pollutionData) && StringUtils.isEmpty(pollutionDate)) {
            ToastFactory.makeWarningToast(AddTruckDocuments.this, getString(R.string.please_select_date_and_document), Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(pollutionData) && !StringUtils.isEmpty(pollutionDate)) {
            ToastFactory.makeWarningToast(AddTruckDocuments.this, getString(R.string.please_select_document), Toast.LENGTH_SHORT).show();
        } else if (!StringUtils.isEmpty(pollutionData) && StringUtils.isEmpty(pollutionDate)) {
            ToastFactory.makeWarningToast(AddTruckDocuments.this, getString(R.string.please_enter_date_of_renewal), Toast.LENGTH_SHORT).show();
        } else {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(this);

            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.uploading_file));
            if (!isFinishing())
                progressDialog.show();

            new Thread(() -> uploadPollution()).start();
        }
    }

    /**
     * Marks RTO as the image target, as onRcShowClick does for RC.
     */
    private void onRtoShowClick(View view) {
        rtoPending = true;
        showImageSourceDialog();
    }

    /**
     * Same as onRcDateTouch, for the RTO date.
     */
    private boolean onRtoDateTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            rtoPending = true;
            showDatePicker();
        }
        return false;
    }

    /**
     * RTO is sent as type 5, matching DocumentTypeId 5 in loadDocumentStatus.
     */
    private void uploadRto() {
        uploadDocument(rtoData, rtoDate, 5, rtoExt);
    }

    /**
     * Same checks and flow as submitLicense, using the RTO image, date and upload.
     */
    private void submitRto(View v) {
        if (StringUtils.isEmpty(rtoData) && StringUtils.isEmpty(rtoDate)) {
            ToastFactory.makeWarningToast(AddTruckDocuments.this, getString(R.string.please_select_date_and_document), Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(rtoData) && !StringUtils.isEmpty(rtoDate)) {
            ToastFactory.makeWarningToast(AddTruckDocuments.this, getString(R.string.please_select_document), Toast.LENGTH_SHORT).show();
        } else if (!StringUtils.isEmpty(rtoData) && StringUtils.isEmpty(rtoDate)) {
            ToastFactory.makeWarningToast(AddTruckDocuments.this, getString(R.string.please_enter_date_of_renewal), Toast.LENGTH_SHORT).show();
        } else {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(this);

            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.uploading_file));
            if (!isFinishing())
                progressDialog.show();

            new Thread(() -> uploadRto()).start();
        }
    }

    /**
     * Marks local as the image target, as onRcShowClick does for RC.
     */
    private void onLocalShowClick(View view) {
        localPending = true;
        showImageSourceDialog();
    }

    /**
     * Same as onRcDateTouch, for the local date.
     */
    private boolean onLocalDateTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            localPending = true;
            showDatePicker();
        }
        return false;
    }

    /**
     * Local is sent as type 6, matching DocumentTypeId 6 in loadDocumentStatus.
     */
    private void uploadLocal() {
        uploadDocument(localData, localDate, 6, localExt);
    }

    /**
     * Same checks and flow as submitLicense, using the local image, date and upload.
     */
    private void submitLocal(View v) {
        if (StringUtils.isEmpty(localData) && StringUtils.isEmpty(localDate)) {
            ToastFactory.makeWarningToast(AddTruckDocuments.this, getString(R.string.please_select_date_and_document), Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(localData) && !StringUtils.isEmpty(localDate)) {
            ToastFactory.makeWarningToast(AddTruckDocuments.this, getString(R.string.please_select_document), Toast.LENGTH_SHORT).show();
        } else if (!StringUtils.isEmpty(localData) && StringUtils.isEmpty(localDate)) {
            ToastFactory.makeWarningToast(AddTruckDocuments.this, getString(R.string.please_enter_date_of_renewal), Toast.LENGTH_SHORT).show();
        } else {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(this);

            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.uploading_file));
            if (!isFinishing())
                progressDialog.show();

            new Thread(() -> uploadLocal()).start();
        }
    }

    /**
     * Same checks and flow as submitLicense, using the RC image, date and upload.
     */
    private void submitRc(View v) {
        if (StringUtils.isEmpty(rcData) && StringUtils.isEmpty(rcDate)) {
            ToastFactory.makeWarningToast(AddTruckDocuments.this, getString(R.string.please_select_date_and_document), Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(rcData) && !StringUtils.isEmpty(rcDate)) {
            ToastFactory.makeWarningToast(AddTruckDocuments.this, getString(R.string.please_select_document), Toast.LENGTH_SHORT).show();
        } else if (!StringUtils.isEmpty(rcData) && StringUtils.isEmpty(rcDate)) {
            ToastFactory.makeWarningToast(AddTruckDocuments.this, getString(R.string.please_enter_date_of_renewal), Toast.LENGTH_SHORT).show();
        } else {
            if (progressDialog == null)
                progressDialog = new ProgressDialog(this);

            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.uploading_file));
            if (!isFinishing())
                progressDialog.show();

            new Thread(() -> uploadRc()).start();
        }
    }

    /**
     * RC is sent as type 0, matching DocumentTypeId 0 in loadDocumentStatus.
     */
    private void uploadRc() {
        uploadDocument(rcData, rcDate, 0, rcExt);

    }

    /**
     * License is sent as type 1, matching DocumentTypeId 1 in loadDocumentStatus.
     */
    private void uploadLicense() {
        uploadDocument(licenseData, licenseDate, 1, licenseExt);
    }

    /**
     * Asks for one image from the shared media store. The picked uri comes back to
     * onActivityResult under SELECT_FILE.
     */
    private void openGallery() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, SELECT_FILE);
    }

    /**
     * Closes the dialog first, then opens this app's page in system settings, where permanently
     * denied permissions can be granted by hand.
     */
    private void onGoToSettingsClick(DialogInterface dialog, int which) {
        dialog.cancel();
        openAppSettings();
    }

    /**
     * A package: uri naming this app makes the settings screen open directly on this app's
     * details.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Used when a permission is permanently denied or Dexter reports an error. In those cases the
     * system prompt no longer appears, so settings is the only way left to grant the permission.
     */
    private void showPermissionDeniedDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.need_permissions));
        alertDialog.setMessage(getString(R.string.this_app_needs_permission_to_use_this_feature));
        alertDialog.setPositiveButton(getString(R.string.go_to_settings), this::onGoToSettingsClick);
        alertDialog.setNegativeButton(getString(R.string.cancel), AddTruckDocuments::onCancelClick);
        alertDialog.show();
    }

    private static void onCancelClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * The media and storage error handlers behave the same way: they show the settings dialog plus
     * a storage toast.
     */
    private void onMediaPermissionError(DexterError dexterError) {
        showPermissionDeniedDialog();
        Toast.makeText(AddTruckDocuments.this, getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
    }

    private void onStoragePermissionError(DexterError dexterError) {
        showPermissionDeniedDialog();
        Toast.makeText(AddTruckDocuments.this, getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks through Dexter for CAMERA and READ_MEDIA_IMAGES on Android 13 and later, or for read,
     * write and camera on earlier versions. When every permission is granted it opens the camera
     * if camera_flag is true, otherwise the gallery. If any permission is permanently denied it
     * shows the settings dialog instead. A partial grant with nothing permanently denied does
     * nothing further.
     */
    private void requestImagePermissions(boolean camera_flag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // onSameThread makes Dexter call the listener on the thread that called check, here
            // the UI thread, so the listener can start activities and show dialogs.
            Dexter.withActivity(AddTruckDocuments.this)
                    .withPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                            // Continuing the token lets the system permission dialog appear; the
                            // toast is only informational.
                            permissionToken.continuePermissionRequest();
                            Toast.makeText(AddTruckDocuments.this, getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // Both checks run independently, but all-granted and
                            // any-permanently-denied cannot both be true for the same report.
                            if (report.areAllPermissionsGranted()) {
                                if (camera_flag) {
                                    launchCamera();
                                } else
                                    openGallery();
                            }

                            if (report.isAnyPermissionPermanentlyDenied()) {
                                showPermissionDeniedDialog();
                            }
                        }
                    }).withErrorListener(dexterError -> onMediaPermissionError(dexterError)).onSameThread().check();
        } else {
            Dexter.withActivity(AddTruckDocuments.this)
                    .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                            permissionToken.continuePermissionRequest();
                            Toast.makeText(AddTruckDocuments.this, getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                if (camera_flag) {
                                    launchCamera();
                                } else
                                    openGallery();
                            }

                            if (report.isAnyPermissionPermanentlyDenied()) {
                                showPermissionDeniedDialog();
                            }
                        }
                    }).withErrorListener(dexterError -> onStoragePermissionError(dexterError)).onSameThread().check();
        }
    }


    /**
     * Handles this class's two request codes by looking only at the first result. A grant reopens
     * the image source dialog; a denial shows the storage or camera toast. Any other code is
     * passed to the superclass only.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSION_REQUEST) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showImageSourceDialog();
            } else {
                Toast.makeText(AddTruckDocuments.this, getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == MY_CAMERA_PERMISSION_CODE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showImageSourceDialog();
            } else {
                Toast.makeText(AddTruckDocuments.this, getString(R.string.camera_permission_not_granted), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 80 into memory and returns the bytes; the bitmap
     * itself is left unchanged.
     */
    private byte[] compressToJpeg(Bitmap finalBitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        finalBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        return bos.toByteArray();
    }

    /**
     * Runs sourceFile through the compressor. Its onSuccess then re-encodes the result as JPEG at
     * quality 80 and stores it as Base64 for every document whose pending flag is set. sourceFile
     * must be assigned first, which onActivityResult does before calling this.
     */
    public void processCapturedImage() {
        ImageCompressor.compress(this, sourceFile)
                .setQuality(3)
                .setCompressListener(new CompressListener() {

                    @Override
                    public void onStart() {
                        Log.i("TAG", "start");
                    }

                    @Override
                    public void onSuccess(File file) {
                        // The compressor's output file is kept in capturedFile and decoded from
                        // there.
                        capturedFile = file;

                        Bitmap bitmap = BitmapFactory.decodeFile(capturedFile.getPath());

                        // Scaling to the bitmap's own width and height keeps the original size;
                        // only the JPEG step below changes the bytes.
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);

                        byte[] data = compressToJpeg(scaledBitmap);
                        // These are separate ifs, not else-ifs. Every pending flag that is set
                        // receives the same image and is cleared, its label shows a fixed file
                        // name, and its extension becomes .jpg.
                        if (licensePending) {
                            // NO_WRAP keeps the Base64 text on a single line, so it can go into
                            // the JSON request as it is.
                            licenseData = Base64.encodeToString(data, Base64.NO_WRAP);
                            licenseLabel.setText("LicenseImage.jpg");
                            licenseExt = ".jpg";
                            licensePending = false;
                        }
                        if (rcPending) {
                            rcData = Base64.encodeToString(data, Base64.NO_WRAP);
                            rcLabel.setText("RCImage.jpg");
                            rcExt = ".jpg";
                            rcPending = false;
                        }
                        if (localPending) {
                            localData = Base64.encodeToString(data, Base64.NO_WRAP);
                            localLabel.setText("LocalImage.jpg");
                            localExt = ".jpg";
                            localPending = false;
                        }
                        if (rtoPending) {
                            rtoData = Base64.encodeToString(data, Base64.NO_WRAP);
                            rtoLabel.setText("RTOImage.jpg");
                            rtoExt = ".jpg";
                            rtoPending = false;
                        }
                        if (pollutionPending) {
                            pollutionData = Base64.encodeToString(data, Base64.NO_WRAP);
                            pollutionLabel.setText("TinNoImage.jpg");
                            pollutionExt = ".jpg";
                            pollutionPending = false;
                        }
                        if (insurancePending) {
                            insuranceData = Base64.encodeToString(data, Base64.NO_WRAP);
                            insuranceLabel.setText("InsuranceImage.jpg");
                            insuranceExt = ".jpg";
                            insurancePending = false;
                        }
                        if (permitPending) {
                            permitData = Base64.encodeToString(data, Base64.NO_WRAP);
                            permitLabel.setText("PermitImage.jpg");
                            permitExt = ".jpg";
                            permitPending = false;
                        }
                    }

                    // A failed compression is only logged; no data is stored and the pending flags
                    // stay set.
                    @Override
                    public void onError(Throwable e) {
                        Log.i("TAG", "start");
                    }
                });

    }

    /**
     * The camera result is read from the same fixed path launchCamera wrote to on M and later, and
     * from cameraUri below M. A gallery result is resolved from the returned uri. A result other
     * than RESULT_OK clears the pending flags.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Clearing here means the next label or date tap starts with no leftover target.
        if (resultCode != RESULT_OK) {
            rcPending = licensePending = insurancePending = permitPending = pollutionPending = rtoPending = localPending = false;
        }
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This must rebuild exactly the directory and file name launchCamera used;
                // changing one without the other loses the picture.
                File path = new File(getFilesDir(), "Freight India/path");
                if (!path.exists()) path.mkdirs();

                sourceFile = new File(path, "image.jpg");
            } else {
                try {
                    // FileUtil resolves the uri into a File for the compressor. On IOException the
                    // result is dropped and the pending flags stay set.
                    sourceFile = FileUtil.getFile(AddTruckDocuments.this, cameraUri);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }

            processCapturedImage();
        } else if (requestCode == SELECT_FILE && resultCode == RESULT_OK && imageReturnedIntent != null) {
            // The gallery result is used only when the returned intent is not null, since the
            // picked uri comes from it.
            try {
                sourceFile = FileUtil.getFile(this, imageReturnedIntent.getData());
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            processCapturedImage();
        }
    }

}
