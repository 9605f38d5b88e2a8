/*
 * Lets a user request a package. It shows the package details passed in the launching intent,
 * collects a payment mode and a payment-proof image, and posts them to the server. The image flow
 * starts at a source dialog and passes through runtime permission checks, using Dexter when a
 * permission is missing. It then opens the camera or gallery through startActivityForResult, and
 * onActivityResult resolves the result to a File. processSelectedImage compresses that file,
 * re-encodes it as Base64 JPEG into encodedImage and sets paymentProofName. validateForm needs
 * both a spinner choice past position 0 and a non-null paymentProofName before submitPayment sends
 * the request and branches on the decrypted response flags; non-200 replies and network failures
 * offer a retry or closing the whole task.
 */
package in.EvriVio.FreightIndia.Activity;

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
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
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

import app.session.PrefsManager;

import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.AppUtil;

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

import compress.CompressListener;
import compress.ImageCompressor;

import dialog.AlertDialogBuilder;

import util.FileUtil;

public class RequestPackage extends Activity {
    /**
     * imageFile is the raw picked or captured file fed to the compressor; proofFile is the
     * compressed output whose decoded pixels become encodedImage.
     */
    private File imageFile, proofFile;
    /**
     * Static, so these are shared by every instance of this activity and outlive it; onCreate
     * overwrites all five from the intent extras, and submitPayment sends selectedPackageId.
     */
    static String selectedPackageId = "0", finalAmount = "0", packageName = "", totalCreditPoint = "0", duration = "";
    /**
     * Only assigned on pre-M devices, where the camera writes to a public file and
     * onActivityResult reads it back through this URI.
     */
    Uri cameraImageUri;
    Spinner paymentTypeSpinner;
    /**
     * paymentProofName stays null until a compression succeeds, and validateForm blocks submission
     * while it is null; it is reset to null after a saved request. encodedImage holds the Base64
     * JPEG sent as "FileName".
     */
    String paymentProofName = null, encodedImage = null;
    TextView titleView, imageErrorView, finalAmountView, totalCreditPointView, fileNameView, paymentErrorView;
    ImageButton selectImageButton;
    ProgressDialog progressDialog;
    Button submitButton, selectFileButton;

    static {
        // Runs once when the class is initialised, before any instance exists; if the library
        // cannot be found, class loading fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so the inflated layout and later getString
        // calls use the chosen language.
        AppUtil.setLocale(this);
        setContentView(R.layout.package_request);


        // The shared preferences holder is created here only if no earlier screen did, because
        // submitPayment reads the login id from it.
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(this);
        }
        titleView = findViewById(R.id.title);
        selectImageButton = (ImageButton) findViewById(R.id.btnImage);
        // The btnImage button acts as a back button and only finishes this screen.
        selectImageButton.setOnClickListener(v -> {
            onBackClicked(v);
        });

        // getStringExtra returns null for a missing extra, and string concatenation then shows it
        // as the text "null".
        selectedPackageId = getIntent().getStringExtra("PackageId");
        finalAmount = getIntent().getStringExtra("FinalAmount");
        packageName = getIntent().getStringExtra("PackageName");
        totalCreditPoint = getIntent().getStringExtra("TotalCreditPoint");
        duration = getIntent().getStringExtra("Duration");

        // For example, PackageName "Gold" and Duration "30 Days" give the title "Gold (30 Days)".
        titleView.setText(packageName + " (" + duration + ")");
        finalAmountView = findViewById(R.id.finalAmount);
        finalAmountView.setText(finalAmount);

        totalCreditPointView = findViewById(R.id.totalCreditPoint);
        totalCreditPointView.setText(totalCreditPoint);

        paymentTypeSpinner = findViewById(R.id.paymentType);

        imageErrorView = findViewById(R.id.imageError);
        paymentErrorView = findViewById(R.id.paymentError);
        selectFileButton = (Button) findViewById(R.id.selectFile);
        fileNameView = findViewById(R.id.showFile);

        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(v -> {
            onSubmitClicked(v);
        });

        selectFileButton.setOnClickListener(v -> {
            onSelectFileClicked(v);
        });
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onSubmitClicked(View view) {
        validateForm();
    }

    private void onSelectFileClicked(View view) {
        // Hides any earlier "upload proof" error before the user picks a new image.
        imageErrorView.setVisibility(View.GONE);
        showImageSourceDialog();
    }

    /**
     * Dexter calls this when the permission request itself fails, not when the user denies; it
     * offers the settings dialog and shows a toast.
     */
    private void onReadPermissionError(DexterError error) {
        showPermissionDeniedDialog();
        Toast.makeText(this,
                getString(R.string.storage_permission_not_granted),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Error listener for the pre-Android-13 permission set, handled the same way as the other
     * path.
     */
    private void onWritePermissionError(DexterError error) {
        showPermissionDeniedDialog();
        Toast.makeText(this,
                getString(R.string.storage_permission_not_granted),
                Toast.LENGTH_SHORT).show();
    }

    private void showImageSourceDialog() {
        // onImageSourceSelected matches the chosen entry by its text, so the order here only
        // affects display.
        final CharSequence[] items = {getString(R.string.take_photo), getString(R.string.choose_frome_gallery), getString(R.string.cancel)};
        final AlertDialog.Builder builder = new AlertDialog.Builder(RequestPackage.this);
        builder.setTitle(getString(R.string.add_photo));
        // The tapped index is passed on together with the items array so the handler can read the
        // chosen label.
        builder.setItems(items, (dialog, item) -> RequestPackage.this.onImageSourceSelected(items, dialog, item));
        builder.show();
    }

    private void onImageSourceSelected(CharSequence[] options, DialogInterface dialog, int item) {
        // Both sides come from the same getString calls, so the match works in any locale.
        if (options[item].equals(getString(R.string.take_photo))) {
            // A value of 0 equals PERMISSION_GRANTED. The camera path needs CAMERA plus the
            // image-read permission: READ_MEDIA_IMAGES from Android 13 (TIRAMISU), and
            // READ_EXTERNAL_STORAGE before that.
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int permissionCheck1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                permissionCheck1 = ContextCompat.checkSelfPermission(getApplication(),
                        Manifest.permission.READ_MEDIA_IMAGES);
            else
                permissionCheck1 = ContextCompat.checkSelfPermission(getApplication(),
                        Manifest.permission.READ_EXTERNAL_STORAGE);
            // If either permission is missing, the request runs with fromCamera true, so granting
            // leads straight into captureImage.
            if (permissionCheck == 0 && permissionCheck1 == 0) {
                captureImage();
            } else
                requestStoragePermissions(true);
        } else if (options[item].equals(getString(R.string.choose_frome_gallery))) {
            // The gallery path requires both WRITE_EXTERNAL_STORAGE and the image-read permission
            // to equal 0 before it opens the picker.
            int permissionCheck2 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            int permissionCheck3;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                permissionCheck3 = ContextCompat.checkSelfPermission(getApplication(),
                        Manifest.permission.READ_MEDIA_IMAGES);
            else
                permissionCheck3 = ContextCompat.checkSelfPermission(getApplication(),
                        Manifest.permission.READ_EXTERNAL_STORAGE);

            if (permissionCheck2 == 0 && permissionCheck3 == 0) {
                pickImageFromGallery();
            } else
                requestStoragePermissions(false);
        } else if (options[item].equals(getString(R.string.cancel))) {
            dialog.dismiss();
        }
    }

    /**
     * Static helper used by the negative button of the permission dialog; it only closes the
     * dialog.
     */
    private static void onDialogCancel(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 123 and 124 both reopen the source dialog on a grant and differ only in the denial
        // toast (storage versus camera). Only grantResults[0] is read, so at least one result is
        // expected.
        switch (requestCode) {
            case 123:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showImageSourceDialog();
                } else {
                    Toast.makeText(getApplication(),
                            getString(R.string.storage_permission_not_granted),
                            Toast.LENGTH_LONG).show();
                }
                break;
            case 124:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showImageSourceDialog();
                } else {
                    Toast.makeText(getApplication(),
                            getString(R.string.camera_permission_not_granted),
                            Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Allow permission if they haven't permission for reading/writing mobile storage
     *
     * @param fromCamera true to open the camera once granted, false to open the gallery
     */
    private void requestStoragePermissions(final boolean fromCamera) {
        // The requested set depends on the API level: Android 13+ asks for READ_MEDIA_IMAGES and
        // CAMERA, and older versions ask for read, write and CAMERA. The camera and gallery paths
        // request the same full set, so one grant covers both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Dexter.withActivity(this)
                    .withPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.CAMERA)
                    .withListener(new MultiplePermissionsListener() {

                        @Override
                        public void onPermissionRationaleShouldBeShown(
                                List<PermissionRequest> permissions, PermissionToken token) {
                            // Continues the request at once so the system prompt appears again,
                            // and a toast tells the user why it is needed.
                            token.continuePermissionRequest();
                            Toast.makeText(RequestPackage.this,
                                    getString(R.string.storage_permission_not_granted),
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // The code moves on only when every permission in the set is granted;
                            // a partial grant does nothing more unless a permission is permanently
                            // denied.
                            if (report.areAllPermissionsGranted()) {
                                if (fromCamera) {
                                    captureImage();
                                } else {
                                    pickImageFromGallery();
                                }
                            }

                            // This check is independent of the grant branch. A permanently denied
                            // permission can only be changed in system settings, so the settings
                            // dialog is offered.
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                showPermissionDeniedDialog();
                            }
                        }
                    }).withErrorListener(error -> RequestPackage.this.onReadPermissionError(error))
                    .onSameThread().check();
        } else {
            Dexter.withActivity(this)
                    .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                    .withListener(new MultiplePermissionsListener() {

                        @Override
                        public void onPermissionRationaleShouldBeShown(
                                List<PermissionRequest> permissions, PermissionToken token) {
                            token.continuePermissionRequest();
                            Toast.makeText(RequestPackage.this,
                                    getString(R.string.storage_permission_not_granted),
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                if (fromCamera) {
                                    captureImage();
                                } else {
                                    pickImageFromGallery();
                                }
                            }

                            if (report.isAnyPermissionPermanentlyDenied()) {
                                showPermissionDeniedDialog();
                            }
                        }
                    }).withErrorListener(error -> RequestPackage.this.onWritePermissionError(error))
                    .onSameThread().check();
        }
    }

    /**
     * Redirect user to settings screen if user permanently denied permission
     */
    private void showPermissionDeniedDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(RequestPackage.this);
        builder.setTitle(getString(R.string.need_permissions));
        builder.setMessage(getString(R.string.this_app_needs_permission_to_use_this_feature));
        // The positive button cancels this dialog and then opens the app's system settings page.
        builder.setPositiveButton(getString(R.string.go_to_settings), (dialog, which) -> RequestPackage.this.cancelAndOpenSettings(dialog, which));
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> RequestPackage.this.onDialogCancel(dialog, which));
        builder.show();
    }

    private void cancelAndOpenSettings(DialogInterface dialog, int which) {
        dialog.cancel();
        openAppSettings();
    }

    private void openAppSettings() {
        // Opens this app's details page in system settings, addressed by a "package:" URI built
        // from getPackageName().
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }


    private void pickImageFromGallery() {
        // ACTION_PICK on the external image collection returns the chosen image as a content URI
        // in data.getData().
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // request code 2: image picked from gallery
        startActivityForResult(intent, 2);
    }


    /**
     * Capture image from camera
     */
    private void captureImage() {
        Intent intent;
        // From Android M, the camera writes to a private file exposed through FileProvider. The
        // authority string must match a FileProvider declared with that authority, or
        // getUriForFile throws IllegalArgumentException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The file sits under the app's internal files directory at "Freight
            // India/path/image.jpg". The name is fixed, so each capture overwrites the previous
            // one and onActivityResult can rebuild the same path without storing it.
            String path = getFilesDir() + "/" + "Freight India" + "/" + "path";
            File mFile = new File(path);
            if (!mFile.exists()) {
                // The directory must exist before the URI is handed to the camera app, which
                // writes into it.
                mFile.mkdirs();
            }
            Uri imageUri = FileProvider.getUriForFile(this, "in.EvriVio.FreightIndia.provider",
                    new File(mFile, "image.jpg"));

            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // request code 1: image captured with the camera
            startActivityForResult(intent, 1);
        } else {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Before M, a file: URI points at a "PaymentProof" file in the external storage root;
            // it is kept in the field because onActivityResult needs it.
            cameraImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "PaymentProof"));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Get image path from result
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the camera. The photo was written to EXTRA_OUTPUT, so data may be null
        // and is not checked. Any non-OK result skips both branches and leaves the earlier proof
        // untouched.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This must stay identical to the path built in captureImage, or the compressor
                // would read a different file from the one the camera wrote.
                String path = getFilesDir() + "/" + "Freight India" + "/" + "path";
                File mFile = new File(path);
                if (!mFile.exists()) {
                    mFile.mkdirs();
                }
                imageFile = new File(mFile, "image.jpg");
            } else {
                try {
                    // If this throws, imageFile keeps its earlier value and processSelectedImage
                    // is skipped.
                    imageFile = FileUtil.getFileFromUri(RequestPackage.this, cameraImageUri);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            processSelectedImage();
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            // The gallery result needs non-null data, checked above. FileUtil turns the content
            // URI into a File; on IOException nothing changes and any earlier proof stays in
            // place.
            try {
                Uri contentUri = data.getData();
                imageFile = FileUtil.getFileFromUri(RequestPackage.this, contentUri);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            processSelectedImage();
        }
    }


    /**
     * Compression runs inside ImageCompressor and its result arrives through the listener, so
     * proofFile and encodedImage are set later, not when this method returns.
     */
    public void processSelectedImage() {
        ImageCompressor.load(this, imageFile)
                .setLevel(3)
                .launch(new CompressListener() {
                    @Override
                    public void onStart() {
                        //Start
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Keeps the compressed file; the raw imageFile is not read again.
                        proofFile = file;
                        Bitmap bitmap = BitmapFactory.decodeFile(proofFile.getPath());
                        // Scaling to the bitmap's own width and height keeps its size, with
                        // filtering on.
                        Bitmap b = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                        // The bitmap is re-encoded as JPEG at quality 80 and then Base64-encoded
                        // with DEFAULT flags, which break the output into lines.
                        byte[] byartImage = toJpegBytes(b);
                        encodedImage = Base64.encodeToString(byartImage, Base64.DEFAULT);
                        // The shown and stored name is always "PaymentProof.jpg" whatever the
                        // source file was called; setting paymentProofName is what lets
                        // validateForm pass.
                        fileNameView.setText("PaymentProof.jpg");
                        paymentProofName = "PaymentProof.jpg";
                        fileNameView.setTextColor(getResources().getColor(R.color.black));
                    }

                    // Errors are ignored, so paymentProofName keeps its previous value; if the
                    // first compression fails, submission stays blocked by the upload error.
                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    private byte[] toJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Quality 80 on the 0–100 JPEG scale; the bytes are collected in memory.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        return os.toByteArray();
    }

    private void validateForm() {
        View focusView = null;
        boolean cancel = false;

        // Position 0 counts as no payment choice. Both checks always run, so both error messages
        // can show at once.
        if (paymentTypeSpinner.getSelectedItemPosition() == 0) {
            paymentErrorView.setVisibility(View.VISIBLE);
            paymentErrorView.setText(getString(R.string.please_select_payment_option));
            paymentErrorView.setTextSize(12);
            focusView = paymentErrorView;
            cancel = true;
        } else {
            // getSelectedItemPosition can return -1 when nothing is selected; in that case the
            // error view keeps its current visibility.
            if (paymentTypeSpinner.getSelectedItemPosition() > 0)
                paymentErrorView.setVisibility(View.GONE);
        }

        if (paymentProofName == null) {
            imageErrorView.setVisibility(View.VISIBLE);
            imageErrorView.setText(getString(R.string.please_upload_payment_proof_image));
            imageErrorView.setTextSize(12);
            // The image check runs second, so when both fail, focus ends on the image error. For
            // example, position 0 with no proof shows both messages, focuses imageErrorView and
            // sends nothing.
            focusView = imageErrorView;
            cancel = true;
        } else {
            imageErrorView.setVisibility(View.GONE);
        }


        if (cancel) {
            focusView.requestFocus();
        } else {
            submitPayment();
        }
    }

    private void submitPayment() {
        // The progress dialog is created once and reused by every retry through submitPayment.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(RequestPackage.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        // The dialog is not shown while the activity is finishing, because it would be attached to
        // a closing window.
        if (!isFinishing())
            progressDialog.show();


        // Both the partner and admin ids come from getLoginId, and the access token argument is
        // the value getLastLoginTime returns.
        String partnerLoginId = AppUtil.prefs.getLoginId();
        String accessToken = AppUtil.prefs.getLastLoginTime();
        String adminLoginId = AppUtil.prefs.getLoginId();
        // The payment mode is sent as the string form of the spinner's selected item.
        String paymentMode = String.valueOf(paymentTypeSpinner.getSelectedItem());

        JsonObject requestBody = new ApiRequestBuilder()
                .buildPackagePaymentRequest(
                        partnerLoginId,
                        accessToken,
                        adminLoginId,
                        selectedPackageId,
                        paymentMode
                );
        // "FileName" carries the Base64 image content, not a name; a retry resends the same
        // encodedImage and spinner choice.
        requestBody.addProperty("FileName", encodedImage);
        Call<JsonObject> call = ApiClient.getClient().create(ApiService.class)
                .postRequest(ConfigForAPIURL.packageRequestByUser, requestBody);
        // enqueue sends the request asynchronously, and Retrofit on Android calls onResponse and
        // onFailure on the main thread, which lets them touch views.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(
                    Call<JsonObject> call,
                    Response<JsonObject> response
                                  ) {
                // The progress dialog is dismissed before any branch runs, so every outcome clears
                // it.
                if (!isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();

                // The body is only read on status 200.
                JsonObject body = response.body();
                int statusCode = response.code();
                if (statusCode == 200) {
                    try {
                        // The decrypted reply is checked in the order IsValid, IsAuthorisedOwner,
                        // IsAuthorisedUser, IsSaved, and each false result shows the server's
                        // Message. getBoolean throws JSONException for a missing key, which the
                        // catch below handles.
                        JSONObject json = new ApiRequestBuilder().decryptResponse(body);
                        boolean isValid = json.getBoolean("IsValid");
                        if (isValid) {
                            boolean isAuthorisedOwner = json.getBoolean("IsAuthorisedOwner");
                            if (isAuthorisedOwner) {
                                boolean isAuthorisedUser = json.getBoolean("IsAuthorisedUser");
                                if (isAuthorisedUser) {
                                    boolean isSaved = json.getBoolean("IsSaved");
                                    // Only IsSaved true closes this screen, after clearing
                                    // paymentProofName.
                                    if (isSaved) {
                                        paymentProofName = null;
                                        Toast.makeText(RequestPackage.this,
                                                json.getString("Message"),
                                                Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {
                                        Toast.makeText(RequestPackage.this,
                                                json.getString("Message"),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(RequestPackage.this,
                                            json.getString("Message"),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // When the caller is not an authorised owner, the user is logged
                                // out and every activity in the task is closed.
                                AppUtil.logoutUser(RequestPackage.this);
                                Toast.makeText(RequestPackage.this,
                                        json.getString("Message"),
                                        Toast.LENGTH_SHORT).show();
                                finishAffinity();

                            }
                        } else {
                            Toast.makeText(RequestPackage.this,
                                    json.getString("Message"),
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // A parse failure is only printed: no message appears and the screen stays
                        // open with the progress dialog already gone.
                        e.printStackTrace();
                    }
                } else {
                    // Any status other than 200 shows a custom dialog. For example, a 500 gives a
                    // header of the reason phrase followed by " - 500", plus the generic error
                    // text.
                    Dialog dialog = new Dialog(RequestPackage.this);
                    dialog.requestWindowFeature(
                            Window.FEATURE_NO_TITLE
                                               );
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView dialogInfo = dialog.findViewById(
                            R.id.dialog_info);
                    TextView header = dialog.findViewById(
                            R.id.header);
                    header.setText(response.message() + " - " + statusCode);
                    dialogInfo.setText(getString(R.string.error_msg));
                    Button okButton = dialog.findViewById(
                            R.id.dialog_ok);
                    // OK retries with the same data and closes the dialog; Cancel closes the whole
                    // task. The dialog cannot be dismissed by touching outside or pressing back.
                    okButton.setOnClickListener(arg0 -> {
                        submitPayment();
                        dialog.dismiss();
                    });
                    Button cancelButton = dialog.findViewById(
                            R.id.dialog_cancel);
                    cancelButton.setOnClickListener(this::exitOnClick);
                    dialog.setCanceledOnTouchOutside(
                            false
                                                    );
                    dialog.setCancelable(
                            false
                                        );
                    dialog.show();
                }

            }

            // Used as the cancel button's listener; it closes every activity in the task.
            private void exitOnClick(View v) {
                finishAffinity();
            }

            @Override
            public void onFailure(
                    Call<JsonObject> call,
                    Throwable t
                                 ) {
                if (!isFinishing() && progressDialog.isShowing())
                    progressDialog.dismiss();

                // SocketTimeoutException is a subclass of IOException, so it must be tested before
                // the IOException branch to get its own "Connection Timeout" title.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            RequestPackage.this,
                            1
                    );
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
                            // Confirm starts a new submitPayment with the same data and closes
                            // this alert.
                            submitPayment();
                            alert.closeDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof NoConnectionError) {
                    // NoConnectionError is a Volley type, not an IOException, so it needs its own
                    // branch.
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            RequestPackage.this,
                            1
                    );
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(getString(R.string.error_msg));
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            // In every failure alert, Cancel closes all activities in the task.
                            finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialog) {
                            submitPayment();
                            alert.closeDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof IOException) {
                    // Any other IOException gets the same connection wording and the same retry or
                    // exit choices.
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            RequestPackage.this,
                            1
                    );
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
                            submitPayment();
                            alert.closeDialog();
                        }
                    });
                    alert.show();
                } else if (call.isCanceled()) {
                    // A cancelled call is only logged, and no dialog is shown.
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Any other throwable is logged and its localized message appears in the alert
                    // title, with the same retry or exit buttons.
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    AlertDialogBuilder alert = new AlertDialogBuilder(
                            RequestPackage.this,
                            1
                    );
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
                            submitPayment();
                            alert.closeDialog();
                        }
                    });
                    alert.show();
                }
            }
        });
    }

}
