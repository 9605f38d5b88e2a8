/*
 * Lets a user attach up to five proof-of-delivery photos, taken with the camera or picked from the
 * gallery, and posts them to the server. The add button opens a source dialog, which checks or
 * requests permissions before launching the camera or the picker. onActivityResult turns the
 * result into a file, handleImageFile compresses it, and the compressor's success callback
 * Base64-encodes the JPEG, shows a thumbnail and appends the string to imageList and
 * podImageArray. Save builds the request from prefs, intent extras and those arrays, then enqueues
 * it with uploadCallback, whose failure and error dialogs can resend the same request or close the
 * task.
 */
package in.EvriVio.FreightIndia.navigationviewpagerliveo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import app.session.PrefsManager;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONObject;

import util.FileUtil;

import compress.CompressListener;
import compress.ImageCompressor;

public class UploadPODImages extends Activity {
    ProgressDialog progressDialog;
    /**
     * driverImage is sent as the DriverImage property and is not reassigned in this class;
     * encodedImage holds the Base64 text of the most recently accepted photo.
     */
    String driverImage = "", encodedImage = "";

    Button saveButton, cancelButton;
    /**
     * Sent as FileByteArrayLRGR; nothing in this class adds to it, so it goes out as an empty
     * array.
     */
    JsonArray lrgrImageArray = new JsonArray();
    JsonArray podImageArray = new JsonArray();
    /**
     * Counts accepted photos for the five-photo limit in onAddPodClicked. It receives the same
     * Base64 string as podImageArray each time, so the two stay the same length.
     */
    ArrayList<String> imageList = new ArrayList<>();

    /**
     * Button to add a POD image
     */
    ImageView addPodImage;
    /**
     * Container that shows the added POD images
     */
    LinearLayout podContainer;
    /**
     * Output file handed back by the compressor's onSuccess; it is decoded there to build both the
     * upload bytes and the thumbnail.
     */
    private File selectedFile;
    LinearLayout.LayoutParams imageLayoutParams;
    ImageButton imageButton;
    /**
     * Set only on the pre-23 camera path and read back only on that same path in onActivityResult.
     */
    Uri cameraImageUri;

    /**
     * Input to handleImageFile. onActivityResult must assign it before that call, either from the
     * fixed camera file or from the picked gallery Uri.
     */
    private File imageFile;
    /**
     * Set when the user chooses camera or gallery, and cleared on cancel or once a compressed
     * photo is added. onSuccess adds a photo only while it is true, so one choice yields at most
     * one added photo.
     */
    boolean pickingImage = false;

    static {
        // Runs once when the class is initialised; if the native library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and the activity cannot be created.
        System.loadLibrary("native-lib");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.upload_pod_images);

        // The prefs manager lives on the shared static AppUtil.prefs, which uploadPodImages reads
        // for the login id and time; this guard creates it when the field is still unset.
        if (AppUtil.prefs == null)
            AppUtil.prefs = new PrefsManager(this);
        postingId = getIntent().getIntExtra("PostingId", 0);

        saveButton = findViewById(R.id.truckDetailsSave);
        cancelButton = findViewById(R.id.truckDetailsCancel);

        saveButton.setOnClickListener(this::onSaveClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);

        imageButton = findViewById(R.id.btnImage);
        // The btnImage button closes the screen just like Cancel, dropping any added photos
        // without uploading them.
        imageButton.setOnClickListener(this::onCloseClicked);

        addPodImage = findViewById(R.id.addPOD);
        podContainer = findViewById(R.id.POD_Container);

        addPodImage.setOnClickListener(this::onAddPodClicked);
    }

    private void onAddPodClicked(View view) {
        // hide keyboard if open
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        // The limit is checked against imageList size, so sizes 0 to 4 pass; with five photos
        // already added, a sixth attempt only shows a toast.
        if (imageList.size() < 5) {
            showImageSourceDialog();
        } else {
            Toast.makeText(UploadPODImages.this, getString(R.string.you_can_not_add_more_then_five_pod), Toast.LENGTH_SHORT).show();
        }
    }

    private void showImageSourceDialog() {
        // Choices are matched later by comparing their text with these same string resources, so
        // the labels here and in handleImageSourceChoice must stay identical.
        final CharSequence[] items = {getString(R.string.take_photo), getString(R.string.choose_frome_gallery), getString(R.string.cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(UploadPODImages.this);
        builder.setTitle(getString(R.string.add_photo));
        builder.setItems(items, (dialog, item) -> handleImageSourceChoice(items, dialog, item));
        builder.show();
    }

    private void handleImageSourceChoice(final CharSequence[] items, DialogInterface dialog, int item) {
        if (items[item].equals(getString(R.string.take_photo))) {
            pickingImage = true;
            // The camera path needs CAMERA plus image read access: READ_MEDIA_IMAGES from API 33,
            // READ_EXTERNAL_STORAGE below it. If either is missing, the Dexter request runs, and
            // the camera opens only after all permissions are granted.
            int permissionCheckCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int permissionCheckStorage;

            if (Build.VERSION.SDK_INT >= 33) {
                permissionCheckStorage = ContextCompat.checkSelfPermission(
                        getApplication(), Manifest.permission.READ_MEDIA_IMAGES);
            } else {
                permissionCheckStorage = ContextCompat.checkSelfPermission(
                        getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (permissionCheckCamera == PackageManager.PERMISSION_GRANTED &&
                    permissionCheckStorage == PackageManager.PERMISSION_GRANTED) {
                //Permissions granted let's call camera
                launchCamera();
            } else {
                //Request permissions
                requestPermissions(true);
            }
        } else if (items[item].equals(getString(R.string.choose_frome_gallery))) {
            pickingImage = true;
            // The gallery path checks WRITE_EXTERNAL_STORAGE together with the version-specific
            // read permission, and requestPermissions(false) opens the picker once they are
            // granted.
            int permissionCheckCamera1 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permissionCheckStorage1;

            if (Build.VERSION.SDK_INT >= 33) {
                permissionCheckStorage1 = ContextCompat.checkSelfPermission(
                        getApplication(), Manifest.permission.READ_MEDIA_IMAGES);
            } else {
                permissionCheckStorage1 = ContextCompat.checkSelfPermission(
                        getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (permissionCheckCamera1 == PackageManager.PERMISSION_GRANTED && permissionCheckStorage1 == PackageManager.PERMISSION_GRANTED) {
                //Permissions granted let's call Pick from gallery
                pickFromGallery();
            } else {
                //Request permissions
                requestPermissions(false);
            }
        } else if (items[item].equals(getString(R.string.cancel))) {
            // Cancel clears the flag, so a compressor result still pending from an earlier choice
            // is not added.
            pickingImage = false;
            dialog.dismiss();
        }
    }

    /**
     * Asks through Dexter for the permissions that match the device API level. Only when every one
     * is granted does it continue, to the camera when requiredToLaunchCameraAfter is true or to
     * the gallery picker otherwise. On API 33+ it requests READ_MEDIA_IMAGES and CAMERA; below
     * that it requests READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE and CAMERA, so CAMERA is
     * requested for the gallery path too.
     */
    private void requestPermissions(boolean requiredToLaunchCameraAfter) {
        if (Build.VERSION.SDK_INT >= 33) {

            Dexter.withActivity(this)
                    .withPermissions(
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.CAMERA)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(final MultiplePermissionsReport report) {
                            //Get Permission
                            if (report.areAllPermissionsGranted()) {
                                if (requiredToLaunchCameraAfter) {
                                    launchCamera();
                                } else {
                                    pickFromGallery();
                                }
                            }
                            // A permanent denial cannot be asked again, so the settings dialog is
                            // the only way forward. A partial grant with no permanent denial ends
                            // without any action.
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                showPermissionDeniedDialog();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken permissionToken) {
                            // Continue permission request
                            permissionToken.continuePermissionRequest();
                            // The request is continued so the system prompt still appears; the
                            // toast only tells the user that storage access is missing.
                            Toast.makeText(UploadPODImages.this, getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
                        }
                    }).withErrorListener(this::onPermissionErrorFirst)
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
                        public void onPermissionsChecked(final MultiplePermissionsReport report) {
                            //Get Permission
                            if (report.areAllPermissionsGranted()) {
                                if (requiredToLaunchCameraAfter) {
                                    launchCamera();
                                } else {
                                    pickFromGallery();
                                }
                            }
                            // Same handling as the API 33+ branch: proceed only on a full grant,
                            // and offer the settings screen on a permanent denial.
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                showPermissionDeniedDialog();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken permissionToken) {
                            // Continue permission request
                            permissionToken.continuePermissionRequest();
                            Toast.makeText(UploadPODImages.this, getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
                        }
                    }).withErrorListener(this::onPermissionErrorSecond)
                    .onSameThread()
                    .check();
        }
    }

    /**
     * Error listener for the API 33+ request; it treats any Dexter error like a denial and offers
     * the settings screen.
     */
    private void onPermissionErrorFirst(DexterError error) {
        showPermissionDeniedDialog();
        Toast.makeText(this, getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
    }

    /**
     * Same handling for the pre-33 request.
     */
    private void onPermissionErrorSecond(DexterError error) {
        showPermissionDeniedDialog();
        Toast.makeText(this, getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
    }

    private void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(UploadPODImages.this);
        builder.setTitle(getString(R.string.need_permissions));
        builder.setMessage(getString(R.string.this_app_needs_permission_to_use_this_feature));
        builder.setPositiveButton(getString(R.string.go_to_settings), (dialog, which) -> onSettingsClicked(dialog, which));
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> onRationaleCancelled(dialog, which));
        builder.show();
    }

    private void onSettingsClicked(DialogInterface dialog, int which) {
        dialog.cancel();
        openAppSettings();
    }

    // navigating user to app settings
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package-scheme URI carrying this app's package name makes the settings intent open
        // this app's detail page, where the user can grant the permissions by hand.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    private static void onRationaleCancelled(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Starts the camera with request code 1 and tells it where to write the full-size photo.
     * onActivityResult reads the photo back from the same location, so the path here and the path
     * there must match.
     */
    private void launchCamera() {
        if (Build.VERSION.SDK_INT >= 23) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Directory under the app's internal files dir; the same relative path is rebuilt in
            // onActivityResult.
            final File directory = new File(this.getFilesDir(), "Freight India" + "/" + "path");
            if (!directory.exists()) {
                directory.mkdirs();
            }
            // Camera writes the photo through the app's FileProvider
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, "in.EvriVio.FreightIndia.provider", new File(directory, "image.jpg")));
            // Request code 1 marks a camera result in onActivityResult.
            startActivityForResult(intent, 1);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Below API 23, a plain file URI into external storage is passed and kept in
            // cameraImageUri, because onActivityResult needs it to locate the photo.
            cameraImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "my_images"));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Opens the system picker over external image media with request code 2; the picked item's Uri
     * comes back as the result intent's data.
     */
    private void pickFromGallery() {
        //Create an Intent with action as ACTION_PICK
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Launching the Intent
        startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with any resultCode other than RESULT_OK, or with an unknown request code, are
        // ignored and leave pickingImage set.
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (Build.VERSION.SDK_INT >= 23) {
                final File directory = new File(this.getFilesDir(), "Freight India" + "/" + "path");
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                // The photo is found by rebuilding the fixed path from launchCamera rather than by
                // reading the result intent; every capture writes to this same image.jpg.
                imageFile = new File(directory, "image.jpg");
            } else {
                try {
                    // If the Uri cannot be resolved to a file, the stack trace is printed and no
                    // photo is added.
                    imageFile = FileUtil.getFileFromUri(this, cameraImageUri);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            handleImageFile();
        } else if (resultCode == RESULT_OK && requestCode == 2) {
            // A null result intent is skipped without adding a photo.
            if (data != null) {
                //Get the Uri of the selected file
                Uri uri = data.getData();
                try {
                    imageFile = FileUtil.getFileFromUri(this, uri);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                handleImageFile();
            }
        }
    }

    /**
     * Re-encodes the bitmap as JPEG at quality 80 into memory; these bytes are what gets
     * Base64-encoded for upload.
     */
    private byte[] bitmapToJpegBytes(Bitmap scaledBitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Runs the compressor on imageFile and, in its success callback, builds the upload string and
     * the thumbnail for one photo. The compressed file is decoded, re-encoded to JPEG through
     * bitmapToJpegBytes, and Base64-encoded with DEFAULT flags, which insert line breaks into the
     * text. Errors are only logged, so a failed compression adds nothing and leaves pickingImage
     * set.
     */
    public void handleImageFile() {
        ImageCompressor.with(this, imageFile)
                .setQuality(3)
                .setCompressListener(new CompressListener() {
                    @Override
                    public void onStart() {
                        Log.i(("TAG"), ("start"));
                    }

                    @Override
                    public void onSuccess(File file) {
                        selectedFile = file;
                        Bitmap original = BitmapFactory.decodeFile(selectedFile.getPath());
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(original, original.getWidth(), original.getHeight(), true);
                        byte[] byteArray = bitmapToJpegBytes(scaledBitmap);

                        if (pickingImage) {
                            encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                            // Each thumbnail slot is 200 by 200 pixels with small margins and is
                            // centred; CENTER_CROP fills the slot from the scaled bitmap.
                            imageLayoutParams = new LinearLayout.LayoutParams(200, 200);
                            imageLayoutParams.setMargins(5, 2, 5, 2);
                            imageLayoutParams.gravity = Gravity.CENTER;

                            ImageView imageView = new ImageView(UploadPODImages.this);
                            imageView.setBackgroundColor(ContextCompat.getColor(UploadPODImages.this, R.color.theme_color));
                            imageView.setPadding(2, 2, 2, 2);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // The thumbnail width is fixed at 128, and the height keeps the aspect
                            // ratio: a 1000 by 750 photo gives 128 by (int)(750 * 0.128) = 96.
                            // This runs after the upload bytes were made, so only the preview is
                            // downscaled.
                            original = Bitmap.createScaledBitmap(original, 128, (int) (original.getHeight() * (128.0 / original.getWidth())), true);
                            imageView.setImageBitmap(original);
                            imageView.setLayoutParams(imageLayoutParams);
                            podContainer.addView(imageView);
                            // Both lists get the same string in the same order; imageList drives
                            // the limit, while podImageArray is what uploadPodImages sends.
                            imageList.add(encodedImage);
                            podImageArray.add(encodedImage);
                            // Cleared so a later callback cannot add a second copy for the same
                            // choice.
                            pickingImage = false;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i(("TAG"), ("start"));
                    }
                });
    }

    /**
     * One shared callback instance serves the first upload and every retry.
     */
    uploadCallback callback = new uploadCallback();
    /**
     * Handles the result of the upload call. Both paths first dismiss the progress dialog while
     * the activity is still active. Failures map to retry dialogs by throwable type; responses are
     * decrypted and checked for validity and authorisation.
     */
    private class uploadCallback implements Callback<JsonObject> {

        @Override
        public void onFailure(final Call<JsonObject> call, Throwable t) {
            // The isFinishing guard avoids touching the dialog window of an activity that is on
            // its way out.
            if (!UploadPODImages.this.isFinishing()) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            // SocketTimeoutException is an IOException, so it must be tested before the
            // IOException branch; otherwise timeouts would get the generic connection title.
            if (t instanceof SocketTimeoutException) {
                AlertDialogBuilder d = new AlertDialogBuilder(UploadPODImages.this, 1);
                d.setTitle("Connection Timeout");
                d.setMessage(getString(R.string.error_msg));
                d.setPositiveButton(getString(R.string.ok));
                d.setNegativeButton(getString(R.string.cancel));
                d.showCancelButton(true);
                d.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder alertDialog) {
                        // Cancel closes this activity and every activity below it in the task.
                        finishAffinity();
                    }
                });
                d.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder alertDialog) {
                        // Retry calls uploadPodImages again, which shows the progress dialog and
                        // resends every photo collected so far.
                        uploadPodImages();
                        d.closeDialog();
                    }
                });
                d.show();
            } else if (t instanceof NoConnectionError) {
                AlertDialogBuilder d = new AlertDialogBuilder(UploadPODImages.this, 1);
                d.setTitle("Check your internet connection");
                d.setMessage(getString(R.string.error_msg));
                d.setPositiveButton(getString(R.string.ok));
                d.setNegativeButton(getString(R.string.cancel));
                d.showCancelButton(true);
                d.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder alertDialog) {
                        finishAffinity();
                    }
                });
                d.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder alertDialog) {
                        uploadPodImages();
                        d.closeDialog();
                    }
                });
                d.show();
            } else if (t instanceof IOException) {
                AlertDialogBuilder d = new AlertDialogBuilder(UploadPODImages.this, 1);
                d.setTitle("Check your internet connection");
                d.setMessage(getString(R.string.error_msg));
                d.setPositiveButton(getString(R.string.ok));
                d.setNegativeButton(getString(R.string.cancel));
                d.showCancelButton(true);
                d.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder alertDialog) {
                        finishAffinity();
                    }
                });
                d.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder alertDialog) {
                        uploadPodImages();
                        d.closeDialog();
                    }
                });
                d.show();

            } else if (call.isCanceled()) {
                // Reached only for a throwable that is none of the three types above; a cancelled
                // call is logged without a dialog.
                System.out.println("Call was cancelled forcefully");
            } else {
                // Any other throwable gets a dialog whose title carries its localized message,
                // with the same retry and close choices.
                System.out.println("Network Error :: " + t.getLocalizedMessage());
                AlertDialogBuilder d = new AlertDialogBuilder(UploadPODImages.this, 1);
                d.setTitle("Network Error : " + t.getLocalizedMessage());
                d.setMessage(getString(R.string.error_msg));
                d.setPositiveButton(getString(R.string.ok));
                d.setNegativeButton(getString(R.string.cancel));
                d.showCancelButton(true);
                d.setNegativeListener(new AlertDialogBuilder.DialogButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder alertDialog) {
                        finishAffinity();
                    }
                });
                d.setPositiveListener(new AlertDialogBuilder.DialogButtonListener() {
                    @Override
                    public void onClick(AlertDialogBuilder alertDialog) {
                        uploadPodImages();
                        d.closeDialog();
                    }
                });
                d.show();
            }
        }

        @Override
        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            if (!UploadPODImages.this.isFinishing()) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            // The body is read before the status check and is used only on the 200 path.
            JsonObject resultObj = response.body();
            JSONObject encJSONObject;

            if (response.code() == 200) {
                try {
                    // The body is decrypted into a JSONObject. Any exception, whether from here or
                    // from a missing IsValid, IsAuthorisedUser or Message key, is printed, and the
                    // screen stays open with no message.
                    encJSONObject = new ApiRequestBuilder().decryptResponse(resultObj); //decode encryption
                    boolean isValid = encJSONObject.getBoolean("IsValid");
                    // When IsValid is false, the server message is shown and the photos are kept,
                    // so the user can save again.
                    if (isValid) {

                        //Valid Session
                        if (encJSONObject.getBoolean("IsAuthorisedUser")) {
                            // On success the server message is shown and the screen closes.
                            Toast.makeText(getApplicationContext(), encJSONObject.getString("Message"), Toast.LENGTH_SHORT).show();
                            UploadPODImages.this.finish();
                        } else {
                            //Wrong user information. Log him out
                            AppUtil.logoutUser(UploadPODImages.this);
                            Toast.makeText(UploadPODImages.this, encJSONObject.getString("Message"), Toast.LENGTH_SHORT).show();
                            finishAffinity();
                        }
                    } else {
                        Toast.makeText(UploadPODImages.this, encJSONObject.getString("Message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // A non-200 status shows a non-cancelable dialog headed with the HTTP message and
                // code, such as "Internal Server Error - 500". OK retries the upload and Cancel
                // closes the task.
                Dialog alertDialog = new Dialog(UploadPODImages.this);
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.setContentView(R.layout.dialog_demo);
                TextView msg = alertDialog.findViewById(R.id.dialog_info);
                TextView header = alertDialog.findViewById(R.id.header);
                header.setText(response.message() + " - " + response.code());
                msg.setText(getString(R.string.error_msg));
                Button dialogButton = alertDialog.findViewById(R.id.dialog_ok);
                dialogButton.setOnClickListener(v -> {
                            uploadPodImages();
                            alertDialog.dismiss();
                        }
                );
                Button dialogButtoncancel = alertDialog.findViewById(R.id.dialog_cancel);
                dialogButtoncancel.setOnClickListener(v -> {
                    finishAffinity();
                });
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        }
    }

    private void onCancelClicked(View v) {
        finish();
    }

    private void onSaveClicked(View v) {
        uploadPodImages();
    }

    private void onCloseClicked(View v) {
        finish();
    }

    /**
     * Holds the PostingId intent extra read in onCreate; it is 0 when the extra is absent.
     */
    int postingId = 0;
    /**
     * Builds and enqueues the upload request. It is also called from the retry dialogs, and each
     * call rebuilds the whole body from the current arrays, so a retry resends everything. The
     * progress dialog is created once, reused, and shown only while the activity is not finishing.
     */
    private void uploadPodImages() {

        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);

        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.please_wait_colon));
        if (!UploadPODImages.this.isFinishing())
            progressDialog.show();

        String LoginId = AppUtil.prefs.getLoginId();
        String LoginTime = AppUtil.prefs.getLastLoginTime();
        String TruckId = this.getIntent().getStringExtra("TruckId");
        // The LoadPostId extra is passed in the EnableBitlyURL argument position of
        // buildTruckAddedByRequest.
        String EnableBitlyURL = this.getIntent().getStringExtra("LoadPostId");
        // The same login id from prefs fills both the login id and the user id arguments.
        String UserId = AppUtil.prefs.getLoginId();

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder();
        JsonObject jsonKeyValuePairs = apiRequestBuilder.buildTruckAddedByRequest(LoginId, LoginTime, TruckId, EnableBitlyURL, UserId);

        // The photo payload is added after the base request is built: DriverImage from
        // driverImage, two empty slip fields, and the two JsonArrays of Base64 strings.
        jsonKeyValuePairs.addProperty("DriverImage", driverImage);
        jsonKeyValuePairs.addProperty("InvoiceSlipImage", "");
        jsonKeyValuePairs.addProperty("WeightSlipImage", "");
        jsonKeyValuePairs.add("FileByteArrayLRGR", lrgrImageArray);
        jsonKeyValuePairs.add("FileByteArrayPOD", podImageArray);
        Call<JsonObject> rideDetailsCall = ApiClient.getInstance().create(ApiService.class).post(
                ConfigForAPIURL.addTruckForLoadPostQuotationSpecialCustomer,
                jsonKeyValuePairs);
        // The call runs asynchronously and uploadCallback receives the outcome; the progress
        // dialog stays up until one of its methods dismisses it.
        rideDetailsCall.enqueue(callback);
    }
}
