/*
 * Guides the user through capturing one photo of a document with the camera, compressing and
 * previewing it, then uploading it as Base64 inside a JSON request before moving on to the selfie
 * screen. Tapping the capture view checks the camera and image-read permissions, asking through
 * Dexter when any is missing. launchCamera has the camera write to a fixed file, which
 * onActivityResult hands to compressAndShowImage. That method fills encodedImage and
 * fileExtension, the shared state that onCaptureClick, validateInput and uploadDocument read; an
 * empty encodedImage means no photo exists yet. Failed uploads show dialogs whose OK retries
 * uploadDocument and whose Cancel calls finishAffinity.
 */
package in.EvriVio.FreightIndia.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import api.ApiClient;
import app.api.ApiService;
import app.api.ApiRequestBuilder;

import compress.CompressListener;
import compress.ImageCompressor;

import dialog.AlertDialogBuilder;

import util.FileUtil;

public class YourPanCardDocumentActivity extends Activity {
    /**
     * Request code passed to startActivityForResult in launchCamera and matched in
     * onActivityResult; results with any other code are ignored there.
     */
    private static final int CAPTURE = 1;
    /**
     * Extension of the compressed file, dot included, taken from its path in compressAndShowImage
     * and appended to the upload file name; it stays null until a capture has been compressed.
     */
    String fileExtension;
    TextView callUsText;
    Button saveAndProceedButton, skipButton;
    ImageView captureImage;
    LinearLayout podContainer;
    LinearLayout.LayoutParams imageLayoutParams;
    /**
     * Base64 JPEG of the captured photo; onCaptureClick and validateInput treat the empty default
     * as "no photo yet", and once it is set, further captures are refused.
     */
    String encodedImage = "";
    LinearLayout panCardLayout, selfieLayout, businessIdLayout;
    TextView errorText;
    /**
     * Set only below API 23, where the camera writes to this file URI; onActivityResult resolves
     * it back into cameraFile through FileUtil.
     */
    Uri imageUri;
    TextView declarationText;
    /**
     * File the camera wrote to, assigned in onActivityResult just before compressAndShowImage
     * reads it.
     */
    private File cameraFile;
    /**
     * Output of the compressor, assigned in its success callback and decoded there for the preview
     * and upload.
     */
    private File compressedFile;

    static {
        // Runs once when the class is initialised; System.loadLibrary throws UnsatisfiedLinkError
        // if the library cannot be found.
        System.loadLibrary("native-lib");
    }

    /**
     * Opens the business proof screen and finishes this one, so Back does not return here; the
     * View parameter only fits the click-listener lambda.
     */
    private void openBusinessProof(View v) {
        final Intent gotoProof = new Intent(YourPanCardDocumentActivity.this, YourBusinessProofDocumentActivity.class);
        startActivity(gotoProof);
        finish();

    }

    /**
     * Handles permission errors for API 33+.
     */
    private void onPermissionErrorApi33(DexterError error) {
        // Both Dexter error handlers behave the same way: they show the settings dialog and a
        // short toast, and the DexterError itself is never inspected.
        showPermissionDialog();
        Toast.makeText(YourPanCardDocumentActivity.this, getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles permission errors for legacy.
     */
    private void onPermissionErrorLegacy(DexterError error) {
        showPermissionDialog();
        Toast.makeText(YourPanCardDocumentActivity.this, getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles the "Go to Settings" button click in the permission dialog.
     */
    private void onOpenSettingsClicked(DialogInterface dialog, int which) {
        dialog.cancel();
        openAppSettings();
    }

    /**
     * Opens the app settings screen.
     */
    private void openAppSettings() {
        // The "package" URI scheme points the app-details settings screen at this app, so the user
        // can grant permissions that were permanently denied.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    private void requestStoragePermissions() {
        // 33 is the same threshold as TIRAMISU in checkPermissionsAndCapture; from there
        // READ_MEDIA_IMAGES takes the place of READ_EXTERNAL_STORAGE, and the two branches
        // otherwise behave alike.
        if (Build.VERSION.SDK_INT >= 33) {
            Dexter.withActivity(YourPanCardDocumentActivity.this).withPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA).withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    // The camera opens only when every requested permission is granted. A partial
                    // grant does nothing unless a permission was permanently denied, and only then
                    // does the settings dialog appear. The two checks are independent, not an
                    // if/else.
                    if (report.areAllPermissionsGranted()) {
                        launchCamera();
                    }

                    if (report.isAnyPermissionPermanentlyDenied()) {
                        showPermissionDialog();
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    // Continuing the token still lets the system prompt appear even though a
                    // rationale is due; the toast shows alongside the prompt rather than after the
                    // user answers.
                    token.continuePermissionRequest();
                    Toast.makeText(YourPanCardDocumentActivity.this, getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
                }
            }).withErrorListener(error -> onPermissionErrorApi33(error)).onSameThread().check();
        } else {
            // Below API 33 the storage permission asked for is READ_EXTERNAL_STORAGE, together
            // with CAMERA, and the errors go to the legacy handler.
            Dexter.withActivity(YourPanCardDocumentActivity.this).withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA).withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    if (report.areAllPermissionsGranted()) {
                        launchCamera();
                    }

                    if (report.isAnyPermissionPermanentlyDenied()) {
                        showPermissionDialog();
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    token.continuePermissionRequest();
                    Toast.makeText(YourPanCardDocumentActivity.this, getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
                }
            }).withErrorListener(error -> onPermissionErrorLegacy(error)).onSameThread().check();
        }
    }

    /**
     * Checks the camera and storage permissions. If both are granted, launches the camera,
     * otherwise requests them.
     */
    private void checkPermissionsAndCapture() {
        // result3 holds the camera check and result2 the image-read check; the camera opens
        // directly only when both are PERMISSION_GRANTED.
        int result3 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
        int result2;

        // Same API split as requestStoragePermissions. For example, an API 33 device with CAMERA
        // granted but READ_MEDIA_IMAGES denied fails this test and goes on to request both.
        result2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? ContextCompat.checkSelfPermission(getApplication(), android.Manifest.permission.READ_MEDIA_IMAGES) : ContextCompat.checkSelfPermission(getApplication(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
        if ((result2 == PackageManager.PERMISSION_GRANTED) && (result3 == PackageManager.PERMISSION_GRANTED)) {
            launchCamera();
        } else {
            // If either permission is missing, both are requested together, and Dexter's report
            // then decides whether launchCamera runs.
            requestStoragePermissions();
        }
    }


    /**
     * Shows a dialog to the user asking them to grant the storage permission required by the app.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(YourPanCardDocumentActivity.this);
        builder.setTitle(getString(R.string.need_permissions));
        builder.setMessage(getString(R.string.this_app_needs_permission_to_use_this_feature));
        // Leads to openAppSettings after dismissing the dialog; the negative button only cancels
        // it.
        builder.setPositiveButton(getString(R.string.go_to_settings), (dialog, which) -> onOpenSettingsClicked(dialog, which));
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> onDialogCancel(dialog, which));

        builder.show();
    }

    /**
     * Handles the negative button click in the dialog box.
     */
    private static void onDialogCancel(DialogInterface dialog, int which) {
        // Static because it uses nothing from the activity; cancelling is the whole of its work.
        dialog.cancel();
    }


    // Handle Validate Input field
    private void validateInput() {
        // cancel records whether validation failed, and focusView is the view that receives focus
        // when it did.
        boolean cancel = false;
        View focusView = null;
        // The only rule checked is that a photo has been captured; when none has, the error text
        // is shown at 12 sp and focus moves to the capture view instead of uploading.
        if (TextUtils.isEmpty(encodedImage)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setTextSize(12);
            focusView = captureImage;
            cancel = true;
        } else if (!TextUtils.isEmpty(encodedImage)) {
            // Hides an error left from an earlier failed attempt once a photo exists.
            errorText.setVisibility(View.GONE);
        }

        if (cancel) {
            // No image captured yet; focus the capture view.
            focusView.requestFocus();
        } else {
            // Reached only with a non-empty encodedImage, so the upload never sends an empty
            // FileByteArray.
            uploadDocument();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void uploadDocument() {
        // Read from AppUtil.prefs, which onCreate creates if it does not exist yet, so it is
        // non-null here.
        String userid = AppUtil.prefs.getTempLoginId();
        // The name has the form DOC_<id>_<dd.MM.yyyy_HH.mm.ss><extension>; for example, user 42
        // with ".jpg" gives DOC_42_ followed by the formatted timestamp and ".jpg". Each call
        // stamps the current time, so a retry sends a new name.
        String mUsername = "DOC_" + userid + "_" + new SimpleDateFormat("dd.MM.yyyy_HH.mm.ss").format(new Date()) + fileExtension;
        JsonObject jsonObject;
        // ApiRequestBuilder builds the record request from the user id, the server upload folder
        // and the generated name; the photo bytes are added to it as a separate property just
        // below.
        jsonObject = new ApiRequestBuilder().buildDocumentRecordRequest(userid, null, "~/Uploads/Documents/Registration Document/", "", mUsername, 1);
        jsonObject.addProperty("FileByteArray", encodedImage);

        // The call is asynchronous, and on Android Retrofit delivers its callbacks on the main
        // thread, so they can show toasts and dialogs and start activities directly.
        Call<JsonObject> call = ApiClient.getClient().create(ApiService.class).postDocument(ConfigForAPIURL.userUploadDocument, jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {

                JsonObject responseBody = response.body();
                int responseCode = response.code();
                // Only HTTP 200 reaches the decrypted-body logic; any other code, 201 or 500
                // alike, ends in the error dialog below.
                if (responseCode == 200) {
                    try {
                        // ApiRequestBuilder decrypts the body into an org.json object. A failed
                        // decrypt or a missing IsValid, IsAuthorisedUser or Message key throws
                        // into the catch below, which only prints the stack trace and leaves the
                        // screen as it was.
                        JSONObject responseObject = new ApiRequestBuilder().decryptResponse(responseBody);
                        boolean isSuccess = responseObject.getBoolean("IsValid");
                        // The flow moves on only when IsValid and IsAuthorisedUser are both true;
                        // in every other case the server's Message is toasted and the user stays
                        // here.
                        if (isSuccess) {
                            boolean isAutorised = responseObject.getBoolean("IsAuthorisedUser");
                            if (isAutorised) {
                                Toast.makeText(YourPanCardDocumentActivity.this, responseObject.getString("Message"), Toast.LENGTH_LONG).show();
                                // On success the selfie screen opens and this one finishes, so
                                // Back cannot lead to a second upload.
                                final Intent launchIntent = new Intent(YourPanCardDocumentActivity.this, YourSelfieDocumentActivity.class);
                                startActivity(launchIntent);
                                finish();
                            } else {
                                Toast.makeText(YourPanCardDocumentActivity.this, responseObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(YourPanCardDocumentActivity.this, responseObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Alert Dialog Here
                    final Dialog dialog = new Dialog(YourPanCardDocumentActivity.this);
                    // Drops the title bar, since dialog_demo supplies its own header view.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView infoTxt = dialog.findViewById(R.id.dialog_info);
                    TextView header = dialog.findViewById(R.id.header);
                    // Shows the HTTP reason phrase and status code, for example "Internal Server
                    // Error - 500".
                    header.setText(response.message() + " - " + response.code());
                    infoTxt.setText(getString(R.string.error_msg));
                    Button dialog_ok = dialog.findViewById(R.id.dialog_ok);
                    dialog_ok.setOnClickListener(v -> dismissDialog(dialog, v));
                    Button cancel = dialog.findViewById(R.id.dialog_cancel);
                    cancel.setOnClickListener(v -> closeApp(v));
                    // Together with setCancelable(false) below, this blocks dismissal by an
                    // outside touch or Back, so the user must either retry or close the app.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            // Retrying rebuilds the whole request from the current encodedImage, with a fresh
            // timestamped name, and then dismisses the dialog.
            private void dismissDialog(final Dialog dialog, @NonNull View v) {
                uploadDocument();
                dialog.dismiss();
            }

            private void closeApp(@NonNull View v) {
                // finishAffinity finishes this activity and every activity below it in the same
                // task.
                finishAffinity();
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                // SocketTimeoutException is a subclass of IOException, so this branch must stay
                // ahead of the IOException branch or timeouts would get the generic connection
                // title. The NoConnectionError branch is likewise checked before the IOException branch. Every
                // branch offers the same choice: OK retries the upload and Cancel closes the task.
                if (t instanceof SocketTimeoutException) {
                    // One retry-or-close dialog, built the same way in each branch below; only the
                    // title text differs.
                    final AlertDialogBuilder alert = new AlertDialogBuilder(YourPanCardDocumentActivity.this, 1);
                    alert.setTitleText("Connection Timeout");
                    alert.setContentText(getString(R.string.error_msg));
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder v) {
                            finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder v) {
                            uploadDocument();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof NoConnectionError) {
                    final AlertDialogBuilder alert = new AlertDialogBuilder(YourPanCardDocumentActivity.this, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(getString(R.string.error_msg));
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder v) {
                            finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder v) {
                            uploadDocument();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof IOException) {
                    // Plain IOExceptions get the same title as NoConnectionError, because timeouts
                    // have already been handled above.
                    final AlertDialogBuilder alert = new AlertDialogBuilder(YourPanCardDocumentActivity.this, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(getString(R.string.error_msg));
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder v) {
                            finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder v) {
                            uploadDocument();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                } else if (call.isCanceled()) {
                    // A cancelled call shows no dialog and only logs to standard output.
                    System.out.println("Call was cancelled forcefully");
                } else {
                    // Fallback for any other Throwable; its localized message is put into both the
                    // log line and the dialog title.
                    System.out.println("Network Error :: " + t.getLocalizedMessage());
                    final AlertDialogBuilder alert = new AlertDialogBuilder(YourPanCardDocumentActivity.this, 1);
                    alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                    alert.setContentText(getString(R.string.error_msg));
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder v) {
                            finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder v) {
                            uploadDocument();
                            alert.dismissDialog();
                        }
                    });
                    alert.show();
                }
            }
        });
    }

    /**
     * Opens a camera. Called when user wants to take a pic
     */
    private void launchCamera() {
        // From API 23 on, the camera writes into app-private storage through a FileProvider
        // content URI. The directory is created first, and because the file name is fixed, each
        // capture overwrites the previous image.jpg.
        if (Build.VERSION.SDK_INT >= 23) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(this.getFilesDir(), "Freight India/path");
            if (!file.exists()) {
                file.mkdirs();
            }
            File file1 = new File(file, "image.jpg");
            Uri photoURI;
            // The authority must match a FileProvider declared for this app whose paths cover this
            // directory; otherwise getUriForFile throws IllegalArgumentException.
            photoURI = FileProvider.getUriForFile(
                    this,
                    "in.EvriVio.FreightIndia.provider",
                    file1);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePictureIntent, CAPTURE);
        } else {
            // Below API 23, a plain file URI on external storage is handed to the camera, and
            // imageUri keeps it so that onActivityResult can find the photo.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            final File photo = new File(Environment.getExternalStorageDirectory(), "my_images");
            imageUri = Uri.fromFile(photo);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, CAPTURE);
        }
    }

    private void compressAndShowImage() {
        // ImageCompressor reads cameraFile at setGear(3) and reports the result file to onSuccess;
        // onStart and onError do nothing.
        ImageCompressor.load(this, cameraFile)
                .setGear(3)
                .compress(new CompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        compressedFile = file;
                        Bitmap myBitmap = BitmapFactory.decodeFile(compressedFile.getPath());
                        Bitmap scaled;
                        // Scaling to the bitmap's own width and height produces a same-size copy;
                        // that copy is re-encoded as JPEG for the upload, while the preview shows
                        // the original decoded bitmap.
                        scaled = Bitmap.createScaledBitmap(myBitmap, myBitmap.getWidth(), myBitmap.getHeight(), true);
                        byte[] byteArrayImage = toJpegBytes(scaled);
                        // Takes everything from the last dot, for example "image.jpg" gives
                        // ".jpg"; a path with no dot would make lastIndexOf return -1 and
                        // substring throw.
                        fileExtension = file.getPath().substring(file.getPath().lastIndexOf("."));
                        encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                        // The preview is a fixed 600 by 400 pixel box, and FIT_XY stretches the
                        // photo to fill it whatever its aspect ratio.
                        imageLayoutParams = new LinearLayout.LayoutParams(600, 400);
                        imageLayoutParams.setMargins(0, 2, 0, 2);
                        imageLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                        ImageView images = new ImageView(YourPanCardDocumentActivity.this);
                        images.setBackgroundColor(ContextCompat.getColor(YourPanCardDocumentActivity.this, R.color.theme_color));
                        images.setPadding(0, 2, 0, 2);
                        images.setScaleType(ImageView.ScaleType.FIT_XY);
                        images.setImageBitmap(myBitmap);
                        images.setLayoutParams(imageLayoutParams);
                        // The preview is appended to the container; because onCaptureClick refuses
                        // new captures once encodedImage is set, the container holds one preview
                        // at most.
                        podContainer.addView(images);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                });
    }

    // Bitmap to JPEG byte array here
    private byte[] toJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 70 on the 0 to 100 JPEG scale; these bytes are the ones Base64-encoded into
        // encodedImage.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        return baos.toByteArray();
    }

    // Dial Phone Here
    private void dialPhone(View v) {
        // ACTION_DIAL opens the dialer with the number filled in but places no call, so it needs
        // no CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:+910000000000"));
        startActivity(intent);
    }

    // Handle Capture click Here
    private void onCaptureClick(View v) {
        // Hides any open soft keyboard before the permission prompts or the camera take over the
        // screen.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        // A second tap after a photo has been compressed only shows a toast; another photo can be
        // captured only after this screen is reopened.
        if (TextUtils.isEmpty(encodedImage)) {
            checkPermissionsAndCapture();
        } else {
            Toast.makeText(YourPanCardDocumentActivity.this, getString(R.string.you_can_not_add_more_then_one_image), Toast.LENGTH_SHORT).show();
        }
    }

    // Handle Skip Here
    private void onSkipClick(View v) {
        // Skip moves to the selfie step without validating or uploading anything.
        final Intent skipIntent = new Intent(YourPanCardDocumentActivity.this, YourSelfieDocumentActivity.class);
        startActivity(skipIntent);
        finish();
    }

    // Handle Pan Card layout click here
    private void onPanCardLayoutClick(View v) {
        // Starts a fresh instance of this same screen and finishes the current one, which throws
        // away any captured photo and preview.
        final Intent gotoPanCard = new Intent(YourPanCardDocumentActivity.this, YourPanCardDocumentActivity.class);
        startActivity(gotoPanCard);
        finish();
    }

    // Handle Selfie layout click here
    private void onSelfieLayoutClick(View v) {
        final Intent gotoSelfie = new Intent(YourPanCardDocumentActivity.this, YourSelfieDocumentActivity.class);
        startActivity(gotoSelfie);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture returns RESULT_CANCELED and leaves cameraFile and encodedImage as
        // they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAPTURE) {
                if (Build.VERSION.SDK_INT >= 23) {
                    // Rebuilds the same directory and file name that launchCamera gave the camera;
                    // the two paths must stay identical, or the wrong file would be compressed.
                    File file = new File(this.getFilesDir(), "Freight India/path");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    cameraFile = new File(file, "image.jpg");
                } else {
                    try {
                        // Resolves the file URI from launchCamera into a File; on IOException the
                        // method returns without compressing, so encodedImage stays empty.
                        cameraFile = FileUtil.fromUri(this, imageUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                compressAndShowImage();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so any locale it applies is already in place when the
        // layout's strings are loaded.
        AppUtil.setLocale(YourPanCardDocumentActivity.this);
        setContentView(R.layout.your_pancard_document_layout);
        // Prefs are created here if setLocale did not create them; uploadDocument reads the user id
        // from AppUtil.prefs.
        if (AppUtil.prefs == null) {
            // Created only when missing, so an existing PrefsManager is reused rather than
            // replaced.
            AppUtil.prefs = new PrefsManager(this);
        }
        callUsText = findViewById(R.id.call_us);
        // Tapping the call-us text opens the phone dialer.
        callUsText.setOnClickListener(v -> dialPhone(v));

        errorText = findViewById(R.id.pancardError);
        captureImage = findViewById(R.id.capture_pancard);
        podContainer = findViewById(R.id.POD_Container);
        captureImage.setOnClickListener(v -> onCaptureClick(v));
        panCardLayout = findViewById(R.id.panCardLL);
        selfieLayout = findViewById(R.id.selfieLL);
        businessIdLayout = findViewById(R.id.businessIdLL);
        saveAndProceedButton = findViewById(R.id.save_and_proceed);
        skipButton = findViewById(R.id.skip_button);
        declarationText = findViewById(R.id.chkTxt);

        saveAndProceedButton.setOnClickListener(v -> onSaveAndProceedClick(v));
        skipButton.setOnClickListener(v -> onSkipClick(v));
        panCardLayout.setOnClickListener(v -> onPanCardLayoutClick(v));
        selfieLayout.setOnClickListener(v -> onSelfieLayoutClick(v));
        businessIdLayout.setOnClickListener(v -> openBusinessProof(v));
        // The span runs from the last "View" in the declaration for the length of
        // view_example_text, so a 12-character "View example" covers exactly those 12 characters.
        // This assumes that string begins at that last "View".
        SpannableString spannableString = new SpannableString(declarationText.getText().toString());
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                final Intent showExampleIntent = new Intent(YourPanCardDocumentActivity.this, PanCardViewExampleActivity.class);
                startActivity(showExampleIntent);
            }
        };
        // Matched against the English literal, so when the declaration text does not contain "View
        // example", no span is added and nothing in it is clickable.
        if (declarationText.getText().toString().contains("View example")) {
            String text = getString(R.string.view_example_text);
            spannableString.setSpan(clickableSpan, declarationText.getText().toString().lastIndexOf("View"), declarationText.getText().toString().lastIndexOf("View") + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        declarationText.setText(spannableString);
        // Without LinkMovementMethod, the ClickableSpan would never receive taps.
        declarationText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // Handle Save and Proceed click Here
    private void onSaveAndProceedClick(View v) {
        // Saving does nothing beyond validation, which starts the upload only once a photo has
        // been captured.
        validateInput();
    }
}
