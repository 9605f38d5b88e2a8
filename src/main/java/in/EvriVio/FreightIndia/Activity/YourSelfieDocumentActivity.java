/*
 * Lets the user take a single selfie with the camera, shrinks and Base64-encodes it, and uploads
 * it as a registration document for the temporary login id. Tapping the selfie view checks camera
 * and image-read permissions, asking for them through Dexter if needed. It then launches the
 * camera with request code 1, writing to a fixed file. onActivityResult finds that file and passes
 * it to the compressor, whose success callback fills encodedImage and fileExtension and shows a
 * preview. Save checks that encodedImage is non-empty and posts it; a successful upload, or Skip,
 * opens a popup that leads to login. openCamera and onActivityResult must agree on the capture
 * path.
 */
package in.EvriVio.FreightIndia.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import app.session.PrefsManager;

import compress.CompressListener;
import compress.ImageCompressor;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.LoginActivity;
import in.EvriVio.FreightIndia.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.FileUtil;

public class YourSelfieDocumentActivity extends Activity {
    Button saveButton, skipButton;
    TextView checkTextView, callUsView;
    LinearLayout selfieLayout, panCardLayout, businessIdLayout;
    /**
     * An empty encodedImage means no selfie is held yet; both the capture tap and validation test
     * for that. fileExtension stays null until a compression succeeds and then includes the
     * leading dot.
     */
    String fileExtension, encodedImage = "";
    TextView selfieErrorView;
    ImageView capturedSelfieView;
    /**
     * imageFile is the raw camera output fed to the compressor; compressedFile is what the
     * compressor hands back.
     */
    private File imageFile, compressedFile;
    /**
     * Set only on the pre-M camera path and read back in onActivityResult, so it must survive
     * between the two calls.
     */
    Uri imageUri;
    LinearLayout podContainer;
    LinearLayout.LayoutParams imageLayoutParams;

    static {
        // Runs once when the class is first initialized; if the library cannot be found, class
        // initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    /**
     * Finishing this activity means Back from the login screen does not return to the upload form.
     */
    private void goToLogin(View view) {
        startActivity(new Intent(YourSelfieDocumentActivity.this, LoginActivity.class));
        finish();
    }

    /**
     * The group and checked id are not read, so choosing any radio option gives the button the
     * same label and orange style.
     */
    private void styleSubmitButton(Button submitButton, RadioGroup radioGroup, int checkedId) {
        submitButton.setText(getString(R.string.submit));
        submitButton.setBackgroundResource(R.drawable.button_orange);
        submitButton.setTextAppearance(this, R.style.buttonStyle);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and places no call, so no call
     * permission is needed.
     */
    private void dialSupport(View view) {
        Intent call = new Intent(Intent.ACTION_DIAL);
        call.setData(Uri.parse("tel:+910000000000"));
        startActivity(call);
    }

    /**
     * The keyboard is hidden first so it does not cover the camera or toast. Only one selfie is
     * allowed: once encodedImage is filled, further taps only show a toast.
     */
    private void onCaptureClicked(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

        if (TextUtils.isEmpty(encodedImage)) {
            ensurePermissionsThenCapture();
        } else {
            Toast.makeText(this, getString(R.string.you_can_not_add_more_then_one_image), Toast.LENGTH_SHORT).show();
        }
    }

    private void openPanCardDocument(View view) {
        startActivity(new Intent(YourSelfieDocumentActivity.this, YourPanCardDocumentActivity.class));
        finish();
    }

    /**
     * Starts a fresh instance of this same screen and finishes the current one, so the captured
     * selfie, which lives only in fields, is dropped.
     */
    private void reopenSelfieDocument(View view) {
        startActivity(new Intent(YourSelfieDocumentActivity.this, YourSelfieDocumentActivity.class));
        finish();
    }

    private void openBusinessProofDocument(View view) {
        startActivity(new Intent(YourSelfieDocumentActivity.this, YourBusinessProofDocumentActivity.class));
        finish();
    }

    /**
     * Used as Dexter's error listener on Android 13 and above; it shows the settings dialog
     * together with a toast.
     */
    private void handleMediaPermissionError(DexterError error) {
        showPermissionDialog();
        Toast.makeText(this, getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
    }

    /**
     * Same handling as handleMediaPermissionError, used for the pre-13 storage permission request.
     */
    private void handleStoragePermissionError(DexterError error) {
        showPermissionDialog();
        Toast.makeText(this, getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
    }

    private void onSettingsClicked(DialogInterface dialog, int id) {
        dialog.cancel();
        openAppSettings();
    }

    /**
     * The package-scheme URI makes the settings screen open on this app's own details page, where
     * the user can grant the denied permissions.
     */
    private void openAppSettings() {
        Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        appSettingsIntent.setData(uri);
        startActivity(appSettingsIntent);
    }

    /**
     * Asks for the camera together with READ_MEDIA_IMAGES on Android 13 and above, or
     * READ_EXTERNAL_STORAGE below it. The camera opens only when every requested permission is
     * granted. A permanent denial opens the settings dialog, while an ordinary denial does nothing
     * more.
     */
    private void requestPermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            Dexter.withActivity(YourSelfieDocumentActivity.this)
                    .withPermissions(
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.CAMERA)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {

                            if (report.areAllPermissionsGranted()) {
                                openCamera();
                            }
                            // check for permanent denial of any permission
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                // show alert dialog navigating to Settings
                                showPermissionDialog();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // Continuing the token lets the system permission prompt appear
                            // instead of leaving the request pending; the toast is shown at the
                            // same time.
                            token.continuePermissionRequest();
                            Toast.makeText(YourSelfieDocumentActivity.this, getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
                        }
                    }).withErrorListener(error -> handleMediaPermissionError(error))
                    .onSameThread()
                    .check();
        else
            Dexter.withActivity(YourSelfieDocumentActivity.this)
                    .withPermissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {

                            if (report.areAllPermissionsGranted()) {
                                openCamera();
                            }
                            // check for permanent denial of any permission
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                // show alert dialog navigating to Settings
                                showPermissionDialog();

                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            token.continuePermissionRequest();
                            Toast.makeText(YourSelfieDocumentActivity.this, getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
                        }
                    }).withErrorListener(error -> handleStoragePermissionError(error))
                    .onSameThread()
                    .check();
    }

    /**
     * Uses the same API-level split as requestPermissions. For example, on API 33 with the camera
     * granted but READ_MEDIA_IMAGES denied, the second check fails and the request path runs
     * instead of the camera.
     */
    private void ensurePermissionsThenCapture() {
        int cp = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int wes;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            wes = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_MEDIA_IMAGES);
        else
            wes = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE);

        if (cp == PackageManager.PERMISSION_GRANTED
                &&
                wes == PackageManager.PERMISSION_GRANTED)
            openCamera();

        else
            requestPermissions();

    }

    /**
     * Reached on permanent denial or a Dexter error. "Go to settings" opens the app details page
     * and "Cancel" just closes the dialog.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(YourSelfieDocumentActivity.this);
        builder.setTitle(getString(R.string.need_permissions));
        builder.setMessage(getString(R.string.this_app_needs_permission_to_use_this_feature));
        builder.setPositiveButton(getString(R.string.go_to_settings), (dialog, id) -> onSettingsClicked(dialog, id));
        builder.setNegativeButton(getString(R.string.cancel), (dialog, id) -> onCancelClicked(dialog, id));
        builder.show();
    }

    /**
     * Static because it touches only the dialog and no activity state.
     */
    private static void onCancelClicked(DialogInterface dialog, int id) {
        dialog.cancel();

    }

    /**
     * Sends the encoded selfie with a name of the form DOC_<regId>_<stamp><extension>; for regId
     * "42" and ".jpg" that gives DOC_42_<stamp>.jpg. The stamp follows dd.MM.yyyy_HH.mm.ss, giving
     * day.month.year_hour.minute.second. Every retry calls this method again, so it builds a new
     * name and a new request.
     */
    private void uploadSelfie() {
        String regId = AppUtil.prefs.getTempLoginId();

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy_HH.mm.ss");

        Date dt = new Date();
        String currentDateTimeStamp = dateFormat.format(dt);
        String docName = "DOC_" + regId + "_" + currentDateTimeStamp + fileExtension;

        JsonObject requestData = new ApiRequestBuilder()
                .buildDocumentRecordRequest(regId, null, "~/Uploads/Documents/Registration Document/", "Selfie", docName, 0);
        // The Base64 text from processCapturedImage travels in this property next to the metadata
        // built above.
        requestData.addProperty("FileByteArray", encodedImage);

        Call<JsonObject> saveCall = ApiClient.getClient()
                .create(ApiService.class)
                .uploadDocument(ConfigForAPIURL.userUploadDocument, requestData);

        // enqueue runs the call off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, which is why they can show toasts and dialogs directly.
        saveCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                JsonObject responseData = response.body();

                // Only a 200 body is decrypted. The upload popup appears only when both IsValid
                // and IsAuthorisedUser are true; otherwise the server Message is shown as a toast.
                // A decryption or missing-key exception is only printed, so the user sees nothing.
                if (response.code() == 200) {
                    try {
                        JSONObject resp = new ApiRequestBuilder().decryptResponse(responseData);
                        boolean isValid = resp.getBoolean("IsValid");
                        if (isValid) {
                            boolean isAuthorisedUser = resp.getBoolean("IsAuthorisedUser");
                            if (isAuthorisedUser) {
                                Toast.makeText(YourSelfieDocumentActivity.this, resp.getString("Message"), Toast.LENGTH_LONG).show();
                                showUploadPopup();
                            } else {
                                Toast.makeText(YourSelfieDocumentActivity.this, resp.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(YourSelfieDocumentActivity.this, resp.getString("Message"), Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    // A non-200 reply opens a modal whose title combines the HTTP reason and code,
                    // such as "Not Found - 404". Retry re-sends the whole upload, and cancel
                    // closes the app's task.
                    Dialog dialog = new Dialog(YourSelfieDocumentActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);

                    TextView dialogInfo = (TextView) dialog.findViewById(R.id.dialog_info);
                    TextView title = (TextView) dialog.findViewById(R.id.header);
                    title.setText(response.message() + " - " + response.code());
                    dialogInfo.setText(getString(R.string.error_msg));

                    Button retry = (Button) dialog.findViewById(R.id.dialog_ok);
                    retry.setOnClickListener(v -> {
                        uploadSelfie();
                        dialog.dismiss();
                    });

                    Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                    cancel.setOnClickListener(v -> {
                        exitApp(v);
                    });

                    // Neither an outside touch nor Back closes this dialog, so the user must
                    // choose retry or cancel.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                // The timeout test must come before the IOException branch because
                // SocketTimeoutException is an IOException; otherwise a timeout would get the
                // generic connection title.
                if (t instanceof SocketTimeoutException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(YourSelfieDocumentActivity.this, 1);
                    alert.setTitleText("Connection Timeout");
                    alert.setContentText(getString(R.string.error_msg));
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialogBuilder) {
                            // finishAffinity closes this activity and the ones below it in the
                            // task, not just this screen.
                            finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialogBuilder) {
                            // A new upload call starts before this alert closes; if it fails too,
                            // a fresh alert is shown.
                            uploadSelfie();
                            alert.closeDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof NoConnectionError) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(YourSelfieDocumentActivity.this, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(getString(R.string.error_msg));
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialogBuilder) {
                            finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialogBuilder) {
                            uploadSelfie();
                            alert.closeDialog();
                        }
                    });
                    alert.show();
                } else if (t instanceof IOException) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(YourSelfieDocumentActivity.this, 1);
                    alert.setTitleText("Check your internet connection");
                    alert.setContentText(getString(R.string.error_msg));
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialogBuilder) {
                            finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialogBuilder) {
                            uploadSelfie();
                            alert.closeDialog();
                        }
                    });
                    alert.show();
                } else if (call.isCanceled()) {
                    System.out.println("Call was cancelled forcefully");
                } else {
                    System.out.println("Network Error :: " + t.getLocalizedMessage());

                    AlertDialogBuilder alert = new AlertDialogBuilder(YourSelfieDocumentActivity.this, 1);
                    alert.setTitleText("Network Error : " + t.getLocalizedMessage());
                    alert.setContentText(getString(R.string.error_msg));
                    alert.setConfirmText(getString(R.string.ok));
                    alert.setCancelText(getString(R.string.cancel));
                    alert.showCancelButton(true);
                    alert.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialogBuilder) {
                            finishAffinity();
                        }
                    });
                    alert.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder dialogBuilder) {
                            uploadSelfie();
                            alert.closeDialog();
                        }
                    });
                    alert.show();
                }
            }

            // Lives inside the anonymous callback, but finishAffinity resolves to the enclosing
            // activity.
            private void exitApp(View view) {
                finishAffinity();
            }
        });

    }

    /**
     * Shown after a successful upload or on Skip. The submit button always goes to login whatever
     * radio option is checked, and the close button only dismisses. Outside touches are ignored,
     * but Back can still dismiss, because the dialog stays cancelable.
     */
    private void showUploadPopup() {
        Dialog dialog = new Dialog(YourSelfieDocumentActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.upload_document_popup);

        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radioGroup);
        Button submitButton = (Button) dialog.findViewById(R.id.ok_button);

        submitButton.setOnClickListener(view -> {
            goToLogin(view);
        });

        ImageButton cancelButton = (ImageButton) dialog.findViewById(R.id.btn_close);
        cancelButton.setOnClickListener(view -> dismissDialog(dialog, view));

        radioGroup.setOnCheckedChangeListener((radioGroup1, i) -> styleSubmitButton(submitButton, radioGroup1, i));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Static helper; the view argument is not used.
     */
    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * When no selfie is held, the error text is shown and focus moves to the selfie view, and no
     * request is sent. Otherwise the error is hidden and the upload starts.
     */
    private void validateAndUpload() {
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(encodedImage)) {
            selfieErrorView.setVisibility(View.VISIBLE);
            selfieErrorView.setTextSize(12);
            focusView = capturedSelfieView;
            cancel = true;
        } else if (!TextUtils.isEmpty(encodedImage)) {
            selfieErrorView.setVisibility(View.GONE);
        }

        if (cancel) {
            // No selfie yet; don't upload and focus the selfie view.
            focusView.requestFocus();
        } else {
            uploadSelfie();
        }
    }

    private void onSaveAndProceed(View view) {
        validateAndUpload();
    }

    /**
     * Skip opens the same popup as a successful upload without sending anything.
     */
    private void onSkipClicked(View view) {
        showUploadPopup();
    }

    /**
     * On M and above the camera writes into app-private storage through a FileProvider URI. A
     * plain file URI cannot be handed to another app on newer Android. Each capture overwrites the
     * same image.jpg, and onActivityResult must rebuild exactly this folder and name. Below M a
     * file URI into external storage is used and kept in imageUri. Request code 1 ties the result
     * back to onActivityResult.
     */
    private void openCamera() {
        Intent openCamera;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            openCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File imagesFolder1 = new File(getFilesDir(), "Freight India/path");
            if (!imagesFolder1.exists())
                imagesFolder1.mkdirs();

            File imageFile1 = new File(imagesFolder1, "image.jpg");
            // The authority string has to match a provider declared for the app, or getUriForFile
            // throws.
            Uri uri = FileProvider.getUriForFile(this,
                    "in.EvriVio.FreightIndia.provider", imageFile1);

            openCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(openCamera, 1);
        } else {
            openCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File imagesFolder = new File(Environment.getExternalStorageDirectory(), "my_images");
            imageUri = Uri.fromFile(imagesFolder);
            openCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(openCamera, 1);
        }

    }

    /**
     * Compression runs through callbacks, so encodedImage is only filled once onSuccess fires.
     * Until then a second tap can still launch the camera. An error leaves all state unchanged, so
     * the user can try again.
     */
    private void processCapturedImage() {
        ImageCompressor.load(YourSelfieDocumentActivity.this, imageFile).setLevel(3).setListener(new CompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(final File sCompressedFile) {
                compressedFile = sCompressedFile;
                Bitmap bitmap = BitmapFactory.decodeFile(compressedFile.getPath());
                // Width and height are passed unchanged, so the copy has the same pixel size as
                // the decoded image.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                byte[] chatByteArray = compressToBytes(scaledBitmap);
                // The extension is taken from the last dot of the compressed path, so
                // ".../image.jpg" gives ".jpg"; uploadSelfie appends it to the document name.
                fileExtension = sCompressedFile.getPath().substring(sCompressedFile.getPath().lastIndexOf("."));
                // Base64.DEFAULT inserts line breaks into the output. Once this is set,
                // onCaptureClicked refuses further captures and validation passes.
                encodedImage = Base64.encodeToString(chatByteArray, Base64.DEFAULT);

                // These sizes are raw pixels, not density-independent units, so the preview's
                // on-screen size changes with screen density.
                imageLayoutParams = new LinearLayout.LayoutParams(600, 400);
                imageLayoutParams.setMargins(0, 2, 0, 2);
                imageLayoutParams.gravity = Gravity.CENTER_VERTICAL;

                ImageView podPicture = new ImageView(YourSelfieDocumentActivity.this);
                podPicture.setBackgroundColor(ContextCompat.getColor(YourSelfieDocumentActivity.this, R.color.colorPrimary));
                podPicture.setPadding(0, 2, 0, 2);
                podPicture.setScaleType(ImageView.ScaleType.FIT_XY);
                podPicture.setImageBitmap(bitmap);
                podPicture.setLayoutParams(imageLayoutParams);

                // Each success adds another ImageView to the container; nothing removes an earlier
                // one.
                podContainer.addView(podPicture);

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, outputStream);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * This compresses picture to byte[]
     */
    private byte[] compressToBytes(Bitmap bitmap) {
        // Quality 70 out of 100; these JPEG bytes are what gets Base64-encoded and uploaded.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
        return outputStream.toByteArray();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                File imagesFolder = new File(getFilesDir(), "Freight India/path");
                if (!imagesFolder.exists()) {
                    imagesFolder.mkdirs();
                }
                imageFile = new File(imagesFolder, "image.jpg");
            } else {
                try {
                    // The pre-M camera path is kept only in the imageUri field, so that field must
                    // still hold the URI set in openCamera. If the copy throws, imageFile keeps
                    // its earlier value and compression is skipped.
                    imageFile = FileUtil.fromUri(YourSelfieDocumentActivity.this, imageUri);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }

            // Both branches reach here only with imageFile pointing at the new capture.
            processCapturedImage();
        }
    }

    /**
     * Sets up the screen, its click handlers and the tappable "View example" link.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is applied before setContentView so the layout inflates with strings for the
        // chosen language.
        AppUtil.setLocale(this);

        setContentView(R.layout.your_selfie_document_layout);

        // The shared prefs object is created lazily here because uploadSelfie reads the temporary
        // login id from it.
        if (AppUtil.prefs == null)
            AppUtil.prefs = new PrefsManager(this);

        callUsView = (TextView) findViewById(R.id.call_us);
        callUsView.setOnClickListener(view -> dialSupport(view));

        selfieErrorView = (TextView) findViewById(R.id.selfieError);
        capturedSelfieView = (ImageView) findViewById(R.id.captured_selfie);
        podContainer = (LinearLayout) findViewById(R.id.POD_Container);
        capturedSelfieView.setOnClickListener(view -> onCaptureClicked(view));

        selfieLayout = (LinearLayout) findViewById(R.id.selfieLL);
        panCardLayout = (LinearLayout) findViewById(R.id.panCardLL);
        businessIdLayout = (LinearLayout) findViewById(R.id.businessIdLL);

        saveButton = (Button) findViewById(R.id.save_and_proceed);
        skipButton = (Button) findViewById(R.id.skip_button);

        checkTextView = (TextView) findViewById(R.id.chkTxt);

        saveButton.setOnClickListener(view -> onSaveAndProceed(view));
        skipButton.setOnClickListener(view -> onSkipClicked(view));

        // The three step rows switch between the document screens, and each switch finishes this
        // one.
        panCardLayout.setOnClickListener(view -> openPanCardDocument(view));
        selfieLayout.setOnClickListener(view -> reopenSelfieDocument(view));
        businessIdLayout.setOnClickListener(view -> openBusinessProofDocument(view));

        // The span covers text from the last "View" for the length of view_example_text. For
        // example, "Tap here. View example" with a 12-character resource spans positions 10 to 22.
        // The resource must not reach past the end of the text.
        SpannableString discountInfo = new SpannableString(checkTextView.getText().toString());

        ClickableSpan clickableSpanDiscount = new ClickableSpan() {
            public void onClick(View view) {

                Intent intent = new Intent(YourSelfieDocumentActivity.this, SelfieViewExampleActivity.class);
                startActivity(intent);
            }
        };

        if (checkTextView.getText().toString().contains("View example")) {
            int ndx = checkTextView.getText().toString().lastIndexOf("View");
            String termsAndPrivacy = getString(R.string.view_example_text);
            discountInfo.setSpan(clickableSpanDiscount, checkTextView.getText().toString().lastIndexOf("View"), ndx + termsAndPrivacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        checkTextView.setText(discountInfo);
        // A ClickableSpan gets taps only when the TextView uses LinkMovementMethod.
        checkTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
