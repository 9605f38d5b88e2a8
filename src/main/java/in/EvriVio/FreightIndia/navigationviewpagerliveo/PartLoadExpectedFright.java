/*
 * A screen for sending an expected-freight entry on a part-load posting. It reads the posting id,
 * freight and special instruction from the launching intent. The user picks a payment type, edits
 * the instruction and attaches up to five photos, then everything is posted as one JSON request.
 * Photos follow one path: picker dialog, then a permission check (direct, or through Dexter when
 * missing), then a camera or gallery intent, then onActivityResult sets selectedImageFile, then
 * processSelectedImage compresses it, shows a thumbnail and appends its Base64 JPEG to imageList
 * and imageArray. imageArray is what gets sent, and imageList's size enforces the five-photo cap.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import android.widget.Toast;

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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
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
import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.AppUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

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

public class PartLoadExpectedFright extends Activity {
    /**
     * Tapping this view opens the photo picker, unless five photos are already attached.
     */
    ImageView addImagesView;
    /**
     * Holds only the most recently encoded photo; each successful compression overwrites it before
     * the value is appended to both collections.
     */
    String base64Image = "";
    Button submitButton;
    Button cancelButton;
    /**
     * Recreated for every thumbnail in processSelectedImage, so the field only ever holds the last
     * one built.
     */
    LinearLayout.LayoutParams imageLayoutParams;
    LinearLayout imageContainer;
    /**
     * One Base64 string per attached photo, in the order added; its size is what onAddImageClicked
     * compares against five.
     */
    ArrayList<String> imageList = new ArrayList<>();
    ImageButton imageButton;
    /**
     * Set by onActivityResult just before processSelectedImage reads it, so the two must run in
     * that order.
     */
    private File selectedImageFile;
    private File compressedImageFile;
    /**
     * Mirrors imageList entry for entry and is the array handed to the request builder on submit;
     * empty if no photo was attached.
     */
    JsonArray imageArray = new JsonArray();
    MaterialEditText instructionInput;
    ProgressDialog progressDialog;
    Spinner paymentSpinner;
    /**
     * Only set on the pre-Marshmallow camera path in openCamera, and only read back in that same
     * branch of onActivityResult.
     */
    Uri cameraImageUri;
    /**
     * Falls back to 0 when the launching intent has no PartLoadPostingId extra.
     */
    int partLoadPostingId = 0;
    /**
     * Copied from the intent; getStringExtra yields null when the extra is absent.
     */
    String freight = "";
    /**
     * Pre-fills the instruction field; a null value leaves the field empty.
     */
    String specialInstruction = "";
    /**
     * One-based payment type derived from the spinner position; stays 0 until the spinner reports
     * a selection and is reset to 0 after a successful submit.
     */
    int paymentTypeId = 0;

    static {
        // Runs once when the class is first initialized; if the library cannot be found, an
        // UnsatisfiedLinkError is thrown and the activity cannot start.
        System.loadLibrary("native-lib");
    }

    /**
     * Handler for the positive button of the permission-denied dialog; the dialog is cancelled
     * first so it is not left behind when settings opens.
     */
    private void goToSettingsFromDialog(DialogInterface dialog, int id) {
        dialog.cancel();
        goToSettings();
    }

    private void goToSettings() {
        // Opens this app's own details page in system settings, the only place a permanently
        // denied permission can still be granted; the package scheme plus getPackageName selects
        // this app.
        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        settings.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(settings);
    }

    private void showImagePickerDialog() {
        // setup the alert builder
        CharSequence[] options = new CharSequence[]{getString(R.string.take_photo), getString(R.string.choose_frome_gallery), getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_photo));
        builder.setItems(options, (dialog, which) -> onImageOptionSelected(options, dialog, which));
        builder.show();
    }

    //Show Do u Want To Setting Open Message in Permission Denied
    private void showPermissionDeniedDialog() {
        // Shown when Dexter reports a permanent denial or an error; the positive button leads to
        // settings and the negative one only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.need_permissions));
        builder.setMessage(getString(R.string.this_app_needs_permission_to_use_this_feature));
        builder.setPositiveButton(getString(R.string.go_to_settings), (dialog, which) -> goToSettingsFromDialog(dialog, which));
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> onCancelPermissionDialog(dialog, which));
        builder.show();
    }

    //Open Gallary
    private void openGallery() {
        Intent galeryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 2 is the one onActivityResult treats as a gallery pick.
        startActivityForResult(galeryIntent, 2);
    }

    //Open Camera for take image
    private void openCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file1 = new File(getFilesDir(), "Freight India" + "/" + "path");
            if (!file1.exists()) {
                file1.mkdirs();
            }
            // The authority must match a provider declared in the manifest whose paths cover this
            // folder, or getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(this, "in.EvriVio.FreightIndia.provider", new File(file1, "image.jpg"));
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Request code 1 marks a camera capture in onActivityResult.
            startActivityForResult(captureIntent, 1);
        } else {
            Intent image = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String fileName = "my_images";
            // The legacy target is a file named my_images at the root of external storage; its Uri
            // is kept in a field because onActivityResult needs it later.
            File file1 = new File(Environment.getExternalStorageDirectory(), fileName);
            cameraImageUri = Uri.fromFile(file1);
            image.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(image, 1);
        }
    }

    /**
     * Encodes at JPEG quality 80; these bytes are what end up Base64-encoded in the request.
     */
    private byte[] bitmapToJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    //on addImages pop Photo Dialog
    private void onAddImageClicked(View v) {
        // Close keyboard if open
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the soft keyboard, which may still be open from the instruction field, before a
        // dialog appears.
        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        // Sizes 0 to 4 open the picker, so the fifth successful photo brings the size to 5, and
        // any later tap only shows the toast.
        if (imageList.size() < 5) {
            showImagePickerDialog();
        } else {
            Toast.makeText(this, getString(R.string.you_can_add_more_then_five_image), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Error listener for the Android 13+ permission request; it shows the settings dialog plus a
     * storage toast.
     */
    private void onPermissionError(DexterError error) {
        showPermissionDeniedDialog();
        String ToastMsg = getString(R.string.storage_permission_not_granted);
        Toast.makeText(this, ToastMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same handling as onPermissionError, used for the request on versions below Android 13.
     */
    private void onPermissionErrorLegacy(DexterError error) {
        showPermissionDeniedDialog();
        String ToastMsg1 = getString(R.string.storage_permission_not_granted);
        Toast.makeText(this, ToastMsg1, Toast.LENGTH_SHORT).show();
    }

    private void onImageOptionSelected(CharSequence[] options, DialogInterface dialog, int which) {
        if (options[which].equals(getString(R.string.take_photo))) {
            // Taking a photo needs CAMERA plus image read access: READ_MEDIA_IMAGES on Android 13+
            // and READ_EXTERNAL_STORAGE below. If either is missing, checkPermissions(true) asks
            // and opens the camera once everything is granted.
            int permissionCamera = ContextCompat.checkSelfPermission(this, "android.permission.CAMERA");
            int result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? ContextCompat.checkSelfPermission(getApplication(), "android.permission.READ_MEDIA_IMAGES") : ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionCamera == PackageManager.PERMISSION_GRANTED && result == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                checkPermissions(true);
            }
        } else if (options[which].equals(getString(R.string.choose_frome_gallery))) {
            // Picking from the gallery is gated on WRITE_EXTERNAL_STORAGE plus the same
            // version-dependent read permission; otherwise checkPermissions(false) asks and opens
            // the gallery on full grant.
            int permissionWrite = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
            int result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? ContextCompat.checkSelfPermission(getApplication(), "android.permission.READ_MEDIA_IMAGES") : ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionWrite == PackageManager.PERMISSION_GRANTED && result == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                checkPermissions(false);
            }
        } else if (options[which].equals(getString(R.string.cancel))) {
            // Cancel only closes the picker; nothing is added.
            dialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera result with RESULT_OK. On Marshmallow and later, the file is rebuilt from the
        // same fixed path openCamera passed as EXTRA_OUTPUT, so the returned Intent is not needed.
        // Cancelled captures fall through and add nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                File file = new File(getFilesDir(), "Freight India" + "/" + "path");
                if (!file.exists()) {
                    file.mkdirs();
                }
                File file2 = new File(file, "image.jpg");
                selectedImageFile = file2;
            } else {
                try {
                    // On the legacy path the remembered Uri is turned into a File; on IOException
                    // the trace is printed and the method returns, so no photo is added.
                    File file = FileUtil.fromUri(PartLoadExpectedFright.this, cameraImageUri);
                    selectedImageFile = file;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            processSelectedImage();
        } else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            try {
                File file = FileUtil.fromUri(PartLoadExpectedFright.this, data.getData());
                selectedImageFile = file;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // Reached only after selectedImageFile has been assigned, which processSelectedImage
            // depends on.
            processSelectedImage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.part_load_expected_fright);
        // The shared prefs holder is created lazily; submitExpectedFreight reads the login id from
        // it, so it must exist before any submit.
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(this);
        }
        //close button click
        imageButton = findViewById(R.id.btnImage);
        // The close button ends the screen without sending anything.
        imageButton.setOnClickListener(view -> onCloseClicked(view));

        addImagesView = findViewById(R.id.addImages);
        submitButton =  findViewById(R.id.btnSubmit);
        cancelButton =  findViewById(R.id.btnCancel);
        paymentSpinner =  findViewById(R.id.partLoadPayment);
        paymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner positions are zero-based but payment type ids start at 1, so position 0
                // gives 1 and position 2 gives 3.
                paymentTypeId = i + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        instructionInput =  findViewById(R.id.instruction);
        imageContainer =  findViewById(R.id.image_container);

        Intent intent = getIntent();
        partLoadPostingId = intent.getIntExtra("PartLoadPostingId", 0);
        freight = intent.getStringExtra("Freight");
        specialInstruction = intent.getStringExtra("SpecialInstruction");
        // Shows the incoming special instruction so the user can edit it; whatever the field holds
        // at submit time is sent as remarks.
        instructionInput.setText(specialInstruction);

        addImagesView.setOnClickListener(view -> onAddImageClicked(view));
        submitButton.setOnClickListener(view -> onSubmitClicked(view));
        cancelButton.setOnClickListener(view -> onCancelClicked(view));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles request codes 100, 123 and 124; any other code is ignored. Permissions requested
        // through Dexter report back to its own listeners instead.
        switch (requestCode) {
            case 100:
                // grantResults can be empty when the request is interrupted, which the length
                // check covers. On a grant, fine location is requested next under code 101 if it
                // is not already held. A denial toasts and closes the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted by the user
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 101);
                    }
                } else {
                    String ToastMsg1 = getString(R.string.location_permission_not_granted);
                    Toast.makeText(this, ToastMsg1, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case 123:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Granted storage reopens the picker so the user can choose again.
                    showImagePickerDialog();
                } else {
                    String ToastMsg1 = getString(R.string.storage_permission_not_granted);
                    Toast.makeText(this, ToastMsg1, Toast.LENGTH_LONG).show();
                }
                break;
            case 124:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Granted camera likewise reopens the picker.
                    showImagePickerDialog();
                } else {
                    String ToastMsg1 = getString(R.string.camera_permission_not_granted);
                    Toast.makeText(this, ToastMsg1, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Requires selectedImageFile to be set. Compression runs asynchronously and reports through
     * the listener; only onSuccess adds a photo, and onError leaves the screen and both lists
     * unchanged.
     */
    public void processSelectedImage() {
        ImageCompressor.compress(this, selectedImageFile)
                .setLevel(3)
                .launch(new CompressListener() {
                    @Override
                    public void onStart() {
                        Log.i("TAG", "start");
                    }

                    @Override
                    public void onSuccess(File file) {
                        compressedImageFile = file;
                        // Decodes the compressed file; createScaledBitmap with the same width and
                        // height produces a same-size copy rather than a smaller one.
                        Bitmap bitmap = BitmapFactory.decodeFile(compressedImageFile.getPath());
                        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                        byte[] imageBytes = bitmapToJpegBytes(resizedBitmap);
                        // These sizes are in pixels, so each thumbnail is 400 by 400 pixels with
                        // small margins, and its physical size varies with screen density.
                        imageLayoutParams = new LinearLayout.LayoutParams(400, 400);
                        imageLayoutParams.setMargins(5, 2, 5, 2);
                        imageLayoutParams.gravity = Gravity.CENTER;
                        ImageView resultImageView = new ImageView(PartLoadExpectedFright.this);
                        resultImageView.setBackgroundColor(ContextCompat.getColor(PartLoadExpectedFright.this, R.color.colorPrimary));
                        resultImageView.setPadding(2, 2, 2, 2);
                        resultImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        resultImageView.setImageBitmap(resizedBitmap);
                        resultImageView.setLayoutParams(imageLayoutParams);
                        // Thumbnails are appended to the container in the order photos finish
                        // compressing.
                        imageContainer.addView(resultImageView);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 40, stream);
                        // NO_WRAP keeps the Base64 output on a single line with no breaks. The
                        // same string is added to both collections so the cap count and the sent
                        // array stay in step.
                        base64Image = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                        imageList.add(base64Image);
                        imageArray.add(base64Image);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i("TAG", "start");
                    }
                });
    }

    /**
     * Static because it only needs the dialog; cancelling leaves permissions unchanged.
     */
    private static void onCancelPermissionDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    private void onCloseClicked(View view) {
        // Finishes without submitting; attached photos are discarded with the activity.
        finish();
    }

    private void onSubmitClicked(View view) {
        // Each tap sends a fresh request with the current field values and every photo attached so
        // far.
        submitExpectedFreight();
    }

    private void onCancelClicked(View view) {
        finish();
    }

    private void checkPermissions(boolean isCameraPermission) {
        // The flag picks what opens after a full grant: camera for true, gallery for false.
        // Android 13+ asks for READ_MEDIA_IMAGES and CAMERA; older versions ask for READ and WRITE
        // external storage plus CAMERA, so CAMERA is requested even for the gallery. The
        // all-granted and permanent-denial checks are independent, so a partial grant with a
        // permanent denial only shows the settings dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Dexter.withActivity(this)
                    .withPermissions(
                            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // check if all permissions are granted
                            if (report.areAllPermissionsGranted()) {
                                if (isCameraPermission) {
                                    openCamera();
                                } else {
                                    openGallery();
                                }
                            }
                            // check for permanent denial of any permission
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                // show alert dialog navigating to Settings
                                showPermissionDeniedDialog();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {

                            // The request is continued at once instead of showing a rationale
                            // screen; the toast is the only explanation the user gets.
                            token.continuePermissionRequest();
                            String ToastMsg1 = getString(R.string.storage_permission_not_granted);
                            Toast.makeText(PartLoadExpectedFright.this, ToastMsg1, Toast.LENGTH_SHORT).show();
                        }
                    }).withErrorListener(error -> onPermissionError(error))
                    .onSameThread()
                    .check();
        } else {
            Dexter.withActivity(this)
                    .withPermissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // check if all permissions are granted
                            if (report.areAllPermissionsGranted()) {
                                if (isCameraPermission) {
                                    openCamera();
                                } else {
                                    openGallery();
                                }
                            }
                            // check for permanent denial of any permission
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                // show alert dialog navigating to Settings
                                showPermissionDeniedDialog();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {

                            // Same as the Android 13+ branch: continue immediately and toast.
                            token.continuePermissionRequest();
                            String ToastMsg1 = getString(R.string.storage_permission_not_granted);
                            Toast.makeText(PartLoadExpectedFright.this, ToastMsg1, Toast.LENGTH_SHORT).show();
                        }
                    }).withErrorListener(error -> onPermissionErrorLegacy(error))
                    .onSameThread()
                    .check();
        }
    }

    private void submitExpectedFreight() {
        // The progress dialog is created once and reused on every retry. It is shown only while
        // the activity is not finishing, because its window is about to go away.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(PartLoadExpectedFright.this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!this.isFinishing()) {
            progressDialog.show();
        }

        // Use AppUtil centralized prefs
        String loginId = AppUtil.prefs.getLoginId();
        // Surrounding spaces are trimmed; requireNonNull throws if the field returns no Editable.
        String remarks = Objects.requireNonNull(instructionInput.getText()).toString().trim();
        boolean isProxy = true;

        // The payload combines the login id, posting id, payment type, trimmed remarks and every
        // encoded photo; isProxy is always true from this screen.
        JsonObject payload = new ApiRequestBuilder()
                .buildPaymentFileRequest(loginId, partLoadPostingId, paymentTypeId, remarks, imageArray, isProxy);

        ApiClient.getInstance().create(ApiService.class)
                .postPlain(ConfigForAPIURL.saveExpectedFreight, payload)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // The progress dialog is closed before any error dialog, and only while
                        // the activity is alive.
                        if (!PartLoadExpectedFright.this.isFinishing()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        // SocketTimeoutException is a subclass of IOException, so it must be
                        // tested first or its branch could never run. In each error branch, the
                        // positive-button listener closes every activity in the task, while the
                        // negative-button listener resubmits and dismisses.
                        if ((t instanceof SocketTimeoutException)) {
                            final AlertDialogBuilder builder = new AlertDialogBuilder(PartLoadExpectedFright.this, 1);
                            builder.setTitle("Connection Timeout");
                            builder.setMessage(getString(R.string.error_msg));
                            builder.setPositiveButton(getString(R.string.ok));
                            builder.setNegativeButton(getString(R.string.cancel));
                            builder.setCancelable(true);
                            builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder ad) {
                                    finishAffinity();
                                }
                            });
                            builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder ad) {
                                    submitExpectedFreight();
                                    builder.dismiss();
                                }
                            });
                            builder.show();
                        } else if (t instanceof NoConnectionError) {
                            final AlertDialogBuilder builder = new AlertDialogBuilder(PartLoadExpectedFright.this, 1);
                            builder.setTitle("Check your internet connection");
                            builder.setMessage(getString(R.string.error_msg));
                            builder.setPositiveButton(getString(R.string.ok));
                            builder.setNegativeButton(getString(R.string.cancel));
                            builder.setCancelable(true);
                            builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder ad) {
                                    finishAffinity();
                                }
                            });
                            builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder ad) {
                                    submitExpectedFreight();
                                    builder.dismiss();
                                }
                            });
                            builder.show();
                        } else if (t instanceof IOException) {
                            final AlertDialogBuilder builder = new AlertDialogBuilder(PartLoadExpectedFright.this, 1);
                            builder.setTitle("Check your internet connection");
                            builder.setMessage(getString(R.string.error_msg));
                            builder.setPositiveButton(getString(R.string.ok));
                            builder.setNegativeButton(getString(R.string.cancel));
                            builder.setCancelable(true);
                            builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder ad) {
                                    finishAffinity();
                                }
                            });
                            builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder ad) {
                                    submitExpectedFreight();
                                    builder.dismiss();
                                }
                            });
                            builder.show();
                        } else if (call.isCanceled()) {
                            System.out.println("Call was cancelled forcefully");
                        } else {
                            System.out.println("Network Error :: " + t.getLocalizedMessage());
                            // The dialog title carries the exception's message, for example
                            // "Network Error : timeout".
                            String str = "Network Error : " + t.getLocalizedMessage();
                            final AlertDialogBuilder builder = new AlertDialogBuilder(PartLoadExpectedFright.this, 1);
                            builder.setTitle(str);
                            builder.setMessage(getString(R.string.error_msg));
                            builder.setPositiveButton(getString(R.string.ok));
                            builder.setNegativeButton(getString(R.string.cancel));
                            builder.setCancelable(true);
                            builder.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder ad) {
                                    finishAffinity();
                                }
                            });
                            builder.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                                @Override
                                public void onClick(AlertDialogBuilder ad) {
                                    submitExpectedFreight();
                                    builder.dismiss();
                                }
                            });
                            builder.show();
                        }
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (!PartLoadExpectedFright.this.isFinishing()) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        // Retrofit gives a null body for non-success codes, so the body is parsed
                        // only when the code is exactly 200; any other code, including other 2xx
                        // values such as 201, goes to the error dialog.
                        String res = response.body();
                        if (response.code() == 200) {
                            try {
                                // The reply must be a JSON object with IsAuthorised and Message.
                                // True toasts, resets the payment type and closes the screen.
                                // False toasts and stays, so the user can change something and
                                // resubmit. A JSONException is only logged, leaving the user on
                                // the screen.
                                JSONObject obj = new JSONObject(res);
                                if (obj.getBoolean("IsAuthorised")) {
                                    String msg = obj.getString("Message");
                                    Toast.makeText(PartLoadExpectedFright.this, msg, Toast.LENGTH_LONG).show();
                                    paymentTypeId = 0;
                                    finish();
                                } else {
                                    String msg = obj.getString("Message");
                                    Toast.makeText(PartLoadExpectedFright.this, msg, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Dialog dialog = new Dialog(PartLoadExpectedFright.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_demo);
                            TextView dialog_info = dialog.findViewById(R.id.dialog_info);
                            TextView header = dialog.findViewById(R.id.header);
                            // The header shows the HTTP reason and code, for example "Internal
                            // Server Error - 500".
                            header.setText(response.message() + " - " + response.code());
                            dialog_info.setText(getString(R.string.error_msg));
                            Button btnCancel = dialog.findViewById(R.id.dialog_cancel);
                            Button btnOk = dialog.findViewById(R.id.dialog_ok);
                            btnOk.setOnClickListener(view -> retryRequest(dialog, view));
                            btnCancel.setOnClickListener(this::closeAll);
                            // The dialog cannot be dismissed by touch or back, so the user must
                            // choose either retry or closing the task.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    }

                    // Resubmits first, which shows the progress dialog again, and then closes this
                    // error dialog.
                    private void retryRequest(Dialog dialog, View view) {
                        submitExpectedFreight();
                        dialog.dismiss();
                    }

                    // Closes every activity in the task, not just this screen.
                    private void closeAll(View view) {
                        finishAffinity();
                    }
                });
    }
}
