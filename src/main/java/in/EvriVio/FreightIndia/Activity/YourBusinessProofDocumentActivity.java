/*
 * Collects one business-proof photo from the camera and uploads it as a Base64 string during
 * registration. Tapping the capture image checks the camera and image-read permissions and asks
 * for them through Dexter when they are missing. It then launches the camera with a file output,
 * and onActivityResult finds that file. compressCapturedImage shrinks the photo, adds a preview to
 * podContainer and stores encodedImage and fileExtension, which uploadDocument later sends. A
 * valid, authorised server reply and the skip button both lead to a popup whose OK button opens
 * the login screen, while request failures show dialogs that either retry the upload or close the
 * task.
 */
package in.EvriVio.FreightIndia.Activity;

import android.Manifest;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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

import api.ApiClient;
import app.api.ApiRequestBuilder;
import app.api.ApiService;

import compress.CompressListener;
import compress.ImageCompressor;

import dialog.AlertDialogBuilder;

import in.EvriVio.FreightIndia.ConfigForAPIURL;
import in.EvriVio.FreightIndia.LoginActivity;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.FileUtil;

public class YourBusinessProofDocumentActivity extends Activity{
    TextView chkText;
    Button saveAndProceedButton, skipButton;
    LinearLayout panCardLayout, selfieLayout, businessIdLayout;
    ImageView captureImage;

    /**
     * Output Uri handed to the camera below API 23; onActivityResult reads the photo back from it,
     * so it has to survive the camera round trip.
     */
    Uri imageUri;
    /**
     * Raw photo found after the camera returns; it is the input to compressCapturedImage.
     */
    private File imageFile;
    /**
     * Compressed file from ImageCompressor, decoded for both the preview and the upload bytes.
     */
    private File selectedFile;
    /**
     * Preview ImageViews are appended here, one per successful compression.
     */
    LinearLayout podContainer;
    LinearLayout.LayoutParams imageLayoutParams;
    TextView businessIdErrorText;
    TextView callUsText;
    /**
     * Base64 of the compressed JPEG. While it is empty, onCaptureClicked allows a capture and
     * validateAndUpload refuses to upload; once it is filled, the reverse holds.
     */
    String encodedImage = "";
    /**
     * Extension including its leading dot, taken from the compressed file's path, so a path ending
     * in image.jpg gives ".jpg"; it is set in the same callback as encodedImage.
     */
    String fileExtension;

    static {
        // Runs once when the class is initialised; if the library cannot be loaded, class
        // initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so any locale it applies is already in place when the
        // layout's strings are inflated.
        AppUtil.setLocale(this);
        setContentView(R.layout.your_business_proof_document_layout);

        // The shared PrefsManager is created on demand because uploadDocument reads the temporary
        // login id from it.
        if (AppUtil.prefs == null) {
            AppUtil.prefs = new PrefsManager(this);
        }

        callUsText = findViewById(R.id.call_us);
        callUsText.setOnClickListener(v -> dialCustomerCare(v));

        businessIdErrorText = findViewById(R.id.businessIdError);
        captureImage = findViewById(R.id.capture_business_id);
        podContainer = findViewById(R.id.POD_Container);
        // Tapping the capture image starts the permission check and then the camera flow.
        captureImage.setOnClickListener(v -> onCaptureClicked(v));

        panCardLayout = findViewById(R.id.panCardLL);
        selfieLayout = findViewById(R.id.selfieLL);
        businessIdLayout = findViewById(R.id.businessIdLL);

        chkText = findViewById(R.id.chkTxt);
        saveAndProceedButton = findViewById(R.id.save_and_proceed);
        skipButton = findViewById(R.id.skip_button);

        saveAndProceedButton.setOnClickListener(v -> onSaveClicked(v));
        skipButton.setOnClickListener(v -> onSkipClicked(v));
        // Each document tile opens its activity and finishes this one; the business-id tile
        // restarts this same screen, which discards any captured photo and preview.
        panCardLayout.setOnClickListener(v -> openPanCardDocument(v));
        selfieLayout.setOnClickListener(v -> openSelfieDocument(v));
        businessIdLayout.setOnClickListener(v -> openBusinessProofDocument(v));

        // Wraps the label's current text so that part of it can be made clickable before it is set
        // back.
        SpannableString ss = new SpannableString(chkText.getText().toString());
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View textView) {
                startActivity(new Intent(YourBusinessProofDocumentActivity.this, BusinessProofViewExampleActivity.class));
            }
        };

        // The span starts at the last "View" and runs for the length of view_example_text. For the
        // label "Upload proof. View example" and a 12-character string, it covers indices 14 to
        // 26. A label without "View example" gets no link.
        if (chkText.getText().toString().contains("View example")) {
            String url = getString(R.string.view_example_text);
            ss.setSpan(clickableSpan, chkText.getText().toString().lastIndexOf("View"), chkText.getText().toString().lastIndexOf("View") + url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        chkText.setText(ss);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        chkText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void onSaveClicked(View v) {
        validateAndUpload();
    }

    private void onSkipClicked(View v) {
        // Skipping shows the same popup that follows a successful upload, without sending
        // anything.
        showUploadPopup();
    }

    private void openPanCardDocument(View v) {
        Intent i = new Intent(this, YourPanCardDocumentActivity.class);
        startActivity(i);
        finish();
    }

    private void openSelfieDocument(View v) {
        Intent i = new Intent(this, YourSelfieDocumentActivity.class);
        startActivity(i);
        finish();
    }

    private void openBusinessProofDocument(View v) {
        Intent i = new Intent(this, YourBusinessProofDocumentActivity.class);
        startActivity(i);
        finish();
    }

    private void dialCustomerCare(View v) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:+910000000000"));
        startActivity(callIntent);
    }

    private void onCaptureClicked(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard before the camera flow starts.
        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        // Only one image is allowed; once encodedImage holds data, further taps only show a toast.
        if (TextUtils.isEmpty(encodedImage)) {
            ensurePermissionsThenCapture();
        } else {
            Toast.makeText(this, getString(R.string.you_can_not_add_more_then_one_image), Toast.LENGTH_SHORT).show();
        }
    }

    private void validateAndUpload() {
        View focusView = null;
        // proceedFlag ends true only when validation failed, and in that case focus moves to the
        // capture image instead of an upload starting.
        boolean proceedFlag = false;
        if (TextUtils.isEmpty(encodedImage)) {
            businessIdErrorText.setVisibility(View.VISIBLE);
            businessIdErrorText.setTextSize(12);
            focusView = captureImage;
            proceedFlag = true;
        } else {
            // This branch is reached only with a non-empty image, so the error text is always
            // hidden here.
            if (!TextUtils.isEmpty(encodedImage)) {
                businessIdErrorText.setVisibility(View.GONE);
            }
        }

        if (proceedFlag) {
            focusView.requestFocus();
        } else {
            uploadDocument();
        }
    }

    // Launch the camera, writing the photo to a fixed file
    private void launchCamera() {
        // From API 23 the photo goes to image.jpg in a fixed subfolder of the app's internal files
        // directory. Each capture overwrites that file, and onActivityResult rebuilds this exact
        // path, so the two must stay in step.
        if (Build.VERSION.SDK_INT >= 23) {
            Intent myCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File imagesPath = new File(getFilesDir(), "Freight India/path");
            if (!imagesPath.exists())
                imagesPath.mkdirs();
            File imagePath = new File(imagesPath, "image.jpg");

            // getUriForFile throws IllegalArgumentException when the paths configured for this
            // authority do not include the file.
            Uri uri = FileProvider.getUriForFile(this, "in.EvriVio.FreightIndia.provider", imagePath);

            myCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri); //set the image file name
            // Request code 1 is what onActivityResult matches to pick up the photo.
            this.startActivityForResult(myCameraIntent, 1);

        } else {
            Intent myCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Below API 23 a plain file Uri on external storage is passed to the camera and kept
            // in imageUri for onActivityResult.
            imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "my_images"));
            myCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); //set the image file name
            this.startActivityForResult(myCameraIntent, 1);
        }
    }

    private void ensurePermissionsThenCapture() {
        // Checks the camera permission and the image-read permission that fits the API level:
        // READ_MEDIA_IMAGES from API 33 (TIRAMISU), READ_EXTERNAL_STORAGE before that. The camera
        // launches directly only when both are granted.
        int resultCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int resultStorage;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            resultStorage = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_MEDIA_IMAGES);
        }
        else {
            resultStorage = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (resultCamera == PackageManager.PERMISSION_GRANTED && resultStorage == PackageManager.PERMISSION_GRANTED) {
            launchCamera();
        } else {
            requestCameraPermissions();
        }
    }

    // Request camera and storage permissions using Dexter
    private void requestCameraPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The two branches differ only in which storage permission they request and which
            // error handler they pass. onSameThread makes Dexter deliver the listener callbacks on
            // the thread that called check.
            Dexter.withActivity(this)
                    .withPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.CAMERA)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // Both checks run on each report. A permanently denied permission
                            // opens the Settings dialog because the system will no longer prompt
                            // for it. A plain denial gets only the rationale toast.
                            if (report.areAllPermissionsGranted()) {
                                launchCamera();
                            }
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                showPermissionDialog();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // Continuing the token lets the system prompt appear right away;
                            // without a call on the token the request stays pending. The toast is
                            // shown instead of a separate rationale screen.
                            token.continuePermissionRequest();
                            Toast.makeText(YourBusinessProofDocumentActivity.this, getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .withErrorListener(error -> onMediaPermissionError(error))
                    .onSameThread()
                    .check();
        }
        else {
            Dexter.withActivity(this)
                    .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                launchCamera();
                            }
                            // Same handling as the API 33 branch: launch on full grant, Settings
                            // dialog on permanent denial.
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                showPermissionDialog();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // As above, the request continues immediately and the toast is the
                            // only explanation shown.
                            token.continuePermissionRequest();
                            Toast.makeText(YourBusinessProofDocumentActivity.this, getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .withErrorListener(error -> onStoragePermissionError(error))
                    .onSameThread()
                    .check();
        }
    }

    private void onStoragePermissionError(DexterError error) {
        // Any Dexter error on the older-permission path shows the Settings dialog and the same
        // toast as a denial.
        YourBusinessProofDocumentActivity.this.showPermissionDialog();
        Toast.makeText(YourBusinessProofDocumentActivity.this, getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
    }

    private void onMediaPermissionError(DexterError error) {
        // Same handling as onStoragePermissionError, used by the READ_MEDIA_IMAGES path.
        YourBusinessProofDocumentActivity.this.showPermissionDialog();
        Toast.makeText(YourBusinessProofDocumentActivity.this, getString(R.string.storage_permission_not_granted), Toast.LENGTH_SHORT).show();
    }

    // Show permission explanation dialog
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.need_permissions));
        builder.setMessage(getString(R.string.this_app_needs_permission_to_use_this_feature));
        // The positive button cancels the dialog and then opens this app's Settings page. Nothing
        // restarts the capture afterwards, so the user has to tap the image again.
        builder.setPositiveButton(getString(R.string.go_to_settings), (dialog, which) -> onOpenSettingsClicked(dialog, which));
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> cancelDialog(dialog, which));
        builder.show();
    }

    private void onOpenSettingsClicked(DialogInterface dialog, int which) {
        dialog.cancel();
        openAppSettings();
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    // Open app settings screen
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package Uri naming this app makes ACTION_APPLICATION_DETAILS_SETTINGS open this app's
        // own page.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    // Upload the captured document
    private void uploadDocument() {
        // The temporary login id is passed as the token and is also part of the document name.
        String token = AppUtil.prefs.getTempLoginId();
        Date currentDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy_HH.mm.ss");
        // An id of 57 and the extension ".jpg" give a name such as DOC_57_dd.MM.yyyy_HH.mm.ss.jpg,
        // with the current day and time filled in.
        String documentName = "DOC_" + token + "_" + sdf.format(currentDate) + fileExtension;
        int reqParam = 18;
        // Builds the JSON body from the id, a server-side folder path, the document name and
        // reqParam; the image is added afterwards as FileByteArray.
        JsonObject JObject = new ApiRequestBuilder().buildDocumentRecordRequest(token, null,
                "~/Uploads/Documents/Registration Document/", "",
                documentName, reqParam);

        JObject.addProperty("FileByteArray", encodedImage);

        // The call is asynchronous. Retrofit on Android delivers onResponse and onFailure on the
        // main thread, which lets them build toasts and dialogs directly.
        ApiClient.getClient().create(ApiService.class).postRequest(ConfigForAPIURL.userUploadDocument, JObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The body is used only on status 200. It is decrypted into a JSONObject that must
                // hold IsValid, and when valid also IsAuthorisedUser and Message; otherwise the
                // getters throw JSONException and the catch only logs it.
                JsonObject jobjret = response.body();
                int httpStatusCode = response.code();

                if (httpStatusCode == 200) {
                    try {
                        JSONObject jsonRootObject = new ApiRequestBuilder().decryptResponse(jobjret);
                        boolean bFlag = jsonRootObject.getBoolean("IsValid");
                        // Only a valid, authorised reply moves on to the upload popup. The two
                        // other cases show the server's Message and leave the user on this screen.
                        if (bFlag) {
                            bFlag = jsonRootObject.getBoolean("IsAuthorisedUser");
                            if (bFlag) {
                                String sMsg = jsonRootObject.getString("Message");
                                Toast.makeText(YourBusinessProofDocumentActivity.this, sMsg, Toast.LENGTH_LONG).show();
                                showUploadPopup();
                            } else {
                                String sMsg = jsonRootObject.getString("Message");
                                Toast.makeText(YourBusinessProofDocumentActivity.this, sMsg, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            String sMsg = jsonRootObject.getString("Message");
                            Toast.makeText(YourBusinessProofDocumentActivity.this, sMsg, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any status other than 200 opens a modal dialog titled with the HTTP reason
                    // and code, such as "Not Found - 404". Tapping outside or pressing Back does
                    // not close it.
                    final Dialog dialog = new Dialog(YourBusinessProofDocumentActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_demo);
                    TextView msg = (TextView) dialog.findViewById(R.id.dialog_info);
                    TextView title = (TextView) dialog.findViewById(R.id.header);
                    String strTitle = response.message() + " - " + response.code();
                    title.setText(strTitle);
                    String sMsg = YourBusinessProofDocumentActivity.this.getString(R.string.error_msg);
                    msg.setText(sMsg);
                    // OK sends the same encodedImage again; Cancel ends the whole task through
                    // finishAffinity.
                    dialog.findViewById(R.id.dialog_ok).setOnClickListener(v -> retryAndDismiss(dialog, v));
                    dialog.findViewById(R.id.dialog_cancel).setOnClickListener(v -> closeApp(v));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            private void closeApp(View v) {
                YourBusinessProofDocumentActivity.this.finishAffinity();
            }

            private void retryAndDismiss(Dialog dialog, View v) {
                // The retry builds a new request with a fresh timestamp, so its document name
                // differs from the first attempt.
                YourBusinessProofDocumentActivity.this.uploadDocument();
                dialog.dismiss();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The checks run in order: timeout, NoConnectionError, any other IOException, then
                // everything else. SocketTimeoutException is itself an IOException, so it must be
                // tested before the IOException branch or its dialog title would never show.
                if (t instanceof SocketTimeoutException) {
                    // Every failure branch builds the same two-button dialog with its own title:
                    // confirm retries the upload and then dismisses, and cancel closes the task.
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(YourBusinessProofDocumentActivity.this, 1);
                    alertDialog.setTitleText("Connection Timeout");
                    alertDialog.setContentText(getString(R.string.error_msg));
                    alertDialog.setConfirmText(getString(R.string.ok));
                    alertDialog.setCancelText(getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder builder) {
                            YourBusinessProofDocumentActivity.this.finishAffinity();
                        }
                    });
                    alertDialog.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder builder) {
                            uploadDocument();
                            alertDialog.dismissDialog();
                        }
                    });
                    alertDialog.show();
                } else if (t instanceof NoConnectionError) {
                    // Same dialog and buttons as the timeout case, titled for a missing
                    // connection.
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(YourBusinessProofDocumentActivity.this, 1);
                    alertDialog.setTitleText("Check your internet connection");
                    alertDialog.setContentText(getString(R.string.error_msg));
                    alertDialog.setConfirmText(getString(R.string.ok));
                    alertDialog.setCancelText(getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder builder) {
                            YourBusinessProofDocumentActivity.this.finishAffinity();
                        }
                    });
                    alertDialog.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder builder) {
                            uploadDocument();
                            alertDialog.dismissDialog();
                        }
                    });
                    alertDialog.show();
                }
                else if (t instanceof IOException) {
                    // Any other IOException gets the connection dialog with the same retry and
                    // close behaviour.
                    final AlertDialogBuilder alertDialog = new AlertDialogBuilder(YourBusinessProofDocumentActivity.this, 1);
                    alertDialog.setTitleText("Check your internet connection");
                    alertDialog.setContentText(getString(R.string.error_msg));
                    alertDialog.setConfirmText(getString(R.string.ok));
                    alertDialog.setCancelText(getString(R.string.cancel));
                    alertDialog.showCancelButton(true);
                    alertDialog.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder builder) {
                            YourBusinessProofDocumentActivity.this.finishAffinity();
                        }
                    });
                    alertDialog.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                        @Override
                        public void onClick(AlertDialogBuilder builder) {
                            uploadDocument();
                            alertDialog.dismissDialog();
                        }
                    });
                    alertDialog.show();
                }
                else {
                    // A cancelled call is only logged, with no dialog; any other error puts its
                    // localized message in the dialog title.
                    if (call.isCanceled()) {
                        System.out.println("Call was cancelled forcefully");
                    } else {
                        System.out.println("Network Error :: " + t.getLocalizedMessage());
                        final AlertDialogBuilder alertDialog = new AlertDialogBuilder(YourBusinessProofDocumentActivity.this, 1);
                        alertDialog.setTitleText("Network Error : " + t.getLocalizedMessage());
                        alertDialog.setContentText(getString(R.string.error_msg));
                        alertDialog.setConfirmText(getString(R.string.ok));
                        alertDialog.setCancelText(getString(R.string.cancel));
                        alertDialog.showCancelButton(true);
                        alertDialog.setCancelClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder builder) {
                                YourBusinessProofDocumentActivity.this.finishAffinity();
                            }
                        });
                        alertDialog.setConfirmClickListener(new AlertDialogBuilder.DialogButtonListener() {
                            @Override
                            public void onClick(AlertDialogBuilder builder) {
                                uploadDocument();
                                alertDialog.dismissDialog();
                            }
                        });
                        alertDialog.show();
                    }
                }
            }
        });
    }

    private void showUploadPopup() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.upload_document_popup);
        RadioGroup radioGroup = dialog.findViewById(R.id.radioGroup);
        Button okButton = dialog.findViewById(R.id.ok_button);
        // OK opens the login screen whether or not a radio option is picked; choosing one only
        // restyles the button. The close button or Back dismisses the popup and leaves the user
        // here.
        okButton.setOnClickListener(v -> goToLogin(v));
        ImageButton closeBtn = dialog.findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(v -> dismissDialog(dialog, v));
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> styleOkButton(okButton, group, checkedId));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void goToLogin(View v) {
        startActivity(new Intent(YourBusinessProofDocumentActivity.this, LoginActivity.class));
        // finish removes this screen, so Back from the login screen does not come back to it.
        finish();
    }

    private void styleOkButton(Button okButton, RadioGroup group, int checkedId) {
        // Ignores which option was chosen; every change of selection applies the same text,
        // background and style.
        okButton.setText(getString(R.string.submit));
        okButton.setBackgroundResource(R.drawable.button_orange);
        okButton.setTextAppearance(YourBusinessProofDocumentActivity.this, R.style.buttonStyle);
    }

    // Compress the captured photo, show it and keep it Base64-encoded for upload
    private void compressCapturedImage() {
        // Compression runs at level 3 and calls back with the result. onError and onStart are
        // empty, so a failed compression leaves encodedImage empty with no preview, and the user
        // can capture again.
        ImageCompressor.load(this, imageFile)
                .setLevel(3)
                .launch(new CompressListener() {
                    @Override
                    public void onSuccess(File compressedFile) {
                        selectedFile = compressedFile;
                        // The compressed file is decoded, run through createScaledBitmap at its
                        // own width and height, and re-encoded as JPEG at quality 70 for upload;
                        // the preview shows the decoded bitmap.
                        Bitmap bitmap = BitmapFactory.decodeFile(selectedFile.getPath());
                        Bitmap myBitmap1 = bitmap;
                        Bitmap scaled = Bitmap.createScaledBitmap(myBitmap1, myBitmap1.getWidth(), myBitmap1.getHeight(), true);
                        byte[] imageByteArray = bitmapToJpegBytes(scaled);

                        // Takes everything from the last dot in the path onward, dot included.
                        fileExtension = compressedFile.getPath().substring(compressedFile.getPath().lastIndexOf("."));
                        // Flag 0 is Base64.DEFAULT, which inserts line breaks into long output;
                        // the string is sent unchanged as FileByteArray.
                        encodedImage = Base64.encodeToString(imageByteArray, 0);
                        // Each preview is a fixed 600 by 400 pixel view stretched with FIT_XY, so
                        // the photo's aspect ratio is not kept.
                        imageLayoutParams = new LinearLayout.LayoutParams(600, 400);
                        imageLayoutParams.setMargins(0, 2, 0, 2);
                        imageLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                        ImageView newImageView = new ImageView(YourBusinessProofDocumentActivity.this);
                        newImageView.setBackgroundColor(ContextCompat.getColor(YourBusinessProofDocumentActivity.this, R.color.theme_color));
                        newImageView.setPadding(0, 2, 0, 2);
                        newImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        newImageView.setImageBitmap(bitmap);
                        newImageView.setLayoutParams(imageLayoutParams);
                        podContainer.addView(newImageView);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onStart() {
                    }
                });
    }

    private byte[] bitmapToJpegBytes(Bitmap bmp) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Encodes the bitmap in memory; the returned array holds the whole JPEG.
        bmp.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        return stream.toByteArray();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 1 is handled. A cancelled camera leaves
        // encodedImage empty, so capturing stays available.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // From API 23 this path must match the one launchCamera gave the camera, because
                // the returned Intent is never read.
                if (Build.VERSION.SDK_INT >= 23) {
                    File imagesPath = new File(getFilesDir(), "Freight India/path");
                    if (!imagesPath.exists())
                        imagesPath.mkdirs();
                    imageFile = new File(imagesPath, "image.jpg");
                } else {
                    try {
                        // Below API 23 FileUtil turns imageUri into a File; if that throws, the
                        // stack trace is printed and nothing is compressed.
                        imageFile = FileUtil.fromUri(this, imageUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // Compression sets encodedImage and adds the preview asynchronously, in its
                // callback.
                compressCapturedImage();
            }
        }
    }
}
