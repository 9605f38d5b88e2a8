/*
 * Lets the user file a wallet recharge request: an amount, a remark, a payment type and a photo of
 * the payment proof, sent to the server as JSON. The submit button runs validateAndSubmit, and
 * submitRequest only runs once every field passes. The proof photo comes from the camera (request
 * code 1) or the gallery (request code 2). Either path first passes through a permission check,
 * then onActivityResult, then loadSelectedImage. That last step compresses the image and stores it
 * as Base64 in encodedImage, and it sets paymentProofName, which validation requires. After a
 * successful save the activity finishes with RESULT_OK. Failed calls show dialogs whose buttons
 * either retry submitRequest or close the activity.
 */
package in.EvriVio.FreightIndia.ManageWallet;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.session.PrefsManager;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import dialog.AlertDialogBuilder;

import util.FileUtil;

import compress.CompressListener;
import compress.ImageCompressor;

public class AddWalletRechargeRequest extends Activity {
    TextView paymentErrorText, showFileText;
    TextView paymentProofErrorText;
    ProgressDialog progressDialog;
    RadioGroup paymentRadioGroup;
    ImageButton btnImage;
    Button submitButton;
    MaterialEditText amountField;
    MaterialEditText remarkField;
    Spinner paymentTypeSpinner;
    RadioButton axisBankRadio;
    RadioButton indusindBankRadio;
    RadioButton walletRadio;
    RadioButton otherRadio;
    /**
     * Set from the radio group's checked button text; onPaymentTypeChanged skips the "Other"
     * button, so picking it keeps the earlier value.
     */
    String selectedPaymentOption = null;
    /**
     * Stays null until an image has been compressed and encoded; validateAndSubmit blocks
     * submission while it is null, and a saved request resets it to null.
     */
    String paymentProofName = null;
    /**
     * Base64 JPEG of the payment proof, filled by loadSelectedImage and read by submitRequest.
     */
    String encodedImage = null;
    Button selectFileButton;
    /**
     * Only set on the pre-Marshmallow camera path, so that onActivityResult can find the captured
     * file again.
     */
    Uri captureUri;
    /**
     * The file handed to the compressor; onActivityResult sets it to the camera output or to the
     * file resolved from the gallery Uri.
     */
    private File imageFile;
    /**
     * The choice is dispatched by the item's label text, so these strings must match the ones
     * compared in onPhotoOptionSelected.
     */
    private void showPhotoChooser() {
        final CharSequence[] items = {"Take Photo", "Choose from Gallery",
                "Cancel"};        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                onPhotoOptionSelected(items , dialog , item);
            }
        });
        builder.show();
    }
    /**
     * Shown when Dexter reports a permanent denial or an error; from this dialog the user can only
     * grant access in the system settings screen.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. " +
                "You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSettingsClicked(dialog, which);
                    }
                });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onCancelClicked(dialog, which);
                    }
                });
        builder.show();

    }
    private static void onCancelClicked(DialogInterface dialog, int which) {
        dialog.cancel();
    }
    /**
     * Request code 2 routes the picked image to the gallery case of onActivityResult.
     */
    private void openGallery() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, 2);
    }
    /**
     * Called from validateAndSubmit and again from every retry button below, so one dialog
     * instance is reused across attempts.
     */
    private void submitRequest() {
        String requestById = ConfigForAPIURL.requestById;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please Wait");
        progressDialog.show();
        String loginId = AppUtil.prefs.getLoginId();
        String loginTimestamp = AppUtil.prefs.getLastLoginTime();
        // The spinner position is sent as the payment type, so the order of spinner entries
        // defines the values the server receives; validation has already ruled out position 0.
        String paymentType = String.valueOf(paymentTypeSpinner.getSelectedItemPosition());
        String totalAmount = amountField.getText().toString().trim();
        String remark = remarkField.getText().toString().trim();
        ApiRequestBuilder builder = new ApiRequestBuilder();
        // Login id and last login time come from the shared PrefsManager that onCreate makes sure
        // exists.
        JsonObject jsonObject = builder.buildRechargePaymentRequest(loginId, loginTimestamp, paymentType, totalAmount, null, remark,requestById,null,null);
        // the Base64 payment proof image is sent under "FileName"
        jsonObject.addProperty("FileName", encodedImage);
        ApiService service = ApiClient.getInstance().createService(ApiService.class);
        Call<JsonObject> apiCall = service.post(ConfigForAPIURL.addWalletRechargeRequest, jsonObject);
        apiCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The progress dialog is dismissed only when it has no owner activity set and is
                // still showing.
                if (progressDialog.getOwnerActivity() == null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                JsonObject responseObject = response.body();
                // Only an HTTP 200 body is decrypted and read; any other code falls through to the
                // retry/close dialog below.
                if (response.code() == 200) {
                    try {
                        ApiRequestBuilder builder = new ApiRequestBuilder();
                        JSONObject decryptedJSONObject = builder.decryptResponse(responseObject);
                        // The flags are checked in order: IsValid, then IsAuthorisedUser, then
                        // IsSaved. Each failing level shows the server's message, except an
                        // unauthorised user, who is logged out.
                        if (decryptedJSONObject.getBoolean("IsValid")) {
                            if (decryptedJSONObject.getBoolean("IsAuthorisedUser")) {
                                if (decryptedJSONObject.getBoolean("IsSaved")) {
                                    // Clearing the proof name means any later submit from this
                                    // screen needs a new image; setResult(-1) is
                                    // Activity.RESULT_OK, telling the caller a request was saved.
                                    paymentProofName = null;
                                    Toast.makeText(AddWalletRechargeRequest.this, decryptedJSONObject.getString("Message"), Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent();
                                    setResult(-1, intent);
                                    finish();
                                } else {
                                    Toast.makeText(AddWalletRechargeRequest.this, decryptedJSONObject.getString("Message"), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // An unauthorised session logs the user out and closes every
                                // activity in the task, not just this screen.
                                AppUtil.logoutUser(AddWalletRechargeRequest.this);
                                // This branch reads the lowercase key "message", while the other
                                // branches read "Message".
                                Toast.makeText(AddWalletRechargeRequest.this, decryptedJSONObject.getString("message"), Toast.LENGTH_LONG).show();
                                finishAffinity();
                            }
                        } else {
                            Toast.makeText(AddWalletRechargeRequest.this, decryptedJSONObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // A malformed decrypted body only prints the trace; the progress dialog is
                        // already gone and the screen stays open.
                        e.printStackTrace();
                    }
                } else {
                    // The header shows the HTTP status text and code, for example "Internal Server
                    // Error - 500".
                    final Dialog errorDialog = new Dialog(AddWalletRechargeRequest.this);
                    errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    errorDialog.setContentView(R.layout.dialog_demo);
                    TextView textView = errorDialog.findViewById(R.id.dialog_info);
                    TextView header = errorDialog.findViewById(R.id.header);
                    header.setText(response.message() + " - " + response.code());
                    textView.setText(getString(R.string.error_msg));
                    Button declineButton = errorDialog.findViewById(R.id.dialog_ok);
                    declineButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The OK button resends the same form values and image by calling
                            // submitRequest again before closing this dialog.
                            submitRequest();
                            errorDialog.dismiss();
                        }
                    });
                    Button cOk = errorDialog.findViewById(R.id.dialog_cancel);
                    cOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    errorDialog.setCanceledOnTouchOutside(false);
                    errorDialog.setCancelable(false);
                    errorDialog.show();
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                if (progressDialog.getOwnerActivity() == null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // SocketTimeoutException is an IOException, so it must be tested before the
                // IOException branch or timeouts would get the generic connection message.
                if (throwable instanceof SocketTimeoutException) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(AddWalletRechargeRequest.this, 1);
                    alertDialog.setTitle("Connection Timeout");
                    alertDialog.setMessage(getString(R.string.error_msg));
                    alertDialog.setPositiveText(getString(R.string.ok));
                    alertDialog.setNegativeText(getString(R.string.cancel));
                    alertDialog.setCancelable(true);
                    alertDialog.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // In each failure dialog below, the positive button closes every
                            // activity in the task and the negative button retries the request.
                            finishAffinity();
                        }
                    });
                    alertDialog.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            submitRequest();
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                } else if (throwable instanceof NoConnectionError) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(AddWalletRechargeRequest.this, 1);
                    alertDialog.setTitle("Check your internet connection");
                    alertDialog.setMessage(getString(R.string.internet_error_msg));
                    alertDialog.setPositiveText(getString(R.string.ok));
                    alertDialog.setNegativeText(getString(R.string.cancel));
                    alertDialog.setCancelable(true);
                    alertDialog.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alertDialog.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            submitRequest();
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                } else if (throwable instanceof IOException) {
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(AddWalletRechargeRequest.this, 1);
                    alertDialog.setTitle("Check your internet connection");
                    alertDialog.setMessage(getString(R.string.internet_error_msg));
                    alertDialog.setPositiveText(getString(R.string.ok));
                    alertDialog.setNegativeText(getString(R.string.cancel));
                    alertDialog.setCancelable(true);
                    alertDialog.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            finishAffinity();
                        }
                    });
                    alertDialog.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            submitRequest();
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                } else {
                    // A call cancelled on purpose only logs and shows no dialog.
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + throwable.getLocalizedMessage());
                        final AlertDialogBuilder alertDialog = new AlertDialogBuilder(AddWalletRechargeRequest.this, 1);
                        alertDialog.setTitle("Network Error : " +
                                throwable.getLocalizedMessage());
                        alertDialog.setMessage(getString(R.string.error_msg));
                        alertDialog.setPositiveText(getString(R.string.ok));
                        alertDialog.setNegativeText(getString(R.string.cancel));
                        alertDialog.setCancelable(true);
                        alertDialog.setPositiveClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                finishAffinity();
                            }
                        });
                        alertDialog.setNegativeClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder dialog) {
                                submitRequest();
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                }
            }
        });
    }
    /**
     * Each check runs even if an earlier one failed, so all errors are shown at once.
     */
    private void validateAndSubmit() {
        boolean cancel = false;
        View focusView = null;
        // The remark is checked untrimmed, so a remark of only spaces passes here but is sent as
        // an empty string after submitRequest trims it.
        if (TextUtils.isEmpty(remarkField.getText().toString())) {
            remarkField.setError("Please provide Remark.");
            focusView = remarkField;
            cancel = true;
        }
        // Position 0 is treated as "nothing chosen"; onCreate also defaults the spinner to 0 when
        // no PaymentType extra is given.
        if (paymentTypeSpinner.getSelectedItemPosition() == 0) {
            paymentErrorText.setVisibility(View.VISIBLE);
            paymentErrorText.setText("Select payment option.");
            paymentErrorText.setTextSize(12);
            focusView = paymentErrorText;
            cancel = true;
        } else if (paymentTypeSpinner.getSelectedItemPosition() > 0) {
            paymentErrorText.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(amountField.getText().toString())) {
            amountField.setError("Please provide recharge amount.");
            focusView = amountField;
            cancel = true;
        } else if (!amountField.getText().toString().matches("^[0-9]{3,6}")) {
            amountField.setError("Invalid Recharge Amount.");
            focusView = amountField;
            cancel = true;
        } else if (Integer.parseInt(amountField.getText().toString()) < 100) {
            amountField.setError("Invalid Recharge Amount.");
            focusView = amountField;
            cancel = true;
        }
        // The proof check comes last, so when it fails, focus goes to showFileText even if other
        // fields also failed.
        if (paymentProofName == null) {
            paymentProofErrorText.setVisibility(View.VISIBLE);
            focusView = showFileText;
            cancel = true;
        } else {
            paymentProofErrorText.setVisibility(View.GONE);
        }
        // focusView holds the last failing field in check order, and it is never null here because
        // every branch that sets cancel also sets it.
        if (cancel) {
            focusView.requestFocus();
        } else {
            submitRequest();
        }
    }
    /**
     * Request code 1 routes the capture to the camera case of onActivityResult, which reads the
     * image back from the same location chosen here.
     */
    private void openCamera() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            Intent cInt = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // This directory and the name image.jpg are rebuilt in onActivityResult; both places
            // must stay identical or the captured photo will not be found.
            File dir = new File(this.getFilesDir(), "Freight India" + "/" + "path");
            if (!dir.exists())
                dir.mkdirs();
            File file = new File(dir, "image.jpg");
            // The authority string must match the FileProvider declared for the app, or
            // getUriForFile throws IllegalArgumentException.
            Uri mImageUri = FileProvider.getUriForFile(this, "in.EvriVio.FreightIndia.provider", file);
            cInt.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            startActivityForResult(cInt, 1);
        }else{
            Intent cInt = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Before Marshmallow a plain file Uri on external storage is passed to the camera and
            // kept in captureUri for the result handler.
            captureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "CaptureImage"));
            cInt.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            startActivityForResult(cInt, 1);
        }
    }
    static {
        // Runs once when the class is first loaded, before any instance is created; if the library
        // is missing, loading the class fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }
    /**
     * The proof error text is hidden as soon as the chooser opens; validateAndSubmit shows it
     * again if no image has been loaded by submit time.
     */
    private void onSelectFileClicked(View v) {
        showPhotoChooser();
        paymentProofErrorText.setVisibility(View.GONE);
    }
    /**
     * "Other" is matched as a regex with no special characters, so in effect this is an exact text
     * comparison.
     */
    private void onPaymentTypeChanged(RadioGroup rg, int chId) {
        RadioButton rb = (RadioButton) findViewById(chId);
        if (!rb.getText().toString().matches("Other")) {
            selectedPaymentOption = rb.getText().toString();
        }
    }
    /**
     * Error listener for the API 33+ request; it sends the user to the settings dialog.
     */
    private void onStoragePermissionError(DexterError dexterError) {
        showPermissionDialog();
        Toast.makeText(AddWalletRechargeRequest.this, getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
    }
    /**
     * Error listener for the pre-33 request, which covers the legacy storage permissions.
     */
    private void onGalleryPermissionError(DexterError dexterError) {
        showPermissionDialog();
        Toast.makeText(AddWalletRechargeRequest.this, "Storage Permission Denied.", Toast.LENGTH_SHORT).show();
    }
    /**
     * Checks the permissions already held first, so the camera or gallery opens at once when they
     * are granted; otherwise it asks through Dexter. "Cancel" just closes the chooser.
     */
    private void onPhotoOptionSelected(CharSequence[] items, DialogInterface dialog, int item) {
        if (items[item].equals("Take Photo")) {
            int camperm = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.CAMERA);
            // From API 33 the read permission is READ_MEDIA_IMAGES; earlier versions use
            // READ_EXTERNAL_STORAGE.
            int rpermi = Build.VERSION.SDK_INT >= 33?ContextCompat.checkSelfPermission(getApplication(),
                    Manifest.permission.READ_MEDIA_IMAGES):
                    ContextCompat.checkSelfPermission(getApplication(),
                            Manifest.permission.READ_EXTERNAL_STORAGE);
            if (camperm == PackageManager.PERMISSION_GRANTED && rpermi == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                checkPermissionsAndOpen(true);
            }
        } else if (items[item].equals("Choose from Gallery"))
        {
            // The gallery path also needs WRITE_EXTERNAL_STORAGE granted before openGallery is
            // called directly.
            int wpermi = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int stpermi = Build.VERSION.SDK_INT >= 33?ContextCompat.checkSelfPermission(getApplication(),
                    Manifest.permission.READ_MEDIA_IMAGES):
                    ContextCompat.checkSelfPermission(getApplication(),
                            Manifest.permission.READ_EXTERNAL_STORAGE);
            if (wpermi == PackageManager.PERMISSION_GRANTED && stpermi == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                checkPermissionsAndOpen(false);
            }
        } else if (items[item].equals("Cancel")) {
            dialog.dismiss();
        }
    }
    private void onSettingsClicked(DialogInterface dialog, int which) {
        dialog.cancel();
        openAppSettings();
    }
    /**
     * Opens this app's details page in system settings, built from a "package:" Uri of the app's
     * own package name.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }
    /**
     * isCameraOption decides which screen opens once everything is granted. Both branches also
     * request CAMERA, even for the gallery.
     */
    private void checkPermissionsAndOpen(final boolean isCameraOption) {
        if (Build.VERSION.SDK_INT >= 33) {
            Dexter.withActivity(this)
                    .withPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA})
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionRationaleShouldBeShown(
                                List<PermissionRequest> permissions,
                                PermissionToken token) {
                            // The request continues without showing an explanation first; only a
                            // toast is shown.
                            token.continuePermissionRequest();
                            Toast.makeText(AddWalletRechargeRequest.this, getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // The camera or gallery opens only when every requested permission is
                            // granted; a partial grant does nothing.
                            if (report.areAllPermissionsGranted()) {
                                if (isCameraOption) {
                                    openCamera();
                                } else {
                                    openGallery();
                                }
                            }
                            // Checked separately from the grant result, so a permanent denial
                            // always leads to the settings dialog.
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                showPermissionDialog();
                            }
                        }
                    })
                    .withErrorListener(error -> onStoragePermissionError(error))
                    .onSameThread()
                    .check();
        } else {
            Dexter.withActivity(this)
                    .withPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            token.continuePermissionRequest();
                            Toast.makeText(AddWalletRechargeRequest.this, "Storage Permission Denied.", Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                if (isCameraOption) {
                                    openCamera();
                                } else {
                                    openGallery();
                                }
                            }
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                showPermissionDialog();
                            }
                        }
                    })
                    .withErrorListener(error -> onGalleryPermissionError(error))
                    .onSameThread()
                    .check();
        }
    }
    /**
     * Non-OK results, such as the user backing out of the camera or gallery, are ignored. Request
     * code 1 is the camera and 2 is the gallery.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case 1:
                    // On Marshmallow and later the camera wrote to the fixed file set up in
                    // openCamera, so that file is used directly.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                        File dir = new File(this.getFilesDir(),"Freight India"+"/"+"path");
                        if (!dir.exists())
                            dir.mkdirs();
                        imageFile = new File(dir,"image.jpg");
                    }
                    else
                    try {
                        // Runs only before Marshmallow (the else covers just this try block). If
                        // resolving captureUri fails, the method returns before loadSelectedImage.
                        imageFile = FileUtil.getFileFromUri(this, captureUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    loadSelectedImage();
                    break;
                case 2:
                    // A null result intent is skipped. If getFileFromUri throws, imageFile keeps
                    // its earlier value and loadSelectedImage is skipped.
                    if (data != null) {
                        Uri mImageUri = data.getData();
                        try {
                            imageFile = FileUtil.getFileFromUri(this, mImageUri);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                        loadSelectedImage();
                    }
                    break;
            }
    }
    /**
     * Wires up the views, fills the form from the launching intent and installs the click and
     * radio listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_wallet_recharge_request);
        // submitRequest reads the login id and time from AppUtil.prefs, so the manager is created
        // here if nothing has set it yet.
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(this);
        }
        btnImage = (ImageButton) findViewById(R.id.btnImage);
        btnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        amountField = (MaterialEditText) findViewById(R.id.amount);
        // The form can be pre-filled through the extras TotalAmount, Remark and PaymentType;
        // missing extras leave the fields empty and the spinner at 0.
        amountField.setText(getIntent().getStringExtra("TotalAmount"));
        remarkField = (MaterialEditText) findViewById(R.id.remark);
        remarkField.setText(getIntent().getStringExtra("Remark"));
        paymentTypeSpinner = (Spinner) findViewById(R.id.paymentType);
        paymentTypeSpinner.setSelection(getIntent().getIntExtra("PaymentType",0));
        paymentErrorText = (TextView) findViewById(R.id.paymentError);
        paymentProofErrorText = (TextView) findViewById(R.id.payment_proof_error);
        selectFileButton = (Button) findViewById(R.id.selectFile);
        showFileText = (TextView) findViewById(R.id.showFile);
        submitButton = (Button) findViewById(R.id.submit);
        paymentRadioGroup = (RadioGroup) findViewById(R.id.radioGroupPayment);
        axisBankRadio = (RadioButton) findViewById(R.id.radioButtonAxisBank);
        indusindBankRadio = (RadioButton) findViewById(R.id.radioButtonIndusindBank);
        walletRadio = (RadioButton) findViewById(R.id.radioButtonWallet);
        otherRadio = (RadioButton) findViewById(R.id.radioButtonOther);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });
        selectFileButton.setOnClickListener((AddWalletRechargeRequest.this::onSelectFileClicked));
        // The radio group only updates selectedPaymentOption; the payment type actually sent comes
        // from the spinner.
        paymentRadioGroup.setOnCheckedChangeListener((rg, chId) -> onPaymentTypeChanged(rg, chId));
    }
    /**
     * Used only by onRequestPermissionsResult for permission requests made with these codes; the
     * camera and gallery flows go through Dexter.
     */
    private static final int WRITE_PERMISSION_REQUEST_CODE = 1;
    private static final int READ_PERMISSION_REQUEST_CODE = 2;
    /**
     * Only the first grant result is checked; when it is granted, the photo chooser opens again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case WRITE_PERMISSION_REQUEST_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showPhotoChooser();
                } else {
                    Toast.makeText(getApplication(), "Camera Permission Not Granted", Toast.LENGTH_LONG).show();
                }
                return;
            }
            case READ_PERMISSION_REQUEST_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showPhotoChooser();
                } else {
                    Toast.makeText(getApplication(), "Storage Permission Not Granted", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }
    /**
     * Runs asynchronously through ImageCompressor. A success fills encodedImage and
     * paymentProofName, and only then can validation pass.
     */
    public void loadSelectedImage(){
        ImageCompressor.compress(this, imageFile)
                .setQuality(3)
                .setCompressListener(new CompressListener() {
                    @Override
                    public void onStart() {
                        Log.i("TAG", "start");
                    }
                    @Override
                    public void onSuccess(File file) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(),
                                options);
                        byte[] byteArray = compressBitmap(bitmap);
                        // NO_WRAP keeps the Base64 text on one line with no line breaks, ready to
                        // be placed in the JSON request.
                        encodedImage = Base64.encodeToString(byteArray, Base64.NO_WRAP);
                        showFileText.setText("PaymentProof.jpg");
                        // A fixed display name is used; setting it marks the proof as present for
                        // validateAndSubmit.
                        paymentProofName = "PaymentProof.jpg";
                        showFileText.setTextColor(getResources().getColor(R.color.black));
                    }
                    @Override
                    public void onError(Throwable e) {
                        Log.i("TAG", "start");
                    }
                });
    }
    /**
     * Encodes the whole bitmap as JPEG at quality 70 into memory and returns the bytes.
     */
    public byte[] compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }
}
